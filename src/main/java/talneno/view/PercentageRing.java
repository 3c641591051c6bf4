/*
 * Draws a filled circle, a progress arc around it and a centred percentage label, and animates the
 * value from 0 up to a target. Colours and the radius come from layout attributes, and the paints'
 * stroke widths and text size are derived from the radius. onMeasure centres the circle and
 * shrinks the radius when it is wider than half the measured width. Each onDraw adds one percent
 * and 3.6 degrees of arc, then schedules another frame 10 ms later until the target is reached.
 * setTargetPercent restarts the animation from zero.
 */
package talneno.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import talneno.R;

public class PercentageRing extends View {
    private Paint ringPaint;
    private Paint textPaint;
    private Paint circlePaint;

    private RectF ringRect;

    private int circleBackgroundColor;
    private int ringColor;
    private int textColor;
    private int radius;
    private int centerX;
    private int centerY;
    private int textSize;

    /**
     * currentPercent is the value on screen and climbs toward targetPercent one unit per frame.
     */
    private int currentPercent;
    private int targetPercent;
    private float startAngle;
    private float sweepAngle;

    public PercentageRing(Context context) {
        super(context);
        initPaints(context);
    }

    public PercentageRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Only this constructor reads the styled attributes; the other two pass the field defaults of
     * 0 to initPaints.
     */
    public PercentageRing(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ringAttrs = context.obtainStyledAttributes(attrs, R.styleable.PercentageRing);

        circleBackgroundColor = ringAttrs.getColor(R.styleable.PercentageRing_circleBackground,
                0xffafb4db);
        ringColor = ringAttrs.getColor(R.styleable.PercentageRing_ringColor,
                0xff6950a1);
        radius = ringAttrs.getInt(R.styleable.PercentageRing_radius, 60);
        textColor = ringAttrs.getColor(R.styleable.PercentageRing_textColor,
                0xffffffff);

        ringAttrs.recycle();

        initPaints(context);
    }

    void reset() {
        startAngle = -90;//从顶部开始
        sweepAngle = 0.0f;
        currentPercent = 0;
    }

    /**
     * Must run after the attributes are read, because the paint colours and sizes are copied from
     * those fields here.
     */
    private void initPaints(Context context) {
        reset();

        //实心圆背景
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleBackgroundColor);
        circlePaint.setStyle(Paint.Style.FILL);

        //字体
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        // The stroke width scales with the radius: 2.5% of it for text and 7.5% for the ring, so
        // radius 60 gives 1.5 and 4.5.
        textPaint.setStrokeWidth((float) (0.025 * radius));
        textPaint.setTextSize(radius / 2);//Set the text size text的大小就在这里 默认为半径的一半
        textPaint.setTextAlign(Paint.Align.CENTER);

        //进度条
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth((float) (0.075 * radius));

        //字体高度
        textSize = (int) textPaint.getTextSize();
    }

    /**
     * The centre is half the measured size, and the arc rectangle is rebuilt on every measure from
     * the possibly reduced radius.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //计算控件大小
        setMeasuredDimension(resolveSize(widthMeasureSpec), resolveSize(heightMeasureSpec));

        //圆心位置
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;

        //如果半径过大的处理
        if (radius > centerX) {
            // Example: a 100 px wide view with radius 60 has centerX 50, so the radius becomes
            // (int)(50 - 3.75) = 46, and the text and stroke sizes are recomputed from 46.
            radius = centerX;
            //半径为0.925
            radius = (int) (centerX - radius * 0.075);
            //画笔
            textPaint.setStrokeWidth((float) (0.025 * radius));
            textPaint.setTextSize(radius / 2);
            ringPaint.setStrokeWidth((float) (radius * 0.075));
            textSize = (int) textPaint.getTextSize();
        }

        //进度条所在矩形
        ringRect = new RectF(centerX - radius, centerY - radius,
                centerX + radius, centerY + radius);
    }

    private int resolveSize(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            // Wrap-content size is the diameter plus 7.5%, so radius 60 gives (int) 129. AT_MOST
            // caps this at the offered size.
            result = (int) (1.075 * radius * 2);
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        } else {
            result = size;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        canvas.drawArc(ringRect, startAngle, sweepAngle, false, ringPaint);
        // The baseline is moved down a quarter of the text size so the digits sit near the centre:
        // radius 60 gives text size 30 and an offset of 30 / 4 = 7 in integer division.
        canvas.drawText(String.valueOf(currentPercent) + "%", centerX, centerY + textSize / 4, textPaint);

        //进度条绘制
        if (currentPercent < targetPercent) {
            // Each percent adds 3.6 degrees, which is 360 / 100, so 100% closes the ring. Reaching
            // 75% takes 75 frames at 10 ms each, and the value shown lags one step behind the
            // incremented one.
            currentPercent++;
            sweepAngle += 3.6;
            postInvalidateDelayed(10);
        }

    }

    public void setTargetPercent(int percent) {
        // Resets to zero first, so every new target animates up from an empty ring rather than
        // from the current value.
        targetPercent = percent;
        reset();
        invalidate();
    }

    /**
     * Returns the target, not the animated value, and as a String.
     */
    public String getTargetPercent() {
        return String.valueOf(targetPercent);
    }
}
