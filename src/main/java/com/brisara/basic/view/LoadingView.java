/*
 * Loading indicator made of a 30 dp grey spinner centred over a small bold "Acme" label, both
 * stacked in the middle of this frame.
 */
package com.brisara.basic.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brisara.basic.utils.CommonUtils;

public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProgressBar progressBar = new ProgressBar(context);
        LayoutParams childLayoutParams = new LayoutParams((int) CommonUtils.dp2px(30), (int) CommonUtils.dp2px(30));
        childLayoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(childLayoutParams);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#cccccc")));
        TextView textView = new TextView(context);
        textView.getPaint().setFakeBoldText(true);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setText("Acme");
        textView.setTextSize(8);
        LayoutParams logoLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoLayoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(logoLayoutParams);
        // The label is added before the spinner, so the spinner is drawn on top of it.
        addView(textView);
        addView(progressBar);
        // An empty click listener makes the view clickable, so taps on it stop here instead of
        // reaching views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

}
