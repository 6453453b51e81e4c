/*
 * Shows a row of image thumbnails for the video being built, and lets the user replace one image
 * or put the original back. Binding reads the static imageList, which each constructor call
 * replaces, and shows either the delete or the plus icon depending on each item's checked flag.
 * The plus icon stores the tapped index in AppState and VideoPreviewActivity, then opens a picker
 * for a result. The delete icon restores the matching entry of AppState.imageList from
 * AppState.imageItemsCopy. Both actions show a toast and do nothing else while AppState.isCrafting
 * is set.
 */
package com.zenrato.photovideomaker.lyricalvideo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.activity.VideoPreviewActivity;
import com.zenrato.photovideomaker.lyricalvideo.model.ModelImages;
import com.pelvenor.gallery.view.PickerActivity;

import java.io.File;
import java.util.List;

public class RelatedImagesAdapter extends RecyclerView.Adapter<RelatedImagesAdapter.RelatedImageViewHolder> {
    /**
     * Static, so every instance binds and counts the list given to the most recent constructor.
     * Holders index it by adapter position.
     */
    public static List<ModelImages> imageList;
    /**
     * Set to true when a delete restores an original image.
     */
    public static boolean imageChanged;
    public Activity activity;
    /**
     * Sent to the picker as REQUEST_RESULT_CODE. startActivityForResult passes the literal 101 as
     * its own request code, and that equals this value.
     */
    int requestCode = 101;

    public RelatedImagesAdapter(List<ModelImages> list, Activity activity) {
        imageList = list;
        this.activity = activity;
    }

    @Override
    @SuppressLint({"LongLogTag", "CheckResult"})
    public void onBindViewHolder(RelatedImageViewHolder holder, int position) {
        try {
            holder.deleteButton.setVisibility(View.GONE);
            holder.plusButton.setVisibility(View.VISIBLE);
            // The checked flag decides which of the two icons the row offers. The resets just
            // above already give the unchecked layout.
            if (imageList.get(position).getAl_image_checked()) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.plusButton.setVisibility(View.GONE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.plusButton.setVisibility(View.VISIBLE);
            }
            RequestOptions overrideSize = new RequestOptions();
            overrideSize.placeholder(R.drawable.img_placeholder);
            // Memory and disk caching are both skipped, so each bind decodes the file at
            // getStr_folder() again instead of reusing an earlier bitmap for that path. Any
            // exception, such as a position outside imageList, is swallowed and leaves the
            // holder's old content.
            Glide.with(activity).load(imageList.get(position).getStr_folder()).apply(overrideSize).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.thumbImage);
        } catch (Exception res) {

        }
    }

    @Override
    public RelatedImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RelatedImageViewHolder(LayoutInflater.from(activity).inflate(R.layout.related_images_row, parent, false));
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    public class RelatedImageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        ImageView plusButton;
        ImageView deleteButton;

        public RelatedImageViewHolder(View itemView) {
            super(itemView);
            this.thumbImage = itemView.findViewById(R.id.img_thumb);
            this.plusButton = itemView.findViewById(R.id.img_plus);
            this.deleteButton = itemView.findViewById(R.id.img_delete);
            // Listeners are attached once per holder and read getAdapterPosition() at click time,
            // so they follow whichever item the holder currently shows.
            this.deleteButton.setOnClickListener(v -> onDeleteClick(v));
            this.plusButton.setOnClickListener(v -> onPlusClick(v));
        }

        private void onDeleteClick(View v) {
            try {
                if (!AppState.isCrafting) {
                    // The restore runs only if the file at this position still exists. Otherwise
                    // the click returns without changing anything.
                    File file = new File(imageList.get(getAdapterPosition()).getStr_folder());
                    if (file.exists()) {
                        // Removing then inserting at the same index puts back the original image
                        // while keeping list size and order. imageItemsCopy must be at least as
                        // long as imageList.
                        AppState.imageList.remove(getAdapterPosition());
                        AppState.imageList.add(getAdapterPosition(), AppState.imageItemsCopy.get(getAdapterPosition()));
                        this.deleteButton.setVisibility(View.GONE);
                        this.plusButton.setVisibility(View.VISIBLE);
                        RelatedImagesAdapter.imageChanged = true;
                        // Rebinding this row reads the checked flag from imageList again, which
                        // sets the icons to match the list.
                        RelatedImagesAdapter.this.notifyItemChanged(getAdapterPosition());
                        AppState.isCrafting = false;
                        AppState.previewChanged = true;
                        AppState.previewReset = false;
                        return;
                    }
                    return;
                }
                Toast.makeText(activity, "While Video Crafting You Can not Delete Image!", Toast.LENGTH_SHORT).show();
            } catch (Exception res) {

            }
        }

        private void onPlusClick(View v) {
            try {
                // Without permission the click is ignored, and no toast is shown.
                if (AppState.checkPermission(activity)) {
                    if (!AppState.isCrafting) {
                        // The canvas size comes from VideoPreviewActivity.imageList at the same
                        // index. If that list is shorter, the exception is swallowed and the
                        // picker never opens.
                        AppState.canvasWidth = VideoPreviewActivity.imageList.get(getAdapterPosition()).getW();
                        AppState.canvasHeight = VideoPreviewActivity.imageList.get(getAdapterPosition()).getH();
                        int indexPosition = getAdapterPosition();
                        VideoPreviewActivity.previewMode = indexPosition;
                        AppState.currentIndex = indexPosition;
                        AppState.selectedPosition = indexPosition;
                        Intent phot = new Intent(activity, PickerActivity.class);
                        // The picker's limit is the whole size of AppState.imageList, not a single
                        // image.
                        phot.putExtra("IMAGES_LIMIT", AppState.imageList.size());
                        phot.putExtra("REQUEST_RESULT_CODE", requestCode);
                        activity.startActivityForResult(phot, 101);
                        return;
                    }
                    Toast.makeText(activity, "While Video Crafting You Can not Select Image!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception res) {

            }
        }
    }
}
