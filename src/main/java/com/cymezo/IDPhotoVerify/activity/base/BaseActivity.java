/*
 * Base screen that, on creation, makes the status bar translucent on API 19 and above, tints the
 * status and navigation bars with a default colour, and creates a progress dialog that subclasses
 * drive through setProgressMessage, showProgress and hideProgress. Its setContentView override
 * turns an optional layout toolbar into the action bar with an up arrow and no title. onResume and
 * onPause report each screen to MobclickAgent.
 */
package com.cymezo.IDPhotoVerify.activity.base;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

import com.cymezo.IDPhotoVerify.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {
    /**
     * Default tint applied in onCreate; subclasses can replace it through setStatusBarColor.
     */
    private static final String DEFAULT_BAR_COLOR = "#35353a";

    /**
     * Private, so subclasses reach it only through the three progress methods.
     */
    private ProgressDialog progressDialog;
    //状态栏着色
    private SystemBarTintManager systemBarTintManager;
    /**
     * Computed per instance through getClass, so it holds the subclass name rather than
     * BaseActivity.
     */
    protected final String className = getClass().getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent-status flag is applied only where FLAG_TRANSLUCENT_STATUS exists, that
        // is API 19 (KITKAT) and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            setTranslucentStatus(true);
        }
        systemBarTintManager = new SystemBarTintManager(this);
        systemBarTintManager.setStatusBarTintEnabled(true);
        systemBarTintManager.setNavigationBarTintEnabled(true);
        progressDialog = new ProgressDialog(this);
        setStatusBarColor(DEFAULT_BAR_COLOR);
    }

    public void setProgressMessage(String s) {
        if (progressDialog != null) {
            progressDialog.setMessage(s);
        }
    }

    public void showProgress() {
        // show is skipped while the dialog is already visible, so repeated calls have no effect.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void hideProgress() {
        // Dismiss is skipped once the activity is destroyed.
        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Layouts without a view whose id is toolbar keep the default action bar handling.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);//设置布局中的actionBar
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    protected void setStatusBarColor(String color){
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one missing the leading '#'.
        systemBarTintManager.setStatusBarTintColor(Color.parseColor(color));
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // true sets the translucent-status bit and false clears it, leaving all other window flags
        // as they were.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics session covers the time the screen
        // is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
