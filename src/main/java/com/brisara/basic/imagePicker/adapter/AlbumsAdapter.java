/*
 * Feeds a list of albums to an AdapterView, showing each album's name, photo count and cover image
 * loaded with Glide. It holds its own copy of the album list, filled by replaceData. getItem
 * returns null and every id is 0, so callers look albums up by position through
 * getLocalMediaFolder.
 */
package com.brisara.basic.imagePicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brisara.basic.R;
import com.brisara.basic.imagePicker.album.entity.AlbumItem;

import java.util.ArrayList;
import java.util.List;

public class AlbumsAdapter extends BaseAdapter {

    private Context context;
    private List<AlbumItem> localMediaFolders;

    public AlbumsAdapter(Context context) {
        this.context = context;
        localMediaFolders = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return localMediaFolders.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses a recycled row when one is given and inflates a new one only otherwise.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.album_list_item, viewGroup, false);
        }
        TextView albumName = view.findViewById(R.id.album_name);
        albumName.setText(localMediaFolders.get(i).name);
        TextView albumMediaCount = view.findViewById(R.id.album_media_count);
        albumMediaCount.setText(localMediaFolders.get(i).photos.size() + "");
        ImageView albumCover = view.findViewById(R.id.album_cover);
        Glide.with(context).load(localMediaFolders.get(i).coverImageUri).into(albumCover);
        return view;
    }

    /**
     * Copies the given albums into the adapter's own list, so later additions to or removals from
     * the caller's list do not show until the next call, then redraws.
     */
    public void replaceData(List<AlbumItem> localMediaFolderList) {
        this.localMediaFolders.clear();
        this.localMediaFolders.addAll(localMediaFolderList);
        notifyDataSetChanged();
    }

    public AlbumItem getLocalMediaFolder(int index) {
        return localMediaFolders.get(index);
    }
}
