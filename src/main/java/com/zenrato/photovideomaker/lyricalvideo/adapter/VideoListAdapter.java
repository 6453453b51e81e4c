/*
 * Lists saved videos in grid cells whose width is half the screen, and lets the user open, share
 * or delete each one. Each bind sizes the cell from the screen width and the item's aspect ratio,
 * picks a random placeholder background, loads a Glide thumbnail from the video path, and wires
 * three click handlers to the bound position. Opening stores the video's size and name in
 * AppState, then goes through startWithAd, which shows one of two interstitials or starts the
 * preview directly. Deleting asks for confirmation, then removes the file, the list entry and
 * finally the MediaStore record.
 */
package com.zenrato.photovideomaker.lyricalvideo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.activity.ActivityVideoPreView;
import com.zenrato.photovideomaker.lyricalvideo.ads.AdManager;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;
import com.zenrato.photovideomaker.lyricalvideo.model.ModelImages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    Activity activity;
    /**
     * Set by openVideo just before the path is put into the preview intent.
     */
    String VideoPath;
    ArrayList<ModelImages> videoList;

    public VideoListAdapter(ArrayList<ModelImages> videoList, Activity activity) {
        this.videoList = videoList;
        this.activity = activity;
    }

    // Static ViewHolder for Video List Item
    static class VideoViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView thumbnail;
        ImageView deleteButton;
        ImageView shareButton;
        TextView titleText;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.relativeitem);
            thumbnail = itemView.findViewById(R.id.image_thumbnail);
            deleteButton = itemView.findViewById(R.id.video_delete);
            shareButton = itemView.findViewById(R.id.video_share);
            titleText = itemView.findViewById(R.id.txt_Video_title);
        }
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_inner_fragment, parent, false);
        return new VideoViewHolder(rootView);
    }

    @SuppressLint({"LongLogTag", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder viewHolder, int position) {
        int SPACING_WIDTH_BETWEEN_ADAPTER = (int) activity.getResources().getDimension(R.dimen.spacing_width_adpter);
        // With a 1080 px wide screen and 16 px spacing, the cell width is 540 - 16 = 524. A
        // 720x1280 item then gets a height of 524 * 1280 / 720 = 931 in integer math. Multiplying
        // before dividing keeps the rounding loss under one pixel.
        int ADAPTER_WIDTH = (Resources.getSystem().getDisplayMetrics().widthPixels / 2) - SPACING_WIDTH_BETWEEN_ADAPTER;
        viewHolder.itemLayout.setLayoutParams(new RelativeLayout.LayoutParams(ADAPTER_WIDTH, ADAPTER_WIDTH * videoList.get(position).getHeight() / videoList.get(position).getWidth()));

        Random random = new Random();
        // A new background is drawn on every bind, so a row can change colour when it scrolls back
        // into view. placeholderBackgrounds must not be empty, because nextInt(0) throws.
        viewHolder.itemLayout.setBackground(activity.getResources().getDrawable(AppState.placeholderBackgrounds.get(random.nextInt(AppState.placeholderBackgrounds.size()))));

        File file = new File(videoList.get(position).getStr_folder());
        viewHolder.titleText.setText(removeExtension(file.getName()));

        // Glide reads a frame from the local video path to use as the thumbnail.
        Glide.with(activity)
                .load(videoList.get(position).getStr_folder())
                .into(viewHolder.thumbnail);

        // The lambdas capture the position passed to this bind, not the holder's live position, so
        // they keep acting on that index until the row is bound again.
        viewHolder.thumbnail.setOnClickListener(v -> openVideo(position, v));
        viewHolder.shareButton.setOnClickListener(v -> shareVideo(position, v));
        viewHolder.deleteButton.setOnClickListener(v -> confirmDelete(position, v));
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    @SuppressLint("LongLogTag")
    public static void deleteFromMediaStore(ContentResolver contentResolver, File file) {
        String filePath;
        try {
            // The canonical path is tried first. If resolving it throws IOException, the absolute
            // path is used for both queries.
            filePath = file.getCanonicalPath();
        } catch (IOException ignored) {
            filePath = file.getAbsolutePath();
        }

        // Get the Uri for the external media store
        Uri mediaStoreUri = MediaStore.Files.getContentUri("external");

        // Try to delete the file using the canonical file path
        int deletedRecords = contentResolver.delete(mediaStoreUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{filePath});

        // If nothing was deleted, retry with the absolute path when it differs from the canonical one
        if (deletedRecords == 0) {
            String originalPath = file.getAbsolutePath();
            // When the two paths are equal, the first query already matched on that value, so no
            // second delete runs.
            if (!originalPath.equals(filePath)) {
                contentResolver.delete(mediaStoreUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{originalPath});
            }
        }
    }

    /**
     * Cuts at the last dot, so "clip.final.mp4" becomes "clip.final", and a name with no dot, such
     * as "noext", comes back unchanged.
     */
    public static String removeExtension(String s) {
        int lastDotIndex = s.lastIndexOf('.');
        if (lastDotIndex == -1) {
            return s;
        }
        return s.substring(0, lastDotIndex);
    }

    private void deleteVideo(int position, DialogInterface dialog, int which) {
        try {
            File videoFile = new File(videoList.get(position).getStr_folder());
            // The list entry and the MediaStore record are removed only if the file existed and
            // delete() returned true; a failed delete leaves everything as it was.
            // notifyDataSetChanged rebinds every row, which gives the click listeners fresh
            // positions after the removal.
            if (videoFile.exists() && videoFile.delete()) {
                videoList.remove(position);
                notifyDataSetChanged();
                deleteFromMediaStore(activity.getContentResolver(), videoFile);
            }
        } catch (Exception ignored) {
        }
    }

    private void openVideo(int position, View view) {
        Intent intent = new Intent(activity, ActivityVideoPreView.class);
        VideoPath = videoList.get(position).getStr_folder();
        AppState.videoHeight = videoList.get(position).getHeight();
        AppState.videoWidth = videoList.get(position).getWidth();
        AppState.videoName = videoList.get(position).getStr_videoname();
        // The size is passed both through AppState and as intent extras, so the preview can read
        // either one.
        intent.putExtra("newWidth", AppState.videoWidth);
        intent.putExtra("newHeight", AppState.videoHeight);
        intent.putExtra("videoUrl_output", VideoPath);
        // If the preview activity is already in the task, the activities above it are cleared
        // rather than a second copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startWithAd(activity, intent);
        } catch (Exception ignored) {
        }
    }

    private void shareVideo(int position, View view) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File videoFile = new File(videoList.get(position).getStr_folder());
            // The authority is the package name plus ".fileprovider". FileProvider throws unless a
            // provider with that authority covers the file's folder, and in that case the
            // exception is swallowed and no chooser appears.
            Uri videoUri = FileProvider.getUriForFile(activity, AppState.appContext.getPackageName() + ".fileprovider", videoFile);
            // Grants the receiving app read access to the content URI for the share.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            activity.startActivity(Intent.createChooser(shareIntent, "Share Video"));
        } catch (Exception ignored) {
        }
    }

    private void confirmDelete(int position, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Are you sure, You wanted to Delete?");
        // Only "yes" deletes, and it uses the position captured when the row was bound.
        builder.setPositiveButton("yes", (dialog, which) -> deleteVideo(position, dialog, which));
        builder.setNegativeButton("No", (dialog, which) -> builder.create().dismiss());
        builder.create().show();
    }

    private void startWithAd(Activity context, Intent nextActivityIntent) {
        // With no helper, the activity starts without an ad.
        if (ServerConfig.helper != null) {
            try {
                long counter = AdManager.getInstance().incrementAdCounter();
                // The interstitial check wins when the counter divides by both intervals. With
                // intervals 3 and 2, counts 3 and 6 show an interstitial, 2 and 4 the other ad,
                // and 1 and 5 start directly. A zero interval throws, and the activity then starts
                // without an ad.
                if (counter % ServerConfig.helper.getAdMobCount() == 0) {
                    AdManager.getInstance().showInterstitialAndStart(context, nextActivityIntent);
                } else if (counter % ServerConfig.helper.getGgxCount() == 0) {
                    AdManager.getInstance().showAdManagerInterstitialAndStart(context, nextActivityIntent);
                } else {
                    context.startActivity(nextActivityIntent);
                }
            } catch (Exception ignored) {
                // Any exception in the ad branch, not only a zero interval, ends in a direct start
                // of the activity.
                context.startActivity(nextActivityIntent);
            }
        } else {
            context.startActivity(nextActivityIntent);
        }
    }
}
