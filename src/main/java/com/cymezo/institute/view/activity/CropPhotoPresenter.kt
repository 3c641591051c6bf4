/*
 * Runs the paid-crop flow. getUploadAddress checks the bytes, fetches an upload token, uploads the
 * bytes to the returned URL, then posts a JSON order built from the spec, and finally opens the
 * payment screen. Each stage starts only after the previous one succeeds. getCropSpecDetail
 * separately loads the spec list into the view. Every failure path dismisses the view's dialog and
 * shows an error toast. All requests go into one CompositeDisposable.
 */
package com.cymezo.institute.view.activity

import android.content.Intent

import com.google.gson.Gson
import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.model.bean.apiV2.CropBean
import com.cymezo.institute.model.bean.apiV2.CropGenerateOrders
import com.cymezo.institute.model.bean.apiV2.CropSpecBean
import com.cymezo.institute.model.bean.apiV2.CustomSpecInfo
import com.cymezo.institute.model.bean.apiV2.UpOriginalBean
import com.cymezo.institute.util.NetworkUtil
import com.cymezo.institute.util.ToastUtil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import retrofit2.Response

class CropPhotoPresenter(val mView: CropPhotoContract.IView) : CropPhotoContract.Presenter {

    private var mContext: CropPreviewActivity
    /**
     * Holds every pending request so unSubscribe can cancel them together.
     */
    private var mCompositeDisposable = CompositeDisposable()

    init {
        // Construction throws ClassCastException unless the view is a CropPreviewActivity, which is
        // used for the network check and navigation.
        this.mContext = mView as CropPreviewActivity
    }

    override fun getUploadAddress(croppedFileByte: ByteArray?, cropInfo: CustomSpecInfo) {
        // Null or empty bytes stop the flow before any network call.
        if (croppedFileByte == null || croppedFileByte.isEmpty()) {
            mView.dismissDialog()
            ToastUtil.instance.showError("生成图片错误，请稍后再试")
            return
        }

        mCompositeDisposable.add(HttpFactory.getOssToken(Consumer<UpOriginalBean> { bean ->
            if (200 == bean.code) {
                uploadPic(bean.key, bean.url, croppedFileByte, cropInfo)
            } else {
                mView.dismissDialog()
                ToastUtil.instance.showError("生成图片错误 !" + bean.error)
            }
        }, Consumer { e ->
            mView.dismissDialog()
            ToastUtil.instance.showError("生成图片错误---请稍后重试~~~$e")
        })
        )
    }

    override fun getCropSpecDetail() {
        // The connectivity check happens only here; the upload chain relies on its error consumers
        // instead.
        if (!NetworkUtil.isConnected(mContext)) {
            ToastUtil.instance.showError("未检测到网络")
            ToastUtil.instance.showError("无法加载热门裁剪规格")
            mView.dismissDialog()
            return
        }

        mCompositeDisposable.add(HttpFactory.getCropSpec(Consumer<CropSpecBean> { bean ->
            if (bean.code == 200) {
                with(mView) {
                    initAdapter(bean)
                }

            } else {
                mView.dismissDialog()
                ToastUtil.instance.showError("加载热门裁剪规格出错 ${bean.error}")
            }
        }, Consumer { e ->
            mView.dismissDialog()
            ToastUtil.instance.showError("加载热门裁剪规格出错，请稍后重试！")
        })
        )
    }

    /**
     * 上传照片
     */
    private fun uploadPic(imageKey: String?, imageUrl: String?, croppedByte: ByteArray?, cropInfo: CustomSpecInfo) {
        // Bytes were already checked in getUploadAddress, the only caller; a null media type sends
        // the body with no content type of its own.
        val requestBody = croppedByte!!.toRequestBody(null)
        mCompositeDisposable.add(HttpFactory.uploadImage(imageUrl, requestBody, Consumer<Response<ResponseBody>> { response ->
            val success = if (response.code() == 200) {
                true
            } else {
                response.isSuccessful
            }

            if (success) {
                ToastUtil.log("发送成功")
                // The order refers to the uploaded image by its token key, not by the upload URL.
                generateOrders(imageKey, cropInfo)
            } else {
                mView.dismissDialog()
                ToastUtil.instance.showError("生成图片错误,请稍后重试" + response.errorBody() + "~~")
            }

        }, Consumer { e ->
            mView.dismissDialog()
            ToastUtil.instance.showError("生成图片错误，请稍后再试~~")
        })
        )
    }

    /**
     * 请求后台生成订单
     */
    private fun generateOrders(imgKey: String?, cropInfo: CustomSpecInfo) {
        //request body
        val orders = CropGenerateOrders()
        orders.key = imgKey
        orders.isChange_bg_and_cut = false
        orders.isServer_control_file_size = true
        orders.ppi = cropInfo.dpi
        // Order matters here: width comes first, then height (for example 295 then 413), and
        // likewise the minimum size comes before the maximum.
        orders.crop_size = listOf(cropInfo.pxWidth, cropInfo.pxHeight)
        orders.file_size = listOf(cropInfo.fileMin, cropInfo.fileMax)
        val jsonObject = Gson().toJson(orders)

        ToastUtil.log("jsonObject::$jsonObject")

        //request body
        val requestBody = RequestBody.create(
                "application/json; charset=utf-8".toMediaTypeOrNull(), jsonObject.toString())

        //生成订单
        mCompositeDisposable.add(HttpFactory.cropGenerateOrders(requestBody, Consumer<CropBean> { cropBean ->
            val success = if (cropBean.code == 200) {
                true
            } else {
                cropBean.code == 200
            }

            if (success) {
                // The !! throws if a 200 response has no result.
                goPay(cropBean.result!!.fee, cropBean.result!!.order_id)

            } else {
                mView.dismissDialog()
                ToastUtil.instance.showError("裁剪生成订单异常 ${cropBean.error}")
            }
        }, Consumer { e ->
            mView.dismissDialog()
            ToastUtil.instance.showError("裁剪生成订单异常！~ 请稍后重试~~")
        })
        )
    }

    /**
     * 携带订单id，去支付页面
     */
    private fun goPay(fee: Int, orderId: String?) {
        // Closes the dialog before leaving, since the screen is finished below.
        mView.dismissDialog()

        val intent = Intent(mContext, PayEleOrderActivity::class.java)
        intent.putExtra("specId", -2)
        intent.putExtra("fee", fee)
        intent.putExtra("orderId", orderId)
        intent.putExtra("fromWhere", "Crop")
        // finish() removes the preview from the back stack, so backing out of payment does not
        // return to it.
        mContext.startActivity(intent)
        mContext.finish()
    }

    /**
     * Nothing starts automatically; requests begin only when the view calls the methods above.
     */
    override fun subscribe() {}

    override fun unSubscribe() {
        // clear() disposes pending requests but keeps the composite usable, so later calls can
        // still add requests.
        mCompositeDisposable.clear()
    }
}
