/*
 * Collects a mailing contact and address for a print order, lets the user pick normal or urgent
 * delivery, and posts the address before moving on to payment. Order identifiers arrive as intent
 * extras in onCreate and are passed unchanged to the payment screen after a successful post. The
 * region field is filled from a BottomLinkageView popup through the OnConfirmClickListener
 * callbacks. Name, phone and detail address are saved through SpTool in onStop and restored in
 * onStart. The price text set in onClick is what confirmOrder forwards as the composing price.
 */
package com.cymezo.IDPhotoVerify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.activity.base.BaseActivity;
import com.cymezo.IDPhotoVerify.main.PayRuleActivity;
import com.cymezo.IDPhotoVerify.model.bean.ComposingBean;
import com.cymezo.IDPhotoVerify.network.ApiClient;
import com.cymezo.IDPhotoVerify.network.ApiService;
import com.cymezo.IDPhotoVerify.util.LogUtil;
import com.cymezo.IDPhotoVerify.util.SpTool;
import com.cymezo.IDPhotoVerify.view.bottomLinkage.BottomLinkageView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ComposingActivity extends BaseActivity implements View.OnClickListener, BottomLinkageView.OnConfirmClickListener {

    /**
     * Sent as order_id in the address post and forwarded to payment; orderId is a separate value
     * that is only forwarded.
     */
    private String orderIdPrint;
    private String serialNumber;
    private String composingUrl;
    private String orderId;
    /**
     * Defaults to 0 when the extra is absent; it is only forwarded to the payment screen.
     */
    private int backNumber;
    private String specName;
    private TextView titleView;
    private EditText regionEdit;
    private EditText phoneEdit, nameEdit;
    private EditText detailAddressEdit;
    private ImageView composingImage;
    private TextView normalTextView, urgentTextView;
    private TextView priceView;
    private TextView bottomPriceView;
    private BottomLinkageView bottomLinkageView;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composing_older);
        // Extras must be read and views bound before the next two lines, because the image address
        // is built from composingUrl and titleView is only assigned in initViews.
        readIntentExtras();
        initViews();
        // The image address is a fixed base with composingUrl appended as a relative path; if the
        // extra is missing, string concatenation appends the text "null".
        Glide.with(this).load("http://api.company.example/" + composingUrl).into(composingImage);
        titleView.setText(specName);
    }

    private void initViews() {

        // The popup is created here but only shown by selectArea or by the phone field's next
        // action.
        bottomLinkageView = new BottomLinkageView(this);
        bottomLinkageView.setOnConfirmClickListener(this);
        titleView = (TextView) findViewById(R.id.composing_title);
        rootLayout = (RelativeLayout) findViewById(R.id.composing_root);
        regionEdit = (EditText) findViewById(R.id.composing_address_edit_text);
        phoneEdit = (EditText) findViewById(R.id.composing_contact_photo);
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The next action on the phone field opens the region popup and hides the keyboard
                // instead of moving focus. Returning true consumes every editor action, including
                // actions other than next.
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    bottomLinkageView.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                    hideKeyboard(phoneEdit);
                }
                return true;
            }
        });
        nameEdit = (EditText) findViewById(R.id.composing_contact_name);
        detailAddressEdit = (EditText) findViewById(R.id.composing_address_detail);
        composingImage = (ImageView) findViewById(R.id.composing_image);
        normalTextView = (TextView) findViewById(R.id.composing_tv_normal);
        urgentTextView = (TextView) findViewById(R.id.composing_tv_urgent);
        bottomPriceView = (TextView) findViewById(R.id.payment_root_word_bottom);
        priceView = (TextView) findViewById(R.id.payment_root_word);
        View llUrgent = findViewById(R.id.ll_urgent);
        View llNormal = findViewById(R.id.ll_normal);

        // Every touch on the row is forwarded to its text view, so a tap anywhere in the row
        // drives that view's press state and its click listener in onClick.
        llUrgent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return urgentTextView.dispatchTouchEvent(event);
            }
        });
        llNormal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return normalTextView.dispatchTouchEvent(event);
            }
        });
        urgentTextView.setOnClickListener(this);
        normalTextView.setOnClickListener(this);
    }

    private void readIntentExtras() {
        specName = getIntent().getStringExtra("spec_name");
        orderIdPrint = getIntent().getStringExtra("order_id_print");
        orderId = getIntent().getStringExtra("order_id");
        serialNumber = getIntent().getStringExtra("serial_number");
        composingUrl = getIntent().getStringExtra("composingUrl");
        backNumber = getIntent().getIntExtra("back_number", 0);
        LogUtil.log("订单号" + orderId);
        LogUtil.log("地址：" + ("http://api.company.example/" + composingUrl));
    }

    /**
     * 读取上次退出时保留在缓存中的信息用于补充
     */
    @Override
    protected void onStart() {
        super.onStart();
        Map<String, String> map = new SpTool(this).getComposingInfo();
        String name = map.get("name");
        String phone = map.get("phone");
        String address = map.get("address");
        // Empty stored values are skipped so they don't blank out text the layout already holds.
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
        }
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
        if (!TextUtils.isEmpty(address)) {
            detailAddressEdit.setText(address);
        }
    }

    /**
     * 退出时保存信息用于下次补充
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Saves on every stop, even empty strings. The region is not saved, so it has to be picked
        // again after each restore.
        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String address = detailAddressEdit.getText().toString();
        new SpTool(this).putComposingInfo(name, phone, address);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // The home item finishes the screen and is still passed on to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public void expressDetail(View view) {
        Intent intent = new Intent(this, PayRuleActivity.class);
        intent.putExtra("url", "http://company.example/delivery_instructions");
        startActivity(intent);
    }

    //选择区域
    public void selectArea(View view) {
        bottomLinkageView.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        hideKeyboard(view);
    }

    private void hideKeyboard(View view) {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onAddressSelected(String address) {
        // Updates the region text while the user is still choosing; the popup stays open.
        regionEdit.setText(address);
    }

    @Override
    public void onClickComplete(String province) {
        // The final choice replaces the region text, closes the popup and moves focus to the
        // detail address so typing can continue there.
        regionEdit.setText(province);
        bottomLinkageView.dismiss();
        detailAddressEdit.requestFocus();
    }

    /**
     * 提交订单,关联邮寄信息
     *
     * @param view v
     */
    public void confirmOrder(View view) {
        // Checks run in the order phone, name, region, detail, and only the first empty field
        // shows a toast. For example, with both phone and name empty, only the phone prompt
        // appears. Only an exact empty string blocks submission; text made of spaces passes.
        if ("".equals(phoneEdit.getText().toString())) {
            LogUtil.showToast("请输入联系方式");
        } else if ("".equals(nameEdit.getText().toString())) {
            LogUtil.showToast("请输入联系人姓名");
        } else if ("".equals(regionEdit.getText().toString())) {
            LogUtil.showToast("请选择省市区");
        } else if ("".equals(detailAddressEdit.getText().toString())) {
            LogUtil.showToast("请输入详细联系方式");
        } else {
            ApiService api = ApiClient.getInstance().create(ApiService.class);
            Map<String, String> params = new HashMap<>();
            // The server's order_id takes orderIdPrint, not orderId.
            params.put("order_id", orderIdPrint);
            params.put("consignee_name", nameEdit.getText().toString());
            params.put("consignee_phone", phoneEdit.getText().toString());
            // Region and detail are joined by a newline. For example, region "A B C" and detail
            // "Street 1" give "A B C\nStreet 1".
            params.put("consignee_addr", regionEdit.getText().toString() + "\n" + detailAddressEdit.getText().toString());
            // The map becomes a JSON object with four string fields, sent as a UTF-8 JSON request
            // body.
            String str = JSON.toJSONString(params);
            api.postComposingAddress(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), str)).enqueue(new Callback<ComposingBean>() {
                @Override
                public void onResponse(@NonNull Call<ComposingBean> call, @NonNull Response<ComposingBean> response) {
                    ComposingBean bean = response.body();
                    // Retrofit gives a null body for non-success HTTP responses, so those land
                    // here with the same toast. Success needs a code of exactly "200".
                    if (bean == null || "".equals(bean.toString()) || !"200".equals(bean.getCode())) {
                        LogUtil.showToast("连接服务器失败");
                    } else {
                        //表示订单提交成功
                        Intent intent = new Intent(ComposingActivity.this, ComposingPaymentActivity.class);
                        intent.putExtra("order_id_print", orderIdPrint);
                        intent.putExtra("order_id", orderId);
                        intent.putExtra("back_number", backNumber);
                        intent.putExtra("serial_number", serialNumber);
                        // Forwards whatever price text is shown. If neither delivery option was
                        // tapped, this is the layout's initial text.
                        intent.putExtra("composing_price", bottomPriceView.getText().toString());
                        // This screen is not finished, so going back from payment returns here
                        // with the fields intact.
                        startActivity(intent);
                    }

                }

                @Override
                public void onFailure(@NonNull Call<ComposingBean> call, @NonNull Throwable t) {
                    LogUtil.showToast("连接服务器失败");
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Exactly one option is highlighted at a time, and both price views always receive the
        // same string.
        if (view.getId() == R.id.composing_tv_normal) {
            normalTextView.setBackgroundResource(R.drawable.distribution_item_bg_pressed);
            urgentTextView.setBackgroundResource(R.drawable.distribution_item_bg_normal);
            normalTextView.setTextColor(ContextCompat.getColor(this, R.color.composing_item_text_pressed));
            urgentTextView.setTextColor(ContextCompat.getColor(this, R.color.text_black_grey));
            bottomPriceView.setText(getResources().getString(R.string.composing_pay_fifteen));
            priceView.setText(getResources().getString(R.string.composing_pay_fifteen));
        } else if (view.getId() == R.id.composing_tv_urgent) {
            normalTextView.setBackgroundResource(R.drawable.distribution_item_bg_normal);
            urgentTextView.setBackgroundResource(R.drawable.distribution_item_bg_pressed);
            normalTextView.setTextColor(ContextCompat.getColor(this, R.color.text_black_grey));
            urgentTextView.setTextColor(ContextCompat.getColor(this, R.color.composing_item_text_pressed));
            bottomPriceView.setText(getResources().getString(R.string.composing_pay_thirty));
            priceView.setText(getResources().getString(R.string.composing_pay_thirty));
        }
    }

}
