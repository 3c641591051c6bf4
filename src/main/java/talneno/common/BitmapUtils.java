package talneno.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers of the talneno library: scale to exact pixels, and compress a JPEG under a size.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** Scales the bitmap to width x height pixels and saves it as a JPEG at path. */
    public static boolean scaleAndSave(Bitmap bitmap, String path, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return false;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return FileUtils.writeBytes(path, out.toByteArray());
    }

    /**
     * Saves the bitmap as a JPEG at path with the highest quality (100 down to 10) whose file is at
     * most maxKb kilobytes; the lowest quality is kept when none is small enough.
     */
    public static boolean compressAndSave(Bitmap bitmap, String path, int maxKb) {
        if (bitmap == null) {
            return false;
        }
        int quality = 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxKb * 1024L && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return FileUtils.writeBytes(path, out.toByteArray());
    }
}
