/*
 * Shows a bottom sheet where the user enters a custom photo spec (pixel width and height, minimum
 * and maximum file size, dpi) and passes it back through a listener. Construction goes through
 * instance(), whose bundle onCreate reads back as the upper bounds for the inputs. While the user
 * types, SpecTextWatcher recolours each field red or blue against those bounds. Tapping ok runs
 * judgmentInput, which checks the whole form and shows the first error as a toast. If every check
 * passes, it builds a CustomSpecInfo, hands it to the listener and dismisses.
 */
package com.cymezo.institute.view.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.CustomSpecInfo
import com.cymezo.institute.util.ToastUtil

class CustomSpecDialog : DialogFragment() {
    private var customSpecDialogListener: CustomSpecDialogListener? = null

    /**
     * These three limits are filled only from the arguments in onCreate, and both the live
     * colouring and the final validation compare against them.
     */
    private var originalPxWidth = 0
    private var originalPxHeight = 0
    private var fileSize = 0
    private lateinit var widthPixel: EditText
    private lateinit var heightPixel: EditText
    private lateinit var minSize: EditText
    private lateinit var maxSize: EditText
    private lateinit var dpi: EditText
    private lateinit var ok: ImageView
    private lateinit var no: ImageView

    interface CustomSpecDialogListener {
        fun ok(customSpecInfo: CustomSpecInfo)
    }

