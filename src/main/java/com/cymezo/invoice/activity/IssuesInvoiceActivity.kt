/*
 * Lets the user request an invoice for a set of orders whose ids and total price arrive in the
 * launching intent. The title list fetched through the view model picks one of two paths. With no
 * saved title, the user fills in a form that is checked and saved with addTitle, and the id that
 * comes back is used to issue. Otherwise a saved title is shown read-only, can be swapped through
 * ChooseTitleDialog, and its id is sent straight to issuesInvoice. A successful issue opens a
 * confirmation popup.
 */
package com.cymezo.invoice.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.invoice.R
import com.cymezo.invoice.dialog.ChooseTitleDialog
import com.cymezo.invoice.dialog.RequestCommitDialog
import com.cymezo.invoice.net.model.Title
import com.cymezo.invoice.net.request.TitleBody
import com.cymezo.invoice.view.RequiredTitle
import com.cymezo.invoice.vmodel.IssuesInvoiceViewModel
import com.lxj.xpopup.XPopup

class IssuesInvoiceActivity : BaseInvoiceActivity() {
    private val model: IssuesInvoiceViewModel by viewModels()
    /**
     * Read from the "order_id" extra; initUI finishes the activity when this is null or empty, and
     * both issuing paths dereference it with !!.
     */
    private var orderId: ArrayList<String>? = null

    // true when no saved title exists, so a new one is entered in the form
    private var isEmpty = false
    /**
     * Read from "total_price" and divided by 100.00 only for display, so 1250 shows as "12.5元";
     * zero makes initUI finish the activity.
     */
    private var totalPrice = 0
    private var chooseTitleDialog: ChooseTitleDialog? = null
    private var titleId = 0

    /**
     * Id of the title currently rendered by fillText; null until a title has been shown, and
     * passed back to getHeaderData whenever the title list is observed again.
     */
    private var currentTitleId: Int? = null

    /**
     * In form mode the checks run in order (name, tax number, email present, email format), and
     * the first failure shows a toast and stops; issuing then happens in the getAddTitleResult
     * observer, not here.
     */
    private fun commit() {

        if (isEmpty) {
            val etCompanyName = findViewById<EditText>(R.id.etCompanyName)
            if (etCompanyName.text.toString().isBlank()) {
                Toast.makeText(this, "还没有输入公司名称", Toast.LENGTH_SHORT).show()
                return
            }
            val checkBox = findViewById<RadioButton>(R.id.cbCompany)
            // The tax number is required only for the company option; the personal option hides
            // and clears that field.
            if (checkBox.isChecked && findViewById<EditText>(R.id.etCompanyTaxNumber).text.isBlank()) {
                Toast.makeText(this, "还没有输入税号", Toast.LENGTH_SHORT).show()
                return
            }
            if (findViewById<EditText>(R.id.etEmail).text.toString().isBlank()) {
                Toast.makeText(this, "还没有输入邮箱", Toast.LENGTH_SHORT).show()
                return
            }
            if (!findViewById<EditText>(R.id.etEmail).text.isEmail()) {
                Toast.makeText(this, "邮箱不合法", Toast.LENGTH_SHORT).show()
                return
            }

            // Type 0 means company and 1 means personal, matching the rise_type test in fillText.
            val body = TitleBody(
                if (checkBox.isChecked) 0 else 1,
                findViewById<EditText>(R.id.etCompanyName).text.toString(),
                findViewById<EditText>(R.id.etCompanyTaxNumber).text.toString(),
                true,
                findViewById<EditText>(R.id.etEmail).text.toString(),
                findViewById<EditText>(R.id.etCompanyAddress).text.toString(),
                findViewById<EditText>(R.id.etCompanyPhone).text.toString(),
                findViewById<EditText>(R.id.etBank).text.toString(),
                findViewById<EditText>(R.id.etBankAccount).text.toString()
            )

            model.addTitle(body)
        } else {
            // With no title rendered yet, the elvis return makes the click do nothing.
            model.issuesInvoice(currentTitleId ?: return, orderId!!)
        }

    }

