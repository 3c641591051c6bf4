package com.cymezo.IDPhotoVerify.main

import android.content.Context
import android.content.Intent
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
    /**
     * The view must be a WelcomeActivity; any other implementation makes this cast throw when the
     * presenter is built.
     */
    private var mContext: WelcomeActivity? = mView as WelcomeActivity
    private var mCompositeDisposable: CompositeDisposable? = null

    init {
        mCompositeDisposable = CompositeDisposable()
    }

    override fun choosePublish() {
        // 首包弹窗
        if (ChannelUtil.getValue(mContext as Context, "IS_FIRST_PUBLISH") == "true") {
            // Only the channels listed here react. Any other channel value shows nothing, and "QQ"
            // gets a progress dialog instead of a logo.
            when (ChannelUtil.getValue(mContext as Context, "UMENG_CHANNEL")) {

                "xiaomi" ->
                    mView.showQQFirstPublish(R.mipmap.mi)

                "baidu" ->
                    mView.showQQFirstPublish(R.mipmap.baidu_logo)

                "pp", // PP助手
                "wandoujia" ->
                    //豌豆荚
                    mView.showQQFirstPublish(R.mipmap.pp_logo)

                "360" // 360助手
                -> mView.showQQFirstPublish(R.mipmap.dujia)

                "huawei" // 华为助手
                -> mView.showQQFirstPublish(R.mipmap.huawei_logo)

                "sougou"// 搜狗助手
                -> mView.showQQFirstPublish(R.mipmap.sougou_logo)

                "QQ" -> mView.initProgressDialog()
            }
        }
    }

    override fun setVersion() {
        mView.setTranslucentStatus()
    }

    override fun subscribe() {

        // An empty source emits no items, so onNext never runs. After the 3000 ms delay, only
        // onComplete fires, and that drives the jump.
        Observable.empty<Any>()
                .delay(3000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.e())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        mCompositeDisposable!!.a(d)
                    }

                    override fun onNext(value: Any) {

                    }

                    override fun onError(e: Throwable) {

                    }

                    // This runs on the main thread because of observeOn. Finishing the welcome
                    // screen keeps Back from returning to it.
                    override fun onComplete() { // 跳转到主页
                        val intent = Intent(mContext, MainActivity::class.java)
                        mContext!!.startActivity(intent)
                        mContext!!.finish()
                    }
                })


    }

    override fun unSubscribe() {
        mCompositeDisposable!!.a()
    }
}
