// Stand-in for OkGo's Request (com.lzy.okgo.request.base): tag(o) and execute(callback), which
// runs the call on OkHttp's threads and reports onStart (at once), then onSuccess or onError and
// onFinish on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

@SuppressWarnings("rawtypes")
public abstract class Request<T, R extends Request> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String url;
    private Object tag;

    protected Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public void execute(AbsCallback<T> callback) {
        callback.onStart(this);
        okhttp3.Request request;
        try {
            request = new okhttp3.Request.Builder().url(url).tag(tag).build();
        } catch (RuntimeException e) {
            finish(callback, null, e);
            return;
        }
        OkGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(callback, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (okhttp3.Response r = response) {
                    // Any status outside 200–299 goes to onError here, so convertResponse only
                    // ever sees successful answers. OkGo itself treats only 404 and 5xx codes as
                    // network errors and converts the rest.
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code() + " for " + url);
                    }
                    finish(callback, callback.convertResponse(r), null);
                } catch (Throwable e) {
                    finish(callback, null, e);
                }
            }
        });
    }

    private void finish(AbsCallback<T> callback, T body, Throwable error) {
        MAIN.post(() -> {
            if (error == null) {
                callback.onSuccess(new Response<>(body, null));
            } else {
                callback.onError(new Response<>(null, error));
            }
            callback.onFinish();
        });
    }
}
