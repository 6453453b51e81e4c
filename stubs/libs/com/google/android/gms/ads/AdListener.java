package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: banner and native-ad load events. The stand-in only
 * ever calls onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
