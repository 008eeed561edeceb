/*
 * Base for picker fragments: it inflates the layout the subclass names and calls initView once the
 * view exists. The hosting activity pushes photo lists through setMediaList, and checks isComplete
 * and getNotCompleteMessage before confirming.
 */
package com.brisara.basic.imagePicker.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brisara.basic.imagePicker.album.entity.Photo;

import java.util.List;

public abstract class BaseImageFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void setMediaList(List<Photo> mediaList);

    protected abstract boolean isComplete();

    protected abstract String getNotCompleteMessage();
}
