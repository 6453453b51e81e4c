/*
 * Binds a list of video categories to tappable tiles, each showing the category name, its image
 * loaded by Glide and a background picked at random on every bind. Tiles zoom in the first time a
 * position farther down the list is bound. A tap writes the category id and name into AppState,
 * sets its view mode to 1 and opens RecentStoryView_UserWise, either directly or after an
 * interstitial chosen by the shared ad counter.
 */
package com.zenrato.photovideomaker.lyricalvideo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.activity.RecentStoryView_UserWise;
import com.zenrato.photovideomaker.lyricalvideo.ads.AdManager;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;
import com.zenrato.photovideomaker.lyricalvideo.model.jsonData;

import java.util.List;
import java.util.Random;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * Held as passed rather than copied, so changes the caller makes to this list show on the next
     * count or bind once the adapter is notified.
     */
    private final List<jsonData> categories;
    private final Activity mContext;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastAnimatedPosition = -1;

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textViewTitle;
        RelativeLayout relativeLayout;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_vidcat);
            textViewTitle = itemView.findViewById(R.id.txt_video_name);
            relativeLayout = itemView.findViewById(R.id.rel_cat_bg);
        }
    }

    public CategoryAdapter(List<jsonData> list, Activity mContext) {
        this.categories = list;
        this.mContext = mContext;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_tab, parent, false);
        return new CategoryViewHolder(v);
    }

    private void openCategory(int position, View view) {
        // The intent carries no extras; the category reaches the next screen only through these
        // AppState fields, which is why they are written before showAdAndStart can start it.
        AppState.viewMode = 1;
        Intent intent = new Intent(mContext, RecentStoryView_UserWise.class);
        // With CLEAR_TOP, if the target screen is already in the task, the activities above it are
        // finished rather than another copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppState.categoryId = categories.get(position).getVidcat_id();
        AppState.categoryName = categories.get(position).getVidcat_name();
        try {
            showAdAndStart(mContext, intent);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same counter rule as the video grid: the AdMob count wins when both counts divide
     * the counter. A zero count or a null helper starts the screen without an ad.
     */
    private void showAdAndStart(Activity mContext, Intent intent) {

        if (ServerConfig.helper != null) {
            try {
                long counter = AdManager.getInstance().incrementAdCounter();

                // With an AdMob count of 4 and a Ggx count of 3, counter 3 takes the Ad Manager
                // path, 4 and 12 take the AdMob path, and 5 starts the screen directly.
                if (counter % ServerConfig.helper.getAdMobCount() == 0) {
                    AdManager.getInstance().showInterstitialAndStart(mContext, intent);
                } else if (counter % ServerConfig.helper.getGgxCount() == 0) {
                    AdManager.getInstance().showAdManagerInterstitialAndStart(mContext, intent);
                } else {
                    mContext.startActivity(intent);
                }

            } catch (Exception e) {
                mContext.startActivity(intent);
            }
        } else {
            mContext.startActivity(intent);
        }
    }
    /**
     * Scrolling back up binds smaller positions, which stay still: after positions 0 to 7 have
     * animated, rebinding position 3 shows no zoom.
     */
    private void animateItem(View viewToAnimate, int position) {
        // Only animate positions beyond the last animated one
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.zoom_in_cat);
            viewToAnimate.startAnimation(animation);
            lastAnimatedPosition = position; // Update last animated position
        }
    }

    @SuppressLint({"SetTextI18n", "CheckResult", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.relativeLayout.setVisibility(View.VISIBLE);
        holder.imageView.setVisibility(View.VISIBLE);

        // Apply the animation only to newly loaded items
        animateItem(holder.itemView, position);

        jsonData currentItem = categories.get(position);
        // Concatenating with an empty string means a null name shows as the text null.
        holder.textViewTitle.setText("" +
                currentItem.getVidcat_name());

        // Random background picked from the category drawable list
        Random random = new Random();
        List<Integer> categoryDrawableIds = AppState.placeholderBackgrounds;
        // A new Random on each bind means a tile scrolled away and back can get a different
        // background; an empty placeholderBackgrounds list makes nextInt(0) throw
        // IllegalArgumentException.
        holder.relativeLayout.setBackground(AppState.appContext.getResources().getDrawable(categoryDrawableIds.get(random.nextInt(categoryDrawableIds.size()))));
        // Load image using Glide
        Glide.with(mContext).load(currentItem.getVidcat_image()).into(holder.imageView);

        // Set click listener on the category background
        holder.relativeLayout.setOnClickListener(view -> openCategory(position, view));
    }

    @Override
    public int getItemCount() {

        // One tile per category; this list has no ad rows.
        return categories.size();
    }
}
