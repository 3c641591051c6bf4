/*
 * Sends a platform image request as JSON and routes the result back to the view. On response code
 * 200 the image key goes to the view's uploadImage, and on any other code or on an error the
 * progress bar is dismissed and a toast is shown. Each request's subscription is kept in one
 * CompositeDisposable, which unSubscribe clears.
 */
package com.cymezo.institute.view.activity

import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.model.bean.apiV2.PlatformBean
import com.cymezo.institute.model.bean.apiV2.PlatformRequestBean
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.toRequestJson
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class ComposingWebPagePresenter(val mView: ComposingWebPageContract.IView) : ComposingWebPageContract.Presenter {

    private var mCompositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * clear disposes pending requests but keeps the container usable, so later requestImage calls
     * can still add to it.
     */
    override fun unSubscribe() {
        mCompositeDisposable.clear()
    }

    override fun subscribe() {
    }


    override fun requestImage(platformRequestBean: PlatformRequestBean) {
        (mView as ComposingWebPageActivity).apply {
            runOnUiThread { showBaseProgressBar() }
            mCompositeDisposable.add(
                    HttpFactory.ApiClient.requestPlatformImage(platformRequestBean.toRequestJson(), Consumer<PlatformBean> {

                        // The body code decides the outcome, so a response delivered to the
                        // success consumer can still be a failure.
                        val success = (200 == it.code)
                        if (success) {
                            val imageKey = it.image_key
                            // The progress bar is not dismissed on this path; only the two failure
                            // paths dismiss it.
                            mView.uploadImage(imageKey!!)

                        } else if (!success) {
                            runOnUiThread {
                                dismissBaseProgressBar()
                                ToastUtil.showToast("${it.error}")
                            }
                        }
                    }, Consumer<Throwable> {
                        // Network or parsing errors show a fixed toast instead of the response's
                        // error text.
                        runOnUiThread {
                            dismissBaseProgressBar()
                            ToastUtil.showErrorToast("上传图片失败 请稍后重试~~~")
                        }
                    })
            )
        }
    }


}
