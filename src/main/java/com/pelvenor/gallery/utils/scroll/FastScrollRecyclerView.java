/*
 * Draws a scroll thumb over the list and takes over gestures that start near its right edge.
 * onInterceptTouchEvent sets dragging, and onTouchEvent maps the finger's height to an adapter
 * position and scrolls there. draw places the thumb from the current scroll offset and, while
 * dragging, adds a label for targetPosition. These three methods share dragging and
 * targetPosition.
 */
package com.pelvenor.gallery.utils.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with a thumb on its right edge. Dragging the thumb scrolls to the same share of
 * the list and, when the adapter is a SectionProvider, shows the section name of the item there.
 */
public class FastScrollRecyclerView extends RecyclerView {

    public interface SectionProvider {
        String getSectionName(int position);
    }

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbWidth;
    private final float thumbHeight;
    private boolean dragging;
    private int targetPosition;

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes given in dp are scaled to pixels: at density 2 the thumb is 12 by 96 px and the
        // label text is 32 px.
        float density = getResources().getDisplayMetrics().density;
        thumbWidth = 6 * density;
        thumbHeight = 48 * density;
        thumbPaint.setColor(Color.parseColor("#6A1B9A"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(16 * density);
        // Without this a ViewGroup may skip draw and go straight to its children, and the thumb
        // would never be painted.
        setWillNotDraw(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Only a press within four thumb widths of the right edge is claimed, and only when the
        // content is longer than the view. Every other gesture scrolls as usual.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && e.getX() >= getWidth() - 4 * thumbWidth
                && computeVerticalScrollRange() > computeVerticalScrollExtent()) {
            dragging = true;
            // Intercepting the down event routes it, and the rest of the gesture, to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!dragging) {
            return super.onTouchEvent(e);
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        } else if (getAdapter() != null && getAdapter().getItemCount() > 0) {
            // The finger's height, clamped to the view, picks the same share of the list. In a
            // 1000 px view, y = 250 with 101 items gives round(0.25 × 100) = 25.
            float share = Math.max(0f, Math.min(1f, e.getY() / getHeight()));
            targetPosition = Math.round(share * (getAdapter().getItemCount() - 1));
            scrollToPosition(targetPosition);
        }
        // Redraws so the thumb and label follow the finger, and the label goes away once dragging
        // ends.
        invalidate();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (range <= 0) {
            return;
        }
        // The thumb travels the view height minus its own height. With height 1000, a 96 px thumb
        // and offset 2000 of a 4000 range, its top is 904 × 0.5 = 452.
        float top = (getHeight() - thumbHeight) * computeVerticalScrollOffset() / range;
        canvas.drawRect(getWidth() - thumbWidth, top, getWidth(), top + thumbHeight, thumbPaint);
        if (dragging && getAdapter() instanceof SectionProvider) {
            String name = ((SectionProvider) getAdapter()).getSectionName(targetPosition);
            // The label box ends three thumb widths left of the edge, is level with the thumb, and
            // spans the text plus one thumb width of padding on each side.
            float right = getWidth() - 3 * thumbWidth;
            float left = right - textPaint.measureText(name) - 2 * thumbWidth;
            canvas.drawRect(left, top, right, top + thumbHeight, thumbPaint);
            // Placing the baseline a third of the text size below the thumb's middle puts the text
            // roughly at the box's vertical centre.
            canvas.drawText(name, left + thumbWidth, top + thumbHeight / 2 + textPaint.getTextSize() / 3, textPaint);
        }
    }
}
