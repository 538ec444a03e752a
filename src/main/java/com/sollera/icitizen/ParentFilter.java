/*
 * Holds one top-level filter row: its title, its id, the raw categories reply that the adapter
 * scans for its children, and state the adapter sets during binding and clicks, namely the
 * expanded flag and the derived child list.
 */
package com.sollera.icitizen;

import java.util.ArrayList;

public class ParentFilter {
    private String title;
    private String id;
    /**
     * Whole JSON reply text; ParentFilterAdapter parses its data.categories array on every bind of
     * this row.
     */
    private String response;
    private boolean  child;
    private int countChild;
    /**
     * True while the row's child list is expanded; it defaults to false, so rows start collapsed.
     */
    private boolean visibleElem;
    private ArrayList<ChildFilter>childFilters;
    Data data;


    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public ArrayList<ChildFilter> getChildFilters() {
        return childFilters;
    }

    public void setChildFilters(ArrayList<ChildFilter> childFilters) {
        this.childFilters = childFilters;
    }

    public ParentFilter(String title,String id, String response,boolean child){
        this.title= title;
        this.id=id;
        this.response=response;
        this.child=child;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getResponse() {
        return response;
    }
    public boolean isChild() {
        return child;
    }

    public boolean isVisibleElem() {
        return visibleElem;
    }

    public void setChild(boolean child) {
        this.child = child;
    }

    public void setVisibleElem(boolean visibleElem) {
        this.visibleElem = visibleElem;
    }

    public int getCountChild() {
        return countChild;
    }

    public void setCountChild(int countChild) {
        this.countChild = countChild;
    }
}
