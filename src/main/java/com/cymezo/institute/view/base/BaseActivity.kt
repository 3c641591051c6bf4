package com.cymezo.institute.view.base

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.view.MenuItem
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.cymezo.institute.R
import com.cymezo.institute.util.ActivityStackUtil
import com.cymezo.institute.util.PermissionHelper

/**
 * Base of the program's screens. onCreate runs: content view (getView), progress dialog, toolbar
 * (R.id.toolbar when the layout has one), then the subclass UI and events.
 */
abstract class BaseActivity : AppCompatActivity() {

    /** The layout's R.id.toolbar, or null when the layout has none. */
    @get:JvmName("toolbarView")
    var toolbar: Toolbar? = null
        private set

    /** Log tag of the screen. */
    val tag: String = javaClass.simpleName

    /** Runtime permission requests of this screen; their results arrive through onRequestPermissionsResult. */
    var permissionHelper: PermissionHelper? = null

    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStackUtil.push(this)
        permissionHelper = PermissionHelper(this)
        setContentView(getView())
        initProgressDialog()
        initToolbar()
        initUI()
        initEvent()
    }

    private fun initProgressDialog() {
        //加载进度条
        progressDialog = ProgressDialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setMessage("加载中...")
            setCancelable(false)
        }
    }

    private fun initToolbar() {
        toolbar = findViewById(R.id.toolbar) as? Toolbar
        toolbar?.let {
            // A theme with its own action bar keeps it; the toolbar then stays a plain view.
            if (supportActionBar == null) {
                setSupportActionBar(it)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setDisplayShowTitleEnabled(false)
            }
        }
    }

    fun getToolbar(): Toolbar? = toolbar

    fun getProgressBarDialog(): Dialog? = progressDialog

    fun showBaseProgressBar() {
        val dialog = progressDialog ?: return
        if (!dialog.isShowing && !isFinishing && !isDestroyed) dialog.show()
    }

    fun dismissBaseProgressBar() {
        val dialog = progressDialog ?: return
        if (dialog.isShowing && !isDestroyed) dialog.dismiss()
    }

    fun showProgressBar() = showBaseProgressBar()

    fun dismissProgressBar() = dismissBaseProgressBar()

    open fun setBaseProgressDialogText(text: String) {
        progressDialog?.setMessage(text)
        showBaseProgressBar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button closes the screen when it has a toolbar.
        if (item.itemId == android.R.id.home && toolbar != null) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        ActivityStackUtil.remove(this)
        super.onDestroy()
    }

    abstract fun getView(): Int

    abstract fun initUI()

    open fun initEvent() {}
}
