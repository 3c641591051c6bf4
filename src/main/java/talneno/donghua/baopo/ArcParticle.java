/*
 * Particle that flies along a parabola from a start point while fading out and moving its radius
 * toward endRadius. ArcGridFragmenter fills all its public fields, update recomputes x2, y2,
 * radius and alpha from the animation progress, and draw paints a circle from those values in
 * color2.
 */
package talneno.donghua.baopo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 弧线运动粒子
 *
 */
public class ArcParticle extends Particle {

    public float radius = 8;
    public float alpha;
    public float startX;
    public float startY;
    public float endRadius;
    public float peakHeight;
    public float horizontalRange;
    public float arcCurvature;
    public float arcSlope;
    public float delayFraction;
    public float tailFraction;
    public float x2, y2;
    public int color2;

    public ArcParticle(int color, float x, float y) {
        super(color, x, y);
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        paint.setColor(color2);
        paint.setAlpha((int) (Color.alpha(color2) * alpha));
        canvas.drawCircle(x2, y2, radius, paint);
    }

    @Override
    protected void update(float progress) {
        // Worked case with delayFraction 0.1 and tailFraction 0.2: the particle shows for scaled
        // progress 0.1..0.8, and its local t = (p - 0.1) / 0.7. At the animator's end, p ≈ 0.714
        // gives t ≈ 0.88.
        progress /= ArcGridFragmenter.TIME_SCALE;
        if (progress < delayFraction || progress > 1 - tailFraction) {
            this.alpha = 0;
        } else {
            progress = (progress - delayFraction) / (1 - delayFraction - tailFraction);
            // 透明度按未缩放的进度计算
            this.alpha = 1;
            if (progress >= 0.7f)
                this.alpha -= (progress - 0.7f) / 0.3f;
            // Motion uses t times 1.4, so dx can pass horizontalRange. At 1.4R the parabola sits
            // 2.24 peakHeights below startY, and the radius goes past endRadius.
            progress *= ArcGridFragmenter.TIME_SCALE;
            float dx = horizontalRange * progress;
            this.x2 = startX + dx;
            this.y2 = (float) (startY - arcCurvature * Math.pow((dx), 2) - dx * arcSlope);
            this.radius = ArcGridFragmenter.MIN_RADIUS + (endRadius - ArcGridFragmenter.MIN_RADIUS) * progress;
        }
    }
}
