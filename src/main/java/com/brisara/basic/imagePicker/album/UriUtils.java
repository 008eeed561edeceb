package com.brisara.basic.imagePicker.album;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The picker's camera targets for a photo: the base library's UriUtils with isVideo false.
 */
public class UriUtils extends com.brisara.basic.utils.UriUtils {

    /** A new MediaStore image entry (Android Q and later) for the camera to write to. */
    public static Uri createImageUri(Context context) {
        // False asks the base class for a photo target instead of a video one; the same holds for
        // the file variant below.
        return createCameraUri(context, false);
    }

    /** A new .jpg file under DCIM/Camera (or the app's pictures folder) for the camera. */
    public static File createCameraFile(Context context) {
        return createCameraFile(context, false);
    }
}
