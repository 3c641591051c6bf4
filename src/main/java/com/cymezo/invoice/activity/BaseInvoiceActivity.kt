/*
 * Base of the invoice screens: onCreate fixes the order content view, initUI, initEvent,
 * dataProcessing. Each resume registers the screen with InvoiceCallbacks as the one in front, and
 * hideKeyboard closes the soft keyboard of the focused view.
 */
package com.cymezo.invoice.activity

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity

/** The invoice screens: content view, then [initUI], [initEvent], [dataProcessing] (unless initUI closed the screen). */
abstract class BaseInvoiceActivity : AppCompatActivity() {

    /**
     * Recomputed on every read from logTag, so a subclass can rename it.
     */
    @Suppress("PropertyName")
    val TAG: String
        get() = logTag()

    open fun logTag(): String = javaClass.simpleName

    abstract fun contentViewId(): Int

    open fun initUI() {}

    open fun initEvent() {}

    open fun dataProcessing() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentViewId())
        initUI()
        // If initUI called finish(), no listeners are set and no data is loaded.
        if (isFinishing) return
        initEvent()
        dataProcessing()
    }

    override fun onResume() {
        super.onResume()
        // Every resume replaces the front screen that reissueInvoice starts from and finishes.
        InvoiceCallbacks.attach(this)
    }

    fun hideKeyboard() {
        // Without a focused view there is no window token, and nothing is done.
        val view = currentFocus ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
