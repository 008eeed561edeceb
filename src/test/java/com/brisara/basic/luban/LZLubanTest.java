/*
 * Checks LZLuban's size target on generated JPEGs. A noisy 2000 by 1500 photo over 1 MB must come
 * back as a different file of at most 100 KB, with the same aspect ratio and the source file still
 * in place. A small photo already within its target must come back as the very same file with its
 * length unchanged.
 */
package com.brisara.basic.luban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LZLubanTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A noisy photo, which JPEG can't shrink much at full quality. */
    private File photo(int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The fixed seed 7 makes every run draw the same pixels, so the file sizes the assertions
        // rely on are repeatable.
        Random random = new Random(7);
        int[] pixels = new int[w * h];
        // Each pixel is a random RGB value with alpha forced opaque; noise like this leaves JPEG
        // little to shrink, which is why a 2000 by 1500 image at quality 100 exceeds 1 MB.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        File file = File.createTempFile("photo", ".jpg", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    @Test
    public void largePhotoIsBroughtUnderTheAskedSize() throws Exception {
        File big = photo(2000, 1500);
        assertTrue(big.length() > 1024 * 1024);

        // The assertion below reads compressSize(100) as a limit of 100 * 1024 bytes.
        File out = LZLuban.with(context).compressSize(100).get(big.getAbsolutePath());

        assertNotEquals(big, out);
        assertTrue("compressed to " + out.length(), out.length() > 0 && out.length() <= 100 * 1024);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), options);
        // same shape, only smaller
        assertEquals(2000 * options.outHeight, 1500 * options.outWidth);
        assertTrue(big.exists());
    }

    @Test
    public void photoWithinTheSizeIsLeftAsItIs() throws Exception {
        File small = photo(60, 40);
        long length = small.length();

        // The 60 by 40 file already fits within a target of 6144, so LZLuban must return the same
        // File and leave its length alone.
        File out = LZLuban.with(context).compressSize(6144).get(small.getAbsolutePath());

        assertEquals(small, out);
        assertEquals(length, out.length());
    }
}
