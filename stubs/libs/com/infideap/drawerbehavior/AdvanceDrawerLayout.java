/*
 * Scales, shifts, rounds and raises the content child as a drawer slides; the library's view
 * rotation setting has no counterpart here.
 */
package com.infideap.drawerbehavior;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Small replacement for AdvanceDrawerLayout (com.infideap.drawerbehavior, not served): a
 * DrawerLayout that, while the drawer of a side opens, shrinks the content towards the given scale
 * and moves it beside the drawer, rounds its corners to the given radius (dp) and raises it to the
 * given elevation (dp), each in step with how far the drawer is open.
 */
public class AdvanceDrawerLayout extends DrawerLayout {
    private static final int SCALE = 0;
    private static final int RADIUS = 1;
    private static final int ELEVATION = 2;

    /** Per side (gravity as given): scale, radius, elevation. */
    private final SparseArray<float[]> effects = new SparseArray<>();
    private float cornerRadius;
    private final ViewOutlineProvider roundedOutline = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
        }
    };

    public AdvanceDrawerLayout(@NonNull Context context) {
        this(context, null);
    }

    public AdvanceDrawerLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                applyEffects(drawerView, slideOffset);
            }
        });
    }

    public void setViewScale(int gravity, float percentage) {
        effect(gravity)[SCALE] = percentage;
    }

    public void setRadius(int gravity, float radius) {
        effect(gravity)[RADIUS] = radius;
    }

    public void setViewElevation(int gravity, float elevation) {
        effect(gravity)[ELEVATION] = elevation;
    }

    private float[] effect(int gravity) {
        float[] effect = effects.get(gravity);
        if (effect == null) {
            effect = new float[]{1f, 0f, 0f};
            effects.put(gravity, effect);
        }
        return effect;
    }

    private int side(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private void applyEffects(View drawerView, float offset) {
        int side = side(((LayoutParams) drawerView.getLayoutParams()).gravity);
        float[] effect = null;
        for (int i = 0; i < effects.size(); i++) {
            if (side(effects.keyAt(i)) == side) {
                effect = effects.valueAt(i);
            }
        }
        if (effect == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float scale = 1f - (1f - effect[SCALE]) * offset;
        cornerRadius = effect[RADIUS] * density * offset;
        for (int i = 0; i < getChildCount(); i++) {
            View content = getChildAt(i);
            if (((LayoutParams) content.getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
                continue;
            }
            content.setPivotX(side == Gravity.LEFT ? 0 : content.getWidth());
            content.setPivotY(content.getHeight() / 2f);
            content.setScaleX(scale);
            content.setScaleY(scale);
            content.setTranslationX((side == Gravity.LEFT ? 1 : -1) * drawerView.getWidth() * offset);
            content.setElevation(effect[ELEVATION] * density * offset);
            content.setOutlineProvider(roundedOutline);
            content.setClipToOutline(cornerRadius > 0);
            content.invalidateOutline();
        }
    }
}
