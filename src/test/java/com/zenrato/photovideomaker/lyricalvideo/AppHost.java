/*
 * Prepares the Robolectric process for app-level tests and walks from the launcher activity to the
 * home screen. start() must run first. It links ffmpeg into a native library folder and points the
 * application's nativeLibraryDir there. It then waits until no HTTP call from an earlier test is
 * still running. idleUntil is the shared wait loop; settle, nextStarted and startHome are built on
 * it, and open builds whatever activity an intent names.
 */
package com.zenrato.photovideomaker.lyricalvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrato.photovideomaker.lyricalvideo.activity.SplashScreen_Actvity;
import com.zenrato.photovideomaker.lyricalvideo.activity.VideoMainActivity;
import com.zenrato.photovideomaker.lyricalvideo.api.RetrofitClient;
import com.zenrato.photovideomaker.lyricalvideo.backend.BackendServer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What a device and its installer give the app, for the launcher and the tests: the backend
 * replacement with "api.base.url" pointing at it, and the native library folder holding ffmpeg.
 */
public final class AppHost {

    private AppHost() {
    }

    public static BackendServer start() throws Exception {
        BackendServer server = BackendServer.shared();
        File libs = new File("target/native-libs");
        // The link is checked with NOFOLLOW_LINKS, so an existing link counts even when its target
        // is missing. createSymbolicLink would fail on a path that already exists.
        Path ffmpeg = libs.toPath().resolve("lib..ffmpeg..so");
        if (!Files.exists(ffmpeg, LinkOption.NOFOLLOW_LINKS)) {
            libs.mkdirs();
            Files.createSymbolicLink(ffmpeg, Paths.get("/usr/bin/ffmpeg"));
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        // an earlier test's page still on its way lands now, not in this test's screens
        Dispatcher calls = ((OkHttpClient) RetrofitClient.getRetrofit().callFactory()).dispatcher();
        // Waits for no running call on Retrofit's OkHttp client and an idle main looper. If the
        // wait runs out, start still returns.
        idleUntil(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        return server;
    }

    /** Runs the main looper, while the backend answers, until done holds (at most 20 s). */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round advances the looper clock 20 ms, then sleeps 20 ms of real time so other
        // threads can post, giving the 20 s bound over 1000 rounds. done is checked after each
        // advance, so even a condition already true costs one step.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper for a short while: layout passes, posted work, local answers. */
    public static void settle() throws InterruptedException {
        // The counter lives in an array because a lambda captures only effectively final locals.
        // done turns true on its tenth check: ten looper steps, 200 ms of looper time, and nine
        // real sleeps.
        int[] rounds = {0};
        idleUntil(() -> ++rounds[0] == 10);
    }

    /**
     * From the launcher to the home the way the app goes (backend config, ads on the stand-in),
     * the terms agreed to beforehand if asked; returns once the stories grid has its adapter.
     */
    public static VideoMainActivity startHome(boolean termsAgreed) throws Exception {
        start();
        if (termsAgreed) {
            // commit writes synchronously, so the preference is stored before the splash screen is
            // built.
            RuntimeEnvironment.getApplication().getSharedPreferences("zenraTo", 0).edit()
                    .putBoolean("app_conditions", true).commit();
        }
        Activity splash = Robolectric.buildActivity(SplashScreen_Actvity.class).setup().get();
        // The splash's next started activity is taken to be the home; any other class fails the
        // cast.
        VideoMainActivity home = open(nextStarted(splash));
        RecyclerView grid = home.findViewById(R.id.rv_allstories);
        // Waits for at least one laid-out child as well as the adapter.
        idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return home;
    }

    /** The next activity the app starts, waited for; null if none starts. */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps each poll's result. If nothing starts within
        // the wait, next[0] stays null.
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component. Its class is loaded and then created,
        // started and resumed by setup.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
