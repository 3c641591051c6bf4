// Stand-in for XPopup 2.x (com.lxj:xpopup, not served by the registry): a popup whose content sits in the centre
// of the screen, at most 80% of the screen wide unless maxWidth says otherwise.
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
        PopupContainer c = (PopupContainer) centerPopupContainer;
        c.maxWidth = getMaxWidth();
        c.maxHeight = getMaxHeight();
        super.addInnerContent();
    }

    @Override
    protected int getMaxWidth() {
        int max = super.getMaxWidth();
        return max == 0 ? (int) (getResources().getDisplayMetrics().widthPixels * 0.8f) : max;
    }
}
