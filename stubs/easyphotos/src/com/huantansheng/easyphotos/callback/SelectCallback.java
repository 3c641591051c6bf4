// Stand-in for EasyPhotos 2.4.x (com.github.HuanTanSheng:EasyPhotos, not served by the registry): receives the
// photos picked in the album.
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public abstract class SelectCallback {
    public abstract void onResult(ArrayList<Photo> photos, boolean isOriginal);
}
