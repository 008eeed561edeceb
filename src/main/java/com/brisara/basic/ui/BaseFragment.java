/*
 * Base fragment with the same loading and tag contract as the base activity, split across the view
 * lifecycle. onCreateView wraps the subclass layout in a LoadingLayout. onViewCreated sets the tag
 * and context, optionally registers with EventBus, and then calls onCreatee and getNetData.
 * onDestroy, rather than onDestroyView, disposes every request filed under the tag through
 * RxManager.
 */
package com.brisara.basic.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brisara.basic.network.RxManager;
import com.brisara.basic.view.LoadingLayout;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment implements BaseView {
    protected static final int DIALOG_LOADING = 0;
    protected static final int LAYOUT_LOADING = -100;
    protected String TAG;
    protected Context mContext;
    protected LoadingLayout mloadingLayout;

    /**
     * 初始化布局
     */
    protected abstract int getLayoutId();

    /**
     * 是否注册事件分发
     */
    protected boolean onNeedEventbus() {
        return false;
    }

    /**
     * 在布局初始化之后调用，用于初始化UI外的参数
     */
    protected abstract void onCreatee(Bundle savedInstanceState);

    /**
     * 获取网络数据（初次加载的网络数据请求）
     */
    protected abstract void getNetData();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The listener handed to LoadingLayout reruns getNetData.
        mloadingLayout = new LoadingLayout(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetData();
            }
        });
        // Inflated against the container for layout params but not attached, because the
        // LoadingLayout holds it and is returned as the root.
        View v = inflater.inflate(getLayoutId(), container, false);
        mloadingLayout.addView(v);
        return mloadingLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tag is set here, before getNetData, so requests started from it are filed under
        // "package.ClassName".
        TAG = getContext().getPackageName() + "." + getClass().getSimpleName();
        mContext = getContext();

        if (onNeedEventbus()) {
            // The isRegistered check stops a second register call when the view is recreated while
            // the fragment instance survives.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        }

        onCreatee(savedInstanceState);
        getNetData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels all requests under this fragment's tag; two fragment instances of the same class
        // share that tag.
        RxManager.getInstance().clear(TAG);
        if (onNeedEventbus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStartLoading(int type) {
        if (type == DIALOG_LOADING) {
            showDialogLoading();
        } else if (type == LAYOUT_LOADING) {
            showLayoutLoading();
        }
    }

    @Override
    public void onEndLoading(int type, String error) {
        // An error is shown in the layout only for LAYOUT_LOADING with non-empty text; otherwise
        // loading is dismissed.
        if (type == LAYOUT_LOADING && !TextUtils.isEmpty(error))
            setLayoutError(error);
        else
            dismissLoading();
    }

    @Override
    public String getNetTag() {
        return TAG;
    }

    /**
     * 显示dialog展式的loading
     */
    public void showDialogLoading() {
        mloadingLayout.showDialogLoading();
    }

    /**
     * 显示到当前页面的loading
     */
    public void showLayoutLoading() {
        mloadingLayout.showLayoutLoading();
    }

    /**
     * 显示到当前页面的loading错误
     */
    public void setLayoutError(String error) {
        mloadingLayout.setLayoutError(error);
    }

    /**
     * 显示到当前页面的loading取消
     */
    public void dismissLoading() {
        mloadingLayout.dismissLoading();
    }
}
