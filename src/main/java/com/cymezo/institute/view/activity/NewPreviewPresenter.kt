/*
 * Runs the preview screen's network calls, reporting results back through the view contract. Every
 * request method checks connectivity first and returns early with a toast when offline. Otherwise
 * it builds a request bean, serializes it with Gson into a JSON body, and hands it to ApiClient
 * along with a success Consumer and an error Consumer. Each returned Disposable is collected in
 * one CompositeDisposable, so unSubscribe must be called when the screen closes to stop any
 * callback still pending.
 */
package com.cymezo.institute.view.activity

import com.google.gson.Gson
import com.cymezo.institute.config.PriceConfig
import com.cymezo.institute.http.ApiClient
import com.cymezo.institute.model.bean.apiV2.AppSwitchBean
import com.cymezo.institute.model.bean.apiV2.ManufactureBean
import com.cymezo.institute.model.bean.apiV2.ManufactureDoneBean
import com.cymezo.institute.model.bean.apiV2.ManufactureDoneRequestBean
import com.cymezo.institute.model.bean.apiV2.ManufactureRequestBean
import com.cymezo.institute.model.bean.apiV2.PlatformBean
import com.cymezo.institute.model.bean.apiV2.PlatformRequestBean
import com.cymezo.institute.util.NetworkUtil
import com.cymezo.institute.util.ToastUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

/**
 * 预览界面的最新美工方案
 */
class NewPreviewPresenter(private val mView: NewPreviewContract.IView) : NewPreviewContract.Presenter {
    /**
     * Casting here means the presenter only works when the view is a NewPreviewActivity; any other
     * implementation throws ClassCastException at construction, so the cast doubles as a
     * precondition.
     */
    private var mContext: NewPreviewActivity = mView as NewPreviewActivity
    /**
     * Holds every pending request so unSubscribe can dispose them all at once.
     */
    private var mCompositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun defaultPrice() {
        if (!NetworkUtil.isNetConnected(mContext)) {
            ToastUtil.showToast("未检测到网络")
            return
        }
        // A reply with code 200 overwrites all ten PriceConfig values; any other code or an error
        // leaves whatever PriceConfig already held.
        val disposable = ApiClient.appSwitch(
            Consumer<AppSwitchBean> { bean ->
                if (200 == bean.getCode()) {
                    ToastUtil.log("缓存服务器价格正常!! 使用服务器价格")
                    PriceConfig.setElecDgPrice(bean.getEle_price())
                    PriceConfig.setCutDgPrice(bean.getCut_pirce())
                    PriceConfig.setMaterialPrice(bean.getChange_background_price())
                    PriceConfig.setMultipleMaterialPrice(bean.getChange_multi_background_price())
                    PriceConfig.setCutAndSpecPrice(bean.getChange_bg_and_cut_price())
                    PriceConfig.setPrintChatId(bean.getPrint_platform_id())
                    PriceConfig.setMulBgPrice(bean.getMultiple_background_price())
                    PriceConfig.setChangeClothesPrice(bean.getChange_clothe_price())
                    PriceConfig.setChangeClotheMultiBgPrice(bean.getChange_clothe_multi_background_price())
                    PriceConfig.setChangeClothePrintPrice(bean.getChange_clothe_print_price())
                    // The view is told to refresh only after every price setter has run, so it
                    // reads a complete set of server prices.
                    mView.showPrice()
                } else {
                    // The view is not notified here, so it keeps showing the prices it already
                    // had.
                    ToastUtil.log("缓存服务器价格出错!! 使用默认的本地价格")
                }
            },
            Consumer<Throwable> {
                ToastUtil.log("缓存服务器价格出错!! 使用默认的本地价格")
            }
        )
        // Without registering the disposable, a late reply could reach a destroyed activity after
        // unSubscribe.
        mCompositeDisposable.add(disposable)
    }

    /**
     *  进入印片 获取印片参数
     * @param serialNumber  单据编号
     *@param backNumber  后台id
     *@param state 1 常规，2 换装
     */
    override fun goPrint(serialNumber: String, backNumber: Int, state: Int) {
        if (!NetworkUtil.isNetConnected(mContext)) {
            ToastUtil.showToast("未检测到网络")
            return
        }
        val requestBean = PlatformRequestBean()
        // 流水号
        requestBean.setSerial_number(serialNumber)
        // 后台编号
        requestBean.setBack_number(backNumber)
        //公平组限制
        requestBean.set_fair(true);

        // The request goes as a JSON body rather than form fields, with the same Gson and UTF-8
        // media type as the other requests.
        val gson = Gson()
        val json = gson.toJson(requestBean)
        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
        val disposable = ApiClient.getPlatformParams(
            body,
            Consumer<PlatformBean> { bean ->
                if (200 == bean.getCode()) {
                    // A state of 1 routes the result to saveNoClotheH5Info and 2 to
                    // saveClotheH5Info; any other value matches no branch, so nothing happens and
                    // the dialog stays open.
                    when (state) {
                        // 常规
                        1 -> mView.saveNoClotheH5Info(bean)
                        // 要换装
                        2 -> mView.saveClotheH5Info(bean)
                    }
                } else {
                    // Both failure paths close the view's dialog before showing a message, so the
                    // screen is not left blocked.
                    mView.dismissDialog()
                    ToastUtil.showToast(bean.getError().toString())
                }
            },
            Consumer<Throwable> {
                mView.dismissDialog()
                ToastUtil.showErrorToast("上传图片失败 请稍后重试~~~")
            }
        )
        mCompositeDisposable.add(disposable)
    }


