package com.brisara.traffic.util.tools;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {

    /** Where the update apk at url is saved: the app's files folder "apk", under the url's file name. */
    public static String getApkPath(Context context, String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // A url whose last segment isn't an .apk name, or that has no path, falls back to a fixed
        // name.
        if (name == null || !name.endsWith(".apk")) {
            name = "update.apk";
        }
        // This is null when external storage is unavailable, so the folder falls back to internal
        // files.
        File dir = context.getExternalFilesDir("apk");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "apk");
        }
        // The result is ignored; mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }

    /** A byte count as text: 512B, 1.50KB, 2.25MB, 1.00GB. */
    public static String FormetFileSize(int size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // For example, 1536 gives 1.50KB and 2359296 gives 2.25MB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }
}
