/*
 * Loads locally remembered print-order ids from preferences, posts them with the app version code
 * to the server, and shows the returned orders in a list backed by the single orderList that the
 * adapter, select-all, deletion and item taps all read. After each successful fetch, the ids in
 * the response are written back to preferences unless the response list is empty. Deleting goes
 * through a confirmation dialog and then a server call, and rows are removed locally only when the
 * server answers with code "200". onCreate must create the progress dialog and load the ids before
 * fetchOrders runs, because fetchOrders shows the dialog and iterates orderIds.
 */
package com.cymezo.IDPhotoVerify.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.adapter.OrderListAdapter;
import com.cymezo.IDPhotoVerify.activity.base.BaseActivity;
import com.cymezo.IDPhotoVerify.databinding.LocalPicComposingBinding;
import com.cymezo.IDPhotoVerify.fragment.CustomDialog;
import com.cymezo.IDPhotoVerify.model.bean.LocalOrderComposingBean;
import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean;
import com.cymezo.IDPhotoVerify.network.ApiClient;
import com.cymezo.IDPhotoVerify.network.ApiService;
import com.cymezo.IDPhotoVerify.util.LogUtil;
import com.cymezo.IDPhotoVerify.util.SpTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 文件名: LocalPicComposingActivity.java
 * 描　述: 本地订单排版
 */
