/*
 * Shows the user's orders in a pull-to-refresh list and acts as the view side of
 * HomeOrderListContract. initEvent creates the presenter and starts the first fetch, and results
 * come back through refreshList, which refills the single orderLists instance given to
 * AdapterEleOrder. Row callbacks from the adapter open order details, open the photo search
 * screen, open a print web page, delete an order through HttpFactory, or save an order's photos
 * after a storage permission check. Loading feedback is paired: showDialog shows the progress bar,
 * and dismissDialog hides it and ends the refresh animation.
 */
package com.cymezo.institute.view.fragment

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.app.ActivityCompat
import com.cymezo.institute.R
import com.cymezo.institute.config.AppConfig
import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.model.bean.apiV2.InfoOrderEle
import com.cymezo.institute.util.AppMarketHelper
import com.cymezo.institute.util.DownloadHelper
import com.cymezo.institute.util.FileUtil
import com.cymezo.institute.util.NetworkUtil
import com.cymezo.institute.util.OrderTool
import com.cymezo.institute.util.PermissionHelper
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.onClickListener
import com.cymezo.institute.view.activity.ComposingWebPageActivity
import com.cymezo.institute.view.activity.OrderInfoActivity
import com.cymezo.institute.view.activity.SearchActivity
import com.cymezo.institute.view.adapter.AdapterEleOrder
import com.cymezo.institute.view.base.BaseFragment
import com.cymezo.institute.view.dialog.DownloadProgressDialog
import com.cymezo.invoice.activity.InvoiceMainActivity
import com.lxj.xpopup.XPopup
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_order_list.*
import java.io.File

class HomeOrderListFragment : BaseFragment(), HomeOrderListContract.IView {

    /**
     * Backing list for the adapter; it is only changed in place with clear, addAll and removeAll
     * and is never reassigned, so the object passed to AdapterEleOrder stays the one being
     * updated.
     */
    private var orderLists = ArrayList<InfoOrderEle>()
    /**
     * Set in initEvent and replaceable through setPresenter; refresh checks it for null before
     * fetching.
     */
    private var homeOrderListReFreshPresenter: HomeOrderListContract.Presenter? = null
    /**
     * Created in initAdapter; refreshList and the delete callbacks dereference it with !!, so they
     * must not run before initAdapter.
     */
    private var adapter: AdapterEleOrder? = null


    /**
     * Builds the presenter and fires the first order fetch at once, then wires pull-to-refresh to
     * refresh() and the invoice button to InvoiceMainActivity, passing fixed app key, version and
     * channel strings with the current user key.
     */
    override fun initEvent() {
        //初始化订单信息
        homeOrderListReFreshPresenter = HomeOrderListPresenter(this)
        homeOrderListReFreshPresenter!!.getEleOrderList()
        //初始化下拉刷新
        refresh.setOnRefreshListener { refresh() }
        btInvoice.onClickListener {
            startActivity(Intent(requireContext(), InvoiceMainActivity::class.java)
                    .putExtra("appKey", "YOUR_APP_KEY")
                    .putExtra("userKey", AppConfig.userKey())
                    .putExtra("appVersion", "2.4.1")
                    .putExtra("channel", "sougou")
            ) 
        }

    }

    override fun initUI(view: View) {
        ToastUtil.show("orderLists:${orderLists.size}")
        initAdapter()
    }

    fun refresh() {
        // Does nothing without a presenter or when the fragment is not attached, because
        // requireContext below would throw when detached.
        if (homeOrderListReFreshPresenter != null && isAdded) {
            // When offline, refresh.finishRefresh() is still called and no request is sent.
            if (!NetworkUtil.isConnected(requireContext())) {
                ToastUtil.showWarning("未检测到网络")
                refresh.finishRefresh()
                return
            } else {
                homeOrderListReFreshPresenter?.getEleOrderList()
            }
        }
    }

    /**
     * Attaches one OnOrderClick to the adapter that routes each row action to the matching
     * fragment method, then installs the adapter on rv_order.
     */
    private fun initAdapter() {
        adapter = AdapterEleOrder(requireContext(), orderLists)
        adapter!!.onOrderClick = object : AdapterEleOrder.OnOrderClick {
            override fun takePhoto() {
                goTakePhoto()
            }

            override fun goPrintList() {
                go2printOrderList()
            }

            override fun onItemClick(i: Int) {
                // An index at or past the end, for example 5 with five orders, is treated as the
                // list footer and only shows a warning.
                if (i < orderLists.size) {
                    val orderList = orderLists[i]
                    go2OrderInfo(i, orderList)
                } else {
                    ToastUtil.showWarning("已经到底了~~")
                }
            }

            override fun onDeleteClick(i: Int) {
                showDialog()
                // The id is captured before the request because refreshList can refill the list
                // while the delete is in flight, so the index may point at another order by the
                // time the response arrives.
                val deletedId = orderLists[i].order_id
                HttpFactory.ApiClient.deleteOrder(deletedId, Consumer {
                    // Only a response code of 200 counts as success; any other code shows the
                    // server's error text, and the second lambda handles a failed request, with
                    // all three paths dismissing the dialog and redrawing.
                    val res = it.code == 200
                    if (res) {
                        // Removes the row with the order id captured at click time, then redraws
                        // the whole list.
                        orderLists.removeAll { it.order_id == deletedId }
                        dismissDialog()
                        ToastUtil.showSuccess("删除完成！")
                        adapter!!.notifyDataSetChanged()
                    } else {
                        dismissDialog()
                        ToastUtil.showWarning("订单删除失败! ${it.error}")
                        adapter!!.notifyDataSetChanged()
                    }
                }, {
                    dismissDialog()
                    adapter!!.notifyDataSetChanged()
                    ToastUtil.showWarning("订单删除失败，请稍后再试~~")
                })
            }

            override fun savePhoto(orderInfo: InfoOrderEle) {
                checkSavePermission(orderInfo)
            }
        }
        rv_order.adapter = adapter
    }


