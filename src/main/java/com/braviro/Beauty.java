/*
 * Runs a native face-beauty routine over an Android Bitmap. The bitmap's pixels are split into an
 * alpha buffer and a BGR buffer. Both buffers go to FaceBeauty together with the image size, the
 * level settings and pointData. If it returns 0, the two buffers are merged back into a new
 * ARGB_8888 bitmap.
 */
package com.braviro;

import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.nio.ByteBuffer;

/*
* 美颜算法的封装
* */
public class Beauty {

    static
    {
        // Loads the native library when the class is first used; the native methods below cannot
        // run without it.
        System.loadLibrary( "Beauty" );
    }
    public native static int FaceBeauty(int width,int height,FairLevel[] levels,byte[] pointData,byte[] alphaBuff,byte[] rgbBuff);
    public native static int BeautyVersion();
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB_MR1)
    public static byte[] Pixels2Alpha(Bitmap bitmap)
    {
        int bytes=bitmap.getByteCount();
        ByteBuffer buffer=ByteBuffer.allocate(bytes);
        bitmap.copyPixelsToBuffer(buffer);
        byte[] src=buffer.array();
        // Treats the pixel bytes as four per pixel in red, green, blue, alpha order and keeps only
        // the alpha byte, so a 2x2 bitmap gives 4 bytes.
        byte[] buff=new byte[src.length/4];
        for(int i=0;i<src.length/4;i++)
        {
            buff[i]=src[i*4+3];
        }
        return buff;
    }
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB_MR1)
    public static byte[] Pixels2BGR(Bitmap bitmap)
    {
        ByteBuffer buffer=ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] src=buffer.array();
        byte[] buff=new byte[src.length/4*3];
        // Reorders each pixel's red, green, blue bytes to blue, green, red; bytes 10,20,30,255
        // become 30,20,10.
        for(int i=0;i<src.length/4;i++)
        {
            //blue
            buff[i*3]=src[i*4+2];
            //green
            buff[i*3+1]=src[i*4+1];
            //red
            buff[i*3+2]=src[i*4];
        }
        return buff;
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB_MR1)
    public static Bitmap beauty(FairLevel level, byte[] pointData, Bitmap bitmap)
    {

        FairLevel[] levels=new FairLevel[1];
        levels[0]=level;
        return beauty(levels,pointData,bitmap);
    }
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB_MR1)
    public static Bitmap beauty(FairLevel[] levels, byte[] pointData, Bitmap bitmap)
    {
        byte[] alphaBuff=Pixels2Alpha(bitmap);
        byte[] rgbBuff=Pixels2BGR(bitmap);
        int re=FaceBeauty(bitmap.getWidth(),bitmap.getHeight(),levels,pointData,alphaBuff,rgbBuff);
        Bitmap retBitmap=null;
        // Any nonzero result returns null; on 0 the RGBA bytes are rebuilt from both buffers as
        // they stand after the call, so 30,20,10 with alpha 255 becomes 10,20,30,255 again.
        if(re==0)
        {
            byte[] bytes=new byte[alphaBuff.length*4];
            for(int i=0;i<rgbBuff.length/3;i++)
            {
                //red
                bytes[i*4]=rgbBuff[i*3+2];
                //green
                bytes[i*4+1]=rgbBuff[i*3+1];
                //blue
                bytes[i*4+2]=rgbBuff[i*3];
                bytes[i*4+3]=alphaBuff[i];
            }
            retBitmap=Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            retBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes));
        }
        return retBitmap;
    }
}
