/*
 * Makes real calls through Api's services, Requestt and RxObserver against the stub server,
 * checking the parsed data classes, the error messages and the Event401 posted on an unauthorised
 * call. Each test starts a fresh server from the seed and registers this instance on the default
 * EventBus to collect Event401. logIn stores the returned User under "USER" in SharePrefUtil,
 * where later calls are expected to find their token. run blocks until the observer answers,
 * idling the main looper meanwhile.
 */
package com.brisara.traffic.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brisara.basic.enentbus.Event401;
import com.brisara.basic.network.HttpResult;
import com.brisara.basic.network.Requestt;
import com.brisara.basic.network.RxObserver;
import com.brisara.basic.ui.BaseView;
import com.brisara.basic.utils.BodyCreater;
import com.brisara.basic.utils.SharePrefUtil;
import com.brisara.stubs.server.StubServer;
import com.brisara.traffic.jiepledge.bean.JiePledge;
import com.brisara.traffic.main.bean.Record;
import com.brisara.traffic.main.bean.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import io.reactivex.Observable;

/** Calls through Api, Requestt and RxObserver against stubs/server on server_url's port. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private StubServer server;
    /**
     * Filled by on401, one entry per Event401 posted while this instance is registered.
     */
    private final List<Event401> events401 = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        try (Reader seed = Files.newBufferedReader(Paths.get("stubs/server/seed.json"), StandardCharsets.UTF_8)) {
            // A new server per test starts every test from the same seed data.
            server = new StubServer(seed).start(StubServer.PORT);
        }
        // Registering before any call means no Event401 is missed; unregistering in tearDown keeps
        // this instance from receiving the next test's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Stopping frees the fixed port for the next test's server.
        server.stop();
    }

    @Subscribe
    public void on401(Event401 event) {
        events401.add(event);
    }

    @Test
    public void listCallComesBackAsPagedDataClasses() throws Exception {
        logIn("zhangwei", "Zw123456");

        Outcome<Record<JiePledge>> page2 = run(Requestt.request(Api.getDefaultService().getJieList(
                BodyCreater.getInstance().put("status", "").put("page", 2).put("size", 2).put("orderType", "01").create())));

        // zhangwei has eleven release orders in the seed: six pages of two, the second holds the 3rd and 4th
        assertEquals(11, page2.value.total);
        // Eleven orders at two per page need ceil(11 / 2) = 6 pages.
        assertEquals(6, page2.value.pages);
        assertEquals(2, page2.value.records.size());
        JiePledge order = page2.value.records.get(0);
        assertEquals("JY202405003", order.bn);
        assertEquals("冯磊", order.loanInfo.customerName);
        assertEquals("京A00013", order.loanInfo.loanVehicle.plateNumber);
        assertEquals("U1001", order.orderDispatch.getCurrent());

        Outcome<Record<JiePledge>> waiting = run(Requestt.request(Api.getDefaultService().getJieList(
                BodyCreater.getInstance().put("status", "01").put("page", 1).put("size", 10).create())));
        // Status "01" narrows the same account's list to 2 orders, one page at size 10.
        assertEquals(2, waiting.value.total);
        assertEquals(1, waiting.value.pages);
    }

    @Test
    public void callWithoutKnownTokenIs401AndPostsEvent401() throws Exception {
        // Nothing is stored under "USER" yet; the server answers 401 and RxObserver turns that
        // into the re-login message.
        Outcome<Record<JiePledge>> noUser = run(Requestt.request(Api.getDefaultService().getJieList(
                BodyCreater.getInstance().put("page", 1).put("size", 10).create())));
        assertEquals(401, ((retrofit2.HttpException) noUser.error).code());
        assertEquals("请重新登录", noUser.message);

        // A stored User whose token the server never issued is expected to get the same 401
        // handling.
        User stale = new User();
        stale.userCode = "U1001";
        stale.accessToken = "token-from-an-old-login";
        SharePrefUtil.putObj("USER", stale);
        Outcome<Record<JiePledge>> unknown = run(Requestt.request(Api.getDefaultService().getJieList(
                BodyCreater.getInstance().put("page", 1).put("size", 10).create())));
        assertEquals("请重新登录", unknown.message);

        // One Event401 per refused call: two refusals, two events.
        assertEquals(2, events401.size());
    }

    @Test
    public void refusedCallsMessageReachesOnErrorr() throws Exception {
        logIn("lina", "Ln654321");

        // An unknown bn makes the server refuse; its message is passed unchanged to onErrorr.
        Outcome<JiePledge> missing = run(Requestt.request(Api.getDefaultService().getJiePledgeDetails(
                BodyCreater.getInstance().put("bn", "JY209912999").put("type", "01").create())));

        assertEquals("订单不存在：JY209912999", missing.message);
    }

    /** What LoginActivity does: the AES-encrypted account and password, the User stored under "USER". */
    private void logIn(String account, String password) throws Exception {
        // requestHttpResult hands back the whole HttpResult, so the success flag and message can
        // be checked, not just the data.
        Outcome<HttpResult<User>> login = run(Requestt.requestHttpResult(Api.getLoginService().login(BodyCreater.getInstance()
                .put("userAccount", encrypt(account)).put("userPwd", encrypt(password)).put("loginType", "1").create())));
        // The server's message becomes the assertion text if login fails.
        assertTrue(login.value.message, login.value.isSuccess());
        assertNotNull(login.value.data.accessToken);
        // Later calls read the user, and with it the token, from this key.
        SharePrefUtil.putObj("USER", login.value.data);
    }

    /** AESUtil.encrypt(value, "AES_KEY_PLACEHOLDER".toByteArray()) as the server reads it. */
    private static String encrypt(String value) throws Exception {
        // The AES-128 key is the first 16 bytes of the SHA-256 digest of the key string's UTF-8
        // bytes.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("AES_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // ECB with PKCS5 padding, then Base64: a value of up to 15 bytes pads to one 16-byte
        // block, which encodes to 24 characters.
        return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * done tells "no answer yet" from an answer; on success value is set, on failure error and
     * message.
     */
    static class Outcome<T> {
        T value;
        Throwable error;
        String message;
        boolean done;
    }

    /** Subscribes an RxObserver and idles the main looper until it has answered. */
    private static <T> Outcome<T> run(Observable<T> observable) throws InterruptedException {
        Outcome<T> outcome = new Outcome<>();
        observable.subscribe(new RxObserver<T>(new TestView()) {
            @Override
            public void onSuccess(T t) {
                outcome.value = t;
                outcome.done = true;
            }

            @Override
            public void onErrorr(Throwable throwable, String error) {
                outcome.error = throwable;
                outcome.message = error;
                outcome.done = true;
            }
        });
        // A 10-second limit makes a server that never answers fail the test instead of hanging it.
        long end = System.currentTimeMillis() + 10_000;
        while (!outcome.done && System.currentTimeMillis() < end) {
            // The answer reaches the observer only when the main looper runs, so the loop idles it
            // and sleeps 10 ms between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer within 10 s", outcome.done);
        return outcome;
    }

    /**
     * RxObserver needs a BaseView; this one ignores loading start and end and gives a fixed net
     * tag.
     */
    static class TestView implements BaseView {
        @Override
        public void onStartLoading(int type) {
        }

        @Override
        public void onEndLoading(int type, String error) {
        }

        @Override
        public String getNetTag() {
            return "ApiTest";
        }
    }
}
