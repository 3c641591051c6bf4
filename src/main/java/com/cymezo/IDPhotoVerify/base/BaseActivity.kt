/*
 * Base for the app's activities: onCreate sets the window style, then the content view from
 * getView, then the progress dialog, toolbar, UI and events, in that order. Subclasses supply the
 * abstract hooks. progressDialog is lateinit, so the show, dismiss and text helpers work only
 * after onCreate has run initProgressDialog. onResume and onPause report to the analytics agent.
 */
package com.cymezo.IDPhotoVerify.base

import android.annotation.TargetApi
import android.app.ProgressDialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager
import com.cymezo.IDPhotoVerify.R
import com.readystatesoftware.systembartint.SystemBarTintManager
import com.umeng.analytics.MobclickAgent

abstract class BaseActivity: AppCompatActivity(){
    var toolbar: Toolbar? = null
    lateinit var progressDialog: ProgressDialog




    private val defaultColor = "#35353a"

    open fun changeWindowStyle() {
        // The translucent status flag needs API 19 (KITKAT), hence this guard and the @TargetApi
        // on setTranslucentStatus.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus()
        }

        // The tint manager then paints both the status and navigation bars with defaultColor.
        val sysUtils = SystemBarTintManager(this)
        sysUtils.isStatusBarTintEnabled = true
        sysUtils.setNavigationBarTintEnabled(true)
        sysUtils.setStatusBarTintColor(Color.parseColor(defaultColor))
    }

    /**
     * 使状态栏半透明
     */
    @TargetApi(19)
    open fun setTranslucentStatus() {
        val win = window
        val winParams = win.attributes
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        // OR-ing keeps the existing window flags and adds only the translucent status bit; the
        // attributes must be written back before the change takes effect.
        winParams.flags = winParams.flags or bits
        win.attributes = winParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        changeWindowStyle()

        initStatus()

        setContentView(getView())

        initProgressDialog()
        initToolbar()
        initUI()
        initEvent()
    }

    fun initProgressDialog() {
        //加载进度条
        progressDialog = ProgressDialog(this)
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setMessage("加载中...")
    }

    fun showBaseProgress() {
        if (!progressDialog.isShowing)
            progressDialog.show()
    }

    fun dismissBaseProgress() {
        // Dismissing is skipped once the activity is finishing or destroyed, when the dialog's
        // window may already be gone.
        if (progressDialog.isShowing && !isDestroyed && !isFinishing) {
            progressDialog.dismiss()
        }
    }

    open fun setBaseProgressDialogCancelable(cancel: Boolean) {
        progressDialog.setCancelable(cancel)
    }

    open fun setBaseProgressDialogText(text: String) {
        progressDialog.setMessage(text)
        showBaseProgress()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Up navigation finishes the activity only when a toolbar was found, and the item is still
        // passed to the superclass.
        if (item!!.itemId == android.R.id.home && toolbar != null) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun initToolbar() {
        // The safe cast leaves toolbar null when the layout has no Toolbar with this id, so such
        // pages skip the action bar setup.
        toolbar = findViewById<View>(R.id.toolbar) as? Toolbar
        toolbar?.apply {
            this@BaseActivity.setSupportActionBar(this)
            this@BaseActivity.supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowTitleEnabled(false)
            }
        }
    }

    abstract fun getView(): Int

    abstract fun initUI()

    open fun initStatus(){}

    /** The view of this id in the layout (subclasses may keep them). */
    open fun getCachedView(id: Int): View? = findViewById(id)

    /** Forgets views a subclass keeps for getCachedView. */
    open fun clearViewCache() {}

    abstract fun initEvent()

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
