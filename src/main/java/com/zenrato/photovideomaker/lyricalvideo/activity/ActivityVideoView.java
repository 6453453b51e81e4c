package com.zenrato.photovideomaker.lyricalvideo.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.SignInActivity;
import com.zenrato.photovideomaker.lyricalvideo.ads.AdManager;
import com.zenrato.photovideomaker.lyricalvideo.api.APIService;
import com.zenrato.photovideomaker.lyricalvideo.api.RetrofitClient;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;
import com.zenrato.photovideomaker.lyricalvideo.model.ModelImages;
import com.zenrato.photovideomaker.lyricalvideo.model.jsonData;
import com.zenrato.photovideomaker.lyricalvideo.widget.FileHelper;
import com.zenrato.photovideomaker.lyricalvideo.widget.ZipHelper;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.Player;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for the play toggle, back, create and retry views; the like and
 * favourite buttons use method references instead.
 */
public class ActivityVideoView extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to the newest instance in onCreate and not cleared here; downloadFile and UnzipVideoTask
     * use it as the Context for AppState.getDataDir and for starting the preview screen.
     */
    @SuppressLint("StaticFieldLeak")
    public static ActivityVideoView instance = null;
    /**
     * Created by setupDownloadDialog and shared by both phases: the connectivity receiver shows it
     * with the progress bar, and UnzipVideoTask reuses it with the bar hidden.
     */
    public static Dialog downloadDialog;
    @SuppressLint("StaticFieldLeak")
    public static TextView downloadTitleView;
    /**
     * Percentage written by downloadFile on the background thread and read in
     * DownloadVideoTask.onPostExecute, which unzips only at 100 or more. Being static, it keeps
     * its last value across instances until the next download writes it.
     */
    public static int downloadProgress;
    /**
     * Set false just before the read loop and true after every chunk, so it ends true when at
     * least one chunk was read, and also when the server answers 416.
     */
    public static boolean downloadComplete;
    /**
     * Starts as the "videoUrlOnline" extra that initPlayer streams; UnzipVideoTask replaces it
     * with the path of an extracted output.mp4 and passes it on to VideoPreviewActivity.
     */
    public String videoUrl;
    /**
     * Bound in setupDownloadDialog to the dialog's rounded bar, not to the layout's own
     * progressBar view, which onCreate only reads into a local.
     */
    public RoundedHorizontalProgressBar progressBar;
    /**
     * Request code shared by checkStoragePermission and onRequestPermissionsResult; results for
     * other codes are ignored.
     */
    public int permissionRequestCode = 0;
    Intent videoIntent;
    ImageView backButton;
    ImageView playButton;
    ImageView pauseButton;
    ImageView likeButton;
    ImageView favButton;
    ImageView loadingImage;
    FrameLayout adLayout;
    RelativeLayout createButton;
    RelativeLayout mainLayout;
    ProgressBar loadingBar;
    Button fullPlayerButton;
    /**
     * Target like value chosen by handleLikeClick, the opposite of AppState.likeStatus, and copied
     * back into it after the request is queued.
     */
    String likeState;
    /**
     * Same role as likeState, for AppState.favStatus in handleFavClick.
     */
    String favState;
    PlayerView playerView;
    CardView retryCard;
    View noInternetLayout;
    /**
     * Only assigned on M and later, so on older releases it stays false and a denial goes straight
     * to the settings dialog.
     */
    boolean showRationale;
    SimpleExoPlayer player;
    /**
     * Reset to 0 when playback ends and passed as the seek position, so the clip restarts from its
     * beginning.
     */
    long playbackPosition = 0;
    /**
     * Last path segment of AppState.videoAssert, set once in onCreate.
     */
    String videoName = "";
    /**
     * Size in bytes of the archive already on disk, measured in prepareDownload and compared with
     * AppState.totalLength.
     */
    long downloadedBytes;
    public String videoFileName;
    /**
     * Latest DownloadVideoTask started by the connectivity receiver; cancelDownload and onDestroy
     * cancel it.
     */
    AsyncTask downloadTask;
    /**
     * Becomes true at the first STATE_READY and then stays true.
     */
    boolean isReady = false;
    /**
     * Starts true because initPlayer calls setPlayWhenReady(true); togglePlayPause flips it and
     * pauses or resumes to match.
     */
    boolean isPlaying = true;
    Handler uiHandler = new Handler();
    Handler cleanupHandler = new Handler();
    int likeCount;
    /**
     * Window index passed to seekTo when playback ends; nothing in this class assigns it any value
     * but 0.
     */
    int resumePosition = 0;

    /**
     * Drives the download. While registered, each connectivity broadcast that finds a network
     * starts a new DownloadVideoTask and shows the dialog, and downloadTask keeps the latest one.
     * Without a network it clears resumeDownload and shows a toast. cancelDownload, a successful
     * UnzipVideoTask and onDestroy unregister it.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (AdManager.isNetworkAvailable()) {

                // With resumeDownload true, downloadFile asks for the bytes after the end of any
                // partial archive and appends them.
                AppState.resumeDownload = true;

                downloadTask = new ActivityVideoView.DownloadVideoTask().execute();

                downloadDialog.show();
                progressBar.setVisibility(View.VISIBLE);
                downloadTitleView.setText(R.string.download_title);
            } else {

                // False makes the next downloadFile request from byte 0 and overwrite the archive.
                AppState.resumeDownload = false;
                Toast.makeText(getApplicationContext(),
                        "No Internet Connection Avaliable!!!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Runs when the user comes back to this screen, for example from SignInActivity, and redraws
     * state that may have changed meanwhile.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // A like or favourite tapped before signing in is replayed once the user is back.
        if (AppState.pendingLike.equals("true")) {
            AppState.pendingLike = "";
            handleLikeClick(likeButton);
        } else if (AppState.pendingFavourite.equals("true")) {
            AppState.pendingFavourite = "";
            handleFavClick(favButton);
        }

        // The favourite icon follows AppState.favStatus; a value other than "true" or "false"
        // (case-insensitive) returns early and skips the final invalidate.
        if (AppState.favStatus.equalsIgnoreCase("true")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                favButton.setBackground(getDrawable(R.drawable.ic_fav));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    favButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
                }
            }

        } else if (AppState.favStatus.equalsIgnoreCase("false")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                favButton.setBackground(getDrawable(R.drawable.ic_unfav));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    favButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
                }

            }
        } else {
            return;
        }
        likeButton.invalidate();
    }

    /**
     * Wires the screen in a fixed order: views are found before refreshConnectivity and the icon
     * setup use them, setupDownloadDialog runs before any tap can start a download, and initPlayer
     * comes last, after playerView has been found.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play_new);

        // instance and activityState must be set first: background tasks use instance as their
        // Context, and UnzipVideoTask opens the preview only while activityState is 0.
        instance = this;
        AppState.activityState = 0;
        AppState.loginSource = "ActivityVideoView";

        adLayout = findViewById(R.id.adrelative);
        videoIntent = getIntent();

        videoUrl = videoIntent.getStringExtra("videoUrlOnline");


        // Banner choice comes from getBannerOnFavouriteActivity: "1" loads through loadBannerAd,
        // "2" through loadAdManagerBannerAd, and any other value or a null helper hides the
        // container. Exceptions are printed and swallowed, so an ad failure does not stop the
        // screen setup.
        try {
            FrameLayout bannerContainer = findViewById(R.id.adViewAdaptiveBanner);
            if (ServerConfig.helper != null &&
                    ServerConfig.helper.getBannerOnFavouriteActivity().equals("1")) {
                AdManager.getInstance().loadBannerAd(this, bannerContainer,  AdManager.getInstance().getAdSize(this, bannerContainer));
                bannerContainer.setVisibility(View.VISIBLE);
            } else if (ServerConfig.helper != null &&
                    ServerConfig.helper.getBannerOnFavouriteActivity().equals("2")) {
                AdManager.getInstance().loadAdManagerBannerAd(this, bannerContainer, AdManager.getInstance().getAdSize(this, bannerContainer));
                bannerContainer.setVisibility(View.VISIBLE);
            } else {
                bannerContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) { e.printStackTrace(); }

        noInternetLayout = findViewById(R.id.layout_no_internet);
        // The retry card sits inside the no-internet layout, so it is looked up there.
        retryCard = noInternetLayout.findViewById(R.id.cv_try_again);

        mainLayout = findViewById(R.id.main_layout);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        loadingBar = findViewById(R.id.pb_loader);
        pauseButton = findViewById(R.id.iv_pause);
        playButton = findViewById(R.id.iv_play);
        playerView = findViewById(R.id.player_view);
        createButton = findViewById(R.id.create_button);
        backButton = findViewById(R.id.ib_icon_back);
        fullPlayerButton = findViewById(R.id.bt_full_player);

        likeButton = findViewById(R.id.play_like);
        favButton = findViewById(R.id.play_fav);

        // The connectivity result is cached in AppState.isConnected and decides which of the main
        // and no-internet layouts is shown; recordView then posts a view for AppState.videoListId
        // either way.
        refreshConnectivity();
        setNoInternetVisible(AppState.isConnected);
        recordView();

        // The initial like icon comes from AppState.likeStatus as set before this screen opened;
        // any other value keeps the layout's default background. Backgrounds are only swapped on
        // Lollipop and later and tinted white on M and later.
        if (AppState.likeStatus.equalsIgnoreCase("true")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                likeButton.setBackground(getDrawable(R.drawable.ic_like));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    likeButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
                }
            }

            likeButton.invalidate();
        } else if (AppState.likeStatus.equalsIgnoreCase("false")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                likeButton.setBackground(getDrawable(R.drawable.ic_unlike));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    likeButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
                }
            }
            likeButton.invalidate();
        }

        Log.w("==onActivityView=videoIsFav===", "" + AppState.favStatus);
        // Same rule for the favourite icon and AppState.favStatus.
        if (AppState.favStatus.equalsIgnoreCase("true")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                favButton.setBackground(getDrawable(R.drawable.ic_fav));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    favButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
                }
            }

            likeButton.invalidate();
        } else if (AppState.favStatus.equalsIgnoreCase("false")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                favButton.setBackground(getDrawable(R.drawable.ic_unfav));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    favButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
                }
            }
            likeButton.invalidate();

        }

        // Method references route taps to the handlers, which onRestart also calls directly to
        // replay a pending action.
        likeButton.setOnClickListener(this::handleLikeClick);
        favButton.setOnClickListener(this::handleFavClick);

        RelativeLayout rootLayout = findViewById(R.id.root);

        // For an asset path ending in "/templates/song.zip" this gives "song.zip"; with no slash
        // the whole string is kept, because lastIndexOf returns -1 and the substring starts at 0.
        String assetUrl = AppState.videoAssert;
        videoName = assetUrl.substring(assetUrl.lastIndexOf('/') + 1);

        // Must run before any download can start, because the receiver and both tasks write to
        // downloadDialog, progressBar and downloadTitleView.
        setupDownloadDialog();
        fullPlayerButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        retryCard.setOnClickListener(this);

        // Fetches the archive's Content-Length off the main thread, since Android rejects network
        // calls made on the main thread. The value lands in AppState.totalLength, which
        // prepareDownload compares with the file size; a server that sends no length yields -1.
        new Thread(() -> {
            try {
                URL url = new URL(AppState.videoAssert);
                URLConnection conn = url.openConnection();
                conn.connect();
                AppState.totalLength = conn.getContentLength();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();

        // Starts streaming videoUrl into playerView.
        initPlayer();
    }

    /**
     * Toggles the like on the current video. The action is recorded in AppState.videoViewAction,
     * and without a network only a toast appears. When both name and email are empty the user is
     * sent to SignInActivity; when both are set the toggle runs; when only one is empty neither
     * branch runs and nothing changes.
     */
    private void handleLikeClick(View view) {
        AppState.videoViewAction = "Like";

        if (refreshConnectivity()) {

            if (AppState.userName.equalsIgnoreCase("") &&
                    AppState.userEmail.equalsIgnoreCase("")) {
                AppState.loginSource = "ActivityVideoView";
                videoIntent = new Intent(getApplicationContext(), SignInActivity.class);
                videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(videoIntent);
            }
            if (!AppState.userName.equalsIgnoreCase("") && !AppState.userEmail.equalsIgnoreCase("")) {
                // Current value "true": show the unliked icon, lower the selected item's like
                // count by one (for example from 10 to 9), then post "false" through
                // likeStoryWithId.
                if (AppState.likeStatus.equalsIgnoreCase("true")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        likeButton.setBackground(getDrawable(R.drawable.ic_unlike));
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            likeButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
                        }
                    }
                    likeButton.invalidate();
                    likeState = "false";
                    // AppState.currentScreen picks which shared list holds the item at
                    // AppState.selectedIndex; an unknown screen name updates no list, but the
                    // request is still sent.
                    if (AppState.currentScreen.equalsIgnoreCase("VideoMainActivity")) {
                        AppState.videoList.get(AppState.selectedIndex).setLiked("false");
                        likeCount = AppState.videoList.get(AppState.selectedIndex).getLikes() - 1;
                        AppState.videoList.
                                get(AppState.selectedIndex).setLikes(likeCount);

                    } else if (AppState.currentScreen.equalsIgnoreCase("FavoriteActivity")) {
                        AppState.favoriteStories.get(AppState.selectedIndex).setLiked("false");
                        likeCount = AppState.favoriteStories.get(AppState.selectedIndex).getLikes() - 1;
                        AppState.favoriteStories.
                                get(AppState.selectedIndex).setLikes(likeCount);

                    } else if (AppState.currentScreen.equalsIgnoreCase("RecentStoryView_UserWise")) {
                        AppState.recentStories.get(AppState.selectedIndex).setLiked("false");
                        likeCount = AppState.recentStories.get(AppState.selectedIndex).getLikes() - 1;
                        AppState.recentStories.
                                get(AppState.selectedIndex).setLikes(likeCount);
                    }
                    likeStoryWithId(AppState.videoListId, likeState);
                } else if (AppState.likeStatus.equalsIgnoreCase("false")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        likeButton.setBackground(getDrawable(R.drawable.ic_like));
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            likeButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
                        }
                    }
                    likeButton.invalidate();

                    likeState = "true";
                    if (AppState.currentScreen.equalsIgnoreCase("VideoMainActivity")) {
                        AppState.videoList.get(AppState.selectedIndex).setLiked("true");
                        likeCount = AppState.videoList.get(AppState.selectedIndex).getLikes() + 1;
                        AppState.videoList.
                                get(AppState.selectedIndex).setLikes(likeCount);

                    } else if (AppState.currentScreen.equalsIgnoreCase("FavoriteActivity")) {
                        AppState.favoriteStories.get(AppState.selectedIndex).setLiked("true");
                        likeCount = AppState.favoriteStories.get(AppState.selectedIndex).getLikes() + 1;
                        AppState.favoriteStories.
                                get(AppState.selectedIndex).setLikes(likeCount);

                    } else if (AppState.currentScreen.equalsIgnoreCase("RecentStoryView_UserWise")) {
                        AppState.recentStories.get(AppState.selectedIndex).setLiked("true");
                        likeCount = AppState.recentStories.get(AppState.selectedIndex).getLikes() + 1;
                        AppState.recentStories.
                                get(AppState.selectedIndex).setLikes(likeCount);
                    }
                    likeStory(likeState);

                } else {
                    return;
                }

                // Written last, so the next tap toggles back. The list item and icon have already
                // changed before the server answers, and a failed request only shows a toast.
                AppState.likeStatus = likeState;
            }

        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection Avaliable!!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as handleLikeClick for favourites, with two differences: sign-in and the toggle
     * are exclusive branches of one if, and no count changes, only the item's favourites flag.
     * Removal posts through updateFavouriteRemote and addition through updateFavourite; both send
     * the same favStories request.
     */
    private void handleFavClick(View view) {
        AppState.videoViewAction = "Fav";

        if (refreshConnectivity()) {
            if (AppState.userName.equalsIgnoreCase("") &&
                    AppState.userEmail.equalsIgnoreCase("")) {
                AppState.loginSource = "ActivityVideoView";
                Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (!AppState.userName.equalsIgnoreCase("") && !AppState.userEmail.equalsIgnoreCase("")) {
                if (AppState.favStatus.equalsIgnoreCase("true")) {
                    if (AppState.currentScreen.equalsIgnoreCase("VideoMainActivity")) {
                        AppState.videoList.get(AppState.selectedIndex).setFavourites("false");
                    } else if (AppState.currentScreen.equalsIgnoreCase("FavoriteActivity")) {
                        AppState.favoriteStories.get(AppState.selectedIndex).setFavourites("false");
                    } else if (AppState.currentScreen.equalsIgnoreCase("RecentStoryView_UserWise")) {
                        AppState.recentStories.get(AppState.selectedIndex).setFavourites("false");

                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        favButton.setBackground(getDrawable(R.drawable.ic_unfav));
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            favButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
                        }
                    }
                    favButton.invalidate();
                    favState = "false";
                    updateFavouriteRemote(favState);
                } else if (AppState.favStatus.equalsIgnoreCase("false")) {
                    if (AppState.currentScreen.equalsIgnoreCase("VideoMainActivity")) {
                        AppState.videoList.get(AppState.selectedIndex).setFavourites("true");
                    } else if (AppState.currentScreen.equalsIgnoreCase("FavoriteActivity")) {
                        AppState.favoriteStories.get(AppState.selectedIndex).setFavourites("true");
                    } else if (AppState.currentScreen.equalsIgnoreCase("RecentStoryView_UserWise")) {
                        AppState.recentStories.get(AppState.selectedIndex).setFavourites("true");

                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        favButton.setBackground(getDrawable(R.drawable.ic_fav));
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            favButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
                        }
                    }
                    favButton.invalidate();
                    favState = "true";
                    updateFavourite(favState);
                } else {
                    return;
                }
                // Written only after a valid toggle, so the next tap reverses it.
                AppState.favStatus = favState;
            }
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection Avaliable!!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * AppState keeps these values in static fields, which are lost if the process is killed in the
     * background. The keys copy them into the bundle, and onRestoreInstanceState reads them back
     * under the same names, so a key renamed in one method must be renamed in the other.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("ActivityLoginFrom", AppState.loginFrom);

        outState.putInt("newHeight", AppState.newHeight);
        outState.putInt("newWidth", AppState.newWidth);
        outState.putString("pythonFilePath", AppState.pythonFilePath);
        outState.putString("shrd_email", AppState.userEmail);
        outState.putString("shrd_name", AppState.userName);
        outState.putInt("shrd_userid", AppState.userId);
        outState.putString("videoAssert", AppState.videoAssert);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the AppState fields saved above; getString yields null for a key that is
        // absent.
        super.onRestoreInstanceState(savedInstanceState);

        AppState.loginFrom = savedInstanceState.getInt("ActivityLoginFrom");
        AppState.newHeight = savedInstanceState.getInt("newHeight");
        AppState.newWidth = savedInstanceState.getInt("newWidth");
        AppState.pythonFilePath = savedInstanceState.getString("pythonFilePath");
        AppState.userEmail = savedInstanceState.getString("shrd_email");
        AppState.userName = savedInstanceState.getString("shrd_name");
        AppState.userId = savedInstanceState.getInt("shrd_userid");
        AppState.videoAssert = savedInstanceState.getString("videoAssert");

    }

    /**
     * Handles only the storage request made with permissionRequestCode and looks only at the first
     * result. A grant goes to goToHomeScreen. On a denial it loops over the permissions: if the
     * system will no longer show a rationale, a dialog offers the app settings page and the loop
     * stops; otherwise checkStoragePermission asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                for (String deniedPermission : permissions) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showRationale = shouldShowRequestPermissionRationale(deniedPermission);
                    }
                    // Permanently denied: offer to open the app settings instead of asking again
                    if (!showRationale) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVideoView.this);
                        builder.setTitle("Permission Denied");
                        builder.setMessage("Without permission you can't access this App. By click ok you redirect to get permission\"");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", (dialog, which) -> {
                            openAppSettings(dialog, which);
                        });
                        builder.setNegativeButton("Cancel", (dialog, which) -> {
                        });
                        builder.show();
                        return;
                    }
                    // Exceptions from asking again are swallowed.
                    try {
                        checkStoragePermission();
                    } catch (Exception e) {
                    }
                }
            } else {
                try {
                    goToHomeScreen();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Re-checks the network. Online, it calls reloadVideo, which begins the archive download or
     * unzip; offline, it shows a toast.
     */
    @SuppressLint("LongLogTag")
    private void goToHomeScreen() {

        refreshConnectivity();
        if (AppState.isConnected) {
            Log.w("====goToHomeScreen===isConnected=", "" + AppState.isConnected);
            reloadVideo();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection!!", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Opens the system app details page for this package, where the permission can be granted by
     * hand; request code 0.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 0);
    }

    /**
     * Shows a native ad loaded for the "1" setting. If the activity was destroyed before the ad
     * arrived, the ad is destroyed to release it; otherwise ad_unified is inflated, filled by
     * AdManager and made the container's only child.
     */
    private void populateNativeAdPrimary(FrameLayout gAdContainer, NativeAd nativeAd) {
        try {
            if (this.isDestroyed()) {
                nativeAd.destroy();
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.ad_unified, null);
            AdManager.getInstance().populateNativeAd(nativeAd, adView, gAdContainer);
            gAdContainer.removeAllViews();
            gAdContainer.addView(adView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps for ads loaded for the "2" setting.
     */
    private void populateNativeAdSecondary(FrameLayout gAdContainer, NativeAd nativeAd) {
        try {
            if (this.isDestroyed()) {
                nativeAd.destroy();
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.ad_unified, null);
            AdManager.getInstance().populateNativeAd(nativeAd, adView, gAdContainer);
            gAdContainer.removeAllViews();
            gAdContainer.addView(adView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the dialog's cancel button. It cancels the running task with interruption,
     * unregisters the receiver so no later broadcast restarts the download, and closes the dialog.
     * The first catch covers a task that was never started; the second covers a receiver that is
     * not registered.
     */
    private void cancelDownload(View view) {
        try {
            downloadTask.cancel(true);
        } catch (Exception e) {
        }

        try {
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        downloadDialog.cancel();
    }

    /**
     * Starts intent from activity, sometimes behind an interstitial. The counter from
     * incrementAdCounter is also advanced by onBackPressed, so both paths share one sequence.
     */
    private void showInterstitialOrStart(Activity activity, Intent intent) {
        if (ServerConfig.helper != null) {
            try {
                long counter = AdManager.getInstance().incrementAdCounter();
                // The AdMob count is checked before the Ggx count, so a counter divisible by both
                // shows the AdMob interstitial. For example, with counts 3 and 5, counter 15 takes
                // the first branch. A count of zero throws ArithmeticException, and the intent is
                // then started without an ad, as it is with a null helper.
                if (counter % ServerConfig.helper.getAdMobCount() == 0) {
                    AdManager.getInstance().showInterstitialAndStart(activity, intent);
                } else if (counter % ServerConfig.helper.getGgxCount() == 0) {
                    AdManager.getInstance().showAdManagerInterstitialAndStart(activity, intent);
                } else {
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                activity.startActivity(intent);
            }
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Shows either the main layout or the no-internet layout, never both.
     */
    private void setNoInternetVisible(boolean isConnected) {
        if (isConnected) {
            mainLayout.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
            return;
        }
        mainLayout.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the result in AppState.isConnected as well as returning it, so code that reads that
     * field sees the latest check.
     */
    private boolean refreshConnectivity() {
        AppState.isConnected = AdManager.isNetworkAvailable();
        return AppState.isConnected;
    }

    /**
     * Without WRITE_EXTERNAL_STORAGE it asks for the permission on M and later, and the answer
     * arrives in onRequestPermissionsResult. With the permission granted it goes straight to
     * goToHomeScreen. Before M, an ungranted permission does nothing here.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            goToHomeScreen();
        }
    }

    /**
     * Listens for CONNECTIVITY_ACTION; from then on connectivityReceiver starts downloads.
     */
    public void registerConnectivityReceiver() {
        registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Entry point for the download flow, reached after the permission and network checks.
     */
    @SuppressLint("WrongConstant")
    public void reloadVideo() {
        prepareDownload();
    }

    /**
     * Builds a SimpleExoPlayer with a progressive media source over videoUrl, using a
     * DefaultDataSourceFactory whose user agent carries the app name. Repeat-all mode loops the
     * clip, and setPlayWhenReady(true) at the end starts it as soon as it can play. Any exception
     * during setup is printed and swallowed.
     */
    public void initPlayer() {
        try {
            Uri uri = Uri.parse(videoUrl);
            this.player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector()).build();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, getResources().getString(R.string.app_name)));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(uri);
            this.player.prepare(mediaSource);
            this.player.setRepeatMode(Player.REPEAT_MODE_ALL);
            playerView.setPlayer(this.player);
            // Only onPlayerStateChanged does work; the other callbacks are empty or defer to the
            // interface defaults.
            this.player.addListener(new Player.EventListener() {
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                }

                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                }

                @SuppressLint("WrongConstant")
                public void onLoadingChanged(boolean isLoading) {
                    Player.EventListener.super.onLoadingChanged(isLoading);
                }

                @SuppressLint("WrongConstant")
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                }

                public void onRepeatModeChanged(int repeatMode) {
                    Player.EventListener.super.onRepeatModeChanged(repeatMode);
                }

                public void onPositionDiscontinuity(int reason) {
                }

                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                }

                public void onPlaybackSuppressionReasonChanged(int reason) {
                }

                public void onPlayerError(ExoPlaybackException error) {
                }

                public void onSeekProcessed() {
                }

                // Drives the loader and the play and pause buttons from the player state,
                // returning early when no player was built. Only Errors are caught here.
                @SuppressLint({"WrongConstant", "SwitchIntDef"})
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int state) {
                    try {
                        if (player == null) return;
                        switch (state) {
                            case Player.STATE_IDLE:
                                //Player is idle
                                break;
                            case Player.STATE_BUFFERING:
                                // Player is buffering
                                loadingBar.setVisibility(View.VISIBLE);
                                pauseButton.setVisibility(View.GONE);
                                break;
                            case Player.STATE_READY:
                                // Player is ready to play from the current position
                                if (!isReady) {
                                    isReady = true;
                                }
                                loadingBar.setVisibility(View.GONE);
                                break;
                            case Player.STATE_ENDED:
                                // Player has finished playback
                                playbackPosition = 0;
                                // Rewinds to position 0 of window resumePosition, then pauses and
                                // shows the play button, so the next tap starts the clip again.
                                player.seekTo(resumePosition, playbackPosition);
                                player.setPlayWhenReady(false);
                                showPlayButton();
                                break;
                        }
                    } catch (Error e) {
                    }
                }

                public void onIsPlayingChanged(boolean playing) {
                }

                public void onTimelineChanged(Timeline timeline, int manifestUpdateCount) {
                    Player.EventListener.super.onTimelineChanged(timeline, manifestUpdateCount);
                }
            });
            this.player.setPlayWhenReady(true);
            // RESIZE_MODE_FIT scales the video to fit inside the view while keeping its aspect
            // ratio.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes the dialog and releases the player through dismissDialogs, then finishes, after an
     * interstitial when getAdOnBack is "1" and the counter matches. Any exception still finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            dismissDialogs();
            if (ServerConfig.helper != null && ServerConfig.helper.getAdOnBack().equals("1")) {
                long counter = AdManager.getInstance().incrementAdCounter();
                // Same counter rule as showInterstitialOrStart. A zero count throws, and the
                // activity then finishes without an ad.
                if (counter % ServerConfig.helper.getAdMobCount() == 0) {
                    AdManager.getInstance().showInterstitialAndFinish(this);
                } else if (counter % ServerConfig.helper.getGgxCount() == 0) {
                    AdManager.getInstance().showAdManagerInterstitialAndFinish(this);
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
     * bt_full_player flips between play and pause. create_button clears AppState.createTag and
     * starts the permission check, which leads to the download or unzip. cv_try_again only
     * refreshes the layout choice and does not restart the player.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_full_player:
                togglePlayPause();
                break;
            case R.id.ib_icon_back:
                onBackPressed();
                break;


            case R.id.create_button:
                AppState.createTag = "";
                checkStoragePermission();
                break;

            case R.id.cv_try_again:
                refreshConnectivity();
                setNoInternetVisible(AppState.isConnected);
                break;
        }
    }

    /**
     * Builds the static download dialog once per onCreate. Back presses and outside taps cannot
     * dismiss it, so only cancelDownload or the tasks close it.
     */
    public void setupDownloadDialog() {
        downloadDialog = new Dialog(this);
        // Window features must be requested before setContentView.
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.download_dialog);
        // Only the dialog layout's own background shows.
        Objects.requireNonNull(downloadDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setCancelable(false);

        // The native ad choice comes from getNativeOnDownloadDialogue: "1" with a non-empty
        // getAmbNativeId uses the primary populator, "2" uses getGgxNativeId and the secondary
        // one, and anything else hides the container. A failed load hides the container. A null
        // helper throws here and is caught, leaving the container as the layout sets it.
        try {
            FrameLayout adContainer = downloadDialog.findViewById(R.id.gooogleadViewNative);
            AdLoader.Builder builder;
            AdLoader adLoader;
            AdRequest adRequest;

            if (ServerConfig.helper.getNativeOnDownloadDialogue().equals("1") &&
                    ServerConfig.helper.getAmbNativeId() != null &&
                    !ServerConfig.helper.getAmbNativeId().isEmpty()) {
                builder = new AdLoader.Builder(this, ServerConfig.helper.getAmbNativeId())
                        .forNativeAd(gNativeAd -> populateNativeAdPrimary(adContainer, gNativeAd))
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                try {
                                    adContainer.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder().build());
                adLoader = builder.build();
                adRequest = new AdRequest.Builder().build();
                adLoader.loadAd(adRequest);

            } else if (ServerConfig.helper.getNativeOnDownloadDialogue().equals("2")) {

                builder = new AdLoader.Builder(this, ServerConfig.helper.getGgxNativeId())
                        .forNativeAd(gNativeAd -> populateNativeAdSecondary(adContainer, gNativeAd))
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                try {
                                    adContainer.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder().build());
                adLoader = builder.build();
                adRequest = new AdRequest.Builder().build();
                adLoader.loadAd(adRequest);

            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        downloadDialog.setOnDismissListener(di -> {
        });

        // These fields are used later by the receiver, by downloadFile's UI-thread updates and by
        // UnzipVideoTask.
        this.progressBar = downloadDialog.findViewById(R.id.rh_progress_bar);
        loadingImage = downloadDialog.findViewById(R.id.img_loaing);
        downloadTitleView = downloadDialog.findViewById(R.id.txt_download);
        Button cancelDownload = downloadDialog.findViewById(R.id.btn_cancel);

        // Glide plays the loading GIF inside the dialog.
        com.bumptech.glide.Glide.with(getApplicationContext()).asGif().load(R.drawable.loading_new).into(loadingImage);
        cancelDownload.setOnClickListener(this::cancelDownload);
    }

    /**
     * Chooses between unzipping and downloading. With a 5,000,000-byte archive on disk and
     * AppState.totalLength at 5,000,000, it unzips at once. With 3,000,000 bytes, or with no file,
     * it registers the receiver, and the next connectivity broadcast with a network starts the
     * download, resuming when a partial file exists.
     */
    public void prepareDownload() {
        String ourDir = AppState.getDataDir(this) + this.videoName;
        String url = AppState.videoAssert;
        videoFileName = url.substring(url.lastIndexOf('/') + 1);
        File directory1 = new File(AppState.getDataDir(this));
        // Creates the data directory, with any missing parents, when it is absent.
        if (!directory1.exists()) {
            directory1.mkdirs();
        }

        // Same path rule as the download and unzip tasks: data directory, "/", then the last
        // segment of AppState.videoAssert.
        String outPath = directory1 + "/" + this.videoFileName;
        File checkAlreadyResource = new File(outPath);
        if (checkAlreadyResource != null && checkAlreadyResource.exists()) {
            downloadedBytes = checkAlreadyResource.length();

            // An already complete download is unzipped directly; otherwise wait for connectivity to (re)start it
            // AppState.totalLength comes from the background length lookups in onCreate and
            // DownloadVideoTask.onPreExecute. URLConnection.getContentLength returns -1 when the
            // server sends no length, and that -1 is what gets compared here.
            // Completeness is judged on the exact byte count: a partial file is resumed, not unzipped.
            if (downloadedBytes == AppState.totalLength) {
                new UnzipVideoTask().execute();
            } else {
                registerConnectivityReceiver();
            }
        } else {
            registerConnectivityReceiver();
        }
    }

    /**
     * Runs on DownloadVideoTask's background thread. It opens videoAssert with a Range header and
     * copies the body to the archive file in 1024-byte chunks, updating downloadProgress and the
     * dialog bar after each one. It leaves downloadProgress and downloadComplete for onPostExecute
     * to judge. An exception is printed and ends the method, and the partial file stays on disk
     * for a later resume.
     */
    public void downloadFile() {
        try {
            String urlPath;
            File directory;
            int downloadedVideoSize = 0;
            URL url = new URL(AppState.videoAssert);
            urlPath = url.getPath();
            videoFileName = urlPath.substring(urlPath.lastIndexOf('/') + 1);
            directory = new File(AppState.getDataDir(instance));
            if (!directory.exists()) {
                directory.mkdirs();
            }
            String outPath = directory + "/" + this.videoFileName;
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // When resuming, request only the bytes that are not on disk yet
            if (AppState.resumeDownload) {
                File checkAbledDownloaded = new File(outPath);
                if (checkAbledDownloaded.exists()) {
                    downloadedVideoSize = (int) checkAbledDownloaded.length();
                    urlConnection.setRequestProperty("Range", "bytes=" + checkAbledDownloaded.length() + "-");
                }
            } else {
                // Without a resume the whole file is requested, and since downloadedVideoSize
                // stays 0 the file is overwritten.
                urlConnection.setRequestProperty("Range", "bytes=" + 0 + "-");
            }

            urlConnection.setDoInput(true);
            // No request body: doOutput would turn this GET into a POST on Android.
            urlConnection.setDoOutput(false);
            // A file that is already whole, asked for from its end, is answered 416: it is
            // complete as it is.
            if (urlConnection.getResponseCode() == 416) {
                downloadProgress = 100;
                downloadComplete = true;
                return;
            }
            // Only 206 Partial Content means the server honoured the Range. Any other code, such
            // as a 200 with the full body, resets the count, so the file is rewritten from the
            // start instead of appended to.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) downloadedVideoSize = 0;
            // Whole-file length: for example, 1,000 bytes already on disk plus a 206 body of 3,000
            // gives 4,000.
            int totalSize = urlConnection.getContentLength() + downloadedVideoSize;
            BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            FileOutputStream outputStream = null;
            if (downloadedVideoSize == 0) {
                outputStream = new FileOutputStream(outPath);
            } else {
                outputStream = new FileOutputStream(outPath, true);
            }
            BufferedOutputStream out = new BufferedOutputStream(outputStream, 1024);
            byte[] data = new byte[1024];
            int count;
            // Reset before the loop, so an empty body leaves it false and onPostExecute does not
            // unzip.
            downloadComplete = false;
            while ((count = inputStream.read(data)) != -1) {
                out.write(data, 0, count);
                downloadedVideoSize += count;
                // Progress is bytes on disk over the whole file's length (this response's length
                // plus the bytes already on disk). For example, 512 of 2048 bytes gives 25.
                double progress = (downloadedVideoSize * 100.0) / totalSize;
                downloadProgress = (int) progress;
                int tempDownloadedBytes = downloadedVideoSize;
                // Views may only be touched on the main thread; the byte count is copied to an
                // effectively final local so the Runnable can use it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.animateProgress(0, tempDownloadedBytes, downloadProgress);
                    }
                });
                downloadComplete = true;
            }
            // Without a content length no progress can be computed; a body read to its end is
            // complete.
            if (urlConnection.getContentLength() < 0) {
                downloadProgress = 100;
            }
            // Flushing before close writes the last buffered bytes to the file.
            out.flush();
            out.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips isPlaying and switches between pausePlayer and resumePlayer to match.
     */
    @SuppressLint("LongLogTag")
    public void togglePlayPause() {
        if (isPlaying) {
            isPlaying = false;
            pausePlayer();
        } else {
            isPlaying = true;
            resumePlayer();
        }
    }

    /**
     * Swaps to the play button and stops playback without releasing the player, so resumePlayer
     * continues from the same position.
     */
    @SuppressLint("LongLogTag")
    public void pausePlayer() {
        if (this.player != null) {
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            this.player.setPlayWhenReady(false);
        }
    }

    /**
     * Same effect as pausePlayer; called when playback ends.
     */
    @SuppressLint("WrongConstant")
    public void showPlayButton() {
        if (this.player != null) {
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            this.player.setPlayWhenReady(false);
        }
    }

    /**
     * Swaps the buttons even when no player exists, and only then asks the player to play.
     */
    @SuppressLint("LongLogTag")
    public void resumePlayer() {
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        if (this.player != null) {
            try {
                this.player.setPlayWhenReady(true);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the screen as in the foreground again, which lets a finishing UnzipVideoTask open the
     * preview. It also redraws the favourite icon from AppState.favStatus, which another screen
     * may have changed.
     */
    @SuppressLint("LongLogTag")
    public void onResume() {
        super.onResume();
        AppState.activityState = 0;

        if (AppState.favStatus.equalsIgnoreCase("true")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                favButton.setBackground(getDrawable(R.drawable.ic_fav));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    favButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
                }
            }
        } else if (AppState.favStatus.equalsIgnoreCase("false")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                favButton.setBackground(getDrawable(R.drawable.ic_unfav));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    favButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
                }
            }
        } else {
            return;
        }
        likeButton.invalidate();
    }

    /**
     * activityState 1 stops UnzipVideoTask from opening the preview while this screen is in the
     * background; playback is paused as well.
     */
    @SuppressLint("LongLogTag")
    public void onPause() {
        super.onPause();
        AppState.activityState = 1;
        try {
            pausePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on back press. It dismisses the dialog, stops and releases the player, and tells the
     * adapters of the three list screens to redraw, since likes, favourites and views were changed
     * in the shared AppState lists.
     */
    public void dismissDialogs() {
        try {
            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        pausePlayer();
        try {
            // The catch covers the case where no player was built.
            this.player.setPlayWhenReady(false);
            this.player.stop();
            this.player.release();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (VideoMainActivity.storiesAdapter != null) {
            VideoMainActivity.storiesAdapter.notifyDataSetChanged();
        }

        if (FavoriteActivity.adapter != null) {
            FavoriteActivity.adapter.notifyDataSetChanged();
        }

        if (RecentStoryView_UserWise.searchStoryAdapter != null) {
            RecentStoryView_UserWise.searchStoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancels the download, drops pending handler messages, unregisters the receiver (the catch
     * covers one that was never registered or was already removed) and releases the player.
     */
    public void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        uiHandler.removeCallbacksAndMessages(null);
        cleanupHandler.removeCallbacksAndMessages(null);
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (player != null) {
            player.release();
        }
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Posts the favourite flag for AppState.userId and AppState.videoListId through
     * APIService.favStories. The response body is ignored. A failure shows its message in a toast,
     * and the local state stays as the click handler set it.
     */
    public void updateFavourite(String fav) {
        APIService apiService = RetrofitClient.getRetrofit().create(APIService.class);
        jsonData data = new jsonData();
        data.setUserId(AppState.userId);
        data.setVideoList_id(AppState.videoListId);
        data.setFavourites(fav);

        Call<jsonData> call = apiService.favStories(data.getUserId(), data.getVideoList_id(), data.isFavourites());
        call.enqueue(new Callback<jsonData>() {
            @Override
            public void onResponse(Call<jsonData> call, Response<jsonData> response) {

            }

            @SuppressLint("LongLogTag")
            @Override
            public void onFailure(Call<jsonData> call, Throwable t) {
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts a like value built with the three-argument jsonData constructor, taking the video id
     * from AppState.videoListId; otherwise it matches likeStoryWithId.
     */
    public void likeStory(String liked) {
        APIService apiService = RetrofitClient.getRetrofit().create(APIService.class);
        jsonData data = new jsonData(AppState.userId, AppState.videoListId, liked);
        Call<jsonData> call = apiService.likeStories(data.getUserId(), data.getVideoList_id(), data.isLiked());
        call.enqueue(new Callback<jsonData>() {
            @Override
            public void onResponse(Call<jsonData> call, Response<jsonData> response) {

            }

            @Override
            public void onFailure(Call<jsonData> call, Throwable t) {
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Tells the server that the current video was viewed. Any response, including an HTTP error,
     * which Retrofit also delivers to onResponse, raises the selected item's view count by one in
     * the list for AppState.currentScreen. Exceptions such as an out-of-range index are ignored.
     */
    public void recordView() {
        APIService apiService = RetrofitClient.getRetrofit().create(APIService.class);
        jsonData data = new jsonData();
        data.setUserId(AppState.userId);
        data.setVideoList_id(AppState.videoListId);
        Call<jsonData> call = apiService.viewStories(data.getUserId(), data.getVideoList_id());
        call.enqueue(new Callback<jsonData>() {
            @Override
            public void onResponse(Call<jsonData> call, Response<jsonData> response) {
                try {
                    if (AppState.currentScreen.equalsIgnoreCase("VideoMainActivity")) {
                        int videoCount = AppState.videoList.get(AppState.selectedIndex).getViews() + 1;
                        AppState.videoList.get(AppState.selectedIndex).setViews(videoCount);
                    } else if (AppState.currentScreen.equalsIgnoreCase("FavoriteActivity")) {
                        int videoCount = AppState.favoriteStories.get(AppState.selectedIndex).getViews() + 1;
                        AppState.favoriteStories.get(AppState.selectedIndex).setViews(videoCount);

                    } else if (AppState.currentScreen.equalsIgnoreCase("RecentStoryView_UserWise")) {
                        int videoCount = AppState.recentStories.get(AppState.selectedIndex).getViews() + 1;
                        AppState.recentStories.get(AppState.selectedIndex).setViews(videoCount);

                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<jsonData> call, Throwable t) {
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the same favStories request as updateFavourite; handleFavClick uses it when removing a
     * favourite.
     */
    public void updateFavouriteRemote(String fav) {
        APIService apiService = RetrofitClient.getRetrofit().create(APIService.class);
        jsonData data = new jsonData();
        data.setUserId(AppState.userId);
        data.setVideoList_id(AppState.videoListId);
        data.setFavourites(fav);

        Call<jsonData> call = apiService.favStories(data.getUserId(), data.getVideoList_id(), data.isFavourites());
        call.enqueue(new Callback<jsonData>() {
            @Override
            public void onResponse(Call<jsonData> call, Response<jsonData> response) {
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onFailure(Call<jsonData> call, Throwable t) {
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Like likeStory, but the video id is passed in; handleLikeClick passes AppState.videoListId
     * when unliking.
     */
    public void likeStoryWithId(int id, String liked) {
        APIService apiService = RetrofitClient.getRetrofit().create(APIService.class);
        jsonData data = new jsonData(AppState.userId, id, liked);
        Call<jsonData> call = apiService.likeStories(data.getUserId(), data.getVideoList_id(), data.isLiked());
        call.enqueue(new Callback<jsonData>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(Call<jsonData> call, Response<jsonData> response) {

            }

            @Override
            public void onFailure(Call<jsonData> call, Throwable t) {
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Extracts the downloaded archive and prepares its contents for VideoPreviewActivity.
     * onPreExecute switches the dialog to unzip mode, doInBackground unzips and scans the folder,
     * and onPostExecute closes the dialog and then either deletes an incomplete archive or opens
     * the preview.
     */
    public class UnzipVideoTask extends AsyncTask<Void, Void, Void> {
        /**
         * Folder the archive unpacks into; set in doInBackground and counted in onPostExecute.
         */
        File unzipFolder;
        @SuppressLint("LongLogTag")
        @Override
        public Void doInBackground(Void... params) {

            // Fresh lists on each run, so images from an earlier template are not kept.
            AppState.imageList = new ArrayList();
            AppState.imageItemsCopy = new ArrayList();
            AppState.imageList.clear();
            AppState.imageItemsCopy.clear();

            String assetUrl = AppState.videoAssert;
            String videoFileName = assetUrl.substring(assetUrl.lastIndexOf('/') + 1);
            File directory1 = new File(AppState.getDataDir(ActivityVideoView.instance));
            if (!directory1.exists()) {
                directory1.mkdirs();
            }
            String inPath = directory1 + "/" + videoFileName;
            new StringBuilder().append(AppState.getDataDir(ActivityVideoView.instance));

            try {
                // An unzip failure is printed, and the scan below still runs on whatever files
                // exist.
                ZipHelper.unzip(inPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The path is the data directory plus AppState.getFolderName of the archive name, then
            // python.json; it is set whether or not that file exists.
            AppState.pythonFilePath = AppState.getDataDir(instance) + AppState.getFolderName(videoFileName) + File.separator + "python.json";
            try {
                String dirPath = AppState.getDataDir(instance) + AppState.getFolderName(videoFileName) + File.separator;
                unzipFolder = new File(dirPath);

                if (unzipFolder.exists()) {
                    // listFiles does not guarantee any order, so the order of the image lists
                    // follows the file system.
                    for (File unzipFile : Objects.requireNonNull(unzipFolder.listFiles())) {
                        // Names are checked in order. The exact name output.mp4 becomes the
                        // preview video, names containing "img" become unchecked ModelImages added
                        // to both image lists, and names containing "python" set
                        // AppState.pythonJsonPath. A name containing both "img" and "python"
                        // counts as an image.
                        if (unzipFile.getName().equals("output.mp4")) {
                            videoUrl = unzipFile.getAbsolutePath();
                        } else if (unzipFile.getName().contains("img")) {
                            ModelImages imageItem = new ModelImages();
                            imageItem.setStr_folder(unzipFile.getAbsolutePath());
                            imageItem.setAl_image_checked(false);
                            AppState.imageList.add(imageItem);
                            AppState.imageItemsCopy.add(imageItem);
                        } else if (unzipFile.getName().contains("python")) {

                            try {
                                AppState.pythonJsonPath = unzipFile.getAbsolutePath();
                                // The JSON is only parsed; any failure is swallowed, with the path
                                // already stored.
                                JSONObject json = new JSONObject(FileHelper.readFile(unzipFile.getAbsolutePath()));
                            } catch (Throwable th) {
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Showing the dialog can fail once the activity window is gone; such failures are
            // swallowed.
            try {
                if (downloadDialog != null) {
                    downloadDialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
            } catch (Exception e) {
            }
            // The bar is hidden while unzipping because no progress is reported for that phase.
            progressBar.setVisibility(View.GONE);
            downloadTitleView.setText(R.string.unzip_title);
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onPostExecute(Void result) {

            downloadDialog.dismiss();

            // A complete template holds more than four extracted files
            if (unzipFolder.listFiles() == null || unzipFolder.listFiles().length <= 4) {
                // Too few files: the archive is deleted, so the next create tap finds no file and
                // downloads it again.
                Toast.makeText(instance, "Some Resources are Missing,Please Redownload", Toast.LENGTH_SHORT).show();
                String assetUrl = AppState.videoAssert;
                String videoFileName = assetUrl.substring(assetUrl.lastIndexOf('/') + 1);
                File directory1 = new File(AppState.getDataDir(ActivityVideoView.instance));
                if (!directory1.exists()) {
                    directory1.mkdirs();
                }
                String inPath = directory1 + "/" + videoFileName;
                File deleteFile = new File(inPath);
                if (deleteFile != null && deleteFile.exists()) {
                    deleteFile.delete();
                }
            } else if (unzipFolder.listFiles().length > 4) {
                try {
                    // On success the receiver is removed, so later connectivity changes do not
                    // start new downloads.
                    unregisterReceiver(connectivityReceiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // Opens the preview only while this screen is in the foreground; onResume sets 0
                // and onPause sets 1.
                if (AppState.activityState == 0) {

                    // Passes the extracted output.mp4 path when one was found, otherwise the
                    // original streaming URL, along with the sizes from AppState.
                    Intent videoIntent = new Intent(ActivityVideoView.instance, VideoPreviewActivity.class);
                    videoIntent.putExtra("videoUrlOnline", videoUrl);
                    videoIntent.putExtra("newWidth", AppState.newWidth);
                    videoIntent.putExtra("newHeight", AppState.newHeight);
                    videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        showInterstitialOrStart(ActivityVideoView.instance, videoIntent);

                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Runs downloadFile off the main thread. onPostExecute unzips only when the archive exists,
     * downloadProgress is at least 100 and downloadComplete is set; otherwise the dialog stays
     * open.
     */
    public class DownloadVideoTask extends AsyncTask<Void, Integer, ArrayList<String>> {

        @SuppressLint("LongLogTag")
        @Override
        protected ArrayList<String> doInBackground(Void... voids) {

            try {
                downloadFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @SuppressLint("LongLogTag")
        @Override
        protected void onPostExecute(final ArrayList<String> result) {
            super.onPostExecute(result);
            final String assetUrl = AppState.videoAssert;
            // Rebuilds the same archive path that downloadFile wrote to.
            videoFileName = assetUrl.substring(assetUrl.lastIndexOf('/') + 1);
            File directory = new File(AppState.getDataDir(instance));
            if (!directory.exists()) {
                directory.mkdirs();
            }
            String outPath = directory + "/" + videoFileName;
            File outFileDir = new File(outPath);
            if (outFileDir != null && outFileDir.exists() && downloadProgress >= 100 && downloadComplete) {

                downloadDialog.dismiss();
                new UnzipVideoTask().execute();
            }
        }

        /**
         * Refreshes AppState.totalLength on a separate thread, in the same way as onCreate.
         */
        @SuppressLint("LongLogTag")
        protected void onPreExecute() {
            super.onPreExecute();
            new Thread(() -> {
                try {
                    URL url = new URL(AppState.videoAssert);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    AppState.totalLength = conn.getContentLength();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
        }

        /**
         * Does nothing extra on cancel; cancelDownload closes the dialog itself.
         */
        protected void onCancelled() {

        }
    }

}
