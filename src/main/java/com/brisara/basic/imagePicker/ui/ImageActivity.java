package com.brisara.basic.imagePicker.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.hjq.toast.ToastUtils;
import com.brisara.basic.imagePicker.album.entity.Photo;
import com.brisara.basic.utils.UriUtils;

import java.io.File;

/**
 * The picker screen: BaseImageActivity's album pages plus the camera. A photo or video is taken
 * into a new MediaStore entry or file (UriUtils.getUri), copied into the app's own folder, and
 * returned as the single result through the same checks as a picked item.
 */
public class ImageActivity extends BaseImageActivity {
    /**
     * The same uri is handed to the camera and read back when the result arrives.
     */
    private Uri captureUri;

    @Override
    public void takePhoto() {
        capture(MediaStore.ACTION_IMAGE_CAPTURE, false, TAKE_PHOTO);
    }

    @Override
    public void takeVideo() {
        capture(MediaStore.ACTION_VIDEO_CAPTURE, true, RECORD_VIDEO);
    }

    private void capture(String action, boolean isVideo, int requestCode) {
        captureUri = UriUtils.getUri(this, isVideo);
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        // Lets the camera app read and write the target when it is a content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("没有可用的相机");
            // With no camera app, the screen closes if it has no album page to fall back to.
            captureEnded();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PHOTO && requestCode != RECORD_VIDEO) {
            return;
        }
        if (resultCode == RESULT_OK && captureUri != null) {
            File file = UriUtils.getFileByUri(this, captureUri, requestCode == RECORD_VIDEO);
            // An empty file counts as a failed capture, as when the camera reports OK without
            // writing anything.
            if (file != null && file.length() > 0) {
                onSingleSelectItem(new Photo(captureUri, file.getAbsolutePath()));
                return;
            }
        }
        // Cancelled or failed capture: the screen stays only when an album page is showing.
        captureEnded();
    }

    /** Without an album page (TAKE and VIDEO modes) there is nothing left to show. */
    private void captureEnded() {
        if (imageFragment == null) {
            finish();
        }
    }
}
