/*
 * Picks a camera preview size for a target width/height ratio. Sizes 799 px wide or narrower are
 * dropped, the rest are sorted widest first, and each is paired in a SweetSize with its own ratio
 * rounded to three decimals. getSweetSize then swaps that ratio for its absolute distance from the
 * target and returns the closest size. Both sorts are stable, so sizes with equal distance keep
 * the widest-first order.
 */
package com.cymezo.IDPhotoVerify.camera

import android.hardware.Camera
import com.cymezo.IDPhotoVerify.model.SweetSize
import com.cymezo.IDPhotoVerify.util.LogUtil
import java.math.BigDecimal
import java.util.Collections

object CameraSizeUtil {

    internal fun getSuitablePreviewSize(sizes: List<Camera.Size>, ratio: Double): Camera.Size {
        val tempSizeList: List<Camera.Size> = filter1080P(sizes)
        // tempSizeList is the ArrayList built by filter1080P, so it can be sorted in place, widest
        // first.
        Collections.sort(tempSizeList, CameraSizeComparator())
        val realSizeList: MutableList<SweetSize> = mutableListOf<SweetSize>()
        for (i in tempSizeList.indices) {
            // For example, 1920x1080 gives 1.7777… and is stored as 1.778.
            realSizeList.add(SweetSize(ratioSize(tempSizeList[i]), tempSizeList[i]))
        }
        LogUtil.log("filter2: "+realSizeList.toString())
        //从按宽度从大到小排过序的列表中，选出比例最接近的
        return getSweetSize(realSizeList, ratio)
    }

    /**
     * 1. 宽度小于800的去除
     */
    private fun filter1080P(list: List<Camera.Size>): List<Camera.Size> {
        val temp: MutableList<Camera.Size> = arrayListOf()
        for (size in list) {
            LogUtil.log("filter1: ${size.width}"+" : "+"${size.height}")
            if (size.width > 799) {
                temp.add(size)
            }
        }
        return temp
    }

    /**
     * 2. 返回与屏幕比例差值最小的，差值相同时取宽度最大的
     */
    private fun getSweetSize(sweetSizes: List<SweetSize>, ratio: Double): Camera.Size {
        val temp: MutableList<SweetSize> = arrayListOf()
        for (i in sweetSizes.indices) {
            // From here on the ratio field holds the distance, not the ratio: a size at 1.778
            // against a target of 1.75 gets 0.028.
            val diff = Math.abs(sweetSizes[i].ratio - ratio)
            temp.add(SweetSize(diff, sweetSizes[i].size))
        }
        LogUtil.log("filter3: "+temp.toString())
        // If no size is wider than 799 px, temp is empty and temp[0] throws
        // IndexOutOfBoundsException.
        Collections.sort(temp, SweetSizeComparator())
        return temp[0].size
    }

    private fun ratioSize(size: Camera.Size): Double {
        val ratio = size.width.toDouble() / size.height.toDouble()
        // Rounding half-up to three places turns 4:3 into 1.333, so ratios that differ only past
        // the third decimal tie.
        return BigDecimal(ratio).setScale(3, BigDecimal.ROUND_HALF_UP).toDouble()//保留3位小数
    }

    /**
     * 宽度倒序
     */
    private class CameraSizeComparator : java.util.Comparator<Camera.Size> {
        override fun compare(lhs: Camera.Size, rhs: Camera.Size): Int {
            return when {
                // Equal widths compare as 0, so they keep their input order.
                lhs.width == rhs.width -> 0
                lhs.width > rhs.width -> -1
                else -> 1
            }
        }
    }

    /**
     * 将与屏幕比例的差的绝对值，按照从小到大的顺序排列
     */
    private class SweetSizeComparator : java.util.Comparator<SweetSize> {
        override fun compare(o1: SweetSize, o2: SweetSize): Int {
            return when {
                o1.ratio == o2.ratio -> 0
                o1.ratio > o2.ratio -> 1
                else -> -1
            }
        }
    }


}
