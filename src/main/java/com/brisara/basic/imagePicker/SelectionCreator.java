/*
 * Collects picker options through chained setters and launches ImageActivity with them for a
 * result. Selection count, camera switch, preselected images and select type travel in the Intent.
 * Media filters and the video flag are written to static fields of Setting, so they are shared by
 * every picker opened afterwards. forResult needs an Activity from NImage and routes the result to
 * the Fragment when one is present.
 */
package com.brisara.basic.imagePicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brisara.basic.imagePicker.album.Setting;
import com.brisara.basic.imagePicker.entity.LZimage;
import com.brisara.basic.imagePicker.entity.SelectType;
import com.brisara.basic.imagePicker.ui.ImageActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectionCreator {
    private NImage nImage;
    private ArrayList<LZimage.IamgeFile> imageList;
    /**
     * Default limit of nine when maxCount is not called.
     */
    private int maxCount = 9;
    private boolean cameraEnable;
    private boolean useSystemCamera;
    private SelectType selectType;

    public SelectionCreator(NImage nImage, SelectType selectType) {
        this.selectType = selectType;
        this.nImage = nImage;
    }

    public SelectionCreator setCarImage(ArrayList<LZimage.IamgeFile> imageList) {
        this.imageList = imageList;
        return this;
    }

    public SelectionCreator maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public SelectionCreator useSystemCamera(boolean useSystemCamera) {
        this.useSystemCamera = useSystemCamera;
        return this;
    }

    public SelectionCreator capture(boolean cameraEnable) {
        this.cameraEnable = cameraEnable;
        return this;
    }

    /**
     * Replaces, rather than adds to, the shared filter list; calling with no arguments leaves it
     * empty.
     */
    public SelectionCreator filter(String... types) {
        List<String> list = Setting.filterTypes;
        list.clear();
        for (int i = 0; i < types.length; i++) {
            list.add(types[i]);
        }
        return this;
    }

    public SelectionCreator setVideo(boolean showVideo) {
        Setting.showVideo = showVideo;
        return this;
    }

    public SelectionCreator onlyVideo() {
        return filter("video");
    }

    /**
     * Format "03" restricts to video; any other value, null included, clears every filter.
     */
    public SelectionCreator filterFormat(String format) {
        if ("03".equals(format)) {//只有视频
            onlyVideo();
        } else {
            Setting.filterTypes.clear();
        }
        return this;
    }

    public void forResult(int requestCode) {
        Activity activity = nImage.getActivity();
        // Without an Activity nothing is launched and no result will arrive.
        if (activity == null) {
            return;
        }
        // Recomputed at launch, so a value stored earlier by setVideo is replaced here.
        Setting.showVideo = Setting.isOnlyVideo();
        Intent intent = getImageIntent(activity);
        Fragment fragment = nImage.getFragment();
        // Starting from the Fragment delivers the result to its onActivityResult instead of the
        // Activity's.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private Intent getImageIntent(Context context) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("selectType", selectType);
        intent.putExtra("imageList", imageList);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("cameraEnable", cameraEnable);
        return intent;
    }

}
