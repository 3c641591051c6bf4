package talneno.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * View helpers of the talneno library.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Draws the view as it looks now into a new bitmap of its size. */
    public static Bitmap getBitmapFromView(View view) {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
