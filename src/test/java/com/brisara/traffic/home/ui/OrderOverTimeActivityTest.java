package com.brisara.traffic.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brisara.traffic.R;
import com.brisara.traffic.api.Api;
import com.brisara.traffic.pledge.bean.TransferOrder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Orders about to time out / timed out: the two tabs' lists, a transfer to another car service, a release order signed for. */
@RunWith(RobolectricTestRunner.class)
public class OrderOverTimeActivityTest extends HomeScreenTest {

    @Test
    public void listsByTimeoutTransfersAndSignsForAReleaseOrder() throws Exception {
        OrderOverTimeActivity screen = launch(OrderOverTimeActivity.class, new Intent());
        List<View> tabs = new ArrayList<>();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderOverTimeFragment) tabs.add(f.requireView());
        }
        View soon = tabs.get(0).findViewById(R.id.refresh_layout1);
        View late = tabs.get(1).findViewById(R.id.refresh_layout1);
        await("both tabs", () -> list(soon).getAdapter().getItemCount() == 2 && list(late).getAdapter().getItemCount() == 2);
        View row = list(soon).getChildAt(0);
        assertEquals("DY202405011", ((TextView) row.findViewById(R.id.tv_bn)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_overtime)).getText().toString().startsWith("距离超时还有："));
        assertEquals("DY202405002", ((TextView) list(late).getChildAt(0).findViewById(R.id.tv_bn)).getText().toString());

        // transfer: pick the car service, confirm; the order goes to 李娜 and leaves this list
        click(row.findViewById(R.id.transform_order));
        Dialog transfer = dialog();
        click(transfer.findViewById(R.id.tv_belong));
        await("car services", () -> dialog() != transfer);
        click(list(dialog().findViewById(com.brisara.basic.R.id.recycler_view)).getChildAt(0));
        assertEquals("李娜", ((TextView) transfer.findViewById(R.id.tv_belong)).getText().toString());
        click(transfer.findViewById(R.id.tv_sure));
        awaitToast("操作成功");
        JsonObject order = serverOrder("DY202405011");
        assertEquals("U1002", order.getAsJsonObject("orderDispatch").get("current").getAsString());
        await("list reloaded", () -> list(soon).getAdapter().getItemCount() <= 1);
        List<TransferOrder> log = Api.getDefaultService().orderTransferLog("DY202405011").blockingFirst().data;
        assertEquals("U1001", log.get(0).pre);

        // release orders (business type 解押): sign for all of the files
        click(tabs.get(0).findViewById(R.id.cell_business_type).findViewById(R.id.linear_select));
        pick(2);
        View release = tabs.get(0).findViewById(R.id.refresh_layout3);
        assertEquals(View.VISIBLE, release.getVisibility());
        await("release list", () -> list(release).getAdapter().getItemCount() == 2);
        View releaseRow = list(release).getChildAt(0);
        assertEquals("JY202405003", ((TextView) releaseRow.findViewById(R.id.tv_bn)).getText().toString());
        click(releaseRow.findViewById(R.id.tv_sign_in_all));
        click(dialog().findViewById(R.id.tv_sure));
        awaitToast("签收成功");
        assertEquals(1, jieStateChanges);
        assertEquals("04", jiePledge("JY202405003").status);
    }
}
