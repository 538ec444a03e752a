/*
 * Pairs any object with an int item type, with value equality over both: items match only when
 * types are equal and objects are equal or both null.
 */
package com.sollera.mvvm.adapters;

public class VmAdapterItem {
    private Object object;
    private int itemType;

    public VmAdapterItem(Object object, int itemType) {
        this.object = object;
        this.itemType = itemType;
    }

    public Object getObject() {
        return object;
    }

    public int getItemType() {
        return itemType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VmAdapterItem that = (VmAdapterItem) o;

        if (itemType != that.itemType) return false;
        return object != null ? object.equals(that.object) : that.object == null;
    }

    @Override
    public int hashCode() {
        // Hash follows equals: a null object counts as 0, then 31 times that plus itemType, so
        // null with type 2 gives 2.
        int result = object != null ? object.hashCode() : 0;
        result = 31 * result + itemType;
        return result;
    }
}
