/*
 * Exercises the home screen's navigation drawer, its header and the how-to-use slides under
 * Robolectric. Drawer items are fired through the NavigationView menu by pick, which lets posted
 * work run with AppHost.settle and then reads the next activity the home started; each test checks
 * that intent's target, action or data. Dialogs are reached through ShadowDialog. The update test
 * changes the static store state of AppUpdateManager and restores it in a finally block, so later
 * tests start with no update available.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.zenrato.photovideomaker.lyricalvideo.AppHost;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * The Robolectric application, used for the package name, strings, drawables and the shared
     * preferences the home reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fires a drawer item as if tapped and returns what the home started; settle runs first so
     * work posted by the click has happened. Returns null when the item started nothing, as the
     * rating item shows.
     */
    private static Intent pick(VideoMainActivity home, int item) throws InterruptedException {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(item, 0);
        AppHost.settle();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; null when none
     * matches, which the update test uses to prove a message is absent.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void drawerItemsReachTheirResults() throws Exception {
        // startHome(true) yields a home with no terms screen pending, which is why the first pick
        // already returns the slides screen.
        VideoMainActivity home = AppHost.startHome(true);
        assertEquals(WelcomeActivity.class.getName(), pick(home, R.id.howtouse).getComponent().getClassName());
        assertEquals(Saved_StoryActivity.class.getName(), pick(home, R.id.mycreation).getComponent().getClassName());
        assertEquals(FavoriteActivity.class.getName(), pick(home, R.id.favourite).getComponent().getClassName());

        // Share wraps an ACTION_SEND in a chooser; the inner intent's text carries the store
        // details link for this package.
        Intent share = pick(home, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + app.getPackageName()));

        assertEquals("https://developer.example/zenrato/privacy-policy.html", pick(home, R.id.policy).getDataString());
        assertEquals("mailto:support@mail.example", pick(home, R.id.feedback).getDataString());
        // After all these picks the drawer is closed again.
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));

        // The header's edit icon is not a menu item, so it is clicked directly and the result read
        // straight from the shadow.
        home.findViewById(R.id.img_profile_edit).performClick();
        assertEquals(EditProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateUsAndTheFirstBackAskForARating() throws Exception {
        VideoMainActivity home = AppHost.startHome(true);
        // Rate us starts no activity and shows a rating dialog instead, so pick returns null.
        assertNull(pick(home, R.id.rateus));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.dialog_ratingbar)).setRating(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // With five stars the positive button opens this package's store page.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());

        // Back first closes an open drawer, and only the next one asks for a rating
        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(Gravity.START, false);
        home.onBackPressed();
        AppHost.settle();
        // The latest dialog is still the rate-us one, so this Back made no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        drawerLayout.closeDrawer(Gravity.START, false); // its closing slide ends
        home.onBackPressed();
        // With the drawer closed, Back now shows a new rating dialog.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.dialog_ratingbar)).setRating(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // With three stars the positive button opens the feedback mail address instead of the
        // store.
        assertEquals("mailto:support@mail.example", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void checkForUpdateFollowsTheStore() throws Exception {
        VideoMainActivity home = AppHost.startHome(true);
        try {
            pick(home, R.id.update);
            // With the default store state, Check for update shows no ready message.
            assertNull(find(home.getWindow().getDecorView(), "New update is ready!"));

            // The update is first available, then reported downloaded; settle lets the app react
            // and show the ready message with an Install action.
            AppUpdateManager.setStoreState(UpdateAvailability.UPDATE_AVAILABLE, InstallStatus.UNKNOWN);
            pick(home, R.id.update);
            AppUpdateManager.setStoreState(UpdateAvailability.UPDATE_AVAILABLE, InstallStatus.DOWNLOADED);
            AppHost.settle();
            assertNotNull(find(home.getWindow().getDecorView(), "New update is ready!"));
            // Tapping Install completes the update, so the store afterwards reports it installed
            // with nothing further available.
            find(home.getWindow().getDecorView(), "Install").performClick();
            AppHost.settle();
            // The listener's assertions run when the following settle delivers the success
            // callback.
            AppUpdateManagerFactory.create(app).getAppUpdateInfo().addOnSuccessListener(info -> {
                assertEquals(InstallStatus.INSTALLED, info.installStatus());
                assertEquals(UpdateAvailability.UPDATE_NOT_AVAILABLE, info.updateAvailability());
            });
            AppHost.settle();
        } finally {
            // The store state is static, so it is put back even when an assertion fails.
            AppUpdateManager.setStoreState(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN);
        }
    }

    @Test
    public void headerSignsInAndOut() throws Exception {
        VideoMainActivity home = AppHost.startHome(true);
        TextView login = home.findViewById(R.id.login);
        assertEquals(app.getString(R.string.Login), login.getText().toString());
        login.performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Login opens the sign-in screen and records the home as where sign-in began.
        assertEquals("VideoMainActivity", AppState.loginSource);

        // Writing the user straight into ymate_Pref takes the place of a finished sign-in; commit
        // makes the values readable before the next home starts.
        SharedPreferences prefs = app.getSharedPreferences("ymate_Pref", 0);
        prefs.edit().putInt("userId", 7).putString("name", "Asha").putString("email", "asha@mail.example")
                .putString("profile_img", "").commit();
        // sign-in ends by opening the home again, in place of the one it clears
        home.finish();
        // home is reassigned below, so the lambdas capture again instead; the new home reads the
        // saved user at start.
        VideoMainActivity again = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        home = again;
        login = home.findViewById(R.id.login);
        // Scrolls until no page is loading, so every page has arrived before the header and the
        // story count are read.
        ListsHost.scrollToEnd(home.findViewById(R.id.rv_allstories), () -> again.pageLoading);
        assertEquals(app.getString(R.string.Logout), login.getText().toString());
        assertEquals("Asha", ((TextView) home.findViewById(R.id.txtname)).getText().toString());
        assertEquals("asha@mail.example", ((TextView) home.findViewById(R.id.txtemail)).getText().toString());
        // no picture: a round tile with the name's first letter
        assertTrue(((ImageView) home.findViewById(R.id.img_profile)).getDrawable() instanceof TextDrawable);
        // The signed-in story count, compared with the count after signing out.
        int stories = AppState.videoList.size();

        // Tapping the same view signs out: the name is cleared, the email key removed, and the
        // Login text and icon come back.
        login.performClick();
        assertEquals("", AppState.userName);
        assertFalse(prefs.contains("email"));
        assertEquals(app.getString(R.string.Login), login.getText().toString());
        assertEquals(app.getDrawable(R.drawable.login).getConstantState(),
                ((ImageView) home.findViewById(R.id.loginimg)).getDrawable().getConstantState());
        // Waits until VideoMainActivity's static stories adapter is set before loading all pages
        // again; the signed-out list must then hold as many stories as the signed-in one.
        assertTrue(AppHost.idleUntil(() -> VideoMainActivity.storiesAdapter != null));
        ListsHost.scrollToEnd(home.findViewById(R.id.rv_allstories), () -> again.pageLoading);
        assertEquals(stories, AppState.videoList.size());
    }

    @Test
    public void howToUseShowsFourSlidesThenTheHome() throws Exception {
        WelcomeActivity welcome = AppHost.open(new Intent(app, WelcomeActivity.class));
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        Button next = welcome.findViewById(R.id.btn_next);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((LinearLayout) welcome.findViewById(R.id.layoutDots)).getChildCount());
        // Three taps on Next move from page 0 to pages 1, 2 and 3; on the last page Next reads
        // Start and Skip is gone.
        for (int page = 1; page < 4; page++) {
            next.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(app.getString(R.string.start), next.getText().toString());
        assertEquals(View.GONE, welcome.findViewById(R.id.btn_skip).getVisibility());
        // Start opens the home and finishes the slides screen.
        next.performClick();
        assertEquals(VideoMainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // On a fresh slides screen, Skip goes straight to the home from page 0.
        WelcomeActivity again = AppHost.open(new Intent(app, WelcomeActivity.class));
        again.findViewById(R.id.btn_skip).performClick();
        assertEquals(VideoMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
