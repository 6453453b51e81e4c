package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Stand-in for Google Ad Manager's AdManagerInterstitialAd: load always reports no fill (posted on
 * the main looper), so no interstitial object is ever made.
 */
public abstract class AdManagerInterstitialAd extends InterstitialAd {
    public static void load(Context context, String adUnitId, AdManagerAdRequest request, final AdManagerInterstitialAdLoadCallback callback) {
        // This always posts a no-fill failure, where the SDK loads an interstitial from the
        // network.
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.")));
    }
}
