package com.zenrato.photovideomaker.lyricalvideo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.model.jsonData;

import java.util.ArrayList;

/**
 * Displays filteredItems; allItems stays the full source that every search runs against.
 */
public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryViewHolder> implements Filterable {
    private final OnCategoryClickListener listener;
    private final Context context;  // Declare context
    private final ArrayList<jsonData> allItems;  // Full list of original items
    private  ArrayList<jsonData> filteredItems;  // List to hold filtered items

    // Constructor
    public CategoryAdapter2(Context context, ArrayList<jsonData> items, OnCategoryClickListener listener) {
        this.context = context;  // Assign context
        this.listener = listener;
        // Both fields hold the caller's list itself, not copies, so until a filter runs, changes
        // made through that list show up in both.
        this.allItems = items; // Store all items in allItems
        this.filteredItems = items; // Initially, filteredItems holds all items
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        // Positions index filteredItems, never allItems, matching getItemCount below.
        holder.nameView.setText(filteredItems.get(position).getVidcat_name());
        // Use Glide to load the image into the ImageView
        Glide.with(context)
                .load(this.filteredItems.get(position).getVidcat_image())
                .into(holder.imageView);
    }

    @Override
    public CategoryAdapter2.CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the view for each item in the list
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_row_item, parent, false);
        return new CategoryAdapter2.CategoryViewHolder(view);  // Pass the inflated view to the ViewHolder
    }

    @Override
    @SuppressLint("LongLogTag")
    public int getItemCount() {
        // Size of the current filtered view. After an empty query it equals allItems' size because
        // the two are the same list.
        return this.filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                String query = charSequence.toString();
                // An empty query restores allItems itself rather than a copy; any other query
                // builds a new list.
                ArrayList<jsonData> matches = query.isEmpty() ? allItems : new ArrayList<>();

                if (!query.isEmpty()) {
                    for (jsonData category : allItems) {
                        // Case-insensitive substring match in the default locale, so "LOVE"
                        // matches "Love Songs". Each item needs a non-null name or this throws.
                        if (category.getVidcat_name().toLowerCase().contains(query.toLowerCase())) {
                            matches.add(category);
                        }
                    }
                }
                // The shown list is swapped in publishResults, on the main thread that binds it.
                FilterResults filterResults = new FilterResults();
                filterResults.values = matches;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                filteredItems = (ArrayList<jsonData>) filterResults.values;
                try {
                    CategoryAdapter2.this.notifyDataSetChanged();
                } catch (Exception ignored) {
                }

            }
        };
    }

    // The ViewHolder class that describes an item view and metadata about its place within the RecyclerView.
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        ImageView imageView;

        public CategoryViewHolder(View itemView) {
            super(itemView);  // Call the parent constructor with the view
            // The row layout must provide a TextView with id name and an ImageView with id
            // img_cat.
            nameView = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.img_cat);

            // Set an OnClickListener for the itemView to handle item clicks
            itemView.setOnClickListener(view -> onItemClick(view));
        }

        private void onItemClick(View view) {
            // Trigger the click listener with the selected category
            listener.onCategoryClick(filteredItems.get(getAdapterPosition()));
        }
    }

    // Interface to handle category item clicks
    public interface OnCategoryClickListener {
        /**
         * Called with an entry taken from filteredItems, not allItems.
         */
        void onCategoryClick(jsonData category);
    }
}
