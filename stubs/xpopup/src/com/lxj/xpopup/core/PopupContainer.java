// Stand-in for XPopup 2.x (com.lxj:xpopup, not served by the registry): the frame that holds a popup's content and
// keeps it within the popup's maximum width and height.
package com.lxj.xpopup.core;

import android.content.Context;
import android.widget.FrameLayout;

class PopupContainer extends FrameLayout {
    int maxWidth;
    int maxHeight;

    PopupContainer(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxWidth > 0) widthMeasureSpec = clamp(widthMeasureSpec, maxWidth);
        if (maxHeight > 0) heightMeasureSpec = clamp(heightMeasureSpec, maxHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static int clamp(int spec, int max) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        if (mode == MeasureSpec.UNSPECIFIED) return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        return MeasureSpec.makeMeasureSpec(Math.min(size, max), mode);
    }
}
