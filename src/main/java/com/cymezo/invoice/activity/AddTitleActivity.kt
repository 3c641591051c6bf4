/*
 * Lets the user create or edit an invoice title through a form and sends it to the view model. A
 * Title.DataBean passed as the "title" extra puts the screen in update mode and pre-fills the
 * fields. Without that extra the form starts empty and commit adds a new title. The commit button
 * validates the form, builds a TitleBody from the current widget values and calls updateTitle or
 * addTitle. On success the view model's result closes the screen with RESULT_OK, while failures
 * from either error or result show a toast.
 */
package com.cymezo.invoice.activity

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Toast
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.invoice.R
import com.cymezo.invoice.net.model.Title
import com.cymezo.invoice.net.request.TitleBody
import com.cymezo.invoice.view.RequiredTitle
import com.cymezo.invoice.vmodel.AddTitleViewModel

class AddTitleActivity : BaseInvoiceActivity() {

    private val model by viewModels<AddTitleViewModel>()

    /**
     * Null unless the launching intent carried a title; when set, its rise_id is the key used for
     * the update request.
     */
    private var title: Title.DataBean? = null
    /**
     * True exactly when a title was received, so the title!! in commit holds as long as the two
     * stay in step.
     */
    private var isUpdate: Boolean = false

    override fun initUI() {
        super.initUI()
        // The safe cast yields null both for a missing extra and for one of another type, and
        // either case means add mode.
        title = intent.getSerializableExtra("title") as? Title.DataBean
        isUpdate = title != null
    }

    override fun contentViewId(): Int = R.layout.activity_add_title

    override fun dataProcessing() {
        super.dataProcessing()

        model.error.observe(this, androidx.lifecycle.Observer {
            // Falls back to a generic failure text when the emitted message is null.
            Toast.makeText(this, it ?: "失败", Toast.LENGTH_SHORT).show()
        })
        model.result.observe(this, androidx.lifecycle.Observer {
            Log.d(logTag(), "dataProcessing: ${it.isSuccess}")
            // On success the caller gets RESULT_OK and the screen closes; otherwise the response's
            // own error, or the fallback, is shown and the form stays open for another try.
            if (it.isSuccess) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                Toast.makeText(this, it.error ?: "失败", Toast.LENGTH_SHORT).show()
            }
        })

        if (isUpdate && title != null) {
            title?.let {
                findViewById<EditText>(R.id.etBank).setText(it.bank_name)
                findViewById<EditText>(R.id.etBankAccount).setText(it.bank_id)
                findViewById<EditText>(R.id.etCompanyAddress).setText(it.address)
                findViewById<EditText>(R.id.etCompanyName).setText(it.rise_name)
                findViewById<EditText>(R.id.etCompanyPhone).setText(it.company_phone)
                findViewById<EditText>(R.id.etEmail).setText(it.email)
                findViewById<EditText>(R.id.etCompanyTaxNumber).setText(it.rise_key)

                // A rise_type of 0 selects the company option and 1 selects the personal one; any
                // other value leaves both radio buttons as the layout sets them.
                when (it.rise_type) {
                    0 -> {
                        findViewById<RadioButton>(R.id.cbCompany).isChecked = true
                        findViewById<RadioButton>(R.id.cbPersonal).isChecked = false
                    }
                    1 -> {
                        findViewById<RadioButton>(R.id.cbCompany).isChecked = false
                        findViewById<RadioButton>(R.id.cbPersonal).isChecked = true
                    }
                }

                // Only a state of 1 marks the title as default.
                findViewById<CheckBox>(R.id.swDefault).isChecked = (it.state == 1)
            }
        }
    }

    override fun initEvent() {
        super.initEvent()

        // Switching to personal hides the tax-number row and clears its text, so a later commit
        // sends an empty rise_key. Switching back only restores the label and hint, leaving the
        // tax field empty.
        findViewById<RadioButton>(R.id.cbPersonal).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<ConstraintLayout>(R.id.layoutCompanyTaxNumber).visibility =
                if (isChecked) View.GONE else View.VISIBLE
            if (isChecked) {
                findViewById<EditText>(R.id.etCompanyName).hint = "输入抬头名称（必填）"
                findViewById<EditText>(R.id.etCompanyTaxNumber).setText("")
                findViewById<RequiredTitle>(R.id.tvCompanyNameTitle).text = "抬头名称"
            } else {
                findViewById<RequiredTitle>(R.id.tvCompanyNameTitle).text = "公司名称"
                findViewById<EditText>(R.id.etCompanyName).hint = "输入公司名称（必填）"
            }
        }

        // Shows a selected or unselected image as the checkbox background to match its checked
        // state.
        findViewById<CheckBox>(R.id.swDefault)
            .setOnCheckedChangeListener(CheckedBackgroundListener.instance)

        findViewById<Button>(R.id.btCommit).onClickListener {
            hideKeyboard()

            // The checks run in order: name, then tax number (company only), then email present,
            // then email format. The first failure shows its toast and returns, so each tap gives
            // at most one message.
            if (findViewById<EditText>(R.id.etCompanyName).text.toString().isBlank()) {
                Toast.makeText(this, "还没有输入公司名称", Toast.LENGTH_SHORT).show()
                return@onClickListener
            }

            if (findViewById<RadioButton>(R.id.cbCompany).isChecked &&
                findViewById<EditText>(R.id.etCompanyTaxNumber).text.isBlank() ) {
                Toast.makeText(this, "还没有输入税号", Toast.LENGTH_SHORT).show()
                return@onClickListener
            }

            if (findViewById<EditText>(R.id.etEmail).text.toString().isBlank() ) {
                Toast.makeText(this, "还没有输入邮箱", Toast.LENGTH_SHORT).show()
                return@onClickListener
            }

            if (!findViewById<EditText>(R.id.etEmail).text.isEmail()) {
                Toast.makeText(this, "邮箱不合法", Toast.LENGTH_SHORT).show()
                return@onClickListener
            }

            commit()
        }
    }

    private fun commit() {
        // A checked company radio gives rise_type 0 and anything else gives 1, the same mapping
        // used when pre-filling. The default checkbox goes in as a Boolean state, whereas a loaded
        // title's state is compared with 1.
        val body = TitleBody(
            rise_type = if (findViewById<RadioButton>(R.id.cbCompany).isChecked) 0 else 1,
            rise_key = findViewById<EditText>(R.id.etCompanyTaxNumber).text.toString(),
            rise_name = findViewById<EditText>(R.id.etCompanyName).text.toString(),
            address = findViewById<EditText>(R.id.etCompanyAddress).text.toString(),
            state = findViewById<CheckBox>(R.id.swDefault).isChecked,
            bank_id = findViewById<EditText>(R.id.etBankAccount).text.toString(),
            bank_name = findViewById<EditText>(R.id.etBank).text.toString(),
            company_phone = findViewById<EditText>(R.id.etCompanyPhone).text.toString(),
            email = findViewById<EditText>(R.id.etEmail).text.toString()
        )

        if (isUpdate) {
            // The existing rise_id picks the record to overwrite; in add mode the same body is
            // posted as a new title.
            model.updateTitle(title!!.rise_id, body)
        } else {
            model.addTitle(body)
        }
    }

    /**
     * Holds no state, so one shared instance can serve any number of checkboxes.
     */
    private class CheckedBackgroundListener : CompoundButton.OnCheckedChangeListener {
        companion object {
            val instance = CheckedBackgroundListener()
        }

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            buttonView?.setBackgroundResource(
                if (isChecked) R.mipmap.ic_selected else R.mipmap.ic_unselected
            )
        }

    }
}
