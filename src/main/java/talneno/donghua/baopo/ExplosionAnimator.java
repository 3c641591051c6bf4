/*
 * Drives one explosion as a ValueAnimator from 0 to 1 over DURATION milliseconds, using particles
 * that the given Fragmenter builds once in the constructor. The host view calls draw from its
 * onDraw. Each call steps every particle with the current animated value and invalidates the view,
 * so frames keep coming while the animation runs.
 */
package talneno.donghua.baopo;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * 动画帧
 */
public class ExplosionAnimator extends ValueAnimator {

    public static final int DURATION = 1024;
    private Fragmenter fragmenter;
    private Particle[][] fragments;
    private Paint paint;
    private View view;

    public ExplosionAnimator(View view, Bitmap bitmap, Rect bound, Fragmenter fragmenter) {
        this.fragmenter = fragmenter;
        paint = new Paint();
        this.view = view;
        setFloatValues(0.0f, 1.0f);
        setDuration(DURATION);
        fragments = fragmenter.createFragments(bitmap, bound);
    }

    public void draw(Canvas canvas) {
        // Returns without drawing or invalidating before start and after the animation ends, which
        // is what stops the redraw loop.
        if (!isStarted())
            return;
        for (Particle[] row : fragments) {
            for (Particle particle : row) {
                particle.step(canvas, paint, (Float) getAnimatedValue());
            }
        }
        view.invalidate();
    }

    @Override
    public void start() {
        super.start();
        // Invalidating here triggers the first onDraw, and draw keeps the loop going from there.
        view.invalidate();
    }
}
