/*
 * Shows the details of one order, fetched by the order_id_print extra and bound into a
 * data-binding layout, and copies the code text to the clipboard when it is tapped. The fromWhere
 * extra, read once in onCreate, decides what happens on exit. When it is absent or 0, the screen
 * opens MainActivity before finishing; otherwise it just finishes. Both the up button and the back
 * key go through exitToMain.
 */
package com.cymezo.IDPhotoVerify.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.activity.base.BaseActivity;
import com.cymezo.IDPhotoVerify.databinding.ComposingInfoBinding;
import com.cymezo.IDPhotoVerify.model.OrderDetail;
import com.cymezo.IDPhotoVerify.network.ApiClient;
import com.cymezo.IDPhotoVerify.network.ApiService;
import com.cymezo.IDPhotoVerify.util.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ComposingInfoActivity extends BaseActivity {

    /**
     * 0, which is also the default when the extra is missing, means there is no calling screen to
     * return to.
     */
    private int fromWhere;
    private ComposingInfoBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ComposingInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        readFromWhere();
        loadOrderDetail();
        binding.codeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text currently displayed, so a tap before the order loads copies
                // whatever the layout shows at that moment.
                cm.setPrimaryClip(ClipData.newPlainText("code", binding.codeText.getText()));
                Toast.makeText(ComposingInfoActivity.this, "复制成功", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 读取来自哪里
     */
    private void readFromWhere() {
        fromWhere = getIntent().getIntExtra("fromWhere", 0);
    }


    /**
     * 加载订单信息
     */
    private void loadOrderDetail() {
        String orderIdPrint = getIntent().getStringExtra("order_id_print");
        ApiClient.getInstance().create(ApiService.class)
                .getOrderDetail(orderIdPrint)
                .enqueue(new Callback<OrderDetail>() {
                    @Override
                    public void onResponse(@NonNull Call<OrderDetail> call, @NonNull Response<OrderDetail> response) {
                        OrderDetail bean = response.body();
                        // A null body gives a generic failure toast, and a non-"200" code shows
                        // the server's result text. Only a "200" code binds the order.
                        if (bean == null) {
                            LogUtil.showToast("连接服务器失败");
                        } else if (!"200".equals(bean.getCode())) {
                            LogUtil.showToast(bean.getResult());
                        } else {
                            // The shipping tip is visible only while the order has no delivery
                            // number.
                            if (bean.isDelivery_numberEmpty()) {
                                binding.deliveryTipText.setVisibility(View.VISIBLE);
                                binding.deliveryTipText.setText("当天15点前的订单当天发货，周日不发货");
                            } else {
                                binding.deliveryTipText.setVisibility(View.GONE);
                            }
                            binding.setOrderDetail(response.body());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<OrderDetail> call, @NonNull Throwable t) {
                        // On a network failure an empty OrderDetail is bound, so the layout gets
                        // an empty detail rather than staying unbound.
                        binding.setOrderDetail(new OrderDetail());
                        Toast.makeText(ComposingInfoActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                exitToMain();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // exitToMain finishes the screen (after opening MainActivity when fromWhere is 0), and
        // then the default back handling runs.
        exitToMain();
        super.onBackPressed();
    }

    /**
     * 如果不来自其他activity,退出返回到主界面
     */
    private void exitToMain() {
        if (fromWhere == 0) {
            //直接退出，不是从其他页面传过来
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

}
