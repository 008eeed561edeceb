/*
 * It is configured with with(), compressSize(), load() and setCompressListener(), then run either
 * with launch(), which works on a new thread, or with get(), which works on the calling thread.
 * get first reads only the image bounds and the EXIF rotation. It then decodes the image at an
 * inSampleSize that doubles each round and tries JPEG qualities from high to low. The first
 * encoding that fits is written through write().
 */
package com.brisara.basic.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Compresses a photo to a JPEG no larger than compressSize KB: lower quality first, then a smaller
 * scale, keeping the photo upright (EXIF rotation applied). A file already within the size is
 * returned as it is; the compressed copy goes into the app's cache folder "luban".
 */
public class LZLuban {
    private final Context context;
    /**
     * Default limit in KB.
     */
    private int compressSize = 100;

    private LZLuban(Context context) {
        this.context = context;
    }

    public static LZLuban with(Context context) {
        return new LZLuban(context);
    }

    /** The largest size of the result in KB. */
    public LZLuban compressSize(int compressSize) {
        this.compressSize = compressSize;
        return this;
    }

    /**
     * launch() reads both source and compressListener without checks, so load() and
     * setCompressListener() must come before it.
     */
    private File source;
    private OnCompressListener compressListener;

    public LZLuban load(File file) {
        source = file;
        return this;
    }

    public LZLuban setCompressListener(OnCompressListener listener) {
        compressListener = listener;
        return this;
    }

    /** Compresses the loaded file off the main thread; the listener hears each step on the main thread. */
    public void launch() {
        // Results are posted to the main looper, so listener calls after onStart land on the main
        // thread.
        Handler main = new Handler(Looper.getMainLooper());
        // onStart runs on the calling thread before the worker starts.
        compressListener.onStart();
        new Thread(() -> {
            try {
                File result = get(source.getAbsolutePath());
                main.post(() -> compressListener.onSuccess(result));
            } catch (IOException | RuntimeException e) {
                main.post(() -> compressListener.onError(e));
            } catch (OutOfMemoryError e) {
                IOException error = new IOException("Not enough memory to compress " + source, e);
                main.post(() -> compressListener.onError(error));
            }
        }).start();
    }

    public File get(final String path) throws IOException {
        File source = new File(path);
        // The KB limit is turned into bytes as a long; for example 100 becomes 102400.
        long limit = compressSize * 1024L;
        // A file already within the limit is returned as is, with no copy made.
        if (source.length() <= limit) {
            return source;
        }
        InputStreamProvider provider = new InputStreamProvider() {
            private InputStream in;

            @Override
            public InputStream open() throws IOException {
                // Each open closes the previous stream first, so every decode reads the file from
                // the start.
                close();
                in = new FileInputStream(path);
                return in;
            }

            @Override
            public void close() {
                try {
                    if (in != null) in.close();
                } catch (IOException ignored) {
                }
                in = null;
            }

            @Override
            public String getPath() {
                return path;
            }
        };
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the width and height, without pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(provider.open(), null, options);
        provider.close();
        // A file that is not an image leaves the sizes unset, at -1 or 0.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + path);
        }
        // The EXIF rotation in degrees is 0 when the file has none.
        int degree = new ExifInterface(provider.getPath()).getRotationDegrees();
        options.inJustDecodeBounds = false;
        // The first round decodes at full size.
        options.inSampleSize = 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            Bitmap bitmap = BitmapFactory.decodeStream(provider.open(), null, options);
            provider.close();
            if (bitmap == null) {
                throw new IOException("Cannot decode " + path);
            }
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may return the same bitmap, so the source is only recycled when a
                // new one was made.
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            // Four tries per scale, at qualities 90, 70, 50 and 30.
            for (int quality = 90; quality >= 30; quality -= 20) {
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= limit) {
                    bitmap.recycle();
                    return write(out);
                }
            }
            bitmap.recycle();
            // Doubling the sample size halves each side, for example 4000x3000 to 2000x1500. The
            // loop ends only when an encoding fits or an exception is thrown.
            options.inSampleSize *= 2;
        }
    }

    private File write(ByteArrayOutputStream out) throws IOException {
        // The output goes into the cache subfolder "luban", which is created on first use.
        File dir = new File(context.getCacheDir(), "luban");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // The file name is the current time plus the byte count, for example
        // 1700000000000_98304.jpg.
        File file = new File(dir, System.currentTimeMillis() + "_" + out.size() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        }
        return file;
    }
}
