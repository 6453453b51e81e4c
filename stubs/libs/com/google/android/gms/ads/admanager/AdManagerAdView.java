package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdView;

/**
 * Stand-in for Google Ad Manager's banner AdManagerAdView: a plain, empty layout that, like the
 * AdView stand-in, reports no fill to its listener.
 */
public class AdManagerAdView extends AdView {
    public AdManagerAdView(Context context) {
        super(context);
    }

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
