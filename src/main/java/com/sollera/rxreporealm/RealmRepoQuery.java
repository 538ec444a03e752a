/*
 * Turns the inherited filter and sort lists into a Realm query afresh on every terminal call, so
 * each call sees the lists as they stand. setRealmInstance must run first, because buildQuery and
 * the copies use that Realm. count asks Realm directly, and remove deletes the matches inside its
 * own write transaction.
 */
package com.sollera.rxreporealm;

import com.sollera.rxrepocore.AbstractQuery;
import com.sollera.rxrepocore.LocalFilters;
import com.sollera.rxrepocore.LocalSorts;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

/**
 * Runs the collected conditions and orderings as a Realm query. find and first hand out copies
 * detached from the Realm, so callers may change them outside a write transaction.
 */
public class RealmRepoQuery<T extends RealmObject> extends AbstractQuery<T> {
    private Class<T> clazz;
    private Realm realm;

    public RealmRepoQuery(Class<T> clazz) {
        this.clazz = clazz;
    }

    public void setRealmInstance(Realm realm) {
        this.realm = realm;
    }

    @Override
    public List<T> find() {
        return realm.copyFromRealm(buildQuery().findAll());
    }

    @Override
    public T first() {
        T object = buildQuery().findFirst();
        // findFirst gives null when nothing matches; that null is returned as is rather than
        // copied.
        return object == null ? null : realm.copyFromRealm(object);
    }

    @Override
    public long count() {
        return buildQuery().count();
    }

    @Override
    public int remove() {
        // Realm refuses to begin a transaction while one is already open on this instance, so
        // remove cannot be called inside another write.
        realm.beginTransaction();
        try {
            RealmResults<T> results = buildQuery().findAll();
            // The size is read before deleting, because deleteAllFromRealm empties the live
            // results.
            int removed = results.size();
            results.deleteAllFromRealm();
            return removed;
        } finally {
            // Commit sits in finally, so the transaction is closed even when the query or the
            // delete throws.
            realm.commitTransaction();
        }
    }

    private RealmQuery<T> buildQuery() {
        RealmQuery<T> query = realm.where(clazz);
        for (LocalFilters.Filter filter : filters) {
            String field = filter.getField();
            Object value = filter.getValue();
            // All conditions are joined with AND. The value's runtime type picks the equalTo
            // overload, e.g. 5 goes to the Integer form and 5L to the Long form. Null, float or
            // any other type throws.
            if (value instanceof String) {
                query.equalTo(field, (String) value);
            } else if (value instanceof Integer) {
                query.equalTo(field, (Integer) value);
            } else if (value instanceof Long) {
                query.equalTo(field, (Long) value);
            } else if (value instanceof Boolean) {
                query.equalTo(field, (Boolean) value);
            } else if (value instanceof Double) {
                query.equalTo(field, (Double) value);
            } else {
                throw new IllegalArgumentException("Unsupported filter value for " + field + ": " + value);
            }
        }
        if (!sorts.isEmpty()) {
            String[] fields = new String[sorts.size()];
            Sort[] orders = new Sort[sorts.size()];
            for (int i = 0; i < sorts.size(); i++) {
                fields[i] = sorts.get(i).getField();
                // Any direction other than DESCENDING maps to ascending. The arrays keep insertion
                // order, so the first sort added decides first.
                orders[i] = sorts.get(i).getDirection() == LocalSorts.Direction.DESCENDING
                        ? Sort.DESCENDING : Sort.ASCENDING;
            }
            query.sort(fields, orders);
        }
        return query;
    }
}
