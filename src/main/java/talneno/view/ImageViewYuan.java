/*
 * Shows its image as a circle that fills the view centre-crop style. It can add a gradient ring
 * border and a translucent segment across the bottom that carries a short text label. Every way of
 * setting an image converts it to a Bitmap and calls updateShader. updateShader builds a clamped
 * BitmapShader, works out the ring and image radii from the view size and border width, and fits
 * the shader with a centre-crop matrix. Calls made before the constructor body finishes are
 * recorded in pendingUpdate and replayed by initView. onDraw reads only the paints and radii
 * already computed.
 */
package talneno.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

//圆形图片，可带渐变边框和弧形标识

public class ImageViewYuan extends ImageView {

    private static final int DEFAULT_SIZE =2;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * The inner area for the image: the view rectangle inset by borderWidth on every side, so the
     * picture sits inside the ring.
     */
    private final RectF imageRect = new RectF();
    /**
     * The full view bounds. The border radius and the flag segment are measured from this
     * rectangle, not from the inset one.
     */
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint flagPaint = new Paint();
    private final TextPaint flagTextPaint = new TextPaint();
    private Bitmap image;
    private BitmapShader bitmapShader;
    private int imageWidth;
    private int imageHeight;
    private float imageRadius;
    private float borderRadius;
    /**
     * These two fields have no initializers, so a value set by an image setter that runs during
     * the super constructor is kept when the subclass fields are initialised.
     */
    private boolean initialized;
    private boolean pendingUpdate;
    private boolean showFlag;
    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth = DEFAULT_BORDER_WIDTH;
    private String flagText;
    private Rect textBounds;
    Shader sweepGradient = null;

    public ImageViewYuan(Context context) {
        super(context);
        showFlag = false;
        textBounds = new Rect();
        initView();
    }

    public ImageViewYuan(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showFlag = false;
        textBounds = new Rect();
        initView();
    }

    public ImageViewYuan(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        super.setScaleType(DEFAULT_SCALE_TYPE);
        // Any image set while the super constructor ran only set pendingUpdate; the shader is
        // built here now that the object is usable. The view may still be 0x0 at this point, so
        // onSizeChanged recomputes the geometry later.
        initialized = true;
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        // The shader matrix always does its own centre crop, so the reported scale type is fixed
        // regardless of what ImageView holds.
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Only CENTER_CROP is accepted; any other value throws instead of being applied.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", new Object[]{scaleType}));
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            //画图像
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
            // The stroke is centred on borderRadius, so half its width lies outside that radius
            // and the ring's outer edge touches the shorter side of the view.
            if (borderWidth != 0) {
                //画边框而已, 如果边框宽度不为0
                canvas.save();
                // The sweep gradient's colour seam starts at the 3 o'clock position; rotating by
                // 20 degrees around the centre moves the seam. save and restore keep the rotation
                // from affecting the flag drawn afterwards.
                canvas.rotate(20, getWidth() / 2, getHeight() / 2);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
                canvas.restore();
            }

            if(showFlag){
                if (flagText != null) {
                    //画弧度,从40度开始画100度的弧
                    canvas.drawArc(viewRect, 40, 100, false, flagPaint);
                    //计算标识文字的边界
                    flagTextPaint.getTextBounds(flagText, 0, flagText.length(), textBounds);
                    // The arc runs from 40 to 140 degrees, symmetric about straight down, so both
                    // ends of its chord lie at sin(40) of the radius below the centre. For a 100
                    // px view that is 50 + 50 * 0.643, about 82.1.
                    float chordY = viewRect.centerY() + viewRect.height() / 2.0F * (float) Math.sin(Math.toRadians(40));
                    // Centres the label vertically halfway between the chord and the bottom edge,
                    // about 91 px in the 100 px example. Subtracting the bounds' centre turns that
                    // midpoint into a text baseline.
                    float textY = (chordY + viewRect.bottom) / 2.0F - textBounds.exactCenterY();
                    canvas.drawText(flagText, viewRect.centerX(), textY, flagTextPaint);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radii, the flag rectangle and the gradient centre all depend on the view size, so
        // they are rebuilt on every size change.
        updateShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        // Colour changes only repaint. The geometry does not depend on the colour, so updateShader
        // is not needed.
        if (borderColor != this.borderColor) {
            this.borderColor = borderColor;
            borderPaint.setColor(this.borderColor);
            invalidate();
        }
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        // Width changes go through updateShader, because both radii, the inset image rectangle and
        // the matrix offset depend on borderWidth.
        if (borderWidth != this.borderWidth) {
            this.borderWidth = borderWidth;
            updateShader();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        image = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The view keeps the original drawable for ImageView, while the circle is painted from
        // this converted bitmap.
        image = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The drawable is read back after super has resolved the resource; the same is done for a
        // URI below.
        image = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        image = drawableToBitmap(getDrawable());
        updateShader();
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            // A BitmapDrawable's own bitmap is used directly rather than being redrawn into a new
            // one.
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                        // ColorDrawable and other drawables without an intrinsic size are rendered
                        // into a 2x2 bitmap.
                        bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
                    } else {
                        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
                    }

                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                } catch (OutOfMemoryError e) {
                    // If the allocation runs out of memory the result is null, and updateShader
                    // then leaves the previous shader in place.
                    bitmap = null;
                }
            }
        }

