/*
 * Drives the certificate screens under Robolectric against the stub server. Each server-backed
 * test starts the server, logs in, builds an activity or a fragment host, and then polls with
 * waitFor until the server's answers have filled the views. Clicks are checked through the Intent
 * that the shadow records as the next started activity. Picker results are fed back with
 * receiveResult, carrying the path of a PNG written by png() under the "single" extra. The upload
 * and licence tests then read the server's state back through blocking Api calls, while the
 * message test needs neither server nor login.
 */
package com.brisara.traffic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.brisara.traffic.R;
import com.brisara.traffic.api.Api;
import com.brisara.traffic.home.ui.CertClockActivity;
import com.brisara.traffic.jiepledge.bean.Certificate;
import com.brisara.traffic.util.bean.CertInfo;
import com.brisara.traffic.util.bean.CertUseBean;
import com.brisara.traffic.util.ui.CertScanAct;
import com.brisara.traffic.util.ui.CertUseFragment;
import com.brisara.traffic.util.ui.CertificateActivity;
import com.brisara.traffic.util.ui.MessageActivity;
import com.brisara.traffic.util.ui.UploadSaveMediaAct;
import com.brisara.traffic.util.view.UpImageGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * Certificates in use (CertUseFragment, the second tab of CertificateManagerActivity) and their custody pictures,
 * those to clock in (CertScanAct), and the pages nothing in the app starts: the business licence's pictures
 * (CertificateActivity) and a message (MessageActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class CertUseTest extends ToolsTestBase {

    @Test
    public void uploadsACustodyPictureAndLinksItToTheCertificate() throws Exception {
        // An empty change starts the server with the seed exactly as read from the file.
        startServer(seed -> { });
        logIn("zhangwei", "Zw123456");
        // The permissions are granted on the shadow application, so permission checks made by the
        // fragment and the media page report both as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A bare AppCompatActivity only hosts the fragment; setup() takes it through create,
        // start, resume and visible.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CertUseFragment use = CertUseFragment.newInstance();
        // commitNow attaches the fragment synchronously, so requireView() can be called right
        // after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, use).commitNow();
        // rows() lays the list out again on each poll; the supplier gives null until at least
        // three rows exist, which keeps waitFor idling the looper.
        List<View> rows = waitFor(() -> rows(use.requireView()).size() >= 3 ? rows(use.requireView()) : null);
        assertEquals("示例汽车服务有限公司", text(rows.get(0), R.id.tv_cert_use_company));
        assertEquals("上传影像", text(rows.get(0), R.id.uploadSavePics));
        // both picture lists filled: the row offers to view them
        assertEquals("查看影像", text(rows.get(1), R.id.uploadSavePics));

        // The shadow records the Intent instead of launching it, so the test builds
        // UploadSaveMediaAct itself from that same Intent and its extras.
        rows.get(0).findViewById(R.id.uploadSavePics).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(UploadSaveMediaAct.class.getName(), open.getComponent().getClassName());
        assertEquals("上传保管影像", open.getStringExtra("title"));

        UploadSaveMediaAct media = Robolectric.buildActivity(UploadSaveMediaAct.class, open).setup().get();
        LinearLayout grids = media.findViewById(R.id.card_container);
        // Waits for both picture grids. The first one is the own-picture grid, as the selfImgs
        // check below shows.
        waitFor(() -> grids.getChildCount() == 2 ? true : null);
        UpImageGridView self = (UpImageGridView) grids.getChildAt(0);
        // The first cell of that grid starts the picker, whose Intent is then taken from the media
        // page's shadow.
        rows(self).get(0).performClick();
        Intent picker = shadowOf(media).getNextStartedActivity();
        assertNotNull(picker);
        // Answers the picker request with RESULT_OK and the PNG path under "single", the extra
        // that the page reads the picked file from.
        shadowOf(media).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("single", png().getPath()));

        // upPic, then linkimgSelf: the certificate now holds one own picture, the confirm list none
        CertUseBean card = waitFor(() -> {
            // blockingFirst waits on the test thread. An empty data list would throw here rather
            // than give null, which would end the wait with an error.
            CertUseBean first = Api.getDefaultService().cardMyCard("").blockingFirst().data.get(0);
            return first.selfImgs.size() == 1 ? first : null;
        });
        assertEquals(0, card.confirmImgs.size());
        // An image key shows that the upload answer was stored on the certificate, not just the
        // link.
        assertNotNull(card.selfImgs.get(0).getImgKey());
    }

    @Test
    public void certificatesToClockInOpenTheClockIn() throws Exception {
        startServer(seed -> { });
        logIn("zhangwei", "Zw123456");
        CertScanAct scan = Robolectric.buildActivity(CertScanAct.class).setup().get();
        LinearLayout cards = scan.findViewById(R.id.cert_scan_container);
        // The three cards are checked by index, so the assertions depend on the order in which the
        // server returns them.
        waitFor(() -> cards.getChildCount() == 3 ? true : null);
        assertEquals("ZZ20240011", text(cards.getChildAt(0), R.id.tv_code));
        assertEquals("未打卡", text(cards.getChildAt(0), R.id.tv_todayClockCount));
        assertEquals("照片不清晰", text(cards.getChildAt(1), R.id.apprRemark));
        // one still in review can't be clocked in
        assertEquals(View.GONE, cards.getChildAt(2).findViewById(R.id.rl_scan_check).getVisibility());

        cards.getChildAt(0).findViewById(R.id.rl_scan_check).performClick();
        Intent open = shadowOf(scan).getNextStartedActivity();
        assertEquals(CertClockActivity.class.getName(), open.getComponent().getClassName());
        // The first card's CertInfo travels whole as a Serializable under "bean", and its id is
        // checked here.
        assertEquals(11, ((CertInfo) open.getSerializableExtra("bean")).getId());
    }

    @Test
    public void businessLicencePictureIsUploadedAndShown() throws Exception {
        startServer(seed -> { });
        logIn("zhangwei", "Zw123456");
        CertificateActivity page = Robolectric.buildActivity(CertificateActivity.class).setup().get();
        View root = page.getWindow().getDecorView();
        // ll_content turning visible is the sign that the licence answer has been bound.
        waitFor(() -> root.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE ? true : null);
        assertEquals("2020.01.01 - 2040.12.31", text(root, R.id.tv_date));
        // The preview views carry the file name as their tag, which lets the test compare pictures
        // by name instead of by pixels.
        assertEquals("seed-group.png", root.findViewById(R.id.iv_prove_preview).getTag());
        assertEquals(View.GONE, root.findViewById(R.id.iv_letter_preview).getVisibility());

        // The letter click starts a picker for result; the test answers that recorded request
        // directly with the PNG path.
        root.findViewById(R.id.iv_letter).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("single", png().getPath()));
        waitFor(() -> root.findViewById(R.id.iv_letter_preview).getVisibility() == View.VISIBLE ? true : null);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        Certificate stored = Api.getDefaultService().getCertificateImage().blockingFirst().data;
        assertEquals("CONFIRMATION_LETTER", stored.files.get(1).fileAttrCode);
        // After the upload the second file entry is the confirmation letter, and its fileSno
        // equals the tag the new preview carries.
        assertEquals(root.findViewById(R.id.iv_letter_preview).getTag(), stored.files.get(1).fileSno);
    }

    @Test
    public void messagePageShowsTheMessageItIsGiven() {
        // The message text is handed in through the "message11" extra; no server is started for
        // this test.
        MessageActivity page = Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("message11", "证照年检将于下周开始")).setup().get();
        assertEquals("证照年检将于下周开始", text(page.getWindow().getDecorView(), R.id.tv_message));
    }

    /**
     * Writes a 40 by 30 all-black RGB PNG into the app's cache directory using javax.imageio,
     * which runs on the test JVM. Each call overwrites the same custody.png file.
     */
    private static File png() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "custody.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
