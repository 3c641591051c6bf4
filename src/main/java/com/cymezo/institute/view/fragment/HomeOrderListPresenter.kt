/*
 * Loads the order list through HttpFactory.ApiClient.eleOrderList and keeps a copy of it in
 * orderList. A code-200 response replaces orderList with order_list_final_ordered and sends it to
 * the view. Other codes toast the error text, and thrown errors go to OrderListErrorConsumer.
 */
package com.cymezo.institute.view.fragment

import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.model.bean.apiV2.InfoOrderEle
import com.cymezo.institute.util.ToastUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class HomeOrderListPresenter(private val mView: HomeOrderListContract.IView) :
    HomeOrderListContract.Presenter {

    private var mCompositeDisposable = CompositeDisposable()
    /**
     * The same list object is refilled and passed to refreshList on every success, so the view
     * sees its contents replaced in place.
     */
    private var orderList = ArrayList<InfoOrderEle>()

    override fun getEleOrderList() {
        mCompositeDisposable.add(HttpFactory.ApiClient.eleOrderList(Consumer {
            if (it.code == 200) {
                val list = ArrayList(it.order_list_final_ordered!!)
                orderList.clear()
                orderList.addAll(list)
                mView.refreshList(orderList)
            } else {
                ToastUtil.showMessage("${it.error}")
            }
        },
            OrderListErrorConsumer))
    }

    override fun subscribe() {
    }

    override fun unSubscribe() {
        // clear() cancels requests still in flight but leaves the container usable, so
        // getEleOrderList can still run after this.
        mCompositeDisposable.clear()
    }
}
