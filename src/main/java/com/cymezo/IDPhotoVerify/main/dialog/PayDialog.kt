/*
 * Shows a payment prompt with two buttons and a two-column table of discount tiers, and forwards
 * button taps to a listener set by the host. onCreate builds the table's eight strings.
 * onViewCreated then wires the buttons, sets a two-color HTML message and hands the strings to the
 * inner adapter, whose GridLayoutManager lays them out two per row.
 */
package com.cymezo.IDPhotoVerify.main.dialog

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
import android.widget.TextView
import com.cymezo.IDPhotoVerify.R

class PayDialog : DialogFragment(), View.OnClickListener {

    /**
     * Null until setOnPayDialogClickListener runs; onClick uses safe calls, so taps before that
     * are ignored.
     */
    private var mListener: OnPayDialogClickListener? = null
    private lateinit var datas: MutableList<String>

    interface OnPayDialogClickListener {
        fun takePhotoAgain()
        fun directToPay()
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The grid reads these left to right: the first two entries are column headings and each
        // later pair is a label with its discount, so eight entries give four rows.
        datas = ArrayList()
        datas.add("冲印版数")
        datas.add("优惠折扣")
        datas.add("2版")
        datas.add("7折")
        datas.add("3版")
        datas.add("6.5折")
        datas.add(">=4版")
        datas.add("6折")

    }

    fun setOnPayDialogClickListener(listener: OnPayDialogClickListener) {
        this.mListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This must run before the dialog gets its content view, so it sits here in onCreateView,
        // and the window then shows no title bar.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater!!.inflate(R.layout.custom_pay_dialog, container, false)
        return view
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view!!.findViewById<View>(R.id.btn_pay_again).setOnClickListener(this)
        view!!.findViewById<View>(R.id.btn_pay_direct).setOnClickListener(this)
        val tvPayMsg = view!!.findViewById<View>(R.id.tv_pay_msg) as TextView
        // The message has three font-tagged spans; the outer two share one color and the middle
        // one has another.
        tvPayMsg!!.setText(Html.fromHtml("<font color=\"#333333\">若您还需制作其他规格冲印照，可先去制作，该笔订单将自动保存至【冲印订单】，您可进入该页面使用</font><font color=\"#FE0D0D\">【合并支付】</font><font color=\"#333333\">可享受优惠</font>"));
        val rvPayDetail = view!!.findViewById<View>(R.id.rv_pay_detail) as RecyclerView
        // Span count 2 matches the pairing in datas; any other count would put labels and
        // discounts in the wrong columns.
        rvPayDetail.layoutManager = GridLayoutManager(requireContext(), 2)
        val detailAdapter = OriginalAdapter(datas, requireContext())
        rvPayDetail.adapter = detailAdapter
        detailAdapter.notifyDataSetChanged()

    }


    /**
     * Unknown ids do nothing, and this method never dismisses the dialog itself.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_pay_again -> {
                mListener?.takePhotoAgain()
            }
            R.id.btn_pay_direct -> {
                mListener?.directToPay()
            }
        }
    }


    override
    fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): PayDialog {
            val d = PayDialog()
            val args = Bundle()
            d.arguments = args
            return d
        }
    }


    internal inner class OViewAdapter(itemView: View) : RecyclerView.ViewHolder(itemView) {


        val mTextView: TextView

        init {

            mTextView = itemView.findViewById<View>(R.id.tv_pay_tag) as TextView
        }
    }


    /**
     * A null list becomes an empty one, so getItemCount returns 0; a non-null list is used as
     * passed.
     */
    internal inner class OriginalAdapter(datas: List<String>?, context: Context) : RecyclerView.Adapter<OViewAdapter>() {
        private var mDatas: List<String>?
        private val mInflater: LayoutInflater

        init {
            mDatas = if (datas == null) ArrayList<String>() else datas
            this.mInflater = LayoutInflater.from(context)
        }

        override
        fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OViewAdapter {
            val view = mInflater.inflate(R.layout.item_pay_tag, parent, false)
            return OViewAdapter(view)
        }

        override
        fun onBindViewHolder(holder: OViewAdapter, position: Int) {
            holder.mTextView.text = mDatas!![position]
        }

        override
        fun getItemCount(): Int {
            return mDatas!!.size
        }
    }
}
