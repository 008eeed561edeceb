/*
 * Exercises the feedback screen's two FeedBackListFragment tabs: the first lists orders waiting
 * for a receipt, the second those already answered. The test opens the send dialog from the first
 * waiting row and checks that an empty remark is refused while the dialog stays open. It then
 * sends a remark and waits for both tabs to reload with the order moved across. Finally it follows
 * the answered row's record link into ReceiptRecordsActivity and checks the sent remark and the
 * customer name on the first record.
 */
package com.brisara.traffic.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brisara.traffic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Feedback orders (tabs 00 / 01): a receipt is sent from the first tab and listed in its records. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackListActivityTest extends HomeScreenTest {

    @Test
    public void sendsAReceiptRefusingAnEmptyOneAndListsItInTheRecords() throws Exception {
        FeedBackListActivity screen = launch(FeedBackListActivity.class, new Intent());
        List<Fragment> tabs = new ArrayList<>();
        // Tabs are collected in fragment-manager order, so index 0 is taken as the waiting tab and
        // index 1 as the answered tab.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (f instanceof FeedBackListFragment) tabs.add(f);
        View waiting = tabs.get(0).requireView().findViewById(R.id.refresh_layout);
        View answered = tabs.get(1).requireView().findViewById(R.id.refresh_layout);
        // A count above 1 means the list holds at least one order besides its footer.
        await("both tabs", () -> list(waiting).getAdapter().getItemCount() > 1 && list(answered).getAdapter().getItemCount() > 1);
        // the caller's feedback orders only (the list adds a footer row)
        RecyclerView rows = list(waiting);
        // 2 is one order plus the footer row.
        assertEquals(2, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertEquals("DY202405001", ((TextView) row.findViewById(R.id.tv_orderId)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_tag).getVisibility());
        // Rows in the answered tab hide the send-receipt action.
        assertEquals(View.GONE, list(answered).getChildAt(0).findViewById(R.id.tv_sendReceipt).getVisibility());

        click(row.findViewById(R.id.tv_sendReceipt));
        Dialog send = dialog();
        click(send.findViewById(R.id.confirm));
        assertEquals("请输入回执信息", toast());
        // The refusal leaves the dialog open, so the remark is typed into this same dialog and
        // confirmed again.
        assertTrue(send.isShowing());
        ((EditText) send.findViewById(R.id.et_remark)).setText("已联系客户，明天补件");
        click(send.findViewById(R.id.confirm));
        awaitToast("发送成功");
        // both tabs reload: the order has moved to the answered tab
        await("tabs reloaded", () -> list(waiting).getAdapter().getItemCount() == 1 && list(answered).getAdapter().getItemCount() == 3);

        click(list(answered).getChildAt(0).findViewById(R.id.tv_receiptRecordPage));
        // The record link carries the feedback id under "feedBackId", not the order number. The
        // test launches the captured intent itself.
        Intent records = shadowOf(screen).getNextStartedActivity();
        assertEquals("FB202405001", records.getStringExtra("feedBackId"));
        ReceiptRecordsActivity recordScreen = launch(ReceiptRecordsActivity.class, records);
        View recordList = recordScreen.findViewById(R.id.refresh_layout);
        // 2 is the one sent record plus the footer row.
        await("records", () -> list(recordList).getAdapter().getItemCount() == 2);
        View record = list(recordList).getChildAt(0);
        assertEquals("已联系客户，明天补件", ((TextView) record.findViewById(R.id.tv_intentTag)).getText().toString());
        assertEquals("赵敏", ((TextView) record.findViewById(R.id.tv_customerName)).getText().toString());
    }
}
