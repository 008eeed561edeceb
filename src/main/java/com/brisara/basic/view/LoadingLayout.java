/*
 * Overlay that switches among three full-size states inside itself: a centred dark loader over a
 * transparent cover that absorbs clicks, a white full-area loader, and an error panel with a retry
 * action. The children are created in the constructor but added in a posted runnable. That
 * runnable also looks for a Navigation below this layout and, if it finds one, gives the white
 * loader and the error panel a top margin of its height so the navigation stays visible. Every
 * public method also posts its work, so it runs on the view's queue after that setup runnable.
 */
package com.brisara.basic.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brisara.basic.utils.CommonUtils;

public class LoadingLayout extends FrameLayout {

    private ErrorLayout mErrorLayout;
    private View mLayoutLoadingView;
    private View mLikeDialogLoadingView;

    public LoadingLayout(Context context, OnClickListener onClickListener) {
        super(context);
        mLikeDialogLoadingView = getLikeDialogLoadingView();
        mLayoutLoadingView = getLayoutLoadingView();
        mErrorLayout = new ErrorLayout(getContext(), onClickListener);
        // Deferred, so the Navigation search sees the children this layout holds when the runnable
        // runs rather than at construction.
        post(new Runnable() {
            @Override
            public void run() {
                Navigation navigation = getNavigation();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
                if (navigation != null) {
                    layoutParams.topMargin = navigation.getNavigationHeight();
                }
                // Only the dialog-like loader covers the whole area; it is added first, so the
                // later children stack above it.
                addView(mLikeDialogLoadingView, new FrameLayout.LayoutParams(-1, -1));
                addView(mLayoutLoadingView, layoutParams);
                addView(mErrorLayout, layoutParams);
                // All three start hidden until a show method or setLayoutError is called.
                mLikeDialogLoadingView.setVisibility(GONE);
                mLayoutLoadingView.setVisibility(GONE);
                mErrorLayout.setVisibility(GONE);
            }
        });


    }

    public void showLayoutLoading() {
        post(new Runnable() {
            @Override
            public void run() {
                // Skips when the dialog-like loader is already visible, so whichever loader is
                // shown first stays until dismissLoading or setLayoutError.
                if (mLikeDialogLoadingView.getVisibility() == GONE) {
                    mErrorLayout.setVisibility(GONE);
                    mLayoutLoadingView.setVisibility(VISIBLE);
                }
            }
        });
    }

    public void showDialogLoading() {
        post(new Runnable() {
            @Override
            public void run() {
                // Mirror of showLayoutLoading: does nothing while the white loader is showing.
                if (mLayoutLoadingView.getVisibility() == GONE) {
                    mErrorLayout.setVisibility(GONE);
                    mLikeDialogLoadingView.setVisibility(VISIBLE);
                }
            }
        });
    }

    public void dismissLoading() {
        post(new Runnable() {
            @Override
            public void run() {
                mLayoutLoadingView.setVisibility(GONE);
                mLikeDialogLoadingView.setVisibility(GONE);
                mErrorLayout.setVisibility(GONE);
            }
        });
    }

    public void setLayoutError(String error) {
        post(new Runnable() {
            @Override
            public void run() {
                // Hides both loaders before showing the error, so an error always replaces a
                // loading state.
                mLikeDialogLoadingView.setVisibility(GONE);
                mLayoutLoadingView.setVisibility(GONE);
                mErrorLayout.setVisibility(VISIBLE);
                mErrorLayout.setError(error);
            }
        });
    }

    private View getLikeDialogLoadingView() {
        LoadingView likeDailogLoadingView = new LoadingView(getContext());

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#000000"));
        float radius = CommonUtils.dp2px(3);
        // Eight values, an x and a y radius for each of the four corners, all 3 dp here.
        float[] radiusArray = {radius, radius, radius, radius, radius, radius, radius, radius};
        float[] radiusf = new float[8];
        for (int i = 0; i < radiusArray.length; i++) {
            radiusf[i] = radiusArray[i];
        }
        gradientDrawable.setCornerRadii(radiusf);
        likeDailogLoadingView.setBackground(gradientDrawable);
        LayoutParams layoutParams = new LayoutParams((int) CommonUtils.dp2px(70), (int) CommonUtils.dp2px(70));
        layoutParams.gravity = Gravity.CENTER;
        likeDailogLoadingView.setLayoutParams(layoutParams);
        // The black loader box is centred in a transparent frame that fills this layout.
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.addView(likeDailogLoadingView);
        // Consume clicks so they don't reach views underneath
        frameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return frameLayout;
    }

    private View getLayoutLoadingView() {
        LoadingView likeDailogLoadingView = new LoadingView(getContext());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) CommonUtils.dp2px(75), (int) CommonUtils.dp2px(75));
        layoutParams.gravity = Gravity.CENTER;
        likeDailogLoadingView.setLayoutParams(layoutParams);
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.addView(likeDailogLoadingView);
        // Unlike the dialog-like variant, this frame is opaque white, and its empty click listener
        // keeps taps from reaching views beneath it.
        frameLayout.setBackgroundColor(Color.WHITE);
        frameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return frameLayout;
    }

    // Finds the first Navigation in the view tree; the traversal throws to stop early
    private Navigation getNavigation() {
        // Returns null when the traversal finishes without finding a Navigation.
        try {
            traverseView(this);
        } catch (ViewException viewException) {
            return (Navigation) viewException.getExceptionView();
        }
        return null;
    }

    /**
     * Depth-first search from the given view; a match is reported by throwing ViewException, which
     * unwinds every level of recursion at once.
     */
    private void traverseView(View view) throws ViewException {
        if (view instanceof Navigation) {
            throw new ViewException(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childview = group.getChildAt(i);
                if (childview instanceof Navigation) {
                    throw new ViewException(childview);
                } else {
                    traverseView(childview);
                }
            }
        }
    }


    /**
     * Extends Throwable directly, so it is a checked exception that traverseView must declare; it
     * only carries the view that was found.
     */
    public static class ViewException extends Throwable {
        private View view;

        public ViewException(View view) {
            this.view = view;
        }

        public View getExceptionView() {
            return view;
        }
    }
}
