/*
 * Runs checkout for a print-layout order: shows the price and serial number, lets the user pick
 * Alipay or WeChat, and starts payment against the server. `payment` sends the order to one of
 * four create-order endpoints, chosen by payment method and by whether `source` is "local". On
 * Alipay success, or on a WeChat result broadcast with code 0, `confirmOrder` waits two seconds
 * and then confirms with the server. A confirmed payment switches the screen to its paid state and
 * asks the server for the order. The shared progress dialog stays up from `payment` until one of
 * these paths ends.
 */
package com.cymezo.IDPhotoVerify.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.activity.base.BaseActivity;
import com.cymezo.IDPhotoVerify.network.ApiClient;
import com.cymezo.IDPhotoVerify.network.ApiService;
import com.cymezo.IDPhotoVerify.model.bean.PayBean;
import com.cymezo.IDPhotoVerify.model.bean.WxPayBean;
import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean;
import com.cymezo.IDPhotoVerify.util.ChannelUtil;
import com.cymezo.IDPhotoVerify.util.LogUtil;
import com.cymezo.IDPhotoVerify.util.SpTool;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 拼版支付的正常逻辑
 */
public class ComposingPaymentActivity extends BaseActivity {

    /**
     * `printOrderId` drives order creation, confirmation and the detail screen; `orderId` is used
     * only by `fetchOrderUrl`; `source` equal to "local" selects the local endpoints.
     */
    private String serialNumber, orderId, price, printOrderId, source;
    private CheckBox alipayCheckbox, wechatCheckbox;
    private LinearLayout selectLayout, successLayout;
    private Button payButton, seeDetailButton;
    /**
     * Local store that records print order ids and fetched order ids, written from several network
     * callbacks.
     */
    private SpTool store;
    private PayResultReceiver payResultReceiver;
    /**
     * Single dialog shared by every payment path; each failure branch and the confirmation
     * response dismiss it.
     */
    private ProgressDialog progressDialog2;
    private static final int SELECTED_ICON_RES = R.mipmap.choiced_icon;
    private static final int NORMAL_ICON_RES = R.mipmap.choicenormal_icon;
    private TextView selectTitle;
    /**
     * Action that `PayResultReceiver` listens for; the broadcast must carry an int extra "code",
     * and 0 means success.
     */
    public static final String ACTION_WECHAT_PAYMENT = "wechat_payment_action";
    /**
     * Sent as "back_number" with every create-order request; it is 0 when the intent lacks the
     * extra.
     */
    private int backNumber;

