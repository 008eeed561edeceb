/*
 * Shows and hides views with 300 ms animations or with animations from resources. Each show or
 * hide method returns early when the view already has the target visibility. The visibility change
 * is made right after the animation starts. setShowOrHideee animates layout height and
 * setShowOrHide animates alpha; neither has that early return.
 */
package com.brisara.basic.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.brisara.basic.R;

public class ViewUtils {


    /**
     * 向上滑出并隐藏
     */
    public static void gone(View view) {
        if (view.getVisibility() == View.GONE) return;
        // Moves from the view's own position to one full view height above it.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(300);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    public static void show(View view) {
        if (view.getVisibility() == View.VISIBLE) return;
        // Starts one view height above its place and slides down into it.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }

    public static void showUp(Context context, View view) {
        if (view.getVisibility() == View.VISIBLE) return;
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popshow_anim));
        view.setVisibility(View.VISIBLE);
    }

    public static void goneDown(Context context, View view) {
        if (view.getVisibility() == View.GONE) return;
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pophidden_anim));
        view.setVisibility(View.GONE);
    }

    public static void setShowOrHideee(View view, boolean isShow) {
        // measure(0, 0) passes an UNSPECIFIED spec, so the view reports its wanted height, for
        // example 200. The height then runs 0 to 200 or 200 to 0. Hiding leaves the view VISIBLE
        // with a height of 0.
        view.measure(0, 0);//必须调用measure方法 若不调用，获取的measureheight与width的值都为0
        view.setVisibility(View.VISIBLE);
        int height = (int) view.getMeasuredHeight();
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ValueAnimator animator;
        if (isShow) {
            animator = ValueAnimator.ofInt(0, height);
        } else {
            animator = ValueAnimator.ofInt(height, 0);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writes each animated value into the shared LayoutParams and reapplies them so
                // layout is redone every frame.
                layoutParams.height = (int) animation.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    public static void setShowOrHide(View view, boolean isShow) {
        // Set visible first so a fade-in can be seen; a fade-out also starts from a visible view.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator;
        if (isShow) {
            //从0.0f到1.0f，然后取出set方法对应的值
            animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        } else {
            animator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        }
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only a hide ends with GONE, so the faded view stops taking space after it
                // reaches alpha 0.
                if (!isShow) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

        });
        animator.start();
    }


    public static void rightShow(Context context, View view) {
        if (view.getVisibility() == View.VISIBLE) return;
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.in_righttoleft));
        view.setVisibility(View.VISIBLE);
    }

    public static void rightGone(Context context, View view) {
        if (view.getVisibility() == View.GONE) return;
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.out_lefttoright));
        view.setVisibility(View.GONE);
    }
}
