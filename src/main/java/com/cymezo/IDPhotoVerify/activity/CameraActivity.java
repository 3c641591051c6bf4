/*
 * Takes an ID photo from the camera or the gallery, checks it on the device and uploads it. A
 * captured or picked image goes through processImage, which decodes, rotates and scales it, then
 * onBitmapReady saves it to disk. detectFace then counts faces with the native FaceModule. With
 * exactly one face, detectEnvironment reads seven environment values. If all are under their
 * limits, the saved file is uploaded as Base64 JSON and PreviewActivity opens; otherwise
 * EnvironmentVerifyActivity opens. Every native call shares faceHandle and runs on one
 * single-thread executor. All Rx subscriptions sit in compositeDisposable, so the back key or
 * onDestroy can stop them.
 */
package com.cymezo.IDPhotoVerify.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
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

import com.google.gson.Gson;
import com.braviro.FaceModule;
import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.config.Config;
import com.cymezo.IDPhotoVerify.camera.CameraView;
import com.cymezo.IDPhotoVerify.camera.TakePictureListener;
import com.cymezo.IDPhotoVerify.model.bean.Spec;
import com.cymezo.IDPhotoVerify.model.bean.UploadResultBean;
import com.cymezo.IDPhotoVerify.network.ApiClient;
import com.cymezo.IDPhotoVerify.network.ApiService;
import com.cymezo.IDPhotoVerify.tool.FileUtils;
import com.cymezo.IDPhotoVerify.util.LogUtil;
import com.cymezo.IDPhotoVerify.view.CustomToast;

