/*
 * Covers the home screen end to end: reaching it from the splash, the story grid with its pages
 * and native-ad slots, categories, search and sorting, the first-run terms screen, the
 * app-not-live dialog, liking after sign-in, and failed requests. Most tests start through
 * AppHost.startHome and read results from AppState, ServerConfig.helper and the activities each
 * action starts. Tests that change process-wide state, such as the api.base.url system property,
 * ServerConfig.helper or the OkHttp dispatcher's request limit, put it back afterwards, mostly in
 * a finally block.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.zenrato.photovideomaker.lyricalvideo.AppHost;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.SignInActivity;
import com.zenrato.photovideomaker.lyricalvideo.adapter.StoryGridAdapter;
import com.zenrato.photovideomaker.lyricalvideo.adapter.VideoGridAdapter;
import com.zenrato.photovideomaker.lyricalvideo.adconfig.AppConfig;
import com.zenrato.photovideomaker.lyricalvideo.api.APIService;
import com.zenrato.photovideomaker.lyricalvideo.api.RetrofitClient;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;
import com.zenrato.photovideomaker.lyricalvideo.model.jsonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Story names in list order, so two lists compare by both content and order.
     */
    private static List<String> names(List<jsonData> stories) {
        List<String> names = new ArrayList<>();
        for (jsonData story : stories) names.add(story.getVideoList_Name());
        return names;
    }

    private static RecyclerView grid(Activity home) {
        return home.findViewById(R.id.rv_allstories);
    }

    @Test
    public void startReachesTheHomeWithTheBackendsStories() throws Exception {
        // A picture the backend serves, so the avatar can really load.
        String picture = AppHost.start().baseUrl() + "media/story1.jpg";
        app.getSharedPreferences("ymate_Pref", 0).edit().putInt("userId", 7).putString("name", "Asha")
                .putString("email", "asha@mail.example").putString("profile_img", picture).commit();
        // The user is saved before startHome, so the home shows them from its first start.
        VideoMainActivity home = AppHost.startHome(true);

        // the saved user, the fetched config (an interstitial that never fills did not hold the splash)
        assertEquals("Asha", AppState.userName);
        assertEquals("Asha", ((TextView) home.findViewById(R.id.txtname)).getText().toString());
        assertEquals(app.getString(R.string.Logout), ((TextView) home.findViewById(R.id.login)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rel_edit_profile).getVisibility());
        ImageView avatar = home.findViewById(R.id.img_profile);
        Object placeholder = app.getDrawable(R.mipmap.ic_launcher).getConstantState();
        // Waits until the avatar no longer holds the launcher-icon placeholder, then checks it is
        // not the letter tile used when there is no picture, so the picture at the saved URL has
        // loaded.
        assertTrue(AppHost.idleUntil(() -> avatar.getDrawable().getConstantState() != placeholder));
        assertFalse(avatar.getDrawable() instanceof TextDrawable);
        // These values come from the config fetched during the splash.
        assertEquals("1", ServerConfig.helper.getShowAmbLoad());
        assertFalse(ServerConfig.helper.getAmbInterId().isEmpty());

        // the grid shows the backend's first pages; scrolled to its end, the later pages after them
        List<jsonData> stories = ListsHost.stories(7);
        int shown = AppState.videoList.size();
        // Only the first pages arrive at start, so fewer stories show than the backend holds, and
        // those shown are its first stories in its order.
        assertTrue(shown < stories.size());
        assertEquals(names(stories.subList(0, shown)), names(AppState.videoList));
        // Scrolling waits out each page load until every story is listed in order, and the
        // back-to-top button is then shown.
        ListsHost.scrollToEnd(grid(home), () -> home.pageLoading);
        assertEquals(names(stories), names(AppState.videoList));
        assertEquals(View.VISIBLE, home.findViewById(R.id.btntop).getVisibility());
        RecyclerView categories = home.findViewById(R.id.rv);
        assertTrue(categories.getAdapter().getItemCount() >= 2);
        // one native-ad slot per interval of stories, on the config's positions
        int interval = ServerConfig.helper.getNativeOnHomeVideoListPosition();
        RecyclerView.Adapter<?> adapter = grid(home).getAdapter();
        // One ad slot follows every full interval of stories: with, say, 25 stories and an
        // interval of 10, the adapter holds 25 + 2 = 27 items. Position interval is the first ad,
        // type 1, and the position after it is a story again, type 0.
        assertEquals(stories.size() + stories.size() / interval, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(interval));
        assertEquals(0, adapter.getItemViewType(interval + 1));
        // the bottom banner gets no fill on the stand-in and its slot closes
        assertEquals(View.GONE, home.findViewById(R.id.adViewAdaptiveBanner).getVisibility());
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.sorting).isVisible());
    }

    @Test
    public void splashStaysWithAToastWhenTheBackendFails() throws Exception {
        String base = AppHost.start().baseUrl();
        try {
            // Nothing is expected to answer on port 1 of loopback, so the splash's request fails
            // and it shows the retry toast.
            System.setProperty("api.base.url", "http://127.0.0.1:1/");
            Activity splash = Robolectric.buildActivity(SplashScreen_Actvity.class).setup().get();
            AppHost.idleUntil(() -> ShadowToast.shownToastCount() == 1);
            assertEquals(app.getString(R.string.error_retry), ShadowToast.getTextOfLatestToast());

            // With the base URL moved under media/, the second splash ends with the no-connection
            // toast instead; the toast counts 1 and 2 tell the two cases apart.
            System.setProperty("api.base.url", base + "media/");
            Robolectric.buildActivity(SplashScreen_Actvity.class).setup();
            AppHost.idleUntil(() -> ShadowToast.shownToastCount() == 2);
            assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
            // The first splash started no next screen, so it stays put.
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            // The app takes its base URL from this property, so the backend's own is restored even
            // on failure.
            System.setProperty("api.base.url", base);
        }
    }

    @Test
    public void categoryAndSearchOpenTheCategoryScreen() throws Exception {
        VideoMainActivity home = AppHost.startHome(true);
        RecyclerView categories = home.findViewById(R.id.rv);
        // Tapping the second category opens the category screen in view mode 1, with that
        // category's id and name copied into AppState.
        categories.getChildAt(1).findViewById(R.id.rel_cat_bg).performClick();
        Intent category = AppHost.nextStarted(home);
        assertEquals(RecentStoryView_UserWise.class.getName(), category.getComponent().getClassName());
        assertEquals(1, AppState.viewMode);
        assertEquals(AppState.categories.get(1).getVidcat_id(), AppState.categoryId);
        assertEquals(AppState.categories.get(1).getVidcat_name(), AppState.categoryName);

        // Search opens the same screen in view mode 0.
        shadowOf(home).clickMenuItem(R.id.search);
        Intent search = AppHost.nextStarted(home);
        assertEquals(RecentStoryView_UserWise.class.getName(), search.getComponent().getClassName());
        assertEquals(0, AppState.viewMode);
    }

    @Test
    public void sortSheetOrdersTheGrid() throws Exception {
        VideoMainActivity home = AppHost.startHome(true);
        // All pages are loaded first, so the sorting covers every story.
        ListsHost.scrollToEnd(grid(home), () -> home.pageLoading);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(home.findViewById(R.id.bottom_sheet));
        shadowOf(home).clickMenuItem(R.id.sorting);
        AppHost.settle();
        // The sort menu item expands the bottom sheet.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        List<String> before = names(AppState.videoList);

        // Popular orders by views, highest first; picking an option also hides the sheet once
        // settled.
        home.findViewById(R.id.radio_Popular).performClick();
        for (int i = 1; i < AppState.videoList.size(); i++) {
            assertTrue(AppState.videoList.get(i - 1).getViews() >= AppState.videoList.get(i).getViews());
        }
        AppHost.settle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        // Latest and oldest order by the date string, newest first and oldest first.
        home.findViewById(R.id.radio_Latest).performClick();
        for (int i = 1; i < AppState.videoList.size(); i++) {
            assertTrue(AppState.videoList.get(i - 1).getVideoList_Date().compareTo(AppState.videoList.get(i).getVideoList_Date()) >= 0);
        }
        home.findViewById(R.id.radio_oldest).performClick();
        for (int i = 1; i < AppState.videoList.size(); i++) {
            assertTrue(AppState.videoList.get(i - 1).getVideoList_Date().compareTo(AppState.videoList.get(i).getVideoList_Date()) <= 0);
        }
        // Random keeps the same stories, only reordered.
        home.findViewById(R.id.radio_Random).performClick();
        assertTrue(names(AppState.videoList).containsAll(before) && AppState.videoList.size() == before.size());
        // the grid shows the sorted list
        AppHost.settle();
        // The first row's title matches the sorted list's first story, so the adapter shows
        // AppState.videoList as sorted.
        TextView first = ListsHost.row(grid(home), 0).itemView.findViewById(R.id.txt_Video_title);
        assertEquals(AppState.videoList.get(0).getVideoList_Name(), first.getText().toString());
    }

    @Test
    public void termsOnFirstRunAgreeIsKeptDisagreeClosesTheApp() throws Exception {
        // With startHome(false) the terms are not yet agreed, so the home opens the terms screen,
        // and disagreeing finishes both.
        VideoMainActivity home = AppHost.startHome(false);
        Activity terms = AppHost.open(AppHost.nextStarted(home));
        assertTrue(terms instanceof TermsActivity);
        terms.findViewById(R.id.disagree).performClick();
        assertTrue(terms.isFinishing() && home.isFinishing());

        // a home made again (as sign-in or the slides reopen it) gets its own grid
        VideoMainActivity again = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        // Waiting for the grid's adapter proves this home loads its own stories although the first
        // home finished.
        assertTrue(AppHost.idleUntil(() -> grid(again).getAdapter() != null));
        terms = AppHost.open(AppHost.nextStarted(again));
        terms.findViewById(R.id.agree).performClick();
        assertTrue(terms.isFinishing());
        assertFalse(again.isFinishing());
        // Agreeing stores app_conditions as true in the zenraTo preferences and finishes only the
        // terms screen, so a third home starts nothing.
        assertTrue(app.getSharedPreferences("zenraTo", 0).getBoolean("app_conditions", false));
        Activity third = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        AppHost.settle();
        assertNull(shadowOf(third).getNextStartedActivity());
    }

    @Test
    public void appNotLiveShowsOnlyTheUpdateDialog() throws Exception {
        // A config parsed from JSON with live_status 0 is set before the home is built, so the
        // home shows only the update dialog with that config's text.
        ServerConfig.helper = new Gson().fromJson("{\"live_status\":\"0\",\"update_dialouge_text\":\"Please update\","
                + "\"extra_app_link\":\"https://apps.example/lyricalvideo\"}", AppConfig.class);
        VideoMainActivity home = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please update", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button opens the config's extra_app_link, and the dialog stays showing, so
        // the home stays unusable.
        assertEquals("https://apps.example/lyricalvideo", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());
        ServerConfig.helper = null;
    }

    @Test
    public void aStoryAfterAnAdSlotIsTheOneLiked() throws Exception {
        VideoMainActivity home = AppHost.startHome(true);
        // With all pages loaded, the story at list index interval sits at adapter position
        // interval + 1, because the ad slot takes position interval; the row there must like that
        // story.
        int interval = ServerConfig.helper.getNativeOnHomeVideoListPosition();
        ListsHost.scrollToEnd(grid(home), () -> home.pageLoading);
        jsonData story = AppState.videoList.get(interval);
        grid(home).scrollToPosition(interval + 1);
        AppHost.settle();
        View row = grid(home).findViewHolderForAdapterPosition(interval + 1).itemView;

        // Signed out, the like tap opens sign-in and records the home and the Like action.
        row.findViewById(R.id.img_like).performClick();
        assertEquals(SignInActivity.class.getName(), AppHost.nextStarted(home).getComponent().getClassName());
        assertEquals("VideoMainActivity", AppState.loginSource);
        assertEquals("Like", AppState.mainAction);

        // A user is created through the API and written into AppState, so the second tap likes the
        // story for that user.
        AppState.userId = RetrofitClient.getRetrofit().create(APIService.class)
                .createUser("Asha", "asha@mail.example", "FB Not Used", "", 1).execute().body().getUser().getId();
        AppState.userName = "Asha";
        AppState.userEmail = "asha@mail.example";
        int likes = story.getLikes();
        row.findViewById(R.id.img_like).performClick();
        assertEquals("true", story.isLiked());
        int userId = AppState.userId;
        // The backend shows one more like and the liked flag for that user.
        assertTrue(ListsHost.until(() -> ListsHost.story(userId, story.getVideoList_id()).getLikes() == likes + 1));
        assertEquals("true", ListsHost.story(userId, story.getVideoList_id()).isLiked());
    }

    @Test
    public void withAZeroAdCountOrNoConfigTheTappedScreensStillOpen() throws Exception {
        VideoMainActivity home = AppHost.startHome(true);
        AppConfig config = ServerConfig.helper;
        try {
            // With the ad count zeroed, and later with no config at all, the category, video,
            // favourites and search screens must still open.
            ServerConfig.helper = ListsHost.noAdCount(config);
            View category = ((RecyclerView) home.findViewById(R.id.rv)).getChildAt(1).findViewById(R.id.rel_cat_bg);
            category.performClick();
            assertEquals(RecentStoryView_UserWise.class.getName(), AppHost.nextStarted(home).getComponent().getClassName());
            ListsHost.row(grid(home), 0).itemView.findViewById(R.id.image_thumbnail).performClick();
            assertEquals(ActivityVideoView.class.getName(), AppHost.nextStarted(home).getComponent().getClassName());
            FavoriteActivity favourites = ListsHost.drawer(home, R.id.favourite);
            // Back on the favourites screen finishes it.
            favourites.onBackPressed();
            assertTrue(favourites.isFinishing());

            ServerConfig.helper = null;
            category.performClick();
            assertEquals(RecentStoryView_UserWise.class.getName(), AppHost.nextStarted(home).getComponent().getClassName());
            shadowOf(home).clickMenuItem(R.id.search);
            assertEquals(RecentStoryView_UserWise.class.getName(), AppHost.nextStarted(home).getComponent().getClassName());
        } finally {
            // The shared config is restored even on failure.
            ServerConfig.helper = config;
        }
    }

    @Test
    public void aFailedCategoryRequestShowsTryAgainWhichLoadsThem() throws Exception {
        // the first home closes, so a later page of its own does not take the shared stories adapter
        AppHost.startHome(true).finish();
        // The home's requests go through Retrofit's OkHttpClient, so throttling its dispatcher
        // holds them.
        OkHttpClient client = (OkHttpClient) RetrofitClient.getRetrofit().callFactory();
        // A server socket on a free loopback port, backlog 1, whose connections never get a
        // response.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // a call that gets no answer holds the one request slot, so the home's request waits and is cancelled
            client.dispatcher().setMaxRequests(1);
            // The enqueued call with empty callbacks only occupies the single request slot.
            client.newCall(new Request.Builder().url("http://127.0.0.1:" + silent.getLocalPort() + "/").build()).enqueue(new Callback() {
                @Override public void onFailure(Call call, IOException e) { }
                @Override public void onResponse(Call call, Response response) { }
            });
            VideoMainActivity home = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
            // Cancelling every call, the waiting ones included, makes the home's category request
            // fail; the limit then goes back to OkHttp's default of 64.
            client.dispatcher().cancelAll();
            client.dispatcher().setMaxRequests(64);
            // The failure shows the no-internet card; Try again loads the grid and hides the card.
            assertTrue(AppHost.idleUntil(() -> home.findViewById(R.id.layout_no_internet).getVisibility() == View.VISIBLE));
            home.findViewById(R.id.cv_try_again).performClick();
            assertTrue(AppHost.idleUntil(() -> grid(home).getAdapter() != null));
            assertEquals(View.GONE, home.findViewById(R.id.layout_no_internet).getVisibility());
        } finally {
            client.dispatcher().setMaxRequests(64);
        }
    }

    @Test
    public void everyStoryHasARowBesideTheAdSlots() throws Exception {
        VideoMainActivity home = AppHost.startHome(true);
        // The same story is added 1 to 30 times, and both grid adapters are rebuilt for each
        // count.
        ArrayList<jsonData> stories = new ArrayList<>();
        for (int count = 1; count <= 30; count++) {
            stories.add(AppState.videoList.get(0));
            StoryGridAdapter homeGrid = new StoryGridAdapter(home);
            homeGrid.setData(stories, home);
            VideoGridAdapter categoryGrid = new VideoGridAdapter(home);
            categoryGrid.setData(stories, home);
            for (RecyclerView.Adapter<?> adapter : new RecyclerView.Adapter<?>[]{homeGrid, categoryGrid}) {
                int rows = adapter.getItemCount(), ads = 0;
                // Summing view types counts the ad slots, since stories are type 0 and ads type 1;
                // taking them away must leave exactly count story rows, and the last row must be a
                // story, never an ad.
                for (int position = 0; position < rows; position++) ads += adapter.getItemViewType(position);
                assertEquals(count, rows - ads);
                assertEquals(0, adapter.getItemViewType(rows - 1));
            }
        }
    }
}
