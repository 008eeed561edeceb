/*
 * Exercises PledgeDetailActivity by loading an order by bn, dialing the customer and checking the
 * call log the stub records, signing for or refusing the documents through dialogs, and routing
 * the upload buttons. openDetail launches with the bn, type and isOnline extras and blocks until
 * tv_bn shows the bn, so every later assertion sees loaded data rather than the empty layout.
 * After each action, the tests check both the views and the stub's copy of the order. The upload
 * tests use the shadow activity to answer the service-fee screen with a result and then check
 * which screen is started next.
 */
package com.brisara.traffic.pledge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisara.traffic.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The order detail: load, dial, sign for the documents, and the routes to the upload screens. */
@RunWith(RobolectricTestRunner.class)
public class PledgeDetailActivityTest extends PledgeScreenTest {

    /**
     * Waits for tv_bn because the detail arrives asynchronously; contentEquals compares the
     * CharSequence without needing toString.
     */
    private PledgeDetailActivity openDetail(String bn) throws InterruptedException {
        Intent intent = new Intent().putExtra("bn", bn).putExtra("type", "mortgage").putExtra("isOnline", false);
        PledgeDetailActivity activity = launch(PledgeDetailActivity.class, intent);
        await("the detail of " + bn, () -> bn.contentEquals(text(activity, R.id.tv_bn)));
        return activity;
    }

