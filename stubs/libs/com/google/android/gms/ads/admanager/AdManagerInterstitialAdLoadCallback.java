/*
 * Receives interstitial load outcomes, but stands alone here, while the SDK's class extends
 * AdLoadCallback.
 */
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

/** Stand-in for Google Ad Manager's AdManagerInterstitialAdLoadCallback. */
public abstract class AdManagerInterstitialAdLoadCallback {
    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
