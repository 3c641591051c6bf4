/*
 * Runs the payment screen for one order: it reads the order and the photo source from the
 * launching intent, shows the fee, and on the pay button takes one of three routes: a free
 * promotion claim, order-based Alipay or WeChat calls when opened with from "local", or calls that
 * upload the photo as Base64. Alipay success and the WeChat result broadcast both lead to
 * reportPayment, which reports after a delay and then opens ExtractPicActivity through
 * goToExtractPic. The fee field is shared state: sharing, commenting and promotions lower the
 * amount shown, and isFree, derived from it, selects the free route.
 */
package com.cymezo.IDPhotoVerify.main;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.api.PaymentApi;
import com.cymezo.IDPhotoVerify.api.PhotoApi;
import com.cymezo.IDPhotoVerify.base.BaseActivity;
import com.cymezo.IDPhotoVerify.model.bean.CommentBean;
import com.cymezo.IDPhotoVerify.model.bean.GenerateExtractCodeBean;
import com.cymezo.IDPhotoVerify.model.bean.PayBean;
import com.cymezo.IDPhotoVerify.model.bean.PromotionBean;
import com.cymezo.IDPhotoVerify.model.bean.Result;
import com.cymezo.IDPhotoVerify.model.bean.WxPayBean;
import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean;
import com.cymezo.IDPhotoVerify.util.ConfigHelper;
import com.cymezo.IDPhotoVerify.util.ImagePaths;
import com.cymezo.IDPhotoVerify.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.disposables.CompositeDisposable;
import talneno.common.AppUtil;
import talneno.common.FileUtil;
import talneno.common.LogUtil;
import talneno.http.retrofit.client.RetrofitClient;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentActivity1 extends BaseActivity implements View.OnClickListener {


    @Override
    public int getView() {
        return R.layout.activity_payment1;
    }

    /**
     * readIntentData must run before initViews because initViews shows serialNumber, and initViews
     * must run before refreshFee and the layout toggles below, which use the views it looks up.
     */
    @Override
    public void initEvent() {
        orderStore = new ConfigHelper(PaymentActivity1.this);
        compositeDisposable = new CompositeDisposable();
        readIntentData();
        initViews();
        wechatPayReceiver = new WechatPayReceiver();
        // Paired with the unregister in onDestroy; WeChat payment results reach this screen only
        // through a local broadcast with this action.
        LocalBroadcastManager.getInstance(this).registerReceiver(wechatPayReceiver, new IntentFilter(WECHAT_PAYMENT_ACTION));
        refreshFee();
        // Cached control status: 0 hides the share and comment rows, 1 shows them, and any other
        // value leaves the layout's own visibility. PreSwitchTask later compares it with the
        // server's value.
        int i = orderStore.getControlStatus();
        if (i == 0) {
            shareLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
        } else if (i == 1) {
            shareLayout.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.VISIBLE);
        }
        // Whatever the status, the share row ends up hidden here; only the comment row keeps the
        // status-based visibility, and a recorded comment hides it too.
        shareLayout.setVisibility(View.GONE);
        if (orderStore.hasCommented()) {
            commentLayout.setVisibility(View.GONE);
        }
        // Passes the cached status so the task can tell whether the server's value differs.
        new PreSwitchTask().execute(i);
        // An order already shared in an earlier visit gets its 1-unit discount reapplied on each
        // launch, clamped at zero: fee 0.5 becomes 0. Flag 0 refreshes the amount due without a
        // toast.
        if (orderStore.hasShared(orderId)) {
            fee -= 1;
            isShared = 1;
            if (fee < 0) {
                fee = 0;
            }
            updatePriceDisplay(0);
        }
    }

    @Override
    public void initUI() {

    }

    /**
     * The isShowing check keeps repeated clicks from calling show on a dialog already on screen.
     */
    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Also called by the observer class in this package; the isDestroyed check matters because
     * network callbacks can arrive after the activity is gone.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Alipay starts checked, matching useAlipay's initial true, and the share container starts
     * hidden.
     */
    private void initViews() {
        progressDialog = new ProgressDialog(PaymentActivity1.this);
        progressDialog.setMessage("加载中...");
        progressDialog.setCancelable(false);
        shareContainer = findViewById(R.id.ll_share_container);
        discountRootLayout = findViewById(R.id.payment_discount_root_layout);
        alipayCheckBox = findViewById(R.id.pay_checkbox_alipay);
        wechatCheckBox = findViewById(R.id.pay_checkbox_wechat);
        TextView serialNumberView = findViewById(R.id.payment_serial_number);
        shareLayout = findViewById(R.id.layout_pay_share);
        alipayCheckBox.setBackgroundResource(CHECKED_ICON_RES);
        wechatCheckBox.setBackgroundResource(UNCHECKED_ICON_RES);
        commentLayout = findViewById(R.id.layout_pay_comment);
        shouldPayLayout = findViewById(R.id.payment_should_pay_layout);
        discountLayout = findViewById(R.id.payment_discount_layout);
        discountRootWord = findViewById(R.id.payment_discount_root_word);
        discountSuffix = findViewById(R.id.payment_discount_suffix);
        shouldPayRootWord = findViewById(R.id.payment_should_pay_root_word);
        shouldPaySuffix = findViewById(R.id.payment_should_pay_suffix);
        paymentRootWord = findViewById(R.id.payment_root_word);
        paymentSuffix = findViewById(R.id.payment_suffix);
        serialNumberView.setText(serialNumber);
        payButton = findViewById(R.id.btn_payment_pay);
        payButton.setOnClickListener(this);
        shareContainer.setVisibility(View.GONE);
    }

    /**
     * Gate read by onClick; loadPromotion sets it back to false after a valid code.
     */
    private boolean processing;

    /**
     * isFree takes priority over any channel. Otherwise from "local" uses the order-based calls,
     * which send the promotion, share and comment flags, and any other source uses the calls that
     * upload imageBase64; useAlipay picks the channel in both cases. The progress dialog is shown
     * first, so every route must end in dismissProgress or a screen change.
     */
    @Override
    public void onClick(View v) {
        ToastUtil.debug("textChange: " + processing);
        if (!processing) {
            showProgress();
            if (isFree) {
                payFreeWithPromotion();
            } else if (!TextUtils.isEmpty(from) && "local".equals(from)) {
                if (useAlipay) {
                    payAlipayByOrder();
                } else {
                    payWechatByOrder();
                }
            } else {
                if (useAlipay) {
                    payAlipay();
                } else {
                    payWechat();
                }
            }
        }
    }

    private WechatPayReceiver wechatPayReceiver;

    /**
     * The "code" extra defaults to 100 when absent, so only an explicit 0 reports the payment; any
     * other code just closes the progress dialog and leaves the order unreported.
     */
    private class WechatPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int errorCode = intent.getIntExtra("code", 100);
            if (errorCode == 0) {
                reportPayment(orderId, PAY_TYPE_WECHAT);
            } else {
                dismissProgress();
            }
        }
    }

    /**
     * The "result" extra must be present, since its order ID, serial number and fee are read
     * without a null check. A url of "-1" means the photo is already on the device and is
     * Base64-encoded at once; any other value starts an asynchronous download that fills
     * imageBase64 only when it completes.
     */
    private void readIntentData() {
        from = getIntent().getStringExtra("from");
        // Defaults to 1; the order-based pay calls add a check parameter only when the value
        // differs from 1.
        isChecked = getIntent().getIntExtra("isChecked", 1);
        specId = getIntent().getStringExtra("spec_id");
        backNumber = getIntent().getIntExtra("back_number", 0);
        isPrint = getIntent().getIntExtra("is_print", 0);
        specName = getIntent().getStringExtra("spec_name");
        orderIdPrint = getIntent().getStringExtra("order_id_print");
        composingUrl = getIntent().getStringExtra("composingUrl");
        result = (Result) getIntent().getSerializableExtra("result");
        orderId = result.getOrder_id();
        serialNumber = result.getSerial_number();
        fee = result.getFee();
        url = getIntent().getStringExtra("url");
        if ("-1".equals(url)) {
            loadLocalImage();
        } else {
            downloadImage();
        }
        // An empty or null order ID closes the screen with a toast; the image load above has
        // already started by then.
        if (TextUtils.isEmpty(orderId)) {
            ToastUtil.showToast("订单获取失败，请稍后再试");
            finish();
        }
    }

    /**
     * Base64 of the photo, sent as the file field by payAlipay and payWechat; set by
     * loadLocalImage or by the download callback.
     */
    String imageBase64;

    void loadLocalImage() {
        imageBase64 = FileUtil.encodeBase64(ImagePaths.LOCAL_IMAGE_PATH);
        LogUtil.print(imageBase64);
    }

    /**
     * A response without a body leaves imageBase64 as it was, and onFailure does nothing, so a
     * failed download also leaves it unchanged.
     */
    void downloadImage() {
        RetrofitClient.getInstance("http://api.sample-service.example/")
                .create(PhotoApi.class)
                .download(url)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ResponseBody responseBody = response.body();
                        if (responseBody == null) {
                            return;
                        }
                        // The whole body is read into memory before encoding; flag 0 is
                        // Base64.DEFAULT, which wraps the output with line breaks.
                        byte[] bytes = FileUtil.readBytes(responseBody.byteStream());
                        LogUtil.print(Base64.encodeToString(bytes, 0));
                        imageBase64 = Base64.encodeToString(bytes, 0);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * Persists the recorded orders, per-order share flags, the comment flag and the control
     * status; shareToMarket replaces it with a fresh instance before checking.
     */
    ConfigHelper orderStore;

    /**
     * Shares a web link to WeChat Moments and needs WeChat installed. The discount is granted at
     * most once per order: the first successful share marks the order shared, lowers fee by 1 with
     * a floor of 0, and sets isShared so the order-based calls send is_share=1.
     */
    public void shareToFriend(View view) {
        if (!AppUtil.isWechatInstalled(PaymentActivity1.this)) {
            ToastUtil.showToast("请先安装微信！");
            return;
        }
        UMImage umImage = new UMImage(PaymentActivity1.this, R.mipmap.logo);
        UMWeb umWeb = new UMWeb("http://www.sample-service.example/mobile");
        umWeb.setThumb(umImage);
        umWeb.setDescription("证件照研究院App：20秒一键拍摄合格证件照，全球证件照专业检测平台");
        new ShareAction(PaymentActivity1.this)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText("证件照研究院")
                .withMedia(umWeb)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        ToastUtil.debug("start");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        ToastUtil.debug("onResult");
                        // A second share of the same order only shows a toast and leaves fee
                        // unchanged.
                        if (orderStore.hasShared(orderId)) {
                            ToastUtil.showToast("您本单已经参与过分享活动了");
                        } else {
                            orderStore.setShared(orderId, true);
                            fee -= 1;
                            if (fee < 0) {
                                fee = 0;
                            }
                            orderStore.setShared(orderId, true);
                            isShared = 1;
                            updatePriceDisplay(1);
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable throwable) {
                        ToastUtil.debug("onError");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        ToastUtil.debug("onCancel");
                        ToastUtil.showToast("取消了分享");
                    }
                }).share();
    }

    /**
     * Set by the market callbacks: 2 when a market opened directly, 1 when a chooser opened;
     * onPause and onStop turn these values into a recorded comment.
     */
    int shareResultState;

    /**
     * When a comment is recorded and the comment row is still visible, hides the row and takes 1
     * off fee. onStart runs the same check, and because the first one to run hides the row, the
     * deduction happens once per visible row.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ToastUtil.debug("onResume");
        if (orderStore.hasCommented()) {
            if (commentLayout.getVisibility() != View.GONE) {
                commentLayout.setVisibility(View.GONE);
                fee = fee - 1;
                if (fee < 0) {
                    fee = 0;
                }
                updatePriceDisplay(2);
            }
        }
    }

    /**
     * State 2 counts as a comment as soon as the screen pauses; state 1 is handled in onStop
     * instead.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ToastUtil.debug("onPause");
        if (shareResultState == 2) {
            isCommented = 1;
            orderStore.setCommented(true);
        }
    }

    /**
     * For from "local" the discount and share containers are hidden on every start, not just the
     * first.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ToastUtil.debug("onStart");
        if (!TextUtils.isEmpty(from) && "local".equals(from)) {
            discountRootLayout.setVisibility(View.GONE);
            shareContainer.setVisibility(View.GONE);
        }
        if (orderStore.hasCommented()) {
            if (commentLayout.getVisibility() != View.GONE) {
                commentLayout.setVisibility(View.GONE);
                fee = fee - 1;
                if (fee < 0) {
                    fee = 0;
                }
                updatePriceDisplay(2);
            }
        }
    }

    /**
     * Records the comment when a chooser was opened; the flag is stored app-wide, not per order.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ToastUtil.debug("onStop");
        if (shareResultState == 1) {
            isCommented = 1;
            orderStore.setCommented(true);
        }
    }

    /**
     * Once a comment is recorded this only shows a debug toast; otherwise it opens a market and
     * stores in shareResultState which kind opened, for onPause or onStop to act on.
     */
    public void shareToMarket(View view) {
        orderStore = new ConfigHelper(PaymentActivity1.this);
        if (orderStore.hasCommented()) {
            ToastUtil.debug("该订单已经评论过，请勿重复评论");
        } else {
            AppUtil.openAppMarket(this, new AppUtil.MarketCallback() {
                @Override
                public void onMarketOpened() {
                    shareResultState = 2;
                }

                @Override
                public void onMarketChooserOpened() {
                    shareResultState = 1;
                }

                @Override
                public void onMarketNotFound() {
                    ToastUtil.showToast("未找到应用市场");
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves fee after any share or comment deductions, under the key "fee".
        outState.putFloat("fee", fee);
    }

    /**
     * Recomputes the amount due in cents as fee times 100 minus the discount text parsed back into
     * a float times 100, floored at 0. Example: fee 12.5 with discount texts "2." and "50" gives
     * 1250 minus 250, so 1000, shown as "10." and "00". An empty whole-part text is read as 0.
     * isFree becomes true when nothing is due; flag 1 or 2 picks the share or comment toast and 0
     * shows none.
     */
    private void updatePriceDisplay(int flag) {
        shouldPayLayout.setVisibility(View.VISIBLE);
        int allAmount = (int) (fee * 100);
        String rootWord = discountRootWord.getText().toString().equals("") ? "0" : discountRootWord.getText().toString();
        float endPrice = Float.parseFloat(rootWord + discountSuffix.getText().toString());
        ToastUtil.debug("endPrice: " + endPrice);
        float should_pay;
        if (allAmount - endPrice * 100 > 0) {
            should_pay = allAmount - endPrice * 100;
        } else {
            should_pay = 0;
        }
        isFree = (should_pay == 0);
        // Whole units come from integer division by 100 and cents from the remainder padded to two
        // digits, so 1005 shows as "10." and "05".
        shouldPayRootWord.setText(String.format(Locale.getDefault(), "%d.", ((int) should_pay) / 100));
        shouldPaySuffix.setText(String.format(Locale.CHINA, "%02d", ((int) should_pay) % 100));
        if (flag == 1) {
            ToastUtil.showToast("分享成功，立减1元");
        } else if (flag == 2) {
            ToastUtil.showToast("评论成功，立减1元");
        }
    }

    /**
     * Shows the original fee before discounts: the whole part by truncation and the cents by
     * rounding, so 12.5 shows as "12" and ".50".
     */
    private void refreshFee() {
        int effectivePrice = (int) fee;
        paymentRootWord.setText(String.valueOf(effectivePrice));
        int cents = Math.round(fee * 100) % 100;
        String string = String.format(Locale.CHINA, "%02d", cents);
        paymentSuffix.setText(String.format(".%s", string));
    }

    /**
     * The value "local" selects the order-based pay calls and hides the discount and share
     * containers in onStart.
     */
    private String from;
    private int isChecked;
    private String specId;
    private String orderId;
    private String serialNumber;
    /**
     * Amount in currency units; share and comment discounts lower it by 1 each, never below 0.
     */
    private float fee;
    /**
     * Counts WeChat pay requests from both WeChat routes and is never reset, so the 504 retry
     * limit covers every attempt this screen makes.
     */
    private int retryCount;
    private int isPrint;
    private int backNumber;
    private Result result;
    private String orderIdPrint;
    private String specName;
    private String composingUrl;
    private boolean pending;
    /**
     * Action a sender must use for WechatPayReceiver to get the payment result.
     */
    public static final String WECHAT_PAYMENT_ACTION = "wechat_payment_action";
    /**
     * pay_type values that reportPayment sends for each channel.
     */
    private static final String PAY_TYPE_ALIPAY = "1";
    private static final String PAY_TYPE_WECHAT = "2";
    private static final int UNCHECKED_ICON_RES = R.mipmap.choicenormal_icon;
    private static final int CHECKED_ICON_RES = R.mipmap.choiced_icon;
    private Button payButton;
    private CheckBox wechatCheckBox;
    private CheckBox alipayCheckBox;
    /**
     * Toggled by selectWechat and selectAlipay, which also swap the two checkbox icons to match.
     */
    private boolean useAlipay = true;
    private RelativeLayout shareLayout;
    private RelativeLayout commentLayout;
    private String url;
    private TextView paymentRootWord;
    private TextView paymentSuffix;
    private RelativeLayout shouldPayLayout;
    private RelativeLayout discountLayout;
    private TextView discountRootWord;
    private TextView discountSuffix;
    private TextView shouldPayRootWord;
    private TextView shouldPaySuffix;
    /**
     * Created in initViews as non-cancelable, so the user cannot close it; each failure path has
     * to call dismissProgress.
     */
    ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen; the return value still comes from the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void selectWechat(View view) {
        useAlipay = false;
        alipayCheckBox.setBackgroundResource(UNCHECKED_ICON_RES);
        wechatCheckBox.setBackgroundResource(CHECKED_ICON_RES);
    }

    public void selectAlipay(View view) {
        useAlipay = true;
        alipayCheckBox.setBackgroundResource(CHECKED_ICON_RES);
        wechatCheckBox.setBackgroundResource(UNCHECKED_ICON_RES);
    }

    /**
     * Used when nothing is due. Posts the order ID, the promotion code (empty unless loadPromotion
     * succeeded) and back_number as JSON. Code "200" records the order and goes straight to the
     * extract screen without reportPayment; any other code shows the server's result text.
     */
    private void payFreeWithPromotion() {
        PaymentApi paymentApi = RetrofitClient.getInstance("http://api.sample-service.example/").create(PaymentApi.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("order_id", orderId);
        hashMap.put("promotion_code", promotionCode);
        hashMap.put("back_number", backNumber + "");
        String jsonString = JSON.toJSONString(hashMap);
        Call<GenerateExtractCodeBean> call = paymentApi.generateExtractCode(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString));
        call.enqueue(new Callback<GenerateExtractCodeBean>() {
            @Override
            public void onResponse(Call<GenerateExtractCodeBean> call, Response<GenerateExtractCodeBean> response) {
                GenerateExtractCodeBean body = response.body();
                if (body == null) {
                    ToastUtil.showToast("支付状态异常");
                    dismissProgress();
                } else if (!body.getCode().equals("200")) {
                    dismissProgress();
                    ToastUtil.showToast(body.getResult());
                } else {
                    orderStore.recordOrder(orderId);
                    goToExtractPic();
                }
            }

            @Override
            public void onFailure(Call<GenerateExtractCodeBean> call, Throwable t) {
                ToastUtil.showToast("连接服务器失败");
                dismissProgress();
            }
        });
    }

    /**
     * Uploads the order ID, back_number and Base64 photo to get a signed order string, and records
     * the order locally before the user pays. payV2 blocks, so it runs on a new thread; status
     * "9000" goes on to reportPayment, and any other status goes back to the UI thread to close
     * the dialog, since views may only be touched there.
     */
    private void payAlipay() {
        PhotoApi photoApi = RetrofitClient.getInstance("http://api.sample-service.example/").create(PhotoApi.class);
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("order_id", result.getOrder_id());
        hashMap.put("back_number", backNumber + "");
        hashMap.put("file", imageBase64);
        String jsonString = JSON.toJSONString(hashMap);
        Call<PayBean> paymentCall = photoApi.alipay(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString));
        paymentCall.enqueue(new Callback<PayBean>() {
            @Override
            public void onResponse(@NonNull Call<PayBean> call, @NonNull Response<PayBean> response) {
                PayBean payStringResponse = response.body();
                if (payStringResponse == null) {
                    dismissProgress();
                    ToastUtil.showToast("获取支付信息失败");
                } else if (!payStringResponse.getCode().equals("200")) {
                    dismissProgress();
                    ToastUtil.showToast("获取支付信息失败");
                } else {
                    // The order is recorded as soon as the order string arrives, so the store
                    // marks it even when the payment that follows fails.
                    orderStore.recordOrder(orderId);
                    final String orderStr = payStringResponse.getOrder_string();
                    LogUtil.print("order_str=" + orderStr);
                    Thread payThread = new Thread() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PaymentActivity1.this);
                            Map<String, String> result = alipay.payV2(orderStr, true);
                            String resultStatus = result.get("resultStatus");
                            if (resultStatus.equals("9000")) {
                                reportPayment(orderId, PAY_TYPE_ALIPAY);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgress();
                                        ToastUtil.showToast("支付失败");
                                    }
                                });
                            }
                        }
                    };
                    payThread.start();
                }
            }

            @Override
            public void onFailure(Call<PayBean> call, Throwable e) {
                showPayFailed();
                dismissProgress();
            }
        });
    }

    /**
     * Order-based variant: instead of uploading the photo, it sends the promotion code,
     * back_number, the 0-or-1 share and comment flags and, when isChecked is not 1, a check value
     * as parameters for the order ID. The rest matches payAlipay.
     */
    private void payAlipayByOrder() {
        PaymentApi paymentApi = RetrofitClient.getInstance("http://api.sample-service.example/").create(PaymentApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("promotion_code", promotionCode);
        params.put("back_number", backNumber + "");
        params.put("is_share", isShared + "");
        params.put("is_comment", isCommented + "");
        if (isChecked != 1) {
            params.put("check", isChecked + "");
        }
        Call<PayBean> paymentCall = paymentApi.alipay(orderId, params);
        paymentCall.enqueue(new Callback<PayBean>() {
            @Override
            public void onResponse(@NonNull Call<PayBean> call, @NonNull Response<PayBean> response) {
                PayBean payStringResponse = response.body();
                if (payStringResponse == null) {
                    dismissProgress();
                    Toast.makeText(PaymentActivity1.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                } else if (!payStringResponse.getCode().equals("200")) {
                    dismissProgress();
                    Toast.makeText(PaymentActivity1.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                } else {
                    orderStore.recordOrder(orderId);
                    final String orderStr = payStringResponse.getOrder_string();
                    Thread payThread = new Thread() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PaymentActivity1.this);
                            Map<String, String> result = alipay.payV2(orderStr, true);
                            String resultStatus = result.get("resultStatus");
                            if (resultStatus.equals("9000")) {
                                reportPayment(orderId, PAY_TYPE_ALIPAY);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgress();
                                        ToastUtil.showToast("支付失败");
                                    }
                                });
                            }
                        }
                    };
                    payThread.start();
                }
            }

            @Override
            public void onFailure(Call<PayBean> call, Throwable e) {
                showPayFailed();
                dismissProgress();
            }
        });
    }

    /**
     * Requests WeChat prepay data with the Base64 photo. A "504" code sends a fresh request while
     * retryCount is below 6, and because each call adds 1 first, the screen makes at most 6 WeChat
     * requests in total across both routes.
     */
    private void payWechat() {
        retryCount = retryCount + 1;
        PhotoApi photoApi = RetrofitClient.getInstance("http://api.sample-service.example/").create(PhotoApi.class);
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("order_id", orderId);
        hashMap.put("back_number", backNumber + "");
        hashMap.put("file", imageBase64);
        String jsonString = JSON.toJSONString(hashMap);
        final Call<WxPayBean> wxCall = photoApi.wechatPay(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString));
        wxCall.enqueue(new Callback<WxPayBean>() {
            @Override
            public void onResponse(Call<WxPayBean> call, Response<WxPayBean> response) {
                WxPayBean wxPayStringResponse = response.body();
                ToastUtil.debug("onResponse");
                if (wxPayStringResponse == null || "".equals(wxPayStringResponse.toString())) {
                    Toast.makeText(PaymentActivity1.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                    dismissProgress();
                } else if (wxPayStringResponse.getCode().equals("504") && retryCount < 6) {
                    ToastUtil.debug("递归啦");
                    payWechat();
                } else {
                    WxPayBean.PayString wxPay = wxPayStringResponse.getOrder_string();
                    if (wxPay == null || TextUtils.isEmpty(wxPay.getPrepayid())) {
                        Toast.makeText(PaymentActivity1.this, "获取支付信息失败,请稍后再试", Toast.LENGTH_SHORT).show();
                        dismissProgress();
                    } else {
                        orderStore.recordOrder(orderId);
                        // The same app ID string is used for createWXAPI, registerApp and
                        // req.appId, and the other fields come from the server-signed order;
                        // "Sign=WXPay" is the fixed package value of WeChat app pay. sendReq only
                        // hands off to WeChat, and the outcome comes back through
                        // WechatPayReceiver.
                        IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        PayReq req = new PayReq();
                        req.appId = "YOUR_WECHAT_APP_ID";
                        req.nonceStr = wxPay.getNoncestr();
                        req.packageValue = "Sign=WXPay";
                        req.partnerId = wxPay.getPartnerid();
                        req.prepayId = wxPay.getPrepayid();
                        req.timeStamp = wxPay.getTimestamp();
                        req.sign = wxPay.getSign();
                        api.sendReq(req);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<WxPayBean> call, @NonNull Throwable t) {
                showPayFailed();
                dismissProgress();
            }
        });
    }

    /**
     * Order-based WeChat variant with the same parameters as payAlipayByOrder and the same shared
     * retryCount limit as payWechat.
     */
    private void payWechatByOrder() {
        retryCount = retryCount + 1;
        PaymentApi paymentApi = RetrofitClient.getInstance("http://api.sample-service.example/").create(PaymentApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("promotion_code", promotionCode);
        params.put("back_number", backNumber + "");
        params.put("is_share", isShared + "");
        params.put("is_comment", isCommented + "");
        if (isChecked != 1) {
            params.put("check", isChecked + "");
        }
        Call<WxPayBean> wxCall = paymentApi.wechatPay(orderId, params);
        wxCall.enqueue(new Callback<WxPayBean>() {
            @Override
            public void onResponse(@NonNull Call<WxPayBean> call, @NonNull Response<WxPayBean> response) {
                WxPayBean wxPayStringResponse = response.body();
                ToastUtil.debug("onResponse");
                if (wxPayStringResponse == null || "".equals(wxPayStringResponse.toString())) {
                    Toast.makeText(PaymentActivity1.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                    dismissProgress();
                } else if (wxPayStringResponse.getCode().equals("504") && retryCount < 6) {
                    ToastUtil.debug("递归啦");
                    payWechatByOrder();
                } else {
                    WxPayBean.PayString wxPay = wxPayStringResponse.getOrder_string();
                    if (wxPay == null || TextUtils.isEmpty(wxPay.getPrepayid())) {
                        ToastUtil.showToast("获取支付信息失败,请稍后再试");
                        dismissProgress();
                    } else {
                        orderStore.recordOrder(orderId);
                        IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        PayReq req = new PayReq();
                        req.appId = "YOUR_WECHAT_APP_ID";
                        req.nonceStr = wxPay.getNoncestr();
                        req.packageValue = "Sign=WXPay";
                        req.partnerId = wxPay.getPartnerid();
                        req.prepayId = wxPay.getPrepayid();
                        req.timeStamp = wxPay.getTimestamp();
                        req.sign = wxPay.getSign();
                        api.sendReq(req);
                    }
                }
            }

            @Override
            public void onFailure(Call<WxPayBean> call, Throwable t) {
                showPayFailed();
                dismissProgress();
            }
        });
    }

    private void showPayFailed() {
        Toast.makeText(PaymentActivity1.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
    }

    private String getPayChannel() {
        return AnalyticsConfig.getChannel(getApplicationContext());
    }

    /**
     * Called from the Alipay pay thread or from the broadcast receiver. It schedules one task on a
     * new Timer that after 1500 ms reports the channel and pay_type for the order; code "200"
     * leads to onPaySuccess, while a missing body, another code or a network failure shows the
     * failure toast and closes the dialog. Retrofit on Android delivers these callbacks on the
     * main thread, so the toasts and dialog calls run there even though enqueue is called from the
     * timer thread.
     */
    private void reportPayment(final String orderId, final String payType) {
        Log.d("order_id", orderId);
        /*-
         * 支付报告
         */
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                PaymentApi paymentApi = RetrofitClient.getInstance("http://api.sample-service.example/")
                        .create(PaymentApi.class);
                Map<String, String> params = new HashMap<String, String>();
                // The channel name comes from the analytics SDK's configuration for this build.
                params.put("channel", getPayChannel());
                params.put("pay_type", payType);
                Call<BaseBean> call = paymentApi.reportPayment(orderId, params);
                // request() builds the request without sending it, so the URL can be logged before
                // enqueue.
                Log.d("CALL", "请求地址是" + call.request().url());
                call.enqueue(new Callback<BaseBean>() {
                    @Override
                    public void onResponse(@NonNull Call<BaseBean> call, @NonNull Response<BaseBean> response) {
                        BaseBean baseString = response.body();
                        if (baseString == null) {
                            dismissProgress();
                            Toast.makeText(PaymentActivity1.this, R.string.activty_payment_call_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (baseString.getCode().equals("200")) {
                            onPaySuccess();
                        } else {
                            Toast.makeText(PaymentActivity1.this, R.string.activty_payment_call_failed, Toast.LENGTH_SHORT).show();
                            dismissProgress();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        Toast.makeText(PaymentActivity1.this, R.string.activty_payment_call_failed, Toast.LENGTH_SHORT).show();
                        dismissProgress();
                    }
                });
            }
        };
        timer.schedule(task, 1500);
    }


    private void onPaySuccess() {
        if (url != null) {
        }
        goToExtractPic();
    }

    /**
     * Common end point of the paid routes, the free route and the observer's onComplete: closes
     * the dialog, passes the order and photo details to ExtractPicActivity with page "payment",
     * and finishes this screen so back does not return to it.
     */
    final void goToExtractPic() {
        dismissProgress();
        Intent extractPic = new Intent(PaymentActivity1.this, ExtractPicActivity.class);
        extractPic.putExtra("order_id", orderId);
        extractPic.putExtra("spec_id", specId);
        extractPic.putExtra("page", "payment");
        extractPic.putExtra("is_print", isPrint);
        extractPic.putExtra("spec_name", specName);
        extractPic.putExtra("order_id_print", orderIdPrint);
        extractPic.putExtra("serial_number", serialNumber);
        extractPic.putExtra("composingUrl", composingUrl);
        extractPic.putExtra("back_number", backNumber);
        extractPic.putExtra("url", url);
        startActivity(extractPic);
        finish();
    }

    /**
     * Empty until loadPromotion succeeds; sent as promotion_code by the free and order-based
     * calls.
     */
    private String promotionCode = "";
    private LinearLayout shareContainer;
    private RelativeLayout discountRootLayout;
    /**
     * Set by updatePriceDisplay and loadPromotion when nothing is due; sends onClick to
     * payFreeWithPromotion.
     */
    private boolean isFree = false;

    /**
     * On code "200" it shows the promotion price as the discount and recomputes the amount due in
     * whole cents: fee 10 with price 300 gives 1000 minus 300, so 700, shown as "7." and "00", and
     * a price above the fee gives 0 and sets isFree. The code is stored only after success, so a
     * rejected code is never sent with a payment.
     */
    private void loadPromotion(final String promotionCode) {
        RetrofitClient.getInstance("http://api.sample-service.example/")
                .create(PaymentApi.class)
                .getPromotion(promotionCode)
                .enqueue(new Callback<PromotionBean>() {
                    @Override
                    public void onResponse(@NonNull Call<PromotionBean> call, @NonNull Response<PromotionBean> response) {
                        ToastUtil.debug("onResponse");
                        PromotionBean promotionBean = response.body();
                        if (promotionBean == null || "".equals(promotionBean.toString()) || !"200".equals(promotionBean.getCode())) {
                            Toast.makeText(PaymentActivity1.this, "获取优惠码信息失败", Toast.LENGTH_SHORT).show();
                        } else {
                            processing = false;
                            payButton.setText("继续支付");
                            discountLayout.setVisibility(View.VISIBLE);
                            shouldPayLayout.setVisibility(View.VISIBLE);
                            discountRootWord.setText(String.format(Locale.getDefault(), "%d.", promotionBean.getPrice() / 100));
                            discountSuffix.setText(String.format(Locale.getDefault(), "%02d", promotionBean.getPrice() % 100));
                            int allAmount = (int) (fee * 100);
                            int should_pay = allAmount - promotionBean.getPrice() > 0 ? allAmount - promotionBean.getPrice() : 0;
                            isFree = should_pay == 0;
                            shouldPayRootWord.setText(String.format(Locale.getDefault(), "%d.", should_pay / 100));
                            shouldPaySuffix.setText(String.format(Locale.CHINA, "%02d", should_pay % 100));
                            paymentRootWord.setTextColor(Color.BLACK);
                            paymentSuffix.setTextColor(Color.BLACK);
                            PaymentActivity1.this.promotionCode = promotionCode;
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<PromotionBean> call, @NonNull Throwable t) {
                        Toast.makeText(PaymentActivity1.this, "获取优惠码信息失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fetches the control status in the background and returns it only when it differs from the
     * cached value passed in, storing it first; null means no change, no body or a network error.
     * onPostExecute then shows or hides the comment row by the new value, keeping it hidden once a
     * comment is recorded, and finally hides the share row in every case.
     */
    private class PreSwitchTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int preSwitchCode = params[0];
            ToastUtil.debug("preSwitchCode: " + preSwitchCode);
            Call<CommentBean> commentBeanCall = RetrofitClient.getInstance("http://api.sample-service.example/").create(PaymentApi.class).getCommentConfig();
            try {
                // execute blocks on the network, which is why this runs in doInBackground rather
                // than on the UI thread.
                Response<CommentBean> response = commentBeanCall.execute();
                CommentBean body = response.body();
                if (body == null) {
                    return null;
                }
                ToastUtil.debug("body: " + body.toString());
                int control_status = body.getControl_status();
                // Returning null when the values match leaves the visibility set in initEvent
                // untouched.
                if (preSwitchCode != control_status) {
                    new ConfigHelper(PaymentActivity1.this).setControlStatus(control_status);
                    preSwitchCode = control_status;
                    return preSwitchCode;
                } else {
                    return null;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (integer != null) {
                if (integer == 1) {
                    shareLayout.setVisibility(View.VISIBLE);
                    if (orderStore.hasCommented()) {
                        commentLayout.setVisibility(View.GONE);
                    } else {
                        commentLayout.setVisibility(View.VISIBLE);
                    }
                } else if (integer == 0) {
                    shareLayout.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.GONE);
                }
            }
            shareLayout.setVisibility(View.GONE);
        }
    }

    private int isShared = 0;
    private int isCommented = 0;

    /**
     * On ACTION_DOWN a tap outside the focused EditText hides the keyboard, then the event is
     * dispatched normally. For other actions it does what Activity's own dispatch does for them:
     * the window first, then onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View v = getCurrentFocus();
                if (isTouchOutsideEditText(v, ev)) {
                    hideKeyboard(v);
                }
                return super.dispatchTouchEvent(ev);
            default:
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    private void hideKeyboard(View v) {
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (mInputMethodManager != null)
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * True only when the focused view is an EditText and the touch lies strictly outside its
     * rectangle in window coordinates; a field with left 20 and width 100 treats a touch at x 120
     * as outside.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null) {
            if (v instanceof EditText) {
                int[] leftTop = {0, 0};
                v.getLocationInWindow(leftTop);
                int left = leftTop[0];
                int top = leftTop[1];
                int right = left + v.getWidth();
                int bottom = top + v.getHeight();
                if (!(event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom)) {
                    // Dropping focusability clears the focus; setFocusableInTouchMode(true) also
                    // makes the view focusable again, so a later tap can focus the field.
                    v.setFocusable(false);
                    v.setFocusableInTouchMode(true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Height in pixels of the window's visible frame: top 48 and bottom 1200 give 1152, and the
     * frame shrinks when the soft keyboard covers part of the window.
     */
    private int getVisibleHeight() {
        Rect r = new Rect();
        findViewById(R.id.ll_pay).getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy and clears the field, so a second call does nothing.
        if (wechatPayReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatPayReceiver);
            wechatPayReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Created in initEvent; the observer adds its subscription here when it subscribes.
     */
    CompositeDisposable compositeDisposable;

}
