/*
 * A custom navigation bar that inflates its layout into itself and, when hosted by an Activity,
 * sizes a top spacer to the status bar height. Callers configure it through chained setters, each
 * returning this, for a left icon, a centered title, right text or an image, and colors. The
 * content row starts white until backgroundColor replaces it. The height getter reads the measured
 * size, so it only reports a real value after a layout pass.
 */
package com.brisara.basic.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.brisara.basic.R;

public class Navigation extends FrameLayout {
    private LinearLayout ll_navigation_content;
    private TextView tv_navigation_title;
    private TextView tv_navigation_right;
    private ImageView iv_navigation_left, iv_navigation_right;
    private FrameLayout fl_navigation;

    public Navigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the children here, which is why the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_navigation, this);
        View view_navigation_height = findViewById(R.id.view_navigation_height);

        ll_navigation_content = findViewById(R.id.ll_navigation_content);
        tv_navigation_title = findViewById(R.id.tv_navigation_title);
        tv_navigation_right = findViewById(R.id.tv_navigation_right);
        iv_navigation_left = findViewById(R.id.iv_navigation_left);
        iv_navigation_right = findViewById(R.id.iv_navigation_right);
        fl_navigation = findViewById(R.id.fl_navigation);
        // For any other context the spacer keeps whatever height the layout file gives it.
        if (context instanceof Activity) {
            int statusHeight = ImmersionBar.getStatusBarHeight((Activity) context);
            // The params are changed in place; this takes effect because the view has not been
            // measured yet.
            view_navigation_height.getLayoutParams().height = statusHeight;
        }
        ll_navigation_content.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    /**
     * GONE removes the spacer's space, so the content moves to the top edge.
     */
    public Navigation statusbarGone() {
        findViewById(R.id.view_navigation_height).setVisibility(GONE);
        return this;
    }

    /**
     * 直接关闭页面
     */
    public Navigation left(boolean visible) {
        // INVISIBLE hides the icon but keeps its space in the layout.
        iv_navigation_left.setVisibility(visible ? VISIBLE : INVISIBLE);
        iv_navigation_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing when the view's context is not an Activity.
                if (v.getContext() instanceof Activity)
                    ((Activity) v.getContext()).finish();
            }
        });
        return this;
    }

    /**
     * 设置监听
     */
    public Navigation left(boolean visible, OnClickListener onClickListener) {
        iv_navigation_left.setVisibility(visible ? VISIBLE : INVISIBLE);
        iv_navigation_left.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * 中间标题
     */
    public Navigation title(String title) {
        tv_navigation_title.setVisibility(VISIBLE);
        tv_navigation_title.setText(title);
        tv_navigation_title.setSelected(true);
        return this;
    }

    public Navigation rightText(String text, OnClickListener onClickListener) {
        tv_navigation_right.setVisibility(VISIBLE);
        tv_navigation_right.setText(text);
        tv_navigation_right.setOnClickListener(onClickListener);
        return this;
    }

    public Navigation rightText(String text) {
        // Null or empty text hides the right text entirely with GONE.
        if (TextUtils.isEmpty(text)) {
            tv_navigation_right.setVisibility(GONE);
        } else {
            tv_navigation_right.setVisibility(VISIBLE);
            tv_navigation_right.setText(text);
            // Drops any listener left by an earlier rightText call that took a listener.
            tv_navigation_right.setOnClickListener(null);
        }
        return this;
    }

    public Navigation rightImg(int imgRes, OnClickListener onClickListener) {
        iv_navigation_right.setVisibility(VISIBLE);
        iv_navigation_right.setImageResource(imgRes);
        iv_navigation_right.setOnClickListener(onClickListener);
        return this;
    }

    public Navigation backgroundColor(int color, boolean dark) {
        // When dark is true, the title and right text turn white; when false, they use #333333.
        // The right image is not recolored.
        tv_navigation_title.setTextColor(dark ? Color.parseColor("#ffffff") : Color.parseColor("#333333"));
        tv_navigation_right.setTextColor(dark ? Color.parseColor("#ffffff") : Color.parseColor("#333333"));
        ll_navigation_content.setBackgroundColor(color);
        return this;
    }

    public int getNavigationHeight(){
        // This returns 0 until the row has been measured.
        return ll_navigation_content.getMeasuredHeight();
    }
}
