/*
 * Writes one object inside the transaction that AbstractStoringTask.accept opens.
 */
package com.sollera.rxreporealm.rx;

import io.realm.Realm;
import io.realm.RealmObject;

public class StoringDataTask<T extends RealmObject> extends AbstractStoringTask<T> {

    public StoringDataTask(Class<? extends RealmObject> c) {
        super(c);
    }

    @Override
    protected void putDataInRealm(Realm r, T data, boolean update) {
        // Null writes nothing, yet the transaction still commits, so a delete of the type made
        // earlier in it still takes effect.
        if (data == null) {
            return;
        }
        if (update) {
            r.copyToRealmOrUpdate(data);
        } else {
            r.copyToRealm(data);
        }
    }
}
