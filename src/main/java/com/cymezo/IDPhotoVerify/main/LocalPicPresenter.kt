/*
 * Backs a screen that lists photo orders whose ids are stored locally. It reads those ids from
 * SpTool, posts them as JSON to HttpFactory.myPhoto and fills a shared orderList that
 * LocalPicAdapter displays. Deleting sends the chosen ids to HttpFactory.deletePics and then drops
 * the matching rows from that same list. initListAdapter must run before getOrderList, chooseAll,
 * deleteSelected or any server callback, because they all use adapter with !!. Pending requests
 * sit in a CompositeDisposable that unSubscribe clears.
 */
package com.cymezo.IDPhotoVerify.main

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.adapter.LocalPicAdapter
import com.cymezo.IDPhotoVerify.config.Config as Config2
import com.cymezo.IDPhotoVerify.http.HttpFactory
import com.cymezo.IDPhotoVerify.model.CountClick
import com.cymezo.IDPhotoVerify.model.bean.LocalOrderBean
import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean
import com.cymezo.IDPhotoVerify.util.SpTool
import com.cymezo.IDPhotoVerify.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

class LocalPicPresenter(val mView: LocalPicContract.IView) : LocalPicContract.Presenter {

    private var mContext: FragmentActivity
    private var adapter: LocalPicAdapter? = null

    /**
     * This is the adapter's backing list and is changed in place so notifyDataSetChanged sees the
     * changes; replacing the instance would detach it from the adapter.
     */
    private val orderList = ArrayList<LocalOrderBean.OrderList>()
    private val compositeDisposable = CompositeDisposable()

    private val spTool: SpTool
    private val lists: MutableList<String>?

    init {
        // The view must itself be a FragmentActivity; any other implementation makes this cast
        // throw ClassCastException.
        mContext = mView as FragmentActivity
        spTool = SpTool(mContext)
        // The stored ids are read once, at construction; getOrderList uses them with !!, so a null
        // here makes that call throw.
        lists = spTool.localOrders
    }

    override fun subscribe() {
    }

    override fun unSubscribe() {
        compositeDisposable.clear()
    }

    override fun callPhone() {
        MobclickAgent.onEvent(mContext, CountClick.myphoto_phone.key)
        mContext.startActivity(Intent(mContext, ContactActivity::class.java))
    }

    override fun deleteServerOrders(list: List<String>) {
        mView.showProgress()
        val map = HashMap<String, Any>()
        map["order_list"] = list
        val json = JSON.toJSONString(map)
        val requestBody = RequestBody.create(Config2.JSONTYPE.toMediaType(), json)

        compositeDisposable.add(HttpFactory.deletePics(requestBody,
                Consumer { bean ->
                    mView.dismissProgress()
                    if (bean == null) {
                        ToastUtil.showMessage(mContext.getString(R.string.toast_message_fail));
                    } else if (bean.code.orEmpty().startsWith("200")) {
                        changeViewList(list)
                    }
                },
                Consumer {
                    mView.dismissProgress()
                    ToastUtil.showMessage(mContext.getString(R.string.toast_message_fail));
                }))
    }

    /**
     * Each row whose order_id equals any id in list is collected first and removed after the
     * loops, so orderList is never changed while it is being indexed. For example, rows A, B, C
     * with list [B] leave A, C.
     */
    private fun changeViewList(list: List<String>) {
        val toRemove = ArrayList<LocalOrderBean.OrderList>()
        for (i in orderList.indices) {
            for (j in list.indices) {
                if (orderList[i].order_id.equals(list[j]))
                    toRemove.add(orderList[i])
            }
        }
        orderList.removeAll(toRemove)
        adapter!!.notifyDataSetChanged()
    }

    override fun chooseAll(flag: Boolean) {
        adapter!!.chooseAllItem(flag)
    }

    override fun deleteSelected() {
        val list = adapter!!.selectOrders
        // An empty selection only shows a toast; otherwise the chosen ids go to the view's
        // deleteOrders.
        if (list.isEmpty())
            ToastUtil.showToast("未选择有效内容")
        else {
            mView.deleteOrders(list)
        }
    }

    override fun initListAdapter(listView: ListView) {
        val listener = object : LocalPicAdapter.OnCheckAllItemListener {
            override fun checkItemCallback() {
                val list = adapter!!.selectOrders
                // The select-all state is true only when every row is selected: 3 of 3 gives true,
                // 2 of 3 gives false.
                mView.updateChooseAll(list.size == orderList.size)
            }
        }
        adapter = LocalPicAdapter(mContext, orderList, listener)
        // Converts 45dp to pixels for the footer height; at a density of 2.0 this gives 90px.
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, mContext.resources.displayMetrics).toInt()
        val textview = TextView(mContext)
        textview.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px)
        textview.gravity = Gravity.CENTER
        textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        textview.text = "--- 已经到底了 ---"
        // The footer is added before the adapter is set, because older ListView versions require
        // that order.
        listView.addFooterView(textview)
        listView.adapter = adapter
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (position >= orderList.size) return@OnItemClickListener
            // Only orders with state 1 open the extract screen; any other state just plays the
            // view's animation on the tapped row.
            if (orderList[position].order_state == 1) {
                MobclickAgent.onEvent(mContext, CountClick.myphoto_save.key)
                launchExtractActivity(position)
            } else
                mView.startAnimation(view)
        }
    }

    private fun launchExtractActivity(position: Int) {
        val intent = Intent(mContext, ExtractPicActivity::class.java)
        val info = orderList.get(position)
        intent.putExtra("order_id", info.order_id)
        intent.putExtra("spec_id", info.spec_id.toString())
        intent.putExtra("page", "local")
        intent.putExtra("is_print", info.is_print)
        intent.putExtra("spec_name", info.spec_name)
        intent.putExtra("order_id_print", info.order_id_print)
        intent.putExtra("serial_number", info.serial_number)

        intent.putExtra("composingUrl", info.url_print)

        intent.putExtra("back_number", info.back_number)

        mContext.startActivity(intent)
    }

    override fun getOrderList() {
        mView.showProgress()
        val json = JSONArray()

        for (a in lists!!) {
            json.put(a)
        }

        val params = JSONObject()
        try {
            params.put("order_list", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val requestBody = RequestBody.create(Config2.JSONTYPE.toMediaType(), params.toString())

        compositeDisposable.add(HttpFactory.myPhoto(requestBody,
                Consumer {
                    mView.dismissProgress()
                    orderList.clear()
                    // The whole list is replaced with the server's ordered result, and the same
                    // ids are then written back to the local cache.
                    orderList.addAll(it!!.order_list_final_ordered!!)
                    adapter!!.notifyDataSetChanged()
                    changeLocalCache(orderList)
                },
                Consumer {
                    mView.dismissProgress()
                    ToastUtil.showToast("获取电子照信息失败")
                }))

    }

    private fun changeLocalCache(list: List<LocalOrderBean.OrderList>) {
        val cacheList = mutableListOf<String>()
        list.forEach {
            // Inserting at index 0 reverses the order, so a result of A, B, C is stored as C, B,
            // A.
            cacheList.add(0, it.order_id!!)
        }
        // An empty result does not overwrite the ids already stored.
        if (cacheList.size > 0) {
            spTool.saveLocalOrders(cacheList)
        }
    }

}
