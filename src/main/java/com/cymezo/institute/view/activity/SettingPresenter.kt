/*
 * Runs the settings screen's network requests and reports results back to the view. Each request's
 * subscription goes into one CompositeDisposable, so unSubscribe cancels pending work. raiders
 * opens a link supplied by the server in the browser. checkVersion calls changeRedDot when the
 * server reports a newer version.
 */
package com.cymezo.institute.view.activity

import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.model.bean.apiV2.LinkBean
import com.cymezo.institute.model.bean.apiV2.VersionBean
import com.cymezo.institute.util.BrowserHelper
import com.cymezo.institute.util.NetworkUtil
import com.cymezo.institute.util.ToastUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class SettingPresenter(private val mView: SettingContract.IView) : SettingContract.Presenter {


    private var mContext : SettingActivity = mView as SettingActivity
    private val mCompositeDisposable = CompositeDisposable()

    override fun raiders(type: String) {
        // The offline check comes first, so no request is made or subscription added while
        // disconnected.
        if (!NetworkUtil.isConnected(mContext)) {
            ToastUtil.showError("未检测到网络")
            return
        }
        mCompositeDisposable.add(HttpFactory.raiders(type
                , Consumer<LinkBean> {
            if(200 == it.code){
                // A 200 response with an empty url is still treated as a server error.
                if(it.url!=""){
                    BrowserHelper.openUrl(it.url, mContext)
                }else{
                    ToastUtil.showError("服务器返回异常！请稍后重试！")
                }
            } else{
                ToastUtil.showError("服务器返回异常！"+it.error+"！")
            }
        }, ConnectErrorToaster.instance))

    }

    override fun checkVersion() {
        mCompositeDisposable.add(HttpFactory.checkVersion(Consumer<VersionBean> {
            if (200 == it.code) {
                val serverVersion: Int? = it.android_version
                // Only a server version above 2410000 triggers the red dot: 2410001 does, 2410000
                // does not. Non-200 responses change nothing, and failures are only logged.
                if (2410000 < serverVersion!!) {
                    mView.changeRedDot()
                }
            }
        }, ConnectErrorLogger.instance))

    }


    override fun subscribe() {
    }

    override fun unSubscribe() {
        // clear disposes every added subscription but keeps the container usable for later
        // requests.
        mCompositeDisposable.clear()
    }
}