    /**
     * Returns the raw CharSequence; callers either call toString or compare with contentEquals.
     */
    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    @Test
    public void showsTheOrderAndDialingRecordsTheCall() throws Exception {
        PledgeDetailActivity activity = openDetail("DY202405011");

        assertEquals("孙悦", text(activity, R.id.tv_customerName).toString());
        assertEquals("待取件", text(activity, R.id.tv_status).toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_sign).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_checkin).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_option).getVisibility());

        click(activity.findViewById(R.id.ll_customer));

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700000011", dial.getData().toString());
        // The call log is posted after the dial intent, so the test waits for "callLogs" on the
        // stub before reading its first entry.
        await("the call log", () -> serverOrder("DY202405011").has("callLogs"));
        JsonObject call = serverOrder("DY202405011").getAsJsonArray("callLogs").get(0).getAsJsonObject();
        assertEquals("13700000011", call.get("customerMobile").getAsString());
        assertEquals("U1001", call.get("userCode").getAsString());
    }

    @Test
    public void aRefusedDetailShowsTheServersMessage() throws Exception {
        // An unknown bn with no isOnline extra; the stub's refusal text must appear somewhere
        // visible in the error layout.
        Intent intent = new Intent().putExtra("bn", "DY209912999").putExtra("type", "mortgage");
        PledgeDetailActivity activity = launch(PledgeDetailActivity.class, intent);

        await("the error layout", () -> shows(activity.getWindow().getDecorView(), "订单不存在：DY209912999"));
    }

    /**
     * Depth-first walk of the view tree that matches a TextView whose text equals the given string
     * exactly; isShown also requires every ancestor to be visible, and the walk returns false when
     * no view matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void signingAChannelOrderNeedsACheckedMaterialAndSendsTheWholeList() throws Exception {
        PledgeDetailActivity activity = openDetail("DY202405011");

        click(activity.findViewById(R.id.tv_sign));
        await("the materials dialog", () -> dialog() != null && dialog().isShowing());
        Dialog materials = dialog();
        LinearLayout boxes = materials.findViewById(R.id.ll_content);
        // This order offers two material boxes; confirming with none checked is refused, and
        // signStatus stays "0".
        assertEquals(2, boxes.getChildCount());
        click(materials.findViewById(R.id.tv_sure));
        assertEquals("请选择资方对应影像件", toast());
        assertEquals("0", serverOrder("DY202405011").get("signStatus").getAsString());

        click(activity.findViewById(R.id.tv_sign));
        // Each tap builds a new dialog, so the wait is for an instance other than the first one.
        await("the materials dialog again", () -> dialog() != materials && dialog().isShowing());
        Dialog again = dialog();
        // Only the first box is ticked, yet the stub receives the whole list: true for the first
        // box and false for the second.
        click(((LinearLayout) again.findViewById(R.id.ll_content)).getChildAt(0));
        click(again.findViewById(R.id.tv_sure));

        awaitToast("签收成功！");
        JsonObject order = serverOrder("DY202405011");
        assertEquals("1", order.get("signStatus").getAsString());
        assertEquals("04", order.get("status").getAsString());
        JsonArray list = order.getAsJsonArray("materielInfoList");
        assertTrue(list.get(0).getAsJsonObject().get("checked").getAsBoolean());
        assertFalse(list.get(1).getAsJsonObject().get("checked").getAsBoolean());
        // the state change reloads the detail
        await("the reloaded status", () -> "待预约".contentEquals(text(activity, R.id.tv_status)));
        // The reloaded order at "待预约" shows the check-in button, which was hidden before.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_checkin).getVisibility());
    }

    @Test
    public void refusingTheDocumentsNeedsARemark() throws Exception {
        PledgeDetailActivity activity = openDetail("DY202405012");

        click(activity.findViewById(R.id.tv_sign));
        await("the remark dialog", () -> dialog() != null && dialog().isShowing());
        Dialog sign = dialog();
        // tv_cancle is the refuse action; without a remark it only toasts and leaves the dialog
        // open.
        click(sign.findViewById(R.id.tv_cancle));
        assertEquals("请输入备注", toast());
        assertTrue(sign.isShowing());

        ((EditText) sign.findViewById(R.id.et_remark)).setText("发票缺页");
        click(sign.findViewById(R.id.tv_cancle));

        // The test waits for the stub's signStatus "2" before the toast, then checks status "09"
        // and the remark on the first task.
        await("the refusal", () -> "2".equals(serverOrder("DY202405012").get("signStatus").getAsString()));
        awaitToast("操作成功");
        JsonObject order = serverOrder("DY202405012");
        assertEquals("2", order.get("signStatus").getAsString());
        assertEquals("09", order.get("status").getAsString());
        JsonObject task = order.getAsJsonArray("tasks").get(0).getAsJsonObject();
        assertEquals("发票缺页", task.getAsJsonObject("variable").get("remark").getAsString());
    }

    @Test
    public void uploadsWaitForTheServiceFeeWhileItIsNotEntered() throws Exception {
        PledgeDetailActivity activity = openDetail("DY202405014");
        ShadowActivity shadow = shadowOf(activity);

        // The fee is not yet entered for this order, so the upload button first opens
        // ConfirmServiceFeeAct with the bn and the fee "300".
        click(activity.findViewById(R.id.tv_accept_up));
        Intent fee = shadow.getNextStartedActivity();
        assertEquals(ConfirmServiceFeeAct.class.getName(), fee.getComponent().getClassName());
        assertEquals("DY202405014", fee.getStringExtra("bn"));
        assertEquals("300", fee.getStringExtra("serviceFee"));

        // A cancelled fee screen starts nothing; only RESULT_OK continues to the upload screen,
        // passing the Pledge as a serializable extra.
        shadow.receiveResult(fee, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadow.getNextStartedActivity());

        shadow.receiveResult(fee, Activity.RESULT_OK, null);
        Intent accept = shadow.getNextStartedActivity();
        assertEquals(PledgeAcceptUpActivity.class.getName(), accept.getComponent().getClassName());
        assertEquals("DY202405014", ((com.brisara.traffic.pledge.bean.Pledge) accept.getSerializableExtra("pledge")).bn);

        // The registration certificate upload goes through the same fee step before
        // CarRegisterUpActivity.
        click(activity.findViewById(R.id.tv_car_register_up));
        Intent fee2 = shadow.getNextStartedActivity();
        shadow.receiveResult(fee2, Activity.RESULT_OK, null);
        assertEquals(CarRegisterUpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEnteredServiceFeeOpensTheUploadDirectly() throws Exception {
        // This order already has its fee entered, so the first started activity is the upload
        // screen itself.
        PledgeDetailActivity activity = openDetail("DY202405018");

        click(activity.findViewById(R.id.tv_accept_up));

        Intent accept = shadowOf(activity).getNextStartedActivity();
        assertEquals(PledgeAcceptUpActivity.class.getName(), accept.getComponent().getClassName());
    }
}
