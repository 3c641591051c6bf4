// Stand-in for XPopup 2.x (com.lxj:xpopup, not served by the registry): a popup whose content sits in the centre
// of the screen, at most 80% of the screen wide.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class CenterPopupView extends BasePopupView {
    protected FrameLayout centerPopupContainer;
    protected int bindLayoutId;
    protected int bindItemLayoutId;

    public CenterPopupView(@NonNull Context context) {
        super(context);
        centerPopupContainer = new PopupContainer(context);
        addView(centerPopupContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected ViewGroup getImplContainer() {
        return centerPopupContainer;
    }

    @Override
    protected void addInnerContent() {
        ((PopupContainer) centerPopupContainer).maxWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
        super.addInnerContent();
    }
}
