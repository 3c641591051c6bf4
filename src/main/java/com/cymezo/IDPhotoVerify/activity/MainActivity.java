/*
 * Home screen that, on every start, launches three lookups: a remote-config flag that shows and
 * animates a business entry, a remote-config version threshold that may show an update dialog, and
 * a support phone number saved to preferences. onStop cancels all three and onStart creates them
 * again, so each return to the foreground queries anew. A distribution-channel value read in
 * onCreate sets channelType, which makes the version check defer to a channel update SDK and
 * decides which updater the dialog button runs. ClickHandler, bound to the layout, opens search in
 * one of two modes and records that mode in a static field readable through getSwitchState. Links
 * open in a Custom Tab when a provider is installed, otherwise in an in-app page.
 */
package com.cymezo.IDPhotoVerify.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cymezo.institute.IDApplication;
import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.activity.base.BaseActivity;
import com.cymezo.IDPhotoVerify.main.IDPhotoSelectActivity;
import com.cymezo.IDPhotoVerify.main.PayRuleActivity;
import com.cymezo.IDPhotoVerify.config.Config;
import com.cymezo.IDPhotoVerify.databinding.MainActivityBinding;
import com.cymezo.IDPhotoVerify.model.bean.PhoneNumber;
import com.cymezo.IDPhotoVerify.network.ApiClient;
import com.cymezo.IDPhotoVerify.network.ApiService;
import com.cymezo.IDPhotoVerify.util.ChannelUtil;
import com.cymezo.IDPhotoVerify.util.LogUtil;
import com.cymezo.IDPhotoVerify.util.SpTool;
import com.cymezo.IDPhotoVerify.tool.UserOrderUtil;
import com.cymezo.IDPhotoVerify.view.UpdateDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 文件名: MainActivity.java
 * 描　述: 主界面
 */
public class MainActivity extends BaseActivity {

    private VersionCheckTask versionCheckTask;
    private BusinessSwitchTask switchTask;

    /**
     * Sent to SearchActivity as the ACTIVITY_SWITCH extra and stored in switchState.
     */
    private static final int SWITCH_OFF = 0;
    private static final int SWITCH_ON = 1;
    private static final int FLAG_OFF =0;
    private static final int FLAG_ON = 1;
    public static final String ACTIVITY_SWITCH = "activity_switch";
    /**
     * Static, so it outlives this activity instance and keeps the last choice until the process
     * ends; it starts as SWITCH_OFF.
     */
    private static int switchState = SWITCH_OFF;

    /** The search mode the user chose last on the home screen (SWITCH_ON or SWITCH_OFF). */
    public static int getSwitchState() {
        return switchState;
    }
    MainActivityBinding binding;
    UpdateDialog updateDialog;
    /**
     * Endless bounce on the business entry; onStop cancels it.
     */
    ObjectAnimator animator;

    Call<PhoneNumber> phoneCall;

    /**
     * Set to 1 only when the channel meta-data equals the one literal checked in onCreate;
     * otherwise it stays 0.
     */
    private int channelType = 0;
    /**
     * Written by VersionCheckTask on its background thread and read in onPostExecute on the main
     * thread.
     */
    private String updateTips;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.setHandler(new ClickHandler());
        // Creates the base folder named in Config if it does not exist yet.
        createCacheDir();

