/*
 * Shows a bottom sheet with one or two sliders for a single beauty setting. It reports the slider
 * values to a listener each time a drag ends, so the caller can preview them live. The factory
 * stores the option code and starting values in the arguments; onCreate copies them into fields,
 * and onCreateView binds the views and calls setView to wire the handlers. Two pairs of values are
 * kept: the live pair, sent on each release, and the last confirmed pair. Confirming only copies
 * live into confirmed, while the cancel button, back or an outside tap resend the confirmed pair
 * to undo the preview.
 */
package com.cymezo.institute.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cymezo.institute.R
import com.cymezo.institute.view.NoMultiClickListener

class BeautyAdjustmentDialog : DialogFragment() {
    companion object {
        /**
         * Arguments must come through here, because onCreate reads them with a non-null assertion
         * and a dialog built with the bare constructor would throw there.
         */
        fun instance(optionName: Int, optionValueOne: Int, optionValueTwo: Int): BeautyAdjustmentDialog {
            val args = Bundle()
            val fragment = BeautyAdjustmentDialog()
            args.putInt("optionName", optionName)
            args.putInt("optionValueOne", optionValueOne)
            args.putInt("optionValueTwo", optionValueTwo)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Stays null until setClickListener is called. Every callback checks for null first, so
     * without a listener, dragging and cancelling only change local state.
     */
    private var beautyAdjustmentDialogListener: BeautyAdjustmentDialogListener? = null

    private lateinit var llOptionValueOne: LinearLayout
    private lateinit var llOptionValueTwo: LinearLayout
    private lateinit var tvOptionName: TextView
    private lateinit var tvOptionValueOne: TextView
    private lateinit var tvOptionValueTwo: TextView
    private lateinit var skOptionValueOne: SeekBar
    private lateinit var skOptionValueTwo: SeekBar
    private lateinit var ivBeautyNo: ImageView
    private lateinit var ivBeautyOk: ImageView

    /**
     * Option code: 1 shows two sliders and 2 through 6 show one slider. Any other value shows the
     * option-1 title but only one slider.
     */
    private var optionName = 1
    private var optionValueOne = 0
    private var optionValueTwo = 0
    /**
     * Set on the first user drag and never cleared, so cancel sends values only if something was
     * actually previewed.
     */
    private var valueChange = false
    /**
     * Last confirmed values, seeded from the arguments in onCreate and updated only by the OK
     * button.
     */
    private var doneOptionValueOne = 0
    private var doneOptionValueTwo = 0

    private fun setView() {

        tvOptionName.text = when (optionName) {
            1 -> "调整眼睛"
            2 -> "调整嘴巴"
            3 -> "调整美白"
            4 -> "调整磨皮"
            5 -> "调整美瞳"
            6 -> "调整瘦脸"
            else -> {
                "调整眼睛"
            }
        }

        // Progress is set before any listener is attached, and the handlers ignore non-user
        // changes anyway, so opening the dialog sends nothing. For single-slider options,
        // optionValueTwo is hidden but still passed through unchanged in every callback.
        skOptionValueOne.progress = optionValueOne
        if (optionName != 1) {
            llOptionValueTwo.visibility = View.GONE
            tvOptionValueOne.text = ""
        } else {
            tvOptionValueOne.text = "左眼"
            llOptionValueTwo.visibility = View.VISIBLE
            tvOptionValueTwo.text = "右眼"
            skOptionValueTwo.progress = optionValueTwo
        }

        skOptionValueOne.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags count here; the value is stored but not sent until the finger
                // lifts.
                if (fromUser) {
                    valueChange = true
                    optionValueOne = progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // Sends both current values once per release. For example, if the dialog opened with
            // 40 and 60 and the first slider is dragged to 70, this sends (70, 60).
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (beautyAdjustmentDialogListener != null && valueChange) {
                    beautyAdjustmentDialogListener!!.beautyValueDone(optionValueOne, optionValueTwo)
                }
            }
        })
        skOptionValueTwo.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    valueChange = true
                    optionValueTwo = progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (beautyAdjustmentDialogListener != null && valueChange) {
                    beautyAdjustmentDialogListener!!.beautyValueDone(optionValueOne, optionValueTwo)
                }
            }
        })
        // Continuing the example, cancel dismisses the dialog and resends (40, 60) so the caller
        // reverts the preview.
        ivBeautyNo.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                dismiss()

                // 取消时恢复为上次确认的值
                if (beautyAdjustmentDialogListener != null && valueChange) {
                    beautyAdjustmentDialogListener!!.beautyValueDone(doneOptionValueOne, doneOptionValueTwo)
                }
            }
        })
        // No callback is made here because the listener already holds the live values from the
        // last release. OK only records them as confirmed, here (70, 60).
        ivBeautyOk.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                dismiss()
                doneOptionValueOne = optionValueOne
                doneOptionValueTwo = optionValueTwo
            }
        })

    }

    /**
     * Makes back and outside taps cancel the dialog, which routes through onCancel below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        isCancelable = true
        optionName = arguments!!.getInt("optionName")
        optionValueOne = arguments!!.getInt("optionValueOne")
        optionValueTwo = arguments!!.getInt("optionValueTwo")

        doneOptionValueOne = optionValueOne
        doneOptionValueTwo = optionValueTwo
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_beauty_adjustment, container, false)

        llOptionValueOne = view.findViewById(R.id.ll_option_value_one)
        llOptionValueTwo = view.findViewById(R.id.ll_option_value_two)
        tvOptionName = view.findViewById(R.id.tv_option_name)
        tvOptionValueOne = view.findViewById(R.id.tv_option_value_one_name)
        tvOptionValueTwo = view.findViewById(R.id.tv_option_value_two_name)
        skOptionValueOne = view.findViewById(R.id.sk_option_value_one)
        skOptionValueTwo = view.findViewById(R.id.sk_option_value_two)
        ivBeautyNo = view.findViewById(R.id.beauty_no)
        ivBeautyOk = view.findViewById(R.id.beauty_ok)

        setView()

        return view
    }

    /**
     * The dialog window exists by this point, so its placement is set here. It is pinned to the
     * bottom at full width, and the content behind is left undimmed.
     */
    override fun onStart() {
        super.onStart()
        dialog?.run {
            window!!.setGravity(Gravity.BOTTOM)
            window!!.setWindowAnimations(R.style.anim_bottom_dialog)
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window!!.setDimAmount(0f)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Back or an outside tap restores the last confirmed values, as the cancel button does.
        if (beautyAdjustmentDialogListener != null && valueChange) {
            beautyAdjustmentDialogListener!!.beautyValueDone(doneOptionValueOne, doneOptionValueTwo)
        }
    }

    /**
     * Implemented by the caller. It receives the first and second slider values, or the restored
     * confirmed pair on cancel.
     */
    interface BeautyAdjustmentDialogListener {
        /**
         * 美颜数值回调
         */
        fun beautyValueDone(valueOne: Int, valueTwo: Int)
    }

    /**
     * The reference is held in a plain field rather than in the arguments, so it must be set on
     * this instance before the user interacts.
     */
    fun setClickListener(beautyAdjustmentDialogListener: BeautyAdjustmentDialogListener) {
        this.beautyAdjustmentDialogListener = beautyAdjustmentDialogListener
    }

}
