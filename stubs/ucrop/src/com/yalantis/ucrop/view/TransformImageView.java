// Stand-in for uCrop >= 2.2.1 (com.github.yalantis:ucrop, not served by the registry): an ImageView that shows a
// picture loaded from a Uri (sampled down to maxBitmapSize) and moves it with a matrix.
package com.yalantis.ucrop.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransformImageView extends AppCompatImageView {
    static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ucrop");
        t.setDaemon(true);
        return t;
    });

    protected final Matrix mCurrentImageMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    protected int mThisWidth, mThisHeight;
    protected TransformImageListener mTransformImageListener;
    protected boolean mBitmapDecoded = false;
    protected boolean mBitmapLaidOut = false;
    protected int mSampleSize = 1;
    private int mMaxBitmapSize = 0;
    private Uri mImageInputUri, mImageOutputUri;
    private int mLoadGeneration;

    /** Told when the picture is shown or could not be loaded, and of every scale or rotation. */
    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(@NonNull Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == ScaleType.MATRIX) super.setScaleType(scaleType);
    }

    public void setTransformImageListener(TransformImageListener transformImageListener) {
        mTransformImageListener = transformImageListener;
    }

    public void setMaxBitmapSize(int maxBitmapSize) {
        mMaxBitmapSize = maxBitmapSize;
    }

    /** The longest side a loaded picture may have; by default the screen's diagonal. */
    public int getMaxBitmapSize() {
        // Only the screen diagonal is used here, whereas uCrop also caps this size by the largest
        // bitmap the canvas and the GPU can draw.
        if (mMaxBitmapSize <= 0) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            mMaxBitmapSize = (int) Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2));
        }
        return mMaxBitmapSize;
    }

    @Nullable
    public Uri getImageOutputUri() {
        return mImageOutputUri;
    }

    /** Loads the picture to crop (in the background) and remembers where the crop result goes. */
    public void setImageUri(@NonNull Uri imageUri, @Nullable Uri outputUri) throws Exception {
        final int maxSize = getMaxBitmapSize();
        final int generation = ++mLoadGeneration;
        final Context context = getContext().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        WORKER.execute(() -> {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (InputStream in = open(context, imageUri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    throw new IOException("Bounds for bitmap could not be retrieved from the Uri: [" + imageUri + "]");
                }
                int sample = 1;
                while (options.outWidth / sample > maxSize || options.outHeight / sample > maxSize) sample *= 2;
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
                Bitmap bitmap;
                try (InputStream in = open(context, imageUri)) {
                    // The EXIF orientation is not read, so a photo stored sideways shows sideways
                    // in this stub, unlike uCrop, which turns and mirrors the decoded bitmap
                    // according to that tag.
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                }
                if (bitmap == null) throw new IOException("Bitmap could not be decoded from the Uri: [" + imageUri + "]");
                final int sampleSize = sample;
                final Bitmap result = bitmap;
                main.post(() -> {
                    if (generation != mLoadGeneration) return;
                    mImageInputUri = imageUri;
                    mImageOutputUri = outputUri;
                    mSampleSize = sampleSize;
                    mBitmapDecoded = true;
                    mBitmapLaidOut = false;
                    setImageBitmap(result);
                    requestLayout();
                });
            } catch (Exception e) {
                main.post(() -> {
                    if (generation == mLoadGeneration && mTransformImageListener != null) {
                        mTransformImageListener.onLoadFailure(e);
                    }
                });
            }
        });
    }

    static InputStream open(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("No input stream for " + uri);
        return in;
    }

    /** The scale of the picture on screen (1 = one picture pixel per screen pixel). */
    public float getCurrentScale() {
        return getMatrixScale(mCurrentImageMatrix);
    }

    public float getMatrixScale(@NonNull Matrix matrix) {
        return (float) Math.sqrt(Math.pow(getMatrixValue(matrix, Matrix.MSCALE_X), 2)
                + Math.pow(getMatrixValue(matrix, Matrix.MSKEW_Y), 2));
    }

    public float getCurrentAngle() {
        return (float) -(Math.atan2(getMatrixValue(mCurrentImageMatrix, Matrix.MSKEW_X),
                getMatrixValue(mCurrentImageMatrix, Matrix.MSCALE_X)) * (180 / Math.PI));
    }

    private float getMatrixValue(@NonNull Matrix matrix, int valueIndex) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[valueIndex];
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        if (matrix != mCurrentImageMatrix) mCurrentImageMatrix.set(matrix);
        invalidate();
    }

    @Nullable
    public Bitmap getViewBitmap() {
        Drawable d = getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    public void postTranslate(float deltaX, float deltaY) {
        if (deltaX != 0 || deltaY != 0) {
            mCurrentImageMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(mCurrentImageMatrix);
        }
    }

    public void postScale(float deltaScale, float px, float py) {
        if (deltaScale != 0) {
            mCurrentImageMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(mCurrentImageMatrix);
            if (mTransformImageListener != null) mTransformImageListener.onScale(getCurrentScale());
        }
    }

    /** The picture's bounds in the view's content coordinates. */
    protected RectF getCurrentImageRect() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
        mCurrentImageMatrix.mapRect(rect);
        return rect;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || (mBitmapDecoded && !mBitmapLaidOut)) {
            mThisWidth = getWidth() - getPaddingRight() - getPaddingLeft();
            mThisHeight = getHeight() - getPaddingBottom() - getPaddingTop();
            if (mBitmapDecoded && mThisWidth > 0 && mThisHeight > 0) onImageLaidOut();
        }
    }

    /** The picture is loaded and the view has its size. */
    protected void onImageLaidOut() {
        if (getDrawable() == null) return;
        mBitmapLaidOut = true;
        if (mTransformImageListener != null) mTransformImageListener.onLoadComplete();
    }
}
