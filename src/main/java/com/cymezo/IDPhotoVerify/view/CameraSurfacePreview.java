/*
 * Shows a live preview through the legacy android.hardware.Camera API on a SurfaceView, with
 * tap-to-focus, capture and front/back switching. When the surface first reports its size, a
 * CameraOpenTask releases any open camera and opens one off the main thread. Back on the main
 * thread it picks preview and picture sizes, sets the display orientation and starts the preview.
 * The IsCameraPreview flag is set once frames arrive and cleared on capture, stop or release; it
 * gates tapping, capturing and switching. Surface destruction and onPause both release the camera.
 */
package com.cymezo.IDPhotoVerify.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.activity.CameraActivity;
import com.cymezo.IDPhotoVerify.model.SweetSize;
import com.cymezo.IDPhotoVerify.util.DisplayUtil;
import com.cymezo.IDPhotoVerify.util.LogUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

@SuppressWarnings({"deprecation", "ConstantConditions"})
public class CameraSurfacePreview extends SurfaceView implements android.hardware.Camera.PreviewCallback, SurfaceHolder.Callback {
    // Message code for the error toast. It is negative so it differs from the animation's radius
    // messages, which start at 0.
    private final static int CAMERA_ERROR_TIP = -235;
    @SuppressWarnings("CanBeFinal")
    private Context mContext;
    private SurfaceHolder holder;
    private Camera camera;
    // The camera id to open: the back-facing id at first, then toggled between 0 and 1 by
    // switchCamera.
    private int cameraPosition = Camera.CameraInfo.CAMERA_FACING_BACK;
    private TakePictureListener mListener;
    // True only after onPreviewFrame receives a non-empty frame. An open camera that has not yet
    // delivered frames does not count as previewing.
    private boolean IsCameraPreview;
    private int degree;
    private Paint mPaint;
    // touchX and touchY are the circle centre from the last tap. mRadius is the radius drawn in
    // onDraw, and 0 hides the circle.
    private float touchX, touchY, mRadius = 0f;
    // Shared by pool threads and the main thread. It is false while a focus-circle animation runs,
    // so a second tap does not start another; the Handler sets it back near the end.
    boolean canBeNext = true;
    int finalRadius = 0;
    int speed = 20;
    // Surface height/width from the last surfaceChanged, reused by switchCamera; 1.667 until the
    // first one.
    double DisplayRatio = 1.667;
    private ThreadPoolExecutor mExecutor;

    public int getDegree() {
        LogUtil.debug("degree: " + degree);
        return degree;
    }

