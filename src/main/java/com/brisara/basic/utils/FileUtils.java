/*
 * Sums the byte length of a file, or of every file under a folder, and scales it to the requested
 * unit.
 */
package com.brisara.basic.utils;

import java.io.File;

public class FileUtils {
    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;

    /** Size of a file, or of a folder's files, in bytes (1), KB (2) or MB (3). */
    public static double getFileOrFilesSize(String path, int unit) {
        // Any unit other than 2 or 3 falls to the default and returns plain bytes; e.g. 3145728
        // bytes in unit 3 gives 3.0.
        long size = sizeOf(new File(path));
        switch (unit) {
            case SIZETYPE_KB:
                return size / 1024.0;
            case SIZETYPE_MB:
                return size / 1048576.0;
            default:
                return size;
        }
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        // listFiles gives null for an unreadable folder, which then counts as 0.
        if (files != null) for (File f : files) size += sizeOf(f);
        return size;
    }
}
