/*
 * Runs the splash screen. choosePublish reads channel metadata through ChannelUtil and may ask the
 * view for a first-release dialog. subscribe starts a three-second timer whose completion opens
 * MainActivity and finishes the welcome screen. The timer's disposable is kept so that unSubscribe
 * can cancel that navigation.
 */
package com.cymezo.IDPhotoVerify.main

import android.content.Context
import android.content.Intent
import com.cymezo.IDPhotoVerify.activity.MainActivity
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.util.ChannelUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class WelcomePresenter(private val mView: WelcomeContract.IView) : WelcomeContract.Presenter {
    private var mContext: WelcomeActivity? = mView as WelcomeActivity
    private var mCompositeDisposable: CompositeDisposable? = null

    init {
        mCompositeDisposable = CompositeDisposable()
    }

    override fun choosePublish() {
        // 首包弹窗
        if (ChannelUtil.getValue(mContext as Context, "IS_FIRST_PUBLISH") == "true") {
            // Channel values with no branch show nothing. Two values share one image, and one
            // value uses a separate view method instead of an image resource.
            when (ChannelUtil.getValue(mContext as Context, "UMENG_CHANNEL")) {

                "xiaomi" ->
                    mView.showOtherFirstPublish(R.mipmap.mi)

                "baidu" ->
                    mView.showOtherFirstPublish(R.mipmap.baidu_logo)

                "pp", // PP助手
                "wandoujia" ->
                    //豌豆荚
                    mView.showOtherFirstPublish(R.mipmap.pp_logo)

                "360" // 360助手
                -> mView.showOtherFirstPublish(R.mipmap.dujia)

                "huawei" // 华为助手
                -> mView.showOtherFirstPublish(R.mipmap.huawei_logo)

                "sougou"// 搜狗助手
                -> mView.showOtherFirstPublish(R.mipmap.sougou_logo)

                "QQ" -> mView.showQQFirstPublish()
            }
        }
    }

    override fun setVersion() {
        mView.showVersion()
    }

    override fun subscribe() {

        // An empty observable emits no items, only completion; delay pushes that completion 3000
        // ms later, so onNext never runs and onComplete does the navigation.
        Observable.empty<Any>()
                .delay(3000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        // The subscription is stored so that clearing the container before the
                        // delay ends stops the navigation.
                        mCompositeDisposable!!.add(d)
                    }

                    override fun onNext(value: Any) {

                    }

                    override fun onError(e: Throwable) {

                    }

                    // observeOn makes this run on the main thread, which is required for starting
                    // and finishing activities.
                    override fun onComplete() { // 跳转到主页
                        val intent = Intent(mContext, MainActivity::class.java)
                        mContext!!.startActivity(intent)
                        mContext!!.finish()
                    }
                })


    }

    override fun unSubscribe() {
        // clear disposes the pending timer but keeps the container usable for a later subscribe.
        mCompositeDisposable!!.clear()
    }
}
