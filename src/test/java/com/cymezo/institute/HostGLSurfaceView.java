/*
 * Replaces GLSurfaceView's rendering with a Handler on a daemon HandlerThread. setRenderer starts
 * the thread, a detach quits it and a later attach starts a new one. Surface callbacks, queueEvent
 * and requestRender all post onto that thread, so the renderer sees surface created, then changed
 * with a first frame, in call order. Frames are drawn only between surfaceCreated and
 * surfaceDestroyed, as tracked by hasSurface.
 */
package com.cymezo.institute;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.View;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's GL rendering for GLSurfaceView (test and ./start set-up, registered in robolectric.properties), in place
 * of GLSurfaceView's EGL thread, which the JVM cannot run: a render thread per attached view runs the renderer on
 * the host surface (onSurfaceCreated, onSurfaceChanged, onDrawFrame on each requested render) and the queued events.
 * GLES20 calls are Robolectric's (ShadowGLES20 and no-op natives), GL10 calls are no-ops.
 */
@Implements(GLSurfaceView.class)
public class HostGLSurfaceView extends HostSurfaceView {

    /**
     * Every GL10 method returns 0 for int, false for boolean and null otherwise, so any GL10 call
     * the renderer makes does nothing.
     */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null);

    @RealObject private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    /**
     * Null while the view is detached; posts made then are dropped, not kept for later.
     */
    private Handler thread;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean hasSurface;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        start();
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The thread started by setRenderer is reused on the first attach; a new one is
                // made only after a detach.
                if (thread == null) start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // quitSafely lets messages already due run before the looper ends.
                thread.getLooper().quitSafely();
                thread = null;
            }
        });
    }

    private void start() {
        HandlerThread glThread = new HandlerThread("GLThread");
        // A daemon thread does not keep the JVM alive when a test ends without detaching the view.
        glThread.setDaemon(true);
        glThread.start();
        thread = new Handler(glThread.getLooper());
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        if (thread != null) thread.post(event);
    }

    @Implementation
    protected void requestRender() {
        if (thread != null) thread.post(this::draw);
    }

    /**
     * Empty because the render thread follows attach and detach instead of resume and pause.
     */
    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
        queueEvent(() -> {
            hasSurface = true;
            renderer.onSurfaceCreated(GL, null);
        });
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        queueEvent(() -> {
            renderer.onSurfaceChanged(GL, w, h);
            draw();
        });
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
        queueEvent(() -> hasSurface = false);
    }

    private void draw() {
        if (hasSurface) renderer.onDrawFrame(GL);
    }
}
