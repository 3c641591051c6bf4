/*
 * Lets the user type custom text and hands it to the activity-scoped ManufactureViewModel when the
 * confirm view is tapped. A text watcher shows the clear icon only while the input holds non-blank
 * text. Tapping that icon empties the field, which in turn makes the watcher hide the icon. Blank
 * input is published as null rather than as whitespace.
 */
package com.cymezo.institute.view.fragment

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.cymezo.institute.R
import com.cymezo.institute.util.setHintStyle
import com.cymezo.institute.view.base.BaseFragment
import com.cymezo.institute.view.model.ManufactureViewModel

class CustomTextFragment : BaseFragment(R.layout.fragment_custom_text) {

    /**
     * Scoped to the activity, so the activity and its other fragments read the same customText
     * this fragment writes.
     */
    private val model: ManufactureViewModel by activityViewModels()
    /**
     * Parsed once, on first use in initUI.
     */
    private val blue: Int by lazy { Color.parseColor("#438BF9") }

    override fun initUI(view: View) {
        requireView().findViewById<EditText>(R.id.etInput).setHintStyle("请输入您要添加的内容，限30个字", 13, "#33FFFFFF")
        requireView().findViewById<TextView>(R.id.tvConfirm).setTextColor(blue)

        requireView().findViewById<EditText>(R.id.etInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only text such as "   " also hides the icon.
                requireView().findViewById<ImageView>(R.id.ivClear).visibility =
                    if (null == s || s.isBlank()) View.GONE
                    else View.VISIBLE
            }
        })

        requireView().findViewById<ImageView>(R.id.ivClear).setOnClickListener {
            // Emptying the text fires afterTextChanged, which hides ivClear.
            requireView().findViewById<EditText>(R.id.etInput).setText(null)
        }

        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            // Blank text such as "  " becomes null. Any other text is kept untrimmed, so " ab "
            // stays " ab ".
            model.customText.value = requireView().findViewById<EditText>(R.id.etInput).text.toString().let {
                if (it.isBlank())
                    null
                else it
            }
        }
    }

}
