/*
 * Counting task behind DataRepository.count: it applies only the filters, passing null sorts
 * because order cannot change a count, and returns query.count().
 */
package com.sollera.rxreporealm.rx;

import com.sollera.rxrepocore.AbstractQuery;
import com.sollera.rxrepocore.LocalFilters;

import io.realm.RealmObject;

public class GetLocalCountByTask<T extends RealmObject> extends AbstractGetLocalDataTask<Long, T> {


    public GetLocalCountByTask(Class<T> type, LocalFilters filt) {
        super(type, filt, null);
    }

    @Override
    Long processResults(AbstractQuery<T> query) {
        return query.count();
    }
}
