/*
 * Stands in for Realm's native store: io.realm.Sort, the direction of a query ordering.
 */
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
