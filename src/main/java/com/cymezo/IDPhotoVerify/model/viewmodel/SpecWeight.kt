/*
 * Turns a Spec into display rows by converting it once to a fastjson object, then looking up each
 * enum entry's spec key in declaration order. assembleTitle and assembleContent apply the same
 * skip rule, so their lists stay the same length and line up by position, one title with one
 * value. The enum also maps a numeric index back to its key or title.
 */
package com.cymezo.IDPhotoVerify.model.viewmodel

import com.alibaba.fastjson.JSONObject
import com.cymezo.IDPhotoVerify.model.bean.Spec

class SpecWeight(private val spec: Spec) {
    private val jsonObject = JSONObject.toJSON(spec) as JSONObject

    fun assembleTitle(): List<String> {
        var list = arrayListOf<String>()
        if (jsonObject == null) {
            return list
        }
        WeightSpec.values().forEach {
            // Null or empty values drop the entry entirely, which keeps this list aligned with
            // assembleContent.
            if (jsonObject.get(it.spec) == null || jsonObject.get(it.spec) == "") return@forEach
            // A value of exactly "&" gives a bare title with no colon, and assembleContent emits
            // an empty string at the same position.
            if(jsonObject.get(it.spec) == "&"){
                list.add( it.title!!)
            }else{
                list.add(it.title!! + ":")
            }
        }
        return list
    }

    fun assembleContent(): List<String> {
        var list = arrayListOf<String>()
        WeightSpec.values().forEach {
            if (jsonObject.get(it.spec) == null || jsonObject.get(it.spec) == "") return@forEach
            if (jsonObject.get(it.spec) == "&") {
                list.add("")
            } else {
                // Any other value is shown through toString, e.g. 3.5 becomes "3.5".
                list.add(jsonObject.get(it.spec).toString())
            }
        }
        return list
    }

    /**
     * Declaration order fixes the row order, and index runs from 1 to 27 in step with that order.
     */
    enum class WeightSpec(var spec: String?,var title: String?,var index: Int){

        WEIGHT_1("facial_pose","正面（人脸姿态自然）",1),
        WEIGHT_2("facial_shelter","面部无遮挡",2),
        WEIGHT_3("face_center","人脸居中",3),
        WEIGHT_4("head_length","头部长度",4),
        WEIGHT_5("head_occupy","头部占比",5),
        WEIGHT_6("facial_width","脸部宽度",6),
        WEIGHT_7("hairline_top","头顶发际线距离图像上边缘",7),
        WEIGHT_8("eye_space","双眼间距",8),
        WEIGHT_9("eyes_center_left","双眼中心点距图像左边缘",9),
        WEIGHT_10("eyes_space_bottom","双眼距图像下边缘",10),
        WEIGHT_11("left_right_empty","人像横向左右各空",11),
        WEIGHT_12("eyes_close","眼睛自然睁开",12),
        WEIGHT_13("eyes_nature","眼睛视线自然",13),
        WEIGHT_14("sight_line","双眼水平",14),
        WEIGHT_15("mouse_nature","嘴巴自然",15),
        WEIGHT_16("glasses","不佩戴墨镜或深色粗框眼镜",16),
        WEIGHT_17("glasses_glare","眼镜无反光",17),
        WEIGHT_18("face_unbalance","无阴阳脸",18),
        WEIGHT_19("face_expression","中性表情",19),
        WEIGHT_20("shoulder_equal","肩膀等高",20),
        WEIGHT_21("shoulder_occupy","肩部占比",21),
        WEIGHT_22("clothes_similar","服装突出",22),
        WEIGHT_23("bg_shadow","背景无阴影",23),
        WEIGHT_24("face_color","色彩正常",24),
        WEIGHT_25("face_blur","不模糊",25),
        WEIGHT_26("face_noise","无噪声",26),
        WEIGHT_27("face_over_kbt","过度曝光",27);

        companion object {
            /**
             * Both return null when no entry has the given index, e.g. 0 or 28.
             */
            fun getName(index: Int) = WeightSpec.values().find { it.index==index }?.spec
            fun getTitle(index: Int) = WeightSpec.values().find { it.index==index }?.title
        }
    }

    companion object {
        private val weight = arrayOf<String>(
                "facial_pose",
                "face_center",
                "facial_width",
                "eye_space",
                "eyes_center_left",
                "eyes_space_bottom",
                "left_right_empty",
                "eyes_close",
                "eyes_nature",
                "sight_line",
                "mouse_nature",
                "glasses",
                "glasses_glare",
                "face_unbalance",
                "face_expression",
                "shoulder_equal",
                "clothes_similar",
                "bg_shadow",
                "face_color",
                "face_blur",
                "face_noise"
        )
    }

}
