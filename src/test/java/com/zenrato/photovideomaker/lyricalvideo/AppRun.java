/*
 * Drives the whole app once inside Robolectric and logs what it sees. It builds the launcher
 * activity, then keeps asking AppHost which intent the current screen started and opens it, until
 * the home screen appears. Every screen passed on the way is printed with the visible text of each
 * row in its RecyclerViews. After the home's optional terms screen is agreed to, the run waits
 * until the story grid has rows and loaded thumbnails, then prints the home and draws its window
 * into a PNG.
 */
package com.zenrato.photovideomaker.lyricalvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrato.photovideomaker.lyricalvideo.activity.SplashScreen_Actvity;
import com.zenrato.photovideomaker.lyricalvideo.activity.VideoMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README "Start the app"): runs the app in Robolectric from its launcher
 * activity against the backend replacement, follows each screen it opens (agreeing to the terms
 * on the way, as a first-time user does), prints the screens and what their lists show, and
 * writes the last screen to target/app-run.png. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        // The backend is started before the splash is built so the splash's first requests can
        // reach it; the printed base URL ties the log to this run.
        System.out.println("backend: " + AppHost.start().baseUrl());
        // setup() takes the splash through create, start and resume, so whatever it starts right
        // away is already recorded when the loop first asks.
        Activity screen = Robolectric.buildActivity(SplashScreen_Actvity.class).setup().get();
        print(screen);
        Activity home = null;
        // Each pass opens the intent the current screen started; a screen that started nothing
        // ends the run with an AssertionError naming that screen.
        while (home == null) {
            Intent next = AppHost.nextStarted(screen);
            if (next == null) throw new AssertionError("stopped on " + screen.getLocalClassName());
            screen = AppHost.open(next);
            // The home is kept but not printed yet, because its grid may still be empty; it is
            // printed once the rows have loaded.
            if (screen instanceof VideoMainActivity) home = screen;
            else print(screen);
        }
        // When the terms were already agreed to, the home starts nothing here and this step is
        // skipped.
        Intent terms = AppHost.nextStarted(home);
        if (terms != null) {
            Activity termsScreen = AppHost.open(terms);
            print(termsScreen);
            termsScreen.findViewById(R.id.agree).performClick();
            System.out.println("  agreed to the terms");
        }
        RecyclerView grid = home.findViewById(R.id.rv_allstories);
        // Two waits: first for any row to be laid out, then for every visible thumbnail to have a
        // drawable, so the printout and the picture both show loaded images.
        AppHost.idleUntil(() -> grid.getChildCount() > 0);
        AppHost.idleUntil(() -> thumbnailsShown(grid));
        print(home);
        View decor = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the Config qualifiers fix at 360
        // by 720 dp at xhdpi, that is 720 by 1440 pixels; the NATIVE graphics mode on the class is
        // what makes drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/app-run.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last screen drawn to target/app-run.png");
    }

    /**
     * Returns false while some visible row still shows a thumbnail view with no drawable;
     * thumbnails that are not shown do not hold the wait.
     */
    private static boolean thumbnailsShown(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            android.widget.ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.image_thumbnail);
            if (thumbnail.isShown() && thumbnail.getDrawable() == null) return false;
        }
        return true;
    }

    private static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        printLists(screen.getWindow().getDecorView());
    }

    private static void printLists(View view) {
        // A hidden view skips its whole subtree, so lists that are not in view are not printed.
        if (!view.isShown()) return;
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // A RecyclerView is printed by its resource entry name and is not searched further, so
            // a list nested inside another list's rows appears only as row text.
            System.out.println("  list " + view.getResources().getResourceEntryName(view.getId()) + ":");
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("    " + texts(list.getChildAt(i), new StringBuilder()).toString().trim());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Collects, depth first, the text of every shown non-empty TextView under a row, buttons and
     * edit fields included, each followed by two spaces that the caller trims from the end.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            out.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
