/*
 * Binds top-level filter rows, each with a checkbox, a title label and a nested list of child
 * filters. On every bind it parses the parent's raw JSON for categories whose parent_id equals the
 * parent's id. It feeds them to a fresh ChildFilterAdapter and restores the expanded and checked
 * state. Tapping the row toggles the child list; tapping the checkbox checks or clears all
 * children, rewrites the selected FilterBar list in the shared Data object and rebuilds the head
 * bar adapter from it.
 */
package com.sollera.icitizen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentFilterAdapter extends RecyclerView.Adapter<ParentFilterAdapter.ParentFilterViewHolder > {
    // имя файла настроек
    public static final String APP_PREFERENCES = "mysettings";
    ArrayList<ParentFilter> parentFilters;
    /**
     * Shared field reassigned on each bind and click, so it holds the list of whichever row was
     * handled last; each row's own list is kept in its ParentFilter.
     */
    ArrayList<ChildFilter> childFilters = new ArrayList<>();
    LayoutInflater inflater;
    Context context;
    GridLayoutManager glm;
    RecyclerView headBar;
    FilterBarAdapter filterBarAdapter;
    /**
     * Also overwritten on each bind; the checkbox handler reads Data back through it.
     */
    ChildFilterAdapter childFilterAdapter;
    ArrayList<FilterBar> filterBars;
    ParentFilter parentFilter;
    ChildFilter childFilter;
    Data data;

    public ParentFilterAdapter(Context context, ArrayList<ParentFilter> filterList, Data data) {
        this.parentFilters = filterList;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.data = data;

    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void updateList(Context context, ArrayList<ParentFilter> nList) {
        parentFilters = nList;
        inflater = LayoutInflater.from(context);
        this.context = context;
        notifyDataSetChanged();
    }

    /**
     * Clears and refills the list object the adapter already holds, so other holders of that
     * object see the new contents too.
     */
    public void updateRemoveItems(Context context,ArrayList<ParentFilter> parentFilters){
        this.parentFilters.clear();
        inflater = LayoutInflater.from(context);
        this.parentFilters.addAll(parentFilters);
        this.context=context;
        notifyDataSetChanged();
    }

    @Override
    public ParentFilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.filter_list_parent_item, viewGroup, false);
        return new ParentFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ParentFilterViewHolder parentFilterViewHolder, final int position) {
        final ParentFilter parentFilter = parentFilters.get(position);
        String response = parentFilter.getResponse();
        // A new list on each bind, so the child adapter of an earlier row keeps its own list.
        childFilters=new ArrayList<>();
        final String id = parentFilter.getId();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        parentFilterViewHolder.childListFilter.setLayoutManager(layoutManager);
        childFilterAdapter = new ChildFilterAdapter(context, childFilters, parentFilterViewHolder.text,parentFilter,data);
        parentFilterViewHolder.childListFilter.setAdapter(childFilterAdapter);
        // A recycled holder keeps the last row's expanded state, icon and checkbox, so they are
        // set for this parent: expanded as it was left, checked while its bar is chosen.
        parentFilterViewHolder.childListFilter.setVisibility(parentFilter.isVisibleElem() ? View.VISIBLE : View.GONE);
        parentFilterViewHolder.expand.setImageResource(parentFilter.isVisibleElem() ? R.drawable.btn_dropdown_up : R.drawable.btn_dropdown);
        boolean chosen = false;
        // Checked when any selected bar carries this parent's id; the loop keeps scanning after a
        // match, but the result is the same.
        for (FilterBar f : data.getFilterBars()) chosen |= f.getId().equals(id);
        parentFilterViewHolder.text.setChecked(chosen);
        try {
            // Example: categories with parent_id 1, 1 and 2, bound for parent id 1, give two
            // children and the label Title (2).
            JSONObject jsonObject = new JSONObject(response);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            JSONArray jsonArray = dataObject.getJSONArray("categories");
            String parentId = null;
            for (int j = 0; j < jsonArray.length(); j++) {
                jsonObject = jsonArray.getJSONObject(j);
                parentId = jsonObject.getString("parent_id");
                if (parentId.equals(id)) {
                    childFilters.add(new ChildFilter(jsonObject.getString("title"), false, jsonObject.getString("id"), parentId));

                }
            }

            parentFilter.setChildFilters(childFilters);
            childFilterAdapter.updateList(context,childFilters);
            childFilterAdapter.notifyDataSetChanged();
            // With no children, the expand arrow is hidden and the label shows only the title.
            if (childFilters.size() == 0) {
                parentFilterViewHolder.expand.setVisibility(View.GONE);
                parentFilterViewHolder.countChildFilter.setText(parentFilter.getTitle());
            } else {
                parentFilterViewHolder.expand.setVisibility(View.VISIBLE);
                parentFilterViewHolder.countChildFilter.setText(parentFilter.getTitle() + " (" + childFilters.size() + ")");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        parentFilterViewHolder.viewParentFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // position is the one captured when this row was bound.
                ParentFilter parentFilter = parentFilters.get(position);
                childFilters = new ArrayList<>(parentFilter.getChildFilters());
                // Collapsing shows the child count in the label and expanding shows only the
                // title; the flag saved on the parent lets the next bind restore this state.
                if (parentFilterViewHolder.childListFilter.getVisibility() == View.VISIBLE) {
                    parentFilterViewHolder.countChildFilter.setText(parentFilter.getTitle() + " (" + childFilters.size() + ")");
                    parentFilterViewHolder.childListFilter.setVisibility(View.GONE);
                    parentFilterViewHolder.expand.setImageResource(R.drawable.btn_dropdown);
                    parentFilter.setVisibleElem(false);
                } else {
                    parentFilterViewHolder.countChildFilter.setText(parentFilter.getTitle());
                    parentFilterViewHolder.childListFilter.setVisibility(View.VISIBLE);
                    parentFilterViewHolder.expand.setImageResource(R.drawable.btn_dropdown_up);
                    parentFilter.setVisibleElem(true);
                }

            }
        });

        parentFilterViewHolder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ParentFilter parentFilter = parentFilters.get(position);
                childFilters =  new ArrayList<>(parentFilter.getChildFilters());
                // Data comes back through the childFilterAdapter field, which any later bind
                // replaces.
                data=childFilterAdapter.getData();
                // Works on a copy, which setFilterBars stores into Data at the end.
                filterBars=new ArrayList<>(data.getFilterBars());
                // CheckBox has already toggled when onClick runs, so unchecked here means the user
                // just cleared it.
                if (!parentFilterViewHolder.text.isChecked()) {
                    for (int j = 0; j < childFilters.size(); j++) {
                        ChildFilter childFilter =   childFilters.get(j);
                        childFilter.setChecked(false);
                    }
                    parentFilter.setChildFilters(childFilters);
                    for (int i = 0; i < filterBars.size(); i++) {
                        FilterBar f=filterBars.get(i);
                        // Only the first bar with the parent's id is removed.
                        if (f.getId().equals(parentFilter.getId())) {
                            filterBars.remove(i);
                            break;
                        }
                    }
                } else {
                    for (int j = 0; j < childFilters.size(); j++) {
                        ChildFilter childFilter =    childFilters.get(j);
                        childFilter.setChecked(true);
                    }
                    parentFilter.setChildFilters(childFilters);
                    if (filterBars.size() == 0) {

                        filterBars.add(new FilterBar(parentFilter.getTitle(), parentFilter.getId()));

                    }else {

                        // Removes any bar for this parent or one of its children, then appends one
                        // parent bar. Example: bars 5 and 9, parent 1 with children 5 and 6. Bar 5
                        // matches a child and is removed, i steps back, bar 9 stays, and bar 1 is
                        // appended, giving 9 and 1.
                        for (int i = 0; i < filterBars.size(); i++) {
                            FilterBar f=filterBars.get(i);
                            if (f.getId().equals(parentFilter.getId())) {
                                filterBars.remove(i);
                            }else {
                                for (int j = 0; j < childFilters.size(); j++) {
                                    ChildFilter childFilter =  childFilters.get(j);
                                    if ( f.getId().equals(childFilter.getId())) {
                                            filterBars.remove(i);
                                            i--;

                                    }
                                }
                            }
                        }
                        filterBars.add(new FilterBar(parentFilter.getTitle(), parentFilter.getId()));
                    }
                }
                data.setFilterBars(filterBars);
                // Data is also pointed at this row's child RecyclerView and its updated child
                // list.
                data.setChildRecycler(parentFilterViewHolder.childListFilter);
                data.setChildFilters(childFilters);
                glm = new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false);
                headBar = data.getHeadBar();
                if (filterBars.size() == 0) {
                    // An empty bar binds no item, so the empty selection is saved here
                    data.getCountFilter().setText("Выбрано 0 фильтров");
                    filterBarAdapter = new FilterBarAdapter(context, filterBars, data);
                    filterBarAdapter.addElementInFilterBar(filterBars);
                    headBar.setAdapter(filterBarAdapter);
                } else {
                    // A non-empty bar gets a one-row horizontal grid; the empty case keeps the
                    // head bar's current layout manager.
                    headBar.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false));
                    filterBarAdapter = new FilterBarAdapter(context, filterBars, data);
                    headBar.setAdapter(filterBarAdapter);
                }

                // A new child adapter redraws the children with the checked state just set.
                childFilterAdapter = new ChildFilterAdapter(context, childFilters, parentFilterViewHolder.text,parentFilter,data);
                parentFilterViewHolder.childListFilter.setAdapter(childFilterAdapter);
            }
        });

    }

    @Override
    public int getItemCount() {
        return parentFilters.size();
    }


    /**
     * Finds the row's views once per holder; text is the parent checkbox and countChildFilter the
     * label showing the title and count.
     */
    public class ParentFilterViewHolder extends RecyclerView.ViewHolder {
        TextView countChildFilter;
        CheckBox text;
        ImageView expand;
        RecyclerView childListFilter;
        RelativeLayout viewParentFilter;

        public ParentFilterViewHolder(View itemView) {
            super(itemView);
            countChildFilter = itemView.findViewById(R.id.countChildFilter);
            text = itemView.findViewById(R.id.text);
            childListFilter = itemView.findViewById(R.id.childListFilter);
            expand = itemView.findViewById(R.id.expand);
            viewParentFilter = itemView.findViewById(R.id.viewParentFilter);
        }


    }
}
