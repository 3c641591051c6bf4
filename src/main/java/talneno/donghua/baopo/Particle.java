/*
 * Base of every particle: it holds a position and a color. step is the per-frame entry point; it
 * updates state from progress before drawing, so each frame paints freshly computed values.
 */
package talneno.donghua.baopo;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 粒子抽象类
 */
public abstract class Particle {

    /**
     * Package-private, so subclasses in this package move them directly.
     */
    float x;
    float y;
    int color;

    public Particle(int color, float x, float y) {
        this.color = color;
        this.x = x;
        this.y = y;
    }

    public void step(Canvas canvas, Paint paint, float progress) {
        update(progress);
        draw(canvas, paint);
    }

    /**
     * 根据进度更新状态
     */
    abstract protected void update(float progress);

    /**
     * 绘制粒子
     */
    abstract protected void draw(Canvas canvas, Paint paint);
}
