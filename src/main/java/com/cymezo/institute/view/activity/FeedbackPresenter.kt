/*
 * Builds a feedback request from the view's input plus the device model and SDK level, posts it
 * through HttpFactory, and reports the outcome with toasts. A code of 200 clears the view's form,
 * other codes show the server's error text, and transport failures go to FeedbackErrorHandler.
 * Each request's disposable joins one CompositeDisposable that unSubscribe clears, dropping
 * pending replies.
 */
package com.cymezo.institute.view.activity

import android.os.Build
import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.model.bean.apiV2.FeedbackRequestBean
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.toRequestJson
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class FeedbackPresenter(private val mView: FeedbackContract.IView) : FeedbackContract.Presenter {
    private var mCompositeDisposable = CompositeDisposable()
    override fun subscribe() {}
    override fun unSubscribe() {
        mCompositeDisposable.clear()
    }

    override fun sendFeedBack(content: String, contactInformation: String, imageList: List<String>) {
        val body = FeedbackRequestBean().apply {
            this.content = content
            this.feed_type = 1
            this.device_model = Build.MODEL
            this.system_version = Build.VERSION.SDK_INT.toString()
            // Optional fields are set only when filled, so an empty image list or an empty contact
            // string leaves them at the bean's defaults.
            if (imageList.isNotEmpty()){
                this.images = imageList
            }
            if (contactInformation != ""){
                this.user_contact= contactInformation
            }
        }
        val disposable = HttpFactory.postFeedback(body.toRequestJson(), Consumer { bean ->
            val success = 200 == bean.code
            if (success) {
                ToastUtil.instance.showSuccess("发送反馈成功，感谢您的反馈。")
                mView.clearData()
            }else{
                ToastUtil.instance.showFailure("${bean.error}")
            }
        }, FeedbackErrorHandler)
        mCompositeDisposable.add(disposable)
    }
}
