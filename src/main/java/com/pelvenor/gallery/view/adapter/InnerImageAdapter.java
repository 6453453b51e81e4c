/*
 * RecyclerView adapter that shows a strip of ModelImages thumbnails with a selection border and a
 * plus or delete icon on each. Selection lives in static fields outside the adapter:
 * VideoPreviewActivity.previewMode and AppState.selectedPosition. The bind step reads them, and
 * the two icon click handlers write them. A delete click swaps the entry for an unchecked copy in
 * PickerActivity's image list and in AppState.imageList, then moves the selection to that slot. A
 * plus click only moves the selection. Both handlers refresh the affected rows through
 * PickerActivity's adapter.
 */
package com.pelvenor.gallery.view.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.activity.VideoPreviewActivity;
import com.zenrato.photovideomaker.lyricalvideo.model.ModelImages;
import com.pelvenor.gallery.view.PickerActivity;

import java.io.File;
import java.util.List;

public class InnerImageAdapter extends RecyclerView.Adapter<InnerImageAdapter.ImageHolder> {

    /**
     * Set to true by the delete handler once an entry has been reset.
     */
    public boolean selectionChanged;
    /**
     * Held by reference, so changes the caller makes to this list show up here, and each adapter
     * position indexes it directly.
     */
    public List<ModelImages> images;

    public InnerImageAdapter(List<ModelImages> images){
        this.images=images;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(@NonNull final InnerImageAdapter.ImageHolder holder, int position) {

        BaseRequestOptions<RequestOptions> options=new RequestOptions().placeholder(R.drawable.img_placeholder);
        // Memory and disk caches are both skipped, so every bind decodes the file at this path
        // again instead of reusing an earlier decode.
        Glide.with(PickerActivity.appContext)
                .load(images.get(position).getStr_folder())
                .apply(options)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.thumb);


        // Holders are recycled, so both icons are reset before the per-item state below is
        // applied.
        holder.deleteIcon.setVisibility(View.GONE);
        holder.plusIcon.setVisibility(View.VISIBLE);

        Log.w("==onBindViewHolder=", VideoPreviewActivity.previewMode+"::"+AppState.selectedPosition+"--"+position);

        // A slot gets the active border if it is either the preview slot or the selected slot. The
        // two checks below can then override that.
        if(VideoPreviewActivity.previewMode==position || AppState.selectedPosition==position) {
            holder.selectionFrame.setBackgroundResource(R.drawable.sel_imgborder_active);
        }else{
            holder.selectionFrame.setBackgroundResource(R.drawable.sel_imgborder_inactive);
        }
        holder.selectionFrame.invalidate();


        // A checked item always shows the delete icon and an inactive border, even when its
        // position matched above.
        if (images.get(position).getAl_image_checked()) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.plusIcon.setVisibility(View.GONE);
            holder.selectionFrame.setBackgroundResource(R.drawable.sel_imgborder_inactive);
            holder.selectionFrame.invalidate();
        }

        // An unchecked selected slot is forced active. For example, with previewMode 2 and
        // selectedPosition 5, an unchecked item at 2 stays active from the first check, while a
        // checked item at 5 ends up inactive.
        if(!images.get(position).getAl_image_checked() && AppState.selectedPosition==position) {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.plusIcon.setVisibility(View.VISIBLE);
            holder.selectionFrame.setBackgroundResource(R.drawable.sel_imgborder_active);
            holder.selectionFrame.invalidate();
        }


    }

    @NonNull
    @Override
    public InnerImageAdapter.ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false because RecyclerView attaches it itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_inner_fragment_new,parent,false);
        return new ImageHolder(view);

    }


    @SuppressLint("LongLogTag")
    @Override
    public int getItemCount() {
        return images.size();
    }

    class ImageHolder extends RecyclerView.ViewHolder{
        ImageView thumb,plusIcon,deleteIcon;
        RelativeLayout selectionFrame;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);

            thumb=itemView.findViewById(R.id.img_thumb);
            plusIcon=itemView.findViewById(R.id.img_plus);
            deleteIcon=itemView.findViewById(R.id.img_delete);

            selectionFrame=itemView.findViewById(R.id.sel_img);

            // The delete icon resets this slot to an unchecked image and makes it the selected
            // slot. Nothing happens if the file at the current path is gone.
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectionFrame.setBackgroundResource(R.drawable.sel_imgborder_inactive);
                    selectionFrame.invalidate();

                    File f=new File(images.get(getAdapterPosition()).getStr_folder());
                    if(f.exists()) {
                        VideoPreviewActivity.previewMode = getAdapterPosition();

                        // The entry is replaced, not edited: a fresh unchecked ModelImages is
                        // inserted at the same index, taking its path from AppState.imageItemsCopy,
                        // which must have an entry at this index.
                        PickerActivity.Companion.getImages().remove(getAdapterPosition());
                        ModelImages img = new ModelImages();
                        img.setStr_folder(AppState.imageItemsCopy.get(getAdapterPosition()).getStr_folder());
                        img.setAl_image_checked(false);
                        PickerActivity.Companion.getImages().add(getAdapterPosition(), img);
                        // AppState.imageList is updated at the same index so it stays in step with
                        // PickerActivity's list.
                        AppState.imageList.set(getAdapterPosition(), img);

                        deleteIcon.setVisibility(View.GONE);
                        plusIcon.setVisibility(View.VISIBLE);

                        // The row being left is notified before selectedPosition is overwritten.
                        // The rebinds run on a later layout pass, so they read the updated fields.
                        PickerActivity.Companion.getAdapters().notifyItemChanged(getAdapterPosition());
                        PickerActivity.Companion.getAdapters().notifyItemChanged(AppState.selectedPosition);
                        AppState.selectedPosition = getAdapterPosition();


                        // These flags are raised after the swap and are left for other screens to
                        // read.
                        selectionChanged = true;
                        AppState.imageChanged = false;
                        AppState.previewChanged = true;
                        AppState.previewReset = false;
                    }
                }
            });

            // The plus icon makes this slot both the preview and the selected slot. The old row is
            // notified first, while selectedPosition still holds it.
            plusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.w("==img_plus=99=", VideoPreviewActivity.previewMode+"::"+AppState.selectedPosition+"--"+getAdapterPosition());
                    PickerActivity.Companion.getAdapters().notifyItemChanged(AppState.selectedPosition);
                    PickerActivity.Companion.getAdapters().notifyItemChanged(getAdapterPosition());
                    VideoPreviewActivity.previewMode = getAdapterPosition();
                    AppState.selectedPosition = getAdapterPosition();
                    Log.w("==img_plus=", VideoPreviewActivity.previewMode+"::"+AppState.selectedPosition+"--"+getAdapterPosition());

                }
            });
        }
    }
}
