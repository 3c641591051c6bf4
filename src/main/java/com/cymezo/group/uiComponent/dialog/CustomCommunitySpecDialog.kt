/*
 * Collects a custom photo specification in a dialog (pixel width and height, minimum and maximum
 * file size, dpi and a background colour) and hands it to a registered listener. Each input field
 * gets a watcher that re-checks it on every edit, flags bad values with a highlighted background
 * and shows a message in one shared warning line. Pressing OK runs a full validation pass and, if
 * it passes, builds a CustomParamsSpec and passes it on. initUI must run before any watcher,
 * validation or build step, because it fills in the lateinit field references.
 */
package com.cymezo.group.uiComponent.dialog

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.group.network.bean.CustomParamsSpec
import com.cymezo.group.uiComponent.adapter.AdapterBackColorList
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.SpecColorBean
import com.cymezo.institute.view.base.BaseDialog

class CustomCommunitySpecDialog(context: Context, private val backColorList: List<SpecColorBean>) : BaseDialog(context) {

    private var customCommunitySpecDialogClickListener: CustomCommunitySpecDialogClickListener? = null
    private var adapterColorList: AdapterBackColorList? = null
    /**
     * Index into backColorList, set by the adapter's selection callback; it stays 0 when the user
     * picks nothing, so the first colour is sent.
     */
    private var selectedBackColor = 0
    /**
     * Upper bounds shared by the live watchers and judgmentInput, so changing them changes both
     * kinds of checking.
     */
    private var bigPxWidth = 3000
    private var bigPxHeight = 3000
    /**
     * 10 * 1024 * 1024 = 10485760, compared against the number as typed, while ok() multiplies
     * typed sizes by 1024.
     */
    private var fileMaxsize = 10 * 1024 * 1024