        String channel = ChannelUtil.getValue(this, "UMENG_CHANNEL");
        LogUtil.debug("channel: " + channel);
        if ("baidu".equals(channel)) {
            channelType = 1;
        }
    }

    @Override protected void onStart() {
        super.onStart();
        // Warms up the Custom Tabs service of the given browser package so openUrl can launch
        // faster.
        CustomTabsClient.connectAndInitialize(this, "com.android.chrome");

        binding.businessEntry.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openUrl("http://www.service.example/apidescription");
            }
        });

        // An AsyncTask can run only once, so each start builds new task instances.
        switchTask = new BusinessSwitchTask();
        switchTask.execute();

        versionCheckTask = new VersionCheckTask();
        PackageManager mg = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = mg.getPackageInfo(getPackageName(), 0);
            // params[0] is the installed version code and params[1] the channel type; if the
            // package lookup fails, the task is never executed.
            versionCheckTask.execute(packageInfo.versionCode, channelType);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //获取电话号码
        phoneCall =
                ApiClient.getInstance().create(ApiService.class).getPhoneNumber();
        phoneCall.enqueue(new retrofit2.Callback<PhoneNumber>() {
            @Override public void onResponse(@NonNull Call<PhoneNumber> call,
                                             @NonNull Response<PhoneNumber> response) {
                PhoneNumber phone = response.body();
                // Only a non-empty number overwrites the stored one; null bodies and failures keep
                // the previous value.
                if (phone != null && !TextUtils.isEmpty(phone.getPhone_number())) {
                    SpTool cacheHelper = new SpTool(MainActivity.this);
                    cacheHelper.putPhoneNumber(phone.getPhone_number());
                }
            }

            @Override public void onFailure(@NonNull Call<PhoneNumber> call, @NonNull Throwable t) {

            }
        });
    }

    @Override protected void onStop() {
        super.onStop();
        if (animator != null) {
            animator.cancel();
        }
        // Only unfinished tasks are cancelled. cancel(true) interrupts the work and replaces
        // onPostExecute with onCancelled, so no dialog or animation starts after the screen has
        // stopped.
        if (versionCheckTask != null && versionCheckTask.getStatus() != AsyncTask.Status.FINISHED) {
            versionCheckTask.cancel(true);
        }
        if (switchTask != null && switchTask.getStatus() != AsyncTask.Status.FINISHED) {
            switchTask.cancel(true);
        }
        if (phoneCall != null && !phoneCall.isCanceled()) {
            phoneCall.cancel();
        }
    }

    private void showUpdateDialog(String content, final boolean isForce) {
        // The dialog button runs the channel SDK's direct update when channelType is 1, and the
        // app's own updater otherwise.
        updateDialog = new UpdateDialog(this, new UpdateDialog.OnShareClickListener() {
            @Override public void onClick() {
                if (channelType == 1) {
                    com.baidu.aiupdatesdk.AIUpdateSDK.updateDirectly(MainActivity.this);
                } else {
                    UserOrderUtil.startUpdate(MainActivity.this, null);
                }
            }
        });
        updateDialog.setText(content);
        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // On back key down the dialog closes, and when isForce is true the activity
                // finishes too. Returning false lets normal key handling continue.
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!isFinishing()) {
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                        }
                        if (isForce) {
                            finish();
                        }
                    }
                }
                return false;
            }
        });
        updateDialog.show();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Releases the data-binding references.
        binding.unbind();
    }

    private void openUrl(String uri) {

        //打开customtab
        CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
        customTabsIntent.setToolbarColor(getResources().getColor(R.color.bg_brown));
        customTabsIntent.setShowTitle(true);
        customTabsIntent.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.arrow_icon));
        customTabsIntent.addDefaultShareMenuItem();

        CustomTabsIntent customTabsIntentBuilt = customTabsIntent.build();
        ArrayList<?> webIds = UserOrderUtil.getCustomTabsPackages(this);
        // Launches a Custom Tab only when at least one provider package is found; otherwise the
        // URL goes to PayRuleActivity as the "url" extra.
        if (webIds != null && webIds.size() > 0) {
            customTabsIntentBuilt.launchUrl(this, Uri.parse(uri));
        } else {
            Intent pay = new Intent(this, PayRuleActivity.class);
            pay.putExtra("url", uri);
            startActivity(pay);
        }
    }

    private void createCacheDir() {
        String rootPath = Config.INSTANCE.getBASE_FOLDER_NAME();
        File file = new File(rootPath);
        if (!file.exists()) {
            // mkdir creates only the last path segment, so a missing parent makes it return false;
            // the result is only logged.
            LogUtil.debug("result: " + file.mkdir());
        }
    }

    /**
     * Decides on a background thread whether to prompt an update; the installed version code and
     * channelType arrive as params.
     */
    private class VersionCheckTask extends AsyncTask<Integer, String, Boolean> {

        @Override protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override protected Boolean doInBackground(Integer... params) {
            Boolean isNeedUpdate = false;

            if (isCancelled()) {
                isNeedUpdate = false;
            } else if (params[1] == 1) {// baidu channel
                isNeedUpdate = false;
            } else {

                // Expected to hold JSON with an int minVCode and a string tips.
                String value =
                        com.umeng.onlineconfig.OnlineConfigAgent.getInstance().getConfigParams(IDApplication.appContext.get(), "check_update");
                int versionCode = params[0];
                LogUtil.debug("value:" + value);

                if (TextUtils.isEmpty(value)) {
                    isNeedUpdate = false;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        int minVCode = jsonObject.getInt("minVCode");
                        // Versions at or below the threshold get the prompt: with versionCode 5
                        // and minVCode 5 the dialog shows tips, with 6 it does not. The early
                        // return skips the later cancellation check.
                        if (versionCode <= minVCode) {
                            updateTips = jsonObject.getString("tips");
                            isNeedUpdate = true;
                            return isNeedUpdate;
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing key means no update prompt.
                        e.printStackTrace();
                    }
                    if (isCancelled()) {
                        isNeedUpdate = false;
                    }
                }
            }
            return isNeedUpdate;
        }

        @Override protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                // Prompts raised by the remote threshold are never forced, so back only closes the
                // dialog.
                showUpdateDialog(updateTips, false);
            } else {
                if (channelType == 1) {
                    // When no remote prompt is due, channelType 1 builds ask their SDK; a null
                    // answer shows nothing, otherwise its change log goes into the same dialog.
                    com.baidu.aiupdatesdk.AIUpdateSDK.updateCheck(MainActivity.this, new com.baidu.aiupdatesdk.CheckUpdateCallback() {
                        @Override public void onCheckUpdateCallback(com.baidu.aiupdatesdk.UpdateInfo updateResponse) {
                            if (updateResponse == null) {
                                return;
                            } else {
                                showUpdateDialog(updateResponse.getChangeLog(), false);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Reads the business_switch remote-config value off the main thread, and onPostExecute applies
     * it to the entry's visibility.
     */
    private class BusinessSwitchTask extends AsyncTask<String, String, String> {

        @Override protected String doInBackground(String... params) {

            String value;
            if (isCancelled()) {
                value = null;
            } else {
                value = com.umeng.onlineconfig.OnlineConfigAgent.getInstance().getConfigParams(IDApplication.appContext.get(),
                        "business_switch");
            }
            return value;
        }

        @Override protected void onPostExecute(String s) {
            super.onPostExecute(s);
            LogUtil.debug(s + "");
            // An empty or missing value leaves the entry as the layout defines it, and no
            // animation starts.
            if (TextUtils.isEmpty(s)) {

            } else {
                try {
                    JSONObject json = new JSONObject(s);
                    String value = json.getString("switch");
                    // Only "1" shows the entry; "0" and any other string hide it. Malformed JSON
                    // skips this and leaves visibility unchanged.
                    if ("1".equals(value)) {
                        binding.businessEntry.setVisibility(View.VISIBLE);
                    } else if ("0".equals(value)) {
                        binding.businessEntry.setVisibility(View.GONE);
                    } else {
                        binding.businessEntry.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //如果开关打开，启动动画
                if (binding.businessEntry.getVisibility() == View.VISIBLE) {
                    // Moves the entry 20 px down and back each second with an even pace, repeating
                    // until onStop cancels it.
                    animator =
                            ObjectAnimator.ofFloat(binding.businessEntry, "translationY", 0, 20,
                                    0);
                    animator.setDuration(1000);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                    animator.setRepeatMode(ValueAnimator.RESTART);
                    animator.start();
                }
            }
        }
    }

    /**
     * The layout calls these methods through data binding, after onCreate passes an instance to
     * setHandler.
     */
    public class ClickHandler {
        public void openSearchFromSwitchOn() {
            Intent switchOn = new Intent(MainActivity.this, SearchActivity.class);
            switchOn.putExtra(ACTIVITY_SWITCH, SWITCH_ON);
            // Records the mode before starting search, so getSwitchState reports the latest
            // choice.
            switchState = SWITCH_ON;
            startActivity(switchOn);
        }

        public void openSearchFromSwitchOff() {
            Intent switchOff = new Intent(MainActivity.this, SearchActivity.class);
            switchOff.putExtra(ACTIVITY_SWITCH, SWITCH_OFF);
            switchState = SWITCH_OFF;
            startActivity(switchOff);
        }

        public void openPayRule() {
            openUrl("http://www.service.example/payrule");
        }

        public void openPhotoSelect() {
            Intent intent = new Intent(MainActivity.this, IDPhotoSelectActivity.class);
            startActivity(intent);
        }
    }
}
