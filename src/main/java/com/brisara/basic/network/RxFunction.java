/*
 * RxJava mapping step that unwraps an HttpResult into its data. A failing code, or a success whose
 * data is null, becomes an ApiException that carries the response code. Downstream therefore
 * receives either a non-null payload or an error, never the envelope.
 */
package com.brisara.basic.network;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

public class RxFunction<T> implements Function<HttpResult<T>, T> {

    @Override
    public T apply(@NonNull HttpResult<T> tHttpResult) throws Exception {
        //这里对请求出来的HttpResult做一层拦截，拦截掉code码错误的，直接抛异常，返回真正的data
        if (!tHttpResult.isSuccess()) {
            throw new ApiException(tHttpResult.code, tHttpResult.message);
        }
        if (tHttpResult.data == null) {
            throw new ApiException(tHttpResult.code, "返回json中的data字段为null！");
        }
        return tHttpResult.data;
    }
}
