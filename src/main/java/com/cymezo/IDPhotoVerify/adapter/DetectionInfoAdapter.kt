/*
 * Fills a list with one row per specification item. SpecWeight turns the Spec into a title list
 * and a value list, and getView reads both at the same position into each row. A row's third
 * column comes from CheckResult: controlPassOrNot matches the row title against fixed labels to
 * pick one result field, and changeTextColor turns that field into text and a color. Row views are
 * recycled, with their TextViews cached in a ViewHolder kept in the view's tag.
 */
package com.cymezo.IDPhotoVerify.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.model.CheckResult
import com.cymezo.IDPhotoVerify.model.bean.Spec
import com.cymezo.IDPhotoVerify.model.viewmodel.SpecWeight

//检测结果适配器

class DetectionInfoAdapter(context: Context, spec: Spec, private val checkResult: CheckResult): BaseAdapter() {
    private val inflater = LayoutInflater.from(context)
    private val specWeight = SpecWeight(spec)
    private val title= specWeight.assembleTitle() //获得规格名称
    /**
     * getView reads this at the same position as title, so it needs at least as many entries as
     * title, or binding a row fails with an index error.
     */
    private val name = specWeight.assembleContent() //获得规格值
    private val result: List<String>? = null   //列表集
    private val fields = checkResult.javaClass.declaredFields   //获得检测结果的全部属性


    /**
     * Caches a row's three TextViews so that a recycled view is bound without repeating the
     * findViewById lookups.
     */
    private inner class ViewHolder {
        internal var title: TextView? = null
        internal var name: TextView? = null
        internal var result: TextView? = null
    }

    /**
     * The row count comes from the title list alone.
     */
    override fun getCount(): Int {
        return title.size
    }

    override fun getItem(position: Int): Any {
        return title[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    //自定义试图样式
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var view = convertView
        // convertView is null when the list has no recycled row to offer. attachToRoot is false
        // because the list adds the returned view itself.
        if (view == null) {
            view = inflater.inflate(R.layout.item_detection_info, parent, false)!!
            holder = ViewHolder()
            holder.title = view.findViewById<View>(R.id.item_detection_info_title) as TextView
            holder.name = view.findViewById<View>(R.id.item_detection_info_name) as TextView
            holder.result = view.findViewById<View>(R.id.item_detection_info_result) as TextView
            view.tag = holder  //向一个视图设置一个标签，赋值为一个对象。
            //通过getTag()检索以供以后使用。
        } else {
            // A recycled view still holds the ViewHolder stored when it was first inflated.
            holder = view.tag as ViewHolder  //得到元素tag的值
        }
        holder.title!!.text = title[position]
        holder.name!!.text = name[position]
        // Cleared first because a recycled row may still show another row's verdict, and nothing
        // below sets the text when the title matches no label or the result is null.
        holder.result!!.text = ""
        controlPassOrNot(title[position], holder.result)   //根据i的名称确定改显示哪个值
        return view
    }

    //通过名称确定该规范是否通过及是否显示
    private fun controlPassOrNot(s: String, view: TextView?) {
        // Titles must match these labels exactly, including the trailing colon some of them carry.
        // A title that matches none leaves the result column empty.
        when (s) {
            "双眼中心点距图像左边缘"-> changeTextColor(view, checkResult.eyes_center_left)
            "人像横向左右各空:"-> changeTextColor(view, checkResult.left_right_empty)
            "双眼间距"-> changeTextColor(view, checkResult.eye_space)
            "头顶发际线距离图像上边缘:"-> changeTextColor(view, checkResult.hairline_top)
            "双眼距图像下边缘:"-> changeTextColor(view, checkResult.eyes_space_bottom)
            "眼镜无反光"-> changeTextColor(view, checkResult.glasses_glare)
            "不佩戴墨镜或深色粗框眼镜"-> changeTextColor(view, checkResult.glasses)
            "肩部占比:"-> changeTextColor(view, checkResult.shoulder_occupy)
            "头部占比:"-> changeTextColor(view, checkResult.head_occupy)
            "服装突出"-> changeTextColor(view, checkResult.clothes_similar)
            "肩膀等高"-> changeTextColor(view, checkResult.shoulder_equal)
            "头部长度"-> changeTextColor(view, checkResult.head_length)
            "双眼水平"-> changeTextColor(view, checkResult.sight_line)
            "色彩正常"-> changeTextColor(view, checkResult.face_color)
            "过度曝光"-> changeTextColor(view, checkResult.face_over_kbt)
            "正面（人脸姿态自然）"-> changeTextColor(view, checkResult.facial_pose)
            "无阴阳脸"-> changeTextColor(view, checkResult.face_unbalance)
            "面部无遮挡"-> changeTextColor(view, checkResult.facial_shelter)
            "脸部宽度:"-> changeTextColor(view, checkResult.facial_width)
            "无噪声"-> changeTextColor(view, checkResult.face_noise)
            "不模糊"-> changeTextColor(view, checkResult.face_blur)
            "中性表情"-> changeTextColor(view, checkResult.face_expression)
            "人脸居中"-> changeTextColor(view, checkResult.face_center)
            "背景无阴影"-> changeTextColor(view, checkResult.bg_shadow)
            "眼睛自然睁开"-> changeTextColor(view, checkResult.eyes_close)
            "眼睛视线自然"-> changeTextColor(view, checkResult.eyes_nature)
            "嘴巴自然"-> changeTextColor(view, checkResult.mouse_nature)
        }
    }

    //根据是否通过设置文字和颜色，结果为空时不处理
    private fun changeTextColor(view: TextView?, pass: Int?) {
        // Example: pass 1 shows 通过 in black, 0 or any other non-null number shows 不通过 in #ff4e72,
        // and null changes nothing.
        if(pass != null){
            view!!.text = if (pass == 1) "通过" else "不通过"
            view.setTextColor(Color.parseColor(if (pass == 1) "#000000" else "#ff4e72"))
        }
    }
}
