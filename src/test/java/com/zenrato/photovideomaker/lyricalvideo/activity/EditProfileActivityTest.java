/*
 * Tests the profile editor reached from the drawer header's edit icon. profile builds a signed-in
 * home, sets the network state and grants storage before the click, then opens whatever the icon
 * started. One test picks a picture through the ACTION_PICK flow, saves, and downloads the
 * uploaded picture from the backend to compare its bytes; the other starts offline, sees an empty
 * name refused, then retries online. Both expect saving to end by starting the home.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import static com.zenrato.photovideomaker.lyricalvideo.activity.ListsHost.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenrato.photovideomaker.lyricalvideo.AppHost;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    /** The profile screen the drawer header's edit icon opens for a signed-in user. */
    private static EditProfileActivity profile(String name, boolean online) throws Exception {
        VideoMainActivity home = ListsHost.home(name);
        // The network state is set before the screen opens, so the screen's first check already
        // sees it.
        ListsHost.online(online);
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.img_profile_edit).performClick();
        return AppHost.open(AppHost.nextStarted(home));
    }

    /**
     * Fails unless the next activity the screen started is the home.
     */
    private static void assertHomeOpens(Activity screen) throws Exception {
        assertEquals(VideoMainActivity.class.getName(), AppHost.nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void newNameAndPickedPictureAreUploadedAndSaved() throws Exception {
        File picture = new File(app().getCacheDir(), "me.jpg");
        // Any bytes serve here, since the only check is that the uploaded picture comes back byte
        // for byte.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(picture.toPath(), bytes);
        EditProfileActivity screen = profile("Dee", true);
        EditText name = screen.findViewById(R.id.edit_username);
        assertEquals("Dee", name.getText().toString());

        name.setText("Dee Lane");
        // storage not allowed: the request, interrupted, answers with nothing and opens nothing
        shadowOf((Application) app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.rel_edit_profile).performClick();
        // The request code comes from the screen's own last permission request, so the result
        // reaches the branch that asked.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertNotEquals(Intent.ACTION_PICK, ListsHost.asked(screen).getAction());
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.rel_edit_profile).performClick();
        // With storage granted, the same tap starts ACTION_PICK directly.
        Intent pick = ListsHost.asked(screen);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result carries a URI that ListsHost.Media registers for the cached file, so the
        // screen can read the picture back.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ListsHost.Media.add(picture.getPath())));
        screen.findViewById(R.id.btnupdate).performClick();

        // Update sends the name and picture, saves both in AppState.preferences and opens the
        // home.
        assertHomeOpens(screen);
        assertEquals("Dee Lane", AppState.preferences.getString("name", ""));
        String url = AppState.preferences.getString("profile_img", "");
        // The saved picture URL must lie under the backend's pictures/ path; the message argument
        // shows the URL when it does not.
        assertTrue(url, url.startsWith(AppHost.start().baseUrl() + "pictures/"));
        // Fetching the URL with a plain OkHttpClient proves the file itself was uploaded, not
        // merely that a URL was saved.
        assertArrayEquals(bytes, new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes());
    }

    @Test
    public void offlineSendsNothingAndTheRetryOnlineSendsTheSavedNameForAnEmptyOne() throws Exception {
        EditProfileActivity screen = profile("Flo", false);
        // Offline, the no-internet card replaces the form.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_no_internet).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rel_layout).getVisibility());
        ((EditText) screen.findViewById(R.id.edit_username)).setText("");
        // An empty name is refused with a toast, and even after settle nothing has been started.
        screen.findViewById(R.id.btnupdate).performClick();
        assertEquals("Please Enter Username", ShadowToast.getTextOfLatestToast());
        AppHost.settle();
        assertNull(shadowOf(screen).getNextStartedActivity());

        ListsHost.online(true);
        // Try again, now online, hides the card and saves; the empty field gives way to the name
        // already saved, so the stored name stays the same.
        screen.findViewById(R.id.cv_try_again).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_no_internet).getVisibility());
        assertHomeOpens(screen);
        assertEquals("Flo", AppState.preferences.getString("name", ""));
    }
}
