/*
 * Shows album name strings as rows, each title with its first letter upper-cased, and passes taps
 * to the listener with the name and its position. The list is supplied once through setAlbums, and
 * binding, counting and click handling all read it, so it must be set before the RecyclerView lays
 * out rows.
 */
package com.zenrato.photovideomaker.lyricalvideo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrato.photovideomaker.lyricalvideo.R;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private final OnAlbumClickListener clickListener;
    ArrayList<String> albumNames;

    public AlbumAdapter(Activity activity, OnAlbumClickListener onAlbumClickListener) {
        this.clickListener = onAlbumClickListener;
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        @SuppressLint("LongLogTag")
        public AlbumViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_music_name);
            ImageView albumIcon = itemView.findViewById(R.id.musicicon);
            // The tap reads the position when it happens, so a row that has moved since its last
            // bind still reports the right name.
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            clickListener.onAlbumClick(albumNames.get(getAdapterPosition()), getAdapterPosition());
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int i) {
        try {
            // "rock" becomes "R" plus "ock", giving "Rock". An empty name throws at charAt(0), and
            // the catch leaves the row with whatever text it showed before.
            String capitalizedFirstLetter = String.valueOf(albumNames.get(i).toUpperCase().charAt(0));
            String remainingLetters = albumNames.get(i).substring(1);
            holder.titleView.setText(String.format("%s%s", capitalizedFirstLetter, remainingLetters));
        } catch (Exception ignored) {
        }
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_wize_row_album, parent, false);
        return new AlbumViewHolder(view);
    }

    public void setAlbums(ArrayList<String> list, Activity activity) {
        // Only the first list is kept. Later calls are ignored, whatever list they pass, and the
        // activity argument is never used.
        if (albumNames == null) {
            albumNames = list;
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public int getItemCount() {
        return albumNames.size();
    }

    public interface OnAlbumClickListener {
        void onAlbumClick(String folderName, int i);
    }
}
