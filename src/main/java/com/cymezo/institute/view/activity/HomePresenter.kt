/*
 * Runs the home screen's startup work: it ensures the app folder exists, registers ConfigListener
 * with the Umeng online-config agent, and loads prices and feature switches from the server into
 * the AppConfig singleton. Request disposables share one CompositeDisposable; unSubscribe clears
 * it, while removeOnlineConfigAgent disposes it and detaches the listener when the view ends.
 */
package com.cymezo.institute.view.activity

import android.content.Context
import com.cymezo.institute.config.AppConfig
import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.util.ToastUtil
import com.umeng.onlineconfig.OnlineConfigAgent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.io.File

class HomePresenter(mView: HomeContract.IView) : HomeContract.Presenter {
    /**
     * Set in init by casting the view, so the view passed in must also be a Context, such as an
     * Activity, or construction throws ClassCastException.
     */
    private var mContext: Context
    /**
     * Counts retries of defaultPrice after non-200 replies; it is never reset, so the limit spans
     * the presenter's whole life.
     */
    private var countPrice = 0
    private var mCompositeDisposable = CompositeDisposable()

    override fun unSubscribe() {
        mCompositeDisposable.clear()
    }


    override fun initFolder() {
        val fileFolder = File(AppConfig.instance.folderPath)
        if (!fileFolder.exists()) {
            // mkdirs also creates any missing parent directories.
            fileFolder.mkdirs()
        }
    }

    override fun subscribe() {
        OnlineConfigAgent.getInstance().updateOnlineConfig(mContext)
        OnlineConfigAgent.getInstance().setDebugMode(false)
        OnlineConfigAgent.getInstance().setOnlineConfigListener(ConfigListener)
    }

    override fun defaultPrice() {
        val disposable = HttpFactory.getAppSwitch(Consumer{bean ->
            if (200 == bean.code) {
                ToastUtil.instance.showInfo("缓存服务器价格正常!! 使用服务器价格")
                AppConfig.instance.run {
                    this.elePrice = bean.ele_price
                    this.cutPrice = bean.cut_pirce
                    this.changeBackgroundPrice = bean.change_background_price
                    this.changeMultiBackgroundPrice = bean.change_multi_background_price
                    this.changeBgAndCutPrice = bean.change_bg_and_cut_price
                    this.printPlatformId = bean.print_platform_id
                    this.multipleBackgroundPrice = bean.multiple_background_price
                    this.changeClothePrice = bean.change_clothe_price
                    this.changeClotheMultiBackgroundPrice = bean.change_clothe_multi_background_price
                    this.changeClothePrintPrice = bean.change_clothe_print_price
                    this.defaultBeautyLevel = bean.default_beauty_level
                    this.serverBeautyVersion = bean.server_beauty_version
                    this.halfBodyPrice = bean.half_body_price
                    this.halfBodyMultiBackgroundPrice = bean.half_body_multi_background_price
                    this.weddingElePrice = bean.wedding_ele_price
                    this.insuranceServiceSpecIds = bean.insurance_service_spec_ids
                    this.insuranceServicePrice = bean.insurance_service_price
                    // Popup fields are copied only when home_pop is true, and then home_message
                    // with its title and message must be non-null or the !! operators throw.
                    if (bean.home_pop) {
                        ToastUtil.instance.showInfo("首页弹窗开启")
                        this.homePop = bean.home_pop
                        this.homeMessageTitle = bean.home_message!!.title!!
                        this.homeMessage = bean.home_message!!.message!!
                    }
                }
            }else{
                // A non-200 reply calls defaultPrice again: countPrice goes 0, 1, 2, 3, 4, so at
                // most five requests run before the fallback toast. Network errors go to
                // PriceErrorHandler and are not retried.
                if (countPrice<4){
                    countPrice++
                    defaultPrice()
                }else {
                    ToastUtil.instance.showInfo("缓存服务器价格出错!! 使用默认的本地价格")
                }
            }
        },PriceErrorHandler)

        mCompositeDisposable.add(disposable)
    }

    override fun removeOnlineConfigAgent() {
        OnlineConfigAgent.getInstance().removeOnlineConfigListener()
        // Unlike clear() in unSubscribe, dispose() also makes the composite immediately dispose
        // anything added to it later.
        mCompositeDisposable.dispose()
    }

    init {
        mContext = mView as Context
    }
}
