/*
 * Runs an ID-photo capture screen that takes a picture from the camera preview or the gallery and
 * checks it for exactly one face and acceptable environment scores. Either source ends in
 * detectFaceAndUpload, which scales, rotates, re-encodes and saves the image on an IO thread, then
 * runs the FaceModule checks. A photo that passes is Base64-encoded and posted as JSON, and the
 * result opens PreviewActivity. A photo with failing scores goes instead to
 * EnvironmentVerifyActivity, using the imagePath and environmentResults fields written during the
 * check. A shared progress dialog and CompositeDisposable tie the pipeline to the UI, so a back
 * press cancels it and onDestroy disposes it.
 */
package com.cymezo.IDPhotoVerify.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braviro.FaceModule;
import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.network.ApiClient;
import com.cymezo.IDPhotoVerify.network.ApiService;
import com.cymezo.IDPhotoVerify.config.Config;
import com.cymezo.IDPhotoVerify.model.bean.Spec;
import com.cymezo.IDPhotoVerify.model.bean.UploadResultBean;
import com.cymezo.IDPhotoVerify.tool.FileUtils;
import com.cymezo.IDPhotoVerify.util.LogUtil;
import com.cymezo.IDPhotoVerify.view.CameraSurfacePreview;
import com.cymezo.IDPhotoVerify.view.CustomToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Response;

public class CameraActivityOther extends AppCompatActivity implements View.OnClickListener, CameraSurfacePreview.OnCameraStatusListener {