    public CameraSurfacePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#FFFFFF"));
        mPaint.setStyle(Paint.Style.STROKE);
        mContext = context;
        mPaint.setStrokeWidth(DisplayUtil.dp2px(mContext, 3));
        finalRadius = DisplayUtil.dp2px(mContext, 50);
        mExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        holder = getHolder();
        holder.addCallback(this);
        // Push buffers were required for camera preview on old Android versions; newer ones ignore
        // this call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // SurfaceView skips onDraw by default; without this line the focus circle would never be
        // drawn.
        setWillNotDraw(false);
    }

    private Handler mHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.debug("what: " + msg.what);
            // msg.what is the radius in pixels. Past finalRadius - 20 the animation ends: the
            // circle is hidden and a new tap may animate. With finalRadius 150 and 6 px steps, 126
            // is the last radius drawn and 132 clears it.
            if (msg.what > finalRadius - 20) {
                canBeNext = true;
                mRadius = 0f;
                invalidate();
            } else {
                mRadius = msg.what;
                invalidate();
            }
            if (msg.what == CAMERA_ERROR_TIP) {
                LogUtil.showToast(mContext.getString(R.string.camera_surface_view_error_tip));
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Until preview frames are flowing, a tap only shows the error toast.
                if (holder == null || camera == null || !IsCameraPreview) {
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        LogUtil.showToast(mContext.getString(R.string.camera_surface_view_error_tip));
                    }
                    break;
                }
                // A null callback starts focusing without reporting the result.
                camera.autoFocus(null);
                touchX = event.getRawX();
                touchY = event.getRawY();

                // 在后台逐步增大半径，绘制对焦圆圈动画
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Tasks submitted while an animation runs see canBeNext false and return
                        // at once.
                        if (canBeNext) {
                            canBeNext = false;
                            try {
                                // num is the step count for about 500 ms, and randomNum is the
                                // radius added per step. For example, speed 20 gives 25 steps, and
                                // finalRadius 150 gives 6 px per step.
                                int num = 500 / speed;
                                int randomNum = finalRadius / num;
                                for (int i = 0; i < finalRadius; i += randomNum) {
                                    mHandle.obtainMessage(i).sendToTarget();
                                    Thread.sleep(speed);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtil.debug("onDraw");
        canvas.drawCircle(touchX, touchY, mRadius, mPaint);
    }

    public void onResume() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.debug("==surfaceCreated==");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.debug("==surfaceDestroyed==");
        // The camera is released here so it does not outlive the surface it previews into.
        releaseCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.debug("==surfaceChanged==");
        // Only the first size report opens a camera; later size changes keep the camera that is
        // already open.
        if (camera == null) {
            // Rounded to 3 places. A 1080x1920 portrait surface gives 1.778, which matches a
            // preview size such as 1920x1080 whose width/height is also 1.778.
            double ratio = new BigDecimal((double) height / width).setScale(3, RoundingMode.HALF_UP).doubleValue();
            DisplayRatio = ratio;
            LogUtil.debug("ratio3: " + ratio);
            new CameraOpenTask(ratio).execute(new Integer[]{cameraPosition});
        }
    }

    // Sorts the list in place, widest first, and pairs each size with its width/height ratio.
    // getSweetSize then picks the closest ratio.
    private Camera.Size getSuitablePreviewSize(List<Camera.Size> sizes, double ratio) {
        Collections.sort(sizes, new CameraSizeComparator());
        List<SweetSize> ratios = new ArrayList<>();
        for (int i = 0; i < sizes.size(); i++) {
            double ratio1 = ratioSize(sizes.get(i));
            ratios.add(new SweetSize(ratio1, sizes.get(i)));
        }
        return getSweetSize(ratios, ratio);
    }

    // Reuses SweetSize to hold each size's distance from the target ratio, then sorts ascending.
    // The sort is stable, so among equally close sizes the widest wins. Example: target 1.778 with
    // 1920x1080 (distance 0) and 1440x1080 (0.445) picks 1920x1080. An empty list makes get(0)
    // throw.
    private Camera.Size getSweetSize(List<SweetSize> ratios, double ratio) {
        List<SweetSize> validRatios = new ArrayList<>();
        for (int i = 0; i < ratios.size(); i++) {
            double value = Math.abs(ratios.get(i).getRatio() - ratio);
            validRatios.add(new SweetSize(value, ratios.get(i).getSize()));
        }
        Collections.sort(validRatios, new SweetSizeComparator());
        return validRatios.get(0).getSize();
    }

    // Rounded to 3 places like the surface ratio, so matching shapes give a distance of exactly 0.
    private double ratioSize(Camera.Size data) {
        double ratio = (double) data.width / data.height;
        return new BigDecimal(ratio).setScale(3, RoundingMode.HALF_UP).doubleValue();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        IsCameraPreview = data != null && data.length > 0;
        LogUtil.debug("data: " + data.length);
    }

    private class SweetSizeComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareRatio((SweetSize) lhs, (SweetSize) rhs);
        }

        public int compareRatio(SweetSize lhs, SweetSize rhs) {
            if (lhs.getRatio() == rhs.getRatio()) {
                return 0;
            } else {
                return lhs.getRatio() > rhs.getRatio() ? 1 : -1;
            }
        }
    }

    // Orders by width, widest first; sizes of equal width compare as equal whatever their height.
    private class CameraSizeComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareWidth((Camera.Size) lhs, (Camera.Size) rhs);
        }

        public int compareWidth(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else {
                return lhs.width > rhs.width ? -1 : 1;
            }
        }
    }

    // Picks 1280x768 when it is offered; otherwise it takes the size at the middle index of the
    // list as given, e.g. index 3 of 7. An empty list gives null.
    private Camera.Size getSuitableSize(List<Camera.Size> sizes) {
        int minSizeIndex = sizes.size() / 2;
        Camera.Size minSize = null;
        for (int i = 0; i < sizes.size(); i++) {
            if (sizes.get(i).width == 1280 && sizes.get(i).height == 768) {
                minSize = sizes.get(i);
                break;
            } else {
                minSize = i == minSizeIndex ? sizes.get(i) : minSize;
            }
        }
        return minSize;
    }

    // Opening runs in doInBackground. Releasing the old camera happens on the main thread in
    // onPreExecute, and configuring the new one in onPostExecute.
    private class CameraOpenTask extends AsyncTask {
        double ratio;

        public CameraOpenTask(double ratio) {
            this.ratio = ratio;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The held camera is freed first, because Camera.open fails while another client holds
            // the camera.
            releaseCamera();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return openCamera((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            configureCamera((Camera) o);
        }

        /**
         * Also stores the result in the outer camera field. Returns null when the task was
         * cancelled or Camera.open threw.
         */
        protected Camera openCamera(Integer... params) {
            if (!isCancelled()) {
                try {
                    camera = Camera.open(params[0]);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return null;
                }
                if (camera != null) {
                    return camera;
                }
            }
            return null;
        }

        protected void configureCamera(Camera camera) {
            super.onPostExecute(camera);
            if (camera == null) {
                LogUtil.showToast(getContext().getString(R.string.view_camera_surface_failed));
                // A failed open finishes the hosting CameraActivity, if that is the context, since
                // it has no preview to show.
                if (mContext instanceof CameraActivity) {
                    ((CameraActivity) mContext).finish();
                    LogUtil.debug("it`s CameraActivity reference");
                }
            } else if (holder == null) {
                LogUtil.showToast(getContext().getString(R.string.view_camera_surface_failed));
            } else {
                Camera.Parameters parameters = camera.getParameters();
                //更改设置
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                parameters.set("orientation", "portrait");
                // The back camera gets plain auto focus here, and further down continuous-picture
                // focus replaces it wherever supported. Front cameras keep zoom at 0.
                if (cameraPosition == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    parameters.setFocusMode("auto");
                } else {
                    if (parameters.isZoomSupported())
                        parameters.setZoom(0);
                }
                List<Camera.Size> supportsSizes = parameters.getSupportedPreviewSizes();
                // The preview size follows the surface's shape; the picture size is chosen
                // separately.
                Camera.Size size = getSuitablePreviewSize(supportsSizes, ratio);
                parameters.setPreviewSize(size.width, size.height);
                LogUtil.debug("width: " + size.width + " height: " + size.height);
                List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
                Camera.Size size1 = getSuitableSize(sizes);
                LogUtil.debug("size: " + size1.width + " " + size1.height);
                parameters.setPictureSize(size1.width, size1.height);
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                // Any running autofocus is cancelled before setParameters applies the new focus
                // mode. Orientation and preview start follow so the preview begins with the final
                // settings.
                camera.cancelAutoFocus();
                camera.setParameters(parameters);
                setOrientation(camera, cameraPosition);
                startPreview();
            }
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private void setOrientation(Camera camera,int cameraId){
        @SuppressWarnings("SuspiciousNameCombination")
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId,info);
        int rotation = getDisplayRotation();
        int degree = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
            // The front camera's result is mirrored: sensor 270 at display rotation 0 gives 270,
            // then (360-270)%360 = 90. A back sensor at 90 with rotation 90 gives (90-90+360)%360
            // = 0.
            degree = (info.orientation + rotation) % 360;
            degree = (360 - degree) % 360;
        }else{
            degree = (info.orientation - rotation + 360) % 360;
        }
        // getDegree reports this raw sensor orientation, not the value passed to
        // setDisplayOrientation.
        this.degree = info.orientation;
        camera.setDisplayOrientation(degree);
    }

    // Maps the Surface rotation constant to degrees; any other value counts as 0.
    private int getDisplayRotation() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()){
            case Surface.ROTATION_0 :
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    // Sorts widest first and returns the first size wider than minWidth whose shape is near 1.3.
    // If none qualifies, the loop ends on the narrowest size; an empty list gives null.
    private Camera.Size getPreviewSize(List<Camera.Size> sizes, int minWidth) {
        Collections.sort(sizes, new CameraSizeComparator());
        Camera.Size pictureSize = null;
        for (int i = 0; i < sizes.size(); i++) {
            pictureSize = sizes.get(i);
            if (pictureSize.width > minWidth && equalRate(pictureSize, 1.3f)) {
                break;
            }
        }
        return pictureSize;
    }

    // With a tolerance of 0.2, 1280x960 (1.333) matches 1.3 and 1920x1080 (1.778) does not.
    private boolean equalRate(Camera.Size s, float rate) {
        float r = (float) (s.width) / (float) (s.height);
        return Math.abs(r - rate) <= 0.2;
    }

    public void onPause() {
        releaseCamera();
        if (mListener != null) {
            // With the listener gone, a picture that completes after pausing reaches no one.
            mListener = null;
        }
    }


    public void takePicture(TakePictureListener listener) {
        mListener = listener;
        if (camera == null || !IsCameraPreview) {
            if (mListener != null) {
                mListener.onFailed();
            }
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                LogUtil.showToast(mContext.getString(R.string.camera_surface_view_error_tip));
            }
        } else {
            LogUtil.info("==takePicture==");
            try {
                // Only the JPEG callback is passed, so the listener receives compressed image
                // bytes.
                camera.takePicture(null, null, pictureCallback);
            } catch (RuntimeException e) {
                if (mListener != null) {
                    mListener.onFailed();
                }
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    LogUtil.showToast("拍照失败");
                }
            }
        }
    }

    /** What a screen hears from this preview: the picture taken (null when it failed), focus. */
    public interface OnCameraStatusListener {
        void onCameraStopped(byte[] data);

        void onAutoFocus(boolean success);

        void onTouchFocus(Camera camera);
    }

    private OnCameraStatusListener statusListener;

    public void setOnCameraStatusListener(OnCameraStatusListener listener) {
        statusListener = listener;
    }

    /** Takes a picture and hands it to the status listener's onCameraStopped. */
    public void takePicture() {
        takePicture(new TakePictureListener() {
            @Override
            public void onSuccess(byte[] data) {
                if (statusListener != null) {
                    statusListener.onCameraStopped(data);
                }
            }

            @Override
            public void onFailed() {
                if (statusListener != null) {
                    statusListener.onCameraStopped(null);
                }
            }
        });
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The platform stops the preview after a capture, so the flag and frame callback are
            // cleared. startPreview must run again to show live frames.
            IsCameraPreview = false;
            camera.setPreviewCallback(null);
            if (mListener != null) {
                if (data != null && data.length > 0) {
                    mListener.onSuccess(data);
                } else {
                    mListener.onFailed();
                }
            }

        }
    };



    @SuppressWarnings("EmptyMethod")
    Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {

        }
    };

    @SuppressWarnings({"EmptyMethod", "deprecation"})
    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

        }
    };

    public void startPreview() {
        LogUtil.debug("===startPreview==");
        // The error goes through mHandle, so the toast appears on the main thread whatever thread
        // calls this.
        if (holder == null || holder.getSurface() == null || camera == null) {
            IsCameraPreview = false;
            mHandle.obtainMessage(CAMERA_ERROR_TIP).sendToTarget();
        } else {
            try {
                // The display is attached before startPreview, and the frame callback is
                // registered so onPreviewFrame can mark the preview live.
                camera.setPreviewDisplay(holder);
                camera.setPreviewCallback(this);
                camera.startPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
                releaseCamera();
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    LogUtil.showToast("异常错误");
                }
            } catch (IOException e) {
                e.printStackTrace();
                releaseCamera();
            }
        }
    }

    public void stopPreview() {
        // Guarded by the frame flag, so a started preview that never delivered a frame is not
        // stopped here.
        if (IsCameraPreview) {
            camera.stopPreview();
            LogUtil.debug("stopPreview");
            IsCameraPreview = false;
        }
    }

    public interface TakePictureListener {
        void onSuccess(byte[] data);
        void onFailed();
    }

    public void switchCamera() {
        if (android.hardware.Camera.getNumberOfCameras() <= 1) {
            LogUtil.showToast(getResources().getString(R.string.camera_activity_not_find_camera));
        } else {
            if (camera != null && IsCameraPreview) {
                // Toggles between ids 0 and 1, the back and front facing values. It runs only
                // while a preview is live, and the new task releases the old camera first.
                cameraPosition = cameraPosition == 1 ? 0 : 1;
                new CameraOpenTask(DisplayRatio).execute(new Integer[]{cameraPosition});
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped and the frame callback cleared before release, so
            // onPreviewFrame no longer runs for this camera.
            stopPreview();
            IsCameraPreview = false;
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            LogUtil.debug("releaseCamera");
        }
    }
}
