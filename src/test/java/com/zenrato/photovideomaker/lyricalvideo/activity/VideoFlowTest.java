/*
 * Robolectric tests for the path from a home story to the template screen, the editor, a real
 * render and the final preview. They run against the backend and a local ffmpeg. Helpers idle the
 * main looper while polling for background results, catch the next started screen of a given class
 * and create or probe media files with the ffmpeg and ffprobe commands. State passes between
 * screens through AppState fields, so each test sets or resets the fields it relies on before
 * acting. The download tests put partial, complete or broken template zips in the data dir to
 * check how they are completed, unzipped or rejected.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvenor.gallery.view.PickerActivity;
import com.sun.net.httpserver.HttpServer;
import com.zenrato.photovideomaker.lyricalvideo.AppHost;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.SignInActivity;
import com.zenrato.photovideomaker.lyricalvideo.adconfig.AppConfig;
import com.zenrato.photovideomaker.lyricalvideo.api.APIService;
import com.zenrato.photovideomaker.lyricalvideo.api.RetrofitClient;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;
import com.zenrato.photovideomaker.lyricalvideo.model.ModelImages;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Template screen, editor and render, final preview. */
@RunWith(RobolectricTestRunner.class)
public class VideoFlowTest {

    /**
     * Holds the media made by ffmpegFile; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void installApp() throws Exception {
        // Storage permissions are granted up front so no screen stops to ask for them.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the system's sticky connectivity broadcast, which starts the download
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A signed-out user for each test, since AppState outlives single tests.
        AppState.userName = AppState.userEmail = "";
        AppState.userId = 0;
    }

    /** From the launcher to the home (backend, ffmpeg installed), then a tap on its first story. */
    private ActivityVideoView templateScreen() throws Exception {
        return templateScreen(AppHost.startHome(true));
    }

