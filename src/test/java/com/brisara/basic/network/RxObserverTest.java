/*
 * Checks the network layer's error and lifetime handling without a server. Errors are pushed
 * through RxObserver subscribers bound to a recording Page, and HTTP failures are built as
 * Retrofit HttpExceptions. The test class subscribes to EventBus itself so it can count Event401
 * posts. Further cases pin RxFunction's code and data checks, RxManager's disposal by page tag,
 * and the dropping of errors when no page is given.
 */
package com.brisara.basic.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brisara.basic.enentbus.Event401;
import com.brisara.basic.ui.BaseView;
import com.google.gson.JsonParseException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RxObserverTest {

    /** A page that records its loading calls. */
    static class Page implements BaseView {
        final String tag;
        final List<String> calls = new ArrayList<>();

        Page(String tag) {
            this.tag = tag;
        }

        @Override
        public void onStartLoading(int type) {
            calls.add("start " + type);
        }

        @Override
        public void onEndLoading(int type, String error) {
            calls.add("end " + type + " " + error);
        }

        @Override
        public String getNetTag() {
            return tag;
        }
    }

    /**
     * Filled by on401 while this instance is registered; JUnit makes a fresh instance for each
     * test, so the list starts empty.
     */
    private final List<Event401> events = new ArrayList<>();

    @Subscribe
    public void on401(Event401 event) {
        events.add(event);
    }

    @Before
    public void register() {
        // Registration has to happen before the subscribe calls, because EventBus delivers to a
        // default-mode subscriber on the posting thread during those calls.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // Unregistering stops the default bus from keeping this instance and delivering into it
        // after the test has finished.
        EventBus.getDefault().unregister(this);
    }

    /** Runs an error through an observer bound to a page; returns the message handed to onErrorr. */
    private String errorOf(Page page, Throwable error) {
        // A one-slot array lets the anonymous observer write a result, since it can only capture
        // effectively final locals; Observable.error emits synchronously, so got[0] is already set
        // at return.
        String[] got = new String[1];
        // -100 is passed as the loading type and comes back in the page's start and end calls.
        Observable.<String>error(error).subscribe(new RxObserver<String>(page, -100) {
            @Override
            public void onSuccess(String s) {
                fail("no success expected");
            }

            @Override
            public void onErrorr(Throwable throwable, String message) {
                got[0] = message;
            }
        });
        return got[0];
    }

    private static HttpException http(int code) {
        // Builds an error response with the given status and an empty body; the expected messages
        // depend only on the code.
        return new HttpException(Response.error(code, ResponseBody.create(null, "")));
    }

    @Test
    public void eachErrorBecomesItsMessageAndEndsLoading() {
        Page page = new Page("page");
        assertEquals("车辆不存在", errorOf(page, new ApiException("01", "车辆不存在")));
        // Trace: subscribing starts loading, then the error ends loading once with null and again
        // with the message, so one error gives three calls.
        assertEquals(Arrays.asList("start -100", "end -100 null", "end -100 车辆不存在"), page.calls);

        assertEquals("HTTP错误代码：500", errorOf(page, http(500)));
        assertEquals("json解析错误！", errorOf(page, new JsonParseException("bad")));
        assertEquals("网络连接失败！", errorOf(page, new ConnectException()));
        assertEquals("网络连接超时!", errorOf(page, new SocketTimeoutException()));
        // None of these codes or exceptions posts an Event401.
        assertEquals(0, events.size());
    }

    @Test
    public void http401And403PostEvent401() {
        Page page = new Page("page");
        assertEquals("请重新登录", errorOf(page, http(401)));
        // 403 is handled like 401: the same message and one more event.
        assertEquals("请重新登录", errorOf(page, http(403)));
        assertEquals(2, events.size());
        // The event's msg carries the same text that was handed to onErrorr.
        assertEquals("请重新登录", events.get(0).msg);
    }

    @Test
    public void successEndsLoadingWithoutError() {
        Page page = new Page("page");
        String[] got = new String[1];
        // Without a type argument the page sees loading type 0.
        Observable.just("ok").subscribe(new RxObserver<String>(page) {
            @Override
            public void onSuccess(String s) {
                got[0] = s;
            }
        });
        assertEquals("ok", got[0]);
        assertEquals(Arrays.asList("start 0", "end 0 null"), page.calls);
    }

    @Test
    public void rxFunctionRefusesOtherCodesAndMissingData() throws Exception {
        HttpResult<String> result = new HttpResult<>();
        // Code "0" with data present makes apply return the data itself.
        result.code = "0";
        result.data = "d";
        assertEquals("d", new RxFunction<String>().apply(result));

        // Any other code throws an ApiException that carries the server's message.
        result.code = "E1";
        result.message = "密码错误";
        try {
            new RxFunction<String>().apply(result);
            fail();
        } catch (ApiException e) {
            assertEquals("密码错误", e.getMessage());
        }

        // The expected message is the one for null data, so "00" is accepted as a success code and
        // the missing data alone causes the exception.
        result.code = "00";
        result.data = null;
        try {
            new RxFunction<String>().apply(result);
            fail();
        } catch (ApiException e) {
            assertEquals("返回json中的data字段为null！", e.getApiMessage());
        }
    }

    @Test
    public void clearDisposesOnlyThatPagesRequests() {
        PublishSubject<String> a = PublishSubject.create();
        PublishSubject<String> b = PublishSubject.create();
        List<String> got = new ArrayList<>();
        a.subscribe(new RxObserver<String>(new Page("pageA")) {
            @Override
            public void onSuccess(String s) {
                got.add("A " + s);
            }
        });
        b.subscribe(new RxObserver<String>(new Page("pageB")) {
            @Override
            public void onSuccess(String s) {
                got.add("B " + s);
            }
        });

        // Both subscriptions are live here; clearing pageA's tag disposes only a's observer, so
        // a's next value is lost while b's still arrives.
        RxManager.getInstance().clear("pageA");
        a.onNext("1");
        b.onNext("2");

        assertEquals(Arrays.asList("B 2"), got);
        // Once pageB is cleared as well, b's value is dropped too.
        RxManager.getInstance().clear("pageB");
        b.onNext("3");
        assertEquals(Arrays.asList("B 2"), got);
    }

    @Test
    public void withoutAPageErrorsAreDropped() {
        // With a null page there is no view to end loading on, and the test passes only if the
        // error never reaches onErrorr.
        Observable.<String>error(new ApiException("01", "x")).subscribe(new RxObserver<String>(null) {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onErrorr(Throwable throwable, String error) {
                fail("errors without a page are dropped");
            }
        });
    }
}
