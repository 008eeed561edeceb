// Stand-in for EasyPhotos (com.huantansheng.easyphotos), an album picker the registry doesn't
// serve: createAlbum(...) returns an AlbumBuilder that picks pictures with the system's picker.
package com.huantansheng.easyphotos;

import androidx.fragment.app.Fragment;

import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {
    /** The camera and GIF switches and the image engine have no use with the system picker. */
    public static AlbumBuilder createAlbum(Fragment fragment, boolean showCamera, boolean showGif, ImageEngine engine) {
        return new AlbumBuilder(fragment);
    }
}
