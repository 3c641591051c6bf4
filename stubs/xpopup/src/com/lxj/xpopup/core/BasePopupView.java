// Stand-in for XPopup 2.x (com.lxj:xpopup, not served by the registry): the popup base view. It inflates its
// getImplLayoutId() into its container on first show, calls onCreate() once, and shows itself in a full-screen
// Dialog (field `dialog`) over a shadow; dismiss() closes that window again.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.lxj.xpopup.enums.PopupStatus;

public abstract class BasePopupView extends FrameLayout implements LifecycleOwner {
    public PopupInfo popupInfo;
    public PopupStatus popupStatus = PopupStatus.Dismiss;
    public FullScreenDialog dialog;
    protected boolean isCreated = false;
    private Runnable dismissWithRunnable;
    private final LifecycleRegistry lifecycleRegistry;

    public BasePopupView(@NonNull Context context) {
        super(context);
        lifecycleRegistry = new LifecycleRegistry(this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /** The layout of the popup's own content; 0 means none. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** The container the implementation layout goes into (set by CenterPopupView / BottomPopupView). */
    protected ViewGroup getImplContainer() {
        return this;
    }

    public View getPopupImplView() {
        ViewGroup container = getImplContainer();
        return container == this || container.getChildCount() == 0 ? getChildAt(0) : container.getChildAt(0);
    }

    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Inflates the implementation layout into the container. */
    protected void addInnerContent() {
        int layoutId = getImplLayoutId();
        if (layoutId == 0) return;
        ViewGroup container = getImplContainer();
        container.addView(LayoutInflater.from(getContext()).inflate(layoutId, container, false));
    }

    private void init() {
        if (popupInfo == null) popupInfo = new PopupInfo();
        // The shadow is always drawn, in one fixed colour, and appears at once; XPopup fades it in
        // and lets the Builder turn it off.
        setBackgroundColor(0x7F000000);
        if (!isCreated) {
            isCreated = true;
            addInnerContent();
            onCreate();
            moveTo(Lifecycle.State.CREATED);
        }
    }

    public BasePopupView show() {
        Activity activity = getActivity();
        if (activity != null && activity.isFinishing()) return this;
        if (popupStatus == PopupStatus.Showing || popupStatus == PopupStatus.Show) return this;
        popupStatus = PopupStatus.Showing;
        init();
        if (dialog == null) {
            dialog = new FullScreenDialog(getContext()).setContent(this);
            dialog.setOnDismissListener(d -> {
                // the window was closed from outside dismiss() (e.g. dialog.dismiss()): finish the dismissal
                if (popupStatus != PopupStatus.Dismiss) {
                    popupStatus = PopupStatus.Dismissing;
                    doAfterDismiss();
                }
            });
        }
        beforeShow();
        dialog.show();
        // No show animation runs here, so the status goes from Showing to Show and onShow() is
        // called before show() returns; XPopup animates the popup in and calls onShow() only after
        // that animation.
        doAfterShow();
        return this;
    }

    protected void beforeShow() {
    }

    protected void doAfterShow() {
        popupStatus = PopupStatus.Show;
        moveTo(Lifecycle.State.RESUMED);
        onShow();
    }

    public void dismiss() {
        if (popupStatus == PopupStatus.Dismissing || popupStatus == PopupStatus.Dismiss) return;
        popupStatus = PopupStatus.Dismissing;
        clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
        // The popup closes at once, so onDismiss() and any dismissWith runnable run before
        // dismiss() returns; XPopup first plays the dismiss animation and runs them after it.
        doAfterDismiss();
    }

    public void dismissWith(Runnable runnable) {
        this.dismissWithRunnable = runnable;
        dismiss();
    }

    public void delayDismiss(long delay) {
        postDelayed(this::dismiss, delay < 0 ? 0 : delay);
    }

    protected void doAfterDismiss() {
        if (popupStatus == PopupStatus.Dismiss) return;
        popupStatus = PopupStatus.Dismiss;
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        moveTo(Lifecycle.State.CREATED);
        onDismiss();
        Runnable r = dismissWithRunnable;
        dismissWithRunnable = null;
        if (r != null) r.run();
    }

    public void toggle() {
        if (isShow()) dismiss();
        else show();
    }

    public boolean isShow() {
        return popupStatus != PopupStatus.Dismiss;
    }

    public boolean isDismiss() {
        return popupStatus == PopupStatus.Dismiss;
    }

    /** Called once, after the implementation layout is inflated. */
    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    public void destroy() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            if (dialog.isShowing()) dialog.dismiss();
            dialog.contentView = null;
            dialog = null;
        }
        onDestroy();
    }

    protected void onDestroy() {
        if (lifecycleRegistry.getCurrentState() != Lifecycle.State.INITIALIZED) moveTo(Lifecycle.State.DESTROYED);
    }

    private void moveTo(Lifecycle.State state) {
        if (lifecycleRegistry.getCurrentState() != Lifecycle.State.DESTROYED) lifecycleRegistry.setCurrentState(state);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a tap on the shadow (outside the popup's content) dismisses it when dismissOnTouchOutside
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View content = getPopupImplView();
            Rect rect = new Rect();
            if (content != null) content.getGlobalVisibleRect(rect);
            if (content == null || !rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                if (popupInfo != null && Boolean.TRUE.equals(popupInfo.isDismissOnTouchOutside)) dismiss();
            }
        }
        return true;
    }
}
