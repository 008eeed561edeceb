/*
 * Drives each upload or form screen of the mortgage-order flow through Robolectric against the
 * stub server the base class starts, then reads the server's copy of the order to check what the
 * screen sent. Each test opens its screen with a seeded order number and first trips the screen's
 * own checks, asserting the toast each one shows. It then supplies the missing piece and submits.
 * Image slots are fragments that build their grids only after an asynchronous image configuration
 * arrives, so slot waits for that before pick feeds picker results straight into the fragment. The
 * base's stateChanges counter shows how many order-state events a screen posted.
 */
package com.brisara.traffic.pledge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brisara.traffic.R;
import com.brisara.traffic.jiepledge.view.FormItemCell;
import com.brisara.traffic.main.view.ImageGridView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The screens that upload pictures or fill forms before their call: each through its screen and the stub. */
@RunWith(RobolectricTestRunner.class)
public class PledgeUploadsTest extends PledgeScreenTest {

    /**
     * Runs before every test so that picker paths which check storage and camera permissions find
     * them already granted.
     */
    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Finds the fragment placed in container and blocks until its ll_image row has at least one
     * child, which is when its grids exist. The lambda reads slot, so the fragment must already be
     * attached when this is called.
     */
    private static Fragment slot(AppCompatActivity activity, int container) throws InterruptedException {
        Fragment slot = activity.getSupportFragmentManager().findFragmentById(container);
        await("the image config", () -> ((LinearLayout) slot.requireView().findViewById(R.id.ll_image)).getChildCount() > 0);
        return slot;
    }

    /** What the picker hands back to a slot's first kind after taps on its empty cells from..to-1. */
    private static void pick(Fragment slot, int from, int to) throws Exception {
        // Only the slot's first child is used, so only the first kind of picture is ever filled.
        ImageGridView grid = (ImageGridView) ((LinearLayout) slot.requireView().findViewById(R.id.ll_image)).getChildAt(0);
        RecyclerView list = grid.findViewById(R.id.recycler_view);
        for (int i = from; i < to; i++) {
            // A RecyclerView creates its child views only during a layout pass, so it is measured
            // and laid out again on every round. This lets getChildAt(i) find cell i, including
            // cells that appear after earlier picks.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            list.layout(0, 0, 1080, 1000);
            // The cell is clicked before the result is delivered, in the same order a device would
            // see.
            list.getChildAt(i).performClick();
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
            // Writes a real 40x30 PNG into the cache directory so the upload has a readable file.
            // The name photo<i> gives each pick its own file.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
            // Hands the picker's answer to the fragment directly, with REQUEST_SINGLE and the file
            // path in the "single" extra, so no picker activity has to run.
            slot.onActivityResult(ImageGridView.REQUEST_SINGLE, Activity.RESULT_OK, new Intent().putExtra("single", file.getPath()));
            idle();
        }
    }

    /**
     * Fills the first count cells; for example, pick(slot, 4) taps cells 0, 1, 2 and 3.
     */
    private static void pick(Fragment slot, int count) throws Exception {
        pick(slot, 0, count);
    }

    /**
     * Without this pause the button would ignore the tap, and the next assertion would read the
     * toast left by the previous tap.
     */
    private static void submitAgain(Activity activity) throws InterruptedException {
        Thread.sleep(3100); // the submit button takes one tap in 3 s
        click(activity.findViewById(R.id.state_button));
    }

    /**
     * Takes the newest task. It fails if the order has no tasks.
     */
    private static JsonObject lastTask(JsonObject order) {
        JsonArray tasks = order.getAsJsonArray("tasks");
        return tasks.get(tasks.size() - 1).getAsJsonObject();
    }

