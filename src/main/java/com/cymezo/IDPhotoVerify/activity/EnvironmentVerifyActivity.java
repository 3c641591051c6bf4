/*
 * Shows the scored checks of a photo saved under the app's base folder and, when all pass, sends
 * it off to be made into an ID photo. onCreate reads the file name, the spec and an int array of
 * seven check scores from the Intent. showResults marks each item pass or fail by comparing its
 * score with a fixed limit and sets the button label. takePicOrCheck then either uploads the photo
 * to makePhoto and opens PreviewActivity with the returned result, or closes this screen when any
 * score is at or above its limit.
 */
package com.cymezo.IDPhotoVerify.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.activity.base.BaseActivity;
import com.cymezo.IDPhotoVerify.config.Config;
import com.cymezo.IDPhotoVerify.model.bean.Spec;
import com.cymezo.IDPhotoVerify.model.bean.UploadResultBean;
import com.cymezo.IDPhotoVerify.network.ApiClient;
import com.cymezo.IDPhotoVerify.network.ApiService;
import com.cymezo.IDPhotoVerify.tool.FileUtils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class EnvironmentVerifyActivity extends BaseActivity {

    private SimpleDraweeView env_image_view;
    private TextView environment_verify_facial;
    private TextView environment_verify_sight;
    private TextView environment_verify_eyes;
    private TextView environment_verify_shoulder;
    private TextView environment_verify_clothes;
    private TextView environment_verify_abundant;
    private TextView environment_verify_unbalance;
    private Button environment_verify_button;
    private String fileName;
    /**
     * Scores from the "results" extra; showResults and isQualified read indices 0 to 6, so the
     * array needs at least seven entries. Lower is better: each item passes only below its limit.
     */
    private int[] checkResults;
    private Spec spec;
    /**
     * Shown during the upload and dismissed in both callbacks.
     */
    private ProgressDialog progressDialog4;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_environment_verify_older);
        fileName = getIntent().getStringExtra("fileName");
        spec = (Spec) getIntent().getSerializableExtra("spec");
        checkResults = getIntent().getIntArrayExtra("results");
        initViews();
        showResults();
        progressDialog4 = new ProgressDialog(this);
        progressDialog4.setTitle("提示");
        progressDialog4.setMessage("正在制作...");
    }

    private void initViews() {
        env_image_view = (SimpleDraweeView) findViewById(R.id.env_image_view);
        environment_verify_facial = (TextView) findViewById(R.id.environment_verify_facial);
        environment_verify_sight = (TextView) findViewById(R.id.environment_verify_sight);
        environment_verify_eyes = (TextView) findViewById(R.id.environment_verify_eyes);
        environment_verify_shoulder = (TextView) findViewById(R.id.environment_verify_shoulder);
        environment_verify_clothes = (TextView) findViewById(R.id.environment_verify_clothes);
        environment_verify_abundant = (TextView) findViewById(R.id.environment_verify_abundant);
        environment_verify_unbalance = (TextView) findViewById(R.id.environment_verify_unbalance);
        environment_verify_button = (Button) findViewById(R.id.environment_verify_button);
    }

    private void showResults() {
        // The photo is rebuilt as a file Uri from the configured base folder and the file name,
        // the same path uploadPhoto encodes.
        Uri photoUri = Uri.parse("file://" + Config.INSTANCE.getBASE_FOLDER_NAME() + "/" + fileName);
        env_image_view.setImageURI(photoUri);
        // Limits by index: 0<30, 1<35, 2<20, 3<20, 4<60, 5<40, 6<60; the clothes row reads index
        // 6, while indices 4 and 5 drive the last two rows. E.g. a facial score of 29 passes and
        // 30 fails.
        setItemState(environment_verify_facial, checkResults[0] < 30);
        setItemState(environment_verify_sight, checkResults[1] < 35);
        setItemState(environment_verify_eyes, checkResults[2] < 20);
        setItemState(environment_verify_shoulder, checkResults[3] < 20);
        setItemState(environment_verify_clothes, checkResults[6] < 60);

        setItemState(environment_verify_abundant, checkResults[4] < 60);
        setItemState(environment_verify_unbalance, checkResults[5] < 40);

        if (isQualified()) {
            environment_verify_button.setText("制作证件照");
        } else {
            environment_verify_button.setText("重新拍照");
        }
    }


    /**
     * Pass text is dark grey and fail text red; the text is set on every call, so a row never
     * keeps its layout default.
     */
    private void setItemState(TextView text, boolean isRight) {
        if (isRight) {
            text.setText("通过");
            text.setTextColor(Color.parseColor("#3b3e41"));
        } else {
            text.setText("不通过");
            text.setTextColor(Color.parseColor("#ff4e72"));
        }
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

    /**
     * Button handler: its label was set in showResults from the same isQualified test, so the
     * action always matches the text shown.
     */
    public void takePicOrCheck(View v) {
        if (isQualified()) {
            uploadPhoto();
        } else {
            finish();
        }
    }

    /**
     * Encodes the saved file, posts it with the spec id as JSON to makePhoto, and on a non-empty
     * response opens PreviewActivity with the response's result and the spec; this screen stays on
     * the back stack.
     */
    private void uploadPhoto() {
        progressDialog4.show();
        String image = FileUtils.encodeFile(Config.INSTANCE.getBASE_FOLDER_NAME() + "/" + fileName);

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("spec_id", spec.getSpec_id());
        dataMap.put("file", image);
        String json = JSON.toJSONString(dataMap);

        MediaType json_mt = MediaType.parse(
                "application/json; charset=utf-8");

        Call<UploadResultBean> call = service.makePhoto(RequestBody.create(json_mt, json));

        call.enqueue(new retrofit2.Callback<UploadResultBean>() {
            @Override
            public void onResponse(@NonNull Call<UploadResultBean> call, @NonNull Response<UploadResultBean> response) {
                if (progressDialog4.isShowing()) {
                    progressDialog4.dismiss();
                }
                // A missing body counts as failure, the same as a network error.
                if (response.body() == null || "".equals(response.body().toString())) {
                    EnvironmentVerifyActivity.this.showToast("制作证件照失败");
                    return;
                }
                Intent intent = new Intent(EnvironmentVerifyActivity.this,PreviewActivity.class);
                intent.putExtra("result",response.body().getResult());
                intent.putExtra("spec",spec);
                startActivity(intent);
            }

            @Override
            public void onFailure(@NonNull Call<UploadResultBean> call, @NonNull Throwable t) {
                if (progressDialog4.isShowing()) {
                    progressDialog4.dismiss();
                }
                EnvironmentVerifyActivity.this.showToast("制作证件照失败");
            }
        });

    }

    private void showToast(String msg) {
        Toast.makeText(EnvironmentVerifyActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The same seven limits as showResults joined by AND, so one score at or above its limit fails
     * the whole photo; e.g. {10,20,5,5,50,30,60} fails only on index 6.
     */
    private boolean isQualified() {
        return checkResults[0] < 30 && checkResults[1] < 35
                && checkResults[2] < 20 && checkResults[3] < 20
                && checkResults[4] < 60 && checkResults[5] < 40
                && checkResults[6] < 60;
    }
}
