/*
 * Binds a list of problem entries to RecyclerView rows. Each row shows a title, a category tag and
 * the entry's first image with rounded corners. A badge icon follows the title when the entry's
 * state string is "true", and a count badge appears when there is more than one image. Data is
 * replaced either by swapping the held list reference or by refilling the held list in place, and
 * both paths redraw every row. Row taps go to one optional listener set through setClickListener.
 */
package com.sollera.icitizen;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProblemListAdapter extends RecyclerView.Adapter<ProblemListAdapter.ProblemListViewHolder> {
    ArrayList<ProblemList> problemLists;
    private ItemClickListener mClickListener;
    LayoutInflater inflater;
    Context context;

    public ProblemListAdapter(Context context, ArrayList<ProblemList> problemLists) {
        this.problemLists = problemLists;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to it show through
     * the adapter after the next notify.
     */
    public void updateList(Context context, ArrayList<ProblemList> problemLists) {
        this.problemLists = problemLists;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        notifyDataSetChanged();
    }

    /**
     * Empties and refills the list object already held instead of taking the new reference, so
     * whoever else holds that object sees the change too.
     */
    public void updateRemoveItems(Context context, ArrayList<ProblemList> lists) {
        problemLists.clear();
        this.inflater = LayoutInflater.from(context);
        problemLists.addAll(lists);
        this.context = context;
        notifyDataSetChanged();
    }

    @Override
    public ProblemListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.problems_list_item, parent, false);
        return new ProblemListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProblemListViewHolder holder, int position) {
        ProblemList list = problemLists.get(position);
        // Copies the entry's image list so the holder keeps its own list for this binding.
        holder.imageList = new ArrayList<>(list.getImageList());
        holder.state = list.getState();

        // Official problems show a badge icon after the title
        if (holder.state.equals("true")) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // The ImageSpan covers the two appended spaces, so the icon is drawn in their place
            // after the title.
            ssb.append(list.getTitle()).append("  ", new ImageSpan(context, R.drawable.icon_official_enable), 0);
            holder.text.setText(ssb);
        } else {
            holder.text.setText(list.getTitle());
        }

        // Holders are recycled, so both branches set visibility explicitly; otherwise a row could
        // keep the image or count badge of an earlier entry. For example, 0 images hides the image
        // area, 1 image shows it without a count, and 3 images also shows the count badge.
        if (holder.imageList.size() == 0) {
            holder.problemImage.setVisibility(View.GONE);
        } else {
            holder.problemImage.setVisibility(View.VISIBLE);
            int radius = context.getResources().getDimensionPixelSize(R.dimen.problem_image_radius);
            // The same placeholder drawable is shown while loading and when loading fails.
            Picasso.get().load(holder.imageList.get(0)).placeholder(R.drawable.placeholder_image)
                    .error(R.drawable.placeholder_image).transform(new RoundedCornersTransform(radius, 0)).into(holder.main_src);
            if (holder.imageList.size() == 1) {
                holder.countBadge.setVisibility(View.GONE);
            } else {
                holder.count.setText(list.getCountImagee());
                holder.countBadge.setVisibility(View.VISIBLE);
            }
        }
        holder.tag.setText(list.getCategory());
    }

    @Override
    public int getItemCount() {
        return problemLists.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an id outside 0 to size minus 1, as ArrayList does.
     */
    ProblemList getItem(int id) {
        return problemLists.get(id);
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


    public class ProblemListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView main_src;

        TextView tag, text, count;
        String state;
        RelativeLayout problemImage;
        LinearLayout countBadge;
        ArrayList<String> imageList;

        public ProblemListViewHolder(View itemView) {
            super(itemView);
            main_src = itemView.findViewById(R.id.main_src);
            tag = itemView.findViewById(R.id.tag);
            text = itemView.findViewById(R.id.text);
            count = itemView.findViewById(R.id.count);
            problemImage = itemView.findViewById(R.id.image);
            // The count badge is found under the id problemImage, while the image container uses
            // the id image.
            countBadge = itemView.findViewById(R.id.problemImage);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) while a removal is pending layout, and
            // that value is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
