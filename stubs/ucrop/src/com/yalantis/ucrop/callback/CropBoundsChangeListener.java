// Stand-in for uCrop >= 2.2.1 (com.github.yalantis:ucrop, not served by the registry): tells the overlay the crop
// aspect ratio of the image view.
package com.yalantis.ucrop.callback;

public interface CropBoundsChangeListener {
    void onCropAspectRatioChanged(float cropRatio);
}
