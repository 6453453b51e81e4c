/*
 * Lists the MediaStore music in per-album lists, shows them as paged, searchable rows with a
 * preview on each row, and lets the user trim a chosen song on a waveform and save the trimmed
 * part. LoadSongsTask fills songsByFolder through queryMusic. folderSongs holds the open album,
 * and visibleSongs holds the pages shown so far, which the scroll listener extends. Choosing a
 * song calls loadFile, which decodes it on background threads; onFileLoaded then sets up the
 * waveform. Marker and waveform callbacks move startPos, endPos and offset in pixels,
 * updateDisplay redraws, and saving starts a CutAudioThread.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.adapter.AlbumAdapter;
import com.zenrato.photovideomaker.lyricalvideo.ads.AdManager;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;
import com.zenrato.photovideomaker.lyricalvideo.model.Model_images;
import com.zenrato.photovideomaker.lyricalvideo.view.MarkerView;
import com.zenrato.photovideomaker.lyricalvideo.view.WaveformView;

import media.audio.soundfile.SoundFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Lists the songs on the device storage and lets the user trim the chosen one.
 */
public class sdcardMusicActivity extends AppCompatActivity implements AlbumAdapter.OnAlbumClickListener, MarkerView.MarkerListener, WaveformView.WaveformListener {
    /**
     * selectSong sets this from the chosen row just before calling loadFile, which opens this path
     * and takes its extension.
     */
    public static String currentFilePath = "record";
    /**
     * Key into songsByFolder for the open album. It starts at "All", the key that queryMusic fills
     * with every song.
     */
    public static String selectedFolder = "All";
    /**
     * Set in onCreate. onBindViewHolder passes it to Glide as the context for loading thumbnails.
     */
    public static Activity activityInstance;
    /**
     * CutAudioDone writes the absolute path of the trimmed file here.
     */
    public static String resultPath;
    /**
     * Shown when a song is picked for trimming. Hidden by the cancel button and by refresh.
     */
    public static RelativeLayout musicButtonLayout;
    /**
     * Shared by loading and saving. loadFile and trimAndSave each replace it, and the loader
     * threads, CutAudioThread and CutAudioDone dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Created in onCreate on the main thread. Background threads post their UI work through it,
     * and it drives the timeUpdater loop.
     */
    Handler handler;
    ImageView backButton;
    RelativeLayout songsLayout;
    RelativeLayout cancelLayout;
    RelativeLayout okLayout;
    LinearLayout changeMusicView;
    ProgressBar progressBar;
    TextView musicLabel;
    TextView albumLabel;
    ImageView searchIcon;
    ImageView cancelIcon;
    RecyclerView songsRecycler;
    RecyclerView albumsRecycler;
    SongAdapter songAdapter;
    AlbumAdapter albumAdapter;
    ImageView updownIcon;
    RelativeLayout searchBar;
    public  EditText searchEdit;
    public ImageView searchButton;
    public ImageView closeButton;
    ImageView refreshIcon;
    LinearLayoutManager songsLayoutManager;
    RelativeLayout searchRelLayout;
    /**
     * Filled from shouldShowRequestPermissionRationale only on API 23 and up. Below that it stays
     * false, which leads to the settings dialog.
     */
    boolean showRationale;
    /**
     * Request code for the storage permission request. onRequestPermissionsResult matches against
     * it.
     */
    public int permissionRequest = 0;
    public TextView noDataText;
    /**
     * The decoded song. It is set on a loader thread in loadFile, then read by the waveform, by
     * startPlayback for byte offsets, and by CutAudioThread for writing.
     */
    SoundFile soundFile;
    private WaveformView waveformView;
    private MarkerView startMarker;
    private MarkerView endMarker;
    private TextView startText;
    private TextView endText;
    private ImageView playButton;
    private boolean startMarkerVisible;
    private boolean endMarkerVisible;
    private boolean loading;
    /**
     * Width of the waveform view, measured in waveformDraw. It is 0 until the first draw, so
     * centering before then uses no half-width shift.
     */
    private int viewWidth;
    /**
     * Length of the waveform in pixels. clampPosition keeps every marker and scroll position in
     * the range 0 to maxPos.
     */
    private int maxPos;
    /**
     * startPos and endPos mark the selection in waveform pixels, not in time. They are converted
     * to seconds or frames only when playing, saving or showing the texts.
     */
    private int startPos;
    private int endPos;
    /**
     * Scroll velocity in pixels. Each updateDisplay moves it 80 closer to zero.
     */
    private int flingVelocity;
    /**
     * Holds the time in milliseconds at which playback stops. startPlayback sets it, and
     * updateDisplay and waveformTouchEnd compare the player position against it.
     */
    private int playEndPos;
    /**
     * Waveform pixel shown at the left edge of the view. updateDisplay moves it step by step
     * toward targetOffset.
     */
    private int offset;
    private int targetOffset;
    /**
     * Last positions written to the time texts. -1 makes timeUpdater write them on its next run.
     */
    private int lastDisplayedStartPos;
    private int lastDisplayedEndPos;
    /**
     * The values at the moment a touch began. Moves are computed relative to these, not from the
     * previous event.
     */
    private int offsetDragStart;
    private int startDragStartPos;
    private int endDragStartPos;
    private float dragStartX;
    private boolean dragging;
    /**
     * Start time of the current playback in ms, converted from the pixel that was played from.
     */
    private int playStartMsec;
    /**
     * Milliseconds added to the player's clock. It is playStartMsec when only a byte range was
     * loaded and 0 when the whole file was loaded.
     */
    private int playSeekOffset;
    private boolean playing;
    /**
     * True while a marker is moved by key-style steps. waveformDraw does not ease the scroll in
     * that state.
     */
    private boolean markerDragging;
    private float density;
    /**
     * Time of the last progress bar update. It limits the updates to one every 100 ms.
     */
    private long loadingLastUpdateTime;
    /**
     * Time the finger went down on the waveform. waveformTouchEnd uses it to tell a tap under 300
     * ms from a drag.
     */
    private long waveformTouchStartTime;
    /**
     * Pixel offsets, converted from dp in initViews, that place the marker images relative to
     * their positions.
     */
    private int startMarkerOffset;
    private int endMarkerOffset;
    private int startMarkerY;
    private int endMarkerY;
    /**
     * Song lists keyed by folder name. The key "All" holds every song, and each album
     * name holds its own songs. folderSongs is the open folder; visibleSongs holds the pages of it
     * loaded so far.
     */
    HashMap<String, ArrayList<Model_images>> songsByFolder = new HashMap<>();
    /**
     * Names for albumAdapter in the order queryMusic first meets them. "All" comes first, because
     * it is added before the first song's album.
     */
    ArrayList<String> folderNames = new ArrayList<>();
    ArrayList<Model_images> folderSongs = new ArrayList<>();
    ArrayList<Model_images> visibleSongs = new ArrayList<>();
    /**
     * Always plays from the start marker. startPlayback stops playback instead if it is already
     * running.
     */
    private final android.view.View.OnClickListener playClick = new android.view.View.OnClickListener() {
        public void onClick(android.view.View view) {
            startPlayback(startPos);
        }
    };
    @SuppressLint("LongLogTag")
    private String formatSeconds(double seconds) {
        int whole = (int) seconds;
        int hundredths = (int) ((seconds - whole) * 100.0d + 0.5d);
        // The rounding can reach 100. For 2.999, 99.9 + 0.5 truncates to 100, which carries into
        // the whole part and prints "3.00".
        if (hundredths >= 100) {
            whole++;
            hundredths -= 100;
            if (hundredths < 10) {
                hundredths *= 10;
            }
        }
        return hundredths < 10 ? whole + ".0" + hundredths : whole + "." + hundredths;
    }
    /**
     * One player is shared by the trim preview and the row previews. onCreate sets it to null, and
     * loadFile or a row tap creates the next one.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Adapter position of the row being previewed, -1 before any.
     */
    private int playingIndex = -1;
    /**
     * Extension of the loaded file, including the dot. trimAndSave uses it so the cut keeps the
     * same extension.
     */
    private String fileExt;

