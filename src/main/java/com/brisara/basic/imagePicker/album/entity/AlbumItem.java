package com.brisara.basic.imagePicker.album.entity;

import android.net.Uri;

import java.util.ArrayList;

/**
 * One album (a media folder, or the "all" album): its name, its items newest first, and the first
 * item's uri as its cover.
 */
public class AlbumItem {
    public String name;
    public ArrayList<Photo> photos = new ArrayList<>();
    /**
     * Set once at creation from the newest item; photos added later leave it unchanged.
     */
    public Uri coverImageUri;

    public AlbumItem(String name, Uri coverImageUri) {
        this.name = name;
        this.coverImageUri = coverImageUri;
    }
}
