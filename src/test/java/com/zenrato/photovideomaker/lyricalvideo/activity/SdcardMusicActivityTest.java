/*
 * Robolectric tests of sdcardMusicActivity, which lists audio from the media store, previews it,
 * and trims a chosen song for the editor. MediaProvider stands in for the media store under the
 * "media" authority. setUp fills it with three rows for two real mp3 files made by
 * SoundFileTest.makeMp3, and the provider records the screen's inserts for checking. setUp also
 * resets AppState's music fields and the static selected folder, because static state outlives a
 * test. The helpers wait on the main looper, force a layout so rows are bound, drag markers, and
 * read the latest dialog's message.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.view.MarkerView;
import com.zenrato.photovideomaker.lyricalvideo.view.WaveformView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import media.audio.soundfile.SoundFile;
import media.audio.soundfile.SoundFileTest;

@RunWith(RobolectricTestRunner.class)
public class SdcardMusicActivityTest {

    /** Android's media store as the screen sees it: audio rows the test made, and inserts. */
    public static class MediaProvider extends ContentProvider {
        /**
         * These lists are static so the instance Robolectric creates and the test share them;
         * setUp clears them before each test.
         */
        static final List<Object[]> rows = new ArrayList<>();
        static final List<ContentValues> inserted = new ArrayList<>();
        /**
         * The order of values in each row; query() maps requested column names through it.
         */
        static final String[] COLUMNS = {"_id", "artist", "album", "title", "_data", "album_id", "duration"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                // A selection starting with "_data" is a lookup by file path in args[0], and any
                // other selection returns every row. For example, the tone's path returns only row
                // 1.
                if (selection != null && selection.startsWith("_data") && !row[4].equals(args[0])) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A projection may name only these columns: an unknown name gives index -1,
                    // which throws.
                    values[i] = row[Arrays.asList(COLUMNS).indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // Inserted rows get ids from 101 upward, so the first insert returns an id of 101.
            return ContentUris.withAppendedId(uri, 100 + inserted.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private File dir;
    private File song;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("music").toFile();
        // The two files are 15 s and 12 s of sine tone, with durations close to the milliseconds
        // given in the rows.
        song = SoundFileTest.makeMp3(dir, "tone.mp3", "sine=frequency=440:duration=15");
        File other = SoundFileTest.makeMp3(dir, "beep.mp3", "sine=frequency=880:duration=12");
        MediaProvider.rows.clear();
        MediaProvider.inserted.clear();
        MediaProvider.rows.add(new Object[]{1L, "Tester", "tones", "tone", song.getPath(), 7L, 15046L});
        MediaProvider.rows.add(new Object[]{2L, "Tester", "beeps", "morning rain", other.getPath(), 8L, 12016L});
        // The third row reuses the 12 s file but claims 9000 ms, below the length the list offers,
        // so only two songs show.
        MediaProvider.rows.add(new Object[]{3L, "Tester", "beeps", "short", other.getPath(), 8L, 9000L});
        // "media" is the media store's authority, so the screen's queries on audio URIs reach this
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ShadowMediaPlayer must have media info for a data source or preparing it fails; here the
        // duration is 15046 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(15046, 0));
        AppState.musicPath = "";
        AppState.customMusicSelected = false;
        // The folder choice is static, and the first test leaves it on an album, so it is reset to
        // "All".
        sdcardMusicActivity.selectedFolder = "All";
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s. Each round idles the main looper so results
        // posted from worker threads are delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private sdcardMusicActivity openList() throws InterruptedException {
        sdcardMusicActivity activity = Robolectric.buildActivity(sdcardMusicActivity.class).setup().get();
        // The list is ready when the adapter has rows and the progress bar is gone.
        waitFor(() -> activity.songAdapter.getItemCount() > 0 && activity.progressBar.getVisibility() == View.GONE);
        return activity;
    }

    private static View row(RecyclerView list, int position, int id) {
        // Measuring and laying out the list at 480x800 makes the RecyclerView bind its holders,
        // which findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Opens the first song in the trim panel and waits until its waveform is drawn. */
    private sdcardMusicActivity openTrimmer() throws InterruptedException {
        sdcardMusicActivity activity = openList();
        row(activity.songsRecycler, 0, R.id.txt_use_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llButton_music).getVisibility());
        WaveformView waveform = activity.findViewById(R.id.waveform);
        // The waveform is initialized only after the song has been decoded in the background.
        waitFor(waveform::isInitialized);
        return activity;
    }

    private static void drag(View marker, float dx) {
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and y; x moves from 200 to 200 + dx, so the marker
        // travels dx pixels.
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200 + dx, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200 + dx, 10, 0));
    }

    /** The message of the last dialog shown, "" for none or a progress dialog. */
    private static String latestMessage() {
        // Only AlertDialogs are returned here, which is why a progress dialog yields "".
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void songsAndAlbumsAreListedSearchedAndPreviewed() throws Exception {
        sdcardMusicActivity activity = openList();
        // the 9 s song is too short to offer
        assertEquals(2, activity.songAdapter.getItemCount());
        View playIcon = row(activity.songsRecycler, 0, R.id.musicicon_layout);
        // The play icon toggles: the first click starts the preview player, the second stops it.
        playIcon.performClick();
        assertTrue(activity.songPlaying && activity.mediaPlayer.isPlaying());
        playIcon.performClick();
        assertFalse(activity.songPlaying);

        activity.findViewById(R.id.ib_icon_refresh).performClick();
        waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
        // Folder names come from the album column in row order with "All" first. "beeps" appears
        // once, although two rows have it.
        assertEquals(Arrays.asList("All", "tones", "beeps"), activity.folderNames);

        activity.findViewById(R.id.ib_icon_search).performClick();
        ((TextView) activity.findViewById(R.id.search_edittext_new)).setText("RAIN");
        // The search ignores case, and the shown title is capitalized from the stored "morning
        // rain".
        waitFor(() -> activity.songAdapter.getItemCount() == 1);
        assertEquals("Morning rain", activity.songAdapter.filteredSongs.get(0).getFolder_name_title());
        activity.findViewById(R.id.ib_icon_cancel).performClick();

        activity.findViewById(R.id.rel_chg_music).performClick();
        assertEquals(View.VISIBLE, activity.albumsRecycler.getVisibility());
        ((View) row(activity.albumsRecycler, 2, R.id.txt_music_name).getParent()).performClick();
        assertEquals("beeps", ((TextView) activity.findViewById(R.id.txt_album_music)).getText().toString());
        // Only one song is left under "beeps", because the 9 s row is filtered out there as well.
        assertEquals(1, activity.songAdapter.getItemCount());

        // Opened again, the screen stays on that album and still files every song under "All"
        sdcardMusicActivity again = openList();
        assertEquals(1, again.songAdapter.getItemCount());
        assertEquals(Arrays.asList("All", "tones", "beeps"), again.folderNames);
        // "All" holds the two offered songs; the short one is absent here too.
        assertEquals(2, again.songsByFolder.get("All").size());
    }

    @Test
    public void chosenSongIsTrimmedSavedRegisteredAndHandedToTheEditor() throws Exception {
        sdcardMusicActivity activity = openTrimmer();
        // The title is the song's title and artist joined by " - ".
        assertEquals("tone - Tester", activity.getTitle().toString());
        WaveformView waveform = activity.findViewById(R.id.waveform);
        MarkerView startMarker = activity.findViewById(R.id.startmarker);
        // The default selection is the first 10 s; dragging the start marker moves all of it
        drag(startMarker, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The selection keeps its length while moving: 12.62 - 2.61 is about 10 s.
        assertEquals("2.61", ((TextView) activity.findViewById(R.id.starttext)).getText().toString());
        assertEquals("12.62", ((TextView) activity.findViewById(R.id.endtext)).getText().toString());
        // Play runs the song from the selection start; a second press stops it
        waitFor(() -> activity.mediaPlayer != null);
        View play = activity.findViewById(R.id.play);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mediaPlayer.isPlaying());
        // Play seeks to the selection start, which is the dragged 100 pixels converted to
        // milliseconds.
        assertEquals(waveform.pixelsToMillisecs(100), activity.mediaPlayer.getCurrentPosition());
        assertEquals(activity.getString(R.string.stop), play.getContentDescription());
        play.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        activity.findViewById(R.id.rel_ok).performClick();
        waitFor(activity::isFinishing);

        File cut = new File(AppState.musicPath);
        assertTrue(AppState.customMusicSelected);
        assertFalse(AppState.defaultMusicSelected);
        assertEquals("temp.mp3", cut.getName());
        // The dragged 100 pixels are taken as the first frame of the cut.
        int first = 100;
        int frames = waveform.secondsToFrames(10.0);
        SoundFile written = SoundFile.create(cut.getPath(), null);
        // The written file must hold exactly the frames in 10 s, and probing it must report 10 s
        // within 0.05.
        assertEquals(frames, written.getNumFrames());
        assertEquals(10.0, SoundFileTest.probeSeconds(cut), 0.05);
        byte[] source = Files.readAllBytes(song.toPath());
        // The cut is a raw byte copy of the source frames from the first frame up to first +
        // frames, not a re-encode.
        assertArrayEquals(Arrays.copyOfRange(source, activity.soundFile.getSeekableFrameOffset(first),
                activity.soundFile.getSeekableFrameOffset(first + frames)), Files.readAllBytes(cut.toPath()));

        ContentValues registered = MediaProvider.inserted.get(0);
        assertEquals(cut.getPath(), registered.getAsString("_data"));
        // The inserted media-store row carries the cut's path and a duration of 10000 ms.
        assertEquals(10000L, (long) registered.getAsLong("duration"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void aCutShorterThanTheMinimumIsRefused() throws Exception {
        sdcardMusicActivity activity = openTrimmer();
        // Dragging the end marker 100 pixels left makes the selection shorter than the 10 s
        // minimum.
        drag(activity.findViewById(R.id.endmarker), -100);
        activity.findViewById(R.id.rel_ok).performClick();
        waitFor(() -> !latestMessage().isEmpty());
        assertEquals("Duration should be more than 10 sec", latestMessage());
        assertFalse(activity.isFinishing());
        // The refused cut changes no state and registers nothing with the media store.
        assertFalse(AppState.customMusicSelected);
        assertTrue(MediaProvider.inserted.isEmpty());

        // cancelled, the list keeps every song for search, and a row's preview releases the trim player
        MediaPlayer trimPlayer = activity.mediaPlayer;
        activity.findViewById(R.id.rel_cancle).performClick();
        row(activity.songsRecycler, 0, R.id.musicicon_layout).performClick();
        // Starting a row preview after cancelling releases the trim player, which leaves it in the
        // END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(trimPlayer).getState());
        activity.findViewById(R.id.ib_icon_search).performClick();
        ((TextView) activity.findViewById(R.id.search_edittext_new)).setText("RAIN");
        // After the cancel the search still finds the rain song, so the list kept every song.
        waitFor(() -> activity.songAdapter.getItemCount() == 1);
    }

    @Test
    public void aSongOfAnotherFormatShowsTheExtensionError() throws Exception {
        File ogg = new File(dir, "voice.ogg");
        // 4096 zero bytes stand in for a file that is not audio.
        Files.write(ogg.toPath(), new byte[4096]);
        // The shadow player throws IOException when given this file, as it would on a format it
        // cannot read.
        ShadowMediaPlayer.addException(DataSource.toDataSource(ogg.getPath()), new IOException("not audio"));
        // Inserted at index 0, this row is listed first, and its 20 s passes the length filter.
        MediaProvider.rows.add(0, new Object[]{4L, "Tester", "voices", "voice", ogg.getPath(), 9L, 20000L});
        sdcardMusicActivity activity = openList();
        row(activity.songsRecycler, 0, R.id.txt_use_btn).performClick();
        waitFor(() -> !latestMessage().isEmpty());
        // The error text is the resource message followed by the file's extension.
        assertEquals(activity.getString(R.string.bad_extension_error) + " ogg", latestMessage());
    }
}
