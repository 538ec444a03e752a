package com.sollera.rxrepocore;

import com.google.common.base.Optional;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Local store of one model type, driven through Rx: the Single forms run on subscription, the
 * instant* forms block on the calling thread.
 */
public interface IRepository<T> {

    Single<T> save(T object);

    Single<List<T>> saveAll(List<T> list);

    Consumer<T> saveInChain();

    Consumer<List<T>> saveAllInChain();

    Single<T> modifyFirst(Consumer<T> consumer);

    Single<Integer> removeInChain(LocalFilters filters);

    Single<Optional<List<T>>> fetch(LocalFilters filters, LocalSorts sorts);

    Single<Optional<T>> first(LocalFilters filters, LocalSorts sorts);

    Optional<List<T>> instantFetch(LocalFilters localFilters, LocalSorts sorts);

    Optional<T> instantFirst(LocalFilters localFilters, LocalSorts sorts);

    Single<Long> count(LocalFilters filters);

    Long instantCount(LocalFilters filters);
}
