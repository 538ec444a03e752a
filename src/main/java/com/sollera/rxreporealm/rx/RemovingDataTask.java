/*
 * Removal task behind DataRepository.removeInChain: it deletes whatever the filters match, passing
 * null sorts because order is irrelevant, and returns the Integer from query.remove().
 */
package com.sollera.rxreporealm.rx;

import com.sollera.rxrepocore.AbstractQuery;
import com.sollera.rxrepocore.LocalFilters;

import io.realm.RealmObject;

public class RemovingDataTask<T extends RealmObject> extends AbstractGetLocalDataTask<Integer, T> {

    public RemovingDataTask(Class<T> type, LocalFilters filt) {
        super(type, filt, null);
    }

    @Override
    Integer processResults(AbstractQuery<T> query) {
        return query.remove();
    }
}
