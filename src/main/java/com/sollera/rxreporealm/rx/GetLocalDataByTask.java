/*
 * Fetching task behind DataRepository.fetch: it runs the filtered, sorted query through find() and
 * wraps the resulting list in a Guava Optional.
 */
package com.sollera.rxreporealm.rx;

import com.google.common.base.Optional;
import com.sollera.rxrepocore.AbstractQuery;
import com.sollera.rxrepocore.LocalFilters;
import com.sollera.rxrepocore.LocalSorts;

import io.realm.RealmObject;

import java.util.List;

public class GetLocalDataByTask<T extends RealmObject> extends AbstractGetLocalDataTask<Optional<List<T>>, T> {



    public GetLocalDataByTask(Class<T> type, LocalFilters filt, LocalSorts sorts) {
        super(type, filt, sorts);
    }

    @Override
    Optional<List<T>> processResults(AbstractQuery<T> query) {
        // A null list from find() becomes Optional.absent().
        return Optional.fromNullable(query.find());
    }
}
