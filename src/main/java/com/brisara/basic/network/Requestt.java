package com.brisara.basic.network;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * Puts a request on the io threads and its answer on the main thread.
 */
public class Requestt {

    /** Unwraps the HttpResult envelope through RxFunction: a refused code becomes an ApiException. */
    public static <T> Observable<T> request(Observable<HttpResult<T>> observable) {
        // The map sits upstream of observeOn, so the ApiException thrown by RxFunction reaches
        // onError on the main thread.
        return requestHttpResult(observable.map(new RxFunction<T>()));
    }

    /** Threads only: the caller reads the answer as it comes. */
    public static <T> Observable<T> requestHttpResult(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** The body's text. */
    public static Observable<String> requestJson(Observable<ResponseBody> observable) {
        // string() reads the whole body into memory; an IOException it throws comes out as
        // onError.
        return requestHttpResult(observable.map(ResponseBody::string));
    }
}
