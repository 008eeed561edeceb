/*
 * Vertical LinearLayout that can clip itself to a pixel height limit while collapsed and show its
 * full height while expanded. The state lives in mIsExpand, and setIsExpand changes it and
 * requests a layout. onMeasure then keeps the natural height or re-measures at exactly
 * mLimitHeight. An optionally bound arrow button is shown only while the content is taller than
 * the limit and expand support is on.
 */
package com.brisara.traffic.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisara.traffic.R;

/**
 * 类说明：实现LineairLayout高度以及展开收起功能. 单位为px
 *
 */
public class ExpandLinearLayout extends LinearLayout {

    // 限制的高度
    private int mLimitHeight = Integer.MAX_VALUE;
    // 是否展开
    private boolean mIsExpand = true;
    // 是否支持最大高度的限制
    private boolean mSupportExpand = true;
    private ImageView mExpandBtn;
    public View clickView;
    private TextView ExpandBtn;

    public void setHideView(View hideView) {
        this.hideView = hideView;
    }

    private View hideView;

    public ExpandLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandLinearLayout(Context context) {
        this(context, null);
    }

    public ExpandLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        setOrientation(VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();

        // This runs on every measure pass, so the button hides whenever the natural height fits,
        // e.g. 200px content under a 300px limit.
        setExpandBtnVisiable(measuredHeight <= mLimitHeight ? View.GONE : View.VISIBLE);

        if (mSupportExpand && !mIsExpand) {
            if (measuredHeight > mLimitHeight) {
                // Second pass that pins the height: 500px content with a 300px limit while
                // collapsed is laid out at exactly 300px. The default limit of Integer.MAX_VALUE
                // never reaches this branch.
                super.onMeasure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(mLimitHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    /**
     * 绑定收起展开按钮，以便自动处理按钮的显示/隐藏的状态
     *
     * @param imgView       按钮
     * @param tv            显示"收起"/"展开"的文字
     * @param onClickListen 点击区域
     * @param iotfatRes     收起状态的资源
     * @param foldRes       展开状态的资源
     */
    public void bindExpandButton(ImageView imgView, TextView tv, View onClickListen, final int iotfatRes,
                                 final int foldRes) {
        mExpandBtn = imgView;
        ExpandBtn = tv;
        setExpandBtnVisiable(View.VISIBLE);
        if (onClickListen == null) {
            // With no click view, no listener is attached and no arrow image is set, so the state
            // changes only through setIsExpand or open.
            return;
        }
        clickView=onClickListen;

        mExpandBtn.setImageResource(mIsExpand ? R.mipmap.icon_arrow_up : R.mipmap.icon_arrow_down);
        onClickListen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setIsExpand(!mIsExpand);
                // Expanded shows foldRes and the 收起 label; collapsed shows iotfatRes and 展开.
                mExpandBtn.setImageResource(mIsExpand ? foldRes:iotfatRes);
                if (ExpandBtn!=null)
                ExpandBtn.setText(mIsExpand ? "收起":"展开");
            }
        });

    }
    /**
     * bindExpandButton must run first, because mExpandBtn is dereferenced without a null check;
     * the arrow comes from the fixed mipmaps, not from the resources given at binding.
     */
    public void open(){
        mIsExpand = true;
        setIsExpand(mIsExpand);
        mExpandBtn.setImageResource(mIsExpand ? R.mipmap.icon_arrow_down : R.mipmap.icon_arrow_up);
        if (ExpandBtn!=null)
            ExpandBtn.setText(mIsExpand ? "收起":"展开");
    }

    /**
     * 可显示的最大高度
     */
    public int getLimitHeight() {
        return mLimitHeight;
    }

    public void setLimitHeight(int px) {
        mLimitHeight = px;
    }

    /**
     * 是否已经展开
     */
    public boolean isIsExpand() {
        return mIsExpand;
    }

    /**
     * 主动控制，是否展开
     */
    public void setIsExpand(boolean mIsExpand) {
        this.mIsExpand = mIsExpand;
        if (hideView!=null)
        hideView.setVisibility(mIsExpand?VISIBLE:INVISIBLE);

        // The layout request makes onMeasure apply or drop the height limit for the new state.
        requestLayout();
    }

    public boolean isSupportExpand() {
        return mSupportExpand;
    }

    public void setSupportExpand(boolean mSupportExpand) {
        this.mSupportExpand = mSupportExpand;
        // Hides the button at once; if support is turned back on, the next measure pass sets its
        // visibility again.
        setExpandBtnVisiable(View.GONE);
    }

    /**
     * Does nothing until a button is bound, and keeps the button GONE while expand support is off,
     * whatever is requested.
     */
    private void setExpandBtnVisiable(int visibility) {
        if ((mExpandBtn) != null) {
            if (!mSupportExpand) {
                mExpandBtn.setVisibility(GONE);
            } else {
                mExpandBtn.setVisibility(visibility);
            }
        }
    }
}
