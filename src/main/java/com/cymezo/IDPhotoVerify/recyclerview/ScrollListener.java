/*
 * Reports the item that ends up current once a carousel stops scrolling. It asks the layout
 * manager for the position and passes it on only when it differs from the last one reported.
 */
package com.cymezo.IDPhotoVerify.recyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.IDPhotoVerify.view.recyclerview.ScrollZoomLayoutManager;

/**
 * Tells which item came to rest in the middle of a carousel once a scroll ends.
 */
public class ScrollListener extends RecyclerView.OnScrollListener {

    public interface OnScrollListener {
        void onPositionChanged(int position);
    }

    private final OnScrollListener listener;
    /**
     * Starting at -1 means the first valid position is always reported.
     */
    private int lastPosition = -1;

    public ScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Positions taken mid-fling or mid-drag are ignored; only the idle state counts.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int position;
        if (manager instanceof ScrollZoomLayoutManager) {
            position = ((ScrollZoomLayoutManager) manager).getCurrentPosition();
        } else if (manager instanceof LinearLayoutManager) {
            // Gives -1 (NO_POSITION) when no item is fully visible, and the check below drops
            // that.
            position = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
        } else {
            return;
        }
        // Drops negative positions and repeats, so settling twice on item 3 reports it once.
        if (position >= 0 && position != lastPosition) {
            lastPosition = position;
            listener.onPositionChanged(position);
        }
    }
}
