/*
 * Fetches the "announcement" advert through ApiHelper and passes it to the view, or null on a
 * non-200 code or an error. The request's subscription is held in a composite so unSubscribe can
 * cancel it.
 */
package com.cymezo.institute.view.fragment

import com.cymezo.institute.http.ApiHelper
import com.cymezo.institute.model.bean.apiV2.AdverBean
import com.cymezo.institute.util.LogUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class HomepagePresenter(private val mView: HomepageContract.IView) : HomepageContract.Presenter {


    private var mCompositeDisposable = CompositeDisposable()

    override fun unSubscribe() {
        // Once disposed, the composite stays disposed, so a later initBannerData call has its new
        // subscription disposed at once instead of kept.
        mCompositeDisposable.dispose()
    }

    override fun subscribe() {
    }

    override fun initBannerData() {
        mCompositeDisposable.add(
            ApiHelper.Companion.requestAdvert("announcement", Consumer<AdverBean> {
                // Only code 200 counts as success; any other code gives the view null, the same as
                // when the request throws.
                if (200 == it.code) {
                    LogUtil.log("主页面获取广告图片成功")
                    mView.initBanner(it)
                } else {
                    mView.initBanner(null)
                    LogUtil.log("主页面获取广告图片失败 ：code=" + it.code + " error=" + it.error)
                }
            }, Consumer<Throwable> {
                LogUtil.log(" 主页面获取广告图片失败")
                //发生异常
                mView.initBanner(null)
            })
        )
    }
}