    /**
     * 制作照片
     *@param originalKey  原始照片id
     *@param selectSpecId  规格id
     *@param fairLevel 美颜等级
     *@param clothes 服装id
     */
    override fun manufacture(
        originalKey: String,
        selectSpecId: Int,
        fairLevel: ManufactureRequestBean.FairLevel,
        clothes: String
    ) {
        if (!NetworkUtil.isNetConnected(mContext)) {
            ToastUtil.showToast("未检测到网络")
            return
        }
        val requestBean = ManufactureRequestBean()
        requestBean.setKey(originalKey)
        requestBean.setFair_level(
            fairLevel
        )
        requestBean.setNeed_resize(true)
        // The single clothes id is wrapped in a one-element list, e.g. "7" is sent as ["7"].
        requestBean.setList_clothes_id(arrayListOf(clothes))
        // 有自定义参数时规格id固定为 -4
        if (mView.hasCustomParams() != null) {
            // Example: with custom params present and selectSpecId 12, spec_id is sent as -4 and
            // 12 is ignored. hasCustomParams is called twice, so both calls must return the same
            // value.
            requestBean.setCustom_params(mView.hasCustomParams())
            requestBean.setSpec_id(-4)
        } else {
            requestBean.setSpec_id(
                selectSpecId
            )
        }


        val gson = Gson()
        val json = gson.toJson(requestBean)
        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
        val disposable =
            ApiClient.manufacture(body, Consumer<ManufactureBean> { bean ->
                if (bean.getCode() == 200) {
                    mView.saveManufactureInfo(bean)
                } else {
                    mView.dismissDialog()
                    ToastUtil.showToast(
                        "照片制作失败请稍后重试~~" + bean.getError()
                    )
                    ToastUtil.log(
                        "照片制作失败请稍后重试~~" + bean.getError()
                    )
                    // A failed manufacture closes the whole activity, unlike the other requests,
                    // which only dismiss the dialog.
                    mContext.finish()
                }
            },
                Consumer<Throwable> { error ->
                    mView.dismissDialog()
                    ToastUtil.showToast("照片制作失败请稍后重试~$error")
                    ToastUtil.log("照片制作失败请稍后重试~$error")
                    // A network error likewise ends the activity after the toast and log.
                    mContext.finish()
                }
            )
        mCompositeDisposable.add(disposable)
    }

    /**
     * 照片制作完成  常规   换装
     *@param originalKey  原始照片id
     *@param manufactureKey 美化后的照片id
     *@param specId 规格id
     * @param state 1 支付，2 没换装，3 换装
     */
    override fun manufactureDone(originalKey: String, manufactureKey: String, specId: Int, state: Int) {
        if (!NetworkUtil.isNetConnected(mContext)) {
            ToastUtil.showToast("未检测到网络")
            return
        }
        val requestBean = ManufactureDoneRequestBean()
        requestBean.setOriginal_key(originalKey)
        requestBean.setImg_key(manufactureKey)
        // The same custom-params rule as manufacture applies, so both requests carry a matching
        // spec_id.
        if (mView.hasCustomParams() != null) {
            requestBean.setCustom_params(mView.hasCustomParams())
            requestBean.setSpec_id(-4)
        } else {
            requestBean.setSpec_id(specId)
        }

        val gson = Gson()
        val json = gson.toJson(requestBean)
        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)
        val disposable =
            ApiClient.manufactureDone(body, Consumer<ManufactureDoneBean> { bean ->
                if (bean.getCode() == 200) {
                    // State 1 sends the result to goPay, 2 to saveNoClotheInfo and 3 to
                    // saveClotheInfo; other values match no branch, leaving the dialog open.
                    when (state) {
                        // 支付 常规也是付钱，换装也是付钱
                        1 -> mView.goPay(bean)
                        2 -> mView.saveNoClotheInfo(bean)
                        3 -> mView.saveClotheInfo(bean)
                    }
                } else {
                    // The activity stays open on this failure, so the user can retry from the same
                    // screen.
                    mView.dismissDialog()
                    ToastUtil.showToast("订单生成失败请稍后重试~~" + bean.getError())
                }
            },
                Consumer<Throwable> { error ->
                    mView.dismissDialog()
                    ToastUtil.showToast("订单生成失败请稍后重试~$error")
                }
            )
        mCompositeDisposable.add(disposable)
    }



    /**
     * Nothing needs starting here; each request begins when its method is called.
     */
    override fun subscribe() {

    }

    override fun unSubscribe() {
        // clear disposes every pending request but keeps the container usable, so later requests
        // can still be added.
        mCompositeDisposable.clear()
    }
}
