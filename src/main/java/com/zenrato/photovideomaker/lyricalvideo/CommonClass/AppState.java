/*
 * Process-wide static state shared by the app's screens, plus helpers for storage paths, screen
 * size and the read-storage permission. Fields are read and written directly, with no locking and
 * no saving. Values last only as long as the process and start again from these initial values in
 * a new one. appContext must be assigned before getFolderPath runs or FileUtils is first loaded.
 */
package com.zenrato.photovideomaker.lyricalvideo.CommonClass;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.model.ModelImages;
import com.zenrato.photovideomaker.lyricalvideo.model.jsonData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * State the screens share while the app runs, and small helpers they call. Strings that are
 * compared before any write start as "".
 */
public class AppState {

    // Signed-in user, from the prefs file "ymate_Pref"; "" name and email mean signed out
    public static int userId;
    public static String userName = "";
    public static String userEmail = "";
    public static String profileImageUrl = "";
    /**
     * Neither is opened here; code that uses them must assign them first.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    public static boolean isLoggedOut;

    // Screens and display
    public static Context appContext;
    public static Activity activity;
    public static Activity mainActivity;
    public static Activity homeActivity;
    /**
     * VideoPreviewActivity assigns itself here in onCreate.
     */
    public static Activity currentActivity;
    public static String currentScreen = "";
    public static int activityState;
    public static boolean isConnected;
    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static int densityDpi;
    public static int welcomeShown;
    public static String appVersion = "";

    // Sign-in origin and the like or favourite to replay after it
    public static String loginSource = "";
    public static String mainAction = "";
    public static String favoriteAction = "";
    public static String videoViewAction = "";
    public static String clickType = "";
    public static int loginRefreshFlag;
    public static int loginFrom;
    public static int pendingAction;
    public static int openFrom;
    public static String pendingLike = "";
    public static String pendingFavourite = "";

    // Lists: home stories, categories, a category's stories, search results, favourites
    public static ArrayList<jsonData> videoList = new ArrayList<>();
    public static ArrayList<jsonData> categories = new ArrayList<>();
    public static ArrayList<jsonData> storyList = new ArrayList<>();
    public static ArrayList<jsonData> searchStoryList = new ArrayList<>();
    public static ArrayList<jsonData> recentStories = new ArrayList<>();
    public static ArrayList<jsonData> favoriteStories = new ArrayList<>();
    /**
     * Arrays.asList gives a fixed-size list: entries can be replaced, but adding or removing
     * throws UnsupportedOperationException.
     */
    public static List<Integer> placeholderBackgrounds = Arrays.asList(
            R.drawable.bg_placeholder_1, R.drawable.bg_placeholder_2,
            R.drawable.bg_placeholder_3, R.drawable.bg_placeholder_4);
    public static int selectedCategory;
    public static int activePage;
    public static int viewMode;
    public static int categoryId;
    public static String categoryName = "";
    public static int selectedCategoryId;
    public static String searchText = "";

    // The story chosen in a grid, handed to the template screen
    public static int videoListId;
    public static int selectedVideoId;
    public static int selectedIndex;
    public static String likeStatus = "";
    public static String favStatus = "";
    public static String videoAssert = "";
    public static int newWidth;
    public static int newHeight;
    public static int adapterPosition;
    public static int clickedPosition;
    public static String videoListName = "";
    public static String videoName = "";
    public static String selectedVideoName = "";
    public static int duration;
    public static int videoDuration;
    public static int selectedVideoDuration;
    public static int videoWidth;
    public static int videoHeight;

    // Template download and editor
    public static boolean resumeDownload;
    public static long totalLength;
    /**
     * VideoPreviewActivity parses this file, and the folder holding it is the base for the
     * template's static input paths.
     */
    public static String pythonFilePath = "";
    public static String pythonJsonPath = "";
    public static String createTag = "";
    /**
     * Set to the rendered file's path after a render succeeds.
     */
    public static String videoAudioPath = "";
    /**
     * True while a render runs. It blocks a second render and the music picker, keeps the preview
     * paused, and makes back kill the render.
     */
    public static boolean isCrafting;
    /**
     * VideoPreviewActivity sorts this into slot order, and item i supplies slot i's image in the
     * render command. imageItemsCopy is sorted the same way.
     */
    public static ArrayList<ModelImages> imageList = new ArrayList<>();
    public static ArrayList<ModelImages> imageItemsCopy = new ArrayList<>();
    public static int currentIndex;
    public static int selectedPosition;
    public static int currentImageIndex;
    public static int canvasWidth;
    public static int canvasHeight;
    public static boolean previewChanged;
    public static boolean previewReset;
    public static boolean imageChanged;
    public static boolean isSelectionMode;
    public static boolean isListChanged;
    public static boolean isEditMode;
    public static String appFolder = "Edit";

    // Music
    public static String musicPath = "";
    public static int pageSize = 20;
    public static int minDuration = 10;
    /**
     * customMusicSelected makes the render use musicPath in place of the template's "music" input.
     * Opening a template resets it to false and sets defaultMusicSelected to true.
     */
    public static boolean customMusicSelected;
    public static boolean defaultMusicSelected;

    /** The folder templates are downloaded and unzipped into, ending in a separator. */
    public static String getDataDir(Context context) {
        // Ends with a separator so a folder name can be appended directly, as getFolderPath does.
        return context.getExternalFilesDir(null).getAbsolutePath() + File.separator;
    }

    /** "story.zip" gives "story". */
    public static String getFolderName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Cuts at the last dot, so "a.b.zip" gives "a.b". dot > 0 keeps names with no dot, or only
        // a leading one such as ".nomedia", whole.
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    public static String getFolderPath(String folder) {
        // Uses appContext, which must already be set. "story" gives the data folder plus "story",
        // with no trailing separator.
        return getDataDir(appContext) + folder;
    }

    public static int getScreenWidth() {
        // System resources need no context and report the whole display in pixels.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** True when the photos can be read; otherwise asks for the permission and gives false. */
    public static boolean checkPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Returns before the user answers. The answer arrives in the activity's
        // onRequestPermissionsResult with request code 0, so the caller must check again later.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        return false;
    }

    /** An action started from a screen goes on only while the screen is not closing. */
    public static boolean isActionAllowed(Activity activity) {
        return !activity.isFinishing();
    }

    /** Height of the system navigation bar, which the screen's layout leaves free. */
    public static int getExtraSpacing(Activity activity) {
        Resources res = activity.getResources();
        // Looks the framework dimension up by name. getIdentifier gives 0 when no such resource
        // exists, and 0 pixels is then returned.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
