/*
 * Checks that VmAdapterItem equality and hashCode take both constructor arguments into account,
 * including a null first argument, which equals another null but not a non-null value.
 */
package com.sollera.mvvm.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class VmAdapterItemTest {

    @Test
    public void itemsAreEqualWhenTypeAndObjectMatch() {
        assertEquals(new VmAdapterItem("a", 1), new VmAdapterItem("a", 1));
        assertEquals(new VmAdapterItem("a", 1).hashCode(), new VmAdapterItem("a", 1).hashCode());
        assertEquals(new VmAdapterItem(null, 2), new VmAdapterItem(null, 2));
        assertNotEquals(new VmAdapterItem("a", 1), new VmAdapterItem("a", 2));
        assertNotEquals(new VmAdapterItem("a", 1), new VmAdapterItem("b", 1));
        assertNotEquals(new VmAdapterItem(null, 1), new VmAdapterItem("a", 1));
    }
}
