/*
 * Draws a bitmap icon stretched to fill the view over a solid background colour, and tints it
 * while the view is pressed. The constructor reads the pressed colour, background colour and icon
 * from layout attributes. The first onSizeChanged scales the icon to the view's size once. After
 * that, setBitmapImg rescales each new bitmap itself. onTouchEvent switches the shared paint's
 * colour filter between a pressed tint and an unchanged state, and onDraw uses that paint to draw
 * the scaled copy.
 */
package talneno.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import talneno.R;

public class IconMenu extends AppCompatImageView {

    /**
     * Stays true until the first onSizeChanged has produced scaledBitmap; once it is false,
     * setBitmapImg scales new bitmaps immediately at the current size.
     */
    boolean needsScale = true;
    Bitmap scaledBitmap;
    private int pressedColor;
    private int normalColor;
    private Paint paint;
    private Bitmap iconBitmap;

    public void setBitmapImg(Bitmap bitmap) {
        this.iconBitmap = bitmap;
        // Before the first layout the width is 0, so the bitmap is only stored here and
        // onSizeChanged scales it later.
        if (!needsScale && getWidth() > 0 && getHeight() > 0) {
            scaledBitmap = scaleBitmap(bitmap, getWidth(), getHeight());
        }
        invalidate();
    }

    public IconMenu(Context context) {
        this(context, null);
    }

    public IconMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray iconMunu = context.obtainStyledAttributes(attrs, R.styleable.IconMunu);
        //有默认值
        pressedColor = iconMunu.getColor(R.styleable.IconMunu_PressedColor, 0x222222);
        //有默认值
        normalColor = iconMunu.getColor(R.styleable.IconMunu_NormalColor, 0xFF35353A);
        //有默认值
        int rid = iconMunu.getResourceId(R.styleable.IconMunu_icon, R.drawable.icon_img);
        // The icon attribute falls back to R.drawable.icon_img. onMeasure uses this unscaled
        // bitmap for wrap-content sizing, so it must be set before the first measure.
        iconBitmap = BitmapFactory.decodeResource(getResources(), rid);
        iconMunu.recycle();

        initPaint();
    }

    /***
     * 对bitmap进行缩放
     */
    public Bitmap scaleBitmap(Bitmap bmp, int newWidth, int newHeight) {
        // Width and height scale separately, so the icon stretches rather than keeping its aspect
        // ratio: a 48x48 bitmap scaled to 96x72 uses factors 2.0 and 1.5. A null bitmap gives
        // null.
        Bitmap scaledBitmap = null;
        if (bmp != null) {

            int bmpWidth = bmp.getWidth();
            int bmpHeight = bmp.getHeight();
            float scaleWidth = ((float) newWidth) / bmpWidth;
            float scaleHeight = ((float) newHeight) / bmpHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            scaledBitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth,
                    bmpHeight, matrix, true);
        }
        return scaledBitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = widthSize;
        int height = heightSize;
        // Any mode other than EXACTLY, including AT_MOST, becomes padding plus the raw bitmap
        // size, so a 48 px icon with 8 px padding on each side measures 64.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = getPaddingLeft() + getPaddingRight() + iconBitmap.getWidth();
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            height = getPaddingTop() + getPaddingBottom() + iconBitmap.getHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //需要按view的大小，对bitmap缩放到view的大小
        if (needsScale) {
            // Cleared before scaling so that only the first size change scales the icon; later
            // resizes keep the first scaled copy.
            needsScale = false;
            scaledBitmap = scaleBitmap(iconBitmap, w, h);
        }
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The lighting filter multiplies each RGB channel by 0x55/0xFF (about a third) and
                // then adds the pressed colour's channels, which darkens and tints the icon while
                // a finger is down.
                paint.setColorFilter(new LightingColorFilter(0xFF555555, pressedColor));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A multiply of full white with zero added leaves the colours unchanged, which
                // restores the normal look on release or cancel.
                paint.setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x00000000));
                break;
        }
        invalidate();

        // The result of ImageView's own handling is returned, so click and long-click handling
        // still run after the tint changes.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background fills the whole canvas. The bitmap is then drawn at the origin, ignoring
        // padding, because it was scaled to the full view size.
        canvas.drawColor(normalColor);
        canvas.drawBitmap(scaledBitmap, 0, 0, paint);
    }
}
