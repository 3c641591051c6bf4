/*
 * Shows a bottom popup that lists either production specs or background colours and reports the
 * index the user confirms. onCreate checks the first element's type and hands off to shapeSpec or
 * shapeBackground. Each of these clears every item's isSelected flag, marks the item at
 * selectOption and binds its adapter to the list. Item taps move both selectOption and the flags,
 * and the confirm button passes selectOption to the listener. The flags live on the caller's bean
 * objects, so they persist after the popup closes.
 */
package com.cymezo.shape.uiComponent.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.institute.R
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.adapter.baseAdapter.OnItemClickListener
import com.cymezo.shape.network.bean.ShapeBackgroundBean
import com.cymezo.shape.network.bean.ShapeSpecBean
import com.cymezo.shape.uiComponent.adapter.AdapterShapeBackColor
import com.cymezo.shape.uiComponent.adapter.AdapterShapeSpec
import com.lxj.xpopup.core.BottomPopupView

/**
 * selectOption must be a valid index into dataList, and every element must share the first
 * element's bean type, or the lookup and casts in the helpers throw.
 */
class DialogShapeSelectList<T>(context: Context, private val dataList: List<T>, private var selectOption: Int) :BottomPopupView(context) {
    /**
     * Holds whichever adapter the chosen helper created; click handlers cast it back to call
     * notifyDataSetChanged.
     */
    private var adapter: Any? = null
    private var dialogShapeListOnclickListener:DialogShapeListOnclickListener?=null

    /** With [onSelect] told the option the user confirms. */
    constructor(context: Context, dataList: List<T>, selectOption: Int, onSelect: (Int) -> Unit) : this(context, dataList, selectOption) {
        // Adapts the lambda to the listener interface so callers can pass a function.
        setDialogShapeListOnclickListener(object : DialogShapeListOnclickListener {
            override fun selectOption(option: Int) = onSelect(option)
        })
    }

    interface DialogShapeListOnclickListener{
        fun selectOption(option:Int)
    }

    /**
     * Example: with three colours and selectOption 1, item 1 is marked. Tapping item 2 clears all
     * flags and sets item 2 and selectOption to 2, and confirm then reports 2.
     */
    private fun shapeBackground() {
        dataList.forEach {
            val shapeBackgroundBean=it as ShapeBackgroundBean//强制转为实体类
            if (shapeBackgroundBean.isSelected)shapeBackgroundBean.isSelected=false//设置点中状态
        }
        (dataList[selectOption] as ShapeBackgroundBean).isSelected = true
        adapter= AdapterShapeBackColor(context,dataList as List<ShapeBackgroundBean>)
        (adapter as AdapterShapeBackColor).run {
            //设置点击事件
            setOnItemClickListener(object :OnItemClickListener<ShapeBackgroundBean>{
                override fun onItemClick(view: View, position: Int, item: ShapeBackgroundBean) {
                    // Assigned before the early return, so tapping the already marked item still
                    // records its position.
                    selectOption=position
                    if (item.isSelected) return
                    dataList.forEach {
                        val shapeBackgroundBean=it as ShapeBackgroundBean//强制转为实体类
                        if (shapeBackgroundBean.isSelected)shapeBackgroundBean.isSelected=false//设置点中状态
                    }
                    item.isSelected=true
                    (adapter as AdapterShapeBackColor).notifyDataSetChanged()
                }

            })
            findViewById<RecyclerView>(R.id.rv_shape_list).adapter = adapter as AdapterShapeBackColor
        }
        findViewById<TextView>(R.id.tip_info).text="选择底色"
    }
    /**
     * Same steps as shapeBackground, but for ShapeSpecBean items, with its own adapter and
     * heading.
     */
    private fun shapeSpec() {
        dataList.forEach {
            val shapeSpec=it as ShapeSpecBean//强制转为实体类
            if (shapeSpec.isSelected)shapeSpec.isSelected=false//设置点中状态
        }
        (dataList[selectOption] as ShapeSpecBean).isSelected = true
        adapter= AdapterShapeSpec(context,dataList as List<ShapeSpecBean>)
        (adapter as AdapterShapeSpec).run {
            //设置点击事件
            setOnItemClickListener(object :OnItemClickListener<ShapeSpecBean>{
                override fun onItemClick(view: View, position: Int, item: ShapeSpecBean) {
                    selectOption=position
                    if (item.isSelected) return
                    dataList.forEach {
                        val shapeSpec=it as ShapeSpecBean//强制转为实体类
                        if (shapeSpec.isSelected)shapeSpec.isSelected=false//设置点中状态
                    }
                    item.isSelected=true
                    (adapter as AdapterShapeSpec).notifyDataSetChanged()
                }

            })
            findViewById<RecyclerView>(R.id.rv_shape_list).adapter = adapter as AdapterShapeSpec
        }
        findViewById<TextView>(R.id.tip_info).text="选择制作规格"
    }
    override fun onCreate() {
        super.onCreate()
        // An empty list or an unknown first element type dismisses with an error toast; the button
        // listeners below are still attached.
        if (dataList.isNotEmpty()) {
            val data=dataList.first()
            if (data is ShapeSpecBean) {
                shapeSpec()
            } else if (data is ShapeBackgroundBean) {
                shapeBackground()
            } else {
                dismiss()
                ToastUtil.showToast("数据出现错误！！")
            }
        } else {
            dismiss()
            ToastUtil.showToast("数据出现错误！！")
        }
        findViewById<ImageView>(R.id.select_no).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.select_ok).setOnClickListener {
            // With no listener registered, tapping confirm does nothing and the popup stays open.
            dialogShapeListOnclickListener?.run {
                dismiss()
                this.selectOption(selectOption)
            }
        }
    }

    fun setDialogShapeListOnclickListener(dialogShapeListOnclickListener: DialogShapeListOnclickListener){
        this.dialogShapeListOnclickListener=dialogShapeListOnclickListener
    }
    /**
     * This layout has to supply rv_shape_list, tip_info, select_no and select_ok, which the code
     * looks up by id.
     */
    override fun getImplLayoutId(): Int =R.layout.dialog_shape_select_item
}