    @Test
    public void acceptanceProofNeedsItsPictureThenMovesTheOrderToDoing() throws Exception {
        PledgeAcceptUpActivity activity = open(PledgeAcceptUpActivity.class, "DY202405014");
        Fragment slot = slot(activity, R.id.container);

        // The first tap needs no pause because the button has not been tapped yet.
        click(activity.findViewById(R.id.state_button));
        assertEquals("请先上传受理凭证", toast());

        // the kind asks for its four pictures
        pick(slot, 3);
        // Three of the kind's four pictures still count as missing, so the same message comes
        // back.
        submitAgain(activity);
        assertEquals("请先上传受理凭证", toast());
        // The range 3 to 4 taps only cell 3, which completes the four.
        pick(slot, 3, 4);
        ((EditText) activity.findViewById(R.id.et_remark)).setText("已受理");
        submitAgain(activity);

        awaitToast("办理成功");
        JsonObject order = serverOrder("DY202405014");
        assertEquals("210", order.get("status").getAsString());
        JsonObject annex = order.getAsJsonArray("orderAnnexs").get(0).getAsJsonObject();
        assertEquals("DY_DJZS", annex.get("fileType").getAsString());
        assertFalse(annex.get("fileSno").getAsString().isEmpty());
        assertEquals("2", lastTask(order).getAsJsonObject("variable").get("dealResult").getAsString());
        // Exactly one state-change event reaches the base's subscriber, so a successful submit
        // posts it once.
        assertEquals(1, stateChanges);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedUploadShowsTheServersMessage() throws Exception {
        // This seeded order is one the server refuses to take an acceptance proof for; the screen
        // shows the server's text and stays open.
        PledgeAcceptUpActivity activity = open(PledgeAcceptUpActivity.class, "DY202405015");
        pick(slot(activity, R.id.container), 4);

        click(activity.findViewById(R.id.state_button));

        awaitToast("订单办理中，不能上传受理凭证");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void registrationCertificateNeedsTheDateAndRecordsTheCompletion() throws Exception {
        CarRegisterUpActivity activity = open(CarRegisterUpActivity.class, "DY202405014");
        Fragment certificate = slot(activity, R.id.fl_archieves_up);
        // the return section shows while jyApprovalRes is -1, courier preselected
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_back).getVisibility());

        // The date is checked before the certificate, so this first tap reports the missing date.
        click(activity.findViewById(R.id.state_button));
        assertEquals("请先选择抵押完成日期", toast());

        click(activity.findViewById(R.id.tv_date));
        // Confirms the date dialog with its default selection. The text then shown in tv_date is
        // what the server must hold as completeTime.
        click(dialog().findViewById(R.id.tv_sure));
        String date = ((TextView) activity.findViewById(R.id.tv_date)).getText().toString();
        // This return option hides the express number field, and the server later records it as
        // returnType 3.
        choose(activity.findViewById(R.id.rg_back), "暂未移交");
        assertEquals(View.GONE, activity.findViewById(R.id.express_no).getVisibility());
        submitAgain(activity);
        assertEquals("请先上传抵押后车辆登记证", toast());

        pick(certificate, 4);
        submitAgain(activity);

        awaitToast("办理成功");
        JsonObject order = serverOrder("DY202405014");
        assertEquals("220", order.get("status").getAsString());
        assertEquals(3, order.get("returnType").getAsInt());
        // The expected value is the shown date parsed as midnight in the JVM's default time zone,
        // in epoch milliseconds.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(date).getTime(), order.get("completeTime").getAsLong());
        assertEquals("1", lastTask(order).getAsJsonObject("variable").get("dealResult").getAsString());
    }

    @Test
    public void anOnlineOrdersOriginalsAreMailedWithTheCertificate() throws Exception {
        CarRegisterReplenishUpActivity activity = open(CarRegisterReplenishUpActivity.class, "DY202405020");
        Fragment certificate = slot(activity, R.id.fl_upImage);
        assertEquals("完成日期", ((TextView) activity.findViewById(R.id.tv_finishTitle)).getText().toString());
        // The replenish screen offers only two return options.
        assertEquals(2, ((android.widget.RadioGroup) activity.findViewById(R.id.rg_back)).getChildCount());

        click(activity.findViewById(R.id.tv_date));
        click(dialog().findViewById(R.id.tv_sure));
        choose(activity.findViewById(R.id.rg_back), "线下转交");
        // One picture is enough for this screen's slot to submit.
        pick(certificate, 1);
        click(activity.findViewById(R.id.state_button));

        awaitToast("邮寄原件成功");
        JsonObject order = serverOrder("DY202405020");
        assertEquals("240", order.get("status").getAsString());
        // the online mortgage order's certificate goes under the mortgage code
        assertEquals("DY_CLBZZS", order.getAsJsonArray("orderAnnexs").get(0).getAsJsonObject().get("fileType").getAsString());
        assertEquals("CW-DY-UPLOAD", lastTask(order).get("taskName").getAsString());
    }

