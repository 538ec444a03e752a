package com.sollera.rxrepocore;

import java.util.ArrayList;
import java.util.List;

/**
 * A query over one stored type: conditions and orderings are collected first, then one of the
 * terminal operations runs it against the store.
 */
public abstract class AbstractQuery<T> {
    protected List<LocalFilters.Filter> filters = new ArrayList<LocalFilters.Filter>();
    protected List<LocalSorts.Order> sorts = new ArrayList<LocalSorts.Order>();

    public void filter(List<LocalFilters.Filter> filters) {
        this.filters.addAll(filters);
    }

    public void sort(List<LocalSorts.Order> sorts) {
        this.sorts.addAll(sorts);
    }

    public abstract List<T> find();

    public abstract T first();

    public abstract long count();

    public abstract int remove();
}
