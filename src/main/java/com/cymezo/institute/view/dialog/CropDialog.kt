/*
 * Shows a preview of a cropped photo Bitmap alongside the spec it was cut to (name, pixel size,
 * file size range and dpi from CustomSpecInfo) and the crop price from AppConfig. The close icon
 * only dismisses. The pay button first logs the "B_cut_pay" analytics event. Then, if a callback
 * was registered via setClickListener, it dismisses the dialog and invokes that callback. The pay
 * click is handled through a NoMultiClickListener.
 */
package com.cymezo.institute.view.dialog

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cymezo.institute.R
import com.cymezo.institute.config.AppConfig
import com.cymezo.institute.model.bean.apiV2.CustomSpecInfo
import com.cymezo.institute.view.NoMultiClickListener
import com.cymezo.institute.view.base.BaseDialog
import com.umeng.analytics.MobclickAgent

public class CropDialog(
        context: Context,
        private val imageUrl: Bitmap,
        private val cropInfo: CustomSpecInfo
): BaseDialog(context) {

    override fun getViewId(): Int {

        return R.layout.dialog_crop
    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<Button>(R.id.pay_replace).setOnClickListener(object : NoMultiClickListener() {

            override fun onNoMultiClick(v: View) {
                MobclickAgent.onEvent(context, "B_cut_pay")
                // Without a registered callback, the event is still logged but the dialog stays
                // open.
                if (dialogCropPayCallBack != null) {
                    dismiss()
                    dialogCropPayCallBack!!.dialogCropPay()
                }
            }
        })
    }

    override fun initUI() {


        // Glide loads the in-memory Bitmap passed as imageUrl into the preview.
        Glide.with(context).load(imageUrl)
                .into(findViewById<ImageView>(R.id.preview_photo))


        val title = findViewById<TextView>(R.id.tv_title)
        title.text = cropInfo.name

        val price = findViewById<TextView>(R.id.price)
        // The price is an integer in hundredths, so 1250 shows as ¥12.50; the pay button below
        // repeats the same amount.
        price.text = String.format("¥%d.%02d", AppConfig.getCropPrice()/100, AppConfig.getCropPrice()%100)

        val pay = findViewById<Button>(R.id.pay_replace)
        pay.text = String.format("¥%d.%02d 保存电子照", AppConfig.getCropPrice()/100, AppConfig.getCropPrice()%100)

        val cropPx = findViewById<TextView>(R.id.crop_px)
        cropPx.text = String.format("像素大小：%d × %d px", cropInfo.pxWidth, cropInfo.pxHeight)

        val cropSize = findViewById<TextView>(R.id.crop_size)
        // fileMin and fileMax are divided by 1024 with integer division, so 51200 shows 50 and
        // 51000 is cut down to 49.
        cropSize.text = String.format("文件大小：%d ~ %d kb", cropInfo.fileMin/1024, cropInfo.fileMax/1024)

        val cropDpi = findViewById<TextView>(R.id.crop_dpi)
        cropDpi.text = String.format("分辨率：%d dpi", cropInfo.dpi)
    }

    private var dialogCropPayCallBack: DialogCropPayCallBack? = null

    fun setClickListener(dialogCropPayCallBack: DialogCropPayCallBack) {
        this.dialogCropPayCallBack = dialogCropPayCallBack
    }

    interface DialogCropPayCallBack {
        fun dialogCropPay()
    }

}
