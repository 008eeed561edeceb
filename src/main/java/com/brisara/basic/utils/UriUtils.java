package com.brisara.basic.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UriUtils {

    /**
     * Uses the public DCIM folder when external storage is mounted, and the app's own Pictures
     * folder otherwise. Both roots get a Camera subfolder. Only the path is built; the file itself
     * is not created here.
     */
    public static File createCameraFile(Context context, boolean isVideo) {
        String state = Environment.getExternalStorageState();
        File rootDirectory = null;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            rootDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        } else {
            rootDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (rootDirectory != null && !rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }
        File cameraParentPath = new File(rootDirectory.getAbsolutePath() + File.separator + "Camera" + File.separator);
        if (!cameraParentPath.exists()) {
            cameraParentPath.mkdirs();
        }
        String prefixName = "IMG_";
        String suffix = isVideo ? ".mp4" : ".jpg";
        String fileName = getCreateFileName(prefixName) + suffix;
        File cameraFile = new File(cameraParentPath, fileName);
        return cameraFile;
    }


    /**
     * 根据是否为视频，通过MediaStore创建Uri
     *
     * @param context
     * @return MediaStore中新建条目的Uri
     */
    public static Uri createCameraUri(Context context, boolean isVideo) {
        // Video rows also get an IMG_ display name, and their duration is given as 10. The storage
        // state picks the external or internal volume. RELATIVE_PATH is set only on the external
        // branch.
        String status = Environment.getExternalStorageState();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        if (isVideo) {
            values.put(MediaStore.Video.Media.DISPLAY_NAME, getCreateFileName("IMG_"));
            values.put(MediaStore.Video.Media.DATE_TAKEN, timeStamp); // 照相机拍摄时间
            values.put(MediaStore.Video.Media.DURATION, 10);
            values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        } else {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, getCreateFileName("IMG_"));
            values.put(MediaStore.Images.Media.DATE_TAKEN, timeStamp); // 照相机拍摄时间
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        }
        Uri ImageFileUri = null;
        if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "DCIM/Camera");
            if (isVideo) {
                ImageFileUri = context.getContentResolver().insert(MediaStore.Video.Media.getContentUri("external"), values);
            } else {
                ImageFileUri = context.getContentResolver()
                        .insert(MediaStore.Images.Media.getContentUri("external"), values);
            }
        } else {
            if (isVideo) {
                ImageFileUri = context.getContentResolver().insert(MediaStore.Video.Media.getContentUri("internal"), values);
            } else {
                ImageFileUri = context.getContentResolver().insert(MediaStore.Images.Media.getContentUri("internal"), values);
            }
        }
        return ImageFileUri;
    }

    /**
     * The SS field is milliseconds with at least two digits, so 7 ms prints as 07 and 123 ms as
     * 123. Two calls within the same millisecond give the same name.
     */
    private static String getCreateFileName(String prefix) {
        long millis = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSS");
        return prefix + dateFormat.format(millis);
    }

    /**
     * 根据系统版本获取相应的Uri值，失败时返回null
     */
    public static Uri getUri(Context context, boolean isVideo) {
        Uri imageFileUri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imageFileUri = createCameraUri(context, isVideo);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File cameraFile = createCameraFile(context, isVideo);
                // The authority is the package name plus .Mimage.FileProvider. FileProvider needs
                // a provider declared under that same authority, and the file's folder must be
                // covered by its paths.
                imageFileUri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".Mimage.FileProvider", cameraFile);
            } else {
                imageFileUri = Uri.fromFile(createCameraFile(context, isVideo));
            }
        } catch (Exception e) {
        }
        return imageFileUri;
    }

    /**
     * The output File is assigned before the copy begins. It is returned whether or not the copy
     * finished; a failure only prints a stack trace.
     */
    public static File getFileByUri(Context mContext, Uri uri, boolean isVideo) {
        File imageFileDir = mContext.getExternalFilesDir("image");
        if (!imageFileDir.exists()) {
            imageFileDir.mkdir();
        }
        String suffix = isVideo ? ".mp4" : ".jpg";
        File outFile = null;
        try {
            outFile = new File(imageFileDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + suffix);
            InputStream is = mContext.getContentResolver().openInputStream(uri);
            FileOutputStream fos = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks until read returns -1, writing only len bytes so the last
            // partial chunk is not padded.
            while (-1 != (len = is.read(buffer))) {
                fos.write(buffer, 0, len);
            }
            is.close();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outFile;
    }

    /**
     * @param type 文件类型名称 eg:"image" 会在Android/data/包名/files/下创建该文件夹，同时用作文件后缀(不含"."时自动补上)
     * @return 复制得到的文件
     */
    public static File getFileByUri(Context mContext, Uri uri, String type) {
        File imageFileDir = mContext.getExternalFilesDir(type);
        if (!imageFileDir.exists()) {
            imageFileDir.mkdirs();
        }
        if (!type.contains(".")) {
            type = "." + type;
        }
        File outFile = null;
        try {
            outFile = new File(imageFileDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + type);
            InputStream is = mContext.getContentResolver().openInputStream(uri);
            FileOutputStream fos = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int len = 0;
            while (-1 != (len = is.read(buffer))) {
                fos.write(buffer, 0, len);
            }
            is.close();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outFile;
    }


    /***
     * 保存图片至相册
     *
     * @param bmp bitmap
     * @return boolean
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        // The name has second resolution, so saving twice within one second yields the same
        // display name.
        long now = System.currentTimeMillis();
        String dateStr = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(now));
        String fileName = String.format("ucar_%s.png", dateStr);
        ContentValues values = new ContentValues();
        final ContentResolver resolver = context.getContentResolver();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "ucar");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

        //data_added 单位为秒
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000);
        //暂时到期时间，1天后
        values.put(MediaStore.Images.Media.DATE_EXPIRES, (now + 60 * 60 * 24 * 1000) / 1000);
        // IS_PENDING 1 keeps the row hidden from other apps while the bytes are written.
        // DATE_EXPIRES lets the system remove it if it is left pending.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        try (OutputStream bos = resolver.openOutputStream(uri)) {
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, bos)) {
                throw new IOException("Failed to compress");
            }
        } catch (IOException e) {
            // A failed write or a false return from compress removes the half-made row before
            // reporting false.
            resolver.delete(uri, null, null);
            return false;
        }
        // Clears the old values so the update touches only the pending flag and the expiry, which
        // publishes the image.
        values.clear();
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        values.putNull(MediaStore.Images.Media.DATE_EXPIRES);
        resolver.update(uri, values, null, null);
        return true;
    }


}
