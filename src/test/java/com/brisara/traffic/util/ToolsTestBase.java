/*
 * Gives each test a fresh stub server, read from stubs/server/seed.json and changed in memory by
 * the test before it starts, plus a login made through the app's own Api. It also provides helpers
 * that poll the main looper for asynchronous answers and pull rows and text out of views. A
 * subclass calls startServer, then logIn, then builds its screens, and the @After method stops the
 * server.
 */
package com.brisara.traffic.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brisara.basic.network.HttpResult;
import com.brisara.basic.utils.BodyCreater;
import com.brisara.basic.utils.SharePrefUtil;
import com.brisara.stubs.server.StubServer;
import com.brisara.traffic.api.Api;
import com.brisara.traffic.main.bean.User;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.cloud.msc.util.AESUtil;

import org.junit.After;

import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** The stub server on its port with the seed (changed as a test needs), a logged-in user, waiting for answers. */
public abstract class ToolsTestBase {
    /**
     * Set by startServer. It stays null in tests that never start a server, which stopServer
     * checks for.
     */
    protected StubServer server;

    protected void startServer(Consumer<JsonObject> change) throws Exception {
        JsonObject seed;
        // The seed path is relative to the working directory that the tests run in.
        try (Reader r = Files.newBufferedReader(Paths.get("stubs/server/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        change.accept(seed);
        // The seed is turned into text before the server reads it, so changes made to the
        // JsonObject after this line don't reach the server.
        server = new StubServer(new StringReader(seed.toString())).start(StubServer.PORT);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** What LoginActivity does: the AES-encrypted account and password, the User stored under "USER". */
    public static void logIn(String account, String password) {
        byte[] key = "AES_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
        // blockingFirst makes the login synchronous on the test thread. Both fields are encrypted
        // with the same key bytes.
        HttpResult<User> login = Api.getLoginService().login(BodyCreater.getInstance()
                .put("userAccount", AESUtil.encrypt(account, key))
                .put("userPwd", AESUtil.encrypt(password, key))
                .put("loginType", "1").create()).blockingFirst();
        // A failed login fails the test with the server's message as its text.
        assertTrue(login.message, login.isSuccess());
        SharePrefUtil.putObj("USER", login.data);
    }

    /** Idles the main looper while the io threads answer, until the supplier gives a value. */
    protected static <T> T waitFor(Supplier<T> supplier) throws InterruptedException {
        // The supplier is checked before any idling, so a value that is ready at once returns
        // immediately. Otherwise each round runs the queued main-looper tasks and then sleeps 10
        // ms so background threads can post answers, for up to 10 s of wall time. A null value at
        // the deadline fails the assertion below.
        long end = System.currentTimeMillis() + 10_000;
        T value;
        while ((value = supplier.get()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer within 10 s", value);
        return value;
    }

    /** Lets the answers of the calls in flight arrive. */
    protected static void settle() throws InterruptedException {
        // There are 30 rounds, each advancing the looper clock by 20 ms and sleeping 10 ms: about
        // 600 ms of looper time and 300 ms of real time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    protected static String text(View root, int id) {
        // An id that is missing under root gives a NullPointerException, and a view that isn't a
        // TextView gives a ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The laid-out rows of the first list under root. */
    protected static List<View> rows(View root) {
        // Measuring and laying out here makes the RecyclerView create its row views now. Only rows
        // that fit the 1080 by 5000 box become children, and a root without any RecyclerView leads
        // to a NullPointerException.
        RecyclerView list = find(root, RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first with root checked first, and it returns the first match in
        // child order, or null when nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
