/*
 * The page can get a media list before or after its view exists. setMediaList stores the list, and
 * initView replays it once the adapter is built. Marking, unmarking and the max count are all left
 * to MultipleMediaAdapter. This fragment only forwards taps to it and hands the marked items out
 * through getSelectItem.
 */
package com.brisara.basic.imagePicker.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisara.basic.R;
import com.brisara.basic.adapter.NAdapter;
import com.brisara.basic.imagePicker.adapter.MultipleMediaAdapter;
import com.brisara.basic.imagePicker.album.entity.Photo;
import com.brisara.basic.ui.RecyclerGridDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the album's media where taps mark and unmark items, up to the max count; the marks stay
 * when the user switches albums.
 */
public class MultipleFragment extends BaseImageFragment implements NAdapter.OnItemClickListener<Photo> {
    private MultipleMediaAdapter adapter;
    private List<Photo> mediaList;

    public static MultipleFragment newInstance(int maxCount) {
        MultipleFragment fragment = new MultipleFragment();
        Bundle args = new Bundle();
        args.putInt("maxCount", maxCount);
        fragment.setArguments(args);
        return fragment;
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
        // The max count comes from newInstance's arguments, and is 9 when they are missing.
        adapter = new MultipleMediaAdapter(getContext(), R.layout.item_media_select, this,
                getArguments() == null ? 9 : getArguments().getInt("maxCount", 9));
        recyclerView.setAdapter(adapter);
        // This replays a list that arrived before the view was created.
        if (mediaList != null) {
            setMediaList(mediaList);
        }
    }

    @Override
    protected void setMediaList(List<Photo> mediaList) {
        // The list is stored so a later initView can apply it.
        this.mediaList = mediaList;
        if (adapter != null) {
            adapter.replaceData(mediaList);
        }
    }

    @Override
    public void onItemClick(View view, Photo item, int position) {
        // The adapter toggles the item and enforces maxCount.
        adapter.setSelectItem(item);
    }

    /** The marked items in the order they were marked. */
    public ArrayList<Photo> getSelectItem() {
        // Before initView runs, there is no adapter and the result is an empty list.
        return adapter == null ? new ArrayList<>() : adapter.getSelectItemList();
    }

    @Override
    protected boolean isComplete() {
        return true;
    }

    @Override
    protected String getNotCompleteMessage() {
        return "";
    }
}
