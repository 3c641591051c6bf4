/*
 * Cuts a bitmap into a circle. It takes the largest square from the source: the top square for
 * portrait or square images, the horizontally centred square for landscape ones. It paints a white
 * filled circle on a new square ARGB_8888 bitmap. It then draws that square through SRC_IN, so
 * only pixels inside the circle remain.
 */
package talneno.Caijian;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * 圆形头像
 */
public abstract class CircleBitmapUtil {

    /**
     * 获取圆形bitmap
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // brim is the circle's radius, half the shorter side, using integer division, so a
        // 101-pixel side gives 50.
        float brim = 0;
        if (width <= height) {
            brim = width / 2;
            left = 0;
            top = 0;
            right = width;
            bottom = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
            height = width;
        } else {
            brim = height / 2;
            // For a 300×200 image, left is 50 and right is 250, so the 200-wide crop is centred.
            left = (width - height) / 2;
            top = 0;
            right = width - left;
            bottom = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
            width = height;
        }

        // Both width and height now hold the shorter side, so the output is square.
        Bitmap output = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ffffffff"));
        canvas.drawCircle(brim, brim, brim, paint);

        // SRC_IN keeps the source pixels only where the white circle was painted and leaves the
        // corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        return output;
    }
}
