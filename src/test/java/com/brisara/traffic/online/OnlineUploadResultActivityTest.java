/*
 * Exercises the screen that collects an online order's certificate picture, in two Robolectric
 * tests. The first launches it with an empty annex list and checks that the submit button is
 * refused until a picture sits in the slot, then accepted, with the order changed on the server.
 * The second launches it with a certificate already in the annex list and checks that tapping its
 * thumbnail opens a dialog instead of starting another activity. Both wait for the fragment's
 * image row to hold one child before touching it.
 */
package com.brisara.traffic.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;

import com.brisara.traffic.R;
import com.brisara.traffic.home.ui.HomeScreenTest;
import com.brisara.traffic.main.bean.Annex;
import com.brisara.traffic.main.ui.UpImageFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The registration certificate of an online order: required, then sent with the order's other annexes. */
@RunWith(RobolectricTestRunner.class)
public class OnlineUploadResultActivityTest extends HomeScreenTest {

    @Test
    public void needsTheCertificateThenSendsItAndTellsBothLists() throws Exception {
        OnlineUploadResultActivity screen = launch(OnlineUploadResultActivity.class, new Intent()
                .putExtra("bn", "DY202405001").putExtra("orderType", "02").putExtra("annex", new ArrayList<Annex.Items>()));
        UpImageFragment slot = (UpImageFragment) screen.getSupportFragmentManager().findFragmentById(R.id.upImage_fragment);
        // Polls until the fragment's image row has exactly one child, so the picture and clicks
        // below act on a slot that already exists.
        await("image config", () -> slot.requireView().<ViewGroup>findViewById(R.id.ll_image).getChildCount() == 1);

        // With no picture in the slot yet, submitting must be refused with a toast asking for the
        // certificate first.
        click(screen.findViewById(R.id.state_button));
        assertEquals("请先上传抵押后车辆登记证", toast());

        addPicture(slot, 0);
        click(screen.findViewById(R.id.state_button));
        // The activity finishing marks the send as complete, so the toast, counters and server
        // order are checked only after it.
        await("sent", screen::isFinishing);
        assertEquals("办理成功", toast());
        // Each of the two counters must move exactly once, so one send notifies each list a single
        // time, not twice or never.
        assertEquals(1, stateChanges);
        assertEquals(1, jieStateChanges);
        // Reads the order back as the server stored it; the new status and the first annex's file
        // type confirm what was posted.
        JsonObject order = serverOrder("DY202405001");
        assertEquals("240", order.get("status").getAsString());
        assertEquals("DY_CLBZZS", order.getAsJsonArray("orderAnnexs").get(0).getAsJsonObject().get("fileType").getAsString());
    }

    @Test
    public void aTapOnTheCertificateAlreadySentShowsItInsteadOfOpeningThePicker() throws Exception {
        // An annex with the certificate's file type and a file serial number stands for a
        // certificate already on file.
        Annex.Items sent = new Annex.Items();
        sent.fileType = "DY_CLBZZS";
        sent.fileSno = "seed-019-1";
        ArrayList<Annex.Items> annex = new ArrayList<>();
        annex.add(sent);
        OnlineUploadResultActivity screen = launch(OnlineUploadResultActivity.class, new Intent()
                .putExtra("bn", "DY202405001").putExtra("orderType", "02").putExtra("annex", annex));
        UpImageFragment slot = (UpImageFragment) screen.getSupportFragmentManager().findFragmentById(R.id.upImage_fragment);
        await("image config", () -> slot.requireView().<ViewGroup>findViewById(R.id.ll_image).getChildCount() == 1);
        // Granting storage and camera removes a permission prompt as a reason the picker could
        // stay closed, so the null check below rests on the existing annex alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        // The row's first child holds the thumbnails, and its first child is the one tapped.
        click(list(slot.requireView().<ViewGroup>findViewById(R.id.ll_image).getChildAt(0)).getChildAt(0));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(dialog().isShowing());
    }
}