    /**
     * Assigned in initUI; reading any of these before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var widthPixel: EditText
    private lateinit var heightPixel: EditText
    private lateinit var minSize: EditText
    private lateinit var maxSize: EditText

    override fun getViewId(): Int {
        return R.layout.dialog_custom_community_spec
    }

    override fun initUI() {
        // The adapter reports the tapped row position, which is kept for ok() to index
        // backColorList.
        adapterColorList = AdapterBackColorList(context, backColorList)
        adapterColorList!!.setBackColorSelectClickListener(object : AdapterBackColorList.BackColorSelectClickListener {
            override fun selectedColor(position: Int) {
                selectedBackColor = position
            }
        })

        findViewById<RecyclerView>(R.id.back_color_list).adapter = adapterColorList

        widthPixel = rootView.findViewById(R.id.px_width)
        heightPixel = rootView.findViewById(R.id.px_height)
        minSize = rootView.findViewById(R.id.file_min)
        maxSize = rootView.findViewById(R.id.file_max)

        // The second argument picks the rule in TextInputWatcher: 0 width, 1 height, 2 minimum
        // size, 3 maximum size, 4 dpi.
        widthPixel.addTextChangedListener(TextInputWatcher(widthPixel, 0))
        heightPixel.addTextChangedListener(TextInputWatcher(heightPixel, 1))
        minSize.addTextChangedListener(TextInputWatcher(minSize, 2))
        maxSize.addTextChangedListener(TextInputWatcher(maxSize, 3))
        findViewById<EditText>(R.id.dpi).addTextChangedListener(TextInputWatcher(findViewById(R.id.dpi), 4))

        findViewById<ImageView>(R.id.iv_no).setOnClickListener {
            dismiss()
        }

        // ok() is reached only when every check in judgmentInput passes.
        findViewById<ImageView>(R.id.iv_ok).setOnClickListener {
            if (judgmentInput()) {
                ok()
            }
        }
    }

    /**
     * Validates a field while typing. inputType: 0 width, 1 height, 2 minimum file size,
     * 3 maximum file size, 4 dpi.
     */
    private inner class TextInputWatcher(private val editText: EditText, val inputType: Int) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // An emptied field is skipped, so it keeps whatever background and message it last
            // had.
            if (TextUtils.isEmpty(editText.text)) {
                return
            }
            // Text that is not a number, or is too large for an Int, becomes Int.MAX_VALUE and so
            // always falls outside every range below.
            val txt = s.toString().toIntOrNull() ?: Int.MAX_VALUE
            when (inputType) {
                // Valid range is 1..bigPxWidth; for example 3500 or 0 is flagged, 1200 clears the
                // highlight.
                0 -> if (txt > bigPxWidth || txt <= 0) {
                    abnormalSituation(editText)
                    showErrorText("图像宽度不能大于 $bigPxWidth 不小于0")
                } else {
                    // A valid width or height clears the highlight on both pixel fields, which
                    // undoes a highlight the pair check in judgmentInput may have set on both.
                    normalSituation(heightPixel)
                    normalSituation(widthPixel)
                    resetErrorText()
                }

                1 -> if (txt > bigPxHeight || txt <= 0) {
                    abnormalSituation(editText)
                    showErrorText("图像高度不能大于 $bigPxHeight 不小于0")
                } else {
                    normalSituation(heightPixel)
                    normalSituation(widthPixel)
                    resetErrorText()
                }

                // Accepts 1..fileMaxsize; the minimum and maximum fields use the same bounds and
                // clear each other's highlight.
                2 -> if (1 > txt || fileMaxsize < txt) {
                    abnormalSituation(editText)
                    showErrorText("图像文件大小不能小于0, 不大于$fileMaxsize")
                } else {
                    normalSituation(minSize)
                    normalSituation(maxSize)
                    resetErrorText()
                }

                3 -> if (1 > txt || fileMaxsize < txt) {
                    abnormalSituation(editText)
                    showErrorText("图像文件大小不能小于0, 不大于$fileMaxsize")
                } else {
                    normalSituation(minSize)
                    normalSituation(maxSize)
                    resetErrorText()
                }

                // The dpi field accepts 0..1000 and only changes its background; it never writes
                // to the warning line.
                4 -> if (0 > txt || 1000 < txt) {
                    abnormalSituation(editText)
                } else {
                    normalSituation(editText)
                }
            }
        }
    }

    /**
     * Runs checks in a fixed order and stops at the first failure, so only one message shows and
     * only the offending fields are highlighted. Emptiness is checked first so the later toInt
     * calls on width and height see non-empty text.
     */
    private fun judgmentInput(): Boolean {
        if (widthPixel.text.isEmpty()) {
            showErrorText("请填写图像宽度!")
            abnormalSituation(widthPixel)
            return false
        }

        if (heightPixel.text.isEmpty()) {
            showErrorText("请填写图像高度!")
            abnormalSituation(heightPixel)
            return false
        }

        if (widthPixel.text.isNotEmpty()) {
            if (widthPixel.text.toString().toInt() <= 0) {
                showErrorText("图像宽度不能小于0")
                abnormalSituation(widthPixel)
                return false
            }
        }

        if (heightPixel.text.isNotEmpty()) {
            if (heightPixel.text.toString().toInt() <= 0) {
                showErrorText("图像高度不能小于0")
                abnormalSituation(heightPixel)
                return false
            }
        }

        if (widthPixel.text.isNotEmpty()) {
            if (widthPixel.text.toString().toInt() > bigPxWidth) {
                showErrorText("图像宽度不能大于${bigPxWidth}")
                abnormalSituation(widthPixel)
                return false
            }
        }

        if (heightPixel.text.isNotEmpty()) {
            if (heightPixel.text.toString().toInt() > bigPxHeight) {
                showErrorText("图像高度不能大于${bigPxHeight}")
                abnormalSituation(heightPixel)
                return false
            }
        }

        // Width must not exceed height: 300x400 and 400x400 pass, 400x300 fails and highlights
        // both fields.
        if (heightPixel.text.isNotEmpty()) {
            if (widthPixel.text.isNotEmpty()) {
                if (widthPixel.text.toString().toInt() > heightPixel.text.toString().toInt()) {
                    showErrorText("图像高度不能小于宽度的1.2倍")
                    abnormalSituation(heightPixel)
                    abnormalSituation(widthPixel)
                    return false
                }
            }
        }

        // Size fields are optional; an empty one skips its range check and the comparison below.
        if(minSize.text.isNotEmpty()){
            minSize.text.toString().toInt().let {
                if (!(it >= 0 && it <= fileMaxsize)) {
                    showErrorText("图像文件大小不能小于0, 不大于$fileMaxsize")
                    abnormalSituation(minSize)
                    return false
                }
            }
        }

        if(maxSize.text.isNotEmpty()){
            maxSize.text.toString().toInt().let {
                if (!(it >= 0 && it <= fileMaxsize)) {
                    showErrorText("图像文件大小不能小于0, 不大于$fileMaxsize")
                    abnormalSituation(maxSize)
                    return false
                }
            }
        }

        // When both sizes are given, the minimum must be strictly below the maximum: 100/100 and
        // 200/100 both fail.
        if (minSize.text.isNotEmpty()) {
            if (maxSize.text.isNotEmpty()) {
                if (minSize.text.toString().toInt() == maxSize.text.toString().toInt()) {
                    showErrorText("图像文件大小最小值不能等于最大值")
                    abnormalSituation(minSize)
                    abnormalSituation(maxSize)
                    return false
                }
                if (maxSize.text.toString().toInt() < minSize.text.toString().toInt()) {
                    showErrorText("图像文件大小最小值不能大于最大值")
                    abnormalSituation(minSize)
                    abnormalSituation(maxSize)
                    return false
                }
            }
        }
        return true
    }

    /**
     * Highlighting is only a background swap; normalSituation restores the plain background.
     */
    private fun abnormalSituation(ed: EditText) {
        ed.setBackgroundResource(R.drawable.button_gray_stroke_auxiliary_color)
    }

    private fun normalSituation(ed: EditText) {
        ed.setBackgroundResource(R.drawable.button_gray_background)
    }

    /**
     * Both helpers write the same warning TextView, so the latest message replaces any earlier
     * one.
     */
    private fun resetErrorText() {
        findViewById<TextView>(R.id.warring_text).text = ""
    }

    private fun showErrorText(warring: String) {
        findViewById<TextView>(R.id.warring_text).text = warring
    }

    /**
     * Builds the spec from the validated fields, assuming judgmentInput has already passed.
     */
    private fun ok() {
        val customParamsSpec = CustomParamsSpec()
        customParamsSpec.custom_size =
            arrayListOf(widthPixel.text.toString().toInt(), heightPixel.text.toString().toInt())
        // Typed sizes are multiplied by 1024 and sent as strings: entering 200 gives "204800", and
        // an empty field gives "0".
        customParamsSpec.file_size = arrayListOf(
            if (minSize.text.isEmpty()) "0" else (minSize.text.toString().toLong() * 1024).toString(), if (maxSize.text.isEmpty()) "0" else (maxSize.text.toString().toLong() * 1024).toString()
        )
        val ddpi = findViewById<EditText>(R.id.dpi)
        // An empty dpi field falls back to 300.
        customParamsSpec.dpi = if (ddpi.text.isEmpty()) 300 else ddpi.text.toString().toInt()
        customParamsSpec.spec_name = "自定义规格"
        customParamsSpec.background_color = arrayListOf(backColorList[selectedBackColor])
        // The spec is delivered and the dialog dismissed only when a listener is registered;
        // otherwise the dialog stays open.
        customCommunitySpecDialogClickListener?.let {
            it.customSpec(customParamsSpec)
            dismiss()
        }
    }

    /**
     * Must be called before the user confirms, or ok() builds the spec and then drops it.
     */
    fun setCustomCommunitySpecDialogClickListener(customCommunitySpecDialogClickListener: CustomCommunitySpecDialogClickListener) {
        this.customCommunitySpecDialogClickListener = customCommunitySpecDialogClickListener
    }

    interface CustomCommunitySpecDialogClickListener {
        fun customSpec(customParamsSpec: CustomParamsSpec)
    }
}
