// Stand-in for Umeng Share (com.umeng.umsdk:share-core, not served by the registry): an image to share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final Context context;
    public final int resId;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }
}
