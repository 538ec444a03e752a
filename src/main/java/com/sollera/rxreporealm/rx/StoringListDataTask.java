/*
 * Writes a whole list inside the transaction that AbstractStoringTask.accept opens;
 * DataRepository.saveAll and saveAllInChain use it.
 */
package com.sollera.rxreporealm.rx;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.List;

public class StoringListDataTask<T extends RealmObject> extends AbstractStoringTask<List<T>> {
    public StoringListDataTask(Class<? extends RealmObject> c) {
        super(c);
    }


    @Override
    protected void putDataInRealm(Realm r, List<T>  data, boolean updateData) {
        if (data == null) {
            return;
        }

        // copyToRealmOrUpdate updates objects whose primary key already exists, while copyToRealm
        // only inserts.
        if (updateData) {
            r.copyToRealmOrUpdate(data);
        } else {
            r.copyToRealm(data);
        }
    }
}
