/*
 * query fills three parallel lists on a worker thread, one call to read per media content URI, so
 * that index i in each list describes the same item. group then sorts those indices by date and
 * builds the albums, and the result replaces albumItems. A single shared instance holds the latest
 * result for getAlbumItems().
 */
package com.brisara.basic.imagePicker.album;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.brisara.basic.imagePicker.album.entity.AlbumItem;
import com.brisara.basic.imagePicker.album.entity.Photo;
import com.brisara.basic.utils.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's media from MediaStore into albums: first an album of everything, then one per
 * folder, items newest first. Images are read unless Setting asks for videos only; videos are read
 * when Setting.showVideo is set. Setting.filterTypes then keeps the matching mime types.
 */
public class AlbumModel {
    /**
     * Created on the first getInstance() call and reused after that.
     */
    private static AlbumModel instance;
    /**
     * Each query swaps in a new list instead of changing this one, so a caller keeps the list it
     * already read.
     */
    private ArrayList<AlbumItem> albumItems = new ArrayList<>();

    public static AlbumModel getInstance() {
        if (instance == null) {
            instance = new AlbumModel();
        }
        return instance;
    }

    /**
     * Queries on a background thread and calls back on that thread once getAlbumItems() is filled.
     */
    public void query(Context context, CallBack callBack) {
        // The application context is used, so the worker thread never holds on to the calling
        // activity.
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            // photos, buckets and dates must grow together; group reads them by the same index.
            List<Photo> photos = new ArrayList<>();
            List<String> buckets = new ArrayList<>();
            List<Long> dates = new ArrayList<>();
            if (!Setting.isOnlyVideo()) {
                read(appContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photos, buckets, dates);
            }
            if (Setting.showVideo) {
                read(appContext, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, photos, buckets, dates);
            }
            albumItems = group(photos, buckets, dates, Setting.isOnlyVideo() ? "所有视频" : "所有图片");
            // The callback runs on the worker thread, so UI updates in it must be posted to the
            // main thread.
            callBack.onAlbumWorkedCallBack();
        }).start();
    }

    public ArrayList<AlbumItem> getAlbumItems() {
        return albumItems;
    }

    private void read(Context context, Uri contentUri, List<Photo> photos, List<String> buckets, List<Long> dates) {
        // The cursor is read by column index below, so this order (id, path, mime, folder, date)
        // must stay fixed.
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED};
        try (Cursor cursor = context.getContentResolver().query(contentUri, projection,
                MediaStore.MediaColumns.SIZE + ">0", null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            // query() may return a null cursor, and then nothing is added.
            while (cursor != null && cursor.moveToNext()) {
                if (!Setting.accepts(cursor.getString(2))) continue;
                Uri uri = ContentUris.withAppendedId(contentUri, cursor.getLong(0));
                photos.add(new Photo(uri, cursor.getString(1)));
                buckets.add(cursor.getString(3));
                dates.add(cursor.getLong(4));
            }
        } catch (Exception e) {
            // On failure, whatever was already read is kept and still grouped.
            MyLog.d("AlbumModel query " + contentUri + ": " + e.getMessage());
        }
    }

    /** Sorts the items newest first (images and videos merged) and groups them by folder. */
    private static ArrayList<AlbumItem> group(List<Photo> photos, List<String> buckets, List<Long> dates, String allName) {
        // Indices are sorted instead of photos, so the three parallel lists stay aligned.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) order.add(i);
        // Newest first: with dates [100, 300, 200], order becomes [1, 2, 0].
        Collections.sort(order, (a, b) -> Long.compare(dates.get(b), dates.get(a)));
        ArrayList<AlbumItem> items = new ArrayList<>();
        // With no media at all, not even the "all" album is made.
        if (order.isEmpty()) return items;
        AlbumItem all = new AlbumItem(allName, photos.get(order.get(0)).uri);
        items.add(all);
        // Insertion order is kept, so folders are listed by their newest item, and each folder's
        // cover is that item.
        Map<String, AlbumItem> folders = new LinkedHashMap<>();
        for (int i : order) {
            Photo photo = photos.get(i);
            all.photos.add(photo);
            // Items with no folder name are grouped under "".
            String bucket = buckets.get(i) == null ? "" : buckets.get(i);
            AlbumItem folder = folders.get(bucket);
            if (folder == null) {
                folder = new AlbumItem(bucket, photo.uri);
                folders.put(bucket, folder);
            }
            folder.photos.add(photo);
        }
        items.addAll(folders.values());
        return items;
    }

    public interface CallBack {
        void onAlbumWorkedCallBack();
    }
}
