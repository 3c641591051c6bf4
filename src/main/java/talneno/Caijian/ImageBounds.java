/*
 * Keeps an image's untransformed rectangle (0, 0, width, height) and that rectangle mapped through
 * a Matrix. initBounds must run before mapRect or any getter, because both rectangles are null
 * until then.
 */
package talneno.Caijian;

import android.graphics.Matrix;
import android.graphics.RectF;

public class ImageBounds {
   // 图片相关数据 :
   // 原始矩形
   private RectF originalRect;
   // 变换后的矩形
   private RectF mappedRect;

   // 初始化图片矩形
   public void initBounds(Matrix matrix, int width, int height) {
      originalRect = new RectF(0, 0, width, height);
      mappedRect = new RectF();
      mapRect(matrix);
   }

   // 用矩阵变换原始矩形
   public void mapRect(Matrix matrix) {
      // Call this again after the matrix changes. The result is the bounding box of the
      // transformed corners, so a rotation makes it larger than the scaled image.
      matrix.mapRect(mappedRect, originalRect);
   }

   public RectF getMappedRect() {
      return mappedRect;
   }

   public float getLeft() {
      return mappedRect.left;
   }

   public float getRight() {
      return mappedRect.right;
   }

   /**
    * The width comes from the mapped rectangle, so it reflects the matrix's scale.
    */
   public float getWidth() {
      return mappedRect.width();
   }

   public float getTop() {
      return mappedRect.top;
   }

   public float getBottom() {
      return mappedRect.bottom;
   }

   public float getHeight() {
      return mappedRect.height();
   }

   public float getOriginalRight() {
      return originalRect.right;
   }

   public float getOriginalBottom() {
      return originalRect.bottom;
   }
}
