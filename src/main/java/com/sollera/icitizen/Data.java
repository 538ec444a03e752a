/*
 * Plain holder that lets the filter screen's adapters reach the same lists and views.
 * FilterBarAdapter reads the count label, the head bar, the parent recycler and the parent filter
 * list from it, and writes its own filter bar list back after a reset. Getters hand out the stored
 * references, not copies, so every adapter holding this object sees and can change the same lists.
 * Each field stays null until its setter is called, so the setters must run before the adapters
 * bind or handle clicks.
 */
package com.sollera.icitizen;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollera.icitizen.view.shadowview.ShadowView;

import java.util.ArrayList;

public class Data
{
    /**
     * FilterBarAdapter copies this list into a fresh ParentFilterAdapter when the filters are
     * reset.
     */
    private ArrayList<ParentFilter> parentFilters;
    /**
     * Its adapter is replaced with a new ParentFilterAdapter on reset.
     */
    private RecyclerView parentRecycler;
    private ArrayList<ChildFilter> childFilters;
    private RecyclerView childRecycler;
    private ShadowView viewRemove;
    /**
     * Label whose text FilterBarAdapter rewrites on every bind with the number of selected
     * filters.
     */
    private TextView countFilter;
    private ArrayList<FilterBar> filterBars;
    /**
     * Head bar recycler whose adapter is swapped for a new FilterBarAdapter on reset.
     */
    private RecyclerView headBar;

    public RecyclerView getParentRecycler()
    {
        return parentRecycler;
    }

    public void setParentRecycler(RecyclerView parentRecycler)
    {
        this.parentRecycler = parentRecycler;
    }

    public ArrayList<ParentFilter> getParentFilters()
    {
        return parentFilters;
    }

    public void setParentFilters(ArrayList<ParentFilter> parentFilters)
    {
        this.parentFilters = parentFilters;
    }

    public RecyclerView getChildRecycler()
    {
        return childRecycler;
    }

    public void setChildRecycler(RecyclerView childRecycler)
    {
        this.childRecycler = childRecycler;
    }

    public ArrayList<ChildFilter> getChildFilters()
    {
        return childFilters;
    }

    public void setChildFilters(ArrayList<ChildFilter> childFilters)
    {
        this.childFilters = childFilters;
    }

    public TextView getCountFilter()
    {
        return countFilter;
    }

    public void setCountFilter(TextView countFilter)
    {
        this.countFilter = countFilter;
    }

    public ArrayList<FilterBar> getFilterBars()
    {
        return filterBars;
    }

    public void setFilterBars(ArrayList<FilterBar> filterBars)
    {
        this.filterBars = filterBars;
    }

    public ShadowView getViewRemove()
    {
        return viewRemove;
    }

    public void setViewRemove(ShadowView viewRemove)
    {
        this.viewRemove = viewRemove;
    }

    public RecyclerView getHeadBar()
    {
        return headBar;
    }

    public void setHeadBar(RecyclerView headBar)
    {
        this.headBar = headBar;
    }
}
