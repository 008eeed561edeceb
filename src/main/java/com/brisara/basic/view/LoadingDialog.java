/*
 * Small cancelable loading dialog: an 80 by 80 dp box with slightly rounded corners and a
 * translucent dark background over a light dim of the screen behind.
 */
package com.brisara.basic.view;

import android.content.Context;
import android.graphics.Color;

import com.brisara.basic.R;

public class LoadingDialog extends NDialog {
    public LoadingDialog(Context context) {
        super(context);
        this.setDialogCornersRadius(5f, 5f);
        setDialogBgColor(Color.parseColor("#aa000000"));
        setDimAmount(0.2f);
        setCancelable(true);
        setDialogWidth(dp2px(context, 80f));
        setDialogHeight(dp2px(context, 80f));
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_loading;
    }

}
