/*
 * Base activity that wraps the subclass layout in a LoadingLayout and builds a tag from the
 * package and class names. It can optionally register with EventBus, and then it calls onCreatee
 * and getNetData in that order. Because it implements BaseView, RxObserver can file requests under
 * the tag and drive the loading states, and onDestroy disposes every request filed under that tag.
 * The LoadingLayout's click listener reruns getNetData.
 */
package com.brisara.basic.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.brisara.basic.network.RxManager;
import com.brisara.basic.view.LoadingLayout;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    protected static final int DIALOG_LOADING = 0;
    /**
     * Type values for onStartLoading and onEndLoading; any other value shows nothing on start and
     * only dismisses on end.
     */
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent because the view is added to the LoadingLayout next, and the
        // LoadingLayout becomes the content view.
        View v = LayoutInflater.from(this).inflate(getLayoutId(), null);
        mloadingLayout = new LoadingLayout(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetData();
            }
        });
        mloadingLayout.addView(v);
        setContentView(mloadingLayout);

        // The tag must be set before getNetData runs so that requests are filed under it; for
        // example, package p and class MainActivity give "p.MainActivity".
        TAG = getPackageName() + "." + getClass().getSimpleName();
        mContext = this;
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

        if (onNeedEventbus()) {
            // The isRegistered check keeps a second register call from throwing if this instance
            // is already subscribed.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        }

        onCreatee(savedInstanceState);
        getNetData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxManager.getInstance().clear(TAG);
        // Unregisters only when onNeedEventbus still returns true, mirroring the registration made
        // in onCreate.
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
        // Only LAYOUT_LOADING with non-empty text shows an error in the layout; a null or empty
        // error, or any other type, dismisses loading.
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
