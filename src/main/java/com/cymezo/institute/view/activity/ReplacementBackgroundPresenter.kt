/*
 * Uploads the user's photo and asks the server to render it on each background colour.
 * getUploadAddress stores the activity, fetches an upload url and key, sends the bytes, keeps the
 * key and calls replaceBackground, which hands the colours to initData. goPay then orders one
 * colour, or all of them, for that key and starts PayEleOrderActivity with fee, orderId and
 * "Replace". Upload and render failures close the dialog and call serverError; order failures only
 * show a toast. All requests share one CompositeDisposable that unSubscribe clears.
 */
package com.cymezo.institute.view.activity

import android.app.Activity
import android.content.Intent
import com.google.gson.JsonObject
import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.util.NetworkUtil
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.toRequestJson
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Background replacement of an own photo: upload, the photo on each background colour, then the
 * order for one colour (or all of them) and the payment screen.
 */
class ReplacementBackgroundPresenter(private val mView: ReplacementBackgroundContract.IView) :
    ReplacementBackgroundContract.Presenter {

    /**
     * Set in getUploadAddress. goPay returns quietly while it is null.
     */
    private var mContext: Activity? = null
    private val mCompositeDisposable = CompositeDisposable()

    /** Key of the uploaded photo; set once the upload succeeded. */
    private var imageKey: String? = null

    override fun getUploadAddress(activity: Activity, bytes: ByteArray) {
        mContext = activity
        if (!NetworkUtil.isConnected(activity)) {
            mView.serverError("未检测到网络")
            return
        }
        // The dialog opens after the network check. It stays open across the token, upload and
        // render requests and closes where the chain ends.
        mView.showDialog()
        mCompositeDisposable.add(HttpFactory.getOssToken(Consumer { oss ->
            if (oss.code != 200) {
                mView.dismissDialog()
                mView.serverError("照片上传失败 ${oss.error ?: ""}")
                return@Consumer
            }
            mCompositeDisposable.add(HttpFactory.uploadImage(oss.url, bytes.toRequestBody(null), Consumer {
                if (it.isSuccessful) {
                    // Stored as soon as the upload succeeds, before the colours are rendered.
                    imageKey = oss.key
                    replaceBackground(oss.key)
                } else {
                    mView.dismissDialog()
                    mView.serverError("照片上传失败，请稍后重试")
                }
            }, Consumer {
                mView.dismissDialog()
                mView.serverError("照片上传失败，请稍后重试")
            }))
        }, Consumer {
            mView.dismissDialog()
            mView.serverError("照片上传失败，请稍后重试")
        }))
    }

    private fun replaceBackground(key: String) {
        // The request body is a single property: the uploaded key.
        val body = JsonObject().apply { addProperty("key", key) }
        mCompositeDisposable.add(HttpFactory.replaceBackground(body.toRequestJson(), Consumer {
            // Dismissed before the outcome is checked, so it closes in both branches.
            mView.dismissDialog()
            val result = it.result
            // A missing or empty file_name_list counts as a failure even when the code is 200.
            if (it.code == 200 && result != null && !result.file_name_list.isNullOrEmpty()) {
                mView.initData(result)
            } else {
                mView.serverError("换底色失败 ${it.error ?: ""}")
            }
        }, Consumer {
            mView.dismissDialog()
            mView.serverError("换底色失败，请稍后重试")
        }))
    }

    /**
     * index is the chosen colour (0 blue ... 5 light blue), or -1 for all colours.
     */
    override fun goPay(index: Int) {
        // Without an uploaded key or a stored activity, goPay does nothing and shows no message.
        val key = imageKey ?: return
        val context = mContext ?: return
        if (!NetworkUtil.isConnected(context)) {
            ToastUtil.showWarning("未检测到网络")
            return
        }
        mView.showDialog()
        // Example: index 2 sends back_number 2 with multi_background false; index -1 sends
        // back_number -1 with multi_background true.
        val body = JsonObject().apply {
            addProperty("key", key)
            addProperty("back_number", index)
            addProperty("multi_background", index == -1)
        }
        mCompositeDisposable.add(HttpFactory.replaceBackgroundOrder(body.toRequestJson(), Consumer {
            mView.dismissDialog()
            val result = it.result
            if (it.code == 200 && result != null) {
                // These three extras are what PayEleOrderActivity reads to show the fee and the
                // existing order.
                val intent = Intent(context, PayEleOrderActivity::class.java)
                intent.putExtra("fee", result.fee)
                intent.putExtra("orderId", result.order_id)
                intent.putExtra("fromWhere", "Replace")
                context.startActivity(intent)
            } else {
                ToastUtil.showError("生成订单失败 ${it.error ?: ""}")
            }
        }, Consumer {
            mView.dismissDialog()
            ToastUtil.showError("生成订单失败，请稍后重试")
        }))
    }

    override fun subscribe() {
    }

    override fun unSubscribe() {
        // Cancels any pending upload, render or order request.
        mCompositeDisposable.clear()
    }
}
