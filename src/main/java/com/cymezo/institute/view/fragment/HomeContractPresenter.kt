/*
 * Loads the support phone number and the common-problem list through `HttpFactory.oApiClient` and
 * passes the results to the view. Each request's subscription is added to one
 * `CompositeDisposable`, and `unSubscribe` disposes them all together. Success and error callbacks
 * decide whether the view shows data or a reload state.
 */
package com.cymezo.institute.view.fragment

import android.text.TextUtils

import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.model.bean.apiV2.PhoneNumberBean
import com.cymezo.institute.model.bean.apiV2.ProblemBean
import com.cymezo.institute.util.ToastUtil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 *  @Description   :客服电话获取和常见问题数据返回处理
 */
class HomeContractPresenter(private val mView: HomeContractContract.IView) :
    HomeContractContract.Presenter {
    override fun subscribe() {
        //do nothing here, exists to override super interface
    }

    /**
     * Holds every request started by this presenter, so one `clear()` call disposes any that are
     * still pending.
     */
    private var mCompositeDisposable: CompositeDisposable = CompositeDisposable()
    //客服电话
    override fun getPhoneNumber() {
        mCompositeDisposable.add(HttpFactory.oApiClient.requestPhoneNumber(
            Consumer<PhoneNumberBean> {
                // The view is updated only when the code is 200 and both number fields are
                // non-empty. Any other response is dropped without notifying the user.
                if (it.code == 200 && !TextUtils.isEmpty(it.phone_number) && !TextUtils.isEmpty(
                            it.print_phone_number)) {
                    mView.showPhoneNumber(it)
                }
            },
            ServiceErrorHandler
        ))
    }

    /**
     * A single shared handler for network failures of the phone request; it only shows a notice
     * toast.
     */
    private object ServiceErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            ToastUtil.showNotice("获取客服电话：服务器连接异常")
        }
    }
    //问题
    override fun getQuestionData() {
        mCompositeDisposable.add(
                HttpFactory.oApiClient.requestProblems("common_problem_v2", Consumer<ProblemBean> {
                    // Only a code of 200 counts as success.
                    val stateComplete = if (it.code == 200) {
                        true
                    } else {
                        false
                    }
                    when (stateComplete) {
                        true -> {
                            val problemList = it.result
                            // The adapter is filled before the reload state is hidden.
                            mView.initQuestionAdapter(problemList)
                            mView.hideReloading()
                        }
                        false -> {
                            mView.showReloading()
                            // If `error` is null, the string template turns it into the text
                            // "null".
                            ToastUtil.show("${it.error}")
                        }
                    }
                },
                        Consumer<Throwable> {
                            // A transport failure puts the view into the same reload state as a
                            // non-200 response.
                            mView.showReloading()
                            ToastUtil.showError("获取问题信息失败")
                        })
        )
    }

    override fun unSubscribe() {
        // Disposes the pending requests, so their callbacks never reach a view that is gone.
        mCompositeDisposable.clear()
    }
}
