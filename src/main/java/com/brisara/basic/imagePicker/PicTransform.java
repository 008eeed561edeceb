/*
 * Turns picked photos into file paths and hands them to a callback. On Android 10 (Q) and later,
 * an AsyncTask copies each photo's content Uri into a new file in the app's external image folder
 * and, back on the main thread, reports the copied paths. Earlier versions report each Photo's own
 * path at once, on the calling thread. pathList is filled in the background and read in
 * onPostExecute, which runs only after doInBackground ends.
 */
package com.brisara.basic.imagePicker;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.brisara.basic.BaseApplication;
import com.brisara.basic.imagePicker.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PicTransform {
    private OnTransformResultCallBack onTransformResultCallBack;
    private List<Photo> localMediaList;

    public PicTransform(List<Photo> localMediaList, OnTransformResultCallBack onTransformResultCallBack) {
        this.localMediaList = localMediaList;
        this.onTransformResultCallBack = onTransformResultCallBack;
    }

    public void start() {
        // Shared by the background loop and onPostExecute; its order follows the input list.
        List<String> pathList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new AsyncTask<List<Photo>, Object, List<Photo>>() {
                @Override
                protected List<Photo> doInBackground(List<Photo>[] lists) {
                    for (int i = 0; i < lists.length; i++) {
                        List<Photo> list = lists[i];
                        for (int j = 0; j < list.size(); j++) {
                            File file = convertFile(list.get(j).uri);
                            // If the copy fails, convertFile returns null and the photo is skipped.
                            if (file != null) {
                                pathList.add(file.getAbsolutePath());
                            }
                        }
                    }
                    // The returned list only passes through to onPostExecute; the callback reports
                    // pathList instead.
                    return lists[0];
                }

                @Override
                protected void onPostExecute(List<Photo> localMedia) {
                    super.onPostExecute(localMedia);
                    onTransformResultCallBack.onTransformResult(pathList);
                }
            }.execute(localMediaList);
        } else {
            for (int i = 0; i < localMediaList.size(); i++) {
                pathList.add(localMediaList.get(i).path);
            }
            onTransformResultCallBack.onTransformResult(pathList);
        }
    }

    /**
     * Copies one content Uri into a new uniquely named .jpg file and returns it, or returns null
     * after deleting any partial file when opening, reading or writing throws.
     */
    public static File convertFile(Uri uri) {
        File newDir = BaseApplication.application.getExternalFilesDir("image");
        if (!newDir.exists()) {
            newDir.mkdir();
        }
        File file = null;
        try {
            // A random UUID name keeps each copy from overwriting an earlier one.
            file = new File(newDir.getAbsolutePath() + File.separator + UUID.randomUUID().toString() + ".jpg");
            InputStream inputStream = BaseApplication.application.getContentResolver().openInputStream(uri);
            FileOutputStream fos = new FileOutputStream(file);
            byte[] byteArray = new byte[1024];
            int count = 0;
            // read returns -1 at end of stream; only count bytes are written, so a 2500-byte image
            // is copied as 1024, 1024 and 452 bytes.
            while ((count = inputStream.read(byteArray)) != -1) {
                fos.write(byteArray, 0, count);
            }
            //关流
            inputStream.close();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
            file = null;
        }
        return file;
    }

    public interface OnTransformResultCallBack {
        void onTransformResult(List<String> paths);
    }
}
