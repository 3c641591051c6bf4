package talneno.donghua.baopo;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * 切割器.
 */
public abstract class Fragmenter {

    /**
     * 使用指定的图像和边界矩形区域创建一个基本的粒子数据
     *
     * @param bitmap 切分的bitmap图
     * @param bounds 边界矩形
     * @return 切好的粒子
     */
    public abstract Particle[][] createFragments(Bitmap bitmap, Rect bounds);

}
