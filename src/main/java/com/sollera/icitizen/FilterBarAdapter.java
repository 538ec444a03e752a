/*
 * Shows the selected filters as chips in a head bar and keeps a shared label showing how many
 * there are, using the right Russian plural form. When the last row binds, it saves the ids of the
 * current list, joined with commas, to the "mysettings" preferences under the key "FilterBar".
 * Tapping the control on the first chip clears every filter, saves the empty list, and rebuilds
 * both the head bar adapter and the parent filter adapter through Data. Data must already hold the
 * count label, the head bar, the parent recycler and the parent filters before rows bind or that
 * control is tapped.
 */
package com.sollera.icitizen;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollera.icitizen.view.shadowview.ShadowView;

import java.util.ArrayList;

public class FilterBarAdapter extends RecyclerView.Adapter<FilterBarAdapter.FilterBarViewHolder>
{
    ArrayList<FilterBar> filterBars;
    LayoutInflater inflater;
    Context context;
    Data data;
    TextView countFilter;
    String nameElementFilterBar = "FilterBar";
    public static final String APP_PREFERENCES = "mysettings";

    public FilterBarAdapter(Context context,ArrayList<FilterBar> filterBars,Data data)    {

        // A copy, so later changes to the caller's list do not affect this adapter; updateList
        // copies too, while updateRemoveItems refills the existing list object.
        this.filterBars= new ArrayList<>(filterBars);
        this.inflater = LayoutInflater.from(context);
        this.context=context;
        this.data = data;
    }
    public void updateList(Context context,ArrayList<FilterBar> filterBars)
    {
        this.filterBars= new ArrayList<>(filterBars);
        this.inflater = LayoutInflater.from(context);
        this.context=context;
        notifyDataSetChanged();
    }
    public void updateRemoveItems(Context context,ArrayList<FilterBar> filterBars)
    {
        this.filterBars.clear();
        this.inflater = LayoutInflater.from(context);
        this.filterBars.addAll(filterBars);
        this.context=context;
        notifyDataSetChanged();
    }

    @Override
    public FilterBarViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = this.inflater.inflate(R.layout.filter_item,parent, false);
        return new FilterBarAdapter.FilterBarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterBarViewHolder holder,final int position)
    {
// Russian plural form is picked by the last digit of the count: 1 gives "Выбран 1 фильтр", 3 gives
// "Выбрано 3 фильтра", and 5 or 10 give "Выбрано N фильтров"; 11 to 19 take "фильтров" too.
countFilter = data.getCountFilter();


    // Zero also satisfies the next test (0 % 10 == 0), which writes the same text again.
    if (filterBars.size() == 0) {

            countFilter.setText("Выбрано 0 фильтров");
        }
        // The second test catches 10 to 19 within each hundred; for example, 112 gives 12 / 10 ==
        // 1, so it reads "фильтров", while 21 falls to the next branch and reads "Выбран 21
        // фильтр".
        if ((filterBars.size() % 10) == 0 || (filterBars.size() % 100) / 10 == 1) {

            countFilter.setText("Выбрано " + filterBars.size() + " фильтров");

        } else if ((filterBars.size() % 10) == 1) {

            countFilter.setText("Выбран " + filterBars.size() + " фильтр");

        } else if (((filterBars.size() % 10  >= 2) & (filterBars.size() % 10  <= 4))) {

            countFilter.setText("Выбрано " + filterBars.size() + " фильтра");

        } else if (((filterBars.size() % 10 >= 5)) & (filterBars.size() % 10 <= 9)) {

            countFilter.setText("Выбрано " + filterBars.size() + " фильтров");

        }





        // Only the first chip shows barShadow1, which is the reset control; both branches set
        // visibility because rows are recycled.
        if (position!=0) {
        holder.barShadow1.setVisibility(View.GONE);

        FilterBar filterBar = filterBars.get(position);
        holder.nameFilter.setText(filterBar.getTitle());
    }
        else
        {
            holder.barShadow1.setVisibility(View.VISIBLE);
            FilterBar filterBar = filterBars.get(position);
            holder.nameFilter.setText(filterBar.getTitle());
        }

    // The ids are saved once the last row binds; for example, ids 4 and 9 are stored as "4,9".
    if (position==filterBars.size()-1)
    {
        addElementInFilterBar(filterBars);
    }
    // The listener is attached on every row, but it is only reachable on row 0, where the control
    // is visible.
    holder.barShadow1.setOnClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            // Clears this adapter's own list in place and saves an empty string, then hands that
            // same list to Data. New adapters are installed instead of notifying this one.
            filterBars.clear();
            addElementInFilterBar(filterBars);

            countFilter.setText("Выбрано 0 фильтров");
            data.setFilterBars(filterBars);
            FilterBarAdapter filterBarAdapter = new FilterBarAdapter(context,filterBars,data);
            data.getHeadBar().setAdapter(filterBarAdapter);

            RecyclerView recyclerView= data.getParentRecycler();
            // Copied so the new parent adapter gets its own list.
            final ArrayList<ParentFilter> parentFilters= new ArrayList<>(data.getParentFilters());
            ParentFilterAdapter parentFilterAdapter = new ParentFilterAdapter(context,parentFilters,data);

            recyclerView.setAdapter(parentFilterAdapter);


        }
    });

    }

    @Override
    public int getItemCount()    {
        return filterBars.size();
    }

    FilterBar getItem(int position)
    {
        return filterBars.get(position);
    }

    /**
     * Returns the internal list itself, so a caller's changes alter what is shown without any
     * notify call.
     */
    ArrayList<FilterBar> getList()
    {
        return filterBars;
    }

    public class FilterBarViewHolder extends RecyclerView.ViewHolder {


        TextView  nameFilter,nameFilter1;
        ShadowView barShadow,barShadow1;
        public FilterBarViewHolder(View itemView)
        {
            super(itemView);
            barShadow =itemView.findViewById(R.id.barShadow);
            nameFilter =itemView.findViewById(R.id.nameFilter);
            barShadow1 =itemView.findViewById(R.id.barShadow1);
            nameFilter1 =itemView.findViewById(R.id.nameFilter1);
        }

    }

    /**
     * Joins the ids with commas and no leading separator; an empty list stores "". apply writes in
     * the background without blocking.
     */
    public void addElementInFilterBar(ArrayList<FilterBar> idFilterBar)
    {
        SharedPreferences mSettings = this.context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        String id ="";
        for(int i=0;i<idFilterBar.size();i++){
            FilterBar fb = idFilterBar.get(i);
            if (id.equals(""))
            {
                id = id + fb.getId();

            }else
            {
                id = id +","+ fb.getId();

            }

        }

        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(nameElementFilterBar, id);
        editor.apply();
    }
}
