/*
 * Lists saved .mp4 videos from an app-named folder on external storage in a two-column staggered
 * grid, once storage permissions are held. onCreate sets up the banner chosen by the server config
 * and the views, then calls requestStoragePermissions, which either loads at once or asks the
 * system; onRequestPermissionsResult loads on a grant, or shows a settings dialog or asks again.
 * loadVideos resets the static videoList and runs LoadVideosTask: it probes each file's width and
 * height off the main thread, keeps files whose dimensions are nonzero, and reverses the order.
 * Its main-thread step then shows the empty-state text or binds a VideoListAdapter. onBackPressed
 * may show an interstitial, depending on the config and a shared ad counter.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.adapter.VideoListAdapter;
import com.zenrato.photovideomaker.lyricalvideo.ads.AdManager;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;
import com.zenrato.photovideomaker.lyricalvideo.model.ModelImages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class Saved_StoryActivity extends AppCompatActivity {


    /**
     * Static and shared: loadVideos replaces it with a new list, the background task fills it, and
     * onPostExecute hands the same instance to the adapter.
     */
    public static ArrayList<ModelImages> videoList;
    /**
     * Keeps the last shouldShowRequestPermissionRationale answer; below API 23 it is never set, so
     * it stays false and the denial dialog path is taken.
     */
    boolean showRationale;
    ProgressBar progressBar;
    TextView noDataView;
    ImageView backButton;
    RecyclerView recyclerView;
    public VideoListAdapter adapter;
    /**
     * Request code 0, passed to requestPermissions and compared in onRequestPermissionsResult to
     * recognise the answer.
     */
    public int rc = 0;
    TextView titleHome;
    FrameLayout adContainer;
    LinearLayout innerBackground;


    /**
     * Below API 23, if either permission is missing, nothing is loaded and nothing is asked.
     */
    private void requestStoragePermissions() {
        // Both permissions must be held before the folder is scanned.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for both permissions in one request; the answer arrives later in
            // onRequestPermissionsResult, so nothing loads here.
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, rc);
        }
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    private void onHomeTitleClick(View view) {
        onBackPressed();
    }

    /**
     * Its signature matches DialogInterface.OnClickListener so it can serve as the dialog's Ok
     * handler; it opens this app's system details page, where the user can grant permissions by
     * hand.
     */
    private void openAppSettings(DialogInterface dialog, int id) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
        startActivityForResult(intent, 0);
    }

    /**
     * Reads the pixel width from the file's metadata, and the finally block releases the retriever
     * even when it fails. If the key is missing, parseInt(null) throws NumberFormatException, and
     * the scan's per-file catch then skips that file.
     */
    public int getVideoWidth(String filePath) throws IOException {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(filePath);
            return Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        } finally {
            mmr.release();
        }
    }

    /**
     * With back ads enabled ("1"), each press bumps the shared AdManager counter and picks a
     * branch by modulo; otherwise it finishes plainly. A divisor of zero throws
     * ArithmeticException, which the catch turns into a plain finish.
     */
    @Override
    public void onBackPressed() {

        try {
            if (ServerConfig.helper != null && ServerConfig.helper.getAdOnBack().equals("1")) {

                long adCount = AdManager.getInstance().incrementAdCounter();


                // Worked example with getAdMobCount 3 and getGgxCount 2: counts 3 and 9 take this
                // branch, 2 and 4 take the next, 1 and 5 just finish, and 6 matches both but this
                // check wins.
                if (adCount % ServerConfig.helper.getAdMobCount() == 0) {

                    AdManager.getInstance().showInterstitialAndFinish(Saved_StoryActivity.this);

                } else if (adCount % ServerConfig.helper.getGgxCount() == 0) {

                    AdManager.getInstance().showAdManagerInterstitialAndFinish(Saved_StoryActivity.this);

                } else {
                    finish();
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
        }

    }


    /**
     * Banner mode "1" loads one banner kind and "2" the other; any other value, or a null helper,
     * hides the container. Banner errors are only printed, so the list setup below still runs.
     */
    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_storydownloads);

        adContainer = findViewById(R.id.adrelative);
        try {
            FrameLayout adViewContainer = findViewById(R.id.adViewAdaptiveBanner);

            if (ServerConfig.helper != null && ServerConfig.helper.getBannerOnSavedStoryView().equals("1")) {

                AdManager.getInstance().loadBannerAd(this, adViewContainer, AdManager.getInstance().getAdSize(this, adViewContainer));
                adViewContainer.setVisibility(View.VISIBLE);

            } else if (ServerConfig.helper != null && ServerConfig.helper.getBannerOnSavedStoryView().equals("2")) {

                AdManager.getInstance().loadAdManagerBannerAd(this, adViewContainer, AdManager.getInstance().getAdSize(this, adViewContainer));
                adViewContainer.setVisibility(View.VISIBLE);
            } else {
                adViewContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressBar = findViewById(R.id.progress_bar);
        TextView title = findViewById(R.id.title_text);
        noDataView = findViewById(R.id.txtnodata);
        titleHome = findViewById(R.id.title_text_home);
        backButton = findViewById(R.id.btnback_saved_download);
        innerBackground = findViewById(R.id.inner_view_background);
        // The back arrow and the title both go through onBackPressed, so they get the same
        // ad-on-back handling as the system back key.
        backButton.setOnClickListener(view -> onBackButtonClick(view));
        titleHome.setOnClickListener(view -> onHomeTitleClick(view));
        recyclerView = findViewById(R.id.rvdownloaditem);
        // Two spans.
        StaggeredGridLayoutManager staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredLayoutManager);


        // Any error from the permission check is swallowed, which leaves the screen without a
        // list.
        try {
            requestStoragePermissions();

        } catch (Exception ignored) {
        }
    }


    /**
     * Handles only the answer to request code rc; other codes fall through untouched.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == rc) {
            // Reads both result slots, matching the two permissions requested together. An
            // interrupted request delivers none.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                try {
                    loadVideos();
                } catch (Exception ignored) {
                }
            } else {
                // A denial reaches here. For each permission the system would no longer explain, a
                // non-cancelable dialog offers the settings page, and return stops the loop after
                // the first dialog; otherwise the request is run again.
                for (String permission : permissions) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showRationale = shouldShowRequestPermissionRationale(permission);
                    }
                    if (!showRationale) {
                        AlertDialog.Builder dilog = new AlertDialog.Builder(Saved_StoryActivity.this);
                        dilog.setTitle("Permission Denied");
                        dilog.setMessage("Without permission you can't access this App. By click ok you redirect to get permission\"");
                        dilog.setCancelable(false);
                        // Ok opens the app settings page; Cancel only closes the dialog, so no
                        // videos load.
                        dilog.setPositiveButton("Ok", (dialog, which) -> openAppSettings(dialog, which));
                        dilog.setNegativeButton("Cancel", (dialog, which) -> {
                        });
                        dilog.show();
                        return;
                    }
                    try {
                        requestStoragePermissions();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * A fresh list is made before the task starts, so results from an earlier load are not kept;
     * innerBackground is shown first.
     */
    public void loadVideos() {
        try {
            innerBackground.setVisibility(View.VISIBLE);
            videoList = new ArrayList<>();
            LoadVideosTask task = new LoadVideosTask();
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like getVideoWidth but reads the height key; a missing key throws, and the scan skips
     * the file.
     */
    public int getVideoHeight(String filePath) throws IOException {
        MediaMetadataRetriever mmr1 = new MediaMetadataRetriever();
        try {
            mmr1.setDataSource(filePath);
            return Integer.parseInt(mmr1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } finally {
            mmr1.release();
        }
    }

    /**
     * The scan runs on a worker thread. onPreExecute (progress bar) and onPostExecute (binding)
     * run on the main thread around it.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        @SuppressLint({"LongLogTag", "WrongThread"})
        @Override
        public Void doInBackground(Void... voidArr) {
            // The folder path is built from the app_name string. If the folder is missing, the
            // list stays empty and onPostExecute shows the no-data text.
            File folder = new File("/mnt/sdcard/" + getResources().getString(R.string.app_name) + "/");
            if (folder.exists()) {
                try {
                    for (File videoFile : Objects.requireNonNull(folder.listFiles())) {
                        try {
                            // The name test is a substring match, so "clip.mp4.tmp" passes it; the
                            // file then stays only if both dimensions read as nonzero.
                            if (videoFile.getName().contains(".mp4")
                                    && getVideoWidth(videoFile.getAbsolutePath()) != 0 && getVideoHeight(videoFile.getAbsolutePath()) != 0) {

                                ModelImages modelDownlod = new ModelImages();
                                modelDownlod.setStr_folder(videoFile.getAbsolutePath());
                                modelDownlod.setWidth(getVideoWidth(videoFile.getAbsolutePath()));
                                modelDownlod.setHeight(getVideoHeight(videoFile.getAbsolutePath()));
                                modelDownlod.setStr_videoname(videoFile.getAbsolutePath());
                                videoList.add(modelDownlod);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reverses whatever order listFiles returned; this is not a sort by date or
                    // name.
                    Collections.reverse(videoList);
                } catch (StringIndexOutOfBoundsException ignored) {

                }

            }
            return null;
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onPostExecute(Void voidR) {
            // An empty list shows the no-data text; the RecyclerView stays hidden and no adapter
            // is attached.
            if (videoList.size() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // The adapter gets the static videoList itself, not a copy.
                adapter = new VideoListAdapter(videoList, Saved_StoryActivity.this);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
