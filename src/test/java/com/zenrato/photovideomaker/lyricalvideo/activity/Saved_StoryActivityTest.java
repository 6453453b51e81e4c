/*
 * Robolectric test of the saved-videos screen opened from the drawer, in three states: storage
 * permission not yet allowed, an empty folder, and a folder holding three mp4 files and a text
 * file. The videos are made by running ffmpeg, so it must be on the PATH. Their width and height
 * are registered with ShadowMediaMetadataRetriever, because Robolectric does not decode media.
 * setUp makes the folder named after the app, and tearDown deletes every file the test tracked,
 * leaving the folder itself.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import static com.zenrato.photovideomaker.lyricalvideo.activity.ListsHost.app;
import static com.zenrato.photovideomaker.lyricalvideo.activity.ListsHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrato.photovideomaker.lyricalvideo.AppHost;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.adconfig.AppConfig;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;
import com.zenrato.photovideomaker.lyricalvideo.model.ModelImages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Saved_StoryActivityTest {

    private File folder;
    /**
     * Every created file is added here so tearDown deletes it even when an assertion fails midway.
     */
    private final List<File> made = new ArrayList<>();

    @Before
    public void setUp() {
        // The screen lists this folder; the expected list below is read from the same place.
        folder = new File("/mnt/sdcard/" + app().getString(R.string.app_name));
        folder.mkdirs();
    }

    @After
    public void tearDown() {
        for (File f : made) f.delete();
    }

    /** A video the editor saved, made with ffmpeg, as Android's media decoder reports it. */
    private void video(String name, int width, int height) throws Exception {
        File file = new File(folder, name);
        made.add(file);
        // The lavfi color source produces a one-second solid clip of the given size. -nostdin
        // keeps ffmpeg from waiting on input, and -y overwrites a leftover file.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi", "-i",
                "color=c=teal:s=" + width + "x" + height + ":d=1", "-pix_fmt", "yuv420p", file.getPath()).start();
        // A missing ffmpeg throws IOException at start(), and a failed encode fails this exit-code
        // check.
        assertEquals(0, ffmpeg.waitFor());
        // Metadata is keyed by file path, so the screen's retriever finds these sizes for exactly
        // these files.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
    }

    /** My creations, opened from the drawer with storage allowed. */

    @Test
    public void noVideosShowTheNoDataTextThenSavedOnesAreListedInReverseOrderAndOneOpens() throws Exception {
        VideoMainActivity home = ListsHost.home(null);
        // storage not allowed yet: the request, interrupted, answers with nothing
        Saved_StoryActivity asking = ListsHost.drawer(home, R.id.mycreation);
        // Empty permission and result arrays are what an interrupted request delivers; the screen
        // must not then claim there is no data.
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(View.GONE, asking.findViewById(R.id.txtnodata).getVisibility());
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each drawer tap opens a fresh screen instance, now with storage allowed.
        Saved_StoryActivity empty = ListsHost.drawer(home, R.id.mycreation);
        assertTrue(AppHost.idleUntil(() -> empty.findViewById(R.id.txtnodata).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, empty.findViewById(R.id.rvdownloaditem).getVisibility());

        // Landscape, portrait and square sizes give each row different dimensions to carry
        // through.
        video("one.mp4", 320, 240);
        video("two.mp4", 240, 320);
        video("three.mp4", 320, 320);
        // A non-video file in the folder must not appear in the list.
        File notes = new File(folder, "notes.txt");
        made.add(notes);
        notes.createNewFile();
        List<String> expected = new ArrayList<>();
        // listFiles gives no guaranteed order, so the expected list follows whatever order the
        // file system yields, reversed and limited to mp4 files.
        for (File f : folder.listFiles()) if (f.getName().endsWith(".mp4")) expected.add(f.getPath());
        Collections.reverse(expected);

        Saved_StoryActivity screen = ListsHost.drawer(home, R.id.mycreation);
        RecyclerView list = screen.findViewById(R.id.rvdownloaditem);
        // The list is ready once it has an adapter and is visible; the no-data text is not checked
        // here.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE));
        List<String> shown = new ArrayList<>();
        for (ModelImages m : Saved_StoryActivity.videoList) shown.add(m.getStr_folder());
        assertEquals(expected, shown);

        // with no ad count set, the tap still opens the video
        AppConfig config = ServerConfig.helper;
        // The zero-count config is in place only for the tap and is restored at once. The preview
        // intent was already started, so it is read afterwards.
        ServerConfig.helper = ListsHost.noAdCount(config);
        row(list, 0).itemView.findViewById(R.id.image_thumbnail).performClick();
        ServerConfig.helper = config;
        Intent preview = AppHost.nextStarted(screen);
        assertEquals(ActivityVideoPreView.class.getName(), preview.getComponent().getClassName());
        assertEquals(expected.get(0), preview.getStringExtra("videoUrl_output"));
        ModelImages first = Saved_StoryActivity.videoList.get(0);
        // The preview gets the size stored on the first list entry, which comes from the metadata
        // registered for that file.
        assertEquals(first.getWidth(), preview.getIntExtra("newWidth", 0));
        assertEquals(first.getHeight(), preview.getIntExtra("newHeight", 0));
    }
}
