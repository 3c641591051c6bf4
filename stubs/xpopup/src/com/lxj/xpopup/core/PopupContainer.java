// Stand-in for XPopup 2.x (com.lxj:xpopup, not served by the registry): the frame that holds a popup's content and
// keeps it within the popup's maximum width.
package com.lxj.xpopup.core;

import android.content.Context;
import android.widget.FrameLayout;

class PopupContainer extends FrameLayout {
    int maxWidth;

    PopupContainer(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // content that asks for match_parent fills the allowed width; other content is only capped by it
        boolean fillWidth = getChildCount() > 0 && getChildAt(0).getLayoutParams().width == LayoutParams.MATCH_PARENT;
        if (maxWidth > 0) widthMeasureSpec = clamp(widthMeasureSpec, maxWidth, fillWidth);
        // content of a fixed width wider than that is laid out within it
        if (maxWidth > 0 && getChildCount() > 0) {
            MarginLayoutParams lp = (MarginLayoutParams) getChildAt(0).getLayoutParams();
            int room = MeasureSpec.getSize(widthMeasureSpec) - lp.leftMargin - lp.rightMargin;
            if (lp.width > room) lp.width = room;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static int clamp(int spec, int max, boolean fill) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        int limit = mode == MeasureSpec.UNSPECIFIED ? max : Math.min(size, max);
        return MeasureSpec.makeMeasureSpec(limit, fill ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
    }
}
