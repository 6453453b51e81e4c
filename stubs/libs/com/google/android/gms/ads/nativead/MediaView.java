package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

/**
 * Stand-in for Google Mobile Ads' MediaView: a plain layout usable in XML where a native ad's
 * image or video would play; it shows nothing.
 */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The content is ignored, where the SDK shows its image or video here.
     */
    public void setMediaContent(MediaContent mediaContent) {
    }
}
