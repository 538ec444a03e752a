/*
 * Stands in for Realm's native store: io.realm.RealmObject, the base class of stored models.
 * Realm's own library needs an Android-only native library that cannot load on this JVM.
 */
package io.realm;

public abstract class RealmObject {
}
