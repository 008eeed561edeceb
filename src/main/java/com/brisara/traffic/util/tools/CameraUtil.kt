/*
 * Starts the system camera so that the photo is written to a Uri chosen here and returned to the
 * caller.
 */
package com.brisara.traffic.util.tools

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import androidx.core.content.FileProvider

import com.brisara.basic.imagePicker.album.UriUtils

object CameraUtil {
    /**
     * Returns null and starts nothing when no app handles ACTION_IMAGE_CAPTURE. Otherwise, the Uri
     * comes from UriUtils on Android 10 and later, from FileProvider on Android 7 to 9, and as a
     * plain file Uri below 7. The caller keeps this Uri to read the photo when the result for
     * requestCode arrives.
     */
    fun startOpenCamera(activity: Activity, requestCode: Int): Uri? {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        var uri: Uri? = null
        if (intent.resolveActivity(activity.applicationContext.packageManager) != null) {
            uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                UriUtils.createImageUri(activity.applicationContext)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val file = UriUtils.createCameraFile(activity.applicationContext)
                // This authority must match a FileProvider declared in the manifest, or
                // getUriForFile throws.
                val authority = activity.applicationContext.packageName + ".FileProvider"
                FileProvider.getUriForFile(activity.applicationContext, authority, file)
            } else {
                Uri.fromFile(UriUtils.createCameraFile(activity.applicationContext))
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            activity.startActivityForResult(intent, requestCode)
        }
        return uri
    }
}
