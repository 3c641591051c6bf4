/*
 * Loads the home screen's "announcement" banner and its hot spec data through
 * HttpFactory.ApiClient, tracking both requests in one CompositeDisposable. A code-200 response
 * passes its payload to the view. Any other code passes null so the view can handle the missing
 * data. Hot spec errors go to the shared HotSpecErrorConsumer.
 */
package com.cymezo.institute.view.fragment

import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.util.ToastUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class HomePresenter(private val mView: HomeContract.IView) : HomeContract.Presenter {
    private var mCompositeDisposable = CompositeDisposable()

    override fun subscribe() {
    }

    override fun unSubscribe() {
        // dispose() cancels requests still in flight, and RxJava disposes anything added to the
        // container afterwards right away, so loads started after this never deliver.
        mCompositeDisposable.dispose()
    }

    override fun getBanner() {
        mCompositeDisposable.add(HttpFactory.ApiClient.banner("announcement",
            Consumer {
                if (200 == it.code) {
                    ToastUtil.show("主页面获取广告图片成功")
                    mView.onLoadBanner(it)
                } else {
                    // Each banner request ends in exactly one onLoadBanner call, whether it
                    // succeeds, gets another code or throws.
                    mView.onLoadBanner(null)
                    ToastUtil.show(
                        "主页面获取广告图片失败 ：" + "code=${it.code}" + " error=${it.error}"
                    )
                }
            }, Consumer {
                mView.onLoadBanner(null)
                ToastUtil.show(" 主页面获取广告图片失败")
            }))
    }

    override fun getHotSpec() {
        mCompositeDisposable.add(HttpFactory.ApiClient.hotSpec(Consumer {
            if (200 == it.code) {
                mView.onLoadHotSpec(it.result)
            } else {
                mView.onLoadHotSpec(null)
            }
        }, HotSpecErrorConsumer))
    }

}
