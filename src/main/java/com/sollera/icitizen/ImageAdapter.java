/*
 * Shows attached images as thumbnails in create_problem_attachment_item rows, setting each row's
 * bitmap from the ImageProblem at that position. The adapter keeps a reference to the caller's
 * list rather than a copy. updateList swaps in a new list reference and then redraws every row.
 */
package com.sollera.icitizen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder>
{
    ArrayList<ImageProblem> imageList;
    LayoutInflater inflater;

    public ImageAdapter(Context context,ArrayList<ImageProblem> imageList)
    {
        // Same list object as the caller's, so the caller's changes show up only after a notify
        // call.
        this.imageList = imageList;
        this.inflater = LayoutInflater.from(context);
    }

    public void updateList(Context context,ArrayList<ImageProblem> imageList)
    {
        this.imageList = imageList;
        this.inflater = LayoutInflater.from(context);
        notifyDataSetChanged();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = this.inflater.inflate(R.layout.create_problem_attachment_item,parent, false);
        return new ImageAdapter.ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position)
    {
        ImageProblem imageProblem = imageList.get(position);
        // The bitmap is set as stored, with no scaling or background loading here.
        holder.img.setImageBitmap(imageProblem.getBitmap());



    }

    @Override
    public int getItemCount()
    {
        return imageList.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder
    {
        ImageView img;

        public ImageViewHolder(View itemView)
        {
            super(itemView);
            // Only the image view is looked up, since a row shows nothing else.
            img =itemView.findViewById(R.id.shared_image_v);
        }
    }


}
