/*
 * Shows a notice giving the price for putting formal clothing on the user's ID photo, with the
 * price read from AppConfig as an integer in hundredths. The confirm button closes the dialog and
 * then notifies an optional listener registered through setClickListener.
 */
package com.cymezo.institute.view.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.cymezo.IDPhotoVerify.R
import com.cymezo.institute.config.AppConfig
import com.cymezo.institute.view.base.BaseDialog

class ClotheDialog(context: Context):
    BaseDialog(context){

    private lateinit var confirm: Button

    override fun getViewId(): Int {
        return com.cymezo.institute.R.layout.dialog_clothe
    }

    override fun initEvent() {

    }

    override fun initUI() {

        confirm = getRootView().findViewById<View>(R.id.confirm) as Button
        // The dialog is dismissed before the listener is told; with no listener set, a click only
        // dismisses.
        confirm.setOnClickListener {
            dismiss()
            clotheDialogListener?.close()
        }

        //更新服装价格信息
        val messageInfo = findViewById<TextView>(com.cymezo.institute.R.id.message_info)
        // Integer division splits the stored price: 1990 gives 19 and 90, printed as 19.90, and
        // %02d turns a remainder of 5 into 05.
        messageInfo.text = String.format("只需支付%d.%02d块钱，即可为自己的证件照换上好看的正装", AppConfig.getClothePrice()/100, AppConfig.getClothePrice()%100)
    }

    private var clotheDialogListener: ClotheDialogListener? = null

    fun setClickListener(clotheDialogListener: ClotheDialogListener){
        this.clotheDialogListener = clotheDialogListener
    }

    interface ClotheDialogListener{
        fun close()
    }
}
