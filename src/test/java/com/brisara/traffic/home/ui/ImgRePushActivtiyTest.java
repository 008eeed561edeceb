/*
 * Walks the picture re-request flow from the list of waiting orders into the detail screen. The
 * detail screen shows the refusal reason and an image slot with two kinds. A first submit with
 * nothing picked is refused by the server, and the order's imageToBeAdded stays "0". After one
 * picture is added, the submit finishes the screen, sets imageToBeAdded to "1", stores the annex
 * with its file type and counts one state change. The list then reloads without the order.
 */
package com.brisara.traffic.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brisara.traffic.R;
import com.brisara.traffic.main.ui.UpImageFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Orders whose pictures are asked again: listed, the pictures sent, the order leaves the list. */
@RunWith(RobolectricTestRunner.class)
public class ImgRePushActivtiyTest extends HomeScreenTest {

    @Test
    public void sendsThePicturesAskedAgainAfterARefusalOfNone() throws Exception {
        ImgRePushActivtiy screen = launch(ImgRePushActivtiy.class, new Intent());
        View orders = screen.findViewById(R.id.refresh_layout);
        // 2 is the one waiting order plus the footer row.
        await("list", () -> list(orders).getAdapter().getItemCount() == 2);
        View row = list(orders).getChildAt(0);
        assertEquals("DY202405003", ((TextView) row.findViewById(R.id.tv_bn)).getText().toString());
        click(row.findViewById(R.id.tv_img_repush));
        // The row's re-push action starts the detail screen, and the test launches that captured
        // intent itself.
        Intent open = shadowOf(screen).getNextStartedActivity();

        ImgRePushDetailActivitiy detail = launch(ImgRePushDetailActivitiy.class, open);
        assertEquals("登记证照片不清晰，请重新上传", ((TextView) detail.findViewById(R.id.tv_repush_reason)).getText().toString());
        UpImageFragment slot = (UpImageFragment) detail.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_up_image);
        // The slot is usable only once its config has built both kinds.
        await("image config", () -> slot.requireView().<android.view.ViewGroup>findViewById(R.id.ll_image).getChildCount() == 2);

        // nothing picked: the server refuses and its message is shown
        click(detail.findViewById(R.id.bt_sure));
        awaitToast("请上传影像");
        assertEquals("0", serverOrder("DY202405003").get("imageToBeAdded").getAsString());

        addPicture(slot, 0);
        // Without this pause the second tap lands inside the button's guard window and is ignored.
        Thread.sleep(3100); // the button takes one tap in 3 s
        click(detail.findViewById(R.id.bt_sure));
        await("sent", detail::isFinishing);
        // stateChanges is counted by the shared set-up, and one submit posts exactly one event.
        assertEquals(1, stateChanges);
        JsonObject order = serverOrder("DY202405003");
        assertEquals("1", order.get("imageToBeAdded").getAsString());
        assertEquals("DY_DJZS", order.getAsJsonArray("orderAnnexs").get(0).getAsJsonObject().get("fileType").getAsString());
        // the list reloads on the state change: nothing is waiting any more
        await("list reloaded", () -> list(orders).getAdapter().getItemCount() <= 1);
        assertTrue(list(orders).getAdapter().getItemCount() <= 1);
    }
}
