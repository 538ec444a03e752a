/*
 * RecyclerView adapter that makes one row per addLink in its list, inflating
 * problem_comment_attachment for each row. The list and inflater come in through the constructor
 * and can be swapped together through updateList, which then asks the RecyclerView to rebind its
 * rows.
 */
package com.sollera.icitizen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class linkAdapter  extends RecyclerView.Adapter<linkAdapter.LinkViewHolder> {
    ArrayList<addLink> linkList;
    LayoutInflater inflater;
    public linkAdapter(Context context, ArrayList<addLink> data) {
        this.linkList = data;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list reference rather than copying it. notifyDataSetChanged makes every
     * visible row rebind against the new list and its size.
     */
    public void updateList(Context context,ArrayList<addLink> listAll){
        this.linkList = listAll;
        this.inflater = LayoutInflater.from(context);
        this.notifyDataSetChanged();
    }

    @Override
    public LinkViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.problem_comment_attachment, parent, false);

        return new LinkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LinkViewHolder holder, final int position) {
        final addLink linkAdd = linkList.get(position);

    }

    @Override
    public int getItemCount() {
        // The row count follows the current list, so an empty list shows no rows.
        return linkList.size();
    }

    public class LinkViewHolder extends RecyclerView.ViewHolder{
        String link;

        public LinkViewHolder(View itemView) {
            super(itemView);



        }
    }

}
