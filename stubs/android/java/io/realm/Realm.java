/*
 * Stands in for Realm's native store: io.realm.Realm, here an in-memory store shared by every
 * instance of this process. Realm's own library needs an Android-only native library that cannot
 * load on this JVM. Objects are copied in and out by reflection; the primary key is the field
 * marked with io.realm.annotations.PrimaryKey.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {
    private static final Map<Class<?>, List<Object>> STORE = new HashMap<Class<?>, List<Object>>();

    private boolean inTransaction;
    private Map<Class<?>, List<Object>> beforeTransaction;

    private Realm() {
    }

    /**
     * Each call makes a new instance with its own transaction flag, unlike Realm, which hands out
     * a reference-counted instance cached per thread.
     */
    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /**
     * Nothing is locked, so two instances can be in write transactions at once, where Realm makes
     * a second writer wait.
     */
    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
        synchronized (STORE) {
            beforeTransaction = new HashMap<Class<?>, List<Object>>();
            for (Map.Entry<Class<?>, List<Object>> e : STORE.entrySet()) {
                beforeTransaction.put(e.getKey(), new ArrayList<Object>(e.getValue()));
            }
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    /** Puts back every type's stored objects as they were when the transaction began. */
    public void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
        synchronized (STORE) {
            STORE.clear();
            STORE.putAll(beforeTransaction);
        }
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /**
     * The instance stays usable after closing, unlike Realm, where calls on a closed instance
     * throw IllegalStateException.
     */
    public void close() {
        // nothing is held open in memory
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        synchronized (STORE) {
            STORE.remove(clazz);
        }
    }

    /**
     * Returns a detached copy, not a managed object, so later changes to it are not stored, unlike
     * Realm.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        return put(object, false);
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        return putAll(objects, false);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return put(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        return putAll(objects, true);
    }

    private <E extends RealmObject> List<E> putAll(Iterable<E> objects, boolean update) {
        List<E> stored = new ArrayList<E>();
        for (E object : objects) {
            stored.add(put(object, update));
        }
        return stored;
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        return copy(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<E>();
        for (E object : objects) {
            copies.add(copy(object));
        }
        return copies;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    /** The stored objects of one type, in insertion order. */
    @SuppressWarnings("unchecked")
    <E> List<E> objects(Class<E> clazz) {
        synchronized (STORE) {
            List<Object> list = STORE.get(clazz);
            return list == null ? new ArrayList<E>() : new ArrayList<E>((List<E>) list);
        }
    }

    void remove(Class<?> clazz, Collection<?> objects) {
        checkInTransaction();
        synchronized (STORE) {
            List<Object> list = STORE.get(clazz);
            if (list != null) {
                for (Object object : objects) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) == object) {
                            list.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    static Object fieldValue(Object object, String name) {
        try {
            return field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private <E> E put(E object, boolean update) {
        checkInTransaction();
        Field key = primaryKey(object.getClass());
        if (update && key == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName()
                    + " has no primary key, so it cannot be updated");
        }
        E stored = copy(object);
        synchronized (STORE) {
            List<Object> list = STORE.get(object.getClass());
            if (list == null) {
                list = new ArrayList<Object>();
                STORE.put(object.getClass(), list);
            }
            if (key != null) {
                Object value = fieldValue(object, key.getName());
                for (int i = 0; i < list.size(); i++) {
                    if (Objects.equals(value, fieldValue(list.get(i), key.getName()))) {
                        if (!update) {
                            throw new IllegalArgumentException("Primary key value already exists: " + value);
                        }
                        list.set(i, stored);
                        return stored;
                    }
                }
            }
            list.add(stored);
        }
        return stored;
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    /**
     * Field values are copied by reference, so linked objects and lists are shared, unlike Realm,
     * which copies linked objects into the store too.
     */
    @SuppressWarnings("unchecked")
    private static <E> E copy(E source) {
        try {
            Constructor<?> constructor = source.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E target = (E) constructor.newInstance();
            for (Class<?> c = source.getClass(); c != null && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(target, f.get(source));
                    }
                }
            }
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + source.getClass().getName(), e);
        }
    }
}
