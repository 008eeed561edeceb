package com.brisara.basic.imagePicker;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brisara.basic.imagePicker.entity.LZimage;
import com.brisara.basic.imagePicker.entity.SelectType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Entry to the picker: NImage.from(activity or fragment).select(type)...forResult(requestCode), and
 * the readers of the result the picker (BaseImageActivity) sets: "single", "multiple", "bath".
 */
public class NImage {
    /**
     * Weak references keep a pending request from holding a finished screen, so getActivity() and
     * getFragment() may return null.
     */
    private final WeakReference<Activity> activity;
    private final WeakReference<Fragment> fragment;

    private NImage(Activity activity, Fragment fragment) {
        this.activity = new WeakReference<>(activity);
        this.fragment = new WeakReference<>(fragment);
    }

    public static NImage from(Activity activity) {
        return new NImage(activity, null);
    }

    /** The result then returns to the fragment's onActivityResult. */
    public static NImage from(Fragment fragment) {
        // getActivity() is null while the fragment is not attached, so call this only after it is
        // attached.
        return new NImage(fragment.getActivity(), fragment);
    }

    public SelectionCreator select(SelectType selectType) {
        return new SelectionCreator(this, selectType);
    }

    public Activity getActivity() {
        return activity.get();
    }

    public Fragment getFragment() {
        return fragment.get();
    }

    /** The picked or taken file's path, or null when the result holds none. */
    public static String getSingleImage(Intent data) {
        return data.getStringExtra("single");
    }

    public static ArrayList<String> getMultipleImages(Intent data) {
        // Null when the result carries no "multiple" list.
        return data.getStringArrayListExtra("multiple");
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<LZimage.IamgeFile> getBathImage(Intent data) {
        // Null when the extra is absent. The element type is not checked, so a list of other
        // elements fails only when an element is used.
        return (ArrayList<LZimage.IamgeFile>) data.getSerializableExtra("bath");
    }
}
