package com.cymezo.institute.view.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cymezo.institute.R

/**
 * Tells the user why a shot failed the local environment check: one row per score (face share,
 * gaze, eyes, shoulders, extra area, centring, clothes), each passed or failed. Confirm opens the
 * photography guide.
 */
class EnvironmentVerifyDialog : DialogFragment() {

    interface EnvironmentVerifyDialogListener {
        fun confirm()

        fun cancel()
    }

    private var listener: EnvironmentVerifyDialogListener? = null

    companion object {
        private const val RESULTS = "results"

        /** Each score must stay below its limit (same order as the scores). */
        val LIMITS = intArrayOf(30, 35, 20, 20, 60, 40, 60)

        private val NAMES = arrayOf("面部占比", "视线倾斜角度", "双眼倾斜角度", "双肩倾斜角度", "脸部存在多余区域", "脸部偏离中心", "服装占比")

        /** True when every score is below its limit. */
        fun isQualified(results: IntArray): Boolean =
            LIMITS.indices.all { it >= results.size || results[it] < LIMITS[it] }

        fun instance(results: IntArray): EnvironmentVerifyDialog {
            val dialog = EnvironmentVerifyDialog()
            dialog.arguments = Bundle().apply { putIntArray(RESULTS, results) }
            return dialog
        }
    }

    fun setClickListener(listener: EnvironmentVerifyDialogListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_environment_verify, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val results = arguments?.getIntArray(RESULTS) ?: IntArray(0)
        val list = view.findViewById<LinearLayout>(R.id.ll_environment_results)
        for (i in NAMES.indices) {
            if (i >= results.size) break
            val pass = results[i] < LIMITS[i]
            val row = layoutInflater.inflate(R.layout.item_environment_result, list, false)
            row.findViewById<TextView>(R.id.tv_environment_name).text = NAMES[i]
            row.findViewById<TextView>(R.id.tv_environment_result).apply {
                text = getString(if (pass) R.string.environment_pass else R.string.environment_fail)
                setTextColor(Color.parseColor(if (pass) "#00c06d" else "#ff4e72"))
            }
            list.addView(row)
        }
        view.findViewById<Button>(R.id.bt_environment_confirm).setOnClickListener {
            dismiss()
            listener?.confirm()
        }
        view.findViewById<Button>(R.id.bt_environment_cancel).setOnClickListener {
            dismiss()
            listener?.cancel()
        }
    }
}
