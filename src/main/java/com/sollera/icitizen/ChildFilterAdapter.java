/*
 * Shows a parent filter's child options as checkbox rows, and on each tap keeps three things in
 * step: the child's checked flag in the parent's list, the parent checkbox, and the list of
 * selected-filter bars held by Data. A checked child normally has its own bar. Once every child of
 * the parent is checked, those bars are replaced by one bar for the parent, and unchecking any
 * child splits it back. After each tap the bar list is written to Data and the head bar
 * RecyclerView gets a fresh FilterBarAdapter.
 */
package com.sollera.icitizen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ChildFilterAdapter extends RecyclerView.Adapter<ChildFilterAdapter.ChildFilterViewHolder> {

    /**
     * Rows currently shown: a copy of the list passed in, though the ChildFilter objects inside it
     * are shared with the caller.
     */
    ArrayList<ChildFilter> childFilters;
    LayoutInflater inflater;

    /**
     * The parent's own checkbox, set checked only when a tap leaves every child checked.
     */
    CheckBox checkBox;
    ParentFilter parentFilter;
    /**
     * Refilled from parentFilter on every tap, so the value set in the constructor is only a
     * starting copy.
     */
    ArrayList<ChildFilter> parentChildFilters;
    ArrayList<FilterBar> filterBars;

    FilterBarAdapter filterBarAdapter;
    GridLayoutManager glm;
    Context context;
    Data data;
    /**
     * Taken from data again on every tap.
     */
    RecyclerView headBar;

    public class ChildFilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView countChildFilter;
        RelativeLayout viewChildFilter;
        CheckBox text;

        public ChildFilterViewHolder(View itemView) {
            super(itemView);
            countChildFilter=itemView.findViewById(R.id.countChildFilter);
            text=itemView.findViewById(R.id.textChild);
            viewChildFilter=itemView.findViewById(R.id.viewChildFilter);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition may be RecyclerView.NO_POSITION while the row is being removed;
            // it is passed on unchecked.
            if(mClickListener!=null) mClickListener.onItemClickChildFilter(view,getAdapterPosition());
        }
    }

    public ChildFilterAdapter(Context context, ArrayList<ChildFilter> childFilters, CheckBox checkBox, ParentFilter parentFilter, Data data) {
        this.childFilters = new ArrayList<>(childFilters);
        this.inflater = LayoutInflater.from(context);
        this.context=context;
        // Two separate copies: childFilters can later be swapped by updateList, while this one
        // stands for the parent's full child list.
        this.parentChildFilters = new ArrayList<>(childFilters);
        this.checkBox=checkBox;
        this.parentFilter=parentFilter;
        this.data=data;
    }

    /**
     * Installs a new copy, so a list returned earlier by getList stops tracking the adapter;
     * updateRemoveItems instead refills the same list object.
     */
    public void updateList(Context context, ArrayList<ChildFilter> childFilters) {
        this.childFilters = new ArrayList<>(childFilters);
        this.inflater = LayoutInflater.from(context);
        this.context=context;
        notifyDataSetChanged();
    }

    public void updateRemoveItems(Context context,ArrayList<ChildFilter> childFilters) {
        // Clearing and then adding keeps the list object that getList hands out.
        this.childFilters.clear();
        this.inflater = LayoutInflater.from(context);
        this.childFilters.addAll(childFilters);
        this.context=context;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChildFilterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view=inflater.inflate(R.layout.filter_list_child_item,viewGroup,false);
        return new ChildFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ChildFilterViewHolder holder, final int position) {
        final  ChildFilter childFilter=childFilters.get(position);

        holder.countChildFilter.setText(childFilter.getTitle());

        // The model state is written on every bind because a recycled holder may still show the
        // previous row's checkbox state.
        if(childFilter.isChecked()){
            holder.text.setChecked(true);
        }else {
            holder.text.setChecked(false);
        }

        // The tap acts on the checkbox's current state, not on the model flag.
        holder.viewChildFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(holder.text.isChecked()){
                    // Once any child is unchecked, the parent can no longer be fully selected.
                    checkBox.setChecked(false);

                    parentChildFilters=new ArrayList<>(parentFilter.getChildFilters());

                    filterBars=new ArrayList<>(data.getFilterBars());

                    // position is the one captured at bind time and indexes the parent's list, so
                    // both lists are expected in the same order. The list copy is shallow, so
                    // setChecked changes the very object that parentFilter holds.
                    ChildFilter childFilter=parentChildFilters.get(position);
                    childFilter.setChecked(false);
                    parentChildFilters.set(position,childFilter);
                    parentFilter.setChildFilters(parentChildFilters);

                    holder.text.setChecked(false);

                    for(int i=0;i<filterBars.size();i++){
                        FilterBar filterBar=filterBars.get(i);

                        // Example: children A, B and C all checked leave only the parent bar P;
                        // unchecking B removes P and adds bars for A and C, giving [A, C].
                        if(filterBar.getId().equals(childFilter.getIdParent())){

                            // The parent bar is replaced by bars for the children still checked
                            filterBars.remove(i);

                            for(int j=0;j<parentChildFilters.size();j++){
                                ChildFilter child= parentChildFilters.get(j);
                                if(child.isChecked())
                                    filterBars.add(new FilterBar(child.getTitle(),child.getId()));
                            }
                        } else if(filterBar.getId().equals(childFilter.getId())){
                            // Otherwise the child had a bar of its own, which is dropped.
                            filterBars.remove(i);
                        }
                    }

                }else{

                        parentChildFilters=new ArrayList<>(parentFilter.getChildFilters());

                        filterBars=new ArrayList<>(data.getFilterBars());

                        ChildFilter childFilter=parentChildFilters.get(position);
                        childFilter.setChecked(true);
                        holder.text.setChecked(true);

                        parentChildFilters.set(position,childFilter);
                        parentFilter.setChildFilters(parentChildFilters);

                        // Counts the checked children after this one is set, to see whether the
                        // whole parent is now selected.
                        int checkChildCount=0;

                        for(int i=0;i<parentChildFilters.size();i++){
                            ChildFilter child=parentChildFilters.get(i);
                            if(child.isChecked()){
                                checkChildCount++;
                            }
                        }

                        if(checkChildCount==parentChildFilters.size()){
                            // All children checked: their bars collapse into one parent bar
                            checkBox.setChecked(true);

                            // Removes every child bar; i-- makes the next pass recheck the index
                            // that the removal shifted into. Example: bars [A, C] with B now
                            // checked gives 3 of 3 checked, the A and C bars go, and P is added,
                            // giving [P].
                            for(int i=0;i<filterBars.size();i++){
                                FilterBar filterBar=filterBars.get(i);
                                for(int j=0;j<parentChildFilters.size();j++){
                                    ChildFilter child=parentChildFilters.get(j);
                                    if(filterBar.getId().equals(child.getId())){
                                        filterBars.remove(i);
                                        i--;
                                        break;
                                    }
                                }
                            }

                            filterBars.add(new FilterBar(parentFilter.getTitle(),parentFilter.getId()));

                        }else {
                            // A partial selection only adds this child's own bar.
                            checkBox.setChecked(false);
                            ChildFilter child=parentChildFilters.get(position);
                            filterBars.add(new FilterBar(child.getTitle(),child.getId()));
                        }

                    }

                // Both branches end here: the new bar list is saved in Data and the head bar is
                // rebuilt from it.
                data.setFilterBars(filterBars);

                headBar=data.getHeadBar();

                // A horizontal grid with span 1 lays the bars out as one scrolling row; a new
                // layout manager and adapter are created on each tap.
                headBar.setLayoutManager(new GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false));

                filterBarAdapter=new FilterBarAdapter(context,filterBars,data);

                headBar.setAdapter(filterBarAdapter);
                // An empty bar binds no item, so the empty selection is saved here
                if (filterBars.size() == 0) {
                    data.getCountFilter().setText("Выбрано 0 фильтров");
                    filterBarAdapter.addElementInFilterBar(filterBars);
                }

                }
        });

    }

    @Override
    public int getItemCount() {
        return childFilters.size();
    }

    ChildFilter getItem(int id) {
        return childFilters.get(id);
    }

    /**
     * Returns the live list, not a copy.
     */
    ArrayList<ChildFilter> getList(){
        return childFilters;
    }

    Data getData(){
        return data;
    }

    /**
     * Optional; while it is null, taps on a row's item view do nothing.
     */
    private ItemClickListenerChildFilter mClickListener;

    void setClickListener(ItemClickListenerChildFilter itemClickListenerChildFilter) {
        this.mClickListener = itemClickListenerChildFilter;
    }

    public interface ItemClickListenerChildFilter {
        void onItemClickChildFilter(View view, int position);
    }
}
