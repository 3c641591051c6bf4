// Stand-in for uCrop >= 2.2.1 (com.github.yalantis:ucrop, not served by the registry): tells the image view the
// overlay's crop rectangle.
package com.yalantis.ucrop.callback;

import android.graphics.RectF;

public interface OverlayViewChangeListener {
    void onCropRectUpdated(RectF cropRect);
}
