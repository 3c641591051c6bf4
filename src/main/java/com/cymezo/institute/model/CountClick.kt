/*
 * Lists the tracked click and page events, each pairing a key string that starts with "institute_"
 * with a Chinese label; toString prints both.
 */
package com.cymezo.institute.model

/**
 * Both properties are var and nullable, so any code holding a constant can change its key or label
 * for every later use.
 */
enum class CountClick(var key: String?, var value: String?) {

    HomeTakePhoto("institute_HomeTakePhoto", "首页照片拍摄"),  //照片拍摄
    HomeCrop("institute_HomeCrop", "首页裁剪证件照"),  //裁剪证件照
    HomeReplaceBackground("institute_HomeReplaceBackground", "首页换背景"),  //换背景
    HomeDetection("institute_HomeDetection", "首页检测证件照"),  //检测证件照

    /**
     * Keys do not always follow the constant name (this one ends in "Bean", and several add "Go"),
     * so lookups by key must read the key property, not name.
     */
    SpecInfo("institute_SpecInfoBean", "规格详情页面"),

    GoTakePhoto("institute_GoTakePhoto", "去拍证件照"),
    ElePreview("institute_GoElePreview", "到达电子订单预览页面"),
    ReplacePreview("institute_GoReplacePreview", "到达换背景预览页面"),
    CropPreview("institute_GoCropPreview", "到达裁剪预览页面"),

    BeautySwitch("institute_BeautySwitch", "美颜开关"),
    EleSwitchBackgroundColor("institute_EleSwitchBackgroundColor", "电子照切换底色"),
    ReplaceSwitchBackgroundColor("institute_ReplaceSwitchBackgroundColor", "换背景切换底色"),
    ModifyTheClippingParameters("institute_ModifyTheClippingParameters", "修改裁剪参数"),
    ResetSizeCrop("institute_ResetSizeCrop", "重置裁剪参数"),

    PayElePhoto("institute_PayElePhoto", "去支付电子照"),
    PayCropPhoto("institute_PayCropPhoto", "去支付裁剪照"),
    PayReplacePhoto("institute_PayReplacePhoto", "去支付换背景照"),

    PayElePhotoSuccess("institute_PayElePhotoSuccess", "支付电子照成功"),
    PayCropPhotoSuccess("institute_PayCropPhotoSuccess", "支付裁剪照成功"),
    PayReplacePhotoSuccess("institute_PayReplacePhotoSuccess", "支付换背景照成功"),

    Replace22Crop("institute_Replace22Crop", "换背景去裁剪"),

    Camera("institute_GoCamera", "到达相机页面"),
    GoPrint("institute_GoPrint", "预览页去冲印"),
    GoPrintFast("institute_GoPrintFast", "电子订单列表去冲印");

    /**
     * Produces text like "key: institute_HomeCrop value: " followed by the label.
     */
    override fun toString(): String {
        return "key: $key value: $value"
    }
}
