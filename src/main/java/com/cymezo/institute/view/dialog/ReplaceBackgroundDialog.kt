/*
 * Bottom popup that lets the user choose between saving at AppConfig.price or, with the multi
 * background color option, at AppConfig.multiPrice; both values are treated as whole cents.
 * onCreate fills the price labels, then wires a toggle row that flips multipleBackgroundColor and
 * restyles the row and pay button label, plus a pay button that reports the current choice. The
 * flag is read only when pay is pressed, so any number of toggles before that leave just the last
 * state, and a callback must be registered through setClickListener first.
 */
package com.cymezo.institute.view.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.institute.R
import com.cymezo.institute.config.AppConfig
import com.cymezo.institute.view.NoMultiClickListener
import com.lxj.xpopup.core.BottomPopupView
import com.umeng.analytics.MobclickAgent

class ReplaceBackgroundDialog(context: Context) : BottomPopupView(context) {
    /**
     * Set by setClickListener; while null, the pay button does nothing, not even dismiss.
     */
    private var dialogMultipleBackgroundColorCallBack: DialogMultipleBackgroundColorCallBack? = null
    /**
     * Starts false, so the dialog opens on the single price, matching the labels set in onCreate.
     */
    private var multipleBackgroundColor: Boolean = false

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_change_background
    }

    override fun onCreate() {
        super.onCreate()

        val tvPrice = findViewById<TextView>(R.id.price)
        // Cents are split into a whole part and a two-digit fraction, e.g. 1990 gives 19.90 and 5
        // gives 0.05.
        tvPrice.text = java.lang.String.format("%d.%02d", AppConfig.price / 100, AppConfig.price % 100)

        val btnReplace = findViewById<Button>(R.id.pay_replace)
        btnReplace.text = java.lang.String.format("¥%d.%02d 保存电子照", AppConfig.price / 100, AppConfig.price % 100)

        val tvPrice_multi = findViewById<TextView>(R.id.tv_multi_background_color_preservation_price)
        // Shows only the extra cost of the multi option, as a float: multiPrice 2990 and price
        // 1990 give 1000/100 = 10.0, so the label reads ¥10.0 rather than ¥10.00.
        tvPrice_multi.text = "¥"+ (AppConfig.multiPrice - AppConfig.price).toFloat()/100

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<LinearLayout>(R.id.multiple_background_color).setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                MobclickAgent.onEvent(getContext(),"B_change_multi")

                // Each click flips the state, and the branch below restyles the row and resets the
                // pay label to the price of the new state.
                multipleBackgroundColor = !multipleBackgroundColor

                if (multipleBackgroundColor) {
                    findViewById<LinearLayout>(R.id.multiple_background_color).setBackgroundResource(R.drawable.preview_button_selected)
                    findViewById<TextView>(R.id.tv_multi_background_color_preservation).setTextColor(Color.parseColor("#438BF9"))
                    findViewById<TextView>(R.id.tv_multi_background_color_preservation_price).setTextColor(Color.parseColor("#438BF9"))

                    val btnReplace = findViewById<Button>(R.id.pay_replace)
                    // The pay label shows the full multiPrice, the same value the extra-cost label
                    // was computed from.
                    btnReplace.text = java.lang.String.format("¥%d.%02d 保存电子照", AppConfig.multiPrice / 100, AppConfig.multiPrice % 100)


                } else if (!multipleBackgroundColor) {
                    findViewById<LinearLayout>(R.id.multiple_background_color).setBackgroundResource(R.drawable.button_light_gray)
                    findViewById<TextView>(R.id.tv_multi_background_color_preservation).setTextColor(Color.parseColor("#2A292E"))
                    findViewById<TextView>(R.id.tv_multi_background_color_preservation_price).setTextColor(Color.parseColor("#2A292E"))

                    val btnReplace = findViewById<Button>(R.id.pay_replace)
                    btnReplace.text = java.lang.String.format("¥%d.%02d 保存电子照", AppConfig.price / 100, AppConfig.price % 100)
                }



            }
        })

        findViewById<Button>(R.id.pay_replace).setOnClickListener {
            MobclickAgent.onEvent(getContext(),"B_change_pay")

            if (dialogMultipleBackgroundColorCallBack != null) {
                // The popup is dismissed first, then the callback gets the flag as it stands at
                // this click.
                dismiss()
                dialogMultipleBackgroundColorCallBack!!.selectedMultipleBackgroundColor(multipleBackgroundColor)
            }
        }

    }

    fun setClickListener(dialogMultipleBackgroundColorCallBack: DialogMultipleBackgroundColorCallBack) {
        this.dialogMultipleBackgroundColorCallBack = dialogMultipleBackgroundColorCallBack
    }

    interface DialogMultipleBackgroundColorCallBack {
        /**
         * Receives true when the multi option was selected at pay time, false otherwise.
         */
        fun selectedMultipleBackgroundColor(multipleBackgroundColor: Boolean)
    }
}
