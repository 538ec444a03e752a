/*
 * Single-object task behind DataRepository.first and modifyFirst: it takes the first match of the
 * filtered, sorted query.
 */
package com.sollera.rxreporealm.rx;

import com.google.common.base.Optional;
import com.sollera.rxrepocore.AbstractQuery;
import com.sollera.rxrepocore.LocalFilters;
import com.sollera.rxrepocore.LocalSorts;

import io.realm.RealmObject;

public class GetLocalDataSingleTask<T extends RealmObject> extends AbstractGetLocalDataTask<Optional<T>, T> {

    public GetLocalDataSingleTask(Class<T> type, LocalFilters filt, LocalSorts sorts) {
        super(type, filt, sorts);
    }

    @Override
    Optional<T> processResults(AbstractQuery<T> query) {
        // A null from first() becomes an absent Optional, which modifyFirst turns into an
        // IllegalStateException.
        return Optional.fromNullable(query.first());
    }
}
