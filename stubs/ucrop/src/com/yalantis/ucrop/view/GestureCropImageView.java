// Stand-in for uCrop >= 2.2.1 (com.github.yalantis:ucrop, not served by the registry): the crop image view moved by
// the user's fingers: drag moves, pinch (when scale is enabled) and double tap zoom, and on release the picture is
// fitted back over the crop rectangle. Rotation gestures are not offered here.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class GestureCropImageView extends CropImageView {
    private static final int DOUBLE_TAP_SCALE_STEPS = 5;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private float mMidPntX, mMidPntY;
    private boolean mIsRotateEnabled = true, mIsScaleEnabled = true;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(context, new GestureListener(), null, true);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        mIsScaleEnabled = scaleEnabled;
    }

    public boolean isScaleEnabled() {
        return mIsScaleEnabled;
    }

    /**
     * The flag is only stored in this stub, so no two-finger rotation happens whatever it holds,
     * unlike uCrop, which turns the picture with a rotation gesture while rotation is enabled.
     */
    public void setRotateEnabled(boolean rotateEnabled) {
        mIsRotateEnabled = rotateEnabled;
    }

    public boolean isRotateEnabled() {
        return mIsRotateEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) cancelAllAnimations();
        if (event.getPointerCount() > 1) {
            mMidPntX = (event.getX(0) + event.getX(1)) / 2 - getPaddingLeft();
            mMidPntY = (event.getY(0) + event.getY(1)) / 2 - getPaddingTop();
        }
        mGestureDetector.onTouchEvent(event);
        if (mIsScaleEnabled) mScaleDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) setImageToWrapCropBounds();
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            postScale(detector.getScaleFactor(), mMidPntX, mMidPntY);
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!mIsScaleEnabled || getMinScale() <= 0) return true;
            float step = (float) Math.pow(getMaxScale() / getMinScale(), 1.0f / DOUBLE_TAP_SCALE_STEPS);
            float target = Math.min(getMaxScale(), getCurrentScale() * step);
            // Jumps straight to the next zoom step here, whereas uCrop animates this double-tap
            // zoom.
            postScale(target / getCurrentScale(), e.getX() - getPaddingLeft(), e.getY() - getPaddingTop());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            postTranslate(-distanceX, -distanceY);
            return true;
        }
    }
}
