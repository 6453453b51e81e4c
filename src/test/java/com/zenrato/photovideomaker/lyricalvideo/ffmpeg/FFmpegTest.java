/*
 * Runs the app's FFmpeg wrapper under Robolectric against the host's ffmpeg binary, and checks the
 * callback order for success, failure, kill, quit signal and timeout. Before each test, the binary
 * is linked into a temporary folder that becomes the app's native library directory. Commands run
 * off the main thread while their callbacks are posted to the main looper. awaitFinish and
 * awaitProgress therefore keep idling that looper, and Recorder logs what arrives. noTimeout sets
 * the timeout back to Long.MAX_VALUE after each test, so the 500 ms limit of one test is not left
 * in place.
 */
package com.zenrato.photovideomaker.lyricalvideo.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FFmpegTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private FFmpeg ffmpeg;

    /** Records the callbacks in order; each must arrive on the main thread. */
    static class Recorder extends ExecuteBinaryResponseHandler {
        /**
         * Only lifecycle callbacks go here, through add; progress lines go to lines and are not
         * thread-checked.
         */
        final List<String> events = new ArrayList<>();
        final List<String> lines = new ArrayList<>();
        /**
         * Holds the string given to onSuccess or onFailure; the success test expects every
         * progress line, each followed by a newline.
         */
        String output;

        void add(String event) {
            // If a callback runs off the main thread, this throws before the event is recorded, so
            // the test's later events check fails.
            assertTrue(Looper.getMainLooper().isCurrentThread());
            events.add(event);
        }

        @Override public void onStart() { add("start"); }
        @Override public void onProgress(String s) { lines.add(s); }
        @Override public void onSuccess(String s) { add("success"); output = s; }
        @Override public void onFailure(String s) { add("failure"); output = s; }
        @Override public void onFinish() { add("finish"); }
    }

    @Before
    public void linkBinary() throws Exception {
        // what Android's installer does: the app's native library folder holds the binary
        File libDir = folder.newFolder("lib");
        // Needs a host with symbolic-link support and ffmpeg at /usr/bin/ffmpeg; the link under
        // this name lets the wrapper run the host binary as if it were the packaged library.
        Files.createSymbolicLink(new File(libDir, "lib..ffmpeg..so").toPath(), Paths.get("/usr/bin/ffmpeg"));
        context = RuntimeEnvironment.getApplication();
        // The wrapper reads this directory through the context each time.
        // failingCommandReportsFailure changes it later, and isSupported follows the change.
        context.getApplicationInfo().nativeLibraryDir = libDir.getPath();
        ffmpeg = FFmpeg.getInstance(context);
    }

    @After
    public void noTimeout() {
        ffmpeg.setTimeout(Long.MAX_VALUE);
    }

    private static void awaitFinish(Recorder recorder) throws InterruptedException {
        // Gives up after 20 seconds without failing itself; a stuck command then fails on the
        // events assertion instead of hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (!recorder.events.contains("finish") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets the worker thread make progress between idles instead of
            // spinning.
            Thread.sleep(20);
        }
    }

    private static void awaitProgress(Recorder recorder) throws InterruptedException {
        // Waiting for ten progress lines makes sure the process is running and writing before it
        // is killed or signalled. The loop has no time limit, and it stops early if the command
        // already finished.
        while (recorder.lines.size() < 10 && !recorder.events.contains("finish")) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String[] longCommand() {
        // "-re" reads input at its native rate, so this 30-second colour source keeps ffmpeg busy
        // about 30 seconds, long enough to kill, signal or time out. The output is discarded by
        // the null muxer.
        return new String[]{"-re", "-f", "lavfi", "-i", "color=s=16x16:d=30", "-f", "null", "-"};
    }

    @Test
    public void successfulCommandReportsStartProgressSuccessAndFinish() throws Exception {
        assertTrue(ffmpeg.isSupported());
        File out = new File(folder.getRoot(), "out.mp4");
        Recorder recorder = new Recorder();
        // The task returned here is passed to isCommandRunning and killRunningProcesses on the
        // field below.
        FFtask task = FFmpeg.getInstance(context).execute(
                new String[]{"-y", "-f", "lavfi", "-i", "color=c=red:s=64x64:d=1", out.getPath()}, recorder);
        awaitFinish(recorder);

        assertEquals(List.of("start", "success", "finish"), recorder.events);
        // ffmpeg prints "Output #0" on stderr, so this shows that stderr lines are forwarded as
        // progress.
        assertTrue(recorder.lines.stream().anyMatch(l -> l.startsWith("Output #0")));
        // The final output is all progress lines joined, each ending with "\n".
        assertEquals(String.join("\n", recorder.lines) + "\n", recorder.output);
        assertTrue(out.length() > 0);
        assertFalse(ffmpeg.isCommandRunning(task));
        // Killing a finished task reports false, because nothing was running.
        assertFalse(ffmpeg.killRunningProcesses(task));
    }

    @Test
    public void failingCommandReportsFailure() throws Exception {
        Recorder recorder = new Recorder();
        // The missing input makes ffmpeg exit with an error; its message must arrive as
        // onFailure's output.
        ffmpeg.execute(new String[]{"-i", new File(folder.getRoot(), "missing.mp4").getPath(), "out.mp4"}, recorder);
        awaitFinish(recorder);

        assertEquals(List.of("start", "failure", "finish"), recorder.events);
        assertTrue(recorder.output.contains("No such file or directory"));

        // Pointing nativeLibraryDir at an empty folder turns isSupported false on the same
        // instance.
        context.getApplicationInfo().nativeLibraryDir = folder.newFolder("empty").getPath();
        assertFalse(ffmpeg.isSupported());
    }

    @Test
    public void killedCommandFailsAndStopsRunning() throws Exception {
        Recorder recorder = new Recorder();
        FFtask task = ffmpeg.execute(longCommand(), recorder);
        awaitProgress(recorder);
        assertTrue(ffmpeg.isCommandRunning(task));

        // Returns true while the process runs, and the killed command then ends through onFailure.
        assertTrue(ffmpeg.killRunningProcesses(task));
        awaitFinish(recorder);
        assertEquals(List.of("start", "failure", "finish"), recorder.events);
        assertFalse(ffmpeg.isCommandRunning(task));
    }

    @Test
    public void quitSignalEndsCommandWithSuccess() throws Exception {
        Recorder recorder = new Recorder();
        FFtask task = ffmpeg.execute(longCommand(), recorder);
        awaitProgress(recorder);

        // Unlike killRunningProcesses, the quit signal lets the command end through onSuccess,
        // with the task marked completed.
        task.sendQuitSignal();
        awaitFinish(recorder);
        assertEquals(List.of("start", "success", "finish"), recorder.events);
        assertTrue(task.isProcessCompleted());
    }

    @Test
    public void timeoutStopsCommandWithFailure() throws Exception {
        // A 500 ms limit on a command of about 30 seconds: the run must end in failure within the
        // 5-second bound checked below.
        ffmpeg.setTimeout(500);
        Recorder recorder = new Recorder();
        long start = System.currentTimeMillis();
        ffmpeg.execute(longCommand(), recorder);
        awaitFinish(recorder);

        assertEquals(List.of("start", "failure", "finish"), recorder.events);
        assertTrue(System.currentTimeMillis() - start < 5000);
    }
}
