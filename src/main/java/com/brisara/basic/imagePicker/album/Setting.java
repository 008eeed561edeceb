package com.brisara.basic.imagePicker.album;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's shared settings, written by SelectionCreator and read by AlbumModel and the picker
 * screens. filterTypes holds mime-type prefixes ("video", "image/png"); empty means every type.
 */
public class Setting {
    /**
     * Static, so the values from one picker request stay for the next until they are rewritten.
     */
    public static List<String> filterTypes = new ArrayList<>();
    public static boolean showVideo = false;

    /** True when the filter admits videos only. */
    public static boolean isOnlyVideo() {
        // An empty filter admits both images and videos, so it is not video-only.
        if (filterTypes.isEmpty()) return false;
        for (String type : filterTypes) {
            if (!type.startsWith("video")) return false;
        }
        return true;
    }

    /** True when the filter admits a media item of this mime type. */
    static boolean accepts(String mimeType) {
        if (filterTypes.isEmpty()) return true;
        for (String type : filterTypes) {
            // Prefix match: "image" admits every image type. A null mime type passes only when the
            // filter is empty.
            if (mimeType != null && mimeType.startsWith(type)) return true;
        }
        return false;
    }
}
