/*
 * Tests the certificate flows against ToolsTestBase's stub server: a new apply with its checks,
 * the records list opening a detail where a record is signed, mailing a certificate back, and a
 * licence apply that needs an apply-book picture. Each test drives real activities with
 * Robolectric. It waits through waitFor, whose supplier returns null until the condition holds;
 * the non-null value is what waitFor hands back, as the rows lookup uses. Results are then checked
 * by reading the server's record lists through the app's own Api.
 */
package com.brisara.traffic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.brisara.basic.utils.BodyCreater;
import com.brisara.basic.view.WheelPicker;
import com.brisara.traffic.R;
import com.brisara.traffic.api.Api;
import com.brisara.traffic.jiepledge.view.FormFromToDateCell;
import com.brisara.traffic.jiepledge.view.FormItemCell;
import com.brisara.traffic.main.ui.CertApplyActivity;
import com.brisara.traffic.main.ui.CertApplyDetailActivity;
import com.brisara.traffic.main.ui.UpImageFragment;
import com.brisara.traffic.util.bean.CertApply;
import com.brisara.traffic.util.ui.CertApplyRcdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * Certificate apply (main.ui.CertApplyActivity), its records (CertApplyRcdActivity), a record's detail and signing for it;
 * the licence apply with its apply book (util.ui.CertApplyActivity, which nothing in the app starts).
 */
@RunWith(RobolectricTestRunner.class)
public class CertApplyTest extends ToolsTestBase {

    @Before
    public void setUp() throws Exception {
        // The seed consumer changes nothing, so every test starts from the seed as it stands.
        startServer(seed -> { });
        logIn("zhangwei", "Zw123456");
    }

