/*
 * Shows a finished video in a looping ExoPlayer preview and lets the user share it, return home or
 * go back, with optional banner and interstitial ads chosen by ServerConfig.helper. onCreate reads
 * the video path and size from the launch intent, sets up the banner and the views, and sizes the
 * video card once the first layout pass has run. It then starts a short task that hides the
 * loading overlay and builds the player with preparePlayer. Playback state is shared through the
 * player field, the isPlaying flag and the play and pause icons, and every lifecycle and click
 * method updates them together. Sharing sends the file through a FileProvider content URI, and
 * leaving the screen goes through AdManager's interval-based interstitials.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.ads.AdSize;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.ads.AdManager;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;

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

import java.io.File;
import java.util.ArrayList;

public class ActivityVideoPreView extends AppCompatActivity implements View.OnClickListener {

    TextView backupText;
    ImageView backIcon, moreIcon;
    String videoPath;
    ImageView playIcon,pauseIcon,instagramIcon,facebookIcon,whatsappIcon;
    /**
     * The playback state that togglePlayback flips. It starts true because preparePlayer starts
     * playback at once.
     */
    boolean isPlaying=true;
    Button fullPlayerButton;
    FrameLayout adLayout;
    RelativeLayout customProgressLayout;
    ProgressBar progressBar;
    /**
     * Set to true on the first STATE_READY from the player.
     */
    boolean isReady=false;
    PlayerView playerView;
    SimpleExoPlayer player;
    /**
     * The start position used to rewind when playback ends. It is reset to 0 there.
     */
    long position;
    int windowIndex;
    /**
     * newWidth and newHeight are the source video size from the launch intent and default to 0;
     * selectedHeight is the measured height of the Selected_images layout.
     */
    int newWidth,newHeight,selectedHeight;
    Intent launchIntent;
    CardView videoCard;
    RelativeLayout selectedImagesLayout;
    /**
     * Set only when a banner is loaded in onCreate, so it stays null when banners are off or setup
     * throws. The layout listener checks it for that case.
     */
    private AdSize adSize;

    /**
     * Sets the same defaults as the field initializers: start playing, not ready, and seek target
     * 0 in window 0.
     */
    public ActivityVideoPreView()
    {
        this.isPlaying = true;
        this.isReady = false;
        this.position = 0L;
        this.windowIndex = 0;
    }

    /**
     * Opened from the saved videos, no editor has set AppState.currentActivity: this screen
     * starts home itself.
     */
    private void goHome(View v) {
        Intent resultIntent = new Intent(getApplicationContext(), VideoMainActivity.class);
        launchWithAd(AppState.currentActivity != null ? AppState.currentActivity : this, resultIntent);
    }
    
    /**
     * The primary interval is tested first, so a count that divides both intervals gets the
     * primary ad. For example, count 6 with intervals 3 and 2 uses the primary ad. An interval of
     * zero throws ArithmeticException, and the destination is then started without an ad, as it
     * is when ServerConfig.helper is null.
     */
    private void launchWithAd(Activity sourceActivity, Intent destinationIntent) {
        if (ServerConfig.helper != null) {
            try {
                long count = AdManager.getInstance().incrementAdCounter();
                if (count % ServerConfig.helper.getAdMobCount() == 0) {
                    AdManager.getInstance().showInterstitialAndStart(sourceActivity, destinationIntent);
                } else if (count % ServerConfig.helper.getGgxCount() == 0) {
                    AdManager.getInstance().showAdManagerInterstitialAndStart(sourceActivity, destinationIntent);
                } else {
                    sourceActivity.startActivity(destinationIntent);
                }
            } catch (Exception ignored){
                sourceActivity.startActivity(destinationIntent);
            }
        } else {
            sourceActivity.startActivity(destinationIntent);
        }
        // This runs even when showing failed, so the preview closes either way.
        finish();
    }

    /**
     * Shares the video with one app, chosen by its package name. The file path becomes a content
     * URI from the app's FileProvider, and the read-grant flag lets the receiving app open it. The
     * three share methods differ only in the package and the toast text.
     */
    private void shareToFacebook(View v) {

        // Does nothing unless AppState.isActionAllowed returns true for this activity.
        if (AppState.isActionAllowed(this))
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.facebook.katana");

            File f = new File(videoPath);
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.zenrato.photovideomaker.lyricalvideo"+".fileprovider", f);

            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("video/*");

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
            try {
                // setPackage limits the intent to one app, so startActivity throws
                // ActivityNotFoundException when that app is not installed. The toast handles that
                // case.
                startActivity(intent);
            } catch (ActivityNotFoundException unused) {
                Toast.makeText(getApplicationContext(), "Facebook have not been installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as shareToFacebook: a content URI with read permission, limited to one package,
     * and a toast if that package is missing.
     */
    private void shareToWhatsapp(View v) {
        if (AppState.isActionAllowed(this)) {
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            File videoFile = new File(videoPath);
            Uri videoUri = FileProvider.getUriForFile(getApplicationContext(), "com.zenrato.photovideomaker.lyricalvideo"+".fileprovider", videoFile);
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            whatsappIntent.setType("video/*");
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
            try {
                startActivity(whatsappIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as the other single-app shares, sent to the Instagram package.
     */
    private void shareToInstagram(View v) {
        if (AppState.isActionAllowed(this)) {
            Intent instagramIntent = new Intent(Intent.ACTION_SEND);
            File videoFile = new File(videoPath);
            Uri videoUri = FileProvider.getUriForFile(getApplicationContext(), "com.zenrato.photovideomaker.lyricalvideo"+".fileprovider", videoFile);
            instagramIntent.setPackage("com.instagram.android");
            instagramIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            instagramIntent.setType("video/*");
            instagramIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            instagramIntent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
            try {
                startActivity(instagramIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Instagram have not been installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void shareToMore(View v)
    {
        if (AppState.isActionAllowed(this)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            File f = new File(videoPath);
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.zenrato.photovideomaker.lyricalvideo"+".fileprovider", f);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
            // createChooser always shows a picker, even when there is a default handler for the
            // send intent.
            startActivity(Intent.createChooser(intent, "Share Video"));
        }
    }


    @SuppressLint("LongLogTag")
    public void togglePlayback() {
        if (this.isPlaying) {
            this.isPlaying = false;
            pausePlayback();
        } else {
            this.isPlaying = true;
            resumePlayback();
        }
    }

    @SuppressLint({"WrongConstant", "LongLogTag"})
    public void pausePlayback() {
        if (player != null) {
            pauseIcon.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            player.setPlayWhenReady(false);
        }
    }

    @SuppressLint({"WrongConstant", "LongLogTag"})
    public void resumePlayback() {
        playIcon.setVisibility(View.GONE);
        pauseIcon.setVisibility(View.VISIBLE);
        try {
            player.setPlayWhenReady(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    public void pausePlayer() {
        if (player != null) {
            pauseIcon.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            player.setPlayWhenReady(false);
        }
    }

    @SuppressLint({"WrongConstant", "ClickableViewAccessibility"})
    public void preparePlayer() {
        playerView.setVisibility(View.VISIBLE);
        try {
            Uri videoUri = Uri.parse(this.videoPath);
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector()).build();
            // The user agent for the data source is built from the app_name string resource.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getResources().getString(R.string.app_name)));
            player.prepare(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri));
            // REPEAT_MODE_ALL makes the preview loop instead of stopping at the end.
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            playerView.setPlayer(player);
            player.addListener(new Player.EventListener() {

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                    Player.EventListener.super.onRepeatModeChanged(repeatMode);
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                }

                @Override
                public void onSeekProcessed() {

                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int reason) {
                }

                @Override
                public void onIsPlayingChanged(boolean playing) {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    Player.EventListener.super.onLoadingChanged(isLoading);
                }

                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {
                    Player.EventListener.super.onTimelineChanged(timeline, reason);
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                }

                @SuppressLint({"WrongConstant", "SwitchIntDef"})
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    try {
                        // The player field can be null by the time a state change is delivered,
                        // and then the event is ignored.
                        if (player==null)
                            return;
                        if (playbackState==Player.STATE_READY)
                        {
                            if (isReady==false)
                                isReady=true;
                            progressBar.setVisibility(View.GONE);
                            // Playing again after buffering: the pause icon hidden then comes back.
                            if (playWhenReady)
                                pauseIcon.setVisibility(View.VISIBLE);
                        }
                        else if (playbackState==Player.STATE_BUFFERING)
                        {
                            progressBar.setVisibility(View.VISIBLE);
                            pauseIcon.setVisibility(View.GONE);
                        }
                        else if (playbackState==Player.STATE_ENDED)
                        {
                            // At the end of playback, seeks back to the start of windowIndex and
                            // pauses. isPlaying is set to false so that the next tap on the
                            // full-player button resumes from the beginning.
                            position=0;
                            player.seekTo(windowIndex, position);
                            player.setPlayWhenReady(false);
                            isPlaying=false;
                            pausePlayer();
                        }
                    }
                    catch (Error notReadyExcyemption) {
                    }
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
                }
            });
            // Playback begins once the player is ready. Until then STATE_BUFFERING shows the
            // progress bar.
            player.setPlayWhenReady(true);
            // RESIZE_MODE_FIT keeps the video's aspect ratio inside playerView and letterboxes it
            // within the card that onCreate sized.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        try {
            VideoPreviewActivity.progress = 0;
            pausePlayback();
            try {
                // Calls setPlayWhenReady directly, and only a NullPointerException from a null
                // player is caught here.
                player.setPlayWhenReady(false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // An ad on back is tried only when getAdOnBack returns exactly "1". The primary
            // interval is tested before the ad-manager interval, as in launchWithAd.
            if (ServerConfig.helper != null && ServerConfig.helper.getAdOnBack().equals("1")) {
                long count = AdManager.getInstance().incrementAdCounter();
                if (count % ServerConfig.helper.getAdMobCount() == 0) {
                    AdManager.getInstance().showInterstitialAndFinish(this);
                } else if (count % ServerConfig.helper.getGgxCount() == 0) {
                    AdManager.getInstance().showAdManagerInterstitialAndFinish(this);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
        catch (Exception e)
        {
            // Any failure finishes the activity without an ad, including a zero interval
            // (ArithmeticException) or a null getAdOnBack result. This way back never leaves the
            // user on this screen.
            finish();
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        if (view.getId() == R.id.bt_full_player) {
            togglePlayback();
        } else if (view.getId() == R.id.ib_icon_back) {
            onBackPressed();

        }
    }

    @Override
    @SuppressLint("LongLogTag")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_play_preview);
        adLayout = findViewById(R.id.adrelative);
        launchIntent = getIntent();
        // Width and height default to 0 when the extras are missing. The layout listener then
        // divides by zero, and its catch block leaves the card at its XML size.
        newWidth = launchIntent.getIntExtra("newWidth", 0);
        newHeight = launchIntent.getIntExtra("newHeight", 0);
        videoPath = launchIntent.getStringExtra("videoUrl_output");
        try {
            FrameLayout adViewAdaptiveBanner = findViewById(R.id.adViewAdaptiveBanner);
            // A banner mode of 1 loads the primary banner and 2 loads the ad-manager banner. Any
            // other value, or a null helper, hides the banner container. An exception here leaves
            // adSize null.
            if (ServerConfig.helper != null && ServerConfig.helper.getBannerOnFinalVideoPreview() == 1) {
                adSize = AdManager.getInstance().getAdSize(ActivityVideoPreView.this, adViewAdaptiveBanner);
                AdManager.getInstance().loadBannerAd(ActivityVideoPreView.this, adViewAdaptiveBanner, adSize);
                adViewAdaptiveBanner.setVisibility(View.VISIBLE);
            } else if (ServerConfig.helper != null && ServerConfig.helper.getBannerOnFinalVideoPreview() == 2) {
                adSize = AdManager.getInstance().getAdSize(ActivityVideoPreView.this, adViewAdaptiveBanner);
                AdManager.getInstance().loadAdManagerBannerAd(ActivityVideoPreView.this, adViewAdaptiveBanner, adSize);
                adViewAdaptiveBanner.setVisibility(View.VISIBLE);
            } else {
                adViewAdaptiveBanner.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        customProgressLayout = findViewById(R.id.rel_custome_progress_bar);
        RelativeLayout rl_playOrPause=findViewById(R.id.rel_play);
        progressBar=findViewById(R.id.pb_loader);
        pauseIcon=findViewById(R.id.iv_pause);
        playIcon=findViewById(R.id.iv_play);
        playerView=findViewById(R.id.pv_video_player);
        fullPlayerButton=findViewById(R.id.bt_full_player);
        backIcon=findViewById(R.id.ib_icon_back);
        facebookIcon=findViewById(R.id.share_facebook);
        whatsappIcon=findViewById(R.id.share_whatsapp);
        instagramIcon=findViewById(R.id.share_instagram);
        moreIcon=findViewById(R.id.share_more);
        videoCard=findViewById(R.id.cardview_frm_vid);
        selectedImagesLayout=findViewById(R.id.Selected_images);
        facebookIcon.setOnClickListener(view -> shareToFacebook(view));
        whatsappIcon.setOnClickListener(view -> shareToWhatsapp(view));
        instagramIcon.setOnClickListener(view -> shareToInstagram(view));
        moreIcon.setOnClickListener(view -> shareToMore(view));
        fullPlayerButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        backupText=findViewById(R.id.txt_backup);
        backupText.setOnClickListener(view -> goHome(view));
        // The card's size depends on the measured height of Selected_images, which is known only
        // after layout. The listener removes itself first, so the sizing runs once.
        selectedImagesLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    selectedImagesLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    selectedHeight = selectedImagesLayout.getMeasuredHeight();
                    RelativeLayout.LayoutParams parms;
                    int statusBarPadding;
                    int adsPadding;
                    // The vertical space reserved above and below the video depends on the banner.
                    // With no banner configured, it uses the status-bar spacing and the extra
                    // spacing from AppState. With a banner configured but no usable adSize, it
                    // also reserves spacing_banner_ads. With a measured banner, it adds the banner
                    // height and a fixed 100.
                    if (ServerConfig.helper == null || ServerConfig.helper.getBannerOnFinalVideoPreview() == 0) {
                        statusBarPadding = (int) getResources().getDimension(R.dimen.spacing_height);
                        adsPadding = AppState.getExtraSpacing(ActivityVideoPreView.this);
                    } else if (ActivityVideoPreView.this.adSize == null || ActivityVideoPreView.this.adSize.getHeight() == 0) {
                        statusBarPadding = (int) getResources().getDimension(R.dimen.spacing_height);
                        adsPadding = AppState.getExtraSpacing(ActivityVideoPreView.this)
                                  + (int) getResources().getDimension(R.dimen.spacing_banner_ads);
                    } else {
                        statusBarPadding =
                                (int) getResources().getDimension(R.dimen.spacing_height) +
                                        AppState.getExtraSpacing(ActivityVideoPreView.this)
                                        + ActivityVideoPreView.this.adSize.getHeight();
                        adsPadding = 100;
                    }
                    int width, height;

                    float spacingHeight = statusBarPadding + adsPadding + (float) selectedHeight;
                    float spacingWidth = (float) ((int) getResources().getDimension(R.dimen.spacing_width));
                    // A landscape or square video fills the screen width less the side spacing,
                    // and its height follows the aspect ratio. For example, a 1080-pixel display
                    // with 60 pixels of spacing gives width 1020, and a 1280 by 720 video gets
                    // height 720 × 1020 / 1280 = 573 after integer division.
                    if (newWidth >= newHeight)
                    {
                        width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels - spacingWidth);
                        height = (newHeight * width) / newWidth;
                    } else {

                        // A portrait video fills the screen height less the reserved vertical
                        // space, and its width follows the aspect ratio. For example, a 2340-pixel
                        // height less 540 gives height 1800, and a 720 by 1280 video gets width
                        // 720 × 1800 / 1280 = 1012.
                        height = (int) (Resources.getSystem().getDisplayMetrics().heightPixels - spacingHeight );
                        width = (newWidth * height) / newHeight;

                        // The width is refitted when it exceeds the screen width less the side
                        // spacing.
                        if ((float) width > Resources.getSystem().getDisplayMetrics().widthPixels - spacingWidth) {
                            width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels - spacingWidth );
                            height = (newHeight * width) / newWidth;
                        }

                    }
                    // CENTER_IN_PARENT centers the resized card in its parent.
                    parms = new RelativeLayout.LayoutParams(width, height);
                    parms.addRule(RelativeLayout.CENTER_IN_PARENT);
                    videoCard.setLayoutParams(parms);
                }
                catch (Exception ignored)
                {

                }
            }
        });
        // The task only waits 200 ms in the background and then hides the loading overlay. The
        // player is built on the main thread right after the task starts.
        new PreviewLoadTask().execute();
        preparePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
        try {
            playIcon.setVisibility(View.GONE);
            // A null player throws here, and the exception is caught and printed.
            player.setPlayWhenReady(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        Toast.makeText(this.getApplicationContext(), "onRestoreInstanceState", Toast.LENGTH_SHORT).show();
        AppState.videoAudioPath = bundle.getString("video_audio_path");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPlaying = true;
        resumePlayback();
        try {
            playIcon.setVisibility(View.GONE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("video_audio_path", AppState.videoAudioPath);
    }

    @SuppressLint("StaticFieldLeak")
    public class PreviewLoadTask extends AsyncTask<Void, Integer, ArrayList<String>> {

        @Override
        @SuppressLint("LongLogTag")
        public ArrayList<String> doInBackground(Void... voidArr) {
            try {
                // The delay runs off the UI thread. An interrupt ends the wait early, and the
                // overlay is still hidden afterwards.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }

        @Override
        @SuppressLint({"LongLogTag", "CheckResult"})
        public void onPostExecute(ArrayList<String> arrayList) {
            super.onPostExecute(arrayList);
            // onPostExecute runs on the UI thread, so hiding the overlay here is done on the right
            // thread.
            customProgressLayout.setVisibility(View.GONE);
        }

        @Override
        @SuppressLint("LongLogTag")
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
}
