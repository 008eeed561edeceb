package com.brisara.traffic.pledge.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brisara.basic.utils.BodyCreater;
import com.brisara.stubs.server.ServerData;
import com.brisara.stubs.server.StubServer;
import com.brisara.traffic.api.Api;
import com.brisara.traffic.main.TrafficEvent;
import com.brisara.traffic.main.bean.User;
import com.brisara.traffic.pledge.bean.Pledge;
import com.brisara.traffic.util.ToolsTestBase;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the mortgage-order screen tests: stubs/server from its seed, zhangwei logged in
 * (the User stored under "USER" as LoginActivity stores it), screens opened with the extras the
 * order list passes, and waits that idle the main looper while RxJava's io threads answer.
 */
public abstract class PledgeScreenTest {

    /**
     * A new server per test, created in startServerAndLogIn.
     */
    protected StubServer server;
    /**
     * Counted by onStateChange, only while this instance is registered on the EventBus.
     */
    protected int stateChanges;
    /**
     * Every launched screen, kept so that stopServer can destroy them all.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServerAndLogIn() throws Exception {
        // other builds on this machine may hold the port for a while: wait for it
        for (long end = System.currentTimeMillis() + 120_000; server == null; Thread.sleep(500)) {
            // A fresh reader on each try, closed by try-with-resources whether or not the bind
            // works. Any failure other than BindException ends the set-up at once.
            try (Reader seed = Files.newBufferedReader(Paths.get("stubs/server/seed.json"), StandardCharsets.UTF_8)) {
                server = new StubServer(seed).start(StubServer.PORT);
            } catch (java.net.BindException busy) {
                if (System.currentTimeMillis() > end) throw busy;
            }
        }
        ToolsTestBase.logIn("zhangwei", "Zw123456");
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        // destroyed, the screens leave the EventBus: none of them reloads during a later test
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onStateChange(TrafficEvent.PledgeOrderStateChange e) {
        stateChanges++;
    }

    /** The order as the list hands it over (the "pledge" extra). */
    protected Pledge pledge(String bn) {
        // Fetched through the app's own API from the stub, blocking, so the extra holds what the
        // server returns for that bn.
        return Api.getDefaultService().getPledgeDetails(BodyCreater.getInstance().put("bn", bn).put("type", "mortgage")
                .create()).blockingFirst().data;
    }

    /** The order as the server now holds it. */
    protected JsonObject serverOrder(String bn) {
        return ServerData.mortgageOrder(server, bn);
    }

    protected <T extends Activity> T open(Class<T> screen, String bn) {
        return launch(screen, new Intent().putExtra("pledge", pledge(bn)));
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume. The controller is kept for
        // tear-down.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 10 ms for up to 10 s, idling the main looper each pass. On timeout it fails and
     * names the last toast.
     */
    protected static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // the main looper's clock moves with the wait, so delayed posts run too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Evaluated once more after the loop, so a condition that became true on the last pass
        // still passes.
        assertTrue("waited 10 s for " + what + " (last toast: " + toast() + ")", done.getAsBoolean());
    }

    protected static String toast() {
        // String.valueOf turns "no toast yet" into "null" instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    protected static void awaitToast(String text) throws InterruptedException {
        await("toast " + text, () -> text.equals(toast()));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(View view) {
        view.performClick();
        // Runs whatever the click posted to the main looper before the caller asserts.
        idle();
    }

    /** Checks the option of a MyRadioGroup whose label is text. */
    protected static void choose(RadioGroup group, String text) {
        // Checks every button whose text matches, and none if nothing matches. Every child must be
        // a RadioButton or the cast throws.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (text.contentEquals(button.getText())) button.setChecked(true);
        }
        idle();
    }
}
