package com.sollera.rxreporealm.rx;

import io.reactivex.functions.Consumer;
import io.realm.Realm;
import io.realm.RealmObject;

/**
 * Writes data in one transaction on the default Realm; defaults are delete-all, then plain insert.
 */
public abstract class AbstractStoringTask<T> implements Consumer<T> {
    private boolean removeBeforeSave = true;
    private boolean updateData = false;
    private Class<? extends RealmObject> type;

    public AbstractStoringTask(Class<? extends RealmObject> c) {
        this.type = c;
    }

    public void setRemoveBeforeSave(boolean removeBeforeSave) {
        this.removeBeforeSave = removeBeforeSave;
    }

    public void setUpdateData(boolean updateData) {
        this.updateData = updateData;
    }

    @Override
    public void accept(T t) {
        final Realm r = Realm.getDefaultInstance();
        try {
            r.beginTransaction();
            // by default all stored objects of this type are replaced
            if (removeBeforeSave) {
                r.delete(type);
            }
            // copyToRealm fails on an existing primary key, which the prior delete avoids.
            putDataInRealm(r, t, updateData);
            r.commitTransaction();
        } finally {
            // A write that failed is cancelled, so its delete is undone too; the Realm is always closed.
            if (r.isInTransaction()) {
                r.cancelTransaction();
            }
            r.close();
        }
    }

    protected abstract void putDataInRealm(Realm r, T data, boolean update);
}