    private ActivityVideoView templateScreen(VideoMainActivity home) throws Exception {
        RecyclerView grid = home.findViewById(R.id.rv_allstories);
        // Cleared so the wait below sees only the length found for this story's template.
        AppState.totalLength = 0;
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_thumbnail).performClick();
        ActivityVideoView screen = AppHost.open(AppHost.nextStarted(home));
        // A positive totalLength shows the screen has learned its template's download size.
        idleUntil(() -> AppState.totalLength > 0, 10000);
        return screen;
    }

    /** Create on the template screen; the editor as the screen opens it. */
    private VideoPreviewActivity createAndEdit(ActivityVideoView screen) {
        screen.findViewById(R.id.create_button).performClick();
        Intent editor = awaitStarted(screen, VideoPreviewActivity.class, 20000);
        // The editor is built from the Intent the template screen started, so it gets the same
        // extras.
        return Robolectric.buildActivity(VideoPreviewActivity.class, editor).setup().get();
    }

    @Test
    public void storyTemplateIsDownloadedEditedAndRenderedIntoTheFinalPreview() throws Exception {
        ActivityVideoView screen = templateScreen();
        VideoPreviewActivity editor = createAndEdit(screen);

        // the slot strip follows python.json
        RecyclerView strip = editor.findViewById(R.id.rv_images);
        // Two slots: the editor's list and the strip adapter must both match the images in
        // AppState, name by name.
        assertEquals(2, VideoPreviewActivity.imageList.size());
        assertEquals(2, strip.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(VideoPreviewActivity.imageList.get(i).getName(), new File(AppState.imageList.get(i).getStr_folder()).getName());
        }

        // a slot's plus opens the picker, which hands back its crop through AppState.imageList
        strip.measure(1000, 200);
        strip.layout(0, 0, 1000, 200);
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_plus).performClick();
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        // The tapped slot's index and width are left in AppState for the picker to read.
        assertEquals(1, AppState.currentIndex);
        assertEquals(VideoPreviewActivity.imageList.get(1).getW(), AppState.canvasWidth);
        File crop = ffmpegFile("crop.jpg", "-f", "lavfi", "-i", "color=c=0x00c000:s=240x200", "-frames:v", "1");
        ModelImages cropped = new ModelImages();
        cropped.setStr_folder(crop.getPath());
        cropped.setAl_image_checked(true);
        // The crop is put where the picker leaves it; the result code is a cancel, so the editor
        // must read the slot from AppState and not from result data.
        AppState.imageList.set(1, cropped);
        shadowOf(editor).receiveResult(picker, Activity.RESULT_CANCELED, null);

        // the music button opens the music screen, whose cut comes back through AppState
        editor.findViewById(R.id.btn_music).performClick();
        Intent music = shadowOf(editor).getNextStartedActivity();
        assertEquals(sdcardMusicActivity.class.getName(), music.getComponent().getClassName());
        File song = ffmpegFile("song.m4a", "-f", "lavfi", "-i", "sine=frequency=880:duration=2");
        // The music screen is not run; its output is placed in AppState before its result arrives.
        AppState.musicPath = song.getPath();
        AppState.customMusicSelected = true;
        shadowOf(editor).receiveResult(music, Activity.RESULT_OK, new Intent());

        editor.findViewById(R.id.btn_create).performClick();
        // isCrafting is true while the render runs and is cleared before the preview starts.
        assertTrue(AppState.isCrafting);
        Intent preview = awaitStarted(editor, ActivityVideoPreView.class, 60000);
        assertFalse(AppState.isCrafting);
        String output = preview.getStringExtra("videoUrl_output");
        // Rendered videos go to a folder named after the app under /mnt/sdcard.
        assertTrue(output, output.startsWith("/mnt/sdcard/" + app.getString(R.string.app_name) + "/"));
        try {
            // a playable mp4: video and audio, as long as the chosen 2 s song, the crop's green shown
            String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration", "-of", "csv=p=0", output);
            assertTrue(probe, probe.contains("video") && probe.contains("audio"));
            // The last whitespace-separated token of the ffprobe output is read as the duration; a
            // 2 s song must give 2.0 ± 0.3 s.
            double seconds = Double.parseDouble(probe.trim().split("\\s+")[probe.trim().split("\\s+").length - 1]);
            assertEquals(2.0, seconds, 0.3);
            assertTrue("green slot", hasGreen(output));

            ActivityVideoPreView finalPreview = Robolectric.buildActivity(ActivityVideoPreView.class, preview).setup().get();
            // Idled once so the card is sized after setup.
            shadowOf(Looper.getMainLooper()).idle();
            // the card takes the video's shape (360 x 640)
            ViewGroup.LayoutParams card = finalPreview.findViewById(R.id.cardview_frm_vid).getLayoutParams();
            // The card keeps the video's aspect ratio: for 360 x 640 and a card height of 1280,
            // the width is 1280 * 360 / 640 = 720; the delta of 1 allows for integer rounding.
            assertEquals(card.height * AppState.newWidth / AppState.newHeight, card.width, 1);

            finalPreview.findViewById(R.id.share_whatsapp).performClick();
            Intent share = shadowOf(finalPreview).getNextStartedActivity();
            assertEquals("com.whatsapp", share.getPackage());
            assertEquals("video/*", share.getType());
            Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.zenrato.photovideomaker.lyricalvideo.fileprovider", uri.getAuthority());
            // The file is shared through the app's FileProvider, so the Uri must end with the
            // output file's name.
            assertTrue(uri.getPath(), uri.getPath().endsWith(new File(output).getName()));
            finalPreview.findViewById(R.id.share_more).performClick();
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(finalPreview).getNextStartedActivity().getAction());

            finalPreview.findViewById(R.id.txt_backup).performClick();
            // Going home is started from the editor's context, so that shadow holds the Intent.
            assertEquals(VideoMainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
            assertTrue(finalPreview.isFinishing());
        } finally {
            // The video is deleted even if a check fails, because it is written outside the
            // temporary folder.
            new File(output).delete();
        }
    }

    @Test
    public void finalPreviewOfASavedVideoGoesHomeItself() throws Exception {
        AppHost.startHome(true);
        // With no current activity in AppState, the preview must start the home itself.
        AppState.currentActivity = null;
        File video = ffmpegFile("saved.mp4", "-f", "lavfi", "-i", "color=c=blue:s=64x64:d=1");
        ActivityVideoPreView preview = Robolectric.buildActivity(ActivityVideoPreView.class, new Intent()
                .putExtra("videoUrl_output", video.getPath()).putExtra("newWidth", 64).putExtra("newHeight", 64)).setup().get();
        preview.findViewById(R.id.txt_backup).performClick();
        assertEquals(VideoMainActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void partialUnmeasuredOrUnsizedDownloadsAreCompletedThenUnzipped() throws Exception {
        ActivityVideoView screen = templateScreen();
        byte[] zip = get(AppState.videoAssert);
        // The local file name is the last path segment of the template URL.
        File part = new File(AppState.getDataDir(app), AppState.videoAssert.substring(AppState.videoAssert.lastIndexOf('/') + 1));
        // Only the first half is written: for a 1000-byte zip, 500 bytes are on disk and the
        // download must append the other 500.
        Files.write(part.toPath(), Arrays.copyOf(zip, zip.length / 2));
        assertEquals(zip.length, AppState.totalLength);
        createAndEdit(screen);
        assertArrayEquals(zip, Files.readAllBytes(part.toPath()));
        assertTrue(new File(AppState.pythonFilePath).exists());

        // whole on disk before the screen knows its length: asked from its end, it is unzipped as it is
        screen = templateScreen();
        // Here the screen does not know the length, so the complete file must still be recognised
        // and left as it is.
        AppState.totalLength = 0;
        createAndEdit(screen);
        assertArrayEquals(zip, Files.readAllBytes(part.toPath()));

        // served without a length, with no ad count set: read to its end, unzipped, and the editor opens
        screen = templateScreen();
        part.delete();
        // Port 0 on loopback takes any free port.
        HttpServer unsized = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        unsized.createContext("/", x -> {
            // A response length of 0 sends the body chunked, so the client gets no Content-Length.
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write(zip);
            x.close();
        });
        unsized.start();
        // The shared config is swapped and put back in finally, so later tests see the real one.
        AppConfig config = ServerConfig.helper;
        try {
            AppState.videoAssert = "http://127.0.0.1:" + unsized.getAddress().getPort() + "/" + part.getName();
            ServerConfig.helper = ListsHost.noAdCount(config);
            createAndEdit(screen);
            assertArrayEquals(zip, Files.readAllBytes(part.toPath()));
        } finally {
            ServerConfig.helper = config;
            unsized.stop(0);
        }
    }

    @Test
    public void brokenTemplateZipIsReportedAndDeleted() throws Exception {
        ActivityVideoView screen = templateScreen();
        File zip = new File(AppState.getDataDir(app), AppState.videoAssert.substring(AppState.videoAssert.lastIndexOf('/') + 1));
        // complete in size, so it is unzipped at once, but no zip
        Files.write(zip.toPath(), new byte[(int) AppState.totalLength]);
        screen.findViewById(R.id.create_button).performClick();
        // The download starts at once, so the test waits for its error toast.
        idleUntil(() -> "Some Resources are Missing,Please Redownload".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(zip.exists());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void cancelledDownloadOpensNothingAndBackLeaves() throws Exception {
        ActivityVideoView screen = templateScreen();
        screen.findViewById(R.id.create_button).performClick();
        assertTrue(ActivityVideoView.downloadDialog.isShowing());
        ActivityVideoView.downloadDialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(ActivityVideoView.downloadDialog.isShowing());
        // The wait gives background work time to start a screen if it were going to.
        idleFor(1500);
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void likeNeedsSignInThenReachesTheBackendAndTheHomeList() throws Exception {
        // Favourites opened from the drawer and left: the home is in front again when its story is tapped
        VideoMainActivity home = AppHost.startHome(true);
        // Favourites is opened and closed, and the home is resumed by hand, as when it comes back
        // to the front.
        ListsHost.drawer(home, R.id.favourite).finish();
        home.onResume();
        ActivityVideoView screen = templateScreen(home);
        screen.findViewById(R.id.play_like).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ActivityVideoView", AppState.loginSource);

        // signed in, with the tapped like pending (as SignInActivity leaves it), then back on this screen
        AppState.userId = api().createUser("Tess", "tess@example.com", "", "", 1).execute().body().getUser().getId();
        AppState.userName = "Tess";
        AppState.userEmail = "tess@example.com";
        AppState.pendingLike = "true";
        int likes = AppState.videoList.get(0).getLikes();
        // onRestart replays the pending like: it clears the flag, adds one to the story's local
        // count and marks it liked; the backend is polled for the result.
        screen.onRestart();
        assertEquals("", AppState.pendingLike);
        assertEquals(likes + 1, AppState.videoList.get(0).getLikes());
        assertEquals("true", AppState.likeStatus);
        idleUntil(() -> {
            try {
                return "true".equals(api().getVideo_Uploaded_By_User(AppState.userId, 0, 1).execute().body().getVideoList().get(0).isLiked());
            } catch (IOException e) {
                // A network error counts as not yet liked, so polling goes on until the timeout.
                return false;
            }
        }, 10000);
    }

    @Test
    public void failedRenderLeavesTheEditorWithoutAVideo() throws Exception {
        VideoPreviewActivity editor = createAndEdit(templateScreen());
        // Deleting the first slot's image makes the render fail.
        new File(AppState.imageList.get(0).getStr_folder()).delete();
        File saved = new File("/mnt/sdcard/" + app.getString(R.string.app_name));
        // list() is null when the folder does not exist, which counts as 0 files.
        int before = saved.list() == null ? 0 : saved.list().length;
        editor.findViewById(R.id.btn_create).performClick();
        idleUntil(() -> !AppState.isCrafting, 30000);
        assertEquals("Video could not be created", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // A failed render must leave no new file in the output folder.
        assertEquals(before, saved.list().length);
    }

    // ---------------------------------------------------------------- helpers

    private static APIService api() {
        return RetrofitClient.getRetrofit().create(APIService.class);
    }

    /**
     * Polls done and idles the main looper about every 20 ms; done is checked first, so a
     * condition already true returns without idling. The deadline assertion fails the test once
     * millis have passed.
     */
    private static void idleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The idleUntil timeout is 1 s longer than the wait, so the wait itself never reports a
        // timeout.
        idleUntil(() -> System.currentTimeMillis() > end, millis + 1000);
    }

    /**
     * Each getNextStartedActivity call takes an Intent from the queue, so Intents for other
     * screens, or implicit ones with no component, are dropped while waiting for the requested
     * class.
     */
    private static Intent awaitStarted(Activity from, Class<?> screen, long millis) {
        List<Intent> started = new ArrayList<>();
        idleUntil(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                started.add(next);
            }
            return !started.isEmpty();
        }, millis);
        return started.get(0);
    }

    private static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return read(in);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop; with a non-empty buffer
        // it never returns 0.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Builds ffmpeg -v error -y, then the arguments, then the output path in the temporary folder;
     * -y overwrites a file left from an earlier call.
     */
    private File ffmpegFile(String name, String... args) throws Exception {
        File out = new File(folder.getRoot(), name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getPath());
        run(cmd.toArray(new String[0]));
        return out;
    }

    private static String run(String... cmd) throws Exception {
        // stderr is merged into stdout, so one read drains both streams before the exit code is
        // awaited, and the output becomes the message if the exit code is not 0.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(read(p.getInputStream()));
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** Whether a frame of the video shows the crop's green (no template colour is green). */
    private static boolean hasGreen(String video) throws Exception {
        // Decodes one frame 1 s into the video as raw rgb24 on stdout: 3 bytes per pixel.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", "1", "-i", video, "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] rgb = read(p.getInputStream());
        assertEquals(0, p.waitFor());
        // The i + 2 bound stops at the last full pixel; & 0xff reads each byte as 0–255.
        for (int i = 0; i + 2 < rgb.length; i += 3) {
            // A pixel counts as green when red and blue are below 60 and green is above 150; the
            // crop's colour, 0x00c000, gives 0, 192, 0.
            if ((rgb[i] & 0xff) < 60 && (rgb[i + 1] & 0xff) > 150 && (rgb[i + 2] & 0xff) < 60) {
                return true;
            }
        }
        return false;
    }
}
