// Stand-in for EasyPhotos' SelectCallback (com.huantansheng.easyphotos.callback): told the picked
// photos (isOriginal is always false here), or that the pick was cancelled.
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public abstract class SelectCallback {
    public abstract void onResult(ArrayList<Photo> photos, boolean isOriginal);

    public abstract void onCancel();
}
