/*
 * Inflates the subclass layout into a title-less Dialog, wires its cancel and sure buttons, and on
 * show() docks the window at the bottom at full width with a white background and slide animation.
 */
package com.brisara.basic.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.brisara.basic.R;

/**
 * Bottom sheet holding a picker layout (getLayoutId(), inflated in the constructor) with a cancel
 * button (tv_cancel) that closes it and a sure button (tv_sure) that calls onSure().
 */
public abstract class BasePicker {
    protected Context mContext;
    protected Dialog mDialog;
    protected View mContentView;

    public BasePicker(Context context) {
        mContext = context;
        // getLayoutId runs inside this constructor, before subclass fields are set, so it must
        // return a constant.
        mContentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mContentView);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        // The layout must contain tv_cancel and tv_sure; onSure is left to close the sheet itself.
        findViewById(R.id.tv_sure).setOnClickListener(v -> onSure());
    }

    public abstract int getLayoutId();

    public abstract void onSure();

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) mContentView.findViewById(id);
    }

    public void show() {
        mDialog.show();
        // Window styling is applied on each show, after the dialog is shown.
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_bottom_anim);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
