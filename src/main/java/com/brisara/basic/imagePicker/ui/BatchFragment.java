package com.brisara.basic.imagePicker.ui;

import android.view.View;

import com.brisara.basic.R;
import com.brisara.basic.imagePicker.album.entity.Photo;

import java.util.List;

/**
 * The batch mode's page. BaseImageActivity creates none for BATCH (it only names this class as
 * the fragment tag and leaves it out of the multiple result), so the page stays empty.
 */
public class BatchFragment extends BaseImageFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_media;
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    protected void setMediaList(List<Photo> mediaList) {
    }

    @Override
    protected boolean isComplete() {
        // An empty page has nothing to check, so it always reports complete and its message is
        // never shown.
        return true;
    }

    @Override
    protected String getNotCompleteMessage() {
        return "";
    }
}
