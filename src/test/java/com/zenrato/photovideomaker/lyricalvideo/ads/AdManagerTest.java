/*
 * Checks, under Robolectric, how AdManager behaves when its ad loads fail. A failed interstitial
 * load reaches the caller's callback and leaves no interstitial stored. An unfilled banner hides
 * and empties its container. With no interstitial, the show-and-continue calls start the next
 * screen or finish the activity at once. setUp puts a config holding only the two ad unit ids into
 * the static ServerConfig.helper, and tearDown clears it, so that global state lives only for one
 * test.
 */
package com.zenrato.photovideomaker.lyricalvideo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.zenrato.photovideomaker.lyricalvideo.adconfig.AppConfig;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What AdManager does when the ad service (the stand-in) has no ad to give. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private Activity activity;

    @Before
    public void setUp() {
        // ServerConfig.helper is static, so this parsed config stays visible to every later test
        // unless tearDown resets it to null.
        ServerConfig.helper = new Gson().fromJson(
                "{\"amb_inter_id\":\"inter-unit\",\"amb_banner_id\":\"banner-unit\"}", AppConfig.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ServerConfig.helper = null;
    }

    @Test
    public void interstitialThatDoesNotFillIsReportedToTheCaller() {
        // A one-element array lets the anonymous callback store the error, because a captured
        // local must be effectively final.
        final LoadAdError[] failure = new LoadAdError[1];
        AdManager.getInstance().loadInterstitialAd(activity, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                failure[0] = loadAdError;
            }
        });
        // Runs the work queued on the main looper, so callbacks posted there are delivered before
        // the assertions read failure[0].
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(failure[0]);
        assertNull(AdManager.getInstance().getInterstitialAd());
    }

    @Test
    public void bannerThatDoesNotFillHidesItsContainer() {
        FrameLayout container = new FrameLayout(activity);
        // The container starts empty and visible; after the failed load it must be GONE with no ad
        // view left in it.
        AdManager.getInstance().loadBannerAd(activity, container, AdManager.getInstance().getAdSize(activity, container));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void withoutAnInterstitialTheAppMovesOnAtOnce() {
        Intent next = new Intent(activity, Activity.class).putExtra("screen", "next");
        AdManager.getInstance().showInterstitialAndStart(activity, next);
        // With no interstitial loaded, the intent must already be started when the call returns;
        // the extra proves it is this intent.
        assertEquals("next", shadowOf(activity).getNextStartedActivity().getStringExtra("screen"));

        // The finish variant must likewise finish the activity immediately rather than wait for an
        // ad.
        AdManager.getInstance().showAdManagerInterstitialAndFinish(activity);
        assertTrue(activity.isFinishing());
    }
}
