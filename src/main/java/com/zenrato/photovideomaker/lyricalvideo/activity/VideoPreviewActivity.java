/*
 * Template editor screen. onCreate reads the extras and runs readTemplate, which parses
 * python.json into the slot list and static inputs and sorts AppState.imageList into slot order.
 * It then shows those images and loops the sample video in ExoPlayer. createVideo builds ffmpeg
 * arguments with buildCommand, runs them, and turns ffmpeg's log lines into a percentage. On
 * success it opens ActivityVideoPreView with the output. AppState.isCrafting gates the create and
 * music buttons, keeps the player paused and lets back kill the render.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.adapter.RelatedImagesAdapter;
import com.zenrato.photovideomaker.lyricalvideo.ffmpeg.ExecuteBinaryResponseHandler;
import com.zenrato.photovideomaker.lyricalvideo.ffmpeg.FFmpeg;
import com.zenrato.photovideomaker.lyricalvideo.ffmpeg.FFtask;
import com.zenrato.photovideomaker.lyricalvideo.model.ModelImages;
import com.zenrato.photovideomaker.lyricalvideo.model.images;
import com.zenrato.photovideomaker.lyricalvideo.model.static_inputs;
import com.zenrato.photovideomaker.lyricalvideo.widget.FileHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The template editor. Shows the template's sample video and its photo slots, lets the user
 * replace a slot's photo and the music, and renders the video with ffmpeg from python.json.
 */
public class VideoPreviewActivity extends AppCompatActivity implements View.OnClickListener {

    /** Render progress in percent. */
    public static int progress = 0;
    /** The template's photo slots, in python.json order; AppState.imageList follows it. */
    public static ArrayList<images> imageList = new ArrayList<>();
    /** The slot being edited in the picker. */
    public static int previewMode = 0;
    /** The first slot the picker left unreplaced. */
    public static int nextImagePosition = 0;
    @SuppressLint("StaticFieldLeak")
    public static RelatedImagesAdapter adapter;

    /**
     * Filled by readTemplate with each path joined to python.json's folder; buildCommand may
     * overwrite the "music" entry's path.
     */
    ArrayList<static_inputs> staticInputs = new ArrayList<>();
    String videoUrl;
    /**
     * Passed on unchanged to ActivityVideoPreView; 0 when the extra is missing.
     */
    int newWidth, newHeight;
    /**
     * Request codes matched in onActivityResult.
     */
    int pickerRequestCode = 101;
    int musicRequestCode = 102;
    /**
     * Length in ms of ffmpeg's first reported input. It stays 0 until that line is seen, and that
     * 0 also keeps progress from dividing by zero.
     */
    long totalDuration;
    SimpleExoPlayer player;
    PlayerView playerView;
    RecyclerView imagesRecycler;
    Button musicButton;
    RelativeLayout progressLayout;
    ProgressBar renderProgressBar;
    TextView progressText;
    /**
     * Handle of the running render, which onBackPressed uses to kill it.
     */
    FFtask renderTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        // The final preview starts its next screen from here.
        AppState.currentActivity = this;
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("videoUrlOnline");
        newWidth = intent.getIntExtra("newWidth", 0);
        newHeight = intent.getIntExtra("newHeight", 0);
        // A new template starts with its own music.
        AppState.customMusicSelected = false;
        AppState.defaultMusicSelected = true;

        playerView = findViewById(R.id.pv_video_player);
        imagesRecycler = findViewById(R.id.rv_images);
        musicButton = findViewById(R.id.btn_music);
        progressLayout = findViewById(R.id.rel_custome_progress_bar);
        renderProgressBar = findViewById(R.id.pb_render);
        progressText = findViewById(R.id.txt_progress);
        findViewById(R.id.ib_icon_back).setOnClickListener(this);
        findViewById(R.id.btn_create).setOnClickListener(this);
        musicButton.setOnClickListener(this);

