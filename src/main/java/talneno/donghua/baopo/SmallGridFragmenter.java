/*
 * Splits the bounds into 8-pixel tiles and makes one JitterParticle per tile. Each particle is
 * placed at its tile's top-left corner and colored by a pixel sampled from the bitmap at the
 * matching grid position.
 */
package talneno.donghua.baopo;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * 小粒度Grid切分器
 */
public class SmallGridFragmenter extends Fragmenter {

    public static final int TILE_SIZE = 8;

    @Override
    public Particle[][] createFragments(Bitmap bitmap, Rect bound) {
        // A 100x40 bounds gives 5 rows of 12 tiles. A side under 8 pixels gives an empty array,
        // which the check below returns.
        Particle[][] particles = new Particle[bound.height() / TILE_SIZE][bound.width() / TILE_SIZE];
        int width = bound.width();
        int height = bound.height();
        int numW = width / 8;
        int numH = height / 8;
        if (numW == 0 || numH == 0) {
            return particles;
        }
        int xStep = bitmap.getWidth() / numW;
        int yStep = bitmap.getHeight() / numH;
        for (int y = 0; y < numH; y++) {
            for (int x = 0; x < numW; x++) {
                int color = bitmap.getPixel(x * xStep, y * yStep);
                float x2 = bound.left + x * TILE_SIZE;
                float y2 = bound.top + y * TILE_SIZE;
                // Every particle shares the same bound object, which JitterParticle reads for its
                // jitter range.
                particles[y][x] = new JitterParticle(color, x2, y2, bound);
            }
        }
        return particles;
    }

}
