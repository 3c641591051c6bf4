/*
 * Shows a payment dialog with two choice buttons, a highlighted promotional message and a
 * two-column grid of print-quantity discount tiers. The tier labels are built in onCreate.
 * onViewCreated then wires the buttons and hands the list to the inner adapter, which binds one
 * string per grid cell. Button clicks go through onClick to whichever OnPayDialogClickListener was
 * registered beforehand. The dialog does not dismiss itself on either click.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.cymezo.IDPhotoVerify.R

class PayDialog : DialogFragment(), View.OnClickListener {
    /**
     * The two-span grid reads this flat list row by row: the first pair is the header, and each
     * later pair is a quantity and its discount, so 8 entries give 4 rows.
     */
    private lateinit var datas: MutableList<String>
    private  var mListener: OnPayDialogClickListener?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list is filled here so it is ready before onViewCreated hands it to the adapter.
        // Order matters: "2 版" at index 2 sits left of "7 折" at index 3 in the same row.
        datas = ArrayList()
        datas.add("冲印版数")
        datas.add("优惠折扣")
        datas.add("2 版")
        datas.add("7 折")
        datas.add("3 版")
        datas.add("6.5 折")
        datas.add(">=4 版")
        datas.add("6 折")
    }

    companion object {
        fun newInstance(): PayDialog {
            val args = Bundle()
            val fragment = PayDialog()
            fragment.arguments = args
            return fragment
        }
    }

    //设置监听接口， 用于被调用者与调用者通信
    fun setOnPayDialogClickListener( listener: OnPayDialogClickListener){
       // The listener stays null until this is called, and while it is null, clicks on both
       // buttons do nothing.
       this.mListener=listener
    }
    //获取布局文件
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The title bar is dropped here because the window feature must be requested before the
        // dialog's content view is set.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val v = inflater.inflate(R.layout.custom_pay_dialog, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Every lookup in this method is forced non-null, so the layout must contain all these ids
        // or this throws.
        val btn1=view.findViewById<Button>(R.id.btn_pay_again)!!
        val btn2=view.findViewById<Button>(R.id.btn_pay_direct)!!
        super.onViewCreated(view, savedInstanceState)
        btn1.setOnClickListener(this)
        btn2.setOnClickListener(this)
        // The message renders gray, with only the merged-payment phrase in red, through inline
        // HTML font tags.
        view.findViewById<TextView>(R.id.tv_pay_msg)!!.setText(Html.fromHtml("<font color=\"#333333\">若您还需制作其他规格冲印照，可先去制作，该笔订单将自动保存至【冲印订单】，您可进入该页面使用</font><font color=\"#FE0D0D\">【合并支付】</font><font color=\"#333333\">可享受优惠</font>"))
        val rv=view.findViewById<RecyclerView>(R.id.rv_pay_detail)!!
        // Two spans put even indexes of the list in the left column and odd indexes in the right.
        rv.layoutManager=GridLayoutManager(context,2)
        val detailAdapter=OriginalAdapter(datas,context!!)
        rv.adapter=detailAdapter
        detailAdapter.notifyDataSetChanged()
    }

    inner class OriginalAdapter : RecyclerView.Adapter<OViewAdapter> {
        private var mDatas: List<String>?

        private val mInflater: LayoutInflater

        constructor(mDatas: List<String>?, context: Context) {
            // A null list becomes empty, so the forced non-null reads in getItemCount and
            // onBindViewHolder cannot fail.
            this.mDatas = mDatas ?: ArrayList()
            this.mInflater = LayoutInflater.from(context)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OViewAdapter {
            val view = mInflater.inflate(R.layout.item_pay_tag, parent, false)
            return OViewAdapter(view)
        }

        override fun onBindViewHolder(holder: OViewAdapter, position: Int) {
            holder.mTextView.text = mDatas!![position]
        }

        override fun getItemCount(): Int {
            return mDatas!!.size
        }
    }

    inner class OViewAdapter : RecyclerView.ViewHolder {
        val mTextView: TextView

        constructor(itemView: View) : super(itemView) {
            // The text view is looked up once per holder, so each bind just sets its text.
            mTextView = itemView.findViewById<View>(R.id.tv_pay_tag) as TextView
        }
    }

    interface OnPayDialogClickListener {
        fun directToPay()

        fun takePhotoAgain()
    }

    override fun onClick(v: View) {
        // Clicks are dispatched by view id, and any other id falls to the empty branch.
        when (v.id) {
            R.id.btn_pay_direct -> {
                mListener?.directToPay()
            }
            R.id.btn_pay_again -> {
                mListener?.takePhotoAgain()
            }
            else -> {
            }
        }
    }
}
