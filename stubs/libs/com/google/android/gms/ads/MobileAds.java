package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for Google Mobile Ads' MobileAds: initialisation has nothing to start, so it calls the
 * listener at once.
 */
public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The listener is called before initialize returns, where the SDK calls it once setup is
        // done.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
