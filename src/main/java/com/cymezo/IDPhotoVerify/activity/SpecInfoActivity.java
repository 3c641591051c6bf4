/*
 * Shows the requirements of one photo spec passed in by the launching intent and lets the user
 * either pick a gallery image to check against it or open the camera screen. onCreate reads the
 * spec and mode, binds the views and builds the requirements list, and onStart fills the text
 * fields each time the screen becomes visible. A picked image comes back through onActivityResult,
 * which resolves a file path, rejects files over 3 MiB and starts UploadCheckTask. That task
 * encodes the file, posts it with the spec id, and its callback dismisses the shared progress
 * dialog and opens the result screen or shows a toast.
 */
package com.cymezo.IDPhotoVerify.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.adapter.SpecInfoAdapter;
import com.cymezo.IDPhotoVerify.activity.base.BaseActivity;
import com.cymezo.IDPhotoVerify.model.bean.Spec;
import com.cymezo.IDPhotoVerify.model.bean.CheckResultBean;
import com.cymezo.IDPhotoVerify.network.ApiClient;
import com.cymezo.IDPhotoVerify.network.ApiService;
import com.cymezo.IDPhotoVerify.tool.FileUtils;
import com.cymezo.IDPhotoVerify.util.LogUtil;
import com.cymezo.IDPhotoVerify.tool.ListViewHelper;
import com.cymezo.IDPhotoVerify.view.CustomToast;
import com.cymezo.IDPhotoVerify.view.LittleCircleView;
import com.cymezo.IDPhotoVerify.model.viewmodel.SpecColor;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpecInfoActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult to recognise the gallery pick started by pickImage.
     */
    public static final int REQUEST_PICK_IMAGE = 1001;

    //应用切换：0 时选择相册照片去检测，否则跳转去拍证件照
    private int activitySwitch = 0;

    private TextView titleText;

    private TextView pxText;
    private TextView paperText;

    private TextView resTitleText;
    private TextView resText;

    private TextView fileLenTitleText;
    private TextView fileLenText;

    private TextView formatTitleText;
    private TextView formatText;

    private LittleCircleView circleView;

    private ListView listView;
    private TextView toggleButton;

    private SpecInfoAdapter adapter;

    private Button actionButton;

    private Spec spec;

    /**
     * This activity's own dialog, separate from the private one in BaseActivity; onPreExecute
     * shows it, and the upload callbacks or an empty encoding result dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity's override also wires the toolbar; the layout must be set before initViews
        // can find any view.
        setContentView(R.layout.activity_spec_info_older);

        // The spec must be present under the key "spec", because every later step reads it; a
        // missing "activity_switch" extra defaults to 0, which is gallery mode.
        spec = (Spec) getIntent().getSerializableExtra("spec");
        activitySwitch = getIntent().getIntExtra("activity_switch", 0);

        // initViews must run first because it assigns listView, which the adapter is attached to
        // next.
        initViews();
        adapter = new SpecInfoAdapter(this, spec);
        listView.setAdapter(adapter);
        // Called here and again after each toggle in hideShowItem, once the adapter content is
        // set.
        ListViewHelper.adjustHeight(listView);
    }

    /**
     * 初始化界面元素
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.spec_info_title);

        pxText = (TextView) findViewById(R.id.spec_info_px_tv);
        paperText = (TextView) findViewById(R.id.spec_info_paper_tv);

        resTitleText = (TextView) findViewById(R.id.spec_info_res_tv_title);
        resText = (TextView) findViewById(R.id.spec_info_res_tv);

        fileLenTitleText = (TextView) findViewById(R.id.spec_info_file_len_tv_title);
        fileLenText = (TextView) findViewById(R.id.spec_info_file_len_tv);

        formatTitleText = (TextView) findViewById(R.id.spec_info_format_tv_title);
        formatText = (TextView) findViewById(R.id.spec_info_format_tv);

        circleView = (LittleCircleView) findViewById(R.id.spec_info_circle);

        listView = (ListView) findViewById(R.id.spec_info_list_view);
        toggleButton = (TextView) findViewById(R.id.spec_info_show_hide_button);

        actionButton = (Button) findViewById(R.id.spec_info_button);

        // The title and message are fixed here and are reused for every upload.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("请稍等...");
    }

    /**
     * 设置数据
     */
    @Override
    protected void onStart() {
        // Runs each time the screen becomes visible, so every field is rewritten from the spec.
        super.onStart();
        titleText.setText(spec.getName());

        // Background colours are stored on the spec as a JSON array string and parsed into
        // SpecColor objects for the circle view.
        List<SpecColor> lists = JSON.parseArray(spec.getBackground_color(), SpecColor.class);
        circleView.setLists(lists);

        // For example, a width of 295 and a height of 413 gives "295×413px".
        pxText.setText(spec.getWidth_px() + "×" + spec.getHeight_px() + "px");

        // The size option is appended in parentheses only when it is non-null and non-empty;
        // otherwise only the millimetre size is shown.
        if (spec.getSize_options() != null && !"".equals(spec.getSize_options())) {
            paperText.setText(spec.getWidth_mm() + "×" + spec.getHeight_mm() + "mm" + "(" + spec.getSize_options() + ")");
        } else {
            paperText.setText(spec.getWidth_mm() + "×" + spec.getHeight_mm() + "mm");
        }

        // When the spec has no value, the ppi row is hidden, title and value together, rather than
        // left blank; the format row below follows the same rule.
        if (spec.getPpi() != null && !"".equals(spec.getPpi())) {
            resText.setText(spec.getPpi());
        } else {
            resTitleText.setVisibility(View.GONE);
            resText.setVisibility(View.GONE);
        }

        updateFileSizeText();

        if (spec.getPhoto_format() != null && !"".equals(spec.getPhoto_format())) {
            formatText.setText(spec.getPhoto_format());
        } else {
            formatTitleText.setVisibility(View.GONE);
            formatText.setVisibility(View.GONE);
        }

        // The label counts the remaining rows as the total minus 5, so 12 items in total gives
        // "查看其余7项".
        if (adapter.isShown()) {
            toggleButton.setText("收起选项");
        } else {
            toggleButton.setText("查看其余" + (adapter.getTotalCount() - 5) + "项");
        }

        // The button label follows the same mode test that checkOrTakePic uses to choose the
        // action.
        if(activitySwitch == 0){
            actionButton.setText("选择照片去检测");
        } else{
            actionButton.setText("去拍证件照");
        }
    }

    /**
     * 显示或隐藏多余的规格要求项
     */
    public void hideShowItem(View view) {
        // Flips the adapter between its collapsed and expanded states and sets the label to match,
        // using the same texts as onStart; the list height is then readjusted because the adapter
        // content changed.
        if (adapter.isShown()) {
            adapter.hide();
            toggleButton.setText("查看其余" + (adapter.getTotalCount() - 5) + "项");
        } else {
            adapter.show();
            toggleButton.setText("收起选项");
        }

        ListViewHelper.adjustHeight(listView);
    }

    /**
     * Gallery mode (0) leads to a server check of the picked image; any other value opens the
     * camera screen.
     */
    public void checkOrTakePic(View view) {
        if (activitySwitch == 0) {
            pickImage();
        } else {
            takePic();
        }
    }

    private void pickImage() {
        // The result comes back through onActivityResult under REQUEST_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);

    }

    private void takePic() {
        // The spec is handed on to the camera screen; no result is expected back.
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("spec", spec);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or one that returns no data, is ignored without any message to the
        // user.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                Uri uri1 = data.getData();
                if (uri1 == null) {
                    LogUtil.error("异常错误");
                    return;
                }

                // The content Uri is turned into a filesystem path because the upload task reads
                // the file by path; an empty path is only logged.
                String fileImg = FileUtils.getPath(uri1, this);

                if (TextUtils.isEmpty(fileImg)) {
                    LogUtil.error(getString(R.string.not_find_picture_path));
                    return;
                }

                // The limit is 3 * 1024 * 1024 = 3,145,728 bytes; a larger file gets a toast, and
                // no upload is started.
                File file = new File(fileImg);
                //3M. 计算单位有两种，1k=1024(2的10次冥)和1k=1000（10的3次冥）
                if (file.length() > 3 * 1024 * 1024) {
                    Toast.makeText(this, "图片文件过大，无法进行正常检测，请换其他相片", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Both the absolute path and the file name are passed, but checkPhoto reads only
                // params[0].
                new SpecInfoActivity.UploadCheckTask().execute(new String[]{file.getAbsolutePath(), file.getName()});
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; super still runs for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Spec sizes are strings that are integer-divided by 1024 for a KB label, so "102400" becomes
     * "100" and "20000" becomes "19"; a non-numeric string makes Integer.valueOf throw
     * NumberFormatException.
     */
    private void updateFileSizeText() {
        String fileSizeMax = null;
        String fileSizeMin = null;

        if (spec.getFile_size_max() != null && !"".equals(spec.getFile_size_max())) {
            fileSizeMax = String.valueOf(Integer.valueOf(spec.getFile_size_max()) / 1024);
        }

        if (spec.getFile_size_min() != null && !"".equals(spec.getFile_size_min())) {
            fileSizeMin = String.valueOf(Integer.valueOf(spec.getFile_size_min()) / 1024);
        }

        // With neither bound set, the whole file-size row is hidden.
        if (fileSizeMax == null && fileSizeMin == null) {
            fileLenTitleText.setVisibility(View.GONE);
            fileLenText.setVisibility(View.GONE);
        }

        // Only a minimum gives "不小于10KB", only a maximum gives "不大于100KB", and both give
        // "10～100KB".
        if (fileSizeMax == null) {
            fileLenText.setText("不小于" + fileSizeMin + "KB");
        } else if (fileSizeMin == null) {
            fileLenText.setText("不大于" + fileSizeMax + "KB");
        } else {
            fileLenText.setText(fileSizeMin + "～" + fileSizeMax + "KB");
        }
    }

    /**
     * doInBackground only encodes the file and enqueues the request, then returns null; without an
     * onPostExecute, dismissing the dialog and handling the result fall to the Retrofit callbacks.
     */
    private class UploadCheckTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return checkPhoto(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background encoding starts.
            progressDialog.show();
        }

        protected String checkPhoto(String... params) {
            final String filePath = params[0];
            // An empty encoding result closes the dialog and tells the user; no request is sent.
            String encodeFile = FileUtils.encodeFile(filePath);

            if (TextUtils.isEmpty(encodeFile)) {
                LogUtil.toast("图片上传失败，请稍后再试");
                // checkPhoto runs on the AsyncTask worker thread, so the dialog has to be
                // dismissed through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            } else {
                ApiService apiService = ApiClient.getInstance().create(ApiService.class);

                // The request body is a JSON object with two keys: spec_id, and the encoded file
                // under "file".
                Map<String, String> params1 = new HashMap<>();
                params1.put("spec_id", spec.getSpec_id());
                params1.put("file", encodeFile);

                String strEntity = JSON.toJSONString(params1);

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity);

                Call<CheckResultBean> call = apiService.check(body);

                // enqueue returns at once, so the background step finishes before any response
                // arrives; on Android, Retrofit delivers these callbacks on the main thread, which
                // lets them touch the dialog and start activities directly.
                call.enqueue(new Callback<CheckResultBean>() {
                    @Override
                    public void onResponse(@NonNull Call<CheckResultBean> call, @NonNull Response<CheckResultBean> response) {
                        // The isShowing check avoids dismissing a dialog that is no longer
                        // showing.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // The checks run in order: a missing or empty body gives a generic
                        // failure, a set error field gives the face-count message, any code other
                        // than "200" gives a failure, and only the remaining case opens the result
                        // screen.
                        CheckResultBean result = response.body();
                        if (result == null || "".equals(result.toString())) {
                            Toast.makeText(SpecInfoActivity.this, "检测失败，请重试", Toast.LENGTH_SHORT).show();
                        } else if (result.getError() != null) {
                            CustomToast.makeText(SpecInfoActivity.this,
                                    "没有检测到人脸或人脸过多",
                                    Html.fromHtml("请上传<font color='#beaaff'>单张人脸</font>证件照哦"),
                                    Toast.LENGTH_SHORT).show();
                        } else if (!result.getCode().equals("200")) {
                            Toast.makeText(SpecInfoActivity.this, "检测失败，请重试", Toast.LENGTH_SHORT).show();
                        } else {
                            Uri uri1 = Uri.parse("file://" + filePath);

                            Intent intent1 = new Intent(SpecInfoActivity.this, DetectionResultActivity.class);
                            intent1.putExtra("spec", spec);
                            intent1.putExtra("uri", uri1);
                            intent1.putExtra("result", result);
                            startActivity(intent1);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<CheckResultBean> call, @NonNull Throwable t) {
                        // Any transport failure closes the dialog and shows a network-error toast.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        Toast.makeText(SpecInfoActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }
}