    @Test
    public void aChangedServiceFeeNeedsAReasonAndAVoucher() throws Exception {
        // Launched with raw extras instead of a Pledge. The feeTitle extra becomes the start of
        // the title, so the label reads the given title followed by the fee suffix.
        Intent intent = new Intent().putExtra("bn", "DY202405014").putExtra("feeTitle", "抵押").putExtra("serviceFee", "300");
        ConfirmServiceFeeAct activity = launch(ConfirmServiceFeeAct.class, intent);
        assertEquals("抵押服务费", ((TextView) activity.findViewById(R.id.tv_fee_title)).getText().toString());
        EditText fee = activity.findViewById(R.id.et_service_fee);
        assertEquals("300", fee.getText().toString());
        Fragment voucher = slot(activity, R.id.fl_container);

        // Raising the fee from 300 to 350 makes a reason required first and a voucher second, in
        // that order.
        fee.setText("350");
        click(activity.findViewById(R.id.tv_sure));
        assertEquals("请在备注栏输入修改原因", toast());
        ((EditText) activity.findViewById(R.id.et_remark)).setText("异地加收");
        click(activity.findViewById(R.id.tv_sure));
        assertEquals("请选择上传服务费凭证", toast());

        pick(voucher, 1);
        click(activity.findViewById(R.id.tv_sure));

        await("the result", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject order = serverOrder("DY202405014");
        // The server stores the fee as a number, so it reads back as "350.0".
        assertEquals("350.0", order.get("serviceFee").getAsString());
        assertEquals(1, order.get("isEnterServiceFee").getAsInt());
        assertEquals("异地加收", order.get("modifyServiceFee").getAsString());
        assertFalse(order.get("serviceVoucherFile").getAsString().isEmpty());
    }

    @Test
    public void confirmingMailedFilesPrefillsTheContactAndChecksTheMobile() throws Exception {
        PledgeConfirmFilesActivity activity = open(PledgeConfirmFilesActivity.class, "DY202405017");
        FormItemCell name = activity.findViewById(R.id.cell_name);
        FormItemCell mobile = activity.findViewById(R.id.cell_mobile);
        FormItemCell address = activity.findViewById(R.id.cell_addr);
        // The contact fields are filled only after the screen's load completes, so the test waits
        // for the name before reading the other cells.
        await("the contact", () -> "陈晨".equals(name.value()));
        assertEquals("13700000017", mobile.value());
        assertEquals("北京市朝阳区示例路1号", address.value());

        // Choosing the mail option shows the address row.
        choose(activity.findViewById(R.id.rg_check_type), "邮寄提供");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_addr).getVisibility());
        // A seven-digit mobile fails the format check before any confirmation dialog opens.
        mobile.value("1370000");
        click(activity.findViewById(R.id.state_button));
        assertEquals("收件人手机号格式错误", toast());

        mobile.value("13700000099");
        click(activity.findViewById(R.id.state_button));
        // A valid mobile leads to a confirmation dialog, and its tv_sure sends the request.
        click(dialog().findViewById(R.id.tv_sure));

        awaitToast("操作成功");
        JsonObject order = serverOrder("DY202405017");
        assertEquals("09", order.get("status").getAsString());
        assertEquals(2, order.get("dataOfferWay").getAsInt());
        assertEquals("13700000099", order.get("dataRecipientsPhone").getAsString());
        assertEquals("陈晨", order.get("dataRecipientsName").getAsString());
    }

    @Test
    public void anUnreachedCustomerNeedsARemark() throws Exception {
        PledgeResultCheckInActivity activity = open(PledgeResultCheckInActivity.class, "DY202405001");
        assertEquals("赵敏", ((FormItemCell) activity.findViewById(R.id.cell_customer)).value());

        // Answering no shows the remark field, which then becomes required.
        choose(activity.findViewById(R.id.rg_link_customer), "否");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_remark).getVisibility());
        click(activity.findViewById(R.id.state_button));
        assertEquals("备注不能为空", toast());

        ((EditText) activity.findViewById(R.id.et_remark)).setText("电话无人接听");
        click(activity.findViewById(R.id.state_button));

        awaitToast("结果登记成功");
        JsonObject order = serverOrder("DY202405001");
        assertEquals("13", order.get("status").getAsString());
        assertEquals("电话无人接听", lastTask(order).getAsJsonObject("variable").get("remark").getAsString());
    }
}
