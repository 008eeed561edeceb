/*
 * Covers the timeout screen, whose OrderOverTimeFragment tabs list orders about to time out and
 * orders already timed out. The first test transfers an order to U1002, checks the dispatch holder
 * and the transfer log, then switches the business type to release orders and signs for one. The
 * second test transfers the order through the API and logs in as the receiving user. It then dials
 * the customer, reads the transfer history, signs for the materials and returns the order to
 * U1001. Each step checks the server order afterwards.
 */
package com.brisara.traffic.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brisara.basic.network.HttpResult;
import com.brisara.basic.utils.BodyCreater;
import com.brisara.basic.utils.SharePrefUtil;
import com.brisara.traffic.R;
import com.brisara.traffic.api.Api;
import com.brisara.traffic.main.bean.User;
import com.brisara.traffic.pledge.bean.TransferOrder;
import com.google.gson.JsonObject;
import com.iflytek.cloud.msc.util.AESUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Orders about to time out / timed out: the two tabs' lists, a transfer to another car service, a release order signed for;
 * a mortgage order transferred to 李娜: dialled, its transfer history, signed for, returned.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderOverTimeActivityTest extends HomeScreenTest {

    @Test
    public void listsByTimeoutTransfersAndSignsForAReleaseOrder() throws Exception {
        OrderOverTimeActivity screen = launch(OrderOverTimeActivity.class, new Intent());
        // Tab roots come from the tabs helper below.
        List<View> tabs = tabs(screen);
        View soon = tabs.get(0).findViewById(R.id.refresh_layout1);
        View late = tabs.get(1).findViewById(R.id.refresh_layout1);
        // 2 in each tab is one order plus the footer row.
        await("both tabs", () -> list(soon).getAdapter().getItemCount() == 2 && list(late).getAdapter().getItemCount() == 2);
        View row = list(soon).getChildAt(0);
        assertEquals("DY202405011", ((TextView) row.findViewById(R.id.tv_bn)).getText().toString());
        // Rows in the first tab show the time left with this prefix.
        assertTrue(((TextView) row.findViewById(R.id.tv_overtime)).getText().toString().startsWith("距离超时还有："));
        assertEquals("DY202405002", ((TextView) list(late).getChildAt(0).findViewById(R.id.tv_bn)).getText().toString());

        // transfer: pick the car service, confirm; the order goes to 李娜 and leaves this list
        click(row.findViewById(R.id.transform_order));
        Dialog transfer = dialog();
        click(transfer.findViewById(R.id.tv_belong));
        // The car-service chooser is a second dialog. Waiting for dialog() to change shows it has
        // opened over the transfer dialog, which is kept for the later taps.
        await("car services", () -> dialog() != transfer);
        click(list(dialog().findViewById(com.brisara.basic.R.id.recycler_view)).getChildAt(0));
        // Choosing the first car service fills the receiving user's name into the transfer dialog.
        assertEquals("李娜", ((TextView) transfer.findViewById(R.id.tv_belong)).getText().toString());
        click(transfer.findViewById(R.id.tv_sure));
        awaitToast("操作成功");
        JsonObject order = serverOrder("DY202405011");
        // The dispatch holder becomes U1002, and the transfer log records U1001 as the previous
        // holder.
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
        // Signing for a release order posts one JieOrderStateChange, counted by the base class,
        // and sets the server status to "04".
        assertEquals(1, jieStateChanges);
        assertEquals("04", jiePledge("JY202405003").status);
    }

    @Test
    public void transferredMortgageOrderIsDialledSignedForAndReturned() throws Exception {
        // Prepares the server directly: the order goes to U1002 with the remark the history dialog
        // shows later.
        assertTrue(Api.getDefaultService().orderTransfer(BodyCreater.getInstance().put("bn", "DY202405011").put("to", "U1002")
                .put("remark", "请李娜签收").create()).blockingFirst().isSuccess());
        // Account and password are AES-encrypted with this key before the login request is sent.
        byte[] key = "AES_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
        HttpResult<User> lina = Api.getLoginService().login(BodyCreater.getInstance().put("userAccount", AESUtil.encrypt("lina", key))
                .put("userPwd", AESUtil.encrypt("Ln654321", key)).put("loginType", "1").create()).blockingFirst();
        // Storing the returned user under "USER" makes the screens run as the user who received
        // the order.
        SharePrefUtil.putObj("USER", lina.data);

        OrderOverTimeActivity screen = launch(OrderOverTimeActivity.class, new Intent());
        View soon = tabs(screen).get(0).findViewById(R.id.refresh_layout1);
        // Only the transferred order plus the footer appear for this user.
        await("李娜's list", () -> list(soon).getAdapter().getItemCount() == 2);   // the order and the list's footer
        View row = list(soon).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.back_order).getVisibility());

        // dial: the dialler opens and the call is logged on the order
        click(row.findViewById(R.id.customer_phone));
        // The dial intent carries a tel: URI. The call log reaches the server separately, so it is
        // awaited.
        assertEquals("tel:13700000011", shadowOf(screen).getNextStartedActivity().getData().toString());
        await("call logged", () -> serverOrder("DY202405011").has("callLogs"));

        // transfer history: orderTransferLog in TransferOrderRcdDialog
        click(row.findViewById(R.id.transform_order_rcd));
        // The history dialog fills in asynchronously, so the test waits for its remark container
        // before reading the first entry.
        await("history", () -> dialog() != null && dialog().findViewById(R.id.ll_remark_container) != null);
        View entry = ((ViewGroup) dialog().findViewById(R.id.ll_remark_container)).getChildAt(0);
        assertEquals("订单转交", ((TextView) entry.findViewById(R.id.tv_node)).getText().toString());
        assertEquals("备注内容：请李娜签收", ((TextView) entry.findViewById(R.id.tv_remark)).getText().toString());
        dialog().dismiss();

        // sign for it: a car-service order asks which materials came (NewSignDialog), then appLogisticConfirm3
        click(row.findViewById(R.id.tv_replenish_repush));
        await("materials", () -> dialog().findViewById(R.id.tv_check) != null);
        // Ticks the first material before confirming, which the server then stores as checked.
        click(((ViewGroup) dialog().findViewById(com.brisara.basic.R.id.ll_content)).getChildAt(0));
        click(dialog().findViewById(R.id.tv_sure));
        awaitToast("签收成功！");
        JsonObject signed = serverOrder("DY202405011");
        assertEquals("04", signed.get("status").getAsString());
        assertTrue(signed.getAsJsonArray("materielInfoList").get(0).getAsJsonObject().get("checked").getAsBoolean());
        // A mortgage sign-for is counted in stateChanges, not jieStateChanges.
        assertEquals(1, stateChanges);

        // return it to 张伟: orderTransferBack, and it leaves 李娜's list
        await("list reloaded", () -> "待预约".equals(((TextView) list(soon).getChildAt(0).findViewById(R.id.tv_order_status)).getText().toString()));
        click(list(soon).getChildAt(0).findViewById(R.id.back_order));
        ((EditText) dialog().findViewById(R.id.et_remark)).setText("已签收，退回张伟");
        click(dialog().findViewById(R.id.tv_sure));
        awaitToast("操作成功");
        // The holder goes back to U1001, and the order drops out of this user's list.
        assertEquals("U1001", serverOrder("DY202405011").getAsJsonObject("orderDispatch").get("current").getAsString());
        await("list reloaded", () -> list(soon).getAdapter().getItemCount() <= 1);
    }

    /**
     * Collects the root views of the OrderOverTimeFragment tabs in fragment-manager order. Index 0
     * is used as the about-to-time-out tab and index 1 as the timed-out tab.
     */
    private static List<View> tabs(OrderOverTimeActivity screen) {
        List<View> tabs = new ArrayList<>();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderOverTimeFragment) tabs.add(f.requireView());
        }
        return tabs;
    }
}