    /**
     * Starts true so it matches the icons `initViews` sets, with Alipay shown as selected.
     */
    private boolean alipaySelected = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composing_payment_older);

        // Must run before `initViews`, which writes `price` and `serialNumber` into text views.
        loadIntentExtras();

        initViews();

        store = new SpTool(this);

        // Registered for the whole activity lifetime so WeChat results reach this screen;
        // `onDestroy` unregisters it.
        payResultReceiver = new PayResultReceiver();
        registerReceiver(payResultReceiver, new IntentFilter(ACTION_WECHAT_PAYMENT));
    }

    private void initViews() {

        alipayCheckbox = (CheckBox) findViewById(R.id.pay_checkbox_alipay);
        selectTitle = (TextView) findViewById(R.id.payment_select_title);
        wechatCheckbox = (CheckBox) findViewById(R.id.pay_checkbox_wechat);
        TextView serialNumTextView = (TextView) findViewById(R.id.payment_serial_number);
        selectLayout = (LinearLayout) findViewById(R.id.payment_select_layout);
        seeDetailButton = (Button) findViewById(R.id.payment_see_detail_btn);
        payButton = (Button) findViewById(R.id.payment_pay_btn);

        successLayout = (LinearLayout) findViewById(R.id.payment_on_success_layout);

        TextView rmbTextView = (TextView) findViewById(R.id.payment_root_word);
        // Shows only the integer part that `loadIntentExtras` kept.
        rmbTextView.setText(price);
        serialNumTextView.setText(serialNumber);

        alipayCheckbox.setBackgroundResource(SELECTED_ICON_RES);
        wechatCheckbox.setBackgroundResource(NORMAL_ICON_RES);

        // Non-cancelable so the user cannot dismiss it while a payment or confirmation is pending.
        progressDialog2 = new ProgressDialog(this);
        progressDialog2.setMessage("加载中...");
        progressDialog2.setCancelable(false);
    }

    private void showProgress2() {
        // The `isShowing` check keeps a second tap on pay from calling show again.
        if (progressDialog2 != null && !progressDialog2.isShowing()) {
            progressDialog2.show();
        }
    }

    private void hideProgress2() {
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
        }
    }

    public void loadIntentExtras() {
        printOrderId = getIntent().getStringExtra("order_id_print");
        serialNumber = getIntent().getStringExtra("serial_number");
        orderId = getIntent().getStringExtra("order_id");

        String composingPrice = getIntent().getStringExtra("composing_price");
        // Requires a "composing_price" extra and keeps only the part before the first dot, so
        // "15.00" becomes "15" and "20" stays "20".
        if (composingPrice.contains(".")) {
            String[] pPrices = composingPrice.split("\\.");
            price = pPrices[0];
        } else {
            price = composingPrice;
        }
        // Defaults to 0 when the extra is missing.
        backNumber = getIntent().getIntExtra("back_number", 0);
        source = getIntent().getStringExtra("from");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // `showPaidState` is what makes `seeDetailButton` visible. While it is GONE the
                // activity just closes; once paid, home goes to `MainActivity` first.
                if (seeDetailButton.getVisibility() == View.GONE) {
                    finish();
                } else {
                    Intent data = new Intent(this, MainActivity.class);
                    startActivity(data);
                    finish();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Uses the same paid check as the home button.
        if (seeDetailButton.getVisibility() == View.GONE) {
            finish();
        } else {
            Intent data = new Intent(this, MainActivity.class);
            startActivity(data);
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Shows the dialog first, then sends one of four requests. Only an exact "local" source uses
     * the local endpoints; a null or any other source uses the regular ones.
     */
    public void payment(View view) {
        showProgress2();

        if (!TextUtils.isEmpty(source) &&  "local"
                .equals(source)) {
            if (alipaySelected) {
                payAlipayLocal();
            } else {
                payWechatLocal();
            }
        } else {
            if (alipaySelected) {
                payAlipay();
            } else {
                payWechat();
            }
        }
    }

    //选择微信支付
    public void selectWechat(View view) {
        // Changes only the flag and the background icons, not the checkboxes' checked state.
        alipaySelected = false;

        alipayCheckbox.setBackgroundResource(NORMAL_ICON_RES);
        wechatCheckbox.setBackgroundResource(SELECTED_ICON_RES);
    }

    //选择支付宝支付
    public void selectAlipay(View view) {
        alipaySelected = true;

        alipayCheckbox.setBackgroundResource(SELECTED_ICON_RES);
        wechatCheckbox.setBackgroundResource(NORMAL_ICON_RES);
    }

    /**
     * Creates an Alipay order for `printOrderId` and, if the server returns code "200", runs the
     * Alipay SDK with the returned order string. A result status of "9000" leads on to
     * `confirmOrder`; any other outcome hides the dialog and shows a failure message.
     */
    private void payAlipay() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("back_number", backNumber + "");
        // print_type is "1" only when `price` exactly equals the `composing_pay_fifteen` string,
        // otherwise "2". The comparison uses the truncated price, so "15.00" is compared as "15".
        params.put("print_type", price.equals(getResources().getString(R.string.composing_pay_fifteen)) ? "1" : "2");
        service.createAlipayOrder(printOrderId, params).enqueue(new Callback<PayBean>() {
            @Override
            public void onResponse(@NonNull Call<PayBean> call, @NonNull Response<PayBean> response) {
                PayBean payBean = response.body();
                if (payBean != null && !"".equals(payBean.toString())) {
                    if ("200".equals(payBean.getCode())) {
                        // Records the print order locally before the user pays, so the record
                        // exists even if payment is then cancelled or fails.
                        store.addLocalOrderPrint(printOrderId);
                        Observable.just(payBean.getOrder_string())
                                .flatMap(new Function<String, ObservableSource<Map<String, String>>>() {
                                    @Override
                                    public ObservableSource<Map<String, String>> apply(String payBean) throws Exception {
                                        // `PayTask.payV2` blocks until the Alipay flow returns,
                                        // which is why the chain subscribes on the io scheduler
                                        // and observes results on the main thread.
                                        return Observable.just(new PayTask(ComposingPaymentActivity.this).payV2(payBean, true));
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Map<String, String>>() {
                                    @Override
                                    public void accept(Map<String, String> result) throws Exception {
                                        // The dialog is left showing on this branch because
                                        // `confirmOrder` hides it when the server answers.
                                        if ("9000".equals(result.get("resultStatus"))) {
                                            confirmOrder(printOrderId);
                                        } else {
                                            hideProgress2();
                                            LogUtil.show("支付失败", 1);
                                        }
                                    }
                                });
                    } else {
                        hideProgress2();
                        LogUtil.show("获取支付信息失败", 1);
                    }
                } else {
                    hideProgress2();
                    LogUtil.show("获取支付信息失败", 1);
                }
            }

            @Override
            public void onFailure(@NonNull Call<PayBean> call, @NonNull Throwable t) {
                showFetchError();
                hideProgress2();
            }
        });

    }

    /**
     * Same flow as `payAlipay`, but the order is created through `createLocalAlipayOrder`.
     */
    private void payAlipayLocal() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("back_number", backNumber + "");
        params.put("print_type", price.equals(getResources().getString(R.string.composing_pay_fifteen)) ? "1" : "2");
        service.createLocalAlipayOrder(printOrderId, params).enqueue(new Callback<PayBean>() {
            @Override
            public void onResponse(@NonNull Call<PayBean> call, @NonNull Response<PayBean> response) {
                PayBean payBean = response.body();
                if (payBean != null && !"".equals(payBean.toString())) {
                    if ("200".equals(payBean.getCode())) {
                        store.addLocalOrderPrint(printOrderId);
                        Observable.just(payBean.getOrder_string())
                                .flatMap(new Function<String, ObservableSource<Map<String, String>>>() {
                                    @Override
                                    public ObservableSource<Map<String, String>> apply(String payBean) throws Exception {
                                        return Observable.just(new PayTask(ComposingPaymentActivity.this).payV2(payBean, true));
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Map<String, String>>() {
                                    @Override
                                    public void accept(Map<String, String> result) throws Exception {
                                        if ("9000".equals(result.get("resultStatus"))) {
                                            confirmOrder(printOrderId);
                                        } else {
                                            hideProgress2();
                                            LogUtil.show("支付失败", 1);
                                        }
                                    }
                                });
                    } else {
                        hideProgress2();
                        LogUtil.show("获取支付信息失败", 1);
                    }
                } else {
                    hideProgress2();
                    LogUtil.show("获取支付信息失败", 1);
                }
            }

            @Override
            public void onFailure(@NonNull Call<PayBean> call, @NonNull Throwable t) {
                showFetchError();
                hideProgress2();
            }
        });

    }

    /**
     * Creates a WeChat order and hands a signed `PayReq` to the WeChat SDK. The result does not
     * come back here: it arrives later as an `ACTION_WECHAT_PAYMENT` broadcast handled by
     * `PayResultReceiver`.
     */
    private void payWechat() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("back_number", backNumber + "");
        params.put("print_type", price.equals(getResources().getString(R.string.composing_pay_fifteen)) ? "1" : "2");
        service.createWechatOrder(printOrderId, params).enqueue(new Callback<WxPayBean>() {
            @Override
            public void onResponse(@NonNull Call<WxPayBean> call, @NonNull Response<WxPayBean> response) {
                WxPayBean payBean = response.body();
                if (payBean != null && !"".equals(payBean.toString())) {
                    if ("200".equals(payBean.getCode())) {
                        store.addLocalOrderPrint(printOrderId);
                        WxPayBean.PayString payString = payBean.getOrder_string();

                        // The same app id string is passed to `createWXAPI`, `registerApp` and
                        // `request.appId`, and the three must agree.
                        IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
                        api.registerApp("YOUR_WECHAT_APP_ID");

                        PayReq request = new PayReq();
                        request.appId = "YOUR_WECHAT_APP_ID";
                        request.nonceStr = payString.getNoncestr();
                        // `packageValue` is fixed; nonce, partner, prepay id, timestamp and
                        // signature all come from the server's `payString`.
                        request.packageValue = "Sign=WXPay";
                        request.partnerId = payString.getPartnerid();
                        request.prepayId = payString.getPrepayid();
                        request.timeStamp = payString.getTimestamp();
                        request.sign = payString.getSign();


                        // The dialog is not hidden after sending, so it stays up until the
                        // receiver gets a result.
                        api.sendReq(request);
                    } else {
                        hideProgress2();
                        LogUtil.show("获取支付信息失败", 1);
                    }
                } else {
                    hideProgress2();
                    LogUtil.show("获取支付信息失败", 1);
                }
            }

            @Override
            public void onFailure(@NonNull Call<WxPayBean> call, @NonNull Throwable t) {
                // Hides the dialog before showing the message, the reverse of the Alipay failure
                // order; the user ends up in the same state.
                hideProgress2();
                showFetchError();
            }
        });

    }

    /**
     * Same flow as `payWechat`, but the order is created through `createLocalWechatOrder`.
     */
    private void payWechatLocal() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("back_number", backNumber + "");
        params.put("print_type", price.equals(getResources().getString(R.string.composing_pay_fifteen)) ? "1" : "2");
        service.createLocalWechatOrder(printOrderId, params).enqueue(new Callback<WxPayBean>() {
            @Override
            public void onResponse(@NonNull Call<WxPayBean> call, @NonNull Response<WxPayBean> response) {
                WxPayBean payBean = response.body();
                if (payBean != null && !"".equals(payBean.toString())) {
                    if ("200".equals(payBean.getCode())) {
                        store.addLocalOrderPrint(printOrderId);
                        WxPayBean.PayString payString = payBean.getOrder_string();

                        IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
                        api.registerApp("YOUR_WECHAT_APP_ID");

                        PayReq request = new PayReq();
                        request.appId = "YOUR_WECHAT_APP_ID";
                        request.nonceStr = payString.getNoncestr();
                        request.packageValue = "Sign=WXPay";
                        request.partnerId = payString.getPartnerid();
                        request.prepayId = payString.getPrepayid();
                        request.timeStamp = payString.getTimestamp();
                        request.sign = payString.getSign();


                        api.sendReq(request);
                    } else {
                        hideProgress2();
                        LogUtil.show("获取支付信息失败", 1);
                    }
                } else {
                    hideProgress2();
                    LogUtil.show("获取支付信息失败", 1);
                }
            }

            @Override
            public void onFailure(@NonNull Call<WxPayBean> call, @NonNull Throwable t) {
                hideProgress2();
                showFetchError();
            }
        });

    }

    /**
     * Shared message for network failures when creating an order.
     */
    private void showFetchError() {
        LogUtil.show("获取支付信息失败", 1);
    }

    /**
     * Confirms a paid order with the server, with the channel value read from "UMENG_CHANNEL". On
     * code "200" it records the order, switches to the paid state and fetches the order. Any other
     * body or a network failure only hides the dialog and logs.
     */
    private void confirmOrder(final String orderId) {
        // Waits 2000 ms on the io scheduler before confirming, then switches to the main thread,
        // because the callback touches views and the dialog.
        Observable.just(orderId)
                .delay(2000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String orderId) throws Exception {
                        ApiService service = ApiClient.getInstance().create(ApiService.class);
                        service.confirmPayment(orderId, ChannelUtil.getValue(ComposingPaymentActivity.this, "UMENG_CHANNEL"))
                                .enqueue(new Callback<BaseBean>() {
                                    @Override
                                    public void onResponse(@NonNull Call<BaseBean> call,
                                                           @NonNull Response<BaseBean> response) {
                                        // Dismisses the dialog on any response, before the code is
                                        // checked.
                                        hideProgress2();
                                        BaseBean baseBean = response.body();
                                        if (baseBean != null && "200".equals(baseBean.getCode())) {
                                            // Records the same print order id that was already
                                            // stored when the order was created.
                                            store.addLocalOrderPrint(orderId);
                                            //展示已支付
                                            showPaidState();
                                            // Passes the activity's `orderId` field, not the
                                            // `printOrderId` value in the lambda parameter; that
                                            // parameter shadows the field.
                                            fetchOrderUrl(ComposingPaymentActivity.this.orderId);
                                        } else {
                                            LogUtil.error("未获取有效信息");
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<BaseBean> call, @NonNull Throwable t) {
                                        hideProgress2();
                                        LogUtil.error("未获取有效信息");
                                    }
                                });
                    }
                });
    }

    /**
     * Hides the payment controls and shows the success area and the detail button; back navigation
     * reads the detail button's visibility as the paid flag.
     */
    private void showPaidState() {
        payButton.setVisibility(View.GONE);
        seeDetailButton.setVisibility(View.VISIBLE);
        selectLayout.setVisibility(View.GONE);
        selectTitle.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Nulling the field after unregistering keeps a second pass through this code from
        // unregistering again.
        if (payResultReceiver != null) {
            this.unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Opens the detail screen keyed by `printOrderId`, the same id used for payment.
     */
    public void seeOrderDetail(View view) {
        Intent infoIntent = new Intent(this, ComposingInfoActivity.class);
        infoIntent.putExtra("order_id_print", printOrderId);
        startActivity(infoIntent);
    }

    /**
     * Receives the WeChat payment outcome broadcast on `ACTION_WECHAT_PAYMENT`.
     */
    private class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // If the "code" extra is missing it defaults to 100, so a missing code counts as
            // failure and only hides the dialog.
            int code = intent.getIntExtra("code", 100);
            if (code == 0) {
                confirmOrder(printOrderId);
            } else {
                hideProgress2();
            }
        }
    }

    /**
     * Requests the order through `fetchOrder` and records the passed id locally once any response
     * arrives.
     */
    private void fetchOrderUrl(final String url) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        final Call<ResponseBody> orderUrlCall = service.fetchOrder(url);
        // Builds the request before enqueueing so its URL can be logged now and again in
        // `onFailure`.
        LogUtil.debug("网址是" + orderUrlCall.request().url().toString());
        orderUrlCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Retrofit calls `onResponse` for error HTTP statuses too, so the id is stored
                // even when the server rejects the request.
                store.addLocalOrder(url);
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure only logs the URL; nothing is stored and nothing is shown to
                // the user.
                LogUtil.error("请求失败：" + orderUrlCall.request().url());
            }
        });
    }

}
