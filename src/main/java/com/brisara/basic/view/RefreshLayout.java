/*
 * Wraps a RecyclerView in a pull-to-refresh container and adds one footer row whose content view
 * tracks the load-more state: prepare, loading, no more data, or waiting for the header refresh.
 * setAdapter wraps the caller's adapter in FooterAdapter. Scrolling near the end while the footer
 * shows the prepare view switches it to the loading view and calls onLoadMore. dealData later uses
 * that footer to decide whether a page is appended or replaces the rows. A FrameLayout stacks the
 * list over an empty/error TextView, and replaceData, error and setEmptyContent toggle which of
 * the two is visible. setAdapter must run before any refresh, scroll or data call, since those
 * dereference both adapters.
 */
package com.brisara.basic.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brisara.basic.adapter.NAdapter;
import com.brisara.basic.utils.CommonUtils;

import java.util.List;

/**
 * 自定义下拉刷新，上拉加载控件
 * 使用步骤：
 * 1、设置下拉刷新颜色
 * 2、设置下拉刷新，上拉加载事件
 * 3、确定初始化页面的视图
 * 4、定义RecyclerView适配器
 * 5、adapter绑定adapter，并初始化布局管理器。(其他必要RecyclerView细节由使用者定义)
 * 6、初始化加载适配器视图
 * 7、监听滚动事件，并在合适的情况下显示加载界面
 * 8、以下4种状态状态1.替代显示新数据2.添加新数据3.显示错误 4.请求完成（有新数据或者没新数据都算完成请求） 视图的转换都由refresh进行维护
 */

