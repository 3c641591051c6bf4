// Stand-in for uCrop >= 2.2.1 (com.github.yalantis:ucrop, not served by the registry): the crop widget, a
// GestureCropImageView under an OverlayView, wired so that the overlay's crop rectangle and the image's aspect ratio
// follow each other.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class UCropView extends FrameLayout {
    private final GestureCropImageView mGestureCropImageView;
    private final OverlayView mViewOverlay;

    public UCropView(Context context) {
        this(context, null);
    }

    public UCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML attributes are ignored here and each child gets a fixed 16 dp padding, unlike uCrop,
     * which inflates its layout and styles both children from them.
     */
    public UCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        mGestureCropImageView = new GestureCropImageView(context);
        mGestureCropImageView.setPadding(padding, padding, padding, padding);
        mViewOverlay = new OverlayView(context);
        mViewOverlay.setPadding(padding, padding, padding, padding);
        addView(mGestureCropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mViewOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mGestureCropImageView.setCropBoundsChangeListener(mViewOverlay::setTargetAspectRatio);
        mViewOverlay.setOverlayViewChangeListener(mGestureCropImageView::setCropRect);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @NonNull
    public GestureCropImageView getCropImageView() {
        return mGestureCropImageView;
    }

    @NonNull
    public OverlayView getOverlayView() {
        return mViewOverlay;
    }
}
