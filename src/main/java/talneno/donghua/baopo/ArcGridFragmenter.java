/*
 * Cuts a bitmap into a grid of particles that fly on arcs. createFragments sizes a rows-by-columns
 * array from the bounds in GRID_SIZE steps, samples one bitmap pixel per cell for its color, and
 * passes each color to createParticle, which randomizes the arc that ArcParticle.update later
 * follows. The bounds are copied into a field first because createParticle reads their height and
 * center, so createParticle must only run after that assignment. Every particle starts near the
 * center of the bounds, not at its own cell.
 */
package talneno.donghua.baopo;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.Random;

import talneno.common.DialogUtils;

/**
 * 网格弧形粒子切分器.
 */
public class ArcGridFragmenter extends Fragmenter {
    // 尺寸步进
    public static final int GRID_SIZE = 15;
    /**
     * ArcParticle.update divides the animator's 0..1 progress by this, so a particle's timeline
     * only reaches 1/1.4, about 0.714. The motion is then multiplied back by it.
     */
    public static final float TIME_SCALE = 1.4f;
    public static final float MAX_RADIUS = DialogUtils.dp2px(5);
    public static final float SPREAD = DialogUtils.dp2px(20);
    public static final float MIN_RADIUS = DialogUtils.dp2px(2);
    public static final float MIN_RADIUS_SMALL = DialogUtils.dp2px(1);
    private Rect bounds;

    @Override
    public Particle[][] createFragments(Bitmap bitmap, Rect bounds) {
        this.bounds = new Rect(bounds);
        // Rows come from the height and columns from the width. A 300x150 bounds gives 10 rows of
        // 20 columns, and any side under 15 pixels yields an empty array, which the early return
        // below hands back.
        Particle[][] particles = new Particle[bounds.height() / GRID_SIZE][bounds.width() / GRID_SIZE];// GridSize 参数
        int width = bounds.width();
        int height = bounds.height();
        Random random = new Random();
        int numW = width / GRID_SIZE;
        int numH = height / GRID_SIZE;
        if (numW == 0 || numH == 0) {
            return particles;
        }
        // Maps each grid cell to a bitmap pixel. A 300-pixel-wide bitmap over 20 columns samples x
        // = 0, 15, 30 ... 285, and integer division keeps every sample inside the bitmap.
        int xStep = bitmap.getWidth() / numW;
        int yStep = bitmap.getHeight() / numH;
        for (int y = 0; y < numH; y++) {
            for (int x = 0; x < numW; x++) {
                int color = bitmap.getPixel(x * xStep, y * yStep);
                float x2 = bounds.left + x * GRID_SIZE;
                float y2 = bounds.top + y * GRID_SIZE;
                Particle particle = createParticle(color, random);
                particles[y][x] = particle;
            }
        }
        return particles;
    }

    private Particle createParticle(int color, Random random) {
        ArcParticle particle = new ArcParticle(color, 0, 0);
        particle.color2 = color;
        particle.radius = MIN_RADIUS;
        // About one particle in five gets an end radius between MIN_RADIUS and MAX_RADIUS, and the
        // rest shrink toward a value between MIN_RADIUS_SMALL and MIN_RADIUS.
        if (random.nextFloat() < 0.2f) {
            particle.endRadius = MIN_RADIUS + (MAX_RADIUS - MIN_RADIUS) * random.nextFloat();
        } else {
            particle.endRadius = MIN_RADIUS_SMALL + (MIN_RADIUS - MIN_RADIUS_SMALL) * random.nextFloat();
        }

        float rand = random.nextFloat();
        // The peak rise is 20% to 38% of the bounds' height. The same rand also picks the
        // horizontal scale below, so the particles that keep the unboosted peak (rand < 0.2) are
        // also the ones that keep the full horizontal range.
        particle.peakHeight = bounds.height() * (0.18f * random.nextFloat() + 0.2f);

        particle.peakHeight = rand < 0.2f ? particle.peakHeight : particle.peakHeight + particle.peakHeight * 0.2f * random.nextFloat();
        // The range spans -0.9 to +0.9 times the height, so particles fly left or right. It is
        // kept whole for rand < 0.2, scaled by 0.6 for rand < 0.8 and by 0.3 otherwise.
        particle.horizontalRange = bounds.height() * (random.nextFloat() - 0.5f) * 1.8f;
        particle.horizontalRange = rand < 0.2f ? particle.horizontalRange : (rand < 0.8f ? particle.horizontalRange * 0.6f : particle.horizontalRange * 0.3f);
        // With slope 4h/R and curvature -4h/R², ArcParticle's y formula rises by exactly
        // peakHeight at dx = R/2 and comes back to the start height at dx = R. For example, h = 40
        // and R = 100 give slope 1.6 and curvature -0.016.
        particle.arcSlope = 4.0f * particle.peakHeight / particle.horizontalRange;
        particle.arcCurvature = -particle.arcSlope / particle.horizontalRange;
        // Start points lie within SPREAD/2 of the bounds' center on each axis.
        particle.x2 = particle.startX = bounds.centerX() + SPREAD * (random.nextFloat() - 0.5f);
        particle.y2 = particle.startY = bounds.centerY() + SPREAD * (random.nextFloat() - 0.5f);
        // A particle stays hidden for up to 14% of the timeline before it appears, and for up to
        // 40% at the end.
        particle.delayFraction = 0.14f * random.nextFloat();
        particle.tailFraction = 0.4f * random.nextFloat();
        particle.alpha = 1.0f;
        return particle;
    }
}
