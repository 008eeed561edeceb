// Stand-in for OkGo's callback base (com.lzy.okgo.callback): the hooks a request reports to.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

@SuppressWarnings("rawtypes")
public abstract class AbsCallback<T> {
    /** Called on the caller's thread before the request goes out. */
    public void onStart(Request<T, ? extends Request> request) {
    }

    /** Turns the HTTP answer into the body; runs on OkHttp's thread. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }
}