public class LocalPicComposingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private LocalPicComposingBinding binding;

    /**
     * Passed to the adapter in setupList and only ever changed in place (clear, addAll,
     * removeAll), never reassigned.
     */
    private List<LocalOrderComposingBean.OrderList> orderList = new ArrayList<>();
    private OrderListAdapter adapter;

    private ProgressDialog progressDialog;
    private SpTool cacheHelper;
    /**
     * Filled from preferences by loadOrderIds; fetchOrders iterates it, so it must be loaded
     * before the request is built.
     */
    private List<String> orderIds;
    /**
     * Played on a tapped row whose order is still in state 2; it gets a linear interpolator in
     * initProgressDialog.
     */
    Animation loadingAnimation;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LocalPicComposingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initProgressDialog();
        loadOrderIds();
        // The request is asynchronous and its callback uses adapter; setupList on the next line
        // creates the adapter before Retrofit delivers the callback on the main thread.
        fetchOrders();
        setupList();
    }

    /**
     * 直接加载缓存里面的数据(orderIds)
     */
    private void loadOrderIds() {
        cacheHelper = new SpTool(this);
        orderIds = cacheHelper.getLocalPrintOrders();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupList() {
        adapter = new OrderListAdapter(this, orderList);
        binding.orderListView.setAdapter(adapter);
        binding.orderListView.setOnItemClickListener(this);
        // The empty view shows whenever orderList has no rows: before the first response, after a
        // failed fetch, or after every row is deleted.
        binding.orderListView.setEmptyView(binding.emptyView);
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.dialog_title_local));
        // Not cancelable, so the user cannot dismiss it while a request is running; each request
        // callback closes it through hideProgress.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.dialog_content_loading));

        //Animation
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.no_target_item);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
    }

    public void callPhone(View view) {
        startActivity(new Intent(this, ContactActivity.class));
    }

    /**
     * Creates the dialog lazily if it is missing, and dismisses any visible instance before
     * showing it, so repeated calls leave one dialog on screen.
     */
    public void showProgress() {
        if (progressDialog == null) {
            initProgressDialog();
        }

        hideProgress();
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void fetchOrders() {
        showProgress();
        ApiService retrofit = ApiClient.getInstance().create(ApiService.class);
        JSONArray jsonOrderIdArr = new JSONArray();
        // An empty cache still sends a request, with an empty order_list array.
        for (String orderId : orderIds) {
            jsonOrderIdArr.put(orderId);
        }
        //获取应用的版本号 version_number 和 请求接口的 订单号，使用 json 格式 传输
        PackageManager packageManager = getPackageManager();
        // Value sent when the package lookup fails.
        int versionNumber = 1;
        try {
            versionNumber = packageManager.getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject orderJsonObj = new JSONObject();
        try {
            // The body becomes, for example, {"version_number":"12","order_list":["a","b"]}; the
            // version is sent as a string, not a number.
            orderJsonObj.put("version_number", "" + versionNumber);
            orderJsonObj.put("order_list", jsonOrderIdArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody orderRequestBody =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        orderJsonObj.toString());

        Call<LocalOrderComposingBean> call =
                retrofit.getLocalComposingOrders(orderRequestBody);
        call.enqueue(new retrofit2.Callback<LocalOrderComposingBean>() {
            @Override public void onResponse(@NonNull Call<LocalOrderComposingBean> call,
                                             @NonNull Response<LocalOrderComposingBean> response) {
                hideProgress();
                LocalOrderComposingBean localOrderComposingBean = response.body();
                // Retrofit gives a null body for non-2xx responses; that only shows a failure
                // toast and keeps the current rows.
                if (localOrderComposingBean == null) {
                    Toast.makeText(LocalPicComposingActivity.this,
                            getString(R.string.toast_message_fail), Toast.LENGTH_SHORT).show();
                } else {
                    // Replaces every row with the server's list, redraws, then persists the new
                    // ids.
                    orderList.clear();
                    orderList.addAll(localOrderComposingBean.getOrder_list());
                    adapter.notifyDataSetChanged();
                    saveOrderIds(orderList);
                }
            }

            // A network failure only closes the dialog; no message is shown.
            @Override public void onFailure(@NonNull Call<LocalOrderComposingBean> call, @NonNull Throwable t) {
                hideProgress();
            }
        });
    }

    /**
     * Inserting at index 0 reverses the order, so a server list [A, B, C] is saved as [C, B, A].
     * An empty list skips the save, which keeps the previously cached ids.
     */
    private void saveOrderIds(List<LocalOrderComposingBean.OrderList> orderList) {
        List<String> orderIds = new ArrayList<>();
        for (LocalOrderComposingBean.OrderList o : orderList) {
            orderIds.add(0, o.getOrder_id_print());
        }
        if (orderIds.size() > 0) {
            cacheHelper.saveLocalPrintOrders(orderIds);
        }
    }

    /**
     * Copies the select-all checkbox state onto every loaded order, then redraws the list.
     */
    public void chooseAll(View view) {
        for (LocalOrderComposingBean.OrderList o : orderList) {
            o.setChecked(binding.chooseAllCheckBox.isChecked());
        }
        adapter.notifyDataSetChanged();
    }

    public void deleteSelected(View view) {
        List<String> needDeleteOrders = adapter.getSelectedOrderIds();
        // With nothing selected, only a long toast is shown and no request is sent.
        if (needDeleteOrders.size() == 0) {
            Toast.makeText(this, "未选择有效内容", Toast.LENGTH_LONG).show();
        } else {
            showDeleteConfirm(needDeleteOrders);
        }
    }

    private void showDeleteConfirm(final List<String> orders) {
        // Confirming deletes exactly the ids captured when the delete button was tapped;
        // cancelling does nothing.
        final CustomDialog dialog = CustomDialog.newInstance("", "", 0);

        dialog.setListener(new CustomDialog.OnDialogActionListener() {
            @Override public void onCancel() {

            }

            @Override public void onConfirm() {
                deleteOrders(orders);
            }
        });

        dialog.show(getSupportFragmentManager(), "customDialog");
    }

    private void deleteOrders(final List<String> orders) {
        // Resets the message on the shared dialog before showing it.
        progressDialog.setMessage(getString(R.string.dialog_content_loading));

        showProgress();
        ApiService client = ApiClient.getInstance().create(ApiService.class);

        HashMap<String, Object> params = new HashMap<>();
        // fastjson serializes this to {"order_list":[...]}.
        params.put("order_list", orders);
        String jsonString = JSON.toJSONString(params);

        Call<BaseBean> deleteCall =
                client.deleteOrders(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        jsonString));

        deleteCall.enqueue(new retrofit2.Callback<BaseBean>() {
            @Override public void onResponse(@NonNull Call<BaseBean> call, @NonNull Response<BaseBean> response) {
                hideProgress();
                BaseBean baseBean = response.body();
                if (baseBean == null) {
                    LogUtil.debug(LocalPicComposingActivity.this.getString(R.string.toast_message_fail));
                } else {
                    // Only a code string equal to "200" removes rows locally. Any other code, a
                    // null body or a failure leaves the list unchanged and only logs.
                    if (baseBean.getCode().equals("200")) {
                        removeOrders(orders);
                    }
                }
            }

            @Override public void onFailure(@NonNull Call<BaseBean> call, @NonNull Throwable t) {
                hideProgress();
                LogUtil.debug(LocalPicComposingActivity.this.getString(R.string.toast_message_fail));
            }
        });
    }

    /**
     * Collects the matching rows first and removes them afterwards, so indices do not shift inside
     * the loop; every row whose print id is in orders goes, duplicates included.
     */
    private void removeOrders(List<String> orders) {
        LogUtil.debug("orders: " + Arrays.toString(orders.toArray(new String[orders.size()])));
        List<LocalOrderComposingBean.OrderList> delete = new ArrayList<>();
        for (int i = 0; i < orderList.size(); i++) {
            if (orders.contains(orderList.get(i).getOrder_id_print())) {
                delete.add(orderList.get(i));
            }
        }
        orderList.removeAll(delete);
        adapter.notifyDataSetChanged();
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Orders in state 2 are not opened. The row replays the animation instead, and
        // clearAnimation first makes a repeated tap restart it.
        if (orderList.get(position).getOrder_state() == 2) {
            LogUtil.notice("订单尚未完成");
            view.clearAnimation();
            view.startAnimation(loadingAnimation);
        } else {
            openComposingInfo(position);
        }
    }

    private void openComposingInfo(int pos) {
        Intent intent = new Intent(this, ComposingInfoActivity.class);
        // The detail screen receives the print order id and fromWhere set to 1.
        intent.putExtra("order_id_print", orderList.get(pos).getOrder_id_print());
        intent.putExtra("fromWhere", 1);
        startActivity(intent);
    }
}
