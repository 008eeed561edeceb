/*
 * Drives the image picker end to end under Robolectric. Each test adds rows to FakeMedia's static
 * lists, asks NImage's builder for a result, rebuilds the started ImageActivity from the captured
 * intent, taps grid cells, and reads the result intent back with NImage's getters. The provider's
 * rows, its temp folder and Setting.filterTypes are all static, so setUp resets them before every
 * test. The cases cover a single pick, a multiple pick capped by maxCount, three refusals, and a
 * photo taken through the camera intent.
 */
package com.brisara.basic.imagePicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brisara.basic.R;
import com.brisara.basic.imagePicker.album.Setting;
import com.brisara.basic.imagePicker.entity.SelectType;
import com.brisara.basic.imagePicker.ui.ImageActivity;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The picker as callers drive it: NImage.from(activity).select(...).forResult(code) starts
 * ImageActivity, which lists MediaStore's media (here a fake "media" provider) and returns paths.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /** MediaStore stand-in: rows per table; inserts get a new id. */
    public static class FakeMedia extends ContentProvider {
        /**
         * Rows keep their values in the fixed column order of the trailing note; query maps each
         * requested column to its index in that order.
         */
        static final List<Object[]> images = new ArrayList<>(); // _id, _data, mime_type, bucket, date_modified
        static final List<Object[]> videos = new ArrayList<>();
        static File dir;
        /**
         * Ids handed out by insert start at 100 and only grow.
         */
        static long nextId = 100;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> columns = Arrays.asList("_id", "_data", "mime_type", "bucket_display_name", "date_modified");
            MatrixCursor cursor = new MatrixCursor(projection);
            // A Uri whose path contains /video/ reads the videos list, and any other Uri reads
            // images; selection, args and sort are ignored, so rows come back in the order they
            // were added.
            for (Object[] row : uri.getPath().contains("/video/") ? videos : images) {
                Object[] values = new Object[projection.length];
                // A projection column outside the five known names gives indexOf -1, which throws
                // ArrayIndexOutOfBoundsException here.
                for (int i = 0; i < projection.length; i++) values[i] = row[columns.indexOf(projection[i])];
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each insert returns a fresh id but stores nothing, so inserted rows never show up in
            // later queries.
            return ContentUris.withAppendedId(uri, nextId++);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private Activity host;

    @Before
    public void setUp() throws Exception {
        FakeMedia.images.clear();
        FakeMedia.videos.clear();
        FakeMedia.dir = Files.createTempDirectory("media").toFile();
        // MediaStore's content Uris use the authority "media", so registering FakeMedia under it
        // routes the picker's media queries here.
        Robolectric.setupContentProvider(FakeMedia.class, "media");
        // Storage and camera permissions are granted before any picker starts, so its permission
        // checks pass.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // filterTypes is static and would otherwise carry filters from one test into the next.
        Setting.filterTypes.clear();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String addImage(String name, String bucket, long date, long size) throws Exception {
        File file = new File(FakeMedia.dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its size without writing any bytes, so even the 301 MB case
            // is cheap to set up.
            raf.setLength(size);
        }
        // Ids run 1, 2, 3 in the order rows are added; date fills date_modified, and the tests
        // below expect the grid to list the newest first.
        FakeMedia.images.add(new Object[]{(long) FakeMedia.images.size() + 1, file.getPath(), "image/jpeg", bucket, date});
        return file.getPath();
    }

    /** Starts the picker the way forResult does and waits for its album query to fill the grid. */
    private ImageActivity openPicker(SelectionCreator creator, int requestCode) throws Exception {
        creator.forResult(requestCode);
        // Under Robolectric, forResult only records the start on the host; the picker is then
        // built from that same intent so it receives the extras the builder set.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
        ImageActivity picker = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        RecyclerView grid = null;
        // The album query completes asynchronously, so this polls up to 200 times, about two
        // seconds, until the grid exists and holds items.
        for (int i = 0; i < 200 && (grid == null || grid.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            grid = picker.findViewById(R.id.recycler_view);
        }
        // 600 ms of main-looper time are run so delayed main-thread work has finished; the grid is
        // then measured and laid out at 1080 by 1920 so its view holders exist for tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return picker;
    }

    private void tap(ImageActivity picker, int position) {
        RecyclerView grid = picker.findViewById(R.id.recycler_view);
        // This throws NullPointerException when no laid-out holder sits at that position.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent result(Activity picker) {
        // A result counts only when the picker is finishing with RESULT_OK; the intent it set is
        // what NImage's getters read.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void singlePickReturnsThePathOfTheTappedItem() throws Exception {
        String older = addImage("a.jpg", "Camera", 1, 10);
        addImage("b.jpg", "Screenshots", 2, 10);

        // capture(true) puts a capture tile at position 0, so images start at 1; b.jpg is newer,
        // so position 2 holds a.jpg.
        ImageActivity picker = openPicker(NImage.from(host).select(SelectType.SINGLE).capture(true), 5);
        RecyclerView grid = picker.findViewById(R.id.recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount()); // capture tile + both images, newest first

        tap(picker, 2);

        assertEquals(older, NImage.getSingleImage(result(picker)));
    }

    @Test
    public void multiplePickReturnsTheMarkedPathsUpToMaxCount() throws Exception {
        String first = addImage("a.jpg", "Camera", 3, 10);
        String second = addImage("b.jpg", "Camera", 2, 10);
        addImage("c.jpg", "Camera", 1, 10);

        ImageActivity picker = openPicker(NImage.from(host).select(SelectType.MULTIPLE).maxCount(2), 6);
        // Position 1 is b.jpg (date 2) and position 0 is a.jpg (date 3); the expected list follows
        // tap order, not grid order.
        tap(picker, 1);
        tap(picker, 0);
        tap(picker, 2); // over the max count: refused
        picker.findViewById(R.id.tv_sure).performClick();

        assertEquals(Arrays.asList(second, first), NImage.getMultipleImages(result(picker)));
    }

    @Test
    public void pickerRefusesWhatItsRulesRefuse() throws Exception {
        // 301 MB is just over the 300 MB limit that the notice text names.
        addImage("huge.mp4", "Camera", 1, 301L * 1024 * 1024);
        ImageActivity picker = openPicker(NImage.from(host).select(SelectType.SINGLE), 5);
        // No capture tile was requested, so the only row sits at position 0.
        tap(picker, 0);
        // a file over 300 MB is refused with the notice, and the picker stays open
        assertFalse(picker.isFinishing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(notice);
        assertTrue(notice.isShowing());
        assertTrue(((TextView) notice.findViewById(R.id.tv_desc)).getText().toString().contains("300M"));

        // nothing marked: sure gives no result
        ImageActivity multiple = openPicker(NImage.from(host).select(SelectType.MULTIPLE), 6);
        multiple.findViewById(R.id.tv_sure).performClick();
        assertFalse(multiple.isFinishing());

        // batch without its image list opens no page
        NImage.from(host).select(SelectType.BATCH).forResult(7);
        Intent batch = shadowOf(host).getNextStartedActivityForResult().intent;
        ImageActivity batchPicker = Robolectric.buildActivity(ImageActivity.class, batch).setup().get();
        // The hidden fl_option bar and the empty fl_ container show that nothing was set up, and
        // isFinishing being false shows that the picker does not close itself either.
        assertEquals(View.GONE, batchPicker.findViewById(R.id.fl_option).getVisibility());
        assertNull(batchPicker.getSupportFragmentManager().findFragmentById(R.id.fl_));
        assertFalse(batchPicker.isFinishing());
    }

    @Test
    public void takenPhotoIsReturnedAsTheSinglePath() throws Exception {
        // With TAKE there is no grid: building the picker is enough for it to start the camera
        // intent for result.
        NImage.from(host).select(SelectType.TAKE).forResult(8);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        ImageActivity picker = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();

        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT names the Uri the camera writes to; registering an input stream for it
        // makes any read of that Uri return these bytes.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(picker.getContentResolver()).registerInputStream(output, new ByteArrayInputStream("jpeg bytes".getBytes()));
        // RESULT_OK with a null data intent leaves the output Uri as the only source of the photo;
        // the returned path must name a file holding exactly those bytes.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);

        String path = NImage.getSingleImage(result(picker));
        assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(path).toPath())));
    }
}
