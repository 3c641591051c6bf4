/*
 * Shows a finished ID photo and its extract code, fetched from the server by order id, and lets
 * the user copy the code, open the extract site, save the images, reprint or retake. onCreate
 * reads the intent extras, prepares the progress dialog and starts the async fetch. showPhoto and
 * the copy and save actions depend on finalPicBean, which is set only after a successful fetch.
 * Saving runs one or two blocking downloads on a cached thread pool. Each worker writes its file
 * and then posts a result code to DownloadHandler, which toasts failures and shows the saved tip
 * once per save using the static saveTipShown flag.
 */
package com.cymezo.IDPhotoVerify.activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.activity.base.BaseActivity;
import com.cymezo.IDPhotoVerify.config.Config;
import com.cymezo.IDPhotoVerify.databinding.ActivityExtractPicBinding;
import com.cymezo.IDPhotoVerify.fragment.CustomDialog;
import com.cymezo.IDPhotoVerify.model.bean.FinalPicBean;
import com.cymezo.IDPhotoVerify.model.bean.SignSpecBean;
import com.cymezo.IDPhotoVerify.network.ApiClient;
import com.cymezo.IDPhotoVerify.network.ApiService;
import com.cymezo.IDPhotoVerify.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExtractPicActivity extends BaseActivity {

    private ActivityExtractPicBinding binding;
    private int backNumber;
    /**
     * Only the value 1 lets composingPhoto open the composing screen; a missing extra reads as 0.
     */
    private int isPrint;
    /**
     * Null until fetchExtractInfo receives a body whose code is "200". While it is null, the copy
     * actions return and saving reports failure.
     */
    private FinalPicBean finalPicBean;
    /**
     * saveIdPhoto replaces this with a new dialog, so dismissProgressDialog acts on whichever
     * dialog was created last.
     */
    private ProgressDialog progressDialog5;
    private String errorMessage = "获取信息失败";
    private String copySuccessMessage = "复制成功";
    private String orderId;
    private String specId;
    private String page;
    private String specName;
    private String orderIdPrint;
    private String serialNumber;
    private String composingUrl;
    /**
     * A cached pool lets the original and composed downloads in saveIdPhoto run at the same time
     * on separate threads.
     */
    private ExecutorService executor;
    /**
     * Created in onCreate on the main thread, so its messages are handled there even when they are
     * sent from executor threads.
     */
    private DownloadHandler downloadHandler;
    /**
     * Static, so every instance shares it. It is reset in onStart and at each save, so two
     * successful downloads in one save show the tip dialog only once.
     */
    private static boolean saveTipShown = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityExtractPicBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.methodTwoText.setText(Html.fromHtml("<font color=\"#6E41FE\">方法二：</font><font color=\"#757575\">直接保存到系统相册</font>"));
        binding.methodOneText.setText(Html.fromHtml("<font color=\"#6E41FE\">方法一：</font><font color=\"#E2001A\">无损存储，</font><font color=\"#757575\">请在</font><font color=\"#E2001A\">电脑浏览器</font><font color=\"#757575\">中打开网址提取证件照</font>"));
        // 初始化线程池
        executor = Executors.newCachedThreadPool();
        downloadHandler = new DownloadHandler(this);
        // 获得传递的intent内容
        readIntentExtras();
        // 初始化进度圈
        initProgressDialog();
        // 获得可提取照片
        fetchExtractInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Resetting here lets the tip appear again after the screen returns to the foreground.
        saveTipShown = false;
    }

    // 获得传递的intent内容
    private void readIntentExtras() {

        // The keys match the extras LocalPicActivity.openExtractPage puts. A missing string extra
        // reads as null, and the int extras default to 0.
        orderId = getIntent().getStringExtra("order_id");
        specId = getIntent().getStringExtra("spec_id");
        page = getIntent().getStringExtra("page");
        specName = getIntent().getStringExtra("spec_name");
        orderIdPrint = getIntent().getStringExtra("order_id_print");
        serialNumber = getIntent().getStringExtra("serial_number");
        composingUrl = getIntent().getStringExtra("composingUrl");
        backNumber = getIntent().getIntExtra("back_number", 0);
        isPrint = getIntent().getIntExtra("is_print", 0);
    }

    private void initProgressDialog() {

        progressDialog5 = new ProgressDialog(this);
        progressDialog5.setTitle("提示");
        progressDialog5.setMessage("正在获取提取信息");
    }

    //关闭进度提示窗口//
    private void dismissProgressDialog() {

        // Executor threads call this too, but the dialog may only be touched on the main thread,
        // so calls from other threads are posted with runOnUiThread.
        if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(progressDialog5 != null && progressDialog5.isShowing()) {
                        progressDialog5.dismiss();
                    }
                }
            });
        } else {
            if(progressDialog5 != null && progressDialog5.isShowing()) {
                progressDialog5.dismiss();
            }
        }
    }

    // 获得可提取证件照信息(url和code)
    private void fetchExtractInfo() {

        progressDialog5.show();
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        PackageManager manager = getPackageManager();
        // Falls back to 1 if the package lookup fails; the version code is sent to the server as a
        // decimal string.
        int code = 1;

        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Retrofit delivers these callbacks on the main thread on Android, so showPhoto and the
        // toasts can touch views directly.
        apiService.getFinalPic(orderId, code + "").enqueue(new Callback<FinalPicBean>() {
            @Override
            public void onResponse(@NonNull Call<FinalPicBean> call, @NonNull Response<FinalPicBean> response) {

                dismissProgressDialog();
                FinalPicBean body = response.body();

                if (body == null) {
                    Toast.makeText(ExtractPicActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    // The status is compared as a string, and anything but "200" is handled like
                    // an empty body.
                    if (body.getCode().equals("200")) {
                        finalPicBean = body;
                        showPhoto();
                    } else {
                        Toast.makeText(ExtractPicActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<FinalPicBean> call, @NonNull Throwable t) {

                // A network failure only closes the dialog and leaves finalPicBean null.
                dismissProgressDialog();
            }
        });
    }

    // 显示照片、提取码等
    private void showPhoto() {

        binding.extractCodeText.setText(finalPicBean.getExtract_code());
        // The bean's url is relative and is appended to the fixed API host; the save path builds
        // the same address for its download.
        Uri uri = Uri.parse("http://api.sample-host.example/" + finalPicBean.getUrl());

        BaseControllerListener listener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {

                adjustAspectRatio(id, (ImageInfo) imageInfo, anim);
            }

            public void adjustAspectRatio(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {

                if (imageInfo != null) {
                    ViewGroup.LayoutParams lp = binding.photoView.getLayoutParams();

                    float width = (float) lp.height;

                    // Keeps the view height and sets the width from the image's aspect ratio, with
                    // the local named width holding the layout height. For example, a 300x400
                    // image with a 600-pixel layout height gets width 450. This relies on
                    // lp.height being a fixed pixel size.
                    lp.width = (int) (((float) imageInfo.getWidth() / (float) imageInfo.getHeight()) * width);
                    binding.photoView.setLayoutParams(lp);
                }
            }
        };

        // The listener resizes the view when the final image is set, after Fresco has decoded it
        // and its size is known.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener).setUri(uri).build();
        binding.photoView.setController(controller);
    }

    /**
     * Forwards the extras this screen was opened with, unchanged, to ComposingActivity.
     */
    private void startComposing(String specName, String orderIdPrint, String orderId, String serialNumber, String composingUrl, int backNumber) {

        Intent intent = new Intent(this, ComposingActivity.class);
        intent.putExtra("spec_name", specName);
        intent.putExtra("order_id_print", orderIdPrint);
        intent.putExtra("order_id", orderId);
        intent.putExtra("serial_number", serialNumber);
        intent.putExtra("composingUrl", composingUrl);
        intent.putExtra("back_number", backNumber);
        startActivity(intent);
    }

    // 照片冲印//
    public void composingPhoto(View view) {

        //判断是否是可冲印的证件照//
        if (isPrint == 1) {
            startComposing(specName, orderIdPrint, orderId, serialNumber, composingUrl, backNumber);
        } else {
            LogUtil.toast("该照片规格不支持冲印");
        }
    }

    // 复制提取地址和提取码
    public void copyExtractInfo(View view) {

        // Does nothing until the extract info has loaded.
        if (finalPicBean == null) {
            return;
        }
        ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clip text joins the fixed extract address and the code on two lines.
        manager.setPrimaryClip(ClipData.newPlainText("url&code", "提取地址：www.sample-host.example/t\n提取码：" + finalPicBean.getExtract_code()));
        Toast.makeText(this, copySuccessMessage, Toast.LENGTH_LONG).show();
    }

    public void takePicAgain(View view) {

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        LogUtil.debug("spec_id: " + specId);
        // Looks up the spec by the specId extra. On a "200" response its result goes to
        // CameraActivity as the spec extra; otherwise a toast is shown.
        service.getSignSpec(specId).enqueue(new Callback<SignSpecBean>() {
            @Override
            public void onResponse(@NonNull Call<SignSpecBean> call, @NonNull Response<SignSpecBean> response) {

                SignSpecBean body = response.body();

                if (body != null) {
                    if (body.getCode().equals("200")) {
                        Intent intent = new Intent(ExtractPicActivity.this, CameraActivity.class);
                        intent.putExtra("spec", body.getResult());
                        startActivity(intent);
                    } else {
                        LogUtil.toast("获取规格信息失败");
                    }
                } else {
                    LogUtil.toast("获取规格信息失败");
                }
            }

            @Override
            public void onFailure(@NonNull Call<SignSpecBean> call, @NonNull Throwable t) {

                Toast.makeText(ExtractPicActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button and the back key both route through finishOrGoMain, so the two
                // exits behave the same.
                finishOrGoMain();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        finishOrGoMain();
    }

    // 如果是建立“我的证件照”调用的Activity则返回“我的证件照”界面
    private void finishOrGoMain() {

        // LocalPicActivity passes "local", so finishing returns to its list; any other value opens
        // MainActivity first.
        if (page.equals("local")) {
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    // 转到提取网址
    public void goToExtract(View view) {
        // Opens the extract site in whichever app handles ACTION_VIEW for this URI.
        Uri uri = Uri.parse("http://www.sample-host.example/t");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    // 复制提取码
    public void copyCode(View view) {
        if (finalPicBean == null) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("code", finalPicBean.getExtract_code());

        clipboardManager.setPrimaryClip(clip);
        Toast.makeText(this, copySuccessMessage, Toast.LENGTH_LONG).show();
    }

    // 保存照片（原始照片和排版照片）
    public void saveIdPhoto(View view) {

        // 控制弹出提示对话框的次数
        saveTipShown = false;

        // 关闭当前的进度圈
        if (progressDialog5.isShowing()) {
            // The dialog from fetchExtractInfo may still be showing, so it is closed before a new
            // download dialog replaces the field.
            progressDialog5.dismiss();
        }

        if (finalPicBean == null) {

            dismissProgressDialog();
            // 弹出提示：不能保存
            Message message = downloadHandler.obtainMessage(ExtractPicActivity.FAIL_TO_DOWNLOAD);
            message.sendToTarget();
        } else {

            // 从网络下载图片并保存到手机 (1)原始照片 (2)排版照片
            progressDialog5 = new ProgressDialog(this);
            progressDialog5.setTitle("下载中");
            progressDialog5.setMessage("正在下载证件照");
            progressDialog5.show();

            // Built once and shared by both download workers.
            final ApiService apiService = ApiClient.getInstance().create(ApiService.class);

            executor.execute(new Runnable() {
                @Override
                public void run() {

                    final String url = finalPicBean.getUrl();

                    // An empty url ends this worker with a failure message and makes no request.
                    if (TextUtils.isEmpty(url)) {
                        dismissProgressDialog();
                        Message message = downloadHandler.obtainMessage(FAIL_TO_DOWNLOAD);
                        message.sendToTarget();
                    } else {

                        Call<ResponseBody> response = apiService.download("http://api.sample-host.example/" + url);
                        try {
                            // execute() blocks this pool thread until the response arrives, which
                            // is why the download runs off the main thread.
                            Response<ResponseBody> execute = response.execute();
                            if (execute.isSuccessful()) {
                                Log.d("download", "success");
                                // The file is named from the bean's time value; for example, a
                                // time of 42 gives 42.jpg in the base folder.
                                final boolean writtenToDisk = writeResponseToFile(execute.body(), finalPicBean.getTime() + ".jpg");
                                // Either worker may finish first and close the shared dialog while
                                // the other is still downloading.
                                dismissProgressDialog();
                                LogUtil.debug("file download was a success? " + writtenToDisk);

                                if (writtenToDisk) {
                                    // Each successfully written file posts SAVE_TIP, and the
                                    // handler shows the tip only for the first one.
                                    Message message = downloadHandler.obtainMessage(SAVE_TIP);
                                    message.sendToTarget();
                                } else {
                                    Message message = downloadHandler.obtainMessage(FAIL_TO_DOWNLOAD);
                                    message.sendToTarget();
                                }
                            } else {
                                dismissProgressDialog();
                                Message message = downloadHandler.obtainMessage(FAIL_TO_DOWNLOAD);
                                message.sendToTarget();
                            }
                        } catch (IOException e) {
                            // The dialog is closed and a failure message is posted on this path.
                            e.printStackTrace();
                            dismissProgressDialog();
                            Message message = downloadHandler.obtainMessage(FAIL_TO_DOWNLOAD);
                            message.sendToTarget();
                        }
                    }
                }
            });

            // The composed print image is fetched only when the bean has a non-empty print url, as
            // a second task that runs alongside the first.
            if (!TextUtils.isEmpty(finalPicBean.getUrl_print())) {
                // 保存排版照片
                executor.execute(new Runnable() {
                    @Override
                    public void run() {

                        Call<ResponseBody> response = apiService.download("http://api.sample-host.example/" + finalPicBean.getUrl_print());
                        try {
                            Response<ResponseBody> execute = response.execute();
                            if (execute.isSuccessful()) {
                                Log.d("download", "success");
                                // The Composing prefix keeps this file from overwriting the
                                // original photo saved under the same time value.
                                final boolean writtenToDisk = writeResponseToFile(execute.body(), "Composing" + finalPicBean.getTime() + ".jpg");
                                Log.d(className, "file download was a success? " + writtenToDisk);

                                dismissProgressDialog();
                                if (writtenToDisk) {
                                    Message message = downloadHandler.obtainMessage(SAVE_TIP);
                                    message.sendToTarget();
                                } else {
                                    Message message = downloadHandler.obtainMessage(FAIL_TO_DOWNLOAD);
                                    message.sendToTarget();
                                }
                            } else {
                                dismissProgressDialog();
                                Message message = downloadHandler.obtainMessage(FAIL_TO_DOWNLOAD);
                                message.sendToTarget();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            dismissProgressDialog();
                            Message message = downloadHandler.obtainMessage(FAIL_TO_DOWNLOAD);
                            message.sendToTarget();
                        }
                    }
                });
            }
        }
    }

    // 将响应内容写入文件并通知媒体库
    private boolean writeResponseToFile(ResponseBody body, String path) {
        // The outer try turns a failure while closing the streams into false. Because an exception
        // thrown from finally replaces a pending return, a copy that finished still reports false
        // if close fails.
        try {
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // 保存到证件照目录下
                File file = new File(Config.INSTANCE.getBASE_FOLDER_NAME() + File.separator + path);

                // Copies in 1024-byte chunks: a 2500-byte body is read as 1024, 1024 and 452
                // bytes, and then read returns -1.
                byte[] fileReader = new byte[1024];

                // Used only for the progress log; OkHttp reports -1 when the length is unknown.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    LogUtil.debug("file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                // The scan is requested only after the bytes are flushed, so the gallery indexes a
                // complete file.
                notifyMediaScanner(file);

                return true;

            } catch (IOException e) {
                // Any read or write error yields false, and the caller then posts
                // FAIL_TO_DOWNLOAD.
                return false;

            } finally {
                // Either stream may still be null if opening failed, so each is closed only when
                // it was set.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            // 关闭流失败也视为保存失败
            return false;
        }
    }

    // 通知媒体库扫描新保存的文件
    private void notifyMediaScanner(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The file URI tells the media scanner which single file to add, so the image shows up in
        // the system gallery.
        mediaScanIntent.setData(Uri.fromFile(file));
        sendBroadcast(mediaScanIntent);
    }

    //下载证件照失败//
    private static final int FAIL_TO_DOWNLOAD = 0;

    //保存完毕弹出提示框//
    private static final int SAVE_TIP = 1;

    /**
     * A static nested class holding only a weak reference, so queued messages do not keep a
     * finished activity from being collected.
     */
    private static class DownloadHandler extends Handler {

        WeakReference<ExtractPicActivity> activityRef;

        DownloadHandler(ExtractPicActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final ExtractPicActivity activity = activityRef.get();

            // Once the activity has been collected, every message is dropped.
            if (activity != null) {
                switch (msg.what) {
                    case FAIL_TO_DOWNLOAD:
                        LogUtil.toast("下载失败");
                        break;

                    case SAVE_TIP:
                        // The flag is checked and set on the main thread, so the two SAVE_TIP
                        // messages from one save cannot both get past this check.
                        if (!ExtractPicActivity.saveTipShown) {
                            ExtractPicActivity.saveTipShown = true;

                            final CustomDialog dialog = CustomDialog.newInstance("提示", "证件照已保存！ 请在手机「文件管理」下找到「证件照研究院」的文件夹，查找证件照哦~", 8);
                            // Both buttons only close the dialog.
                            dialog.setListener(new CustomDialog.OnDialogActionListener() {
                                @Override
                                public void onConfirm() {}

                                @Override
                                public void onCancel() {}
                            });
                            dialog.show(activity.getSupportFragmentManager(), "save_tip");
                        }
                        break;

                    // Any other what value is treated as a failure.
                    default:
                        LogUtil.toast("下载失败");
                        break;
                }
            }
        }
    }
}
