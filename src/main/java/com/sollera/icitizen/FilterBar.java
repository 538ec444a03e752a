package com.sollera.icitizen;

/**
 * A chosen category shown in the filter bar; its id goes into the saved filter.
 */
public class FilterBar {
    private String title;
    private String id;

    public FilterBar(String title, String id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
