package com.sasank.roundedhorizontalprogress;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * Small replacement for RoundedHorizontalProgressBar (com.sasank.roundedhorizontalprogress, not
 * served): a horizontal progress bar (0 to 100 unless the layout sets a max) with fully rounded
 * ends, a grey track and a blue bar, and animateProgress to move it.
 */
public class RoundedHorizontalProgressBar extends ProgressBar {
    public RoundedHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public RoundedHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{
                rounded(0xFFE0E0E0),
                new ClipDrawable(rounded(0xFF1E88E5), Gravity.START, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        setIndeterminate(false);
        setProgressDrawable(layers);
    }

    private static GradientDrawable rounded(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        // larger than any bar: the shape clamps it to half its height
        shape.setCornerRadius(10000f);
        return shape;
    }

    /** Moves the progress from one value to another over the given milliseconds (0: at once). */
    public void animateProgress(int animationDuration, int from, int to) {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "progress", from, to);
        animator.setDuration(animationDuration);
        animator.start();
    }
}