    @Test
    public void applyIsPrefilledAndNeedsAnElevenDigitMobile() throws Exception {
        // Built without extras, so the screen is a blank apply form.
        CertApplyActivity apply = Robolectric.buildActivity(CertApplyActivity.class).setup().get();
        // The recipient is prefilled from a load after the screen opens, so the test waits for the
        // name before reading the mobile.
        waitFor(() -> "张伟".equals(cell(apply, R.id.cell_toPeople).value()) ? true : null);
        assertEquals("13800000001", cell(apply, R.id.cell_toMobile).value());
        cell(apply, R.id.cell_companyName).value("示例汽车服务有限公司");
        cell(apply, R.id.cell_betUseDate).value("2024-06-01");
        cell(apply, R.id.cell_betUseDay).value("3");
        cell(apply, R.id.cell_hasVersion).value("无");
        cell(apply, R.id.cell_toMobile).value("1380000");
        apply.findViewById(R.id.btn_submit).performClick();
        // The error appears in the cell's own tv_error at once. After settling, the record count
        // for an empty status is still 4, so nothing was posted.
        assertEquals("请输入正确的手机号", text(cell(apply, R.id.cell_toMobile), R.id.tv_error));
        settle();
        assertEquals(4, records("").size());

        cell(apply, R.id.cell_toMobile).value("13900000002");
        apply.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> apply.isFinishing() ? true : null);
        // The new apply is the first record listed under status "0"; the "无" choice was stored as
        // "0".
        CertApply added = records("0").get(0);
        assertEquals("示例汽车服务有限公司", added.companyName);
        assertEquals("13900000002", added.toMobile);
        assertEquals("0", added.hasVersion);
    }

    @Test
    public void recordWaitingForSignatureIsSignedFromItsDetail() throws Exception {
        // Type 0 with currentStatus "2" lists the records in that status, which show as waiting
        // for signature.
        CertApplyRcdActivity list = Robolectric.buildActivity(CertApplyRcdActivity.class,
                new Intent().putExtra("type", 0).putExtra("currentStatus", "2")).setup().get();
        View root = list.getWindow().getDecorView();
        List<View> rows = waitFor(() -> recordRows(root).isEmpty() ? null : recordRows(root));
        assertEquals("待签收", ((FormItemCell) rows.get(0).findViewById(R.id.applyState)).value());
        rows.get(0).performClick();
        // The row's click starts the detail. That intent is used here to build the detail and
        // again below for the second attempt.
        Intent open = shadowOf(list).getNextStartedActivity();

        CertApplyDetailActivity detail = Robolectric.buildActivity(CertApplyDetailActivity.class, open).setup().get();
        assertEquals("待签收", cell(detail, R.id.cell_currentStatus).value());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_sign).getVisibility());
        detail.findViewById(R.id.btn_sign).performClick();
        Dialog sign = ShadowDialog.getLatestDialog();
        sign.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> detail.isFinishing() ? true : null);
        // Status "3" now has two records: the one just signed and one from the seed.
        assertEquals(2, records("3").size());   // with the one signed before

        // the same record signed again: the server refuses and its message is shown
        CertApplyDetailActivity again = Robolectric.buildActivity(CertApplyDetailActivity.class, open).setup().get();
        // The record is no longer waiting for signature, so the server refuses, its message is
        // toasted and the screen stays open.
        again.findViewById(R.id.btn_sign).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> "该申请不是待签收状态".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertFalse(again.isFinishing());
    }

    @Test
    public void certificateToMailBackGetsItsPostOffInfo() throws Exception {
        // Type 1 lists certificates to mail back. The row passes type 1 on, so CertApplyActivity
        // opens in its mail form.
        CertApplyRcdActivity list = Robolectric.buildActivity(CertApplyRcdActivity.class, new Intent().putExtra("type", 1)).setup().get();
        View root = list.getWindow().getDecorView();
        List<View> rows = waitFor(() -> recordRows(root).isEmpty() ? null : recordRows(root));
        assertEquals("ZZ20240013", ((FormItemCell) rows.get(0).findViewById(R.id.cardNo)).value());
        rows.get(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("type", 0));

        CertApplyActivity mail = Robolectric.buildActivity(CertApplyActivity.class, open).setup().get();
        // In the mail form this cell shows the record's GPS number.
        assertEquals("GPS0013", cell(mail, R.id.cell_betUseDay2).value());
        mail.findViewById(R.id.btn_submit).performClick();   // mail date and tracking number are required
        settle();
        assertFalse(mail.isFinishing());
        cell(mail, R.id.cell_postOffDate).value("2024-05-20");
        cell(mail, R.id.cell_trackingNumber).value("SF998877");
        mail.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> mail.isFinishing() ? true : null);
        // Reads the first page of mailed records to find the one just sent.
        CertApply sent = Api.getDefaultService().queryCardPostOffRecord(BodyCreater.getInstance()
                .put("page", 1).put("size", 10).put("postOffStatus", "1").create()).blockingFirst().data.records.get(0);
        assertEquals("SF998877", sent.trackingNumber);
        // The typed date comes back as digits only, so the server stores it as a timestamp.
        assertTrue(sent.postOffDate.matches("\\d+"));
    }

    @Test
    public void licenceApplyNeedsItsApplyBookThenIsRecorded() throws Exception {
        // Written fully qualified because the main.ui class of the same simple name is imported.
        com.brisara.traffic.util.ui.CertApplyActivity apply = Robolectric.buildActivity(com.brisara.traffic.util.ui.CertApplyActivity.class).setup().get();
        UpImageFragment book = (UpImageFragment) apply.getSupportFragmentManager().findFragmentById(R.id.frame_id);
        // getYeWuF's companies loaded, then the apply book's slot
        waitFor(() -> book.requireView().<LinearLayout>findViewById(R.id.ll_image).getChildCount() == 1 ? true : null);
        // The wheel position is not the stored code: position 1 of borrowType is stored as 2.
        choose(apply, R.id.cell_businessCode, 1);
        choose(apply, R.id.cell_borrowType, 1);
        choose(apply, R.id.cell_cardType, 0);
        cell(apply, R.id.cell_companyName).value("示例融资租赁有限公司");
        cell(apply, R.id.cell_cardNo).value("ZZ20240099");
        cell(apply, R.id.cell_keepUser).value("张伟");
        FormFromToDateCell period = apply.findViewById(R.id.cell_utility_duration);
        period.getStartView().performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(2024, 5, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        period.getEndView().performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(2024, 5, 30);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        apply.findViewById(R.id.btn_submit).performClick();
        // Without the apply-book picture, submit fails at once with this toast.
        assertEquals("请选择申请书图片", ShadowToast.getTextOfLatestToast());

        // Granted just before the slot is tapped so that the tap goes on to start the album
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Cell 0 is the slot's empty picture cell; tapping it starts the picker for a result.
        rows(book.requireView().findViewById(R.id.ll_image)).get(0).performClick();
        settle();
        File page = new File(apply.getCacheDir(), "book.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", page);
        // this slot picks from the album (EasyPhotos), which answers with the picture's address
        shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(page)));
        // Settles so the slot takes in the returned picture before submit checks for it.
        settle();
        apply.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> apply.isFinishing() ? true : null);
        assertEquals("申请成功！", ShadowToast.getTextOfLatestToast());
        CertApply added = records("0").get(0);
        assertEquals("ZZ20240099", added.cardNo);
        assertEquals(2, added.borrowType);
        // The server keeps the apply book as a file name ending in .png.
        assertTrue(added.applyBook.matches("\\w+\\.png"));
        // June 30 minus June 1 is 29 days, which is 29 × 86,400,000 = 2,505,600,000 ms. The day
        // count is exact only if both dates fall on the same offset from midnight.
        assertEquals(29L * 24 * 3600 * 1000, added.endPeriod - added.startPeriod);
    }

    /** Opens a picker cell's options and confirms the one at position. */
    private static void choose(Activity a, int cellId, int position) {
        // Tapping linear_select opens the cell's picker dialog. The wheel is moved directly, and
        // tv_sure confirms the choice.
        a.findViewById(cellId).findViewById(R.id.linear_select).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelPicker<?>) picker.findViewById(R.id.wheel_option)).setCurrentPosition(position);
        picker.findViewById(R.id.tv_sure).performClick();
    }

    private static List<View> recordRows(View root) {
        List<View> rows = new java.util.ArrayList<>();
        // Keeps only the views that contain applyNoComp, which skips the rest of the window's
        // views.
        for (View row : rows(root)) if (row.findViewById(R.id.applyNoComp) != null) rows.add(row);
        return rows;
    }

    private static FormItemCell cell(android.app.Activity a, int id) {
        return a.findViewById(id);
    }

    private static List<CertApply> records(String status) {
        // Reads the first page, at most ten records, filtered by applyStatus, and blocks until the
        // call answers.
        return Api.getDefaultService().queryCardApplyRecord(BodyCreater.getInstance()
                .put("page", 1).put("size", 10).put("applyStatus", status).create()).blockingFirst().data.records;
    }
}
