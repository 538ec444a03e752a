/*
 * Base Callable for the read, count and remove tasks. Each call builds a query for the entity
 * class, applies any filters and sorts, binds a default Realm instance, and passes the query to
 * the subclass's processResults for the result.
 */
package com.sollera.rxreporealm.rx;

import com.sollera.rxrepocore.AbstractQuery;
import com.sollera.rxrepocore.LocalFilters;
import com.sollera.rxrepocore.LocalSorts;
import com.sollera.rxreporealm.RealmRepoQuery;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.concurrent.Callable;

public abstract class AbstractGetLocalDataTask<T, TR extends RealmObject> implements Callable<T> {
    protected Class<TR> type;
    protected LocalFilters filters;
    protected LocalSorts sorts;

    public AbstractGetLocalDataTask(Class<TR> type, LocalFilters filt, LocalSorts sorts) {
        this.type = type;
        this.filters = filt;
        this.sorts = sorts;
    }

    @Override
    public T call() throws Exception {
        RealmRepoQuery<TR> q = new RealmRepoQuery<TR>(type);
        // A null wrapper or a null list inside it skips the step, which lets the count and remove
        // tasks pass null sorts.
        if (filters != null && filters.getFilters() != null) {
            q.filter(filters.getFilters());
        }
        if (sorts != null && sorts.getSorts() != null) {
            q.sort(sorts.getSorts());
        }
        q.setRealmInstance(Realm.getDefaultInstance());
        return processResults(q);
    }

    abstract T processResults(AbstractQuery<TR> query);
}
