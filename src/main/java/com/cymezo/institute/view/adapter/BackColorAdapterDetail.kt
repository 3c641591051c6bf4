/*
 * Shows a row of gradient colour swatches, one per SpecColorBean, each made from its start_color
 * and enc_color integers. onBindViewHolder turns both integers into "#rrggbb" strings, parses them
 * into the shared two-slot colors array, and hands the button a copy. A tap is forwarded to the
 * listener set through setListener, stores the tapped index as clickPosition and rebinds every
 * row; setCurrent sets that index from outside and rebinds the same way.
 */
package com.cymezo.institute.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.SpecColorBean
import com.cymezo.institute.view.customView.CircleButton

class BackColorAdapterDetail(private val context: Context, private val backdrops: List<SpecColorBean>) : RecyclerView.Adapter<BackColorAdapterDetail.ColorViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var listener: ItemClickListener? = null
    private var clickPosition = 0
    private var holder: CircleButton? = null
    /**
     * Scratch pair reused on every bind: slot 0 holds the start colour and slot 1 the end colour.
     */
    private val colors = IntArray(2)

    override fun getItemCount(): Int {
        return backdrops.size
    }

    fun setCurrent(clickPosition: Int) {
        this.clickPosition = clickPosition
        notifyDataSetChanged()
    }

    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.color!!.setInSrc(0)
        var start_color = backdrops[position].start_color!!
        var str_start_color = Integer.toHexString(start_color)
        // Left-pad the hex value with zeros to six digits
        var start_color_str = StringBuilder()
        if (7 > str_start_color.length) {
            // For example, 255 gives "ff" of length 2, so 7 - 1 - 2 = 4 zeros are added, giving
            // "0000ff" and then "#0000ff".
            var len = 7 - 1 - str_start_color.length
            for (i in 0 until len) {
                start_color_str.append("0")
            }
        }
        start_color_str.append(str_start_color)
        start_color_str.insert(0, "#")
        var enc_color = backdrops[position].enc_color!!
        var str_enc_color = Integer.toHexString(enc_color)
        var enc_color_str = StringBuilder()
        if (7 > str_enc_color.length) {
            var len = 7 - 1 - str_enc_color.length
            for (i in 0 until len) {
                enc_color_str.append("0")
            }
        }
        enc_color_str.append(str_enc_color)
        enc_color_str.insert(0, "#")
        // Color.parseColor accepts only six or eight hex digits after the '#'. Any other length,
        // such as a seven-digit hex form, throws.
        colors[0] = Color.parseColor(start_color_str.toString().trim())
        colors[1] = Color.parseColor(enc_color_str.toString().trim())
        // Passes a copy so each button gets its own array rather than the one overwritten on every
        // bind.
        holder.color!!.setInCircleColor(colors.copyOf(colors.size))
        // When no listener is set, a tap does nothing and clickPosition keeps its value.
        holder.color!!.setOnClickListener {
            if (listener != null) {
                listener!!.click(position, holder.color!!)
                clickPosition = position
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val view: View = inflater.inflate(R.layout.item_color, parent, false)
        val vh = ColorViewHolder(view)
        return vh
    }

    inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var main: LinearLayout? = null
        var color: CircleButton? = null

        init {
            main = itemView.findViewById(R.id.PEB_item_ll_main)
            color = itemView.findViewById(R.id.PEB_item_ib_backColor)
        }
    }

    /**
     * Receives the bound position and that row's button.
     */
    interface ItemClickListener {
        fun click(position: Int, holders: CircleButton)
    }
}