    /**
     * Runs only when fatherActivity is non-null; on grant the order's photos are downloaded with a
     * progress popup, and on denial the user is pointed to settings.
     */
    private fun checkSavePermission(orderInfo: InfoOrderEle) {
        fatherActivity?.run {
            permissionHelper!!.requestPermission(-2,
                    object : PermissionHelper.PermissionGrantedCallback {
                        override fun onGranted() {
                            ToastUtil.show("有文件写权限~ ")
                            // Taken up front so the download callback uses the application context
                            // instead of calling requireContext, which would throw if the fragment
                            // detaches mid-download.
                            val appContext = requireContext().applicationContext
                            // Back presses and outside touches cannot close this popup, so only
                            // the finished branch of the callback below dismisses it.
                            val dl = XPopup.Builder(requireContext())
                                    .dismissOnBackPressed(false)
                                    .dismissOnTouchOutside(false)
                                    .asCustom(
                                    DownloadProgressDialog(requireContext()))
                                    .show()
                            // Each call adds a non-null photo to the gallery and updates the
                            // popup's progress; when finished is true the popup closes and failNum
                            // picks the message, e.g. 0 gives the full-success toast and 2 gives
                            // the partial-failure one.
                            OrderTool.savePhotos(orderInfo)
                                    { progress: Double, finished: Boolean, photo: File?, failNum: Int ->
                                        ToastUtil.show("progress = $progress,complete = $finished")
                                        run {
                                            if (photo != null) {
                                                DownloadHelper.addToGallery(appContext, photo)
                                            }
                                            (dl as DownloadProgressDialog)
                                                    .setProgress(progress)
                                            if (finished) {
                                                dl.dismiss()
                                                if (failNum == 0) {
                                                    ToastUtil.showSuccess("证件照已经保存至${DownloadHelper.cameraDir()}文件夹")
                                                } else {
                                                    ToastUtil.showSuccess("部分照片保存失败，其余证件照已经保存至${DownloadHelper.cameraDir()}文件夹")
                                                }
                                            }
                                        }
                                    }
                        }
                    }, object : PermissionHelper.PermissionDeniedCallback {
                override fun onDenied() {
                    ToastUtil.showError("没有文件储存权限,无法保存文件, \n请到系统设置检查应用储存权限！ ")
                    // shouldShowRequestPermissionRationale returns false when the system will not
                    // show a rationale, as after a permanent denial, so the settings screen is
                    // opened to let the user grant storage access by hand.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(fatherActivity!!,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        FileUtil.openSettings(requireContext())
                    }
                }
            }
            )
        }

    }

    /**
     * Also calls refresh.finishRefresh(), so every delete outcome and list refresh goes through the same path.
     */
    override fun dismissDialog() {
        refresh.finishRefresh()
        dismissBaseProgressBar()
    }

    /**
     * Opens the detail screen in a new task, identified by the order's order_id and spec_id and
     * marked with page "Local".
     */
    override fun go2OrderInfo(position: Int, orderList: InfoOrderEle) {
        val intent = Intent(context, OrderInfoActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("order_id", orderList.order_id)
        intent.putExtra("spec_id", orderList.spec_id)
        intent.putExtra("page", "Local")
        requireContext().startActivity(intent)
    }

    /**
     * Opens SearchActivity with search_switch set to 1 as the entry point for taking a photo.
     */
    private fun goTakePhoto() {
        val intent = Intent(context, SearchActivity::class.java)
        intent.putExtra("search_switch", 1)
        requireContext().startActivity(intent)
    }

    /**
     * The URL carries the order route, a token built as "Bearer ", the auth token, a colon and the
     * user key, and a payment list that includes wechat only when isCanUseWxPay reports it usable;
     * the page opens in ComposingWebPageActivity with a custom user agent.
     */
    private fun go2printOrderList() {
        val uri = Uri.parse("https://idp.example/ipd/").buildUpon()
        uri.appendQueryParameter("route_to", "order")
        uri.appendQueryParameter("token", "${"Bearer "}${AppConfig.token()}:${AppConfig
                .userKey()}")
        if (AppMarketHelper.isCanUseWxPay(requireContext(), 1)) {
            uri.appendQueryParameter("payment", "wechat,alipay")
        } else {
            uri.appendQueryParameter("payment", "alipay")
        }
        val intent = Intent(context, ComposingWebPageActivity::class.java)
        intent.putExtra("url", uri.toString())
        intent.putExtra("UserAgent", " app/exampleApp")
        requireContext().startActivity(intent)
    }

    override fun showDialog() {
        showBaseProgressBar()
    }

    /**
     * Lets a presenter register itself, overwriting the one built in initEvent.
     */
    override fun setPresenter(presenter: HomeOrderListPresenter) {
        homeOrderListReFreshPresenter = presenter
    }

    override fun onDestroyView() {
        // The presenter is asked to unsubscribe as the view is destroyed, since refreshList and
        // dismissDialog reach into this layout's views.
        homeOrderListReFreshPresenter?.unSubscribe()
        super.onDestroyView()
    }


    /**
     * Replaces the contents rather than the list object, redraws every row and ends the
     * pull-to-refresh animation; an empty result simply empties the list.
     */
    override fun refreshList(orderList: ArrayList<InfoOrderEle>) {
        this.orderLists.clear()
        this.orderLists.addAll(orderList)
        adapter!!.notifyDataSetChanged()
        refresh.finishRefresh()
    }

    override fun getViewId(): Int {
        return R.layout.fragment_order_list
    }
}