    @Override
    @SuppressLint("LongLogTag")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_select_sdcard);
        // AppState.activity is also the Activity passed to both adapters and to the later setSongs
        // calls.
        activityInstance = this;
        AppState.activity = sdcardMusicActivity.this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        musicButtonLayout = findViewById(R.id.llButton_music);
        cancelLayout = findViewById(R.id.rel_cancle);
        okLayout = findViewById(R.id.rel_ok);
        noDataText = findViewById(R.id.txtnodata);
        updownIcon = findViewById(R.id.ib_updatemusicUpDown);
        searchBar = findViewById(R.id.search_layout);
        searchButton = findViewById(R.id.btn_search_new);
        closeButton = findViewById(R.id.btn_close_new);
        refreshIcon = findViewById(R.id.ib_icon_refresh);
        backButton = findViewById(R.id.ib_icon_back);
        changeMusicView = findViewById(R.id.rel_chg_music);
        songsLayout = findViewById(R.id.layout_serach);
        searchRelLayout = findViewById(R.id.search_rellayout);
        progressBar = findViewById(R.id.progress_bar);
        musicLabel = findViewById(R.id.txt_music);
        albumLabel = findViewById(R.id.txt_album_music);
        searchIcon = findViewById(R.id.ib_icon_search);
        cancelIcon = findViewById(R.id.ib_icon_cancel);
        searchEdit = findViewById(R.id.search_edittext_new);
        songsRecycler = findViewById(R.id.recycler_albumMusic);
        albumsRecycler = findViewById(R.id.recycler_album);
        songsLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        songsRecycler.setLayoutManager(songsLayoutManager);
        LinearLayoutManager albumsLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        albumsRecycler.setLayoutManager(albumsLayoutManager);
        // The adapter wraps visibleSongs itself, with no copy, so songs added to that list appear
        // after a notify.
        songAdapter = new SongAdapter(AppState.activity);
        songAdapter.setSongs(visibleSongs, AppState.activity);
        songsRecycler.setAdapter(songAdapter);
        albumAdapter = new AlbumAdapter(AppState.activity, this);
        albumAdapter.setAlbums(folderNames, AppState.activity);
        albumsRecycler.setAdapter(albumAdapter);
        // Loads the next page of folderSongs into visibleSongs when scrolling reaches the end.
        songsRecycler.addOnScrollListener(scrollListener);
        // Permission failures are swallowed here. onRequestPermissionsResult retries the load once
        // the user answers.
        try {
            checkPermissionsAndLoad();
        } catch (Exception e) {
            // NOP
        }
        refreshIcon.setOnClickListener(this::onRefreshClicked);
        backButton.setOnClickListener(this::onBackClicked);
        cancelLayout.setOnClickListener(this::onCancelLayoutClicked);
        okLayout.setOnClickListener(this::onOkClicked);
        changeMusicView.setOnClickListener(this::onChangeMusicClicked);
        searchIcon.setOnClickListener(this::onSearchIconClicked);
        searchButton.setOnClickListener(this::onSearchClicked);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit filters the rows by the current text and swaps the search button for
                // the close button.
                if (songAdapter != null) {
                    songAdapter.getFilter().filter(s);
                }
                searchButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                songAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                closeButton.setVisibility(View.VISIBLE);
            }
        });
        closeButton.setOnClickListener(this::onCloseSearchClicked);
        cancelIcon.setOnClickListener(this::onCancelSearchClicked);
        // Clears the player made at field init. A row preview or loadFile creates the next one.
        mediaPlayer = null;
        playing = false;
        soundFile = null;
        markerDragging = false;
        // A Handler made in onCreate is bound to the main looper, so posted work runs on the UI
        // thread.
        handler = new Handler();
        initViews();
        // Starts the 100 ms loop that refreshes the time texts. onDestroy removes it.
        handler.postDelayed(timeUpdater, 100);
    }
    /**
     * Adds a further filtering TextWatcher on each click. The watcher registered in onCreate keeps
     * running as well.
     */
    private void onSearchClicked(View view) {
        closeButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (songAdapter != null) {
                    songAdapter.getFilter().filter(s);
                }
                closeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    private void onCloseSearchClicked(View view) {
        // Clearing the text runs the watchers with an empty query, which restores allSongs. The
        // watchers also show the close button, so it is hidden again after setText returns.
        searchEdit.setText("");
        closeButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
    }
    private void onCancelSearchClicked(View view) {
        // resetSongList stops any row preview and rebuilds the list with every row shown as not
        // playing.
        resetSongList();
        searchBar.setVisibility(View.GONE);
        cancelIcon.setVisibility(View.GONE);
        changeMusicView.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
    }
    private void openAppSettings(DialogInterface dialogInterface, int which) {
        // Opens this app's details screen in system settings, where the user can grant the storage
        // permissions after choosing not to be asked again.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 0);
    }
    /**
     * albumStart to albumEnd is the last page copied from folderSongs into visibleSongs, and
     * albumEnd is how many songs are shown. With a pageSize of 20 and 45 songs, the pages are 0 to
     * 20, 20 to 40, then 40 to 45.
     */
    private int albumStart =0;
    private int albumEnd =0;
    /**
     * True while a row preview plays. The separate playing flag covers the trim preview on the
     * waveform.
     */
    boolean songPlaying = false;

    /**
     * Sets up the waveform, the markers and the time texts.
     */
    private void initViews() {
        // Screen density turns the dp constants below into pixels and is passed to the waveform.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        startMarkerOffset=(int) (46 * density);
        endMarkerOffset=(int) (48 * density);
        startMarkerY=(int) (10 * density);
        endMarkerY=(int) (10 * density);
        startText = findViewById(R.id.starttext);
        startText.addTextChangedListener(timeWatcher);
        endText = findViewById(R.id.endtext);
        endText.addTextChangedListener(timeWatcher);
        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(playClick);
        updatePlayButton();
        waveformView = findViewById(R.id.waveform);
        waveformView.setListener(this);
        maxPos = 0;
        // -1 can never equal a real position, so timeUpdater writes both texts on its first run.
        lastDisplayedStartPos = -1;
        lastDisplayedEndPos = -1;
        if (soundFile != null) {
            waveformView.setSoundFile(soundFile);
            waveformView.updateDensity(density);
            maxPos = waveformView.maxPos();
        }
        startMarker = findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setAlpha(255);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;
        endMarker = findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(255);
        // Only the start marker can take focus. The end marker is moved by touch and through
        // markerLeft and markerRight.
        endMarker.setFocusable(false);
        endMarker.setFocusableInTouchMode(false);
        endMarkerVisible = true;
        // Places both markers and the waveform once, before any song is loaded.
        updateDisplay();
    }
    private String createOutputFile(CharSequence name, String extension) {
        // Output always goes to FileUtils.audioDir. Any existing file with the same name is
        // removed first, so each save with the same name and extension replaces the previous file.
        File dir = com.zenrato.photovideomaker.lyricalvideo.CommonClass.FileUtils.audioDir;
        dir.mkdirs();
        File file = new File(dir, name + extension);
        if (file.exists()) {
            com.zenrato.photovideomaker.lyricalvideo.CommonClass.FileUtils.deleteFile(file);
        }
        return file.getAbsolutePath();
    }
    /**
     * Called when the activity is about to be paused.
     */
    @SuppressLint("LongLogTag")
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Stops the trim preview if it runs, otherwise releases a row player that is playing.
            // A null mediaPlayer throws a NullPointerException, which is caught.
            if (playing) stopPlayback(); else if(mediaPlayer.isPlaying())
                songAdapter.releasePlayer();
        }catch (NullPointerException er)
        {

        }
    }
    /**
     * Set on the first loader thread from SeekTest. startPlayback loads only a byte range when
     * this is true.
     */
    private boolean seekable;

    @SuppressLint("LongLogTag")
    public void loadFile() {
        // mFile, fileExt and the title all come from currentFilePath, which selectSong set just
        // before.
        mFile = new File(currentFilePath);
        fileExt = getFileExtension(currentFilePath);
        SongMetadataReader metadata = new SongMetadataReader(this, currentFilePath);
        String title = metadata.title;
        String artist = metadata.artist;

        if (artist == null || artist.length() <= 0) {
            setTitle(title);
        } else {
            setTitle(title + " - " + artist);
        }

        // Starting the clock now makes the first progress update wait 100 ms.
        loadingLastUpdateTime = System.currentTimeMillis();
        loading = true;

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.progress_dialog_loading);
        progressDialog.setCancelable(true);
        // Cancelling the dialog clears loading. The decoder thread then finishes the activity
        // instead of showing the waveform.
        progressDialog.setOnCancelListener(dialogInterface -> onLoadCancelled(dialogInterface));
        progressDialog.show();

        // The listener updates the dialog and returns the loading flag to SoundFile on each
        // report.
        SoundFile.ProgressListener progressListener = fraction -> onLoadProgress(fraction);
        seekable = false;
        // Builds and prepares the preview player off the UI thread. mediaPlayer is replaced only
        // after prepare succeeds, so an IOException leaves it as it was.
        new Thread() {
            @Override
            public void run() {
                seekable = com.zenrato.photovideomaker.lyricalvideo.CommonClass.SeekTest.canSeekAccurately(getPreferences(
                        MODE_PRIVATE));
                System.out.println("Seek test done, creating media player.");
                try {
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(mFile.getAbsolutePath());
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.prepare();
                    mediaPlayer = player;
                } catch (IOException e) {
                    // Handle exceptions
                }
            }
        }.start();

        new Thread() {
            @Override
            public void run() {
                try {
                    soundFile = SoundFile.create(mFile.getAbsolutePath(), progressListener);
                    // A null result is reported by the file's last dot-separated part. "song.flac"
                    // shows the bad-extension message with "flac", and a name with no dot shows
                    // the no-extension message.
                    if (soundFile == null) {
                        progressDialog.dismiss();
                        String name = mFile.getName().toLowerCase();
                        String[] components = name.split("\\.");

                        CharSequence finalMessage;
                        if (components.length < 2) {
                            finalMessage = getResources().getString(R.string.no_extension_error);
                        } else {
                            finalMessage = getResources().getString(R.string.bad_extension_error) + " " + components[components.length - 1];
                        }
                        handler.post(() -> showMessage(finalMessage.toString()));
                        return;
                    }
                    progressDialog.dismiss();
                    // onFileLoaded touches views, so it is posted to the UI thread.
                    if (loading) {
                        handler.post(new Runnable() {
                            public void run() {
                                onFileLoaded();
                            }
                        });
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    return;
                }
            }
        }.start();
    }
    @SuppressLint("LongLogTag")
    public void resetSongList() {
        if (songPlaying) {
            songAdapter.releasePlayer();
        }
        ArrayList<Model_images> arrayList = new ArrayList<>();
        for (int i = 0; i < visibleSongs.size(); i++) {
            Model_images musicObjectBaseModel = new Model_images();
            musicObjectBaseModel.setAl_imagepath(visibleSongs.get(i).getAl_imagepath());
            musicObjectBaseModel.setUri(visibleSongs.get(i).getUri());
            musicObjectBaseModel.setDuration(visibleSongs.get(i).getDuration());
            musicObjectBaseModel.setFolder_name_title(visibleSongs.get(i).getFolder_name_title());
            musicObjectBaseModel.setPlaying(false);
            arrayList.add(musicObjectBaseModel);
        }
        visibleSongs.clear();
        // visibleSongs now refers to a new list, and the adapter set below and later scroll paging
        // both use it.
        visibleSongs = new ArrayList<>();
        visibleSongs.addAll(arrayList);

        songAdapter = new SongAdapter(AppState.activity);
        songAdapter.setSongs(visibleSongs, AppState.activity);
        songsRecycler.setAdapter(songAdapter);
    }
    /**
     * allSongs is the unfiltered list and filteredSongs is the one shown. setSongs makes them the
     * same list, and the filter and selectSong replace filteredSongs. Row previews go through the
     * activity's shared mediaPlayer and its songPlaying and playingIndex fields.
     */
    public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> implements Filterable {

        ArrayList<Model_images> allSongs = new ArrayList<>();
        ArrayList<Model_images> filteredSongs = new ArrayList<>();
        String currentPath;

        public SongAdapter(Activity outerInstance) {

        }

        @Override
        public SongAdapter.SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_wize_row_sdcard, parent, false);
            return new SongViewHolder(view);
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onBindViewHolder(SongViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Each row's icon follows the model's playing flag, so a preview is shown by changing
            // the flag and rebinding the row.
            final Model_images model = filteredSongs.get(position);

            if (filteredSongs.get(position).isPlaying()) {
                holder.musicIcon.setImageResource(R.drawable.ic_pause_music_sdcard);
            } else {
                holder.musicIcon.setImageResource(R.drawable.ic_play_music_sdcard);
            }
            // Animates the layout changes of this row, such as the icon swap.
            TransitionManager.beginDelayedTransition((ViewGroup) holder.itemView);
            holder.titleText.setText("" + (filteredSongs.get(position)).getFolder_name_title());
            holder.durationText.setText("" + (filteredSongs.get(position)).getDuration());

            // The URI is the album-art content URI built in queryMusic. The placeholder shows
            // while it loads.
            Glide.with(activityInstance).load(filteredSongs.get(position).getUri())
                    .placeholder(R.drawable.btn_rect).into(holder.thumbnail);

            // The lambdas capture the position at bind time. After a change that is not followed
            // by a rebind, they can point at a different row.
            holder.iconLayout.setOnClickListener((View v) -> togglePlay(position, model, v));

            holder.useButton.setOnClickListener(v -> selectSong(position, v));
        }
        @SuppressLint("LongLogTag")
        private void togglePlay(int position, Model_images model, View v) {
            // startSongPlayback reads currentPath, so it must be set before that call.
            currentPath = filteredSongs.get(position).getAl_imagepath();
            if (songPlaying) {
                releasePlayer();
                if (position == playingIndex) {
                    model.setPlaying(false);
                    releasePlayer();
                    notifyItemChanged(position);
                    return;
                }

                resetPlayingState();
                model.setPlaying(true);
                notifyItemChanged(position);
                startSongPlayback(model, position);
            } else {
                startSongPlayback(model, position);
                model.setPlaying(true);
                notifyItemChanged(position);
            }

            // Reached only when a row starts playing, so playingIndex always names the row that
            // was started last.
            playingIndex = position;
        }

        /**
         * Uses the activity's mediaPlayer field, the same one the trim preview uses, so starting a
         * row preview releases and replaces that player.
         */
        private void startSongPlayback(final Model_images model, final int position) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(currentPath);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
            }
            songPlaying = true;
            // When the song ends, the row's icon goes back to play and the player is released.
            mediaPlayer.setOnCompletionListener(mediaPlayer -> onSongCompletion(model, position, mediaPlayer));
        }
        private void onSongCompletion(Model_images model, int position, MediaPlayer mediaPlayer) {
            model.setPlaying(false);
            notifyItemChanged(position);
            releasePlayer();
        }
        /**
         * Clears every shown row's flag, then rebinds all rows so no pause icon stays.
         */
        private void resetPlayingState() {
            for (int i = 0; i < filteredSongs.size(); i++) {
                filteredSongs.get(i).setPlaying(false);
                filteredSongs.set(i, filteredSongs.get(i));
            }
            notifyDataSetChanged();
        }
        private void selectSong(final int position, View v) {
            // Stops any row preview, then replaces filteredSongs with copies whose playing flags
            // are all false.
            releasePlayer();
            ArrayList<Model_images> arrayList = new ArrayList<>();
            for (int i = 0; i < filteredSongs.size(); i++) {
                Model_images musicObjectBaseModel = new Model_images();
                musicObjectBaseModel.setAl_imagepath((filteredSongs.get(i)).getAl_imagepath());
                musicObjectBaseModel.setUri((filteredSongs.get(i)).getUri());
                musicObjectBaseModel.setDuration((filteredSongs.get(i)).getDuration());
                musicObjectBaseModel.setFolder_name_title((filteredSongs.get(i)).getFolder_name_title());
                musicObjectBaseModel.setPlaying(false);
                arrayList.add(musicObjectBaseModel);
            }
            this.filteredSongs = new ArrayList<>();
            this.filteredSongs.addAll(arrayList);

            notifyDataSetChanged();

            // The copies keep the same order, so this position still names the song the user
            // tapped.
            AppState.musicPath = filteredSongs.get(position).getAl_imagepath();
            musicButtonLayout.setVisibility(View.VISIBLE);
            currentFilePath = AppState.musicPath;
            // loadFile opens the waveform editor for this path. The list controls below are
            // disabled until cancel or CutAudioDone enables them again.
            loadFile();

            changeMusicView.setClickable(false);
            backButton.setClickable(false);
            songsLayout.setVisibility(View.GONE);

        }
        /**
         * Releasing also drops the trim preview player, since both share mediaPlayer. A null
         * player throws inside the try, and the exception is printed.
         */
        public void releasePlayer() {
            try {
                mediaPlayer.release();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            mediaPlayer = null;
            songPlaying = false;
        }
        @SuppressLint("LongLogTag")
        @Override
        public int getItemCount() {
            return filteredSongs.size();
        }

        public void setSongs(ArrayList<Model_images> arrayList, Activity activity) {
            // No copy is made. Both fields point at the caller's list, so later changes to that
            // list show up here.
            this.allSongs = arrayList;
            this.filteredSongs = arrayList;
        }

        @Override
        public Filter getFilter() {
            // Filter runs performFiltering on a worker thread and publishResults on the UI thread,
            // and a new Filter is made on each call.
            return new Filter() {

                @SuppressLint("LongLogTag")
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    String charString = charSequence.toString();
                    // An empty query shows every song again.
                    if (charString.isEmpty()) {
                        filteredSongs = allSongs;
                    } else {
                        List<Model_images> listFrom = new ArrayList<>();
                        listFrom.addAll(allSongs);
                        listFrom.subList(0, albumEnd);

                        List<Model_images> filteredList = new ArrayList<>();
                        // Matches the query anywhere in the song's file path or in its title, ignoring case.
                        for (Model_images uris_base : listFrom) {
                            if (uris_base.getAl_imagepath().toLowerCase().contains(charString.toLowerCase()) ||
                                    uris_base.getFolder_name_title().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(uris_base);
                            }
                        }
                        filteredSongs = (ArrayList<Model_images>) filteredList;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredSongs;
                    return filterResults;
                }


                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Shows the matches and rebinds all rows.
                    filteredSongs = (ArrayList<Model_images>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }

        public class SongViewHolder extends RecyclerView.ViewHolder {
            TextView titleText, useButton, durationText;
            RelativeLayout iconLayout;
            ImageView thumbnail, musicIcon;

            @SuppressLint("LongLogTag")
            public SongViewHolder(View view) {
                super(view);
                titleText = view.findViewById(R.id.txt_music_name);
                useButton = view.findViewById(R.id.txt_use_btn);
                durationText = view.findViewById(R.id.txt_music_duration);
                RelativeLayout rLayout=view.findViewById(R.id.rel_1);
                iconLayout = view.findViewById(R.id.musicicon_layout);
                thumbnail = view.findViewById(R.id.image_thumbnail);
                musicIcon = view.findViewById(R.id.musicicon);
            }
        }
    }

    /**
     * Reopens selectedFolder from songs already loaded in songsByFolder and shows its first page,
     * like onAlbumClick but without rebuilding the adapter. The checkPermissionsAndLoad paths call
     * it when songs are already loaded.
     */
    private void showFolderSongs() {
        albumEnd = 0;
        folderSongs.clear();
        folderSongs = new ArrayList<>();
        searchRelLayout.setVisibility(View.VISIBLE);
        albumLabel.setText(selectedFolder);
        songsRecycler.setVisibility(View.VISIBLE);
        refreshIcon.setVisibility(View.VISIBLE);
        if ((songsByFolder != null && songsByFolder.get(selectedFolder) != null)) {
            folderSongs.addAll(songsByFolder.get(selectedFolder));
        }
        visibleSongs.clear();
        // A folder with at least pageSize songs shows its first page. A smaller folder is shown
        // whole, with albumEnd equal to its size.
        if (folderSongs.size() >= AppState.pageSize) {
            albumStart = 0;
            albumEnd = AppState.pageSize;
            visibleSongs.addAll(folderSongs.subList(0, AppState.pageSize));
        } else {
            albumEnd = folderSongs.size();
            visibleSongs.addAll(folderSongs);
        }
        songAdapter.setSongs(visibleSongs, AppState.activity);
        songAdapter.notifyDataSetChanged();
        changeMusicView.setVisibility(View.VISIBLE);
        musicLabel.setVisibility(View.GONE);
        searchIcon.setVisibility(View.VISIBLE);

    }
    // 1 while the song list is shown, 0 while the album list is shown
    int albumListState = 1;
    @SuppressLint("LongLogTag")
    @Override
    public void markerLeft(MarkerView markerView, int velocity) {
        markerDragging = true;
        if (markerView == startMarker) {
            int previousStart = this.startPos;
            this.startPos = clampPosition(this.startPos - velocity);
            this.endPos = clampPosition(this.endPos - (previousStart - this.startPos));
            centerStartAndRefresh();
        }
        if (markerView == endMarker) {
            // When both markers sit together, moving the end left takes the start along too.
            if (this.endPos == this.startPos) {
                this.endPos = clampPosition(this.endPos - velocity);
                this.startPos = this.endPos;
            } else {
                this.endPos = clampPosition(this.endPos - velocity);
            }
            centerEndAndRefresh();
        }
        // The centering calls above also call updateDisplay. This call runs one more easing step.
        updateDisplay();
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = songsLayoutManager.getChildCount();
            int totalItemCount = songsLayoutManager.getItemCount();
            int firstVisibleItemPosition = songsLayoutManager.findFirstVisibleItemPosition();
            // This is one past the last visible child, so it reaches totalItemCount when the last
            // row is on screen.
            int lastVisibleItemPosition = visibleItemCount + firstVisibleItemPosition;
            // load the next page once the end of the list is reached
            if ((lastVisibleItemPosition >= totalItemCount) && (firstVisibleItemPosition >= 0) && (totalItemCount >= albumEnd)) {
                if (folderSongs.size() >= albumEnd) {
                    // The next page runs from albumEnd, clamped to the folder size. With 45 songs
                    // and a pageSize of 20, albumEnd goes 20, 40, 45, and further scrolling at 45
                    // adds the empty range 45 to 45.
                    albumStart = albumEnd;
                    albumEnd += AppState.pageSize;
                    if (folderSongs.size() <= albumEnd) {
                        albumEnd = folderSongs.size();
                    }
                    // Exceptions from an out-of-range subList are swallowed here, leaving the list
                    // unchanged.
                    try {
                        visibleSongs.addAll(folderSongs.subList(albumStart, albumEnd));
                    } catch (Exception e) {
                        // NOP
                    }
                } else {
                    visibleSongs.addAll(folderSongs);
                }
                songAdapter.setSongs(visibleSongs, AppState.activity);
                songAdapter.notifyDataSetChanged();
            }
        }
    };

    private void onRefreshClicked(View view) {
        // Clears every list and the page range, hides the song views, then reloads from
        // MediaStore. The adapter keeps showing the old visibleSongs until onPostExecute calls
        // setSongs.
        albumStart = 0;
        albumEnd = 0;
        searchRelLayout.setVisibility(View.GONE);
        searchBar.setVisibility(View.GONE);
        changeMusicView.setVisibility(View.GONE);
        musicButtonLayout.setVisibility(View.GONE);
        songsLayout.setVisibility(View.GONE);
        musicLabel.setVisibility(View.VISIBLE);
        cancelIcon.setVisibility(View.GONE);
        visibleSongs.clear();
        folderSongs.clear();
        songsByFolder.clear();
        folderNames.clear();
        folderSongs = new ArrayList<>();
        visibleSongs = new ArrayList<>();
        songsByFolder = new HashMap<>();
        new LoadSongsTask().execute();
    }

    @SuppressLint("LongLogTag")
    private void onBackClicked(View view) {
        onBackPressed();
    }

    @SuppressLint("LongLogTag")
    private void onCancelLayoutClicked(View v) {
        if (playing) stopPlayback();
        musicButtonLayout.setVisibility(View.GONE);

        changeMusicView.setClickable(true);
        backButton.setClickable(true);
        songsLayout.setVisibility(View.VISIBLE);
    }
    private void onOkClicked(View v) {
        saveSelection();
    }

    @SuppressLint("LongLogTag")
    private void onChangeMusicClicked(View view) {
        resetSongList();
        if (albumListState == 0) {
            searchIcon.setVisibility(View.VISIBLE);
            updownIcon.setRotation(0);
            songsRecycler.setVisibility(View.VISIBLE);
            albumsRecycler.setVisibility(View.GONE);
            albumListState = 1;

        } else if (albumListState == 1) {
            searchIcon.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.GONE);
            updownIcon.setRotation(180);
            songsRecycler.setVisibility(View.GONE);
            albumsRecycler.setVisibility(View.VISIBLE);
            albumListState = 0;
        }
    }

    private void onSearchIconClicked(View view) {
        // Resets row previews before the search bar replaces the change-music bar.
        resetSongList();
        changeMusicView.setVisibility(View.GONE);
        searchIcon.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        cancelIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Starts playback from the given waveform position, or stops it if it is running.
     */
    @SuppressLint("LongLogTag")
    private synchronized void startPlayback(int offset) {
        if (this.playing) {
            stopPlayback();
        } else if (this.mediaPlayer != null && offset != -1) {
            try {
                this.playStartMsec = this.waveformView.pixelsToMillisecs(offset);
                // The stop time depends on where playback starts. Before the start marker it plays
                // up to startPos, past the end marker it plays to the end of the file, and
                // otherwise it plays up to endPos.
                this.playEndPos = offset < this.startPos ? this.waveformView.pixelsToMillisecs(this.startPos) : offset > this.endPos ? this.waveformView.pixelsToMillisecs(this.maxPos) : this.waveformView.pixelsToMillisecs(this.endPos);
                this.playSeekOffset = 0;
                // Converts milliseconds to seconds to frames, and the SoundFile then gives byte
                // offsets for those frames.
                int startFrame = this.waveformView.secondsToFrames(this.playStartMsec * 0.001d);
                int endFrame = this.waveformView.secondsToFrames(this.playEndPos * 0.001d);
                int startByte = this.soundFile.getSeekableFrameOffset(startFrame);
                int endByte = this.soundFile.getSeekableFrameOffset(endFrame);
                // Only a range is loaded when SeekTest passed and both offsets were found as
                // non-negative values. Otherwise the player prepared by loadFile is used as it is.
                if (this.seekable && startByte >= 0 && endByte >= 0) {
                    try {
                        this.mediaPlayer.reset();
                        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // Plays only bytes startByte to endByte, so the player's clock reads 0 at
                        // playStartMsec. playSeekOffset records that shift.
                        FileInputStream subset = new FileInputStream(this.mFile.getAbsolutePath());
                        this.mediaPlayer.setDataSource(subset.getFD(), startByte, endByte - startByte);
                        subset.close();
                        this.mediaPlayer.prepare();
                        this.playSeekOffset = this.playStartMsec;
                    } catch (Exception unused) {
                        System.out.println("Exception trying to play file subset");
                        this.mediaPlayer.reset();
                        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        this.mediaPlayer.setDataSource(this.mFile.getAbsolutePath());
                        this.mediaPlayer.prepare();
                        this.playSeekOffset = 0;
                    }
                }
                this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public synchronized void onCompletion(MediaPlayer mediaPlayer) {
                        stopPlayback();
                    }
                });
                this.playing = true;
                // A whole-file player must seek to playStartMsec, while a range player already
                // begins there.
                if (this.playSeekOffset == 0) {
                    this.mediaPlayer.seekTo(this.playStartMsec);
                }
                this.mediaPlayer.start();
                updateDisplay();
                updatePlayButton();
            } catch (Exception e) {
                showPlayError(e, R.string.play_error);
            }
        }
    }

    /**
     * Pauses playback and resets the play button.
     */
    @SuppressLint("LongLogTag")
    private synchronized void stopPlayback() {
        // Pauses rather than stops, so the prepared player stays usable for the next
        // startPlayback.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
        waveformView.setPlayback(-1);
        playing = false;
        updatePlayButton();
    }
    private void resetMarkers() {
        // A new file starts with a selection of AppState.minDuration seconds from 0. onFileLoaded
        // then clamps the end to maxPos for shorter songs.
        startPos = waveformView.secondsToPixels(0.0);
        endPos = waveformView.secondsToPixels(AppState.minDuration);
    }
    /**
     * Stops playback and saves the selected part of the song.
     */
    private void saveSelection() {
        if (playing) {
            stopPlayback();
        }
        trimAndSave();
    }
    private void onLoadCancelled(DialogInterface dialogInterface) {
        // The decoder thread and onLoadProgress both read this flag.
        this.loading = false;
    }
    private boolean onLoadProgress(double fraction) {
        long currentTimeMillis = System.currentTimeMillis();
        // Updates the bar at most once every 100 ms. With the default maximum of 100, a fraction
        // of 0.5 sets it to 50.
        if (currentTimeMillis - this.loadingLastUpdateTime > 100) {
            progressDialog.setProgress((int) (progressDialog.getMax() * fraction));
            this.loadingLastUpdateTime = currentTimeMillis;
        }
        return this.loading;
    }
    private void trimAndSave() {
        // Every save uses the name "temp" with the source's extension, which createOutputFile
        // turns into a path in the audio folder.
        String title = "temp";
        String outPath = createOutputFile(title, fileExt);
        // The pixel selection becomes seconds and then frames, which is what SoundFile.writeFile
        // works in.
        double startSeconds = waveformView.pixelsToSeconds(this.startPos);
        double endSeconds = waveformView.pixelsToSeconds(this.endPos);
        int startFrame = waveformView.secondsToFrames(startSeconds);
        int endFrame = waveformView.secondsToFrames(endSeconds);
        // Rounds the length to whole seconds: 12.4 s gives 12 and 12.6 s gives 13. CutAudioDone
        // compares this value with minDuration.
        int duration = (int) ((endSeconds - startSeconds) + 0.5d);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setTitle(R.string.progress_dialog_saving);
        this.progressDialog.setIndeterminate(true);
        // The saving dialog cannot be cancelled. CutAudioThread or CutAudioDone dismisses it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        // The write runs on its own thread, and the result comes back to the UI thread through
        // handler.
        new CutAudioThread(this, outPath, startFrame, endFrame, duration, title).start();
    }

    private void onFileLoaded() {
        // Runs on the UI thread after decoding. It binds the sound to the waveform, resets
        // scrolling and places the default selection.
        waveformView.setSoundFile(soundFile);
        waveformView.updateDensity(density);
        maxPos = waveformView.maxPos();
        lastDisplayedStartPos = -1;
        lastDisplayedEndPos = -1;

        dragging = false;
        offset = 0;
        targetOffset = 0;
        flingVelocity = 0;
        resetMarkers();
        // A song shorter than the default selection gets its end marker at the end of the
        // waveform.
        if (endPos > maxPos) {
            endPos = maxPos;
        }
        updateDisplay();
    }
    private int clampPosition(int pos) {
        // Keeps a pixel position in the range 0 to maxPos. With maxPos 500, -5 becomes 0 and 620
        // becomes 500.
        if (pos < 0) {
            return 0;
        }
        return Math.min(pos, maxPos);
    }
    @Override
    public void markerKeyUp() {
        // Ends key-style moving, so waveformDraw can ease the scroll again.
        markerDragging = false;
        updateDisplay();
    }
    private void setViewOffsetAndRefresh(int offset) {
        setViewOffset(offset);
        updateDisplay();
    }
    /**
     * The refresh variants also redraw at once, while centerStart and centerEnd leave redrawing to
     * the next updateDisplay.
     */
    private void centerStartAndRefresh() {
        setViewOffsetAndRefresh(startPos - (viewWidth / 2));
    }

    private void centerStart() {
        setViewOffset(startPos - (viewWidth / 2));
    }

    private void centerEndAndRefresh() {
        setViewOffsetAndRefresh(endPos - (viewWidth / 2));
    }

    private void centerEnd() {
        setViewOffset(endPos - (viewWidth / 2));
    }

    private void setViewOffset(int offset) {
        // Sets only the target, which updateDisplay then eases toward. It is ignored while a
        // finger is down, so a drag is not fought.
        if (!dragging) {
            targetOffset = offset;
            int center = (viewWidth / 2) + targetOffset;
            int max = maxPos;
            // Keeps the view's center within the waveform and the offset at 0 or more. With
            // viewWidth 400 and maxPos 1000, a request of 900 becomes 800.
            if (center > max) {
                targetOffset = max - (viewWidth / 2);
            }
            if (targetOffset < 0) {
                targetOffset = 0;
            }
        }
    }
    /**
     * Files of 512 bytes or less are deleted and reported as too small. Otherwise the file is
     * added to the media store, and its new content URI is returned with RESULT_OK.
     */
    final void insertAudioIntoMediaStore(CharSequence title, String outPath, File file, int duration) {
        // A file of 512 bytes or less is deleted and reported, and no result is set.
        if (file.length() <= 512) {
            file.delete();
            new AlertDialog.Builder(this).setTitle(R.string.alert_title_failure).setMessage(R.string.too_small_error).setPositiveButton(R.string.alert_ok_button, null).setCancelable(false).show();
            return;
        }
        long length = file.length();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_data", outPath);
        contentValues.put("title", title.toString());
        contentValues.put("_size", length);
        contentValues.put("mime_type", "audio/mpeg");
        contentValues.put("artist", new byte[0]);
        // The duration is given in seconds and stored in milliseconds.
        contentValues.put("duration", duration * 1000L);
        contentValues.put("is_music", true);
        // The content URI of the new row becomes the data of the RESULT_OK intent for the caller.
        setResult(RESULT_OK, new Intent().setData(getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(outPath), contentValues)));
    }

    final void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss()).show();
    }

    public String formatDuration(long millis) {
        // Formats as [h:]m:ss. For example, 3725000 ms gives "1:2:05" and 45000 ms gives "00:45".
        // Minutes are padded only when they are zero, and seconds always have two digits.
        try {
            long hours = millis / 3600000;
            String hoursText = hours > 0 ? hours + ":" : "";
            long hourMillis = millis % 3600000;
            long minutes = hourMillis / 60000;
            String minutesText = minutes == 0 ? "00" : String.valueOf(minutes);
            String secondsText = String.valueOf((hourMillis - (minutes * 60000)) / 1000);
            if (secondsText.length() < 2) {
                secondsText = "0" + secondsText;
            }
            StringBuilder builder = new StringBuilder(hoursText);
            builder.append(minutesText).append(":");
            builder.append(secondsText);
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showPlayError(Exception exc, int messageId) {
        // Passes the exception on, so the dialog shows the failure title, sets RESULT_CANCELED,
        // and finishes on OK.
        showResultDialog(exc, getResources().getText(messageId));
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updatePlayButton() {
        // The icon and its accessibility label follow the playing flag, so every change to playing
        // is followed by this call.
        if (playing) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_music));
            playButton.setContentDescription(getResources().getText(R.string.stop));
        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_music));
            playButton.setContentDescription(getResources().getText(R.string.play));
        }
    }

    /**
     * A non-null exception sets the result to cancelled and gives the dialog a failure title.
     * OK always finishes the activity.
     */
    private void showResultDialog(Exception exc, CharSequence message) {
        CharSequence text;
        if (exc != null) {
            text = getResources().getText(R.string.alert_title_failure);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            text = getResources().getText(R.string.alert_title_success);
        }
        new AlertDialog.Builder(this, R.style.Theme_MovieMaker_AlertDialog).setTitle(text).setMessage(message).setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        }).setCancelable(false).show();
    }

    /**
     * Updates the display based on the current state.
     */
    private synchronized void updateDisplay() {
        // While playing, the player's clock plus playSeekOffset gives the file time. The cursor
        // and the view center follow it, and playback stops at playEndPos.
        if (this.playing) {
            int currentPosition = this.mediaPlayer.getCurrentPosition() + this.playSeekOffset;
            int playbackPixel = this.waveformView.millisecsToPixels(currentPosition);
            this.waveformView.setPlayback(playbackPixel);
            setViewOffset(playbackPixel - (this.viewWidth / 2));
            if (currentPosition >= this.playEndPos) {
                stopPlayback();
            }
        }
        // Scroll animation pauses while a finger is down, since touch moves set offset directly.
        if (!this.dragging) {
            if (this.flingVelocity != 0) {
                // A fling moves velocity / 30 pixels per update, and the velocity decays by 80
                // each time. Starting at 400, the steps are 13, 10, 8, 5 and 2, and the fling then
                // stops.
                int step = this.flingVelocity / 30;
                int velocity = this.flingVelocity;
                if (velocity > 80) {
                    this.flingVelocity = velocity - 80;
                } else if (velocity < -80) {
                    this.flingVelocity = velocity + 80;
                } else {
                    this.flingVelocity = 0;
                }
                this.offset += step;
                int center = (this.viewWidth / 2) + this.offset;
                int max = this.maxPos;
                // Hitting either end of the waveform clamps the offset and ends the fling at once.
                if (center > max) {
                    this.offset = max - (this.viewWidth / 2);
                    this.flingVelocity = 0;
                }
                if (this.offset < 0) {
                    this.offset = 0;
                    this.flingVelocity = 0;
                }
                // The target follows the fling, so the easing branch does not pull it back.
                this.targetOffset = this.offset;
            } else {
                // Eases offset toward targetOffset by a tenth of the gap, or by 1 once the gap is
                // 10 or less. A gap of 55 moves 5, while a gap of 7 moves 1.
                int step = this.targetOffset - this.offset;
                if (step > 10) {
                    step /= 10;
                } else if (step > 0) {
                    step = 1;
                } else if (step < -10) {
                    step /= 10;
                } else if (step < 0) {
                    step = -1;
                }
                this.offset += step;
            }
        }
        this.waveformView.setParameters(this.startPos, this.endPos, this.offset);
        this.waveformView.invalidate();
        StringBuilder sb = new StringBuilder();
        // Accessibility descriptions give each marker's time in seconds.
        sb.append(getResources().getText(R.string.start_marker));
        sb.append(" ");
        sb.append(formatPosition(this.startPos));
        this.startMarker.setContentDescription(sb.toString());
        StringBuilder sb2 = new StringBuilder();
        sb2.append(getResources().getText(R.string.end_marker));
        sb2.append(" ");
        sb2.append(formatPosition(this.endPos));
        this.endMarker.setContentDescription(sb2.toString());
        // The start marker's x position on screen is its position minus the scroll minus
        // startMarkerOffset. Once the marker is fully off the left edge, it is hidden and pinned
        // at 0.
        int startX = (this.startPos - this.offset) - this.startMarkerOffset;
        if (this.startMarker.getWidth() + startX < 0) {
            if (this.startMarkerVisible) {
                this.startMarker.setAlpha(0);
                this.startMarkerVisible = false;
            }
            startX = 0;
        } else {
            if (!this.startMarkerVisible) {
                // Making a marker visible again is posted to the handler rather than done inside
                // this layout pass.
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        startMarkerVisible = true;
                        startMarker.setAlpha(255);
                    }
                }, 0);
            }
        }
        // The end marker is drawn so that its right side lines up with endPos, shifted by
        // endMarkerOffset.
        int endX = ((this.endPos - this.offset) - this.endMarker.getWidth()) + this.endMarkerOffset;
        if (this.endMarker.getWidth() + endX < 0) {
            if (this.endMarkerVisible) {
                this.endMarker.setAlpha(0);
                this.endMarkerVisible = false;
            }
            endX = 0;
        } else {
            if (!this.endMarkerVisible) {
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        endMarkerVisible = true;
                        endMarker.setAlpha(255);
                    }
                }, 0);
            }
        }
        // The end marker sits at the bottom of the waveform, endMarkerY above the bottom edge.
        this.startMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, startX, this.startMarkerY));
        this.endMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, endX, (this.waveformView.getMeasuredHeight() - this.endMarker.getHeight()) - this.endMarkerY));
    }

    @SuppressLint("LongLogTag")
    private String formatPosition(int offset) {
        // Returns "" until the waveform has a sound file, so the time texts stay empty before
        // loading.
        return (this.waveformView == null || !this.waveformView.isInitialized()) ? "" : formatSeconds(this.waveformView.pixelsToSeconds(offset));
    }
    @SuppressLint("LongLogTag")
    @Override
    public void markerTouchEnd(MarkerView markerView) {
        // Ending a marker drag centers the view on that marker.
        this.dragging = false;
        if (markerView == this.startMarker) {
            centerStartAndRefresh();
        } else {
            centerEndAndRefresh();
        }
    }
    @Override
    public void markerTouchStart(MarkerView markerView, float x) {
        // Stores the values at touch-down, since markerTouchMove measures from them.
        this.dragging = true;
        this.dragStartX = x;
        this.startDragStartPos = this.startPos;
        this.endDragStartPos = this.endPos;
    }
    @SuppressLint("LongLogTag")
    @Override
    public void markerRight(MarkerView markerView, int velocity) {
        // Moves a marker right by velocity pixels. The start marker takes the end along, but the
        // end stops at maxPos, so the selection can shrink. For example, maxPos 500, start 400,
        // end 480 and velocity 50 give start 450 and end 500.
        this.markerDragging = true;
        if (markerView == this.startMarker) {
            int previousStart = this.startPos;
            this.startPos += velocity;
            if (this.startPos > this.maxPos) {
                this.startPos = this.maxPos;
            }
            this.endPos += this.startPos - previousStart;
            if (this.endPos > this.maxPos) {
                this.endPos = this.maxPos;
            }
            centerStartAndRefresh();
        }
        if (markerView == this.endMarker) {
            this.endPos += velocity;
            if (this.endPos > this.maxPos) {
                this.endPos = this.maxPos;
            }
            centerEndAndRefresh();
        }
        updateDisplay();
    }
    @Override
    public void markerTouchMove(MarkerView markerView, float x) {
        // Dragging the start moves both markers by the finger's travel since touch-down. Dragging
        // the end moves only the end and never lets it pass below the start.
        float delta = x - this.dragStartX;
        if (markerView == this.startMarker) {
            this.startPos = clampPosition((int) (this.startDragStartPos + delta));
            this.endPos = clampPosition((int) (this.endDragStartPos + delta));
        } else {
            this.endPos = clampPosition((int) (this.endDragStartPos + delta));
            if (this.endPos < this.startPos) {
                this.endPos = this.startPos;
            }
        }
        updateDisplay();
    }
    @Override
    public void markerDraw() {
    }
    @SuppressLint("LongLogTag")
    @Override
    public void waveformTouchStart(float x) {
        // Touching the waveform stops any fling and records the time, so the touch end can spot a
        // tap.
        this.dragging = true;
        this.dragStartX = x;
        this.offsetDragStart = this.offset;
        this.flingVelocity = 0;
        this.waveformTouchStartTime = System.currentTimeMillis();
    }
    @Override
    public void waveformTouchMove(float x) {
        // Dragging left scrolls forward. Starting at offset 100 with the finger at 300, moving to
        // 250 gives offset 150.
        this.offset = clampPosition((int) (this.offsetDragStart + (this.dragStartX - x)));
        updateDisplay();
    }
    @Override
    public void waveformFling(float velocity) {
        this.dragging = false;
        this.targetOffset = this.offset;
        // The sign is flipped so the fling follows the direction of the drag. Then updateDisplay
        // starts the decay.
        this.flingVelocity = (int) (-velocity);
        updateDisplay();
    }
    @Override
    public void markerFocus(MarkerView markerView) {
        // Focusing a marker only centers the target. The delayed updateDisplay then starts easing
        // toward it.
        markerDragging = false;
        if (markerView == startMarker) {
            centerStart();
        } else {
            centerEnd();
        }
        handler.postDelayed(() -> updateDisplay(), 100);
    }
    @Override
    public void markerEnter(MarkerView markerView) {
    }
    @Override
    public void waveformDraw() {
        // Each draw measures the width and, while easing, playing or flinging, calls
        // updateDisplay. updateDisplay invalidates the view, so drawing and updating keep each
        // other going until the motion stops.
        this.viewWidth = this.waveformView.getMeasuredWidth();
        if ((this.targetOffset != this.offset && !this.markerDragging) || this.playing || this.flingVelocity != 0) {
            updateDisplay();
        }
    }
    @SuppressLint("LongLogTag")
    @Override
    public void waveformTouchEnd() {
        this.dragging = false;
        this.targetOffset = this.offset;
        // a short tap starts or seeks playback
        if (System.currentTimeMillis() - this.waveformTouchStartTime >= 300) {
            return;
        }
        if (this.playing) {
            int tapMsec = this.waveformView.pixelsToMillisecs((int) (this.dragStartX + this.offset));
            // During playback, a tap outside the playing range stops it. A tap inside seeks there,
            // subtracting playSeekOffset when only a byte range is loaded.
            if (tapMsec < this.playStartMsec || tapMsec >= this.playEndPos) {
                stopPlayback();
            } else {
                this.mediaPlayer.seekTo(tapMsec - this.playSeekOffset);
            }
        } else {
            startPlayback((int) (this.dragStartX + this.offset));
        }
    }

    /**
     * queryMusic runs in doInBackground and fills songsByFolder off the UI thread. onPostExecute
     * then shows the first page of selectedFolder on the UI thread.
     */
    public class LoadSongsTask extends AsyncTask<Void, Integer, ArrayList<String>> {
        @SuppressLint("LongLogTag")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            changeMusicView.setVisibility(View.GONE);
            musicLabel.setVisibility(View.VISIBLE);
        }

        @SuppressLint("LongLogTag")
        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            queryMusic();
            return null;
        }


        @SuppressLint("LongLogTag")
        @Override
        protected void onPostExecute(ArrayList<String> values) {
            super.onPostExecute(values);
            folderSongs.clear();
            searchRelLayout.setVisibility(View.VISIBLE);
            // An empty MediaStore result, or one where every song is shorter than minDuration,
            // shows the no-data text.
            if (songsByFolder.size() == 0) {
                changeMusicView.setVisibility(View.GONE);
                musicLabel.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            } else {
                noDataText.setVisibility(View.GONE);
                musicLabel.setVisibility(View.GONE);
                albumLabel.setText(selectedFolder);
                songsRecycler.setVisibility(View.VISIBLE);
                updownIcon.setRotation(0);
                refreshIcon.setVisibility(View.VISIBLE);
                folderSongs.addAll(songsByFolder.get(selectedFolder));
                visibleSongs.clear();
                if (folderSongs.size() >= AppState.pageSize) {
                    albumEnd = AppState.pageSize;
                    // onRefreshClicked resets albumStart to 0, so after a refresh this copies the
                    // first pageSize songs.
                    visibleSongs.addAll(folderSongs.subList(albumStart, AppState.pageSize));
                } else {
                    albumEnd = folderSongs.size();
                    visibleSongs.addAll(folderSongs);
                }
                songAdapter.setSongs(visibleSongs, AppState.activity);
                songAdapter.notifyDataSetChanged();
                changeMusicView.setVisibility(View.VISIBLE);
                songsLayout.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens an album: fills folderSongs, shows its first page, then resetSongList rebuilds the
     * adapter with fresh copies.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onAlbumClick(String folderName, int position) {
        albumEnd = 0;
        folderSongs.clear();
        searchIcon.setVisibility(View.VISIBLE);
        selectedFolder = folderName;
        // An unknown folder name leaves folderSongs empty, so an empty list is shown.
        if ((songsByFolder != null && songsByFolder.get(folderName) != null) && folderSongs != null) {
            folderSongs.addAll(songsByFolder.get(selectedFolder));
        }
        albumLabel.setText(selectedFolder);
        updownIcon.setRotation(0);
        songsRecycler.setVisibility(View.VISIBLE);
        albumsRecycler.setVisibility(View.GONE);
        visibleSongs.clear();

        if (folderSongs.size() >= AppState.pageSize) {
            albumEnd = AppState.pageSize;
            albumStart = 0;
            visibleSongs.addAll(folderSongs.subList(0, AppState.pageSize));
        } else {
            albumEnd = folderSongs.size();
            visibleSongs.addAll(folderSongs);
        }
        // Rebuilding the adapter here gives the shown rows fresh copies with no playing flag set.
        resetSongList();
        albumListState = 1;
    }

    public void queryMusic() {
        // Reads only rows marked as music. Rows shorter than minDuration whole seconds are
        // skipped, and each kept song is added under "All" and under its album.
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION
        };
        String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";
        Cursor cursor = getContentResolver().query(musicUri, projection, selection, null, null);

        int indexOfPath = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        int indexOfAlbum = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
        int indexOfDURATION = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
        int indexOfTITLE = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);

        while (cursor.moveToNext()) {
            Long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            // The thumbnail URI is the album-art content URI with the song's album id appended.
            Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);

            String absolutePathOfImage = cursor.getString(indexOfPath);
            String duration = formatDuration(cursor.getLong(indexOfDURATION));
            String album = cursor.getString(indexOfAlbum);
            String name = cursor.getString(indexOfTITLE);
            // Upper-cases only the first character of the title.
            char c = name.toUpperCase().charAt(0);
            name = c + name.substring(1);
            // Whole seconds, truncated, so 29999 ms gives 29 and is skipped when minDuration is
            // 30.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(cursor.getLong(indexOfDURATION));

            if (seconds >= AppState.minDuration) {
                Model_images musicObjectBaseModel = new Model_images();
                musicObjectBaseModel.setAl_imagepath(absolutePathOfImage);
                musicObjectBaseModel.setUri(albumArtUri);
                musicObjectBaseModel.setDuration(duration);
                musicObjectBaseModel.setFolder_name_title(name);
                musicObjectBaseModel.setPlaying(false);

                // Each song goes under the "All" key and under its album name. Both lists
                // hold the same object, so a flag set through one shows in the other. A name is
                // added to folderNames when its list is first created.
                ArrayList<Model_images> songsPerAlbum = songsByFolder.get("All");
                if (songsPerAlbum == null) {
                    songsPerAlbum = new ArrayList<>();
                    folderNames.add("All");
                }
                songsPerAlbum.add(musicObjectBaseModel);
                songsByFolder.put("All", songsPerAlbum);

                if (songsByFolder.containsKey(album)) {
                    songsPerAlbum = songsByFolder.get(album);
                } else {
                    songsPerAlbum = new ArrayList<>();
                    folderNames.add(album);
                }
                songsPerAlbum.add(musicObjectBaseModel);
                songsByFolder.put(album, songsPerAlbum);
            }
        }
        cursor.close();
    }

    private void checkPermissionsAndLoad() {
        // Both storage permissions are needed. Songs are loaded only once, and later calls just
        // show the open folder again.
        if (androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (songsByFolder.size() == 0) {
                new LoadSongsTask().execute();
            } else {
                showFolderSongs();
            }
        } else {
            // Below API 23 there is no runtime request, so nothing happens until permissions
            // exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        permissionRequest);
            }
        }

    }

    @SuppressLint("LongLogTag")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequest) {
            // Both requested permissions must be granted.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                try {
                    if (songsByFolder.size() == 0) {
                        new LoadSongsTask().execute();
                    } else {
                        showFolderSongs();
                    }
                } catch (Exception e) {
                    // NOP
                }
            } else {
                // For each denied permission, a permission whose rationale is not to be shown
                // leads to the settings dialog. Otherwise checkPermissionsAndLoad asks again.
                for (String permission : permissions) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showRationale = shouldShowRequestPermissionRationale(permission);
                    }
                    if (!showRationale) {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                        builder.setTitle("Permission Denied");
                        builder.setMessage("Without permission you can't access this App. By click ok you redirect to get permission\"");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", (dialogInterface, which) -> openAppSettings(dialogInterface, which));
                        builder.setNegativeButton("Cancel", (dialogInterface, which) -> { });
                        builder.show();
                        return;
                    }
                    try {
                        checkPermissionsAndLoad();
                    } catch (Exception e2) {
                        // NOP
                    }
                }
            }
        }
    }
    private final TextWatcher timeWatcher = new TextWatcher() {
        // Only the focused field is applied, so timeUpdater's setText on an unfocused field does
        // not feed back. Text that is not a number is ignored.
        public void afterTextChanged(Editable editable) {
            if (startText.hasFocus()) {
                try {
                    // Typed seconds become pixels for the marker, and updateDisplay moves it.
                    startPos = waveformView.secondsToPixels(Double.parseDouble(startText.getText().toString()));
                    updateDisplay();
                } catch (NumberFormatException e) {
                    // NOP
                }
            }
            if (endText.hasFocus()) {
                try {
                    endPos = waveformView.secondsToPixels(Double.parseDouble(endText.getText().toString()));
                    updateDisplay();
                } catch (NumberFormatException e2) {
                    // NOP
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Refreshes the start and end time texts every 100 ms.
     */
    private final Runnable timeUpdater = new Runnable() {
        public void run() {
            // Rewrites a text only when its position changed and the user is not editing it.
            if (!(startPos == lastDisplayedStartPos || startText.hasFocus())) {
                startText.setText(formatPosition(startPos));
                lastDisplayedStartPos = startPos;
            }
            if (!(endPos == lastDisplayedEndPos || endText.hasFocus())) {
                endText.setText(formatPosition(endPos));
                lastDisplayedEndPos = endPos;
            }
            // Schedules itself again, so it runs until onDestroy removes it.
            handler.postDelayed(sdcardMusicActivity.this.timeUpdater, 100);
        }
    };
    /**
     * The file opened by loadFile. The preview players and startPlayback read it by its absolute
     * path.
     */
    private File mFile;

    private String getFileExtension(String path) {
        // Keeps the dot, so "song.mp3" gives ".mp3". A path without a dot makes lastIndexOf return
        // -1, and substring then throws.
        return path.substring(path.lastIndexOf('.'));
    }

    @Override
    public void onBackPressed() {
        try {
            if (songPlaying) {
                songAdapter.releasePlayer();
            }
            // When ads on back are turned on, every press counts. The count is then checked
            // against the AdMob and Ggx intervals; with counts of 3 and 2, press 3 shows the first
            // interstitial, press 2 the second, and press 1 just finishes.
            if (ServerConfig.helper != null && "1".equals(ServerConfig.helper.getAdOnBack())) {
                long pos = AdManager.getInstance().incrementAdCounter();
                if (pos % ServerConfig.helper.getAdMobCount() == 0) {
                    AdManager.getInstance().showInterstitialAndFinish(this);
                } else if (pos % ServerConfig.helper.getGgxCount() == 0) {
                    AdManager.getInstance().showAdManagerInterstitialAndFinish(this);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } catch (Exception ignore) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the time-text loop, which would otherwise keep posting itself after the activity
        // is gone.
        handler.removeCallbacks(timeUpdater);
    }
}
