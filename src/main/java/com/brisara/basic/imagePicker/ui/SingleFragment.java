/*
 * The page keeps the latest media list and rebuilds the adapter's rows from it. When the
 * cameraEnable argument is set, the first row is a capture tile. A tap on the tile asks the
 * hosting BaseImageActivity to capture. A tap on any other item goes to the
 * OnSingleSelectItemListener.
 */
package com.brisara.basic.imagePicker.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisara.basic.R;
import com.brisara.basic.adapter.NAdapter;
import com.brisara.basic.imagePicker.adapter.AlbumMediaAdapter;
import com.brisara.basic.imagePicker.album.Setting;
import com.brisara.basic.imagePicker.album.entity.Photo;
import com.brisara.basic.ui.RecyclerGridDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the album's media where one tap picks an item; with the camera enabled the first cell is
 * the capture tile, which takes a video when the picker shows videos and a photo otherwise.
 */
public class SingleFragment extends BaseImageFragment implements NAdapter.OnItemClickListener<Photo> {
    private AlbumMediaAdapter adapter;
    private List<Photo> mediaList;
    /**
     * Set by the host through setOnSingleSelectItemListener; without it, item taps are ignored.
     */
    private OnSingleSelectItemListener onSingleSelectItemListener;

    public static SingleFragment newInstance(boolean cameraEnable) {
        SingleFragment fragment = new SingleFragment();
        Bundle args = new Bundle();
        // This is read on every setMediaList call to decide whether the capture tile leads the
        // grid.
        args.putBoolean("cameraEnable", cameraEnable);
        fragment.setArguments(args);
        return fragment;
    }

    public SingleFragment setOnSingleSelectItemListener(OnSingleSelectItemListener listener) {
        this.onSingleSelectItemListener = listener;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_media;
    }

    @Override
    protected void initView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.addItemDecoration(new RecyclerGridDecoration(6, 6, 3));
        adapter = new AlbumMediaAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        // This replays a list that arrived before the view was created.
        if (mediaList != null) {
            setMediaList(mediaList);
        }
    }

    @Override
    protected void setMediaList(List<Photo> mediaList) {
        this.mediaList = mediaList;
        if (adapter == null) {
            return;
        }
        // A new list is built each time, so the capture tile is never inserted into the caller's
        // list.
        List<Photo> items = new ArrayList<>();
        if (getArguments() != null && getArguments().getBoolean("cameraEnable")) {
            // The capture tile has no uri or path. Its cameraEnable flag makes it unequal to any
            // media item, and onItemClick uses that flag to tell it apart.
            Photo camera = new Photo(null, null);
            camera.cameraEnable = true;
            items.add(camera);
        }
        items.addAll(mediaList);
        adapter.replaceData(items);
    }

    @Override
    public void onItemClick(View view, Photo item, int position) {
        if (item.cameraEnable) {
            // The fragment must be hosted by a BaseImageActivity, or this cast throws.
            BaseImageActivity activity = (BaseImageActivity) getActivity();
            // Setting.showVideo is the same flag that makes AlbumModel list videos, so the tile
            // records a video when the grid shows them.
            if (Setting.showVideo) {
                activity.takeVideo();
            } else {
                activity.takePhoto();
            }
        } else if (onSingleSelectItemListener != null) {
            onSingleSelectItemListener.onSingleSelectItem(item);
        }
    }

    @Override
    protected boolean isComplete() {
        // One tap finishes the choice, so there is never a pending requirement to report.
        return true;
    }

    @Override
    protected String getNotCompleteMessage() {
        return "";
    }

    public interface OnSingleSelectItemListener {
        void onSingleSelectItem(Photo photo);
    }
}
