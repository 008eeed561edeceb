/*
 * Drives the release order's work screens in Robolectric against a StubServer seeded from JSON,
 * with one account logged in: the detail, progress, book-or-delay, verify-and-register, phone
 * contact result, both result upload forms and replenish. Each test opens a screen through open
 * with the extras a list would pass, acts on its views, and then waits with waitFor for the
 * asynchronous answer to show in the UI or for the screen to finish. The server's effect is then
 * read straight from its in-memory data through order and last, which reach a private field by
 * reflection. pledge builds the "jiePledge" extra from the detail call, and the tests depend on
 * the order numbers and statuses the seed holds.
 */
package com.brisara.traffic.jiepledge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brisara.basic.network.HttpResult;
import com.brisara.basic.view.MyRadioGroup;
import com.brisara.stubs.server.StubServer;
import com.brisara.traffic.R;
import com.brisara.traffic.api.Api;
import com.brisara.traffic.jiepledge.bean.JiePledge;
import com.brisara.traffic.jiepledge.view.FormItemCell;
import com.brisara.traffic.pledge.ui.ConfirmServiceFeeAct;
import com.brisara.traffic.util.ToolsTestBase;
import com.google.gson.JsonObject;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The release order's work screens against stubs/server, opened with the extras the list passes. */
@RunWith(RobolectricTestRunner.class)
public class JiePledgeScreensTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // other checkouts on this machine run the same server on the same port: wait for it
        for (long end = System.currentTimeMillis() + 120_000; server == null; Thread.sleep(500)) {
            try (Reader seed = Files.newBufferedReader(Paths.get("stubs/server/seed.json"), StandardCharsets.UTF_8)) {
                server = new StubServer(seed).start(StubServer.PORT);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        // Every server call in these tests is made under this account.
        ToolsTestBase.logIn("lina", "Ln654321");
    }

    @After
    public void tearDown() {
        // Stopping frees the port for the next test and for other runs waiting in setUp.
        server.stop();
    }

    // ------------------------------------------------------------ order detail

    @Test
    public void detailShowsOrderAndSignsForAll() throws Exception {
        // The detail screen is keyed by the "bn" and "type" extras and not by a JiePledge object.
        JiePledgeDetailActivity act = open(JiePledgeDetailActivity.class, new Intent()
                .putExtra("bn", "JY202405021").putExtra("type", "01"));
        // tv_bn showing the order number means the detail call has answered and the page has been
        // filled.
        waitFor(() -> "JY202405021".equals(text(act, R.id.tv_bn)));
        assertEquals("孙浩", text(act, R.id.tv_customerName));
        // The sign-for bar shows because this order's seed status is "02", the status it keeps
        // after the refusal in refusedSignShowsTheServersMessage.
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_sign_for).getVisibility());

        act.findViewById(R.id.tv_signin_all).performClick();
        // The confirmation opened by the sign-all button is the most recently shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sure).performClick();

        // signFor moves it on to booking; the page reloads on the state-change event
        waitFor(() -> "待预约".equals(text(act, R.id.tv_status)));
        assertEquals("签收成功", ShadowToast.getTextOfLatestToast());
        // On the server the order goes from "02" to "04", and the reloaded page then offers
        // tv_checkin.
        assertEquals("04", order("JY202405021").get("status").getAsString());
        assertEquals(View.VISIBLE, act.findViewById(R.id.tv_checkin).getVisibility());
    }

    @Test
    public void resultUploadAsksForTheServiceFeeFirst() throws Exception {
        JiePledgeDetailActivity act = open(JiePledgeDetailActivity.class, new Intent()
                .putExtra("bn", "JY202405023").putExtra("type", "01"));
        waitFor(() -> "JY202405023".equals(text(act, R.id.tv_bn)));

        // For this order the result button starts ConfirmServiceFeeAct before any result screen,
        // passing the order number on.
        act.findViewById(R.id.tv_result_up).performClick();

        // getNextStartedActivity takes the intent off the activity's started queue, so a second
        // call would not return it again.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ConfirmServiceFeeAct.class.getName(), next.getComponent().getClassName());
        assertEquals("JY202405023", next.getStringExtra("bn"));
    }

    @Test
    public void refusedSignShowsTheServersMessage() throws Exception {
        JiePledgeDetailActivity act = open(JiePledgeDetailActivity.class, new Intent()
                .putExtra("bn", "JY202405021").putExtra("type", "01"));
        waitFor(() -> "JY202405021".equals(text(act, R.id.tv_bn)));

        // a part sign for needs the missing papers named: the server refuses a blank remark
        act.findViewById(R.id.tv_signin_part).performClick();
        // With nothing typed in its dialog the part sign-for is sent with a blank remark.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();

        // The refusal arrives asynchronously, so the test waits for the toast text, and the
        // order's status stays at "02".
        waitFor(() -> "请说明需补件材料".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("02", order("JY202405021").get("status").getAsString());
    }

    // ------------------------------------------------------------ progress and applying to return

    @Test
    public void progressListsTasksAndAppliesToReturn() throws Exception {
        // pledge supplies the serialized detail object that JieProgressActivity reads from the
        // "jiePledge" extra.
        JieProgressActivity sent = open(JieProgressActivity.class, new Intent().putExtra("jiePledge", pledge("JY202405021")));
        waitFor(() -> ((LinearLayout) sent.findViewById(R.id.ll_progress)).getChildCount() == 1);
        View row = ((LinearLayout) sent.findViewById(R.id.ll_progress)).getChildAt(0);
        // Each progress row puts a label in front of the receiver's phone and address.
        assertEquals("收件人手机号：13800000002", ((TextView) row.findViewById(2131231738)).getText().toString());
        assertEquals("收件人地址：北京市西城区金融街1号", ((TextView) row.findViewById(R.id.tv_receiverAddress)).getText().toString());
        // Applying to return is hidden for JY202405021 and offered for JY202405026.
        assertEquals(View.GONE, sent.findViewById(R.id.tv_apply_back).getVisibility());

        JieProgressActivity act = open(JieProgressActivity.class, new Intent().putExtra("jiePledge", pledge("JY202405026")));
        waitFor(() -> act.findViewById(R.id.tv_apply_back).getVisibility() == View.VISIBLE);
        act.findViewById(R.id.tv_apply_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sure).performClick();
        // An empty reason is refused by the screen at once with a toast; the dialog stays and is
        // reused below.
        assertEquals("请填写申请退回原因", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.et_back_reason)).setText("客户已自行结清");
        dialog.findViewById(R.id.tv_sure).performClick();

        // backPhoneReview records the return; the page reloads and shows its status
        waitFor(() -> act.findViewById(R.id.tv_back_status).getVisibility() == View.VISIBLE);
        assertEquals("客户已自行结清", order("JY202405026").getAsJsonObject("backApply").get("remark").getAsString());
        // Recording the return adds no row, so the progress list still has one entry after the
        // reload.
        assertEquals(1, ((LinearLayout) act.findViewById(R.id.ll_progress)).getChildCount());
    }

    // ------------------------------------------------------------ book or delay

    @Test
    public void bookingNeedsTheDateWhenNotSelfHandled() throws Exception {
        JieCheckInActivity act = open(JieCheckInActivity.class, new Intent().putExtra("jiePledge", pledge("JY202405022")));

        // No date was picked and the customer was not answered "否", so the screen refuses locally
        // and the status stays at "04".
        act.findViewById(R.id.state_button).performClick();

        assertEquals("请选择预计办理时间", ShadowToast.getTextOfLatestToast());
        assertEquals("04", order("JY202405022").get("status").getAsString());
    }

    @Test
    public void customerNotReachedBooksWithRemark() throws Exception {
        JieCheckInActivity act = open(JieCheckInActivity.class, new Intent().putExtra("jiePledge", pledge("JY202405022")));
        // Answering "否" hides the ll_is_customer section and makes the remark the required field.
        check(act, R.id.rg_link_customer, "否");
        assertEquals(View.GONE, act.findViewById(R.id.ll_is_customer).getVisibility());

        act.findViewById(R.id.state_button).performClick();
        assertEquals("请输入备注", ShadowToast.getTextOfLatestToast());

        ((EditText) act.findViewById(R.id.et_remark)).setText("客户电话关机");
        act.findViewById(R.id.state_button).performClick();

        // The screen finishes itself after a successful booking, so isFinishing serves as the
        // completion signal.
        waitFor(act::isFinishing);
        assertEquals("预约登记成功", ShadowToast.getTextOfLatestToast());
        JsonObject order = order("JY202405022");
        // Status "11" is recorded, and the remark sits in the variable object of the order's
        // newest task.
        assertEquals("11", order.get("status").getAsString());
        assertEquals("客户电话关机", last(order).getAsJsonObject("variable").get("remark").getAsString());
    }

    // ------------------------------------------------------------ verify and register

    @Test
    public void verifyAndRegisterByTheCarService() throws Exception {
        JieCheckRegisterActivity act = open(JieCheckRegisterActivity.class, new Intent().putExtra("jiePledge", pledge("JY202405026")));
        // Answering "是" shows the ll_do_type2 section with tag 0 already selected, so submitting
        // right away uses that handling way.
        check(act, R.id.rg_customer, "是");
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_do_type2).getVisibility());
        assertEquals(0, (int) ((TagFlowLayout) act.findViewById(R.id.tag_layout)).getSelectedList().iterator().next());

        act.findViewById(R.id.state_button).performClick();

        waitFor(act::isFinishing);
        assertEquals("核实登记成功", ShadowToast.getTextOfLatestToast());
        // The seed's "00" becomes "01" on a successful verify-and-register.
        assertEquals("01", order("JY202405026").get("status").getAsString());
    }

    @Test
    public void verifyAndRegisterByAnAgentNeedsTheAgentPicked() throws Exception {
        JieCheckRegisterActivity act = open(JieCheckRegisterActivity.class, new Intent().putExtra("jiePledge", pledge("JY202405026")));
        check(act, R.id.rg_customer, "是");
        ((TagFlowLayout) act.findViewById(R.id.tag_layout)).getChildAt(2).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_commission).getVisibility());

        // no agent yet: refused on the screen, nothing sent
        act.findViewById(R.id.state_button).performClick();
        // Idling runs what the refused submit posted before the title colour is read; the server
        // status staying at "00" shows nothing was sent.
        shadowOf(Looper.getMainLooper()).idle();
        FormItemCell agent = act.findViewById(R.id.cell_commission);
        // The agent cell's title changing colour after the refused submit is how the cell is
        // marked invalid.
        assertEquals(0xFFF53D3D, ((TextView) agent.findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals("00", order("JY202405026").get("status").getAsString());

        // the picker lists lina's agents; the picked one fills the cells and goes to the server
        agent.findViewById(R.id.linear_select).performClick();
        // Item 1 is the account's second agent; picking it fills the agent cell and the phone
        // cell.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("钱代办", agent.value());
        assertEquals("13700000002", ((FormItemCell) act.findViewById(R.id.cell_phone)).value());
        act.findViewById(R.id.state_button).performClick();

        waitFor(act::isFinishing);
        JsonObject order = order("JY202405026");
        assertEquals("01", order.get("status").getAsString());
        // The picked agent's id "A02" is stored under agentDTO along with status "01".
        assertEquals("A02", order.getAsJsonObject("agentDTO").get("id").getAsString());
    }

    @Test
    public void verifyAndRegisterSavesOnlyWithRemark() throws Exception {
        JieCheckRegisterActivity act = open(JieCheckRegisterActivity.class, new Intent().putExtra("jiePledge", pledge("JY202405026")));
        // The bt_cancel button is labelled as a save, and it stores a draft without moving the
        // order on.
        TextView save = act.findViewById(R.id.bt_cancel);
        assertEquals("保存", save.getText().toString());

        save.performClick();
        // A save without a remark is refused with the ps_hint string as its toast.
        assertEquals(act.getString(R.string.ps_hint), ShadowToast.getTextOfLatestToast());

        ((EditText) act.findViewById(R.id.et_remark)).setText("下午再联系");
        save.performClick();

        waitFor(act::isFinishing);
        JsonObject order = order("JY202405026");
        // The draft holds the remark while the status stays at "00".
        assertEquals("下午再联系", order.getAsJsonObject("draft").get("remark").getAsString());
        assertEquals("00", order.get("status").getAsString());
    }

    // ------------------------------------------------------------ phone contact result

    @Test
    public void phoneContactResultIsPrefilledAndRecorded() throws Exception {
        JieResultCheckInActivity act = open(JieResultCheckInActivity.class, new Intent().putExtra("jiePledge", pledge("JY202405027")));
        // The name cell is filled from the server, so the test waits for it before reading or
        // editing anything.
        waitFor(() -> "陈晨".equals(((FormItemCell) act.findViewById(R.id.cell_name)).value()));
        FormItemCell mobile = act.findViewById(R.id.cell_mobile);
        assertEquals("13600000027", mobile.value());

        // A 7-digit number fails the screen's phone check, and nothing is sent.
        mobile.value("1360000");
        act.findViewById(R.id.state_button).performClick();
        assertEquals("收件人手机号格式错误", ShadowToast.getTextOfLatestToast());

        // The 11-digit replacement is accepted and stored as receiverPhone when the order moves to
        // "01".
        mobile.value("13600000099");
        act.findViewById(R.id.state_button).performClick();

        waitFor(act::isFinishing);
        assertEquals("结果登记成功", ShadowToast.getTextOfLatestToast());
        JsonObject order = order("JY202405027");
        assertEquals("01", order.get("status").getAsString());
        assertEquals("13600000099", order.get("receiverPhone").getAsString());
    }

    @Test
    public void phoneContactAgentPickerFillsTheReceiver() throws Exception {
        JieResultCheckInActivity act = open(JieResultCheckInActivity.class, new Intent().putExtra("jiePledge", pledge("JY202405027")));
        waitFor(() -> "陈晨".equals(((FormItemCell) act.findViewById(R.id.cell_name)).value()));

        act.findViewById(R.id.iv_select_agent).performClick();
        // Tapping the icon loads the account's agents; a size of 2 means the list has arrived and
        // the picker is up.
        waitFor(() -> act.getAgentByUserCode().size() == 2);
        // the picker opens on lina's first agent; sure takes it into the receiver's cells
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();

        assertEquals("赵代办", ((FormItemCell) act.findViewById(R.id.cell_name)).value());
        assertEquals("13700000001", ((FormItemCell) act.findViewById(R.id.cell_mobile)).value());
        assertEquals("北京市海淀区中关村大街1号", ((FormItemCell) act.findViewById(R.id.cell_addr)).value());
    }

    // ------------------------------------------------------------ handling result

    @Test
    public void resultUploadNeedsThePictureThenCompletesTheOrder() throws Exception {
        JieResultUpActivity2 act = open(JieResultUpActivity2.class, new Intent().putExtra("jiePledge", pledge("JY202405024")));
        // The config for this order yields two picture kinds, so ll_image gets two grids once it
        // has loaded.
        LinearLayout grids = act.upImageFragment.requireView().findViewById(R.id.ll_image);
        waitFor(() -> grids.getChildCount() == 2);

        // With no picture in the required kind the submit is refused before any request.
        act.findViewById(R.id.state_button).performClick();
        assertEquals("请先上传车辆登记证变更证明", ShadowToast.getTextOfLatestToast());

        // the required kind wants all of its cells (4 in the seed's config): each opens the picker,
        // whose answer comes back through the slot
        shadowOf(act.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        androidx.recyclerview.widget.RecyclerView cells = grids.getChildAt(0).findViewById(R.id.recycler_view);
        for (int i = 0; i < 4; i++) {
            // The RecyclerView is measured at 1080 px wide and laid out before each tap, so that
            // child i exists to be clicked after the previous picture changed the grid.
            cells.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            cells.layout(0, 0, 1080, 1000);
            cells.getChildAt(i).performClick();
            // Each cell gets its own 40×30 PNG file, so an earlier picture is never overwritten.
            java.io.File photo = new java.io.File(act.getCacheDir(), "result" + i + ".png");
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
            // The picker's answer is handed straight to the fragment with REQUEST_SINGLE and the
            // "single" path, the same route UploadSlotsTest uses.
            act.upImageFragment.onActivityResult(com.brisara.traffic.main.view.ImageGridView.REQUEST_SINGLE, Activity.RESULT_OK,
                    new Intent().putExtra("single", photo.getPath()));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // isComplete turns true only after all 4 cells of the required kind hold a picture.
        waitFor(act.upImageFragment::isComplete);

        act.findViewById(R.id.state_button).performClick();

        waitFor(act::isFinishing);
        assertEquals("已成功办理", ShadowToast.getTextOfLatestToast());
        JsonObject order = order("JY202405024");
        assertEquals("07", order.get("status").getAsString());
        // The first stored annex carries the JY_BLJG file type together with the final status
        // "07".
        assertEquals("JY_BLJG", order.getAsJsonArray("orderAnnexs").get(0).getAsJsonObject().get("fileType").getAsString());
    }

    @Test
    public void olderResultFormNeedsTheProofThenSendsBothPictures() throws Exception {
        JieResultUpActivity act = open(JieResultUpActivity.class, new Intent().putExtra("jiePledge", pledge("JY202405024")));
        // The older form checks the proof picture first and refuses without it.
        act.findViewById(R.id.state_button).performClick();
        assertEquals("请上传车辆登记变更证明", ShadowToast.getTextOfLatestToast());

        // each picture's cell opens the picker, whose answer comes back to the screen
        for (int id : new int[]{R.id.iv_prove, R.id.iv_letter}) {
            act.findViewById(id).performClick();
            // The file is named after the view id, so the two pictures do not share one path.
            java.io.File photo = new java.io.File(act.getCacheDir(), id + ".png");
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
            shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("single", photo.getPath()));
        }
        ((EditText) act.findViewById(R.id.et_remark)).setText("已办结");
        act.findViewById(R.id.state_button).performClick();

        waitFor(act::isFinishing);
        assertEquals("已成功办理，请在已完成中查询", ShadowToast.getTextOfLatestToast());
        JsonObject order = order("JY202405024");
        assertEquals("07", order.get("status").getAsString());
        // Both pictures are stored, and the one at index 1 has the QTZM file type.
        assertEquals(2, order.getAsJsonArray("orderAnnexs").size());
        assertEquals("QTZM", order.getAsJsonArray("orderAnnexs").get(1).getAsJsonObject().get("fileType").getAsString());
    }

    // ------------------------------------------------------------ replenish

    @Test
    public void replenishFromTheDoneDetailShowsSlotsAndNeedsPicturesOrRemark() throws Exception {
        JiePledgeDetailActivity detail = open(JiePledgeDetailActivity.class, new Intent()
                .putExtra("bn", "JY202405025").putExtra("type", "01"));
        // The replenish entry only shows on this completed order once the detail has loaded.
        waitFor(() -> detail.findViewById(R.id.tv_up_replenish).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.tv_up_replenish).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(JieReplenishUpActivity.class.getName(), next.getComponent().getClassName());

        // the picture slots come from the config of a done release order
        JieReplenishUpActivity act = open(JieReplenishUpActivity.class, next);
        // The config of a completed release order yields one picture kind.
        waitFor(() -> act.upImageFragment.requireView().<LinearLayout>findViewById(R.id.ll_image).getChildCount() == 1);

        act.findViewById(R.id.state_button).performClick();
        // Neither a picture nor a remark is present, so the screen refuses.
        assertEquals("请补传材料", ShadowToast.getTextOfLatestToast());

        ((EditText) act.findViewById(R.id.et_remark)).setText("补登记证复印件说明");
        // A remark alone, with no picture, is enough to send the replenish.
        act.findViewById(R.id.state_button).performClick();

        waitFor(act::isFinishing);
        assertEquals("已成功补件，请在已完成中查询", ShadowToast.getTextOfLatestToast());
        // The replenish is recorded as the order's newest task under this task name.
        assertEquals("办理结果补传", last(order("JY202405025")).get("taskNameValue").getAsString());
    }

    // ------------------------------------------------------------ helpers

    private static <T extends Activity> T open(Class<T> type, Intent extras) {
        // putExtras copies only the extras, so the component always comes from type.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type).putExtras(extras);
        // setup takes the activity through create, start and resume, and the idle that follows
        // runs the work those steps posted.
        T act = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void check(Activity act, int group, String label) {
        // Every radio whose text equals label is clicked; when none matches, nothing changes and
        // nothing fails.
        MyRadioGroup rg = act.findViewById(group);
        for (int i = 0; i < rg.getChildCount(); i++) {
            RadioButton b = (RadioButton) rg.getChildAt(i);
            // contentEquals compares the String with the CharSequence getText returns, whatever
            // its class.
            if (label.contentEquals(b.getText())) b.performClick();
        }
    }

    /** The order as the server holds it now. */
    private JsonObject order(String bn) throws Exception {
        // Reads the private data field of the running StubServer, so the JsonObject returned shows
        // the order's state at the moment of the call.
        for (com.google.gson.JsonElement e : ((JsonObject) field(server, "data")).getAsJsonArray("releaseOrders")) {
            if (bn.equals(e.getAsJsonObject().get("bn").getAsString())) return e.getAsJsonObject();
        }
        // An order number missing from releaseOrders fails the test with that number as the
        // message.
        throw new AssertionError(bn);
    }

    private static JsonObject last(JsonObject order) {
        // Returns the newest entry of tasks; an empty tasks array makes get throw.
        return order.getAsJsonArray("tasks").get(order.getAsJsonArray("tasks").size() - 1).getAsJsonObject();
    }

    /** The order as the list hands it to a screen: the detail call's answer. */
    private JiePledge pledge(String bn) throws Exception {
        // The JSON body is built by concatenation, so bn must not hold characters that need
        // escaping.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{\"bn\":\"" + bn + "\",\"type\":\"01\"}");
        // blockingFirst waits on the test thread for the single answer, with no looper idling
        // needed.
        HttpResult<JiePledge> result = Api.getDefaultService().getJiePledgeDetails(body).blockingFirst();
        assertTrue(result.isSuccess());
        return result.data;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField only finds fields declared on the runtime class itself and not on its
        // superclasses.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is polled for up to 10 s, with main-looper idling and a 10 ms sleep
        // between tries.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle and a second look let a condition that became true after the last poll
        // still pass; on failure the message includes the latest toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not reached within 10 s; last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

}
