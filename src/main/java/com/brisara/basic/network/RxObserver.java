/*
 * Base RxJava observer that ties a request to a BaseView. On subscribe it files the Disposable
 * under the view's tag and starts loading. On a value it ends loading and hands the value to
 * onSuccess. On error it maps the throwable to a user-facing message, ends loading with that
 * message, and passes both to onErrorr. With a null view, onSubscribe and onError do nothing at
 * all, and onNext only calls onSuccess.
 */
package com.brisara.basic.network;

import com.google.gson.JsonParseException;
import com.hjq.toast.ToastUtils;
import com.brisara.basic.enentbus.Event401;
import com.brisara.basic.ui.BaseView;
import com.brisara.basic.utils.MyLog;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import retrofit2.HttpException;

public abstract class RxObserver<T> implements Observer<T> {

    private BaseView mBaseView;
    /**
     * Loading style passed back to the view; it stays 0 with the one-argument constructor, which
     * the base screens treat as dialog loading.
     */
    private int mLoadingType;

    public RxObserver(BaseView mBaseView) {
        this.mBaseView = mBaseView;
    }

    public RxObserver(BaseView mBaseView, int loadingType) {
        this(mBaseView);
        this.mLoadingType = loadingType;
    }

    @Override
    public final void onSubscribe(@NonNull Disposable d) {
        if (mBaseView != null) {
            // Filing under the view's tag lets the screen's onDestroy cancel this request through
            // RxManager.clear.
            RxManager.getInstance().add(mBaseView.getNetTag(),d);
            mBaseView.onStartLoading(mLoadingType);
        }

    }

    @Override
    public final void onNext(@NonNull T t) {
        // Exceptions thrown by onEndLoading or onSuccess are caught and printed here, so they
        // never reach onError.
        try {
            if (mBaseView != null)
                mBaseView.onEndLoading(mLoadingType,null);
            onSuccess(t);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(@NonNull Throwable throwable) {
        if (mBaseView != null) {
            // First end call passes no error, which dismisses loading in the base screens.
            mBaseView.onEndLoading(mLoadingType,null);
        }
        if (mBaseView != null) {
            String error = "";
            if (throwable instanceof ApiException) {
                error = ((ApiException) throwable).getMessage();

            } else if (throwable instanceof HttpException) {
                // Both 401 and 403 post an Event401 on the default EventBus for whichever
                // subscriber handles re-login, and they show the same message.
                if (((HttpException) throwable).code() == 401 ||
                        ((HttpException) throwable).code() == 403) {
                    error = "请重新登录";
                    //发送登陆事件 重新登陆
                    EventBus.getDefault().post(new Event401(error));
                } else {
                    error = "HTTP错误代码：" + ((HttpException) throwable).code();
                }
            } else if (throwable instanceof JsonParseException
                    || throwable instanceof JSONException) {
                //均视为解析错误
                error = "json解析错误！";

            } else if (throwable instanceof ConnectException
                    || throwable instanceof UnknownHostException) {
                //均视为网络错误
                error = "网络连接失败！";

            } else if (throwable instanceof SocketTimeoutException) {
                error = "网络连接超时!";

            } else {
                // Any throwable not matched above falls back to its toString, which gives the
                // class name plus the message.
                error = throwable.toString();
            }

            // Second end call carries the message: with LAYOUT_LOADING the base screens show it as
            // a layout error, with any other type they just dismiss again.
            mBaseView.onEndLoading(mLoadingType,error);
            onErrorr(throwable,error);

        }
    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(T t);

    /**
     * Default error handling logs the message and throwable and shows the message as a toast;
     * subclasses override this to change it.
     */
    public void onErrorr(Throwable throwable, String error) {
        MyLog.d("RxObserver:error::" + error);
        MyLog.d("RxObserver:throwable::" + throwable.getMessage());
        MyLog.d("RxObserver:throwable::" + throwable.toString());
        ToastUtils.show(error);
    }
}
