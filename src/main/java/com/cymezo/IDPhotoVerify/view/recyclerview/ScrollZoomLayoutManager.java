package com.cymezo.IDPhotoVerify.view.recyclerview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal carousel: items itemSpace apart, the one in the middle full size and the others
 * smaller the farther they are from it; with stickToCenter a fling comes to rest on one item.
 */
public class ScrollZoomLayoutManager extends LinearLayoutManager {
    private static final float MIN_SCALE = 0.7f;
    private final int itemSpace;
    private final boolean stickToCenter;

    public ScrollZoomLayoutManager(Context context, int itemSpace, boolean stickToCenter) {
        super(context, HORIZONTAL, false);
        this.itemSpace = itemSpace;
        this.stickToCenter = stickToCenter;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        if (stickToCenter && view.getOnFlingListener() == null) {
            new LinearSnapHelper().attachToRecyclerView(view);
        }
    }

    @Override
    public void addView(View child, int index) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        params.leftMargin = itemSpace / 2;
        params.rightMargin = itemSpace / 2;
        super.addView(child, index);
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

    /** The adapter position of the item nearest the middle (0 when there is none). */
    public int getCurrentPosition() {
        View center = centerChild();
        return center == null ? 0 : getPosition(center);
    }

    private View centerChild() {
        float middle = getWidth() / 2f;
        View nearest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(childCenter(child) - middle);
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        return nearest;
    }

    private float childCenter(View child) {
        return (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
    }

    private void scaleChildren() {
        float middle = getWidth() / 2f;
        if (middle <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float share = Math.min(1f, Math.abs(childCenter(child) - middle) / middle);
            float scale = 1f - (1f - MIN_SCALE) * share;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
