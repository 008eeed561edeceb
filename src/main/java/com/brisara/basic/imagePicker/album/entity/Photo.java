package com.brisara.basic.imagePicker.album.entity;

import android.net.Uri;

import java.util.Objects;

/**
 * One picked or listed media item; the capture tile of a grid is a Photo with cameraEnable set and
 * no uri or path. Two Photos are equal when they name the same uri and path.
 */
public class Photo {
    public Uri uri;
    public String path;
    public boolean cameraEnable;

    public Photo(Uri uri, String path) {
        this.uri = uri;
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Photo)) return false;
        Photo photo = (Photo) o;
        // cameraEnable is part of equality, so the capture tile never equals a real item. Fields
        // are public and mutable; changing one while the Photo is a hash key breaks the lookup.
        return cameraEnable == photo.cameraEnable && Objects.equals(uri, photo.uri) && Objects.equals(path, photo.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uri, path, cameraEnable);
    }
}
