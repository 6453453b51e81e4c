/*
 * Robolectric tests that drive the sign-in screen with faked Google and Facebook results and check
 * what ends up in AppState, in preferences and on the backend. fromDrawer and google run the steps
 * shared by the tests: reach the screen from a signed-out home, tap Google, then answer the Intent
 * that screen started. The tests also check which screen opens next and that a like or favourite
 * tapped while signed out is replayed for the account that then signs in, and only for that
 * account.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import static com.zenrato.photovideomaker.lyricalvideo.activity.ListsHost.api;
import static com.zenrato.photovideomaker.lyricalvideo.activity.ListsHost.row;
import static com.zenrato.photovideomaker.lyricalvideo.activity.ListsHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrato.photovideomaker.lyricalvideo.AppHost;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.SignInActivity;
import com.zenrato.photovideomaker.lyricalvideo.model.jsonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /** The sign-in screen the drawer header opens on a signed-out home. */
    private static SignInActivity fromDrawer() throws Exception {
        // A null argument gives a home with nobody signed in, so the drawer's login entry opens
        // sign-in instead of logging out.
        VideoMainActivity home = ListsHost.home(null);
        home.findViewById(R.id.login).performClick();
        return AppHost.open(AppHost.nextStarted(home));
    }

    /** Google's screen answers the sign-in Intent with the account, or cancels (no email). */
    private static void google(SignInActivity screen, String name, String email) throws Exception {
        screen.findViewById(R.id.relative_layout_google_login).performClick();
        AppHost.settle();
        Intent asked = ListsHost.asked(screen);
        // The tap must start Google's sign-in action; the result is delivered against this same
        // Intent so the screen matches it to its request.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", asked.getAction());
        // A null email stands for a cancel: RESULT_CANCELED with no data; otherwise RESULT_OK
        // carrying the displayName and email extras.
        shadowOf(screen).receiveResult(asked, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                email == null ? null : new Intent().putExtra("displayName", name).putExtra("email", email));
    }

    @Test
    public void aCancelledSignInChangesNothingThenAGoogleAccountIsRegisteredSavedAndTheHomeOpens() throws Exception {
        SignInActivity screen = fromDrawer();
        google(screen, null, null);
        AppHost.settle();
        // 0 is the default when no id is stored, so the cancel registered no one.
        assertEquals(0, AppState.preferences.getInt("userId", 0));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The same screen is reused, so a cancel must leave it open and able to sign in again.
        google(screen, "Ann Lee", "ann@mail.example");

        Intent home = AppHost.nextStarted(screen);
        assertEquals(VideoMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The id kept in memory and the stored one must agree.
        assertEquals(AppState.userId, AppState.preferences.getInt("userId", 0));
        assertEquals("Ann Lee", AppState.preferences.getString("name", ""));
        assertEquals("ann@mail.example", AppState.userEmail);
        assertEquals("Logout", VideoMainActivity.loginText.getText().toString());
        // the backend knows the account: registering it again gives the same user
        assertEquals(AppState.userId, api().createUser("Ann Lee", "ann@mail.example", "FB Not Used", "", 1)
                .execute().body().getUser().getId());
    }

    @Test
    public void facebookProfileIsReadByItsIdAndTheTemplateScreenGetsItsPendingLike() throws Exception {
        ListsHost.home(null);
        // These are set as the template screen leaves them before opening sign-in, so the sign-in
        // knows where to return and which action to mark as pending.
        AppState.loginSource = "ActivityVideoView";
        AppState.videoViewAction = "Like";
        SignInActivity screen = AppHost.open(new Intent(ListsHost.app(), SignInActivity.class));
        screen.findViewById(R.id.relative_layout_facebook_login).performClick();
        // A Facebook result carries an id and first and last names but no email.
        shadowOf(screen).receiveResult(ListsHost.asked(screen), Activity.RESULT_OK, new Intent()
                .putExtra("id", "fb-77").putExtra("first_name", "Bo").putExtra("last_name", "Ray"));

        // Sign-in finishes only after the backend answers, so the main looper is idled until it
        // does.
        assertTrue(AppHost.idleUntil(screen::isFinishing));
        assertEquals("Bo Ray", AppState.userName);
        assertEquals("Mail Not Used", AppState.preferences.getString("email", ""));
        assertEquals("true", AppState.pendingLike);
        // The name differs from the first registration, yet the same user comes back, so the
        // account is matched on the Facebook id.
        assertEquals(AppState.userId, api().createUser("x", "Mail Not Used", "fb-77", "", 0).execute().body().getUser().getId());
    }

    @Test
    public void favouriteTappedSignedOutOnTheHomeGridIsReplayedAfterSignIn() throws Exception {
        VideoMainActivity home = ListsHost.home(null);
        jsonData first = AppState.videoList.get(0);
        // Tapping favourite while signed out opens sign-in from the home instead of saving.
        row(home.findViewById(R.id.rv_allstories), 0).itemView.findViewById(R.id.img_fav).performClick();
        SignInActivity screen = AppHost.open(AppHost.nextStarted(home));
        google(screen, "Di Fox", "di@mail.example");

        assertEquals(VideoMainActivity.class.getName(), AppHost.nextStarted(screen).getComponent().getClassName());
        // The replay reaches the backend asynchronously, so the story is polled for the new user.
        assertTrue(until(() -> "true".equals(ListsHost.story(AppState.userId, first.getVideoList_id()).isFavourites())));

        // logged out, another account signs in from the drawer: nothing is replayed for it
        home.findViewById(R.id.login).performClick();
        // The first tap on a signed-in home logs out; the second opens sign-in.
        home.findViewById(R.id.login).performClick();
        SignInActivity drawer = AppHost.open(AppHost.nextStarted(home));
        google(drawer, "Ed Moe", "ed@mail.example");
        assertEquals(VideoMainActivity.class.getName(), AppHost.nextStarted(drawer).getComponent().getClassName());
        AppHost.settle();
        // The pending favourite was used up by the first account, so the second one's copy stays
        // unset.
        assertEquals("false", ListsHost.story(AppState.userId, first.getVideoList_id()).isFavourites());
    }

    @Test
    public void likeTappedSignedOutInACategoryIsReplayedOnThatStoryAfterSignIn() throws Exception {
        RecentStoryView_UserWise category = ListsHost.category(null, 0, null, true);
        RecyclerView grid = ListsHost.loaded(category, R.id.rv_allstories, 3);
        jsonData second = AppState.storyList.get(1);
        row(grid, 1).itemView.findViewById(R.id.img_like).performClick();

        SignInActivity screen = AppHost.open(AppHost.nextStarted(category));
        // The category screen records itself as the login source, and that decides where sign-in
        // returns.
        assertEquals("RecentStoryView_UserWise", AppState.loginSource);
        google(screen, "Cy Dee", "cy@mail.example");

        Intent back = AppHost.nextStarted(screen);
        assertEquals(RecentStoryView_UserWise.class.getName(), back.getComponent().getClassName());
        // The id is copied once, so the polled check and the likes check ask about the same user.
        int userId = AppState.userId;
        assertTrue(until(() -> "true".equals(ListsHost.story(userId, second.getVideoList_id()).isLiked())));
        // The like adds exactly one to the count read before the tap.
        assertEquals(second.getLikes() + 1, ListsHost.story(userId, second.getVideoList_id()).getLikes());
    }
}