    private CameraSurfacePreview cameraPreview;
    private SimpleDraweeView turnCameraView;
    private ImageView eyeLineWithoutCircleView;
    private ImageView eyeLineView;
    private SystemBarTintManager systemBarTintManager;
    private Toolbar toolbar;
    /**
     * Spec passed in by the launching intent; its id is sent with every upload and it is forwarded
     * to the next activity.
     */
    private Spec spec;
    private ProgressDialog progressDialog;
    private CompositeDisposable compositeDisposable;
    private FaceModule faceModule;
    /**
     * Native handle from LQ_Init; zero means initialisation failed, and every non-zero handle is
     * released with LQ_Uninit on both detection branches.
     */
    private long faceHandle;
    private static final int REQUEST_CODE_PICK_IMAGE = 1030;
    /**
     * Written on the IO thread by detectFaceAndUpload and read on the main thread in onComplete;
     * it holds at least the seven scores that isEnvironmentAcceptable indexes.
     */
    int[] environmentResults;
    /**
     * Path of the saved, scaled bitmap, set before face detection so it already exists when
     * onComplete forwards it.
     */
    String imagePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        setFullScreen();
        setContentView(R.layout.activity_camera_other);
        // The remaining setup steps need the spec and the views, so the order is: spec, views,
        // dialog, toolbar, bars, margins.
        loadSpecFromIntent();
        bindViews();
        initProgressDialog();
        setupToolbar();
        initSystemBar();
        adjustEyeLineMargins();
        faceModule = new FaceModule();
        compositeDisposable = new CompositeDisposable();
        turnCameraView.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in setupToolbar, closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels any running detection or upload so its callbacks cannot touch views
        // after the activity is gone.
        compositeDisposable.dispose();
        super.onDestroy();
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void adjustEyeLineMargins() {
        int width = (int)(getWindowManager().getDefaultDisplay().getWidth() * 1.3333333333333333);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) eyeLineView.getLayoutParams();
        params.setMargins(0, (int)(width * 0.56), 0, 0);
        eyeLineView.setLayoutParams(params);
        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) eyeLineWithoutCircleView.getLayoutParams();
        params2.setMargins(0, (int)(width*0.33), 0, 0);
        eyeLineWithoutCircleView.setLayoutParams(params2);
    }

    private void loadSpecFromIntent() {
        spec = (Spec) getIntent().getSerializableExtra("spec");
    }

    private void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.dialog_title_local));
        progressDialog.setMessage(getString(R.string.dialog_content_dealing));
        // Not cancelable by touch; back presses are caught by the key listener below instead.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // On back, the dialog closes, clear() cancels the running pipelines but keeps the
                // container usable for later captures, and the preview restarts. Returning false
                // still lets the event pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismissProgressDialog();
                    compositeDisposable.clear();
                    try {
                        cameraPreview.startPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    private void bindViews() {
        turnCameraView = (SimpleDraweeView) findViewById(R.id.camera_turn_camera);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        eyeLineView = (ImageView) findViewById(R.id.camera_eye_line);
        eyeLineWithoutCircleView = (ImageView) findViewById(R.id.camera_eye_line_without_circle);
        cameraPreview = (CameraSurfacePreview) findViewById(R.id.camera_surface_view);
        cameraPreview.setOnCameraStatusListener(this);
    }

    private void initSystemBar() {
        systemBarTintManager = new SystemBarTintManager(this);
        systemBarTintManager.setStatusBarTintEnabled(true);
        systemBarTintManager.setNavigationBarTintEnabled(true);
        systemBarTintManager.setStatusBarTintColor(Color.parseColor("#35353a"));
    }

    @Override
    public void onClick(View v) {
        // Only turnCameraView registers this listener, so every click here toggles the camera.
        cameraPreview.switchCamera();
    }

    public void useGallery(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The picked image comes back through onActivityResult under this request code.
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog is shown first, so each early exit below has to dismiss it again.
        progressDialog.show();
        if (resultCode != RESULT_OK) {
            progressDialog.dismiss();
            return;
        }
        if (data == null) {
            progressDialog.dismiss();
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                Uri uri = data.getData();
                // 本地相册选择
                File localFile = new File(FileUtils.getPath(uri, this));
                // Rejects files over 10 MB (10 × 1024 × 1024 = 10,485,760 bytes) before reading
                // them into memory.
                if (localFile.length() > (1024 * 1024 * 10)) {
                    LogUtil.showToast(getString(R.string.camera_activity_too_large_photo));
                    progressDialog.dismiss();
                    return;
                }
                LogUtil.log("文件大小： " + localFile.length());
                byte[] localData = FileUtils.readFileBytes(localFile.getAbsolutePath());
                // Source 1 marks a gallery image, which scaleAndRotateBitmap leaves unrotated.
                detectFaceAndUpload(localData, 1);
                break;
            default:
                progressDialog.dismiss();
        }
    }

    public void takePic(View view) {
        // The dialog stays up until the pipeline ends; the captured bytes come back through
        // onCameraStopped.
        progressDialog.show();
        cameraPreview.takePicture();
    }

    private void detectFaceAndUpload(final byte[] data, final int cameraSource) {
        Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(ObservableEmitter<byte[]> e) throws Exception {
                LogUtil.log("data.length="+data.length);
                // The image is capped at 2500 px on its longer side, and camera shots are also
                // rotated to the preview orientation.
                Bitmap bitmap = scaleAndRotateBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), 2500, cameraSource);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The JPEG bytes are produced before the bitmap is recycled below; they are what
                // gets uploaded if every check passes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                imagePath = FileUtils.saveBitmap(CameraActivityOther.this, bitmap);
                faceHandle = faceModule.LQ_Init(CameraActivityOther.this);
                if (faceHandle == 0) {
                    bitmap.recycle();
                    if (!e.isDisposed()) {
                        // "10001" and "10002" are marker messages that onError matches to pick the
                        // toast.
                        Throwable throwable = new Throwable("10001");
                        e.onError(throwable);
                    }
                } else {
                    int faceNum = faceModule.LQ_GetFaceNumber(faceHandle, bitmap);
                    bitmap.recycle();
                    // Anything but exactly one face is rejected, e.g. 0 or 2 faces both raise
                    // "10002".
                    if (faceNum == 0 || faceNum > 1) {
                        faceModule.LQ_Uninit(faceHandle);
                        if (!e.isDisposed()) {
                            Throwable throwable = new Throwable("10002");
                            e.onError(throwable);
                        }
                    } else {
                        environmentResults = faceModule.LQ_GetEnvironment(faceHandle);
                        faceModule.LQ_Uninit(faceHandle);
                        if (isEnvironmentAcceptable(environmentResults)) {
                            // The emitter never completes after onNext, so the observer's
                            // onComplete is reached only through the else branch, when the scores
                            // fail.
                            e.onNext(baos.toByteArray());
                        } else {
                            e.onComplete();
                        }
                    }
                }
            }
        }).flatMap(new Function<byte[], ObservableSource<UploadResultBean>>() {
            @Override
            public ObservableSource<UploadResultBean> apply(byte[] data) throws Exception {
                if (data == null) {
                    return Observable.error(new Throwable(getString(R.string.camera_activity_get_data_failed)));
                } else {
                    // DEFAULT Base64 inserts line breaks into the encoded text, and the JSON
                    // carries it as-is.
                    String encodeData = Base64.encodeToString(data, Base64.DEFAULT);
                    LogUtil.log("文件大小1： " + data.length);
                    ApiService service = ApiClient.getInstance().create(ApiService.class);
                    Map<String, Object> map = new HashMap<>();
                    map.put("spec_id", spec.getSpec_id());
                    map.put("file", encodeData);
                    PackageManager pm = getPackageManager();    // 获取包管理者
                    // Falls back to 1 if the package lookup fails, and the code is sent as a
                    // string.
                    int versionCode = 1;
                    try {
                        PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);  // 获取应用信息
                        versionCode = packageInfo.versionCode;  // 获取  version_code节点对应的内容
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    map.put("version_number", versionCode + "");
                    String jsonString = JSON.toJSONString(map);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
                    // execute() blocks, which is acceptable here because this function runs on the
                    // IO scheduler chosen below.
                    Response<UploadResultBean> response = service.uploadPhoto(body).execute();
                    if (response.isSuccessful()) {
                        return Observable.just(response.body());
                    } else {
                        // A non-2xx response becomes an error carrying the HTTP status message,
                        // which onError may show to the user.
                        return Observable.error(new Throwable(response.message()));
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UploadResultBean>() {

            @Override
            public void onSubscribe(Disposable d) {
                // Registered so that the back-key handler and onDestroy can cancel this pipeline.
                compositeDisposable.add(d);
                if (progressDialog.isShowing()) {
                    progressDialog.setMessage(getString(R.string.camera_activity_line_to_deal));
                }
            }

            @Override
            public void onNext(UploadResultBean result) {
                dismissProgressDialog();
                if (result == null) {
                    restartPreviewWithResMessage(R.string.id_photo_upload_fail);
                } else {
                    openPreviewActivity(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.log(e.getMessage());
                dismissProgressDialog();
                // Face-module failures get their own messages; other messages are shown directly
                // unless empty or containing "START". Messages starting with "Attempt" or "java"
                // are replaced by a generic text instead of being shown raw.
                if ("10001".equals(e.getMessage())) {
                    restartPreviewWithMessage("异常错误，请稍后再试");
                } else if ("10002".equals(e.getMessage())) {
                    // The preview is restarted so the user can shoot again.
                    cameraPreview.startPreview();
                    CustomToast.makeText(CameraActivityOther.this, Html.fromHtml("<font color='#fd9620'>没有检测到人脸或检测到多张人脸</font>"), "请重新拍照", Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(e.getMessage()) && !e.getMessage().contains("START")) {
                    LogUtil.log(e.getLocalizedMessage());
                    if (e.getMessage().startsWith("Attempt") || e.getMessage().startsWith("java")) {
                        restartPreviewWithMessage("照片制作失败");
                    } else {
                        restartPreviewWithMessage(e.getMessage());
                    }
                } else {
                    restartPreviewWithMessage("照片制作失败");
                }
            }

            @Override
            public void onComplete() {
                // Reached only when the environment scores fail, so the saved image and its scores
                // go to the verification screen instead of being uploaded.
                openEnvironmentVerify(imagePath, environmentResults);
                dismissProgressDialog();
            }
        });
    }

    private void openEnvironmentVerify(String fileName, int[] results) {
        Intent intent = new Intent(this, EnvironmentVerifyActivity.class);
        intent.putExtra("spec", spec);
        intent.putExtra("fileName", fileName);
        intent.putExtra("results", results);
        startActivity(intent);
    }

    /**
     * Upload path that takes a saved file name or raw bytes and accepts a response only when both
     * the body and its result are non-null.
     */
    private void uploadPhotoFile(final byte[] data, final String fileName) {
        Observable.create(new ObservableOnSubscribe<UploadResultBean>() {
            @Override
            public void subscribe(ObservableEmitter<UploadResultBean> emitter) throws Exception {
                LogUtil.log("time: " + new SimpleDateFormat("yyyy-dd-MM HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis()));
                // With null data it only shows a toast and emits nothing, so no observer callback
                // fires.
                if (data == null) {
                    LogUtil.showToast(getString(R.string.camera_activity_get_data_failed));
                } else {
                    // A non-empty file name wins: the file under the base folder is encoded;
                    // otherwise the raw bytes are Base64-encoded, and empty bytes give an empty
                    // string.
                    String encodeData = !TextUtils.isEmpty(fileName) ?
                            FileUtils.encodeFile(Config.INSTANCE.getBASE_FOLDER_NAME() + "/" + fileName) :
                            data.length > 0 ? Base64.encodeToString(data, Base64.DEFAULT) : "";
                    LogUtil.log("文件大小1： " + data.length
                            + "\n" + Config.INSTANCE.getBASE_FOLDER_NAME() + File.separator + fileName);
                    ApiService service = ApiClient.getInstance().create(ApiService.class);
                    Map<String, Object> map = new HashMap<>();
                    map.put("spec_id", spec.getSpec_id());
                    map.put("file", encodeData);
                    PackageManager pm = getPackageManager();    // 获取包管理者
                    int versionCode = 1;
                    try {
                        PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);  // 获取应用信息
                        versionCode = packageInfo.versionCode;  // 获取  version_code节点对应的内容
                    } catch (PackageManager.NameNotFoundException e2) {
                        e2.printStackTrace();
                    }
                    map.put("version_number", versionCode + "");
                    String jsonString = JSON.toJSONString(map);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
                    Response<UploadResultBean> response = service.uploadPhoto(body).execute();
                    if (response.body() != null && response.body().getResult() != null) {
                        emitter.onNext(response.body());
                    } else {
                        Throwable t = new Throwable("the request can not be null");
                        emitter.onError(t);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UploadResultBean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(UploadResultBean data) {
                dismissProgressDialog();
                if (data == null) {
                    restartPreviewWithResMessage(R.string.id_photo_upload_fail);
                } else {
                    openPreviewActivity(data);
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
            }

            @Override
            public void onComplete() {
                dismissProgressDialog();
            }
        });
    }

    private void dismissProgressDialog() {
        // Checks null and visibility first, so any path can call this even when the dialog is
        // already gone.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    private void openPreviewActivity(UploadResultBean data) {
        Intent intent = new Intent(CameraActivityOther.this, PreviewActivity.class);
        // Only the result payload is forwarded, along with the same spec used for the upload.
        intent.putExtra("result", data.getResult());
        intent.putExtra("spec", spec);
        startActivity(intent);
    }

    private void restartPreviewWithResMessage(int resId) {
        // Both restart helpers reopen the preview before the toast, so the user can retake
        // straight away.
        cameraPreview.startPreview();
        LogUtil.showToast(getString(resId));
    }

    private void restartPreviewWithMessage(String msg) {
        cameraPreview.startPreview();
        LogUtil.showToast(msg);
    }

    /**
     * Formats msg.obj, an int array of at least seven scores, into one toast line per call.
     */
    private Handler faceInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int result[] = (int[]) msg.obj;
            LogUtil.showToast("人脸姿态" + result[0] + "\n" +
                    "--眼睛视线" + result[1] + "--双眼水平" + result[2] + "--肩膀水平" + result[3] +
                    "--光线充足" + result[4] + "\n" + "--光线均匀" + result[5] + "--服装突出" + result[6]);
        }
    };

    private boolean isEnvironmentAcceptable(final int[] ret) {
        // Strict comparisons: for example ret[0] = 29 passes but 30 fails, and any single failing
        // score rejects the photo.
        Message msg = Message.obtain();
        // every environment score has to stay below its threshold
        return (ret[0] < 30 && ret[1] < 40 && ret[2] < 35 && ret[3] < 20
                && ret[4] < 60 && ret[5] < 60 && ret[6] < 60);
    }

    private Bitmap scaleAndRotateBitmap(Bitmap bitmap, int standardSize, int cameraSource) {
        Matrix matrix = new Matrix();
        // Only camera shots (source 0) get the preview's rotation; gallery images keep their
        // stored orientation.
        if (cameraSource == 0) {
            matrix.postRotate(cameraPreview.getDegree());
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Scales down only when a side exceeds the limit, keeping the aspect ratio. For 4000 ×
        // 3000 with limit 2500, width is the longer side, so h = 2500 × 3000 / 4000 = 1875 and w =
        // 2500, giving a 0.625 scale on both axes.
        if (w > standardSize || h > standardSize) {
            if (h > w) {
                w = standardSize * w / h;
                h = standardSize;
            } else {
                h = standardSize * h / w;
                w = standardSize;
            }
            matrix.postScale((float) w / bitmap.getWidth(), (float) h / (float) bitmap.getHeight());
        }
        // Rotation and scaling are applied together in one filtered copy; the input bitmap is not
        // recycled here.
        bitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true
        );
        return bitmap;
    }

    @Override
    public void onCameraStopped(byte[] data) {
        // Raw bytes from the preview's capture enter the same pipeline as gallery images, tagged
        // as camera source 0.
        detectFaceAndUpload(data, 0);
    }

    @Override
    public void onAutoFocus(boolean b) {

    }

    @Override
    public void onTouchFocus(Camera camera) {

    }
}
