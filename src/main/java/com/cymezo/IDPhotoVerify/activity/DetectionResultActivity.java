/*
 * Shows the overall verdict of a photo check and lets the user act on it: a failed check leads to
 * the camera, a passed one to picking another gallery photo, which is then uploaded and checked on
 * this same screen. onCreate reads the result bean, spec and photo Uri from the Intent, draws the
 * verdict, and at once shows a share dialog that the Back key closes together with the whole
 * screen. A picked image must pass a 10 MB size gate; DetectionTask then encodes it through
 * FileUtils and posts it with the spec id to checkPhoto. A good response replaces checkResult and
 * photoUri, so the verdict and the details opened by loadMore then describe the new photo.
 */
package com.cymezo.IDPhotoVerify.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.activity.base.BaseActivity;
import com.cymezo.IDPhotoVerify.model.bean.Spec;
import com.cymezo.IDPhotoVerify.model.bean.CheckResultBean;
import com.cymezo.IDPhotoVerify.network.ApiClient;
import com.cymezo.IDPhotoVerify.network.ApiService;
import com.cymezo.IDPhotoVerify.tool.FileUtils;
import com.cymezo.IDPhotoVerify.util.LogUtil;
import com.cymezo.IDPhotoVerify.tool.UserOrderUtil;
import com.cymezo.IDPhotoVerify.view.CustomToast;
import com.cymezo.IDPhotoVerify.view.ShareDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class DetectionResultActivity extends BaseActivity {
    private ImageView detection_result_img;
    private TextView detection_result_tv;
    private Button detection_result_button;
    /**
     * Replaced after each successful re-check; its check_result picks the verdict text and where
     * checkOrTake leads.
     */
    private CheckResultBean checkResult;
    /**
     * Request code that ties the gallery pick in checkOrTake to its handling in onActivityResult.
     */
    public static final int REQUEST_PICK_IMAGE = 1001;
    /**
     * Starts as the "uri" extra and becomes a file Uri of the re-checked image after a successful
     * upload.
     */
    private Uri photoUri;

    /**
     * Shared by DetectionTask: shown before the upload and dismissed in both network callbacks.
     */
    private ProgressDialog progressDialog3;
    private ShareDialog dialog;
    private Spec spec;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_result_older);
        checkResult = (CheckResultBean) getIntent().getSerializableExtra("result");
        spec = (Spec) getIntent().getSerializableExtra("spec");
        photoUri = getIntent().getParcelableExtra("uri");

        detection_result_img = (ImageView) findViewById(R.id.detection_result_img);
        detection_result_tv = (TextView) findViewById(R.id.detection_result_tv);
        detection_result_button = (Button) findViewById(R.id.detection_result_button);
        progressDialog3 = new ProgressDialog(this);
        progressDialog3.setTitle("提示");
        progressDialog3.setMessage("请稍等...");

        // Share button callback: without WeChat installed only a toast is shown; otherwise a web
        // link card with the app logo as thumbnail is shared to SHARE_MEDIA.WEIXIN_CIRCLE.
        dialog = new ShareDialog(this,
                new ShareDialog.OnShareClickListener() {
                    @Override
                    public void onClick() {
                        if (!UserOrderUtil.isWeChatInstalled(DetectionResultActivity.this)) {
                            LogUtil.showToast("请先安装微信！", Toast.LENGTH_LONG);
                            return;
                        }

                        UMImage image = new UMImage(DetectionResultActivity.this,
                                R.mipmap.logo);

                        UMWeb web = new UMWeb("http://www.photo-service.example/mobile");
                        web.setThumb(image);
                        web.setDescription("证件照研究院App——全球证件照专业检测&拍摄平台");

                        new ShareAction(DetectionResultActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .withText("证件照研究院")
                                .withMedia(web)
                                .setCallback(new UMShareListener() {

                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {
                                        Log.e(className, "start");
                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        // Only a completed share closes the dialog; errors and
                                        // cancels leave it open for another try.
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                        Log.e(className, "onError");
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {
                                        Log.e(className, "onCancel");
                                        LogUtil.showToast("取消了分享", Toast.LENGTH_LONG);
                                    }
                                }).share();
                    }
                });
        // The verdict is drawn before the dialog appears over it.
        updateResultView();

        dialog.show();
        // Not cancelable, so outside touches and default Back handling leave it open; the key
        // listener below and a completed share are the ways to close it.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean result = false;
                // Acts only on the first Back event, ignoring auto-repeat, and also finishes the
                // activity, so Back leaves the screen instead of just uncovering it.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    DetectionResultActivity.this.finish();
                    result = true;
                }
                return result;
            }

        });
    }

    private void updateResultView() {
        // check_result 0 means fail; any other value is treated as pass.
        if (checkResult.getCheck_result() == 0) {
            detection_result_img.setImageResource(R.mipmap.fail_img);
            detection_result_tv.setText("检测不通过，照片不合格");
            detection_result_tv.setTextColor(Color.parseColor("#ff4e72"));
            detection_result_button.setText("去拍合格的证件照");
        } else {
            detection_result_img.setImageResource(R.mipmap.pass_img);
            detection_result_tv.setText("检测通过，照片合格");
            detection_result_tv.setTextColor(Color.parseColor("#00c06d"));
            detection_result_button.setText("继续检测另一张照片");
        }
    }

    /**
     * Opens the detail screen with the inner result object rather than the bean, the current photo
     * Uri and the spec: the three extras DetectionInfoActivity reads.
     */
    public void loadMore(View v) {
        Intent intent = new Intent(this, DetectionInfoActivity.class);
        intent.putExtra("result", checkResult.getResult());
        intent.putExtra("uri", photoUri);
        intent.putExtra("spec", spec);
        startActivity(intent);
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
     * A failed check sends the user to CameraActivity with the same spec; a passed one opens the
     * gallery for another photo, answered in onActivityResult.
     */
    public void checkOrTake(View view) {
        if (checkResult.getCheck_result() == 0) {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("spec", spec);
            startActivity(intent);
        } else {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and empty results are ignored.
        if (resultCode == RESULT_OK && null != data) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                Uri selectImageUri = data.getData();
                // The picked Uri is resolved to a file path so its size can be read and the file
                // encoded.
                File file = new File(FileUtils.getPathFromUri(selectImageUri, this));
                // 10 * 1024 * 1024 = 10485760 bytes; larger files stop here with a message and are
                // never uploaded.
                if (file.length() > 10 * 1024 * 1024) {
                    LogUtil.showMessage("图片文件过大，无法进行正常检测，请换其他相片");
                    return;
                }
                new DetectionTask().execute(file.getPath());
            }
        }
    }

    /**
     * Wraps the upload: onPreExecute shows the progress dialog, then doInBackground builds the
     * request. The Retrofit call is enqueued, so doInBackground returns before it completes and
     * results reach the screen only through the callbacks.
     */
    private class DetectionTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return uploadAndCheck(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog3.show();
        }

        protected String uploadAndCheck(String... path) {
            // Only the first path is used; it is final so the callback can turn it into the new
            // photoUri.
            final String pathString = path[0];
            String image = FileUtils.encodeFile(pathString);

            ApiService service = ApiClient.getInstance().create(ApiService.class);
            // The body is a JSON object holding spec_id and the encoded file content under "file".
            HashMap<String, Object> dataMap = new HashMap<>();
            dataMap.put("spec_id", spec.getSpec_id());
            dataMap.put("file", image);
            String json = JSON.toJSONString(dataMap);

            MediaType json_mt = MediaType.parse(
                    "application/json; charset=utf-8");

            Call<CheckResultBean> call = service.checkPhoto(RequestBody.create(json_mt, json));

            call.enqueue(new retrofit2.Callback<CheckResultBean>() {
                @Override
                public void onResponse(@NonNull Call<CheckResultBean> call, @NonNull Response<CheckResultBean> response) {
                    if (progressDialog3.isShowing()) {
                        progressDialog3.dismiss();
                    }
                    // Checked in order: no body, a server error message, a code other than "200",
                    // then success; only the last branch changes any state.
                    if (response.body() == null || "".equals(response.body().toString())) {
                        Toast.makeText(DetectionResultActivity.this, "检测失败，请重试", Toast.LENGTH_SHORT).show();
                    } else if (response.body().getError() != null) {
                        CheckResultBean checkResultBean = response.body();
                        Toast.makeText(DetectionResultActivity.this, checkResultBean.getError(), Toast.LENGTH_SHORT).show();
                    } else if (!response.body().getCode().equals("200")) {
                        Toast.makeText(DetectionResultActivity.this, "检测失败，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        // Replacing checkResult and photoUri before updateResultView means the
                        // verdict, checkOrTake and loadMore all use the new photo's outcome.
                        checkResult = response.body();
                        photoUri = Uri.parse("file://" + pathString);
                        updateResultView();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CheckResultBean> call, @NonNull Throwable t) {
                    if (progressDialog3.isShowing()) {
                        progressDialog3.dismiss();
                    }
                    CustomToast.makeText(DetectionResultActivity.this, "没有检测到人脸或人脸过多",
                            Html.fromHtml("请上传<font color='#beaaff'>单张人脸</font>证件照哦"), Toast.LENGTH_SHORT).show();
                }
            });
            // Returns before the call completes; the outcome arrives through the callbacks above.
            return null;
        }
    }

}
