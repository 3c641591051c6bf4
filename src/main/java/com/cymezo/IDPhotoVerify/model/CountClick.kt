/*
 * Lists the click events to record, each pairing a key with a Chinese label describing where the
 * click happens. Both properties are mutable vars.
 */
package com.cymezo.IDPhotoVerify.model

/** 点击事件
 *  需要点击事件记录的,请在此添加
 */
enum class CountClick private constructor(var key:String?,var value:String?) {
    
    home_check("home_check","首页照片检测"),
    home_takephoto("home_takephoto","首页照片拍摄"),
    home_order("home_order","首页电子照、冲印订单"),
    home_API("home_API","首页API"),
    myphoto("myphoto", "我的电子照"),
    print("print", "冲印订单"),
    myphoto_phone("myphoto_phone", "联系我们"),
    myphoto_save("myphoto_save","我的电子照-保存"),
    myphoto_print("myphoto_print","我的电子照-去冲印"),
    search("search","搜索"),
    takephoto("takephoto","去拍证件照"),
    takephoto_save("takephoto_save","拍摄完成后保存电子照"),
    takephoto_print("takephoto_print","拍摄完成后快速冲印"),
    pay_elephoto("pay_elephoto","支付电子照"),
    appstor("appstor","支付页分享到应用市场"),
    wechat("wechat","分享到微信朋友圈"),
    completesave("completesave","无损存储"),
    savealbum("savealbum","保存至相册"),
    email("email","发送至邮箱"),
    again("again","再拍一张"),
    submit_printphoto("submit_printphoto","提交冲印订单"),
    pay_printphoto("pay_printphoto","立即支付冲印订单"),
    cebianbut("cebianbut","侧边栏button"),
    /**
     * kefu, tuijian and api carry the same key as cebianbut, so these four entries differ only in
     * their value label.
     */
    kefu("cebianbut","客服中心"),
    tuijian("cebianbut","推荐APP给好友"),
    api("cebianbut","证件照api")
    ;
    /**
     * For example, home_check prints "key: home_check value: 首页照片检测".
     */
    override fun toString(): String {
        return "key: $key value: $value"
    }

}