public class RefreshLayout extends SwipeRefreshLayout {
    private OnRefreshLoadListener onRefreshLoadListener;
    /**
     * Wrapper installed on the RecyclerView; the single child of its footer is the whole load-more
     * state, read back through getFooterView.
     */
    private FooterAdapter mAdapter;
    private TextView mPrepareView;
    private TextView mNoMorDataView;
    private TextView mWaitingLoadingView;
    /**
     * Compared by identity in dealData and the scroll listener, so the same instance must be the
     * one placed in the footer.
     */
    private View mLoadingView;
    RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private FrameLayout mParentLayout;
    private NAdapter mInnerAdapter;
    /**
     * Shown again on every empty replaceData, so a text set through setEmptyContent persists
     * across reloads.
     */
    private String emptyMsg = "暂无数据";

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeColors(Color.parseColor("#0C54F0"));
        // A pull swaps any visible footer to the waiting view, so a scroll cannot start a
        // load-more during the refresh (only the prepare view triggers one). It also makes
        // dealData replace rather than append the refresh result.
        setOnRefreshListener(() -> {
            if (mAdapter.getFooterView() != null) {
                mAdapter.setFooterView(mWaitingLoadingView);
            }
            if (onRefreshLoadListener != null) {
                onRefreshLoadListener.onRefresh();
            }
        });
        mParentLayout = new FrameLayout(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The list and the empty view share one FrameLayout, which becomes the single child of the
        // refresh layout, so both sit under the pull gesture.
        mParentLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyView = getTextView(context, emptyMsg);
        mParentLayout.addView(mEmptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyView.setVisibility(GONE);
        addView(mParentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mPrepareView = getTextView(context, "准备加载");
        mLoadingView = getLoadingView(context);
        mNoMorDataView = getTextView(context, "没有了");
        // The four footer views are built once and reused; setFooterView refuses a view that
        // already has a parent, and the state checks rely on these exact instances.
        mWaitingLoadingView = getTextView(context, "等待头部刷新");

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                View footerView = mAdapter.getFooterView();
                // With no inner rows the footer is the only item, so no load-more is started from
                // an empty list.
                if (mInnerAdapter.getItemCount() > 0) {
                    // Example: 10 rows plus the footer give a wrapper count of 11, so the
                    // threshold is 9 and loading starts once row 9, the last data row, is fully
                    // visible. Requiring the prepare view makes it fire once: the footer becomes
                    // the loading view before the next scroll event.
                    if (lastVisibleItemPosition >= mAdapter.getItemCount() - 2 && footerView == mPrepareView) {
                        mAdapter.setFooterView(mLoadingView);
                        if (onRefreshLoadListener != null) {
                            onRefreshLoadListener.onLoadMore();
                        }
                    }
                }
            }
        });
    }

    private TextView getTextView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);
        // Fixed 40dp row height; the float from dp2px is truncated to whole pixels.
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) CommonUtils.dp2px(40)));
        return textView;
    }

    /**
     * A LoadingView beside a small label, centred in a 40dp row. The returned LinearLayout is the
     * instance dealData compares against.
     */
    private View getLoadingView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) CommonUtils.dp2px(40)));
        linearLayout.setGravity(Gravity.CENTER);

        LoadingView loadingView = new LoadingView(context);
        TextView textView = new TextView(context);
        textView.setText("正在加载");
        textView.setTextSize(10);
        textView.setPadding((int) CommonUtils.dp2px(10), 0, 0, 0);
        linearLayout.addView(loadingView);
        linearLayout.addView(textView);
        return linearLayout;
    }

    public void setAdapter(NAdapter adapter) {
        this.mInnerAdapter = adapter;
        // Each call builds a new FooterAdapter with an empty footer, so any previous footer state
        // is dropped.
        mAdapter = new FooterAdapter(getContext(), mInnerAdapter);
        mRecyclerView.setAdapter(mAdapter);
    }

    public NAdapter getAdapter() {
        return mInnerAdapter;
    }

    /**
     * Hands a loaded page to the list: the answer to a load-more (the footer shows the loading
     * view) is appended, any other load replaces the rows.
     */
    public void dealData(List data) {
        // The footer is the loading view only while a scroll-started load-more is unanswered. A
        // pull refresh in between swaps it to the waiting view, so that result replaces the rows
        // instead.
        if (mAdapter.getFooterView() == mLoadingView) {
            addData(data);
        } else {
            replaceData(data);
        }
    }

    /**
     * 替换数据
     */
    public void replaceData(List data) {
        // Null throws, but an empty list is allowed and switches to the empty view.
        if (data == null) {
            throw new RuntimeException("replaceData不能null");
        }
        mInnerAdapter.replaceData(data);
        // The RecyclerView observes the wrapper, not the inner adapter, so the change is announced
        // on the wrapper.
        mAdapter.notifyDataSetChanged();
        if (data.size() == 0) {
            mEmptyView.setVisibility(VISIBLE);
            mEmptyView.setText(emptyMsg);
            mRecyclerView.setVisibility(GONE);
        } else {
            mEmptyView.setVisibility(GONE);
            mRecyclerView.setVisibility(VISIBLE);
            mRecyclerView.scrollToPosition(0);
            // Posted so canScrollVertically(1) is read after the new rows are laid out. If all
            // rows fit on screen, or no listener exists, the footer is cleared and load-more
            // cannot start.
            mRecyclerView.post(() -> {
                if (mRecyclerView.canScrollVertically(1)) {
                    if (onRefreshLoadListener != null) {
                        mAdapter.setFooterView(mPrepareView);
                    } else {
                        mAdapter.setFooterView(null);
                    }
                } else {
                    mAdapter.setFooterView(null);
                }
            });
        }
    }

    /**
     * 添加数据
     */
    public void addData(List data) {
        if (data == null) {
            throw new RuntimeException("addData不能null");
        }
        // An empty page means the end: the no-more view replaces the loading view and, not being
        // the prepare view, stops further scroll-triggered loads.
        if (data.size() == 0) {
            mAdapter.setFooterView(mNoMorDataView);
        } else {
            mInnerAdapter.addData(data);
            mAdapter.notifyDataSetChanged();
            // Returning to the prepare view re-arms the scroll trigger for the next page.
            mAdapter.setFooterView(mPrepareView);
        }
    }


    public void clear() {
        mInnerAdapter.clear();
        // Removing the footer disables load-more until a later replaceData sets one again. The
        // empty view's visibility is left as it was.
        mAdapter.setFooterView(null);
        mAdapter.notifyDataSetChanged();
    }

    public void autoRefresh() {
        // Skipped without a listener or while already refreshing, so onRefresh is not called
        // twice. setRefreshing(true) only shows the spinner and does not fire the pull listener,
        // so the same footer swap and onRefresh call are done here directly.
        if (onRefreshLoadListener != null && !isRefreshing()) {
            setRefreshing(true);
            if (mAdapter.getFooterView() != null) {
                mAdapter.setFooterView(mWaitingLoadingView);
            }
            onRefreshLoadListener.onRefresh();
        }
    }

    public void error() {
        // With no rows the error text fills the empty view. Otherwise, and only while some footer
        // is shown, the footer becomes the prepare view carrying the error text, so the next
        // scroll to the end retries the load.
        if (mInnerAdapter.getItemCount() == 0) {
            mEmptyView.setVisibility(VISIBLE);
            mEmptyView.setText("出错了，请稍后重试");
            mRecyclerView.setVisibility(GONE);
        } else {
            if (mAdapter.getFooterView() != null) {
                mEmptyView.setVisibility(GONE);
                mRecyclerView.setVisibility(VISIBLE);
                mAdapter.setFooterView(mPrepareView);
                mPrepareView.setText("出错了，请稍后重试");
            }
        }
    }

    public void setEmptyContent(String text) {
        // Stored first so later empty replaceData calls reuse the text; the display then branches
        // exactly as in error.
        emptyMsg = text;
        if (mInnerAdapter.getItemCount() == 0) {
            mEmptyView.setVisibility(VISIBLE);
            mEmptyView.setText(text);
            mRecyclerView.setVisibility(GONE);
        } else {
            if (mAdapter.getFooterView() != null) {
                mEmptyView.setVisibility(GONE);
                mRecyclerView.setVisibility(VISIBLE);
                mAdapter.setFooterView(mPrepareView);
                mPrepareView.setText(text);
            }
        }
    }

    public void finishRefresh() {
        // Only hides the spinner; the footer and listener are left alone, unlike autoRefresh.
        setRefreshing(false);
    }

    public void startRefresh() {
        setRefreshing(true);
    }

    public void setOnRefreshLoadListener(OnRefreshLoadListener refreshListener) {
        this.onRefreshLoadListener = refreshListener;
    }

    /**
     * onRefresh comes from a pull or autoRefresh, and onLoadMore from the scroll listener. Each is
     * answered through dealData, replaceData, addData or error, which move the footer on.
     */
    public interface OnRefreshLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Adds exactly one extra row after the inner adapter's rows, backed by one FrameLayout that
     * holds zero or one footer view. Inner positions map unchanged because the footer is always
     * last.
     */
    static class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private RecyclerView.Adapter mAdapter;
        private FrameLayout footerLayout;
        /**
         * A large negative value so it does not clash with the inner adapter's view types, which
         * must not use it.
         */
        private static final int footerItemViewType = -10000000;

        public FooterAdapter(Context context, RecyclerView.Adapter adapter) {
            this.mAdapter = adapter;
            footerLayout = new FrameLayout(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            if (i == footerItemViewType) {
                // The same footerLayout instance is returned each time, so footer swaps affect the
                // visible row without rebinding.
                footerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new HeadFootViewHolder(footerLayout);
            }
            return mAdapter.onCreateViewHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // The footer holder needs no binding; every other position is passed through as is.
            if (!(viewHolder instanceof HeadFootViewHolder)) {
                mAdapter.onBindViewHolder(viewHolder, i);
            }
        }

        @Override
        public int getItemCount() {
            return mAdapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position (index equal to the inner count) reaches this branch.
            if (position >= mAdapter.getItemCount()) {
                return footerItemViewType;
            } else {
                return mAdapter.getItemViewType(position);
            }
        }

        public void setFooterView(View view) {
            // Clearing first detaches the current footer, so passing the same view again re-adds
            // it. A view parented elsewhere is skipped and leaves the footer empty.
            footerLayout.removeAllViews();
            if (view != null && view.getParent() == null) {
                footerLayout.addView(view);
            }
        }

        public View getFooterView() {
            // Null here means no footer is shown, which the state checks treat as load-more
            // disabled.
            if (footerLayout.getChildCount() == 0) {
                return null;
            } else {
                return footerLayout.getChildAt(0);
            }
        }

    }

    static class HeadFootViewHolder extends RecyclerView.ViewHolder {
        public HeadFootViewHolder(View itemView) {
            super(itemView);
        }
    }
}
