/*
 * Supplies the pages of a ViewPager2, one per image URL in the list given by the caller, which it
 * holds by reference. Each page inflates image_view_fr and bind loads its URL into the page's
 * ImageView with Picasso, showing the placeholder while loading and on failure.
 */
package com.sollera.icitizen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SlidingImage_Adapter extends RecyclerView.Adapter<SlidingImage_Adapter.SlidingImageViewHolder> {

    private ArrayList<String> IMAGES;
    private LayoutInflater inflater;
    private Context context;

    public SlidingImage_Adapter(Context context,ArrayList<String> IMAGES) {
        this.context = context;
        this.IMAGES = IMAGES;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public SlidingImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.image_view_fr,parent,false);
        return new SlidingImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SlidingImageViewHolder holder, int position) {
        // The URL at this page index goes to the holder; getItemCount keeps the index within the
        // list.
        holder.bind(IMAGES.get(position));

    }

    @Override
    public int getItemCount() {
        return IMAGES.size();
    }

    public class SlidingImageViewHolder extends RecyclerView.ViewHolder{

        ImageView photoView;

        public SlidingImageViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.imageView);
        }

        /**
         * Picasso cancels any earlier request for the same ImageView, so a recycled page shows
         * only its newest image.
         */
        void bind(String item) {
            Picasso.get()
                    .load(item)
                    .placeholder(R.drawable.placeholder_image)
                    .error(R.drawable.placeholder_image)
                    .into(photoView);
        }
    }

}
