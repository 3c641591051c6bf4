// Stand-in for uCrop >= 2.2.1 (com.github.yalantis:ucrop, not served by the registry): the outcome of
// cropAndSaveImage: the output Uri, the crop's offset in the source image and the written image's size.
package com.yalantis.ucrop.callback;

import android.net.Uri;

public interface BitmapCropCallback {
    void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(Throwable t);
}
