/*
 * Binds a list of comment records into problem_comment_item rows, showing each comment's author
 * name and title plus labels that count its photos and videos. Those counts come from JSON strings
 * stored on each record, which are parsed again every time a row is bound. The adapter keeps the
 * caller's list object and refills it in place, so the list passed to the constructor and the rows
 * on screen always hold the same entries.
 */
package com.sollera.icitizen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComentBodyAdapter extends RecyclerView.Adapter<ComentBodyAdapter.ComentBodyViewHolder>
{
    /**
     * Same list object the caller passed in; updateList clears and refills it rather than
     * replacing the reference.
     */
    ArrayList<ComentBody> comentBodies;
    LayoutInflater inflater;

    public ComentBodyAdapter(Context context, ArrayList<ComentBody> comentBodies)
    {
        this.comentBodies = comentBodies;
        this.inflater = LayoutInflater.from(context);
    }


    /**
     * Empties the held list and copies the new entries into it, which also changes the caller's
     * original list, then rebinds every row.
     */
    public void updateList(Context context,ArrayList<ComentBody> comentBodies)
    {
        this.comentBodies.clear();
        this.comentBodies.addAll(comentBodies);
        notifyDataSetChanged();
    }

    @Override
    public ComentBodyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = this.inflater.inflate(R.layout.problem_comment_item,parent, false);
        return new ComentBodyAdapter.ComentBodyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ComentBodyViewHolder holder, final int position)
    {
        // Position indexes straight into the list, so the list must not shrink without a following
        // notify call.
        ComentBody comentBody =comentBodies.get(position);
        holder.nameComent.setText(comentBody.getName());
        final ArrayList<String> arrayListPhoto= new ArrayList<>();
        final ArrayList<String> arrayListVideo= new ArrayList<>();
        holder.titleComent.setText(comentBody.getTitle());
        int photoCount=0;
        int videoCount=0;

        // The exact text "[]" means no photos; any other text is parsed as a JSON object holding
        // an "images" array.
        if (comentBody.getCountPhote().equals("[]"))
        {
            // Rows are recycled, so every branch sets the label's visibility explicitly; otherwise
            // a row could keep a label from an earlier comment.
            holder.countPhoto.setVisibility(View.GONE);

        }else
            {
            // For example, an "images" array with three entries, each holding a "src", shows "3
            // фото". On a parse error the label is hidden, as for "[]".
            try {
                JSONObject jsonObject = new JSONObject(comentBody.getCountPhote());
                JSONArray jsonArray = jsonObject.getJSONArray("images");

                for(int k=0;k<jsonArray.length();k++)
                {
                    JSONObject row = jsonArray.getJSONObject(k);
                    // getString throws if an entry lacks "src", which ends the loop and hides the
                    // label even when earlier entries were counted.
                    arrayListPhoto.add(row.getString("src"));
                    photoCount=photoCount+1;
                }
                holder.countPhoto.setVisibility(View.VISIBLE);
                holder.countPhoto.setText(""+photoCount+" фото");
            } catch (JSONException e)
            {
                holder.countPhoto.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }

        // Same scheme as photos but under the key "video"; for example, two entries show "2
        // YouTube".
        if (comentBody.getCountVideo().equals("[]")) {
            holder.countVideo.setVisibility(View.GONE);
        }else {
            try {
                JSONObject jsonObject = new JSONObject(comentBody.getCountVideo());
                JSONArray jsonArray = jsonObject.getJSONArray("video");
                for(int k=0;k<jsonArray.length();k++)
                {
                    JSONObject row = jsonArray.getJSONObject(k);
                    arrayListVideo.add(row.getString("src"));
                    videoCount=videoCount+1;
                }
                holder.countVideo.setVisibility(View.VISIBLE);
                holder.countVideo.setText(""+videoCount+" YouTube");
            } catch (JSONException e) {
                holder.countVideo.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return comentBodies.size();
    }

    public class ComentBodyViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Views are looked up once per inflated row and reused on every bind.
         */
        TextView nameComent,date,titleComent,countPhoto,countVideo;

        public ComentBodyViewHolder(View itemView)
        {
            super(itemView);

            nameComent =itemView.findViewById(R.id.nameComent);
            date =itemView.findViewById(R.id.date);
            titleComent =itemView.findViewById(R.id.titleComent);
            countPhoto =itemView.findViewById(R.id.countPhoto);
            countVideo =itemView.findViewById(R.id.countVideo);
        }
    }
}