        return bitmap;
    }

    private void updateShader() {
        // Before initView runs, the call is only remembered. With no image at all, nothing is
        // rebuilt and the previous shader and radii stay.
        if (!initialized) {
            pendingUpdate = true;
        } else if (image != null) {
            bitmapShader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            imagePaint.setAntiAlias(true);
            imagePaint.setShader(bitmapShader);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth((float) borderWidth);
            imageHeight = image.getHeight();
            imageWidth = image.getWidth();
            viewRect.set(0, 0, getWidth(), getHeight());
            // For a 100x100 view with a 4 px border this is min(96, 96) / 2 = 48, so the 4 px
            // stroke spans 46 to 50 and ends at the view edge.
            borderRadius = Math.min((viewRect.height() - (float) borderWidth) / 2.0F, (viewRect.width() - (float) borderWidth) / 2.0F);
            imageRect.set((float) borderWidth, (float) borderWidth, viewRect.width() - (float) borderWidth, viewRect.height() - (float) borderWidth);
            // With the same numbers the inset rectangle runs from 4 to 96, which is 92 wide,
            // giving an image radius of 46. The picture therefore meets the inner edge of the ring
            // exactly.
            imageRadius = Math.min(imageRect.height() / 2.0F, imageRect.width() / 2.0F);

            flagPaint.setColor(0x66000000);
            flagPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            flagTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            flagTextPaint.setTextAlign(Paint.Align.CENTER);
            flagTextPaint.setColor(-1);
            // 18 scaled by display density, so the label keeps the same physical size on different
            // screens.
            flagTextPaint.setTextSize(18 * getResources().getDisplayMetrics().density);

            // The gradient sweeps clockwise around the view centre from white to light blue, so
            // the border fades between the two colours around the circle.
            sweepGradient = new SweepGradient(getWidth() / 2, getHeight() / 2, new int[]{
                    Color.rgb(255, 255, 255), Color.rgb(0x01, 0xD1, 0xFF)}, null);
            borderPaint.setShader(sweepGradient);

            updateShaderMatrix();
            invalidate();
        }
    }

    private void updateShaderMatrix() {
        float scale = 0.0F;
        float dx = 0.0F;
        float dy = 0.0F;
        shaderMatrix.set((Matrix) null);
        // Cross-multiplying compares aspect ratios without division. The side that would overflow
        // is scaled to fill and then centred. Example: a 50x100 image in an 80x80 rectangle fails
        // the test, so scale = 80/50 = 1.6 and dy = (80 - 160) / 2 = -40.
        if ((float) imageWidth * imageRect.height() > imageRect.width() * (float) imageHeight) {
            scale = imageRect.height() / (float) imageHeight;
            dx = (imageRect.width() - (float) imageWidth * scale) * 0.5F;
        } else {
            scale = imageRect.width() / (float) imageWidth;
            dy = (imageRect.height() - (float) imageHeight * scale) * 0.5F;
        }

        shaderMatrix.setScale(scale, scale);
        // Adding 0.5 and casting to int truncates toward zero, so the -40 in the example becomes
        // -39. borderWidth is then added so the shader lines up with the inset image rectangle
        // rather than the view origin.
        shaderMatrix.postTranslate((float) ((int) (dx + 0.5F)) + (float) borderWidth, (float) ((int) (dy + 0.5F)) + (float) borderWidth);
        bitmapShader.setLocalMatrix(shaderMatrix);
    }

    /**
     * Control whether to show flag or not.
     *
     * @param showFlag Whether to show the flag or not.
     */
    public void setShowFlag(boolean showFlag) {
        // Only the visibility changes here. The label is drawn only when both this flag is on and
        // flagText is non-null.
        this.showFlag = showFlag;
        invalidate();
    }

    /**
     * Set the flag text.
     *
     * @param flagText flag text.
     */
    public void setFlagText(String flagText) {
        this.flagText = flagText;
        invalidate();
    }

}
