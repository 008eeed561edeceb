/*
 * Runs the app's start, login, password reset, update check, session expiry and log-out flows
 * under Robolectric, against a StubServer loaded from stubs/server/seed.json. Each test begins
 * with setUp's fresh server and granted permissions. logIn signs in straight through the login
 * service and stores the user under the "USER" preference key, which decides whether the app opens
 * as signed in. Screens are opened with launch, which keeps each controller for tearDown. Started
 * screens are read back one at a time with nextStarted, and server answers are awaited with await,
 * which polls while idling the main looper.
 */
package com.brisara.traffic.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brisara.basic.network.HttpResult;
import com.brisara.basic.utils.BodyCreater;
import com.brisara.basic.utils.SharePrefUtil;
import com.brisara.basic.view.ClearEditText;
import com.brisara.stubs.server.StubServer;
import com.brisara.traffic.R;
import com.brisara.traffic.api.Api;
import com.brisara.traffic.main.bean.User;
import com.brisara.traffic.update.DownloadDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.cloud.msc.util.AESUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app from its launcher: start, login and its refusals, password reset, main screen, mine. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Key bytes for AESUtil.encrypt, which logIn applies to the account and password before
     * sending them.
     */
    private static final byte[] KEY = "AES_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
    private StubServer server;
    private Application app;
    /**
     * Every activity opened through launch, so that tearDown can pause, stop and destroy each of
     * them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test starts with a server running on the unchanged seed.
        start(null);
        app = RuntimeEnvironment.getApplication();
        // Granting storage and camera up front lets SplashActivity move on; the splash test denies
        // camera to see it wait.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Starts the server on the seed, with the app's version as given (null: as seeded). */
    private void start(Integer version) throws Exception {
        // Stops the running server first so the new one can bind StubServer.PORT; tests call start
        // again partway through to change the version or to bring the server back after stopping
        // it.
        if (server != null) server.stop();
        // The seed path is relative to the working directory the tests run in.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Only appVersion.version changes; start(2) makes the server report version 2, which the
        // update test treats as higher than the installed app.
        if (version != null) seed.getAsJsonObject("appVersion").addProperty("version", version);
        server = new StubServer(new StringReader(seed.toString())).start(StubServer.PORT);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        server.stop();
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible; the main looper is then
        // idled so that posted work runs.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    private static void idle() {
        // Robolectric's paused main looper runs queued tasks only when idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 10 ms for up to ten seconds, idling between checks so results posted from
     * network threads get handled; when time runs out it fails with "waited for" plus the
     * description.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("waited for " + what, done.getAsBoolean());
    }

    private Class<?> nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Null once the queue is empty, Intent.class for an intent with no component (such as the
        // system permission request), and otherwise the target class.
        return next == null ? null : next.getComponent() == null ? Intent.class : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test instead of returning null, which callers would
            // read as an empty queue.
            throw new AssertionError(e);
        }
    }

    private static void logIn(String account, String password) {
        // Logs in through the API rather than the screen, blocking on the first result; loginType
        // "1" is sent with the encrypted credentials.
        HttpResult<User> r = Api.getLoginService().login(BodyCreater.getInstance()
                .put("userAccount", AESUtil.encrypt(account, KEY)).put("userPwd", AESUtil.encrypt(password, KEY))
                .put("loginType", "1").create()).blockingFirst();
        assertTrue(r.message, r.isSuccess());
        // After this, launching the splash leads to MainActivity, as the first test shows.
        SharePrefUtil.putObj("USER", r.data);
    }

    private static void type(Activity a, int id, String text) {
        ((ClearEditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void startOpensLoginWithoutUserAndMainWithOne() {
        // Clearing preferences removes any stored user, so the splash must send the user to login.
        SharePrefUtil.clear();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves which activity the launcher intent reaches, so the test also checks that
        // SplashActivity is the declared entry point.
        String name = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        assertEquals(SplashActivity.class.getName(), name);
        launch(SplashActivity.class, launcher);
        assertEquals(LoginActivity.class, nextStarted());

        // After a stored login, the same launcher intent leads to MainActivity instead.
        logIn("zhangwei", "Zw123456");
        launch(SplashActivity.class, launcher);
        assertEquals(MainActivity.class, nextStarted());
    }

    @Test
    public void splashWaitsUntilStorageAndCameraAreGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        SharePrefUtil.clear();
        Activity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // only the system's permission request is started, no screen of the app
        for (Class<?> next = nextStarted(); next != null; next = nextStarted()) assertEquals(Intent.class, next);
        // The splash stays open, waiting for the missing camera grant.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordThenStoresTheUser() throws Exception {
        SharePrefUtil.clear();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // An empty account is refused locally with a toast, before any request.
        login.findViewById(R.id.state_button).performClick();
        assertEquals("请输入员工号", String.valueOf(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_phone, "lina");
        // A password of spaces counts as empty and draws the same refusal as no password.
        type(login, R.id.et_pw, "   ");
        login.findViewById(R.id.state_button).performClick();
        assertEquals("请输入登录密码", String.valueOf(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.et_pw, "wrong1");
        login.findViewById(R.id.state_button).performClick();
        // A wrong password reaches the server, and its refusal toast arrives asynchronously.
        await("the server's refusal", () -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused login stores no user.
        assertNull(SharePrefUtil.getObj("USER"));

        type(login, R.id.et_pw, "Ln654321");
        login.findViewById(R.id.state_button).performClick();
        // On success the login screen finishes; the toast that follows is the server's notice for
        // this account.
        await("the main screen", login::isFinishing);
        assertEquals("密码即将过期，请尽快修改", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals("李娜", ((User) SharePrefUtil.getObj("USER")).userName);
        assertEquals(MainActivity.class, nextStarted());
    }

    @Test
    public void passwordResetChecksThePhoneAndSetsTheNewPassword() throws Exception {
        ForgetPwActivity reset = launch(ForgetPwActivity.class, new Intent());
        // Ten digits are refused as an invalid phone number before any request.
        type(reset, R.id.et_phone, "1380000000");
        reset.findViewById(R.id.count_down_view).performClick();
        assertEquals("请输入正确的手机号码", String.valueOf(ShadowToast.getTextOfLatestToast()));

        type(reset, R.id.et_phone, "13800000002");
        reset.findViewById(R.id.count_down_view).performClick();
        // The countdown tap requests a captcha; getCaptcha stays null until the server answers.
        await("the captcha", () -> reset.getCaptcha() != null);
        type(reset, R.id.et_card_id, "110101199002020022");
        type(reset, R.id.et_new_pw, "abc123x");
        // Picks whichever of 000000 and 111111 differs from the real code, so the entry is wrong
        // whatever the server generated.
        type(reset, R.id.et_yzm, "000000".equals(reset.getCaptcha().captcha) ? "111111" : "000000");
        reset.findViewById(R.id.bt_sure).performClick();
        await("the wrong code refused", () -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        type(reset, R.id.et_yzm, reset.getCaptcha().captcha);
        reset.findViewById(R.id.bt_sure).performClick();
        await("the new password", () -> "密码修改成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Success sends the user back to the login screen.
        assertEquals(LoginActivity.class, nextStarted());
        // Logging in with the new password shows the server stored it.
        logIn("lina", "abc123x");
    }

    @Test
    public void mainScreenShowsTheUpdateDialogOnlyForAHigherVersion() throws Exception {
        logIn("zhangwei", "Zw123456");
        launch(MainActivity.class, new Intent());
        // With the seeded version no dialog is expected, so there is nothing to await; a short
        // sleep and an idle give the version check time to answer first.
        Thread.sleep(300);
        idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof DownloadDialog);

        // The server restarts reporting version 2, and the user logs in again against it.
        start(2);
        logIn("zhangwei", "Zw123456");
        launch(MainActivity.class, new Intent());
        await("the update dialog", () -> update() != null);
        DownloadDialog update = update();
        assertEquals("1. 订单列表支持按挂靠公司筛选\n2. 修复已知问题",
                ((TextView) update.findViewById(R.id.tv_update_content)).getText().toString());

        // the download fails while the server is down: the dialog, which can't be closed, offers a retry that downloads
        TextView button = update.findViewById(R.id.down_bt);
        // With the server down the download fails, and the button turns into a retry.
        server.stop();
        button.performClick();
        await("the failure", () -> "点击重试".contentEquals(button.getText()));
        // With the server back, the same button retries and completes the download.
        start(2);
        button.performClick();
        await("the download", () -> "点击安装".contentEquals(button.getText()));
    }

    private static DownloadDialog update() {
        // Returns the first DownloadDialog among all dialogs shown so far, or null.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof DownloadDialog) return (DownloadDialog) d;
        return null;
    }

    @Test
    public void a401BringsTheUserBackToLogin() throws Exception {
        logIn("zhangwei", "Zw123456");
        User stale = (User) SharePrefUtil.getObj("USER");
        // A token the server does not accept makes the main screen's requests answer 401.
        stale.accessToken = "expired";
        SharePrefUtil.putObj("USER", stale);
        MainActivity main = launch(MainActivity.class, new Intent());
        await("the way back to login", main::isFinishing);
        assertNull(SharePrefUtil.getObj("USER"));
        Class<?> next;
        // Other screens may start first, so intents are skipped until LoginActivity appears or the
        // queue runs out.
        do next = nextStarted(); while (next != null && next != LoginActivity.class);
        assertEquals(LoginActivity.class, next);
    }

    @Test
    public void mineShowsNameAndVersionAndLogsOut() throws Exception {
        logIn("zhangwei", "Zw123456");
        MainActivity main = launch(MainActivity.class, new Intent());
        // Fragment 3 of the main screen is the mine page, and showing it lays out its views.
        MineFragment mine = (MineFragment) main.getFragmentManageHelper().getFragment(3);
        main.getFragmentManageHelper().showFragment(3);
        idle();
        assertEquals("张伟", ((TextView) mine.requireView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1.0.0", ((TextView) mine.requireView().findViewById(R.id.tv_version)).getText().toString());
        mine.requireView().findViewById(R.id.tv_out).performClick();
        idle();
        // the home page's own notices may open after the confirm dialog: pick the log-out one
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.tv_title);
            // Only the dialog with the log-out title is confirmed; other dialogs are left alone.
            if (title != null && "确定退出登录？".contentEquals(title.getText())) d.findViewById(R.id.tv_sure).performClick();
        }
        idle();
        // Confirming clears the stored user and opens the login screen.
        assertNull(SharePrefUtil.getObj("USER"));
        Class<?> next;
        do next = nextStarted(); while (next != null && next != LoginActivity.class);
        assertEquals(LoginActivity.class, next);
    }
}
