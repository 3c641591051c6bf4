/*
 * Particle for one small tile that wanders randomly, shrinks and fades as progress rises. Its
 * position is added to on every frame, so the drift builds up with each update.
 */
package talneno.donghua.baopo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

/**
 * 抖动粒子
 *
 */
public class JitterParticle extends Particle {

    float radius = 8;
    float alpha;
    Rect bounds;
    static Random random = new Random();

    public JitterParticle(int color, float x, float y, Rect bounds) {
        super(color, x, y);
        this.bounds = bounds;
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        paint.setColor(this.color);
        paint.setAlpha((int) (Color.alpha(this.color) * alpha));
        canvas.drawCircle(x, y, radius, paint);
    }

    @Override
    protected void update(float progress) {
        // Each frame adds a random step of up to half the bounds' width or height, times progress,
        // in either direction. Because x and y are added to rather than reset, the number of
        // frames affects the final spread.
        this.x += random.nextInt(bounds.width()) * progress * (random.nextFloat() - 0.5f);
        this.y += random.nextInt(bounds.height()) * progress * (random.nextFloat() - 0.5f);
        this.radius -= random.nextInt(2) * progress;
        // Alpha falls with progress but is multiplied by a factor from 1 to 2, so at progress 0.5
        // it lies between 0.5 and 1.
        this.alpha = (1 - progress) * (1 + random.nextFloat());
    }

}
