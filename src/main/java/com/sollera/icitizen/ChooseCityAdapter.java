/*
 * Lists city choices as buttons labelled with type and name, and reports the position of a tapped
 * button to an optional listener set through setClickListener.
 */
package com.sollera.icitizen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ChooseCityAdapter extends RecyclerView.Adapter<ChooseCityAdapter.ChooseCityViewHolder>{

    ArrayList<ChooseCity> chooseCities;
    LayoutInflater inflater;

    public ChooseCityAdapter(Context context, ArrayList<ChooseCity> chooseCities) {
        // Keeps the caller's list itself, so updateList's clear and addAll also change that same
        // list.
        this.chooseCities = chooseCities;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the contents in place, keeping the same list object, and redraws every row.
     */
    public void updateList(Context context,ArrayList<ChooseCity> chooseCities) {
        this.chooseCities.clear();
        this.chooseCities.addAll(chooseCities);
        notifyDataSetChanged();
    }

    public class ChooseCityViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener {

        Button name;

        public ChooseCityViewHolder(View itemView) {
            super(itemView);

            name=itemView.findViewById(R.id.first_city);

            name.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // While the listener is null, taps do nothing; the position may be
            // RecyclerView.NO_POSITION while the row is being removed.
            if (mClickListener != null)
                mClickListener.onItemClickCity(view, getAdapterPosition());
        }
    }

    @NonNull
    @Override
    public ChooseCityViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view=inflater.inflate(R.layout.choose_city_item,viewGroup,false);
        return new ChooseCityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChooseCityViewHolder holder, int position) {
        ChooseCity chooseCity=chooseCities.get(position);

        // The label joins type name and name with a space, e.g. type "town" and name "Riverton"
        // give "town Riverton".
        holder.name.setText(chooseCity.getType_name()+" "+chooseCity.getName());
    }

    @Override
    public int getItemCount() {
        return chooseCities.size();
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside the list, including NO_POSITION.
     */
    ChooseCity getItem(int id) {
        return chooseCities.get(id);
    }

    private ItemClickListenerCity mClickListener;

    void setClickListener(ItemClickListenerCity itemClickListenerCity) {
        this.mClickListener = itemClickListenerCity;
    }

    public interface ItemClickListenerCity {
        void onItemClickCity(View view, int position);
    }
}