    /**
     * The arguments are read with !!, so creating the dialog other than through instance() makes
     * these reads throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        this.isCancelable = true
        originalPxWidth = arguments!!.getInt("pxWidth")
        originalPxHeight = arguments!!.getInt("pxHeight")
        fileSize = arguments!!.getInt("fileSize")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.dialog_custom_spec,
            container, false
        )
        widthPixel = view.findViewById(R.id.px_width)
        heightPixel = view.findViewById(R.id.px_height)
        minSize = view.findViewById(R.id.file_min)
        maxSize = view.findViewById(R.id.file_max)
        dpi = view.findViewById(com.cymezo.IDPhotoVerify.R.id.dpi)
        ok = view.findViewById(com.cymezo.IDPhotoVerify.R.id.iv_ok)
        no = view.findViewById(com.cymezo.IDPhotoVerify.R.id.iv_no)

        // The second argument picks the range rule in SpecTextWatcher: 0 for width, 1 for height,
        // 2 for both file sizes and 3 for dpi.
        widthPixel.addTextChangedListener(SpecTextWatcher(widthPixel, 0))
        heightPixel.addTextChangedListener(SpecTextWatcher(heightPixel, 1))
        minSize.addTextChangedListener(SpecTextWatcher(minSize, 2))
        maxSize.addTextChangedListener(SpecTextWatcher(maxSize, 2))
        dpi.addTextChangedListener(SpecTextWatcher(dpi, 3))

        no.setOnClickListener { dismiss() }

        ok.setOnClickListener { judgmentInput() }

        return view
    }

    /**
     * Gives live feedback only: the colour changes, but nothing is blocked, and judgmentInput
     * repeats every check when ok is tapped.
     */
    private inner class SpecTextWatcher(private val editText: EditText, private val inputType: Int) :
        TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        override fun afterTextChanged(editable: Editable) {
            // If this early return were removed, clearing a field would call toInt on an empty
            // string and throw.
            if (TextUtils.isEmpty(editText.text)) { //防止输入框为空时出错
                return
            }
            val value = editable.toString().toInt()
            when (inputType) {
                0 ->
                    if (value > originalPxWidth || value <= 0) {
                        abnormalSituation(editText)
                    } else {
                        normalSituation(editText)
                    }
                1 ->
                    if (value > originalPxHeight || value <= 0) {
                        abnormalSituation(editText)
                    } else {
                        normalSituation(editText)
                    }
                // Min and max sizes share one rule, 0..fileSize inclusive, so 0 shows blue here
                // even though width and height must be above 0.
                2 ->
                    if (value < 0 || fileSize < value) {
                        abnormalSituation(editText)
                    } else {
                        normalSituation(editText)
                    }
                3 ->
                    if (value < 0 || 1000 < value) {
                        abnormalSituation(editText)
                    } else {
                        normalSituation(editText)
                    }
            }
        }
    }

    private fun abnormalSituation(editText: EditText) {
        editText.setTextColor(Color.parseColor("#ffff0000"))
    }

    private fun normalSituation(editText: EditText) {
        editText.setTextColor(Color.parseColor("#ff438BF9"))
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees only one toast
     * at a time. Width and height are required, while dpi and the two sizes are optional.
     */
    private fun judgmentInput() {  //判断是否全部格式符合规范

        if (widthPixel.text.isBlank() || heightPixel.text.isBlank()) {
            setErrorText(0)
            return
        }

        if (widthPixel.text.toString().toInt() > originalPxWidth || widthPixel.text.toString().toInt() <= 0) {
            setErrorText(1)
            return
        }

        if (heightPixel.text.toString().toInt() > originalPxHeight || heightPixel.text.toString().toInt() <= 0) {
            setErrorText(1)
            return
        }

        // Rejects shapes narrower than 0.6 of the height. For example, 300/500 = 0.6 passes, but
        // 290/500 = 0.58 fails with code 6.
        if (widthPixel.text.toString().toDouble() / heightPixel.text.toString().toDouble()  < 0.6) {
            setErrorText(6)
            return
        }

        // Dpi is optional; when it is given it must lie in 0..1000 inclusive, matching watcher
        // rule 3.
        if (dpi.text.toString().isNotBlank()) {
            if (dpi.text.toString().toInt() < 0) {
                setErrorText(5)
                return
            }
            if (dpi.text.toString().toInt() > 1000) {
                setErrorText(5)
                return
            }
        }

        if (minSize.text.isNotEmpty()) {
            if (minSize.text.toString().toInt() < 0) {
                setErrorText(3)
                return
            }
            if (minSize.text.toString().toInt() > fileSize) {
                setErrorText(3)
                return
            }
        }
        if (maxSize.text.isNotEmpty()) {
            if (maxSize.text.toString().toInt() < 0) {
                setErrorText(3)
                return
            }
            if (maxSize.text.toString().toInt() > fileSize) {
                setErrorText(3)
                return
            }
        }

        // Equal sizes get code 2, and max below min gets code 4. Both checks run only when both
        // fields are filled, because a single bound has nothing to compare against.
        if (minSize.text.isNotEmpty() && maxSize.text.isNotEmpty()) {
            if (minSize.text.toString().toInt() == maxSize.text.toString().toInt()) {
                setErrorText(2)
                return
            }
            if (maxSize.text.toString().toInt() < minSize.text.toString().toInt()) {
                setErrorText(4)
                return
            }
        }

        // Sizes are entered in the same unit as fileSize and multiplied by 1024 on storage: a min
        // of 20 becomes 20480. An empty max falls back to fileSize*1024, and an empty min or dpi
        // becomes 0.
        val customSpecInfo = CustomSpecInfo()
        customSpecInfo.setFileMin(
            if (minSize.text.isEmpty()) 0 else (minSize.text.toString()
                .toInt()) * 1024
        )
        customSpecInfo.setFileMax(
            (if (maxSize.text.isEmpty()) fileSize else maxSize.text.toString().toInt()) * 1024
        )
        customSpecInfo.setDpi(if (dpi.text.isEmpty()) 0 else dpi.text.toString().toInt())
        customSpecInfo.setPxWidth(
            if (widthPixel.text.isEmpty()) originalPxWidth else widthPixel.text.toString().toInt()
        )
        customSpecInfo.setPxHeight(
            if (heightPixel.text.isEmpty()) originalPxHeight else heightPixel.text.toString().toInt()
        )
        customSpecInfo.setName("自定义规格")
        // With no listener set, the info is dropped and the dialog stays open.
        customSpecDialogListener?.let {
            it.ok(customSpecInfo)
            dismiss()
        }
    }

    /**
     * Maps the codes passed by judgmentInput to messages, and any code not listed keeps the
     * initial dpi message. Codes 1 and 3 insert the current limits into the text.
     */
    private fun setErrorText(type: Int) {
        var errorText = "请输入正常的dpi值！dpi默认值一般为300"
        when (type) {
            0 -> errorText = "图像宽度和高度不能为空！"
            1 -> errorText =
                "图像宽度不能大于${originalPxWidth}px，高度不能大于${originalPxHeight}px,文件大小不超过${fileSize}" +
                        "Kb。请重新输入图像宽高与文件大小"
            2 -> errorText = "输入的文件大小的最大值和最小值不能相同。请重新输入图像文件大小！"
            3 -> errorText =
                "输入的文件大小的最大值和最小值不能超出原图大小，原图大小为:${fileSize}, 请重新输入图像文件大小！"
            4 -> errorText = "输入的文件大小的最大值不可小于最小值。请重新输入图像文件大小！"
            5 -> errorText = "请输入正常的dpi值！"
            6 -> errorText = "像素比例似乎不正常"
        }
        ToastUtil.showToast(errorText)
    }

    /**
     * The window is changed here rather than in onCreateView because the dialog's window is set up
     * by this point. It docks at the bottom, full width, with no background dim.
     */
    override fun onStart() {
        super.onStart()
        if (dialog == null) return
        dialog!!.window!!.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.anim_bottom_dialog)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setDimAmount(0f)
        }
    }

    /**
     * Must be called before the user taps ok; otherwise judgmentInput's result has nowhere to go.
     */
    fun setClickListener(customSpecDialogListener: CustomSpecDialogListener) {
        this.customSpecDialogListener = customSpecDialogListener
    }

    companion object {

        /**
         * This is the intended constructor: it stores the three limits under the keys that
         * onCreate reads back.
         */
        fun instance(pxWidth: Int, pxHeight: Int, fileSize: Int): CustomSpecDialog {
            val fragment = CustomSpecDialog()
            val bundle = Bundle()
            bundle.putInt("pxWidth", pxWidth)
            bundle.putInt("pxHeight", pxHeight)
            bundle.putInt("fileSize", fileSize)
            fragment.arguments = bundle
            return fragment
        }
    }

}
