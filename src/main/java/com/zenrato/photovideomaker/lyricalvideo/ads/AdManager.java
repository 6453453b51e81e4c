/*
 * Loads and shows Google Mobile Ads banners, interstitials and native ads for two sets of ad unit
 * ids, the amb ones and the ggx ones, read from ServerConfig.helper each time a load starts.
 * Loaded interstitials go into public static fields, so all callers share the last loaded ad. The
 * show methods read that field, set a full-screen callback and show the ad, and once it is
 * dismissed or fails to show they request a new one and then start the next activity or finish the
 * current one. Banners are built fresh on each call and added to the caller's container only after
 * they load. Exceptions around SDK calls and callbacks are caught, so a missing config or a bad
 * container ends with no ad rather than a crash.
 */
package com.zenrato.photovideomaker.lyricalvideo.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zenrato.photovideomaker.lyricalvideo.MyApplication;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;

public class AdManager {
    /**
     * Created on the first getInstance call; the ad fields below are static, so their state is
     * shared no matter which instance is used.
     */
    private static AdManager instance;

    /**
     * Set by the load callback of loadInterstitialAd, set to null when a load fails, and read by
     * showInterstitialAndStart and showInterstitialAndFinish.
     */
    public static InterstitialAd interstitialAd;

    /**
     * Ad Manager counterpart, written by loadAdManagerInterstitialAd and read by the two
     * showAdManager methods.
     */
    public static AdManagerInterstitialAd adManagerInterstitialAd;
    /**
     * Starts at 0 and rises by one per incrementAdCounter call; as a public static it is shared
     * across the whole process.
     */
    public static int adCounter=0;

