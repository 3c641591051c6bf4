package com.cymezo.institute;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's camera (test and ./start set-up, registered in robolectric.properties): a phone's back and front camera
 * on Robolectric's ShadowCamera. A started preview sends a frame to the preview callback and texture; the shutter
 * delivers a JPEG of the picture size and rotation set in the parameters, showing {@link #scene}. Callbacks arrive
 * on the looper of the calling thread (the main looper when it has none), as android.hardware.Camera's do.
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {

    /** What is in front of the lens, upright; a grey wall when null. */
    public static Bitmap scene;

    /** Previews started so far: a test waits for its screen's preview before the shutter, as a user does. */
    public static volatile int previews;

    @RealObject private Camera camera;
    private boolean oneShot;
    private SurfaceTexture texture;

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    /** Camera 0 faces back (sensor at 90 degrees), camera 1 front (270), as on most phones. */
    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = cameraId == 0 ? 90 : 270;
        info.canDisableShutterSound = true;
    }

    /** A phone camera's sizes and white balance on Robolectric's default parameters. */
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("whitebalance-values") == null) {
            parameters.set("preview-size-values", "1920x1080,1280x960,1280x720,800x600,640x480,320x240");
            parameters.set("picture-size-values", "1920x1080,1600x1200,1280x960,1280x720,800x600,640x480");
            parameters.set("preview-size", "1280x960");
            parameters.set("picture-size", "1600x1200");
            parameters.set("whitebalance-values", "auto,incandescent,fluorescent,daylight,cloudy-daylight");
            parameters.set("whitebalance", "auto");
        }
        return parameters;
    }

    @Implementation
    protected void setPreviewTexture(SurfaceTexture surfaceTexture) {
        texture = surfaceTexture;
    }

    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        super.setOneShotPreviewCallback(cb);
        oneShot = cb != null;
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        oneShot = false;
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        previews++;
        Camera.Size size = getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        later(() -> {
            if (!isPreviewing()) return;
            if (texture != null) {
                ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                        ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
            }
            invokePreviewCallback(frame);
            if (oneShot) setOneShotPreviewCallback(null);
        });
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    /** Like a phone, stops the preview; the app starts it again. */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        if (!isPreviewing()) throw new RuntimeException("takePicture failed");
        Camera.Parameters parameters = getParameters();
        String rotation = parameters.get("rotation");
        byte[] picture = picture(parameters.getPictureSize(), rotation == null ? 0 : Integer.parseInt(rotation));
        stopPreview();
        later(() -> {
            if (shutter != null) shutter.onShutter();
            if (raw != null) raw.onPictureTaken(null, camera);
            if (postview != null) postview.onPictureTaken(null, camera);
            if (jpeg != null) jpeg.onPictureTaken(picture, camera);
        });
    }

    /** The scene filling a picture of [size], turned by the sensor [rotation] (90 or 270: upright and portrait). */
    private static byte[] picture(Camera.Size size, int rotation) {
        boolean turned = rotation == 90 || rotation == 270;
        int width = turned ? size.height : size.width;
        int height = turned ? size.width : size.height;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(150, 140, 130));
        if (scene != null) {
            float scale = Math.max((float) width / scene.getWidth(), (float) height / scene.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - scene.getWidth() * scale) / 2, (height - scene.getHeight() * scale) / 2);
            canvas.drawBitmap(scene, matrix, null);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The cameras' recording profiles (CameraView reads them with the camera's options): 480p, 720p and 1080p. */
    @Implements(CamcorderProfile.class)
    public static class Profiles extends ShadowCamcorderProfile {
        private static final int[][] SIZES = {{CamcorderProfile.QUALITY_LOW, 720, 480}, {CamcorderProfile.QUALITY_480P, 720, 480},
                {CamcorderProfile.QUALITY_720P, 1280, 720}, {CamcorderProfile.QUALITY_1080P, 1920, 1080}, {CamcorderProfile.QUALITY_HIGH, 1920, 1080}};

        @Implementation
        protected static boolean hasProfile(int cameraId, int quality) {
            return get(cameraId, quality) != null;
        }

        @Implementation
        protected static CamcorderProfile get(int cameraId, int quality) {
            for (int[] size : SIZES) {
                if (cameraId >= 0 && cameraId < 2 && size[0] == quality) {
                    return createProfile(30, quality, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 8000000, 30,
                            size[1], size[2], MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2);
                }
            }
            return null;
        }
    }

    private static void later(Runnable event) {
        Looper looper = Looper.myLooper();
        new Handler(looper != null ? looper : Looper.getMainLooper()).post(event);
    }
}
