/*
 * Drives the pledge action screens (booking check-in, return to finance, mailing the originals,
 * progress) under Robolectric by tapping their views, then reads the order back from the stub with
 * serverOrder to check the status, the newest task's variables and whether the screen finished.
 * Each test opens one screen for a fixed order number. Each required field is left empty until its
 * toast has been asserted, so the order of taps follows the order in which the screen validates
 * its fields. The inherited stateChanges counter must be 1 after a successful booking and 0 after
 * a refused one.
 */
package com.brisara.traffic.pledge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brisara.traffic.R;
import com.brisara.traffic.main.ui.PicWatchActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Booking, return to finance, mailing the originals and the progress, each through its screen and the stub. */
@RunWith(RobolectricTestRunner.class)
public class PledgeActionsTest extends PledgeScreenTest {

    /**
     * Returns the newest entry of the order's "tasks" array, which is where a submitted action's
     * variables are recorded; an empty array would make the index -1 and the get would throw.
     */
    private static JsonObject lastTask(JsonObject order) {
        JsonArray tasks = order.getAsJsonArray("tasks");
        return tasks.get(tasks.size() - 1).getAsJsonObject();
    }

    @Test
    public void bookingWithAllMaterialsNeedsADateAndAnOffice() throws Exception {
        PledgeCheckInActivity activity = open(PledgeCheckInActivity.class, "DY202405013");
        // Answering "是" (materials complete) is what reveals the office row, and it switches
        // validation to date and office instead of remark.
        choose(activity.findViewById(R.id.rg_file), "是");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_handleType).getVisibility());

        // The first submit with no date must be stopped by the date toast before the office is
        // checked.
        click(activity.findViewById(R.id.state_button));
        assertEquals("请选择预约时间", toast());
        click(activity.findViewById(R.id.tv_date));
        // Confirming the picker without moving it still writes a date into tv_date, which is
        // asserted non-empty.
        click(dialog().findViewById(R.id.tv_sure));
        assertFalse(((TextView) activity.findViewById(R.id.tv_date)).getText().toString().isEmpty());

        click(activity.findViewById(R.id.state_button));
        assertEquals("请选择办理网点", toast());
        click(activity.findViewById(R.id.ll_handleType));
        click(dialog().findViewById(R.id.tv_sure));
        assertEquals("车管所", ((TextView) activity.findViewById(R.id.tv_handleType)).getText().toString());
        // The failed submits sent nothing, so the order is still "04" on the stub.
        assertEquals("04", serverOrder("DY202405013").get("status").getAsString());

        click(activity.findViewById(R.id.state_button));

        awaitToast("预约登记成功");
        JsonObject order = serverOrder("DY202405013");
        // Complete materials move the order to "06"; the office chosen as "车管所" arrives as
        // handleType "1", and the booking date is the text shown in tv_date.
        assertEquals("06", order.get("status").getAsString());
        assertEquals("1", order.get("handleType").getAsString());
        assertEquals(((TextView) activity.findViewById(R.id.tv_date)).getText().toString(), order.get("hopeHandleTime").getAsString());
        assertEquals("材料齐全：是", lastTask(order).getAsJsonObject("variable").get("isData").getAsString());
        assertEquals(1, stateChanges);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bookingWithMaterialsMissingNeedsARemark() throws Exception {
        // Without choosing "是", materials count as missing and the remark becomes the only
        // required field.
        PledgeCheckInActivity activity = open(PledgeCheckInActivity.class, "DY202405013");

        click(activity.findViewById(R.id.state_button));
        assertEquals("请输入备注信息", toast());

        ((EditText) activity.findViewById(R.id.et_remark)).setText("缺购车发票");
        click(activity.findViewById(R.id.state_button));

        awaitToast("预约登记成功");
        JsonObject order = serverOrder("DY202405013");
        // Missing materials send the order to "250" instead of "06", with the remark stored on the
        // new task.
        assertEquals("250", order.get("status").getAsString());
        assertEquals("缺购车发票", lastTask(order).getAsJsonObject("variable").get("remark").getAsString());
    }

    @Test
    public void aRefusedBookingShowsTheServersMessageAndStays() throws Exception {
        // The stub refuses booking for this order, and its message must be shown verbatim while
        // the screen stays open and no state change is counted.
        PledgeCheckInActivity activity = open(PledgeCheckInActivity.class, "DY202405014");
        ((EditText) activity.findViewById(R.id.et_remark)).setText("重复预约");

        click(activity.findViewById(R.id.state_button));

        awaitToast("订单待办理，不能预约登记");
        assertFalse(activity.isFinishing());
        assertEquals(0, stateChanges);
    }

    @Test
    public void returningToFinanceByCourierNeedsTheTracking() throws Exception {
        PledgeFinanceMallActivity activity = open(PledgeFinanceMallActivity.class, "DY202405018");

        // The courier route is the default: the tracking number is checked before the courier
        // company.
        click(activity.findViewById(R.id.state_button));
        assertEquals("请先填写快递单号", toast());
        ((EditText) activity.findViewById(R.id.et_mall)).setText("SF1000001");
        click(activity.findViewById(R.id.state_button));
        assertEquals("请先填写快递公司", toast());
        ((EditText) activity.findViewById(R.id.et_company)).setText("顺丰");
        ((EditText) activity.findViewById(R.id.et_remark)).setText("资方撤单");
        click(activity.findViewById(R.id.state_button));

        awaitToast("退单成功！");
        JsonObject order = serverOrder("DY202405018");
        assertEquals("08", order.get("status").getAsString());
        JsonObject back = lastTask(order).getAsJsonObject("variable");
        assertEquals("资方撤单", back.get("remark").getAsString());
        // The tracking number travels nested in remarkObj.logisticNo, beside the plain remark.
        assertEquals("SF1000001", back.getAsJsonObject("remarkObj").get("logisticNo").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyAFinanceOrderGoesBackToFinance() throws Exception {
        PledgeFinanceMallActivity activity = open(PledgeFinanceMallActivity.class, "DY202405014");
        // Offline handover hides the tracking field, so the submit reaches the stub, which rejects
        // a non-finance order and leaves it at "06".
        choose(activity.findViewById(R.id.rg_back), "线下转交");
        assertEquals(View.GONE, activity.findViewById(R.id.express_no).getVisibility());

        click(activity.findViewById(R.id.state_button));

        awaitToast("非资方订单，不能退单");
        assertEquals("06", serverOrder("DY202405014").get("status").getAsString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void handingTheOriginalsOverOfflineSendsThemOn() throws Exception {
        PledgeMallActivity activity = open(PledgeMallActivity.class, "DY202405016");
        RadioGroup back = activity.findViewById(R.id.rg_back);

        click(activity.findViewById(R.id.state_button));
        // With the default return type, the express time is required first.
        assertEquals("请先选择快递时间", toast());

        choose(back, "线下转交");
        // Switching to offline handover hides the express time, so only the remark is filled
        // before the submit.
        assertEquals(View.GONE, activity.findViewById(R.id.express_time).getVisibility());
        ((EditText) activity.findViewById(R.id.et_remark)).setText("已当面交给客户");
        Thread.sleep(3100); // the button takes one tap in 3 s
        click(activity.findViewById(R.id.state_button));

        awaitToast("邮寄成功");
        JsonObject order = serverOrder("DY202405016");
        assertEquals("240", order.get("status").getAsString());
        // Offline handover is recorded as returnType 2, under task "CW-DY-SENDBACK" with the
        // choice's label.
        assertEquals(2, order.get("returnType").getAsInt());
        JsonObject task = lastTask(order);
        assertEquals("CW-DY-SENDBACK", task.get("taskName").getAsString());
        assertEquals("线下转交", task.getAsJsonObject("variable").get("returnTypeName").getAsString());
    }

    @Test
    public void progressShowsOneRowPerTaskAndOpensTheCertificate() throws Exception {
        PledgeProgressActivity activity = open(PledgeProgressActivity.class, "DY202405019");
        LinearLayout rows = activity.findViewById(R.id.ll_progress);
        // Rows are added after an asynchronous load, so the test waits for both task rows before
        // reading any text.
        await("the progress", () -> rows.getChildCount() == 2);

        assertEquals("已完成", ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("卫东", ((TextView) activity.findViewById(R.id.tv_customerName)).getText().toString());
        // The second row is the registration certificate upload; its right-hand link must start
        // PicWatchActivity.
        View deal = rows.getChildAt(1);
        assertEquals("登记证上传", ((TextView) deal.findViewById(R.id.tv_taskNameValue)).getText().toString());
        TextView right = deal.findViewById(R.id.tv_right);
        assertEquals("查看车辆登记证", right.getText().toString());

        click(right);

        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicWatchActivity.class.getName(), watch.getComponent().getClassName());
    }
}
