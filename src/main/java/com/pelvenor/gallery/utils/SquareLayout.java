/*
 * FrameLayout measured from its width alone, with the same constraints handed to both dimensions.
 */
package com.pelvenor.gallery.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A grid cell as tall as it is wide.
 */
public class SquareLayout extends FrameLayout {

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the width spec reused as the height spec, an exact width of 300 px also yields an
        // exact height of 300 px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
