/*
 * Lays items out as a plain horizontal LinearLayoutManager and, while attached to a RecyclerView,
 * adds the spacing decoration and a LinearSnapHelper. After every layout pass and every horizontal
 * scroll, scaleChildren recomputes each visible child's scale from its distance to the middle.
 * getCurrentPosition uses the same decorated-centre distances to pick the centred item.
 */
package com.cymezo.IDPhotoVerify.view.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal carousel: items spaced space px apart, the first and last can reach the middle, a
 * fling comes to rest with one item centred, and (with zoom) items shrink as they move away from
 * the middle. getCurrentPosition() is the centred item's position.
 */
public class ScrollZoomLayoutManager extends LinearLayoutManager {
    private static final float MAX_SHRINK = 0.25f;
    private final int space;
    private final boolean zoom;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();

    private final RecyclerView.ItemDecoration spacing = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // A fixed width from the layout params comes first; otherwise the measured width is
            // used, which may still be 0 before the first measure.
            int width = view.getLayoutParams().width > 0 ? view.getLayoutParams().width : view.getMeasuredWidth();
            // Half the leftover width, but never less than half the space. With a parent of 1080
            // px and an item of 600 px, the edge is 240, so the first and last items can sit
            // centred.
            int edge = Math.max((parent.getWidth() - width) / 2, space / 2);
            outRect.left = position == 0 ? edge : space / 2;
            outRect.right = position == state.getItemCount() - 1 ? edge : space / 2;
        }
    };

    public ScrollZoomLayoutManager(Context context, int space, boolean zoom) {
        super(context, HORIZONTAL, false);
        this.space = space;
        this.zoom = zoom;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(spacing);
        // attachToRecyclerView throws when another fling listener is already set, so the snap
        // helper is added only when the slot is free.
        if (view.getOnFlingListener() == null) snapHelper.attachToRecyclerView(view);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        // Removing the decoration on detach keeps a later reattach from adding a second copy,
        // which would double the offsets.
        view.removeItemDecoration(spacing);
        super.onDetachedFromWindow(view, recycler);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    private float childCenter(View child) {
        return (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
    }

    private void scaleChildren() {
        // With zoom off, the scales are left untouched; a width of 0 before layout would make the
        // fraction divide by zero.
        if (!zoom || getWidth() == 0) return;
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Distance is measured against the full width and capped at 1. With width 1000 and a
            // child centre at 750, the fraction is 0.25 and the scale is 0.9375. A child a full
            // width or more away bottoms out at 0.75.
            float fraction = Math.min(1f, Math.abs(childCenter(child) - center) / getWidth());
            float scale = 1f - MAX_SHRINK * fraction;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    /** The adapter position of the item nearest to the middle (0 when empty). */
    public int getCurrentPosition() {
        // Only attached children are compared, and the result is 0 when there are none.
        float center = getWidth() / 2f;
        float best = Float.MAX_VALUE;
        int position = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(childCenter(child) - center);
            if (distance < best) {
                best = distance;
                position = getPosition(child);
            }
        }
        return position;
    }
}
