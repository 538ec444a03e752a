package com.sollera.rxrepocore;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions a stored object must all meet: each one is a field equal to a value.
 */
public class LocalFilters {
    private List<Filter> filters = new ArrayList<Filter>();

    public LocalFilters equalTo(String field, Object value) {
        filters.add(new Filter(field, value));
        return this;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public static class Filter {
        private String field;
        private Object value;

        public Filter(String field, Object value) {
            this.field = field;
            this.value = value;
        }

        public String getField() {
            return field;
        }

        public Object getValue() {
            return value;
        }
    }
}