    // Singleton pattern to ensure only one instance of AdManager
    public static AdManager getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new AdManager();
        return instance;
    }

    // Check if network is available
    public static boolean isNetworkAvailable() {
        // Any exception while getting the service or its network info is logged and reported as
        // offline (false).
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = null;
            // If getSystemService gives null, activeNetworkInfo stays null and the method returns
            // false.
            if (connectivityManager != null) {
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            }
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Method to increment the ad counter
    public int incrementAdCounter() {
        // Pre-increment, so the returned value already counts this call: from 0 the first call
        // returns 1 and the second returns 2.
        return ++adCounter;
    }

    // Get AdSize for a banner based on the device screen and container width
    public AdSize getAdSize(Activity activity, ViewGroup adContainer) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The anchored adaptive banner API takes a width in dp, so the pixel width is divided by
        // this density.
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        // A container that has not been laid out yet reports width 0; falling back to the screen
        // width gives, for example, 1080 px at density 2.75, so (int)(1080 / 2.75) = 392 dp.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        // The SDK keeps the given width and picks the banner height for the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    // Returns the loaded ad manager interstitial ad, if any
    public InterstitialAd getAdManagerInterstitialAd()

    {
        // The stored ad is a subclass of InterstitialAd, so callers get it through the base type
        // and can set callbacks on it and show it the same way as the AdMob ad.
        if (this.adManagerInterstitialAd != null) {
            return this.adManagerInterstitialAd;
        }

        return null;
    }

    // Returns the loaded interstitial ad, if any
    public InterstitialAd getInterstitialAd() {
        // Null until a load succeeds, and null again after a load fails.
        if (this.interstitialAd != null) {
            return this.interstitialAd;
        }

        return null;
    }

    // Load an interstitial ad
    public void loadInterstitialAd(final Activity activity, final InterstitialAdLoadCallback callback) {
        try
        {
            // No request is made when the config or its amb interstitial id is missing or empty,
            // and the callback is then never called.
            if(ServerConfig.helper!=null && ServerConfig.helper.getAmbInterId()!=null && !ServerConfig.helper.getAmbInterId().isEmpty()) {
                // The load is asynchronous; its result arrives in one of the two callbacks below.
                InterstitialAd.load(activity, ServerConfig.helper.getAmbInterId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        try
                        {
                            // The ad is stored before the caller's callback runs, so it is kept
                            // even when the callback is null, as in the reloads from the show
                            // methods, where that call throws into the empty catch.
                            AdManager.interstitialAd = interstitialAd;
                            callback.onAdLoaded(interstitialAd);
                        }
                        catch (Exception e)
                        {

                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        try
                        {
                            // With the field cleared, the show methods go straight to their
                            // fallback path until a later load succeeds.
                            AdManager.interstitialAd = null;
                            callback.onAdFailedToLoad(loadAdError);
                        }
                        catch (Exception e)
                        {

                        }
                    }
                });
            }

        }
        catch (Exception e)
        {
            // A failure while starting the load also leaves no stored ad.
            interstitialAd = null;
        }
    }

    // Load a banner ad
    public void loadBannerAd(final Activity activity, final ViewGroup container, final AdSize adSize) {
        try
        {
            // A banner needs an active network and a non-empty amb banner id; otherwise nothing is
            // loaded and the container is left as it was.
            if(isNetworkAvailable() && ServerConfig.helper!=null && ServerConfig.helper.getAmbBannerId()!=null && !ServerConfig.helper.getAmbBannerId().equals("")) {
                // A new AdView is built on every call, so repeated calls send separate requests.
                final AdView adView = new AdView(activity);
                adView.setAdSize(adSize);
                adView.setAdUnitId(ServerConfig.helper.getAmbBannerId());
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        try
                        {
                            // GONE removes the container's space from the layout, so no empty
                            // banner gap is left when no ad is available.
                            container.setVisibility( View.GONE);;
                        }
                        catch (Exception e)
                        {

                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        try
                        {
                            // The view is added only to an empty container, so a banner that is
                            // already shown is not joined by a second one.
                            if (container.getChildCount() == 0) {
                                container.addView(adView);
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }
                });

                // The listener is set before loadAd, so the load result is delivered to it.
                adView.loadAd(new AdRequest.Builder().build());
            }

        }
        catch (Exception e)
        {

        }
    }

    // Populate and display a native ad
    public void populateNativeAd(NativeAd nativeAd, NativeAdView nativeAdView,FrameLayout container) {
        try
        {
            // The container is made visible first, so the ad shows even if the container was
            // hidden earlier.
            container.setVisibility(View.VISIBLE);

            // Set the media view
            nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));

            // Set other ad assets
            nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
            // Each asset view is looked up by id inside nativeAdView, so its layout needs all of
            // these ids; a missing one gives null and a later cast or call throws, which the outer
            // catch logs.
            nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
            nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
            nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));
            nativeAdView.setPriceView(nativeAdView.findViewById(R.id.ad_price));
            nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
            nativeAdView.setStoreView(nativeAdView.findViewById(R.id.ad_store));
            nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));

            ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
            // Headline and media content are set without null checks; the assets below are checked
            // one by one.
            nativeAdView.getMediaView().setMediaContent(nativeAd.getMediaContent());

            // Handle body, call to action, icon, price, store, star rating, and advertiser
            if (nativeAd.getBody() == null) {
                // INVISIBLE keeps the view's space, unlike GONE, so the layout does not shift when
                // an ad has no body text.
                nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            // Same pattern for the icon: its space is kept when the ad has none.
            if (nativeAd.getIcon() == null) {
                nativeAdView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                nativeAdView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                nativeAdView.getPriceView().setVisibility(View.GONE);
            } else {
                nativeAdView.getPriceView().setVisibility(View.GONE);
                ((TextView) nativeAdView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                nativeAdView.getStoreView().setVisibility(View.GONE);
            } else {
                nativeAdView.getStoreView().setVisibility(View.GONE);
                ((TextView) nativeAdView.getStoreView()).setText(nativeAd.getStore());
            }


            if (nativeAd.getStarRating() == null) {
                nativeAdView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) nativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                nativeAdView.getStarRatingView().setVisibility(View.GONE);
            }

            // The advertiser line is shown only when the ad provides one; without it the view
            // takes no space.
            if (nativeAd.getAdvertiser() == null) {
                nativeAdView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) nativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                nativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // Associate the NativeAd with the NativeAdView
            nativeAdView.setNativeAd(nativeAd);

            // Clear the previous ad view and add the new one
            container.removeAllViews();
            container.addView(nativeAdView);
        }
        catch (Exception e)
        {
            // On any failure the exception is logged, and the container, already made visible
            // above, may be left without the new ad.
            e.printStackTrace();
        }


    }

    // Load an ad manager interstitial ad
    public void loadAdManagerInterstitialAd(final Activity activity, final AdManagerInterstitialAdLoadCallback callback) {

        try
        {
            // Same check as in loadInterstitialAd, but with the ggx interstitial id and an
            // AdManagerAdRequest.
            if(ServerConfig.helper!=null && ServerConfig.helper.getGgxInterId()!=null && !ServerConfig.helper.getGgxInterId().isEmpty()) {
                AdManagerInterstitialAd.load(activity, ServerConfig.helper.getGgxInterId(), new AdManagerAdRequest.Builder().build(), new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                        try
                        {
                            // Stored before the callback for the same reason as in
                            // loadInterstitialAd: the reloads from the show methods pass a null
                            // callback.
                            adManagerInterstitialAd = interstitialAd;
                            callback.onAdLoaded(interstitialAd);
                        }
                        catch (Exception e)
                        {

                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        try
                        {
                            // A failed load leaves no stored Ad Manager ad, so the show methods
                            // take their fallback path.
                            adManagerInterstitialAd = null;
                            callback.onAdFailedToLoad(loadAdError);
                        }
                        catch (Exception e)
                        {

                        }
                    }
                });
            }

        }
        catch (Exception e)
        {
            adManagerInterstitialAd = null;
        }
    }

    // Load an ad manager banner ad
    public void loadAdManagerBannerAd(final Activity activity, final ViewGroup container, final AdSize adSize) {
        try
        {
            // Same checks as loadBannerAd, using the ggx banner id; only the view and request
            // types differ.
            if(isNetworkAvailable() && ServerConfig.helper!=null && ServerConfig.helper.getGgxBannerId()!=null && !ServerConfig.helper.getGgxBannerId().equals("")) {
                final AdManagerAdView adManagerAdView = new AdManagerAdView(activity);
                adManagerAdView.setAdSize(adSize);
                adManagerAdView.setAdUnitId(ServerConfig.helper.getGgxBannerId());
                adManagerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        try
                        {
                            container.setVisibility(View.GONE);
                        }
                        catch (Exception e)
                        {

                        }

                    }

                    @Override
                    public void onAdLoaded() {
                        try {
                            // As in loadBannerAd, the view is added only when the container is
                            // still empty.
                            if (container.getChildCount() == 0) {
                                container.addView(adManagerAdView);
                            }
                        }
                        catch (Exception e)
                        {

                        }

                    }
                });

                adManagerAdView.loadAd(new AdManagerAdRequest.Builder().build());
            }

        }
        catch (Exception e)
        {

        }
    }

    // Show the interstitial ad and start the activity
    public void showInterstitialAndStart(final Activity activity,final Intent intent) {

        // Whichever path runs, a new ad is requested and the target activity is started once: at
        // once when no ad is stored, otherwise after the ad is dismissed or fails to show.
        try
        {  if (getInterstitialAd() != null) {
            // The callback is set before show(), so dismissal or a show failure leads to the
            // navigation below.
            getInterstitialAd().setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    try
                    {
                        // A new ad is requested before navigating so one may be ready for the next
                        // call; with a null callback its result only updates the static field.
                        loadInterstitialAd(activity,null);
                        activity.startActivity(intent);
                    }
                    catch (Exception e)
                    {

                    }

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    try
                    {
                        loadInterstitialAd(activity,null);
                        activity.startActivity(intent);
                    }
                    catch (Exception e)
                    {

                    }

                }

                // Nothing is done when the ad appears; navigation happens only in the dismissal or
                // failure callbacks.
                @Override
                public void onAdShowedFullScreenContent() {

                }
            });
            getInterstitialAd().show(activity);
        } else {
            // With no stored ad the user is not held up: a load starts and the activity launches
            // right away.
            loadInterstitialAd(activity,null);
            activity.startActivity(intent);
        }

        }
        catch (Exception e)
        {

        }

    }

    // Show the interstitial ad and finish the activity
    public void showInterstitialAndFinish(final Activity activity) {

        // Same flow as showInterstitialAndStart, but each path ends by finishing the given
        // activity instead of starting another.
        try
        {
            if (getInterstitialAd() != null) {
                getInterstitialAd().setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        try
                        {
                            loadInterstitialAd(activity,null);
                            // finish() runs after the new ad request has started.
                            activity.finish();
                        }
                        catch (Exception e)
                        {

                        }

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        try
                        {
                            loadInterstitialAd(activity,null);
                            activity.finish();
                        }
                        catch (Exception e)
                        {

                        }

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                    }
                });
                getInterstitialAd().show(activity);
            } else {
                loadInterstitialAd(activity,null);
                activity.finish();
            }

        }
        catch (Exception e)
        {

        }

    }

    // Show an ad manager interstitial ad and start the activity
    public void showAdManagerInterstitialAndStart(final Activity activity, final Intent intent) {
        // Ad Manager version of showInterstitialAndStart: the same order of callback, show, reload
        // and navigation, using the ggx ad and its loader.
        try
        {  if (getAdManagerInterstitialAd() != null) {
            getAdManagerInterstitialAd().setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    try
                    {
                        loadAdManagerInterstitialAd(activity,null);
                        activity.startActivity(intent);
                    }
                    catch (Exception e)
                    {

                    }

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    try
                    {
                        loadAdManagerInterstitialAd(activity,null);
                        activity.startActivity(intent);
                    }
                    catch (Exception e)
                    {

                    }

                }

                @Override
                public void onAdShowedFullScreenContent() {

                }
            });
            getAdManagerInterstitialAd().show(activity);
        } else {
            loadAdManagerInterstitialAd(activity,null);
            activity.startActivity(intent);
        }

        }
        catch (Exception e)
        {

        }

    }

    // Show an ad manager interstitial ad and finish the activity
    public void showAdManagerInterstitialAndFinish(final Activity activity) {
        // Ad Manager version of showInterstitialAndFinish, with the same fallback of reload and
        // finish when no ad is stored.
        try
        {
            if (getAdManagerInterstitialAd() != null) {
                getAdManagerInterstitialAd().setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        try
                        {
                            loadAdManagerInterstitialAd(activity,null);
                            activity.finish();
                        }
                        catch (Exception e)
                        {

                        }

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        try
                        {
                            loadAdManagerInterstitialAd(activity,null);
                            activity.finish();
                        }
                        catch (Exception e)
                        {

                        }

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                    }
                });
                getAdManagerInterstitialAd().show(activity);
            } else {
                loadAdManagerInterstitialAd(activity,null);
                activity.finish();
            }

        }
        catch (Exception e)
        {

        }
    }
}
