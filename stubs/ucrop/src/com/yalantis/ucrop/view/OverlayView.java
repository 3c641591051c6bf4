// Stand-in for uCrop >= 2.2.1 (com.github.yalantis:ucrop, not served by the registry, here with the app's
// setAspectRatioXY): draws the crop rectangle of the chosen aspect ratio over the picture (dimmed outside, frame,
// grid) and tells the image view where it is. The crop rectangle is not dragged by hand here (freestyle mode).
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.yalantis.ucrop.callback.OverlayViewChangeListener;

public class OverlayView extends View {
    public static final int FREESTYLE_CROP_MODE_DISABLE = 0;
    public static final int FREESTYLE_CROP_MODE_ENABLE = 1;
    public static final int FREESTYLE_CROP_MODE_ENABLE_WITH_PASS_THROUGH = 2;

    private final RectF mCropViewRect = new RectF();
    private final Path mDimPath = new Path();
    private final Paint mDimmedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCropFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCropGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mThisWidth, mThisHeight;
    private float mTargetAspectRatio;
    /**
     * Fixed at two lines each way in this stub, which offers no setters for them, unlike uCrop.
     */
    private int mCropGridRowCount = 2, mCropGridColumnCount = 2;
    private boolean mShowCropFrame = true, mShowCropGrid = true, mCircleDimmedLayer;
    private int mDimmedColor = 0x8C000000;
    private int mFreestyleCropMode = FREESTYLE_CROP_MODE_DISABLE;
    private boolean mShouldSetupCropBounds;
    private OverlayViewChangeListener mCallback;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        mDimmedPaint.setStyle(Paint.Style.FILL);
        mCropFramePaint.setStyle(Paint.Style.STROKE);
        mCropFramePaint.setStrokeWidth(2 * density);
        mCropFramePaint.setColor(Color.WHITE);
        mCropGridPaint.setStyle(Paint.Style.STROKE);
        mCropGridPaint.setStrokeWidth(density);
        mCropGridPaint.setColor(0x80FFFFFF);
    }

    public void setOverlayViewChangeListener(OverlayViewChangeListener callback) {
        mCallback = callback;
    }

    public int getFreestyleCropMode() {
        return mFreestyleCropMode;
    }

    /**
     * The mode is only stored here and the overlay handles no touches, so the crop rectangle
     * cannot be dragged in any mode, unlike uCrop, where the enabling modes let the user resize it
     * by its corners and edges.
     */
    public void setFreestyleCropMode(int freestyleCropMode) {
        mFreestyleCropMode = freestyleCropMode;
        postInvalidate();
    }

    public void setCircleDimmedLayer(boolean circleDimmedLayer) {
        mCircleDimmedLayer = circleDimmedLayer;
        postInvalidate();
    }

    public void setShowCropFrame(boolean showCropFrame) {
        mShowCropFrame = showCropFrame;
        postInvalidate();
    }

    public void setShowCropGrid(boolean showCropGrid) {
        mShowCropGrid = showCropGrid;
        postInvalidate();
    }

    public void setDimmedColor(int dimmedColor) {
        mDimmedColor = dimmedColor;
        postInvalidate();
    }

    /** The crop rectangle takes the shape of x by y pixels (e.g. a 295 x 413 px photo spec). */
    public void setAspectRatioXY(int x, int y) {
        if (x > 0 && y > 0) setTargetAspectRatio(x / (float) y);
    }

    /** Width over height of the crop rectangle; it is laid out centred and as large as the view allows. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        if (mThisWidth > 0 && mTargetAspectRatio > 0) {
            setupCropBounds();
            postInvalidate();
        } else {
            mShouldSetupCropBounds = true;
        }
    }

    public void setupCropBounds() {
        int height = (int) (mThisWidth / mTargetAspectRatio);
        if (height > mThisHeight) {
            int width = (int) (mThisHeight * mTargetAspectRatio);
            int halfDiff = (mThisWidth - width) / 2;
            mCropViewRect.set(getPaddingLeft() + halfDiff, getPaddingTop(),
                    getPaddingLeft() + width + halfDiff, getPaddingTop() + mThisHeight);
        } else {
            int halfDiff = (mThisHeight - height) / 2;
            mCropViewRect.set(getPaddingLeft(), getPaddingTop() + halfDiff,
                    getPaddingLeft() + mThisWidth, getPaddingTop() + height + halfDiff);
        }
        if (mCallback != null) mCallback.onCropRectUpdated(mCropViewRect);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || mShouldSetupCropBounds) {
            mThisWidth = getWidth() - getPaddingRight() - getPaddingLeft();
            mThisHeight = getHeight() - getPaddingBottom() - getPaddingTop();
            if (mThisWidth > 0 && mTargetAspectRatio > 0) {
                mShouldSetupCropBounds = false;
                setupCropBounds();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCropViewRect.isEmpty()) return;
        mDimPath.reset();
        mDimPath.setFillType(Path.FillType.EVEN_ODD);
        mDimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (mCircleDimmedLayer) {
            mDimPath.addCircle(mCropViewRect.centerX(), mCropViewRect.centerY(),
                    Math.min(mCropViewRect.width(), mCropViewRect.height()) / 2f, Path.Direction.CW);
        } else {
            mDimPath.addRect(mCropViewRect, Path.Direction.CW);
        }
        mDimmedPaint.setColor(mDimmedColor);
        canvas.drawPath(mDimPath, mDimmedPaint);
        if (mShowCropGrid) {
            for (int i = 1; i <= mCropGridRowCount; i++) {
                float y = mCropViewRect.top + mCropViewRect.height() * i / (mCropGridRowCount + 1);
                canvas.drawLine(mCropViewRect.left, y, mCropViewRect.right, y, mCropGridPaint);
            }
            for (int i = 1; i <= mCropGridColumnCount; i++) {
                float x = mCropViewRect.left + mCropViewRect.width() * i / (mCropGridColumnCount + 1);
                canvas.drawLine(x, mCropViewRect.top, x, mCropViewRect.bottom, mCropGridPaint);
            }
        }
        if (mShowCropFrame) canvas.drawRect(mCropViewRect, mCropFramePaint);
    }
}
