/*
 * Wraps a native library that checks whether a bitmap shows a single face and reads environment
 * values. init asks native code for two handles and keeps them in static fields, so all instances
 * share them. checkSingleFace and getEnvironment pass whatever handles are stored to native code,
 * and the handles are zero before init runs. unInit hands the handles back to native code for
 * release.
 */
package com.braviro;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class IdPhoto {

    private static long handleIdp;
    private static long hidpResult;

    /**
     * Guards the handle pair so that it is not created twice without a release in between.
     */
    private static boolean initialized = false;

    // 初始化
    public void init(Context context) {
        if (!initialized) {
            initialized = true;
            handleIdp = initHandleIdp(context);
            hidpResult = initHidpResult();

            Log.d("Idphoto", "init:hidpResult " + hidpResult);
            Log.d("Idphoto", "init:handleIdp " + handleIdp);
        } else {
            // On a repeat init, the old handles are released first. unInit clears the flag, so the
            // recursive call takes the first branch and recurses only once.
            unInit();
            init(context);
            Log.d("Idphoto", "已经初始化~");
        }
    }

    // 反初始化
    public void unInit() {
        if (initialized) {
            initialized = false;
            Log.d("Idphoto", "unInit:hidpResult " + hidpResult);
            Log.d("Idphoto", "unInit:unInitHidpResult " + unInitHidpResult(hidpResult));
            Log.d("Idphoto", "unInit:handleIdp " + handleIdp);
            Log.d("Idphoto", "unInit:unInitHandleIdp " + unInitHandleIdp(handleIdp));
        } else {
            Log.d("Idphoto", "已经释放~");
        }
    }

    /**
     * 将 Bitmap 的 4 字节像素转成 3 字节的 BGR 顺序
     *
     * @param bitmap 输入 Bitmap
     * @return BGR 数组
     */
    private byte[] toRgbBytes(Bitmap bitmap) {
        // Assumes four bytes per pixel, as in ARGB_8888, whose bytes sit in R, G, B, A order in
        // memory.
        ByteBuffer imageBuff = ByteBuffer.allocate(bitmap.getByteCount());

        bitmap.copyPixelsToBuffer(imageBuff);
        byte[] data = imageBuff.array();
        // A 2x2 bitmap gives 16 bytes in and 12 bytes out.
        byte[] oral = new byte[data.length / 4 * 3];

        // 转成 BGR，丢弃 alpha
        for (int i = 0; i < data.length / 4; i++) {
            // Byte 2 of each pixel is blue, so it goes first. This reverses R and B and drops A at
            // byte 3.
            oral[i * 3] = data[i * 4 + 2];
            oral[i * 3 + 1] = data[i * 4 + 1];
            oral[i * 3 + 2] = data[i * 4];
        }
        return oral;
    }

    /**
     * 检测单人脸
     *
     * @param bitmap 输入 Bitmap
     * @return 是否单人脸
     */
    public boolean checkSingleFace(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        byte[] data = toRgbBytes(bitmap);

        Log.d("Idphoto", "width&height " + width + "*" + height);
        Log.d("Idphoto", "handleIdp " + handleIdp);
        Log.d("Idphoto", "hidpResult " + hidpResult);

        // 调用 native 进行单人脸检测
        int results = NativeCheckSingleFace(data, width, height, handleIdp, hidpResult);

        Log.d("Idphoto", "results " + results);

        // Only a native result of 0 counts as a single face. Any other value gives false.
        if (results == 0) {
            return true;
        }

        return false;
    }

    /**
     * 获取环境信息
     *
     * @return 每一项环境信息的整数值
     */
    public int[] getEnvironment() {
        Log.d("Idphoto", "handleIdp " + handleIdp);
        Log.d("Idphoto", "hidpResult " + hidpResult);

        // 调用 native 获取环境
        int[] result = NativeGetEnvironment(handleIdp, hidpResult);

        Log.d("Idphoto", "result " + Arrays.toString(result));

        return result;
    }

    // ============ JNI ============ //
    private native long initHandleIdp(Context context);

    private native long initHidpResult();

    private native int unInitHandleIdp(long ptr);

    private native int unInitHidpResult(long ptr);

    private native int NativeCheckSingleFace(
            byte[] data,
            int width,
            int height,
            long ptrHandle,
            long ptrRes
    );

    private native int[] NativeGetEnvironment(long ptrHandle, long ptrRes);
    // ============ JNI ============ //

    // ============ JNI ============ //
    // 这个一定记住，不然加载不到so库
    static {
        // Runs once when the class is loaded, before any native method can be called.
        System.loadLibrary("IdPhoto");
        Log.d("Idphoto", "IdPhoto load");
    }
    // ============ JNI ============ //

}
