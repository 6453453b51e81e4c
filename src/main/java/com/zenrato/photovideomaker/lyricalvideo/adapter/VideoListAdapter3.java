package com.zenrato.photovideomaker.lyricalvideo.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.model.jsonData;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shows video names in a list that a name search can narrow. A click reports the jsonData of the
 * row as it is currently shown.
 */
public class VideoListAdapter3 extends RecyclerView.Adapter<VideoListAdapter3.VideoViewHolder> implements Filterable {
    private ArrayList<jsonData> filteredVideos; // Filtered list of videos
    private ArrayList<jsonData> allVideos; // All videos list

    private final OnItemClickListener listener; // Click listener for video items
    /**
     * Both fields start as the same list object, so until a filter runs the shown list and the
     * full list are identical.
     */
    public VideoListAdapter3(ArrayList<jsonData> videos, OnItemClickListener listener) {
        this.listener = listener; // Set the click listener
        this.allVideos = videos; // Store all videos
        this.filteredVideos = videos; // Initialize filtered videos with all videos
    }

    @SuppressLint({"LongLogTag", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, final int position) {
        // Appending "" makes a null name show as the text "null" instead of passing null to
        // setText.
        holder.nameText.setText(filteredVideos.get(position).getVideoList_Name() + "");
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_row_videoitem, parent, false);
        return new VideoViewHolder(view);
    }

    @SuppressLint("LongLogTag")
    @Override
    public int getItemCount() {
        return filteredVideos.size(); // Return the number of filtered videos
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on getVideoList_Name. An empty
                // query puts back the full list object itself, not a copy.
                String str = constraint.toString();
                ArrayList<jsonData> filtered;
                if (str.isEmpty()) {
                    filtered = allVideos; // If query is empty, use all videos
                } else {
                    filtered = new ArrayList<>();
                    Iterator<jsonData> it = allVideos.iterator();
                    while (it.hasNext()) {
                        jsonData model = it.next();
                        // A null name is matched as the "null" that the row shows.
                        if ((model.getVideoList_Name() + "").toLowerCase().contains(str.toLowerCase()) ||
                                (model.getVideoList_Name() + "").toLowerCase().contains(str.toLowerCase())) {
                            filtered.add(model); // Add matching videos to filtered list
                        }
                    }
                }
                // filteredVideos is swapped in publishResults, on the main thread that binds it.
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered; // Set filter results
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                try {
                    // Runs on the UI thread. Any exception here, including a failed cast, is
                    // swallowed and no refresh is triggered.
                    filteredVideos = (ArrayList<jsonData>) results.values; // Set filtered results
                    notifyDataSetChanged(); // Notify adapter of data change
                } catch (Exception ee) {}
            }
        };
    }

    public interface OnItemClickListener {
        void onItemClick(jsonData item); // Method for handling item clicks
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public VideoViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(v -> handleClick(v)); // Set click listener for the item view
        }

        private void handleClick(View v) {
            // The position is the holder's current adapter position, so the item comes from
            // filteredVideos, not allVideos. It is unknown while a new list is being laid out.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(filteredVideos.get(getAdapterPosition())); // Handle item click
            }
        }
    }
}