import io.reactivex.Observer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CameraActivity extends AppCompatActivity {

    /**
     * Matched in onActivityResult to recognise the gallery pick.
     */
    private static final int REQUEST_CODE_GALLERY = 0x406;
    private CameraView cameraView;
    private FaceModule faceModule;
    /**
     * Native handle returned by LQ_Init; processImage treats 0 as a failed init and refuses to go
     * on.
     */
    private long faceHandle;
    private ProgressDialog progressDialog;
    private CompositeDisposable compositeDisposable;
    /**
     * Kept so the back-key handler on the progress dialog can cancel an upload that is in flight.
     */
    private Call<UploadResultBean> uploadCall;
    /**
     * Name of the bitmap saved by onBitmapReady, relative to Config's base folder. It is deleted
     * when a check rejects the photo and passed on to EnvironmentVerifyActivity when the
     * environment check fails.
     */
    private String fileName;
    /**
     * Read from the "spec" extra; uploadImage and both follow-up activities use it, so uploads
     * need it to be non-null.
     */
    private Spec spec;

    /**
     * A single thread, so decode, face count, environment read and LQ_Uninit run one at a time in
     * submission order against the same faceHandle.
     */
    private ExecutorService executor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不休眠
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //全屏
        requestFullscreen();
        setContentView(R.layout.activity_camera_older);
        readSpecFromIntent();
        //初始化dialog
        initProgressDialog();
        //初始化toolbar
        initToolbar();
        //初始化相机中各种View
        initCameraViews();

        executor = Executors.newSingleThreadExecutor();
        compositeDisposable = new CompositeDisposable();
        // LQ_Init runs on the main thread during onCreate, so the handle exists before any button
        // can start processing.
        faceModule = new FaceModule();
        //初始化人脸检测库
        faceHandle = faceModule.LQ_Init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first keeps observer callbacks from touching views after destruction; work
        // already running on the executor still finishes.
        compositeDisposable.dispose();
        if (faceModule != null) {
            // Queued behind any decode or check still using faceHandle on the executor.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    faceModule.LQ_Uninit(faceHandle);
                }
            });
        }
        // shutdown still lets the queued LQ_Uninit run but rejects new tasks, so the handle is
        // released only after earlier native calls are done.
        executor.shutdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released each time the activity leaves the foreground.
        cameraView.release();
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

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void initCameraViews() {
        cameraView = (CameraView) findViewById(R.id.camera_surface_view);
        ImageView eyeLine = (ImageView) findViewById(R.id.camera_eye_line);
        ImageView eyeLine2 = (ImageView) findViewById(R.id.camera_eye_line_without_circle);
        // 这里写死成3:4的高宽比 ，这里用的是相机预览的大小
        int cameraHeight = (int) (getWindowManager().getDefaultDisplay().getWidth() * (4 / 3.0));
        // 距离上边的比例为0.56
        int eyeLineUpDistance = (int) (cameraHeight * 0.56);
        // Both guide lines are offset from a height taken as 4/3 of the screen width. For example,
        // a width of 1080 gives 1440, so the margins are 806 (0.56) and 475 (0.33).
        int eyeLineUpDistance2 = (int) (cameraHeight * 0.33);
        ViewGroup.MarginLayoutParams eyeLineParams = (ViewGroup.MarginLayoutParams) eyeLine.getLayoutParams();
        eyeLineParams.setMargins(0, eyeLineUpDistance, 0, 0);
        eyeLine.setLayoutParams(eyeLineParams);
        ViewGroup.MarginLayoutParams eyeLineParams2 = (ViewGroup.MarginLayoutParams) eyeLine2.getLayoutParams();
        eyeLineParams2.setMargins(0, eyeLineUpDistance2, 0, 0);
        eyeLine2.setLayoutParams(eyeLineParams2);
    }

    private void readSpecFromIntent() {
        spec = (Spec) getIntent().getSerializableExtra("spec");
    }

    private void requestFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.dialog_title_local));
        progressDialog.setMessage(getString(R.string.camera_activity_line_to_deal));
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The dialog is not cancelable, so the back key is handled here. Acting only on
                // ACTION_DOWN runs the cleanup once per press. clear() is used instead of
                // dispose() so the composite can take new subscriptions later. isExecuted() is
                // true once enqueue has been called.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismissProgressDialog();
                    if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
                        compositeDisposable.clear();
                    }
                    if (uploadCall != null && uploadCall.isExecuted()) {
                        uploadCall.cancel();
                    }
                }
                return false;
            }
        });
    }

    public void turnCamera(View view) {
        cameraView.switchCamera();
    }

    public void useGallery(View view) {
        Intent openPhotoIntent = new Intent(Intent.ACTION_PICK);
        openPhotoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        // resolveActivity returns null when no app can handle the pick intent; then only a log
        // line is written.
        if (openPhotoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(openPhotoIntent, REQUEST_CODE_GALLERY);
        } else {
            LogUtil.log(getString(R.string.actiity_camera_use_gallery));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog is shown before the result is checked, so every early exit below has to
        // dismiss it again.
        progressDialog.show();
        //根据requestCode分别处理
        if (resultCode != RESULT_OK) {
            //操作返回
            progressDialog.dismiss();
        } else if (data == null) {
            //没有返回数据
            progressDialog.dismiss();
        } else {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    //通过自定义文件方法获取相册中图片的路径
                    String path = FileUtils.getPathFromUri(data.getData(),this);
                    if (TextUtils.isEmpty(path)) {
                        LogUtil.toast(getString(R.string.not_find_picture_path));
                        progressDialog.dismiss();
                        return;
                    }
                    File file = new File(path);
                    // Gallery files over 10 * 1024 * 1024 = 10,485,760 bytes are rejected before
                    // being read into memory.
                    if (file.length() > 10 * 1024 * 1024) {
                        //文件过大
                        LogUtil.toast(getString(R.string.camera_activity_too_large_photo));
                        progressDialog.dismiss();
                        return;
                    }
                    LogUtil.log("file1: " + file.length());
                    // Source 1 marks a gallery image, which rotateAndScale does not rotate.
                    processImage(FileUtils.readFileBytes(file.getAbsolutePath()), 1);
                    break;
                default:
                    progressDialog.dismiss();
                    break;
            }
        }
    }

    public void takePic(View view) {
        progressDialog.show();
        cameraView.takePicture(new TakePictureListener() {
            @Override
            public void takePictureSuccess(byte[] data, Camera camera) {
                // Source 0 marks a camera frame, which is rotated by the camera view's degree.
                processImage(data, 0);
            }

            @Override
            public void takePictureFailed() {
                dismissProgressDialog();
                showError("图片制作失败，请稍后再试");
            }
        });
    }

    private void processImage(final byte[] bytes, final int source) {
        // A zero handle means LQ_Init failed; bytes can also be null here if reading the gallery
        // file failed.
        if (faceHandle == 0 || bytes == null) {
            dismissProgressDialog();
            showError("异常错误，请稍后再试");
            return;
        }
        Observable<byte[]> byteObservable = Observable.just(bytes);
        // The lambda ignores bytes1 and decodes the captured array, which is the same data.
        // decodeByteArray returns null for undecodable bytes, and Observable.just(null) then
        // throws, which ends in onError. Decoding and scaling run on the executor and the result
        // is delivered on the main thread.
        byteObservable.flatMap(new Function<byte[], ObservableSource<Bitmap>>() {
            @Override
            public ObservableSource<Bitmap> apply(byte[] bytes1) throws Exception {
                //生成Bitmap，只需要这里用到多线程
                return Observable.just(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
        })
        .map(new Function<Bitmap, Bitmap>() {
            @Override
            public Bitmap apply(Bitmap bitmap) throws Exception {
                //旋转，缩放
                return rotateAndScale(bitmap, 2000, source);
            }
        })
        .subscribeOn(Schedulers.from(executor))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Bitmap>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registering each subscription lets the back key or onDestroy cut off its
                // callbacks.
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(Bitmap bitmap) {
                onBitmapReady(bitmap);
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                showError("制作图片失败");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The bitmap is written to disk on the main thread before face detection, because later steps
     * read it back or pass its file name along.
     */
    private void onBitmapReady(Bitmap bitmap) {
        //拍照或从图库中选择结束并把图片调整完尺寸后，把图片暂时存到磁盘上
        fileName = FileUtils.saveBitmap(CameraActivity.this, bitmap);
        if (bitmap != null) {
            detectFace(bitmap);
        }
    }

    //检测人脸数量
    private void detectFace(final Bitmap bitmap) {
        // The face count runs on the executor, after any earlier native work has finished.
        Observable.just(bitmap)
        .map(new Function<Bitmap, Integer>() {
            @Override
            public Integer apply(Bitmap bitmap) throws Exception {
                return faceModule.LQ_GetFaceNumber(faceHandle, bitmap);
            }
        })
        .subscribeOn(Schedulers.from(executor))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(Integer count) {
                handleFaceCount(count);
            }

            private void handleFaceCount(Integer count) {
                // The bitmap is recycled on both paths, so from here on the saved file is the only
                // copy of the image.
                bitmap.recycle();
                // Only a count of exactly 1 goes on. For example, 0 or 2 faces delete the saved
                // file, restart the preview and show a retake toast.
                if (count == 0 || count > 1) {
                    cameraView.refreshCamera();
                    FileUtils.deleteFile(CameraActivity.this, fileName);
                    dismissProgressDialog();
                    CustomToast.makeText(CameraActivity.this, Html.fromHtml("<font color='#fd9620'>没有检测到人脸或检测到多张人脸</font>"), "请重新拍照", Toast.LENGTH_SHORT).show();
                } else {
                    detectEnvironment();
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.log("人脸检测失败");
            }

            @Override
            public void onComplete() {

            }
        });
    }


    //检测环境
    private void detectEnvironment() {
        // Called only after a one-face count. The native read takes just the handle and emits a
        // single array of results.
        Observable.create(new ObservableOnSubscribe<int[]>() {
            @Override
            public void subscribe(ObservableEmitter<int[]> emitter) throws Exception {
                int[] results = faceModule.LQ_GetEnvironment(faceHandle);
                emitter.onNext(results);
            }
        })
        .subscribeOn(Schedulers.from(executor))
        .observeOn(AndroidSchedulers.mainThread())//将线程切换到主线程并跟新
        .subscribe(new Observer<int[]>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(int[] results) {
                handleEnvironment(results);
            }

            private void handleEnvironment(int[] results) {
                // When the check passes, the file saved earlier is read back and uploaded, not the
                // recycled bitmap.
                if (isEnvironmentOk(results)) {
                    // Reads back the file that onBitmapReady saved under Config.INSTANCE.getBASE_FOLDER_NAME().
                    byte[] bytes = FileUtils.readFileBytes(Config.INSTANCE.getBASE_FOLDER_NAME() + File.separator + fileName);
                    if (bytes != null) {
                        uploadImage(bytes);
                    }  else {
                        cameraView.refreshCamera();
                        FileUtils.deleteFile(CameraActivity.this, fileName);
                        dismissProgressDialog();
                    }
                } else {
                    // When the check fails, the file is kept and handed over with the raw results
                    // so the next screen can use them.
                    dismissProgressDialog();
                    openEnvironmentVerify(fileName, results);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any failure in the environment read discards the saved file and brings the
                // preview back.
                cameraView.refreshCamera();
                FileUtils.deleteFile(CameraActivity.this, fileName);
                dismissProgressDialog();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void uploadImage(final byte[] bytes) {
        // An empty read is treated like a failure, with an error toast and the preview restarted.
        if (bytes.length == 0) {
            dismissProgressDialog();
            showError("异常错误，请稍后再试");
            return;
        }
        // Base64.DEFAULT inserts line breaks into the output, and these end up inside the JSON
        // "file" string.
        String imageStr = Base64.encodeToString(bytes, Base64.DEFAULT);
        LogUtil.log("文件大小1： " + bytes.length);
        ApiService service = ApiClient.getInstance().create(ApiService.class);

        HashMap<String, Object> map = new HashMap<>();
        map.put("spec_id", spec.getSpec_id());
        map.put("file", imageStr);
        PackageManager manager = getPackageManager();
        // Falls back to 1 if the package lookup throws; it is sent as a string under
        // "version_number".
        int versionCode = 1;
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        map.put("version_number",versionCode + "");
        String jsonStr = new Gson().toJson(map);

        // The request body is the JSON of spec_id, file and version_number.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        uploadCall = service.uploadPhoto(body);
        uploadCall.enqueue(new Callback<UploadResultBean>() {
            @Override
            public void onResponse(@NonNull Call<UploadResultBean> call, @NonNull Response<UploadResultBean> response) {
                // The dialog is closed before branching. A 503 with no body is reported as "no
                // face detected"; any other empty body gets the generic upload-failure message.
                dismissProgressDialog();
                LogUtil.log(response.message());
                if (response.body() == null) {
                    if (response.code() == 503) {
                        LogUtil.log("message: " + response.message());
                        showError("没有检测到人脸");
                    } else {
                        showErrorResource(R.string.id_photo_upload_fail);
                    }
                } else  {
                    handleUploadResult(response.body());
                }
            }

            // Retrofit also lands here when the back-key handler cancels the call, so a cancelled
            // upload shows the failure toast too.
            @Override
            public void onFailure(@NonNull Call<UploadResultBean> call, @NonNull Throwable t) {
                dismissProgressDialog();
                showErrorResource(R.string.id_photo_upload_fail);
            }
        });

    }


    /**
     * Sends the spec, the saved file name and the environment array as extras to the environment
     * screen.
     */
    private void openEnvironmentVerify(String fileName, int[] environment) {
        Intent intent = new Intent(this, EnvironmentVerifyActivity.class);
        intent.putExtra("spec", spec);
        intent.putExtra("fileName", fileName);
        intent.putExtra("results", environment);
        startActivity(intent);
    }

    /**
     * The cast assumes an Activity context; the only caller passes this activity.
     */
    private boolean isActivityAlive(Context context) {
        Activity activity = (Activity) context;
        return !(activity.isDestroyed() || activity.isFinishing());
    }

    /**
     * Skips the dialog once the activity is finishing or destroyed, so a late callback does not
     * touch a window that is going away.
     */
    private void dismissProgressDialog() {
        if (isActivityAlive(this)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * A response body with a null result counts as a failed photo. Otherwise the result and spec
     * go to PreviewActivity, and this activity stays on the back stack.
     */
    private void handleUploadResult(UploadResultBean uploadResult) {
        if (uploadResult.getResult() == null) {
            dismissProgressDialog();
            showErrorResource(R.string.id_photo_fail_tip);
        } else {
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra("result", uploadResult.getResult());
            intent.putExtra("spec", spec);
            startActivity(intent);
        }
    }

    /**
     * The preview is restarted before the toast so the user can retake right away; showError does
     * the same with a literal message.
     */
    private void showErrorResource(int resId) {
        //恢复拍摄预览
        cameraView.refreshCamera();
        LogUtil.toast(getString(resId));
    }

    private void showError(String tip) {
        //恢复拍摄预览
        cameraView.refreshCamera();
        LogUtil.toast(tip);
    }

    /**
     * Each of the first seven values must be strictly below its own limit. For example, 29 at
     * index 0 passes and 30 fails. The array needs at least seven entries or this throws.
     */
    private boolean isEnvironmentOk(int[] environment) {
        //环境如果不满足条件直接返回
        return environment[0] < 30
                && environment[1] < 40
                && environment[2] < 35
                && environment[3] < 20
                && environment[4] < 60
                && environment[5] < 60
                && environment[6] < 101;
    }

    /**旋转生成的图片，缩放图片使最大边不超过maxEdge */
    private Bitmap rotateAndScale(Bitmap bitmap, int maxEdge, int source) {
        // Rotation and scaling go into one matrix that createBitmap applies in a single filtered
        // pass; gallery images only get the scale.
        Matrix matrix = new Matrix();
        if (source == 0) {
            matrix.postRotate(cameraView.getDegree());
        }
        int originWidth = bitmap.getWidth();
        int originHeight= bitmap.getHeight();

        if (originWidth > maxEdge || originHeight > maxEdge) {
            //如果最大边大于设定最大宽度，
            int finalWidth;//最终宽度
            int finalHeight;//最终高度
            // The longer side is set to maxEdge and the other side is scaled to match, truncated
            // by integer division. For example, 3000x4000 with a max of 2000 becomes 1500x2000, a
            // scale of 0.5 on both axes. Square images take the else branch.
            if (originHeight > originWidth) {
                //根据最大的边与最大边的比例，计算出最终的另一边的大小
                finalWidth = originWidth * maxEdge / originHeight;
                finalHeight = maxEdge;
            } else {
                finalHeight = originHeight * maxEdge / originWidth;
                finalWidth = maxEdge;
            }
            matrix.postScale(((float)finalWidth) / originWidth, ((float)finalHeight) / originHeight);
        }

        // The whole source area is passed in, so any rotation or scale in the matrix sets the size
        // of the output bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

}
