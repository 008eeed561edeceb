/*
 * Exercises RemarkDialog the way the order lists use it, against a StubServer rebuilt from the
 * seed file before each test and stopped after it, so a saved remark never carries over into
 * another test. Remarks are fetched through Api and Requestt and handed to the dialog, which is
 * then checked for its rows, its refusal of blank input and the trimmed remark it passes to the
 * sure listener. The remark is then saved and the order is queried again to see it listed first.
 * Every request goes through run, which idles the Robolectric main looper until the RxObserver
 * answers.
 */
package com.brisara.traffic.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brisara.basic.network.HttpResult;
import com.brisara.basic.network.Requestt;
import com.brisara.basic.network.RxObserver;
import com.brisara.basic.ui.BaseView;
import com.brisara.basic.utils.BodyCreater;
import com.brisara.stubs.server.StubServer;
import com.brisara.traffic.R;
import com.brisara.traffic.api.Api;
import com.brisara.traffic.home.bean.OrderRemark;
import com.brisara.traffic.main.bean.Record;
import com.brisara.traffic.util.ToolsTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import io.reactivex.Observable;

/** The remark dialog as the order lists open it: remarks from stubs/server, a new one saved back. */
@RunWith(RobolectricTestRunner.class)
public class RemarkDialogTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The seed path is resolved against the working directory, and try-with-resources closes
        // the reader once StubServer has been built from it; a port already taken makes setUp
        // throw.
        try (Reader seed = Files.newBufferedReader(Paths.get("stubs/server/seed.json"), StandardCharsets.UTF_8)) {
            server = new StubServer(seed).start(StubServer.PORT);
        }
        // The login comes after the server is up and before any request the test makes.
        ToolsTestBase.logIn("zhangwei", "Zw123456");
    }

    @After
    public void tearDown() {
        // Stopping here frees the fixed StubServer.PORT for the next test's setUp.
        server.stop();
    }

    /**
     * Asks for up to 200 remarks of one order; for "DY202405001" the seed yields 2, and 3 once the
     * test has saved one.
     */
    private static Record<OrderRemark> remarks(String bn) {
        return run(Requestt.request(Api.getDefaultService().queryOrderRemark(
                BodyCreater.getInstance().put("bn", bn).put("size", 200).create())));
    }

    @Test
    public void listsTheOrdersRemarksAndHandsBackANewOne() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Slot 0 takes the order number and slot 1 the remark; an array is used because a lambda
        // may only capture effectively final locals.
        String[] handedBack = new String[2];
        RemarkDialog dialog = new RemarkDialog(activity, "DY202405001").setRemarkList(remarks("DY202405001").records);
        dialog.setSureListener((bn, remark) -> {
            handedBack[0] = bn;
            handedBack[1] = remark;
        });
        dialog.show();

        ViewGroup rows = dialog.findViewById(R.id.ll_remark_container);
        // One row per seeded remark, and each row's text carries the "备注内容：" label in front of the
        // remark itself.
        assertEquals(2, rows.getChildCount());
        assertEquals("备注内容：已电联，客户周三来取件",
                ((TextView) rows.getChildAt(0).findViewById(R.id.tv_remark)).getText().toString());

        // blank input keeps the dialog open and hands nothing back
        EditText input = dialog.findViewById(R.id.et_remark);
        // Three spaces count as empty, so the dialog trims before it tests for blank input.
        input.setText("   ");
        dialog.tv_sure.performClick();
        assertEquals("请输入备注内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The padding on both sides is stripped, since the listener receives the remark without
        // it.
        input.setText(" 客户改约周五 ");
        dialog.tv_sure.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("DY202405001", handedBack[0]);
        assertEquals("客户改约周五", handedBack[1]);

        // what the list screens do with it: save, and the next opening lists it first
        HttpResult<Object> saved = run(Requestt.requestHttpResult(Api.getDefaultService().saveOrderRemark(
                BodyCreater.getInstance().put("bn", handedBack[0]).put("remark", handedBack[1]).create())));
        // The save uses requestHttpResult, so run returns the whole HttpResult and success is read
        // from it.
        assertTrue(saved.isSuccess());
        Record<OrderRemark> after = remarks("DY202405001");
        // The seed's 2 remarks plus the saved one make 3, and the newest comes back at index 0.
        assertEquals(3, after.records.size());
        assertEquals("客户改约周五", after.records.get(0).remark);

        // an order without remarks opens on the input alone
        RemarkDialog empty = new RemarkDialog(activity, "DY202405002").setRemarkList(remarks("DY202405002").records);
        // setRemarkList with an empty list hides the mnsv view, which leaves only the input.
        assertEquals(android.view.View.GONE, ((android.view.View) empty.findViewById(R.id.mnsv)).getVisibility());
    }

    /** Subscribes an RxObserver and idles the main looper until it has answered. */
    private static <T> T run(Observable<T> observable) {
        // outcome[1] also marks completion: "done" after success, the error text after a failure,
        // null while still waiting.
        Object[] outcome = new Object[2];
        // The BaseView has no-op loading hooks and a fixed net tag, which is all RxObserver is
        // given here.
        observable.subscribe(new RxObserver<T>(new BaseView() {
            public void onStartLoading(int type) {
            }

            public void onEndLoading(int type, String error) {
            }

            public String getNetTag() {
                return "RemarkDialogTest";
            }
        }) {
            @Override
            public void onSuccess(T t) {
                outcome[0] = t;
                outcome[1] = "done";
            }

            @Override
            public void onErrorr(Throwable throwable, String error) {
                outcome[1] = error;
            }
        });
        // For up to 10 s, idling runs whatever was posted to the main looper, and the short sleep
        // gives worker threads time to answer.
        long end = System.currentTimeMillis() + 10_000;
        while (outcome[1] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A timeout leaves null and a failure leaves the error text, so either one fails here and
        // shows that value.
        assertEquals("done", outcome[1]);
        // The cast is unchecked; it holds because onSuccess stored a T.
        @SuppressWarnings("unchecked") T value = (T) outcome[0];
        return value;
    }
}
