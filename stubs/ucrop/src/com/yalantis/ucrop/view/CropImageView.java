// Stand-in for uCrop >= 2.2.1 (com.github.yalantis:ucrop, not served by the registry): the image view that keeps
// the picture covering the crop rectangle and crops it: cropAndSaveImage cuts the part under the crop rectangle out
// of the picture, scales it down to the maximum result size and writes it to the output Uri.
package com.yalantis.ucrop.view;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.callback.CropBoundsChangeListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * On layout, the view centres a crop rectangle of the target aspect ratio in itself and places the
 * picture so that it just covers the rectangle. Zoom is held between that covering scale and the
 * scale multiplier times it. After a gesture or a new crop rectangle, the picture is scaled and
 * moved, animated or at once, until it covers the rectangle again. The crop is taken from the
 * view's bitmap on a worker thread.
 */
public class CropImageView extends TransformImageView {
    public static final long DEFAULT_IMAGE_TO_CROP_BOUNDS_ANIM_DURATION = 500;
    public static final float DEFAULT_MAX_SCALE_MULTIPLIER = 10.0f;
    public static final float SOURCE_IMAGE_ASPECT_RATIO = 0f;

    private final RectF mCropRect = new RectF();
    private float mTargetAspectRatio;
    private float mMaxScaleMultiplier = DEFAULT_MAX_SCALE_MULTIPLIER;
    private CropBoundsChangeListener mCropBoundsChangeListener;
    private ValueAnimator mWrapAnimator;
    private float mMaxScale, mMinScale;
    private int mMaxResultImageSizeX = 0, mMaxResultImageSizeY = 0;
    private long mImageToWrapCropBoundsAnimDuration = DEFAULT_IMAGE_TO_CROP_BOUNDS_ANIM_DURATION;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Crops the part of the picture under the crop rectangle and writes it to the output Uri (in the background);
     * the callback runs on the main thread.
     */
    public void cropAndSaveImage(@NonNull final Bitmap.CompressFormat compressFormat, final int compressQuality,
                                 @Nullable final BitmapCropCallback cropCallback) {
        cancelAllAnimations();
        setImageToWrapCropBounds(false);
        final Handler main = new Handler(Looper.getMainLooper());
        final Bitmap source = getViewBitmap();
        final Uri output = getImageOutputUri();
        if (source == null || source.isRecycled() || output == null) {
            final Exception e = new NullPointerException(source == null ? "ViewBitmap is null" : "Output Uri is null");
            if (cropCallback != null) main.post(() -> cropCallback.onCropFailure(e));
            return;
        }
        RectF image = getCurrentImageRect();
        float scale = getCurrentScale();
        // The crop offsets here come only from the translation and scale, so any rotation of the
        // picture is ignored. uCrop takes the current angle into account when it crops. This stub
        // cuts from the bitmap shown in the view, while uCrop cuts from the input image file.
        int left = Math.max(0, Math.round((mCropRect.left - image.left) / scale));
        int top = Math.max(0, Math.round((mCropRect.top - image.top) / scale));
        int width = Math.min(Math.round(mCropRect.width() / scale), source.getWidth() - left);
        int height = Math.min(Math.round(mCropRect.height() / scale), source.getHeight() - top);
        final int maxX = mMaxResultImageSizeX, maxY = mMaxResultImageSizeY, sample = mSampleSize;
        final Context context = getContext().getApplicationContext();
        WORKER.execute(() -> {
            try {
                if (width <= 0 || height <= 0) throw new IllegalArgumentException("Crop rectangle is empty");
                Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
                if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
                    float resize = Math.min(maxX / (float) width, maxY / (float) height);
                    Bitmap scaled = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * resize)),
                            Math.max(1, Math.round(height * resize)), true);
                    if (scaled != cropped && cropped != source) cropped.recycle();
                    cropped = scaled;
                }
                try (OutputStream out = openOutput(context, output)) {
                    if (!cropped.compress(compressFormat, compressQuality, out)) throw new IOException("Could not write " + output);
                }
                final int w = cropped.getWidth(), h = cropped.getHeight();
                if (cropped != source) cropped.recycle();
                // The offsets are multiplied by the sample size, but w and h stay the size of the
                // written image. For example, with a sample of 2 and a left edge of 100, the
                // callback reports an x offset of 200.
                if (cropCallback != null) main.post(() -> cropCallback.onBitmapCropped(output, left * sample, top * sample, w, h));
            } catch (Throwable t) {
                if (cropCallback != null) main.post(() -> cropCallback.onCropFailure(t));
            }
        });
    }

    private static OutputStream openOutput(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileOutputStream(uri.getPath());
        }
        OutputStream out = context.getContentResolver().openOutputStream(uri);
        if (out == null) throw new IOException("No output stream for " + uri);
        return out;
    }

    public float getMaxScale() {
        return mMaxScale;
    }

    public float getMinScale() {
        return mMinScale;
    }

    public float getTargetAspectRatio() {
        return mTargetAspectRatio;
    }

    /** Takes the crop rectangle from the overlay (view coordinates) and fits the picture to it again. */
    public void setCropRect(RectF cropRect) {
        mTargetAspectRatio = cropRect.width() / cropRect.height();
        mCropRect.set(cropRect.left - getPaddingLeft(), cropRect.top - getPaddingTop(),
                cropRect.right - getPaddingLeft(), cropRect.bottom - getPaddingTop());
        calculateImageScaleBounds();
        setImageToWrapCropBounds();
    }

    /** Width over height of the crop rectangle; SOURCE_IMAGE_ASPECT_RATIO (0) takes the picture's own. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            mTargetAspectRatio = targetAspectRatio;
            return;
        }
        if (targetAspectRatio == SOURCE_IMAGE_ASPECT_RATIO) {
            mTargetAspectRatio = drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
        } else {
            mTargetAspectRatio = targetAspectRatio;
        }
        if (mCropBoundsChangeListener != null) mCropBoundsChangeListener.onCropAspectRatioChanged(mTargetAspectRatio);
    }

    public void setCropBoundsChangeListener(@Nullable CropBoundsChangeListener cropBoundsChangeListener) {
        mCropBoundsChangeListener = cropBoundsChangeListener;
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        mMaxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        mMaxResultImageSizeY = maxResultImageSizeY;
    }

    public void setImageToWrapCropBoundsAnimDuration(long imageToWrapCropBoundsAnimDuration) {
        if (imageToWrapCropBoundsAnimDuration > 0) mImageToWrapCropBoundsAnimDuration = imageToWrapCropBoundsAnimDuration;
    }

    /** How far the picture may be zoomed in, as a multiple of the scale that just covers the crop rectangle. */
    public void setMaxScaleMultiplier(float maxScaleMultiplier) {
        mMaxScaleMultiplier = maxScaleMultiplier;
        calculateImageScaleBounds();
    }

    public float getMaxScaleMultiplier() {
        return mMaxScaleMultiplier;
    }

    /** Zooms within [min scale, max scale]. */
    @Override
    public void postScale(float deltaScale, float px, float py) {
        if (deltaScale > 1 && getCurrentScale() * deltaScale <= getMaxScale()) {
            super.postScale(deltaScale, px, py);
        } else if (deltaScale < 1 && getCurrentScale() * deltaScale >= getMinScale()) {
            super.postScale(deltaScale, px, py);
        }
    }

    public void cancelAllAnimations() {
        if (mWrapAnimator != null) {
            mWrapAnimator.cancel();
            mWrapAnimator = null;
        }
    }

    public void setImageToWrapCropBounds() {
        setImageToWrapCropBounds(true);
    }

    /** Scales and moves the picture (animated or at once) so that it covers the crop rectangle again. */
    public void setImageToWrapCropBounds(boolean animate) {
        if (!mBitmapLaidOut || isImageWrapCropBounds()) return;
        cancelAllAnimations();
        RectF image = getCurrentImageRect();
        final float cx = mCropRect.centerX(), cy = mCropRect.centerY();
        // The covering scale and the shift are worked out on the axis-aligned picture rectangle,
        // so a rotated picture is not handled here. uCrop fits the rotated corners of the picture
        // to the crop rectangle.
        final float scale = Math.max(1f, Math.max(mCropRect.width() / image.width(), mCropRect.height() / image.height()));
        RectF scaled = new RectF(cx + (image.left - cx) * scale, cy + (image.top - cy) * scale,
                cx + (image.right - cx) * scale, cy + (image.bottom - cy) * scale);
        float dx = 0, dy = 0;
        if (scaled.left > mCropRect.left) dx = mCropRect.left - scaled.left;
        else if (scaled.right < mCropRect.right) dx = mCropRect.right - scaled.right;
        if (scaled.top > mCropRect.top) dy = mCropRect.top - scaled.top;
        else if (scaled.bottom < mCropRect.bottom) dy = mCropRect.bottom - scaled.bottom;
        final Matrix start = new Matrix(mCurrentImageMatrix);
        final float fdx = dx, fdy = dy;
        if (!animate) {
            applyWrap(start, scale, cx, cy, fdx, fdy, 1f);
            return;
        }
        mWrapAnimator = ValueAnimator.ofFloat(0f, 1f);
        mWrapAnimator.setDuration(mImageToWrapCropBoundsAnimDuration);
        mWrapAnimator.addUpdateListener(a -> applyWrap(start, scale, cx, cy, fdx, fdy, (float) a.getAnimatedValue()));
        mWrapAnimator.start();
    }

    private void applyWrap(Matrix start, float scale, float cx, float cy, float dx, float dy, float fraction) {
        mCurrentImageMatrix.set(start);
        mCurrentImageMatrix.postScale(1 + (scale - 1) * fraction, 1 + (scale - 1) * fraction, cx, cy);
        mCurrentImageMatrix.postTranslate(dx * fraction, dy * fraction);
        setImageMatrix(mCurrentImageMatrix);
        if (mTransformImageListener != null) mTransformImageListener.onScale(getCurrentScale());
    }

    /** Whether the picture covers the whole crop rectangle. */
    protected boolean isImageWrapCropBounds() {
        // This is a plain rectangle test with a half-pixel slack. uCrop checks the picture's
        // rotated corners against the crop rectangle instead.
        RectF image = getCurrentImageRect();
        return image.left <= mCropRect.left + 0.5f && image.top <= mCropRect.top + 0.5f
                && image.right >= mCropRect.right - 0.5f && image.bottom >= mCropRect.bottom - 0.5f;
    }

    @Override
    protected void onImageLaidOut() {
        super.onImageLaidOut();
        final Drawable drawable = getDrawable();
        if (drawable == null) return;
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        if (mTargetAspectRatio == SOURCE_IMAGE_ASPECT_RATIO) mTargetAspectRatio = drawableWidth / drawableHeight;

        int height = (int) (mThisWidth / mTargetAspectRatio);
        if (height > mThisHeight) {
            int width = (int) (mThisHeight * mTargetAspectRatio);
            int halfDiff = (mThisWidth - width) / 2;
            mCropRect.set(halfDiff, 0, width + halfDiff, mThisHeight);
        } else {
            int halfDiff = (mThisHeight - height) / 2;
            mCropRect.set(0, halfDiff, mThisWidth, height + halfDiff);
        }
        calculateImageScaleBounds();
        setupInitialImagePosition(drawableWidth, drawableHeight);
        if (mCropBoundsChangeListener != null) mCropBoundsChangeListener.onCropAspectRatioChanged(mTargetAspectRatio);
        if (mTransformImageListener != null) {
            mTransformImageListener.onScale(getCurrentScale());
            mTransformImageListener.onRotate(getCurrentAngle());
        }
    }

    private void calculateImageScaleBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null || mCropRect.isEmpty()) return;
        mMinScale = Math.max(mCropRect.width() / drawable.getIntrinsicWidth(), mCropRect.height() / drawable.getIntrinsicHeight());
        mMaxScale = mMinScale * mMaxScaleMultiplier;
    }

    private void setupInitialImagePosition(float drawableWidth, float drawableHeight) {
        float cropRectWidth = mCropRect.width();
        float cropRectHeight = mCropRect.height();
        float initialMinScale = Math.max(cropRectWidth / drawableWidth, cropRectHeight / drawableHeight);
        float tw = (cropRectWidth - drawableWidth * initialMinScale) / 2.0f + mCropRect.left;
        float th = (cropRectHeight - drawableHeight * initialMinScale) / 2.0f + mCropRect.top;
        mCurrentImageMatrix.reset();
        mCurrentImageMatrix.postScale(initialMinScale, initialMinScale);
        mCurrentImageMatrix.postTranslate(tw, th);
        setImageMatrix(mCurrentImageMatrix);
    }
}
