/*
 * Loads and deletes an order for the order detail screen, linking its view to HttpFactory. Each
 * call first checks the network and returns with a toast if there is none, then shows a progress
 * dialog that both the success and error callbacks dismiss. Requests go into one
 * CompositeDisposable, which unSubscribe clears. A failed load finishes the activity, while a
 * failed delete only shows a toast.
 */
package com.cymezo.institute.view.activity

import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.model.bean.apiV2.BaseCode
import com.cymezo.institute.model.bean.apiV2.OrderInfoEleBean
import com.cymezo.institute.util.ActivityStackUtil
import com.cymezo.institute.util.NetworkUtil
import com.cymezo.institute.util.ToastUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/*
* Presenter：连接Model和View的桥梁
* */
class  OrderInfoPresenter(val mView: OrderInfoContract.IView): OrderInfoContract.Presenter {

    /**
     * The view passed in must be an OrderInfoActivity, or construction throws ClassCastException.
     */
    private var mContext = mView as OrderInfoActivity
    private val mCompositeDisposable = CompositeDisposable()

    override fun subscribe() {

    }

    override fun unSubscribe() {
        // clear() disposes pending requests but leaves the container usable for later calls.
        mCompositeDisposable.clear()
    }
    /* 获取订单详情*/
    override fun getOrderInfo(orderId: String) {
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtil.showToast("未检测到网络")
            return
        }
        mView.showProgressDialog()
        mCompositeDisposable.add(HttpFactory.getOrderInfo(orderId, Consumer {
            bean: OrderInfoEleBean ->
            mView.dismissProgressDialog()
            // Only code 200 counts as success; any other code closes the screen and shows the
            // error.
            when(bean.code == 200) {
                //成功获取数据
                true -> {
                    mView.loadOrderInfo(bean.result!!)
                }
                //错误数据
                false -> {
                    // Toast报错信息
                    mContext.finish()
                    ToastUtil.showError(bean.error.toString())
                }
            }
        }, Consumer {
            error: Throwable ->
                mView.dismissProgressDialog()
                mContext.finish()
                ToastUtil.showError("获取订单详情失败~~ 请稍后重试~~")
                ToastUtil.logError("错误信息：" + error)
        }))
    }

    override fun deleteOrder(orderId: String) {
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtil.showToast("未检测到网络")
            return
        }
        mView.showProgressDialog()
        mCompositeDisposable.add(HttpFactory.deleteOrder(orderId, Consumer { code: BaseCode ->
            mView.dismissProgressDialog()
            when(code.code == 200) {
                //请求成功
                true -> {
                    ToastUtil.showSuccess("删除完成！")
                    // On success, the activity stack is cleared before this screen finishes.
                    ActivityStackUtil.clearStack()
                    mContext.finish()
                }
                //请求失败
                false -> {
                    ToastUtil.showToast(code.error.toString())
                }
            }
        }, Consumer {
            error: Throwable ->
            mView.dismissProgressDialog()
            ToastUtil.showToast("订单删除失败，请稍后再试~~")
        }))
    }
}