        // readTemplate must run before the adapter is made, so AppState.imageList is already in
        // slot order when first shown.
        readTemplate();
        adapter = new RelatedImagesAdapter(AppState.imageList, this);
        imagesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imagesRecycler.setAdapter(adapter);
        // Player setup comes after playerView is found, because the player is attached to it.
        preparePlayer();
    }

    /**
     * Reads python.json into the slots and the static inputs (their files made absolute), and puts
     * the slot images found by ActivityVideoView into slot order.
     */
    private void readTemplate() {
        // A fresh list each time, so slotIndex compares only against this template's slots.
        imageList = new ArrayList<>();
        File pythonFile = new File(AppState.pythonFilePath);
        // Static input paths in python.json are relative to the folder that holds it.
        String folder = pythonFile.getParent() + File.separator;
        try {
            JSONObject json = new JSONObject(FileHelper.readFile(pythonFile.getAbsolutePath()));
            JSONArray slots = json.getJSONArray("images");
            for (int i = 0; i < slots.length(); i++) {
                JSONObject slot = slots.getJSONObject(i);
                imageList.add(new images(slot.getString("name"), slot.getInt("w"), slot.getInt("h"),
                        slot.getJSONArray("prefix"), slot.getJSONArray("postfix")));
            }
            JSONArray inputs = json.getJSONArray("static_inputs");
            for (int i = 0; i < inputs.length(); i++) {
                JSONObject input = inputs.getJSONObject(i);
                staticInputs.add(new static_inputs(folder + input.getString("vid_path"), input.getString("name"),
                        input.getJSONArray("prefix"), input.getJSONArray("postfix")));
            }
        } catch (Exception e) {
            // A parse error leaves the lists filled only up to that point, and sorting still runs
            // afterwards.
            e.printStackTrace();
        }
        // Items whose file name matches no slot get imageList.size() and sort to the end.
        // Collections.sort is stable, so those items keep their order among themselves.
        Collections.sort(AppState.imageList, (a, b) -> slotIndex(a) - slotIndex(b));
        Collections.sort(AppState.imageItemsCopy, (a, b) -> slotIndex(a) - slotIndex(b));
    }

    private int slotIndex(ModelImages item) {
        // Matches by file name only, so a folder ending in "b.jpg" against slots "a.jpg" and
        // "b.jpg" gives 1.
        String name = new File(item.getStr_folder()).getName();
        for (int i = 0; i < imageList.size(); i++) {
            if (imageList.get(i).getName().equals(name)) {
                return i;
            }
        }
        return imageList.size();
    }

    public void preparePlayer() {
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector()).build();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getResources().getString(R.string.app_name)));
        player.prepare(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl)));
        // Loops the sample endlessly, and setPlayWhenReady(true) starts it as soon as it is ready.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ib_icon_back) {
            onBackPressed();
        } else if (view.getId() == R.id.btn_create) {
            createVideo();
        } else if (view.getId() == R.id.btn_music && !AppState.isCrafting) {
            startActivityForResult(new Intent(this, sdcardMusicActivity.class), musicRequestCode);
        }
    }

    /**
     * The ffmpeg arguments: each static input's prefix, file and postfix, then each slot's prefix,
     * image (the user's crop, else the template's own) and postfix, then the output file. A song
     * the user chose takes the place of the static input named "music".
     */
    List<String> buildCommand(String outputPath) throws JSONException {
        List<String> command = new ArrayList<>();
        for (static_inputs input : staticInputs) {
            // Overwriting vid_path changes the stored input, so later renders from this screen
            // also use musicPath.
            if (input.getVideoName().equals("music") && AppState.customMusicSelected) {
                input.setVid_path(AppState.musicPath);
            }
            addAll(command, input.getPrefix());
            command.add(input.getVid_path());
            addAll(command, input.getPostfix());
        }
        // Slot i takes AppState.imageList's item i, so that list needs at least one item per slot,
        // in slot order, as readTemplate arranges.
        for (int i = 0; i < imageList.size(); i++) {
            addAll(command, imageList.get(i).getPrefix());
            command.add(AppState.imageList.get(i).getStr_folder());
            addAll(command, imageList.get(i).getPostfix());
        }
        // ffmpeg treats the final argument as the output file.
        command.add(outputPath);
        return command;
    }

    private static void addAll(List<String> command, JSONArray args) throws JSONException {
        for (int i = 0; i < args.length(); i++) {
            // A JSONException here propagates to createVideo, which shows the missing-resources
            // toast and stops.
            command.add(args.getString(i));
        }
    }

    /** Renders into the saved-videos folder, then opens the final preview. */
    public void createVideo() {
        // A second tap during a render is ignored.
        if (AppState.isCrafting) {
            return;
        }
        File folder = new File("/mnt/sdcard/" + getString(R.string.app_name) + "/");
        folder.mkdirs();
        // The millisecond time stamp in the name gives each render its own file.
        final String outputPath = folder.getAbsolutePath() + File.separator + "Video_" + System.currentTimeMillis() + ".mp4";
        List<String> command;
        try {
            // The command is built before isCrafting is set, so a malformed template returns with
            // nothing marked as running.
            command = buildCommand(outputPath);
        } catch (JSONException e) {
            Toast.makeText(this, "Some Resources are Missing,Please Redownload", Toast.LENGTH_SHORT).show();
            return;
        }
        AppState.isCrafting = true;
        progress = 0;
        totalDuration = 0;
        showProgress();
        progressLayout.setVisibility(View.VISIBLE);
        // The preview stops during the render, and onResume keeps it stopped while isCrafting
        // holds.
        player.setPlayWhenReady(false);
        renderTask = FFmpeg.getInstance(this).execute(command.toArray(new String[0]), new ExecuteBinaryResponseHandler() {
            @Override
            public void onProgress(String line) {
                // ffmpeg prints the first input's "Duration: 00:00:04.00", then "time=00:00:01.20"
                // as it goes.
                try {
                    // Only the first "Duration: " line is used, giving 4000 ms in the example
                    // above. A line whose time cannot be parsed throws and is skipped by the catch
                    // below.
                    if (totalDuration == 0 && line.contains("Duration: ")) {
                        totalDuration = parseTime(line, "Duration: ");
                    } else if (totalDuration > 0 && line.contains("time=")) {
                        // time=00:00:01.20 against 4000 ms gives 1200 × 100 / 4000 = 30. The cap
                        // at 99 leaves 100 for onSuccess alone.
                        progress = (int) Math.min(99, parseTime(line, "time=") * 100 / totalDuration);
                        showProgress();
                    }
                } catch (RuntimeException ignored) {
                }
            }

            @Override
            public void onSuccess(String output) {
                progress = 100;
                showProgress();
                // Stored in AppState before the final preview opens.
                AppState.videoAudioPath = outputPath;
                Intent intent = new Intent(VideoPreviewActivity.this, ActivityVideoPreView.class);
                intent.putExtra("videoUrl_output", outputPath);
                intent.putExtra("newWidth", newWidth);
                intent.putExtra("newHeight", newHeight);
                startActivity(intent);
            }

            @Override
            public void onFailure(String output) {
                // A failed render's partial output file is removed.
                new File(outputPath).delete();
                Toast.makeText(getApplicationContext(), "Video could not be created", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Clearing isCrafting re-enables create and music, and back no longer kills a
                // render.
                AppState.isCrafting = false;
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /** "hh:mm:ss.xx" after key, in milliseconds. */
    static long parseTime(String line, String key) {
        // Takes the text after key up to the next space or comma and splits it on colons.
        // "time=00:01:02.50 bitrate" gives 0 h, 1 min and 2.50 s, so (0 + 60 + 2.5) × 1000 = 62500
        // ms. A field with too few colons throws, which onProgress catches.
        String[] parts = line.substring(line.indexOf(key) + key.length()).split("[ ,]")[0].split(":");
        return (long) ((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                + Double.parseDouble(parts[2])) * 1000);
    }

    private void showProgress() {
        renderProgressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker hands its crop back through AppState.imageList, whatever the result code.
        if (requestCode == pickerRequestCode) {
            // Redraws every slot, since which ones changed is not passed back.
            adapter.notifyDataSetChanged();
            imagesRecycler.scrollToPosition(nextImagePosition);
        } else if (requestCode == musicRequestCode && AppState.customMusicSelected) {
            // The button shows the chosen song's file name only when a custom song was picked.
            musicButton.setText(new File(AppState.musicPath).getName());
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving stops a render that is still running.
        if (AppState.isCrafting) {
            FFmpeg.getInstance(this).killRunningProcesses(renderTask);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the preview only when no render is running.
        player.setPlayWhenReady(!AppState.isCrafting);
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player built in onCreate; it cannot be used after this.
        player.release();
    }
}
