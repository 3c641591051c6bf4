/*
 * Builds the local order list. onCreate prepares the loading dialog, reads the stored order ids
 * from SpTool, posts them to the server as JSON and then attaches the adapter. The server reply
 * replaces the contents of orderList, which the adapter shares, and the returned ids are written
 * back to storage. Tapping a finished order opens ExtractPicActivity; tapping any other order
 * plays a hint animation.
 */
package com.cymezo.IDPhotoVerify.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;

import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.adapter.LocalPicAdapter;
import com.cymezo.IDPhotoVerify.activity.base.BaseActivity;
import com.cymezo.IDPhotoVerify.databinding.ActivityLocalPicBinding;
import com.cymezo.IDPhotoVerify.model.bean.LocalOrderBean;
import com.cymezo.IDPhotoVerify.network.ApiClient;
import com.cymezo.IDPhotoVerify.network.ApiService;
import com.cymezo.IDPhotoVerify.util.LogUtil;
import com.cymezo.IDPhotoVerify.util.SpTool;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the orders whose ids SpTool keeps locally, refreshed from the server. Tapping a
 * finished order opens its extract page.
 */
public class LocalPicActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ActivityLocalPicBinding binding;
    private LocalPicAdapter adapter;
    private SpTool orderStorage;
    private List<String> orderIds;
    /**
     * Shared with the adapter, so it is cleared and refilled in place and the adapter keeps seeing
     * the same list object.
     */
    private List<LocalOrderBean.OrderList> orderList = new ArrayList<>();
    private ProgressDialog progressDialog6;
    /**
     * Kept so that onDestroy can cancel a request still in flight.
     */
    private Call<LocalOrderBean> orderCall;
    Animation loadingAnimation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLocalPicBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initDialog();
        initStorage();
        // The request is enqueued before the adapter exists, but its callback is delivered later
        // on the main thread, after onCreate has returned, so adapter is set by then.
        loadOrders();
        initAdapter();
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps a late reply from refilling the list of a destroyed screen, and the
        // dialog is dismissed so its window does not outlive the activity.
        if (orderCall != null) {
            orderCall.cancel();
        }
        hideLoading();
        super.onDestroy();
    }

    // 初始化存储工具
    private void initStorage() {
        orderStorage = new SpTool(this);
        orderIds = orderStorage.getLocalOrders();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initAdapter() {

        // The callback passed to the adapter only redraws the list. It reads the adapter field,
        // which is assigned before the adapter can call it.
        adapter = new LocalPicAdapter(this, orderList, () -> adapter.notifyDataSetChanged());
        binding.orderListView.setAdapter(adapter);
        binding.orderListView.setOnItemClickListener(this);
        // The empty view shows whenever orderList has no items, including before the first reply.
        binding.orderListView.setEmptyView(binding.emptyView);
    }

    private void initDialog() {

        progressDialog6 = new ProgressDialog(this);
        progressDialog6.setTitle(getString(R.string.dialog_title_local));
        // Not cancelable, so the user cannot dismiss the loading dialog while the request is
        // pending.
        progressDialog6.setCancelable(false);
        progressDialog6.setMessage(getString(R.string.dialog_content_loading));
        loadingAnimation = AnimationUtils.loadAnimation(LocalPicActivity.this, R.anim.no_target_item);
        // Linear interpolation plays the hint animation at a constant speed.
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }

    // 打开联系客服界面
    public void callPhone(View view) {
        startActivity(new Intent(this, ContactActivity.class));
    }

    private void showLoading() {

        if (progressDialog6 == null) {
            initDialog();
        }

        hideLoading();
        progressDialog6.show();
    }

    private void hideLoading() {

        if (progressDialog6 != null && progressDialog6.isShowing()) {
            progressDialog6.dismiss();
        }
    }

    private void loadOrders() {

        showLoading();

        // The request body has the form {"order_list": [ids]}; with no stored ids the array is
        // empty.
        JSONArray orderIdJsonArray = new JSONArray();

        for (String orderId : orderIds) {
            orderIdJsonArray.put(orderId);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_list", orderIdJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.debug("jsonString: " + jsonObject.toString());

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        // The JSON string is sent with a UTF-8 JSON media type.
        orderCall = service.getLocalOrders(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()));
        orderCall.enqueue(new Callback<LocalOrderBean>() {

            @Override
            public void onResponse(@NonNull Call<LocalOrderBean> call, @NonNull Response<LocalOrderBean> response) {
                hideLoading();
                LocalOrderBean body = response.body();
                LogUtil.debug("body: " + body);

                // A null body leaves the current list untouched and shows a failure toast.
                if (body == null) {
                    LogUtil.toast(getString(R.string.toast_message_fail));
                } else {
                    orderList.clear();
                    orderList.addAll(body.getOrder_list());
                    adapter.notifyDataSetChanged();
                    // Stores the ids the server returned, so ids missing from a non-empty reply
                    // drop out of storage.
                    saveOrderIds(orderList);
                }
            }

            @Override
            public void onFailure(@NonNull Call<LocalOrderBean> call, @NonNull Throwable t) {
                LogUtil.debug("2222");
                hideLoading();
            }
        });
    }

    private void saveOrderIds(List<LocalOrderBean.OrderList> orderList) {

        List<String> orderIds = new ArrayList<>();

        for(LocalOrderBean.OrderList order : orderList) {
            // Inserting at index 0 reverses the order: orders A, B, C are stored as C, B, A.
            orderIds.add(0, order.getOrder_id());
        }

        // An empty reply leaves the stored ids as they were rather than clearing them.
        if (orderIds.size() > 0) {
            orderStorage.saveLocalOrders(orderIds);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // Only order_state 1 counts as finished; any other value keeps the user on this list.
        if(orderList.get(position).getOrder_state() == 1) {

            openExtractPage(position);
        } else {
            LogUtil.toast("订单尚未完成");
            // 点击未完成订单时播放提示动画
            view.clearAnimation();
            // Because clearAnimation runs first, a repeated tap restarts the animation from its
            // beginning.
            view.startAnimation(loadingAnimation);
        }
    }

    private void openExtractPage (int position) {

        // The extras match the keys ExtractPicActivity.readIntentExtras reads. spec_id is sent as
        // a String because it is read with getStringExtra, and page "local" makes that screen's
        // back action just finish.
        Intent intent = new Intent(this, ExtractPicActivity.class);
        LocalOrderBean.OrderList orderItem = orderList.get(position);
        intent.putExtra("order_id", orderItem.getOrder_id());
        intent.putExtra("spec_id", String.valueOf(orderItem.getSpec_id()));
        intent.putExtra("page", "local");
        intent.putExtra("is_print", orderItem.getIs_print());
        intent.putExtra("spec_name", orderItem.getSpec_name());
        intent.putExtra("order_id_print", orderItem.getOrder_id_print());
        intent.putExtra("serial_number", orderItem.getSerial_number());
        intent.putExtra("composingUrl", orderItem.getComposingUrl());
        intent.putExtra("back_number", orderItem.getBack_number());
        startActivity(intent);
    }
}
