/*
 * Realm-backed implementation of the repository interface for one RealmObject class, with every
 * operation built from a task object in the rx package. Reads, counts and removals wrap a Callable
 * task in Single.fromCallable, so nothing touches the database until subscription, and each
 * subscription runs the task again. The instant variants subscribe and block on the calling
 * thread. Writes attach a storing Consumer through doOnSuccess, so the value is stored before it
 * reaches the subscriber.
 */
package com.sollera.rxreporealm;

import com.google.common.base.Optional;
import com.sollera.rxrepocore.IRepository;
import com.sollera.rxrepocore.LocalFilters;
import com.sollera.rxrepocore.LocalSorts;
import com.sollera.rxreporealm.rx.GetLocalCountByTask;
import com.sollera.rxreporealm.rx.GetLocalDataByTask;
import com.sollera.rxreporealm.rx.GetLocalDataSingleTask;
import com.sollera.rxreporealm.rx.RemovingDataTask;
import com.sollera.rxreporealm.rx.StoringDataTask;
import com.sollera.rxreporealm.rx.StoringListDataTask;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.realm.RealmObject;

import java.util.List;

public class DataRepository<T extends RealmObject> implements IRepository<T> {

    /**
     * Entity class handed to every task; it selects which stored type is queried, deleted or
     * written.
     */
    private Class<T> clazz;

    public DataRepository(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public Single<T> save(T object) {
        // Each save builds a new StoringDataTask with its default settings, so all stored objects
        // of the class are deleted and replaced by this one object in a single transaction.
        return Single.just(object).doOnSuccess(this.saveInChain());
    }

    @Override
    public Single<List<T>> saveAll(List<T> list) {
        return Single.just(list).doOnSuccess(saveAllInChain());
    }

    @Override
    public Consumer<T> saveInChain() {
        return new StoringDataTask<T>(clazz);
    }

    @Override
    public Consumer<List<T>> saveAllInChain() {
        return new StoringListDataTask<T>(clazz);
    }

    @Override
    public Single<T> modifyFirst(Consumer<T> consumer) {
        // No filters or sorts are applied, so this takes the first stored object. An empty store
        // fails the Single with IllegalStateException, and neither the consumer nor the save runs.
        return this.first(new LocalFilters(), new LocalSorts())
                .map(new Function<Optional<T>, T>() {
                    @Override
                    public T apply(Optional<T> optional) throws Exception {
                        if (optional.isPresent()) {
                            return optional.get();
                        } else {
                            throw new IllegalStateException("Modified object is null!!!");
                        }
                    }
                })
                .doOnSuccess(consumer)
                .doOnSuccess(saveInChain());
    }

    @Override
    public Single<Integer> removeInChain(LocalFilters filters) {
        return Single.fromCallable(new RemovingDataTask<T>(clazz, filters));
    }

    @Override
    public Single<Optional<List<T>>> fetch(LocalFilters filters, LocalSorts sorts) {
        return Single.fromCallable(new GetLocalDataByTask<T>(clazz, filters, sorts));
    }

    @Override
    public Single<Optional<T>> first(LocalFilters filters, LocalSorts sorts) {
        return Single.fromCallable(new GetLocalDataSingleTask<T>(clazz, filters, sorts));
    }

    @Override
    public Optional<List<T>> instantFetch(LocalFilters localFilters, LocalSorts sorts) {
        return fetch(localFilters, sorts).blockingGet();
    }

    @Override
    public Optional<T> instantFirst(LocalFilters localFilters, LocalSorts sorts) {
        return first(localFilters, sorts).blockingGet();
    }

    @Override
    public Single<Long> count(LocalFilters filters) {
        return Single.fromCallable(new GetLocalCountByTask<T>(clazz, filters));
    }

    @Override
    public Long instantCount(LocalFilters filters) {
        return count(filters).blockingGet();
    }
}
