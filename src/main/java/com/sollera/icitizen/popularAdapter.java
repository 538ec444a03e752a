package com.sollera.icitizen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class popularAdapter  extends RecyclerView.Adapter<popularAdapter.PopularViewHolder> {
    ArrayList<PopularProblem> popularProblems;
    LayoutInflater inflater;
    private ItemClickListenerPopular mClickListener;

    // data is passed into the constructor
    public popularAdapter(Context context, ArrayList<PopularProblem> popProb) {
        this.popularProblems = popProb;
        this.inflater = LayoutInflater.from(context);
    }

    // inflates the cell layout from xml when needed
    @Override
    public popularAdapter.PopularViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.choose_category_popular_item, parent, false);
        return new popularAdapter.PopularViewHolder(view);
    }

    // binds the data to the Button in each cell
    @Override
    public void onBindViewHolder(popularAdapter.PopularViewHolder holder, int position) {
        PopularProblem pop = popularProblems.get(position);
        holder.name.setText(pop.getName());
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return popularProblems.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class PopularViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Button name;

        public PopularViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.popCat);
            name.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClickPopular(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListenerPopular itemClickListener) {
        this.mClickListener = itemClickListener;
    }



    // called to respond to click events on items
    public interface ItemClickListenerPopular {
        void onItemClickPopular(View view, int position);
    }

    // convenience method for getting data at click position
    PopularProblem getItem(int id) {
        return popularProblems.get(id);
    }
}
