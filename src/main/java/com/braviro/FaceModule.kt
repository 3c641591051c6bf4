/*
 * Declares functions implemented in the native Id_photo library, which is loaded when the class is
 * initialized; three of them take a Long, the type LQ_Init returns.
 */
package com.braviro

import android.content.Context
import android.graphics.Bitmap

class FaceModule {
    //external修饰的方法由本地代码实现

    companion object {
        init {
            System.loadLibrary("Id_photo")    //加载本地库 Id_photo
        }
    }


    external fun LQ_Init(context: Context):Long   //初始化
    external fun LQ_GetEnvironment( hd:Long):IntArray     //得到环境变量
    external fun LQ_GetFaceNumber(hd:Long, bitmap: Bitmap):Int
    external fun LQ_Uninit(hd: Long)
}
