/*
 * Shadows SurfaceView so that its holder gets a Surface whose life follows the view tree.
 * getHolder lazily makes one Holder per view and registers it for attach and detach events.
 * Attaching adds a pre-draw listener. Each pre-draw pass then either tears the surface down, when
 * the view is hidden or zero-sized, or creates it and reports size changes to the registered
 * callbacks. Detaching removes the listener and destroys the surface.
 */
package com.cymezo.institute;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import java.util.ArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's window surfaces for SurfaceView (test and ./start set-up, registered in robolectric.properties): as a
 * phone's window does, a shown and laid-out SurfaceView gets a Surface before it is drawn (surfaceCreated, then
 * surfaceChanged with its size), which is destroyed when the view is hidden or leaves the window.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {

    @RealObject private SurfaceView view;
    /**
     * Made on the first getHolder call and kept for the view's life, so callbacks added to it stay
     * registered across detach and re-attach.
     */
    private Holder holder;

    @Implementation
    protected SurfaceHolder getHolder() {
        // The null check makes the attach listener register only once, however often getHolder is
        // called.
        if (holder == null) {
            holder = new Holder();
            view.addOnAttachStateChangeListener(holder);
        }
        return holder;
    }

    private class Holder extends FakeSurfaceHolder implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
        private Surface surface;
        private int width;
        private int height;

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            // The origin is fixed at 0,0 and the size is 0 x 0 until the first pre-draw and after
            // destroy. For example, a laid-out 300 x 400 view gives Rect(0, 0, 300, 400).
            return new Rect(0, 0, width, height);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // The surface waits for pre-draw rather than attach, because only then has layout
            // given the view its size.
            view.getViewTreeObserver().addOnPreDrawListener(this);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
            // No pre-draw passes come once detached, so the surface is destroyed here.
            destroy();
        }

        @Override
        public boolean onPreDraw() {
            // Returning true still lets the draw go ahead; only the surface is dropped.
            if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
                destroy();
                return true;
            }
            if (surface == null) {
                surface = ReflectionHelpers.callConstructor(Surface.class);
                // Iterating over a copy lets a callback add or remove callbacks during dispatch
                // without disturbing the loop.
                for (Callback callback : new ArrayList<>(getCallbacks())) callback.surfaceCreated(this);
            }
            // Right after creation width and height are still 0, so the first pass always follows
            // surfaceCreated with surfaceChanged. Later passes fire it only on a real change, such
            // as 300 x 400 to 300 x 500.
            if (width != view.getWidth() || height != view.getHeight()) {
                width = view.getWidth();
                height = view.getHeight();
                for (Callback callback : new ArrayList<>(getCallbacks())) callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
            }
            return true;
        }

        private void destroy() {
            // With no surface this does nothing, so calls from both detach and hidden pre-draws
            // send surfaceDestroyed at most once.
            if (surface == null) return;
            for (Callback callback : new ArrayList<>(getCallbacks())) callback.surfaceDestroyed(this);
            surface = null;
            // Zeroing the size makes the next creation count as a change and report surfaceChanged
            // again.
            width = 0;
            height = 0;
        }
    }
}
