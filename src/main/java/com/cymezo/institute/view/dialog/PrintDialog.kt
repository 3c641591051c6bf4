/*
 * Lets the user pick one image from a scrolling, zooming list of image URLs and reports the chosen
 * index when the confirm text is tapped. instance() stores the url and pxSize lists as fragment
 * arguments, and onCreate reads them back. onCreateView wires the adapter and layout manager, plus
 * a scroll listener that updates currentSelectPosition each time scrolling settles. The confirm
 * listener passes that index to the callback set through setOnItemClick. onStart widens the window
 * to full width.
 */
package com.cymezo.institute.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.institute.R
import com.cymezo.institute.util.DensityHelper
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.NoMultiClickListener
import com.cymezo.institute.view.adapter.PrintDialogRecyclerViewAdapter
import com.cymezo.institute.view.recyclerviewHelper.CenterScrollListener
import com.cymezo.institute.view.recyclerviewHelper.ScrollZoomLayoutManager

class PrintDialog : DialogFragment() {

    private var url: ArrayList<String> = ArrayList()
    private var pxSize : ArrayList<String> = ArrayList()
    private var mOnItemClick : OnItemClick? = null
    /**
     * Index into url of the image centred at the last settle; it stays 0 until the user scrolls,
     * so confirming at once reports the first image.
     */
    private var currentSelectPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        val bundle = arguments
        isCancelable = true
        // Both lists must be in the arguments, which instance() guarantees; a fragment built
        // without it has null arguments and throws here.
        url = bundle!!.getStringArrayList("url")!!
        pxSize = bundle.getStringArrayList("pxSize")!!
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dialog = dialog
        //去除标题栏
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val rootView = inflater.inflate(R.layout.dialog_print, container, false)
        val rv_pop = rootView.findViewById<RecyclerView>(R.id.rv_pop)
        val iv_del = rootView.findViewById<ImageView>(R.id.iv_del)
        val tvSure = rootView.findViewById<TextView>(R.id.tv_sure)

        val layoutManager = ScrollZoomLayoutManager(context, DensityHelper.dpToPx(context!!, 16f), true)

        rv_pop.layoutManager = layoutManager

        val adapter = PrintDialogRecyclerViewAdapter(context!!, url, pxSize, rv_pop)

        rv_pop.adapter = adapter
        rv_pop.addOnScrollListener(object : CenterScrollListener(object : CenterScrollListener.ScrollStateListener {
            override fun scrollStateListener(view: View, position: Int) {
                adapter.notifyDataSetChanged()
                // The modulo maps the layout manager's position back into url's range, e.g.
                // position 7 with 3 images gives index 2.
                val showPhoto = layoutManager.getCurrentPosition() % url.size
                currentSelectPosition = showPhoto
                ToastUtil.instance.showToast("当前图片序号: ${layoutManager.getCurrentPosition() % url.size}")
            }
        }) {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 滚动停止后才允许点击确认
                tvSure.isClickable = newState == 0
            }
        })

        tvSure.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                // If setOnItemClick was never called, the tap reports nothing.
                mOnItemClick?.click(currentSelectPosition)
            }
        })

        iv_del.setOnClickListener {
            dismiss()
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the full width and
            // is as tall as its content. This is set in onStart because the dialog window is
            // showing by then.
            dialog!!.window!!.setLayout(-1, -2)
        }
    }

    fun setOnItemClick(itemClick : OnItemClick) {
        mOnItemClick = itemClick
    }

    interface OnItemClick {
        fun click(position: Int)
    }

    companion object {
        /**
         * Arguments survive fragment recreation where constructor parameters would not; the keys
         * must match those read in onCreate.
         */
        fun instance(url: ArrayList<String>,pxSize:ArrayList<String>): PrintDialog {
            val fragment = PrintDialog()
            val bundle = Bundle()
            bundle.putStringArrayList("url",url)
            bundle.putStringArrayList("pxSize",pxSize)
            fragment.arguments = bundle
            return fragment
        }
    }
}