    override fun initEvent() {
        super.initEvent()
        findViewById<Button>(R.id.btCommit).onClickListener(1000L) { commit() }
        findViewById<TextView>(R.id.tvCompanyName).onClickListener { showTitleDialog() }
        // Checking the personal option clears the tax number so a value typed earlier is not sent
        // in TitleBody, and it relabels the name field; unchecking only restores the labels and
        // the row.
        findViewById<RadioButton>(R.id.cbPersonal).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<ConstraintLayout>(R.id.layoutCompanyTaxNumber).visibility =
                    View.GONE
                findViewById<EditText>(R.id.etCompanyTaxNumber).setText("")
                findViewById<RequiredTitle>(R.id.tvCompanyNameTitle).text = "抬头名称"
                findViewById<EditText>(R.id.etCompanyName).hint = "输入抬头名称（必填）"
            } else {
                findViewById<ConstraintLayout>(R.id.layoutCompanyTaxNumber).visibility =
                    View.VISIBLE
                findViewById<RequiredTitle>(R.id.tvCompanyNameTitle).text = "公司名称"
                findViewById<EditText>(R.id.etCompanyName).hint = "输入公司名称（必填）"
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initUI() {
        orderId = intent.getStringArrayListExtra("order_id")
        totalPrice = intent.getIntExtra("total_price", 0)

        super.initUI()
        // finish() does not end this method, so the price text is still set before the activity
        // closes.
        if (orderId.isNullOrEmpty() || totalPrice == 0) {
            finish()
        }

        findViewById<TextView>(R.id.tvPrice).text = "${(totalPrice / 100.00)}元"
    }


    override fun contentViewId(): Int {
        return R.layout.activity_issue_invoice
    }

    override fun dataProcessing() {
        super.dataProcessing()
        // Every error from the view model shows the same timeout message, whatever its cause.
        model.error.observe(this, {
            Toast.makeText(this, "网络超时", Toast.LENGTH_SHORT).show()
        })
        // An empty or null list switches commit to form mode; a non-empty one renders a title and
        // refreshes the chooser if it is open.
        model.getTitle().observe(this, { result ->
            if (result.isSuccess) {
                if (result.data.isNullOrEmpty()) {
                    isEmpty = true
                } else {
                    fillText(model.getHeaderData(result.data!!, currentTitleId))
                    if (chooseTitleDialog?.isShow == true) {
                        chooseTitleDialog!!.update(result.data!!)
                    }
                }
            }
        })
        model.getIssuesResult().observe(this, {
            if (it.isSuccess) {
                // The popup can only be closed from inside, since both back press and outside taps
                // are disabled.
                XPopup.Builder(this@IssuesInvoiceActivity)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(RequestCommitDialog(this@IssuesInvoiceActivity).also { r ->
                        r.setListener { }
                    }).show()

            }
        })
        // Second step of form mode: once the new title is saved, its returned rise_id is used
        // straight away to issue for the same orders.
        model.getAddTitleResult().observe(this, {
            Log.d(TAG, "dataProcessing: ${it.isSuccess}")
            if (it.isSuccess) {
                model.issuesInvoice(it.rise_id, orderId!!)
            } else {
                Toast.makeText(this, it.error ?: "失败", Toast.LENGTH_SHORT).show()
            }
        })
        model.fetchTitle()
    }


    /**
     * Null, empty or whitespace-only values become the "未填写" placeholder.
     */
    private fun valueOrUnfilled(value: String?): String {
        return if (value.isNullOrBlank()) "未填写" else value
    }

    /**
     * Hides every editable input and the type radio group and shows the read-only texts, so the
     * screen stays in display mode after the first title is rendered. It also records rise_id,
     * which commit uses, so choosing from the dialog changes the title that gets issued.
     */
    private fun fillText(result: Title.DataBean) {
        findViewById<EditText>(R.id.etBank).visibility = View.GONE
        findViewById<EditText>(R.id.etBankAccount).visibility = View.GONE
        findViewById<EditText>(R.id.etCompanyAddress).visibility = View.GONE
        findViewById<EditText>(R.id.etCompanyName).visibility = View.GONE
        findViewById<TextView>(R.id.tvCompanyName).visibility = View.VISIBLE
        findViewById<EditText>(R.id.etCompanyTaxNumber).visibility = View.GONE
        findViewById<EditText>(R.id.etCompanyPhone).visibility = View.GONE
        findViewById<EditText>(R.id.etEmail).visibility = View.GONE
        findViewById<RadioGroup>(R.id.radioGroup).visibility = View.GONE

        titleId = result.rise_id
        currentTitleId = result.rise_id
        findViewById<TextView>(R.id.tvCompanyName).text = result.rise_name
        findViewById<TextView>(R.id.tvBank).text = valueOrUnfilled(result.bank_name)
        findViewById<TextView>(R.id.tvBankAccount).text = valueOrUnfilled(result.bank_id?.addSpace())
        findViewById<TextView>(R.id.tvPhone).text = valueOrUnfilled(result.company_phone?.addSpace())
        findViewById<TextView>(R.id.tvTitleType).text =
            if (result.rise_type == 0) "企业单位" else "个人/非企业单位"
        // The tax number row is shown only for company titles (rise_type 0).
        findViewById<ConstraintLayout>(R.id.layoutCompanyTaxNumber).visibility =
            if (result.rise_type == 0) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvCompanyAddress).text = valueOrUnfilled(result.address)
        findViewById<TextView>(R.id.tvCompanyTaxNumber).text = result.rise_key?.addSpace()
        findViewById<TextView>(R.id.tvEmail).text = result.email
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1026 with RESULT_OK fetches the titles again, which re-runs the getTitle
        // observer and re-renders the shown title.
        if (requestCode == 1026 && resultCode == RESULT_OK) {
            model.fetchTitle()
        }
    }

    /**
     * Opens only once getTitle holds a value, and it.data!! expects that value to carry a list.
     * The reference is kept so the getTitle observer can update the dialog while it is showing.
     */
    private fun showTitleDialog() {
        model.getTitle().value?.let {
            chooseTitleDialog = ChooseTitleDialog(this, it.data!!)
            chooseTitleDialog!!.setOnChooseTitleListener { result -> fillText(result) }
            XPopup.Builder(this).enableDrag(false).asCustom(chooseTitleDialog).show()
        }

    }
}
