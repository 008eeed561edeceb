// Stand-in for EasyPhotos' Photo (com.huantansheng.easyphotos.models.album.entity): a picked
// picture's file path.
package com.huantansheng.easyphotos.models.album.entity;

public class Photo {
    public String path;

    public Photo(String path) {
        this.path = path;
    }
}
