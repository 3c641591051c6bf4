/*
 * Loads the print-order ids cached on the device, asks the server for their current state, lists
 * the orders in a ListView with a selection adapter, and sends the checked orders to payment.
 * initListAdapter must run first, because chooseAll and the getOrderList success path call the
 * adapter with !!. The adapter callback rebuilds mOrderLists and the price bar from the checked
 * rows. commitOrder reads that selection: one order goes straight to payment, and several are
 * first merged on the server by getComposingInfo. Both requests are held in compositeDisposable,
 * which unSubscribe disposes.
 */
package com.cymezo.IDPhotoVerify.main

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import android.text.Html
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.adapter.LocalPicAdapterComposing
import com.cymezo.IDPhotoVerify.config.Config as Config2
import com.cymezo.IDPhotoVerify.http.HttpFactory
import com.cymezo.IDPhotoVerify.model.bean.LocalOrderComposingBean
import com.cymezo.IDPhotoVerify.model.bean.base.ComposingAllBean
import com.cymezo.IDPhotoVerify.util.SpTool
import com.cymezo.IDPhotoVerify.util.ToastUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.text.DecimalFormat
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LocalPicComposingPresenter(val mView: LocalPicComposingContract.IView) : LocalPicComposingContract.Presenter {

    /**
     * The view must itself be a FragmentActivity, or this cast throws ClassCastException when the
     * presenter is built.
     */
    private var mContext: FragmentActivity = mView as FragmentActivity
    private var spTool: SpTool = SpTool(mContext)
    /**
     * Read once at construction and never reassigned, so the cache rewrite in changeLocalCache
     * does not reach later getOrderList calls.
     */
    private var lists: List<String>? = spTool.localPrintOrders
    private val orderList: ArrayList<LocalOrderComposingBean.OrderList> = ArrayList()
    private var compositeDisposable = CompositeDisposable()
    private var adapter: LocalPicAdapterComposing? = null
    /**
     * Stays null until the adapter reports a non-empty selection map, and commitOrder dereferences
     * it with !!.
     */
    private var mOrderLists: List<LocalOrderComposingBean.OrderList>? = null

    override fun subscribe() {


    }

    override fun unSubscribe() {
        // Both the getOrderList request and the merged-order request in getComposingInfo are
        // added here and disposed by this.
        compositeDisposable.dispose()
    }

    override fun callPhone() {
        mContext.startActivity(Intent(mContext, ContactActivity::class.java))
    }


    override fun chooseAll(flag: Boolean) {
        adapter!!.chooseAll(flag)
    }

    /**
     * flag is passed to adapter.chooseAll only after the server reply arrives, and lists!! throws
     * if no id list was cached.
     */
    override fun getOrderList(flag: Boolean) {
        mView.showLoading()
        val mStringArray = JSONArray()
        for (pringId in lists!!) {
            mStringArray.put(pringId)
        }
        val jsonObject = JSONObject()
        try {
            // "" + "10" sends the version as the string "10", not as a JSON number.
            jsonObject.put("version_number", "" + 10.toString())
            jsonObject.put("order_list", mStringArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val requestBody = RequestBody.create(Config2.JSONTYPE.toMediaType(), jsonObject.toString())
        compositeDisposable.add(
                HttpFactory.myComposingPhoto(requestBody,
                        Consumer { bean ->
                            mView.hideLoading()
                            if (bean == null) {
                                ToastUtil.showToast(mContext.getString(R.string.toast_message_fail))
                            } else {
                                orderList.clear()
                                // The server's ordered list replaces the whole local list, and a
                                // null order_list_final_ordered throws here.
                                orderList.addAll(bean.order_list_final_ordered!!)
                                adapter!!.chooseAll(flag)
                                // The cache is rewritten from the server reply, so ids the server
                                // no longer returns drop out of the cache.
                                changeLocalCache(orderList)
                            }
                        },
                        Consumer { t: Throwable? ->
                            mView.hideLoading()
                            ToastUtil.showToast(mContext.getString(R.string.toast_message_fail))
                        }))
    }

    //更新本地缓存
    private fun changeLocalCache(mList: List<LocalOrderComposingBean.OrderList>) {
        val newList = ArrayList<String>()
        for (orderList in mList) {
            // Inserting at index 0 reverses the order: a reply of [A, B, C] is stored as [C, B,
            // A].
            newList.add(0, orderList.order_id_print!!)
        }
        // An empty reply leaves the old cache untouched instead of clearing it.
        if (newList.size > 0) {
            spTool.saveLocalPrintOrders(newList)
        }
    }

    override fun commitOrder() {
        if (mOrderLists!!.isNotEmpty()) {
            if (mOrderLists!!.size == 1) {
                val bean = mOrderLists!![0]
                // A single order pays under its own print id, order id and back number, tagged
                // "local".
                launchPayActivity(bean.order_id_print!!, bean.order_id!!, bean.back_number, bean.serial_number!!,
                        bean.fee!!, bean.print_number!!, "local")
            } else {
                getComposingInfo()
            }
        }
    }


    private fun getComposingInfo() {
        mView.showLoading()
        val list = mOrderLists
        val orderIdPrintStringList = ArrayList<String>()
        for (bean in list!!) {
            orderIdPrintStringList.add(bean.order_id_print!!)
        }
        //创建拼版的合并订单
        val orderIdPrintList = HashMap<String, List<String>>()
        // The body becomes {"order_id_print_list": [...]} with the print ids in selection order.
        orderIdPrintList["order_id_print_list"] = orderIdPrintStringList
        val jSONString = JSON.toJSONString(orderIdPrintList)
        val requestBody = RequestBody.create(Config2.JSONTYPE.toMediaType(), jSONString)
        compositeDisposable.add(HttpFactory.getComposingAllOrder(requestBody,
                Consumer { composingAllBean ->
                    mView.hideLoading()
                    if (composingAllBean == null) {
                        ToastUtil.showToast("订单信息有误")
                    } else {
                        // The merged order has no plain order id or back number, so "" and 0 are
                        // sent, tagged "merge".
                        launchPayActivity(composingAllBean.com_order_id!!, "", 0, composingAllBean.serial_number!!,
                                composingAllBean.total_fee!!, (composingAllBean.total_print_number).toString(), "merge")
                    }
                }, Consumer { throwable: Throwable? ->
                    mView.hideLoading()
                    // The throwable's message is shown when there is one, otherwise the generic
                    // failure text.
                    ToastUtil.showToast(throwable?.message ?: mContext.getString(R.string.toast_message_fail))
                }))
    }

    private fun launchPayActivity(orderIdPrint: String, orderId: String, backNumber: Int, serialNumber: String,
                                  price: String, printNumber: String, from: String) {
        val intent = Intent(mContext, ComposingPaymentActivity::class.java)
        intent.putExtra("order_id_print", orderIdPrint)
        intent.putExtra("order_id", orderId)
        intent.putExtra("back_number", backNumber)
        intent.putExtra("serial_number", serialNumber)
        intent.putExtra("composing_price", price)
        // printNumber must be integer text, or toInt throws NumberFormatException before the
        // activity starts.
        intent.putExtra("print_number", printNumber.toInt())
        intent.putExtra("from", from)
        mContext.startActivity(intent)
    }

    override fun initListAdapter(listView: ListView) {
        adapter = LocalPicAdapterComposing(mContext, orderList, object : LocalPicAdapterComposing.OnCheckAllItemListener {
            override fun checkItemCallback(statusMap: Map<String, LocalOrderComposingBean.OrderList>) {
                // An empty map hides the commit button and shows the empty view without touching
                // mOrderLists, which keeps its last value.
                if (statusMap.isEmpty()) {
                    mView.hideCommitButton()
                    mView.showEmptyView()
                } else {
                    mView.showSelectionBar()
                    mOrderLists = ArrayList()
                    for ((_, bean) in statusMap) {
                        if (bean.isChecked) {
                            (mOrderLists as ArrayList<LocalOrderComposingBean.OrderList>).add(bean)
                        }
                    }
                    // Check-all is on only when every entry in the map is checked.
                    mView.setCheckAllState((mOrderLists as ArrayList<LocalOrderComposingBean.OrderList>).size == statusMap.size)
                    //底部提交栏展示
                    if ((mOrderLists as ArrayList<LocalOrderComposingBean.OrderList>).size == 0) {
                        mView.hideCommitButton()
                    } else {
                        mView.showCommitButton()
                    }
                    val priceTotal = calculatePrice(mOrderLists)
                    // calculatePrice always returns "amount#note" with text on both sides of '#',
                    // so mString[1] exists. Even the " # " fallback splits into two blanks.
                    val mString = priceTotal.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val priceText = Html.fromHtml("实付总额¥<font color=\"#F43434\">" + mString[0] + "</font>" +
                            "<font color=\"#BCBCBC\">" + mString[1] + "</font>")

                    mView.setPriceText(priceText)
                }
            }
        })
        val textView = TextView(mContext)
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, mContext.resources.displayMetrics).toInt()
        val params = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height)
        textView.layoutParams = params
        textView.gravity = Gravity.CENTER
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        textView.text = "--- 已经到底了 ---"

        // The footer is added before the adapter is set, as older platform versions require. Its
        // row index equals orderList.size, which the click handler filters out.
        listView.addFooterView(textView)
        listView.adapter = adapter
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, view, i, _ ->
            // the footer view has no order behind it
            if (i >= orderList.size) {
                return@OnItemClickListener
            }
            // Rows with order_state 2 only run the view's animation and never open the detail
            // screen.
            if (orderList[i].order_state == 2) {
                mView.startAnimation(view)
            } else {
                launchComposingInfoActivity(i)
            }
        }
    }

    /**
     * 计算价格
     */
    private fun calculatePrice(pickedList: List<LocalOrderComposingBean.OrderList>?): String {

        // The space placeholder keeps two parts after the split when nothing is picked.
        var resultPrice = " # "
        if (pickedList != null && !pickedList.isEmpty()) {

            if (pickedList.size == 1) {
                //现在没有优惠了
                resultPrice = pickedList[0].fee + "#(单笔订单不享受合并支付优惠政策)"
            } else {

                var oldPrice: Float = 0f
                var newPrice: Float = 0f
                var totalPick = 0
                for (bean in pickedList) {
                    // print_number must parse as an integer or parseInt throws. An express_type
                    // other than 0 or 1 still counts toward totalPick but adds nothing to
                    // oldPrice.
                    totalPick += Integer.parseInt(bean.print_number)
                    if (bean.express_type == 0) {
                        oldPrice += (15 * Integer.parseInt(bean.print_number)).toFloat()
                    } else if (bean.express_type == 1) {
                        oldPrice += (30 * Integer.parseInt(bean.print_number)).toFloat()
                    }
                }

                // Example: two orders, each with print_number "1" and express_type 0, give
                // oldPrice 30 and totalPick 2. 30 × 0.70 gives newPrice 21.0, shown as "21.00"
                // with a saving of 9.0. Three prints take 0.65, and any other count takes 0.6.
                when (totalPick) {
                    2 -> newPrice = (Math.round(oldPrice * 0.70f * 100.0f) / 100.0f)
                    3 -> newPrice = (Math.round(oldPrice * 0.65f * 100.0f) / 100.0f)
                    else -> newPrice = (Math.round(oldPrice * 0.6f * 100.0f) / 100.0f)
                }

                // ".00" always prints two decimals but no integer digit below 1, so 0.5 becomes
                // ".50".
                val decimalFormat = DecimalFormat(".00")

                val priceString = decimalFormat.format(newPrice)

                // The saving is the raw float difference, not formatted, so it can show one
                // decimal or a long float tail.
                resultPrice = "$priceString#(已优惠¥${oldPrice - newPrice})"
            }

        }

        return resultPrice
    }

    private fun launchComposingInfoActivity(pos: Int) {
        val intent = Intent(mContext, ComposingInfoActivity::class.java)
        intent.putExtra("order_id_print", orderList[pos].order_id_print)
        intent.putExtra("fromWhere", 1)
        intent.putExtra("fee", orderList[pos].fee)
        val printNumber = orderList[pos].print_number
        // print_number is put only when it is non-empty, so the detail screen may get no such
        // extra.
        if (!TextUtils.isEmpty(printNumber)) {
            intent.putExtra("print_number", printNumber)
        }
        mContext.startActivity(intent)
    }
}
