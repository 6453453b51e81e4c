/*
 * Shared helpers for the list screens' Robolectric tests. They start the app through AppHost and,
 * when a user is wanted, create that user on the backend through APIService. The new id and
 * profile go into shared preferences so the home screen opens signed in. Screens are then reached
 * by tapping a home category, a drawer item or a menu item and opening the intent that tap
 * started. Network state is faked on the ConnectivityManager shadow, and the backend is read page
 * by page so a test can compare what a screen shows with what the server now holds.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenrato.photovideomaker.lyricalvideo.AppHost;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.adconfig.AppConfig;
import com.zenrato.photovideomaker.lyricalvideo.api.APIService;
import com.zenrato.photovideomaker.lyricalvideo.api.RetrofitClient;
import com.zenrato.photovideomaker.lyricalvideo.model.jsonData;
import com.zenrato.photovideomaker.lyricalvideo.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/** What the lists' tests share beside AppHost: a user, the backend's view, drawer taps, rows. */
final class ListsHost {

    private ListsHost() {
    }

    /**
     * The Robolectric application, used here for preferences and system services.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static APIService api() {
        // A new service proxy is built on every call, so these helpers keep no client state
        // between calls.
        return RetrofitClient.getRetrofit().create(APIService.class);
    }

    /** The app started to its home; with a name, as a Google user the backend knows, signed in before. */
    static VideoMainActivity home(String name) throws Exception {
        AppHost.start();
        if (name != null) {
            // The call runs synchronously with execute(), and its body's user id becomes the
            // signed-in id. A null body throws here and fails the test at once.
            int id = api().createUser(name, name + "@mail.example", "FB Not Used", "", 1).execute().body().getUser().getId();
            // commit() writes synchronously, so the preferences are in place before startHome
            // creates the home screen that reads them.
            app().getSharedPreferences("ymate_Pref", 0).edit().putInt("userId", id).putString("name", name)
                    .putString("email", name + "@mail.example").putString("profile_img", "").commit();
        }
        return AppHost.startHome(true);
    }

    /** The screen a tap on the home's category strip opens; categoryId 0 stands for all stories. */
    static RecentStoryView_UserWise category(String user, int index, Integer categoryId, boolean online) throws Exception {
        // The tap below goes to the category strip's child at index, which is a visible child view
        // rather than an adapter position.
        VideoMainActivity home = home(user);
        ((RecyclerView) home.findViewById(R.id.rv)).getChildAt(index).findViewById(R.id.rel_cat_bg).performClick();
        Intent intent = AppHost.nextStarted(home);
        // AppState.categoryId is overridden after the tap and before the screen is created; null
        // leaves the value as it stands.
        if (categoryId != null) AppState.categoryId = categoryId;
        // Connectivity is set after the intent is captured but before the screen opens, so the
        // screen's first load sees the chosen state.
        online(online);
        return AppHost.open(intent);
    }

    /** A list of the screen once it shows count rows. */
    static RecyclerView loaded(Activity screen, int id, int count) throws InterruptedException {
        RecyclerView list = screen.findViewById(id);
        // All three conditions must hold together: an adapter, exactly count rows and a visible
        // list. A list that shows more rows than count does not pass.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.getVisibility() == View.VISIBLE));
        return list;
    }

    /** The screen a drawer item opens. */
    static <T extends Activity> T drawer(VideoMainActivity home, int item) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Performing the menu action runs the drawer's item handler, as a tap would, and the
        // screen it started is then opened.
        return AppHost.open(AppHost.nextStarted(home));
    }

    /** Every story as the backend now gives it to the user, page after page. */
    static List<jsonData> stories(int userId) throws Exception {
        List<jsonData> all = new ArrayList<>();
        // Pages are numbered from 1, and the loop ends at the first empty page. For example, pages
        // of 4, 2 and 0 stories give 6 stories after three requests.
        for (int page = 1; ; page++) {
            List<jsonData> stories = api().getVideo_Uploaded_By_User(userId, 0, page).execute().body().getVideoList();
            if (stories.isEmpty()) return all;
            all.addAll(stories);
        }
    }

    /** The story as the backend now gives it to the user. */
    static jsonData story(int userId, int storyId) throws Exception {
        // The whole list is fetched again on each call, so a poll inside until() always sees the
        // backend's current state. The result is null when no story has that id.
        for (jsonData s : stories(userId)) {
            if (s.getVideoList_id() == storyId) return s;
        }
        return null;
    }

    /** The list scrolled to its end as a user scrolls it, until its screen's loader brings no later page. */
    static void scrollToEnd(RecyclerView list, BooleanSupplier loading) throws InterruptedException {
        int count;
        // Each pass remembers the row count, scrolls far past the end and waits for the loader to
        // settle. The loop stops once a pass adds no rows: with 6 stories and no further page, one
        // pass adds nothing and the loop ends.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null));
        do {
            count = list.getAdapter().getItemCount();
            // 100000 pixels is larger than any list here, so a single scroll reaches the bottom
            // and triggers the next-page load.
            list.scrollBy(0, 100000);
            assertTrue(AppHost.idleUntil(() -> !loading.getAsBoolean()));
        } while (count != list.getAdapter().getItemCount());
    }

    /** Runs the main looper until the backend (or the screen) shows done. */
    static boolean until(Callable<Boolean> done) throws InterruptedException {
        return AppHost.idleUntil(() -> {
            try {
                return done.call();
            } catch (Exception e) {
                // A checked exception from the check fails the test at once instead of being read
                // as "not done yet".
                throw new AssertionError(e);
            }
        });
    }

    /** The screen another app's screen was asked to answer (Google, Facebook, the gallery). */
    static Intent asked(Activity screen) {
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The same start is also in the plain started-activity queue; popping it here keeps a
        // later AppHost.nextStarted from returning this intent.
        shadowOf(screen).getNextStartedActivity();
        return asked;
    }

    /** The row at an adapter position, scrolled into view. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        // A one-element array carries the holder out of the lambda. The method returns null if the
        // position is never bound while idling.
        RecyclerView.ViewHolder[] row = new RecyclerView.ViewHolder[1];
        AppHost.idleUntil(() -> (row[0] = list.findViewHolderForAdapterPosition(position)) != null);
        return row[0];
    }

    /** The server config as it is, but with an AdMob ad count of 0, which the ad counter rule divides by. */
    static AppConfig noAdCount(AppConfig config) {
        // The config is copied through a Gson JSON tree, so every other field keeps its value and
        // the passed config is left unchanged.
        JsonObject zero = new Gson().toJsonTree(config).getAsJsonObject();
        zero.addProperty("adMobCount", 0);
        return new Gson().fromJson(zero, AppConfig.class);
    }

    static void online(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes the device look online; a null active network makes it
        // look offline.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Android's media store as a picker's answer reaches it: one image row for a file. */
    public static class Media extends ContentProvider {
        /**
         * Robolectric creates the provider instance itself, so the path is static to reach
         * query(). Only one file can be served at a time.
         */
        static String path;

        static Uri add(String file) {
            path = file;
            // The provider is registered under the media store's authority, so content-resolver
            // queries on media URIs reach this stub.
            Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
            // query() ignores the URI, so the appended id only has to form a valid image URI.
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // addRow needs one value per column, so this answers only one-column projections; that
            // column gets the path.
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
