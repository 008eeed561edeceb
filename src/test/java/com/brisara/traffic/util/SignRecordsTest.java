/*
 * Seeds the stub server so that exactly one clock-in and one sign-in fall in the current month. It
 * then checks that SignRecrdActivity with type 1 lists that clock-in and, with no type extra, that
 * sign-in. It also checks that tapping the clock-in opens SignRcdDetailActivity for its card, with
 * lent and not-lent entries shown differently.
 */
package com.brisara.traffic.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.brisara.traffic.R;
import com.brisara.traffic.util.ui.SignRcdDetailActivity;
import com.brisara.traffic.util.ui.SignRecrdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Monthly sign-in and clock-in records (SignRecrdActivity) and a clock-in's detail (SignRcdDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class SignRecordsTest extends ToolsTestBase {

    @Test
    public void clockInsOfTheMonthOpenTheirDetail() throws Exception {
        // the first seeded clock-in and sign-in happened now, the others in another month
        startServer(seed -> {
            // Only element 0 of each array gets the current time, so only these two records fall
            // in the month the page shows, and every count below is 1.
            seed.getAsJsonArray("cardSigns").get(0).getAsJsonObject().addProperty("createTime", System.currentTimeMillis());
            seed.getAsJsonArray("signs").get(0).getAsJsonObject().addProperty("signTime", System.currentTimeMillis());
        });
        logIn("zhangwei", "Zw123456");
        // The "type" extra 1 selects clock-ins; the second page below leaves it out.
        SignRecrdActivity records = Robolectric.buildActivity(SignRecrdActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        LinearLayout days = records.findViewById(R.id.sign_container);
        // One day group is expected, since only one record lies in this month.
        waitFor(() -> days.getChildCount() == 1 ? true : null);
        assertEquals("1", text(records.getWindow().getDecorView(), R.id.sign_cnt));
        LinearLayout entries = days.getChildAt(0).findViewById(R.id.sign_day_container);
        assertEquals(1, entries.getChildCount());
        assertEquals("证照已打卡 证照后四位: 0011", text(entries.getChildAt(0), R.id.tv_status));

        entries.getChildAt(0).performClick();
        Intent open = shadowOf(records).getNextStartedActivity();
        // The record's cardId 21 goes out in the Intent, and the detail page is built from that
        // same Intent.
        assertEquals(21, open.getIntExtra("cardId", 0));
        SignRcdDetailActivity detail = Robolectric.buildActivity(SignRcdDetailActivity.class, open).setup().get();
        LinearLayout cards = detail.findViewById(R.id.card_container);
        // The card is expected to have two entries, one not lent and one lent, checked in that
        // order.
        waitFor(() -> cards.getChildCount() == 2 ? true : null);
        // not lent (transFlag 0): both picture grids; lent (transFlag 1): the remark instead
        assertEquals("否", text(cards.getChildAt(0), R.id.rent_content));
        // The not-lent entry shows two children in llImage, one for each picture grid.
        assertEquals(2, ((LinearLayout) cards.getChildAt(0).findViewById(R.id.llImage)).getChildCount());
        assertEquals("是", text(cards.getChildAt(1), R.id.rent_content));
        assertEquals("借给门店办理抵押", text(cards.getChildAt(1), R.id.remark_content));
        // For the lent entry the remark stands in for the pictures, so the attachment block is
        // hidden.
        assertEquals(View.GONE, cards.getChildAt(1).findViewById(R.id.attach_container).getVisibility());

        // type 0: the month's sign-ins
        SignRecrdActivity signs = Robolectric.buildActivity(SignRecrdActivity.class).setup().get();
        LinearLayout signDays = signs.findViewById(R.id.sign_container);
        // Only the seeded sign-in moved to this month, so again a single day group appears.
        waitFor(() -> signDays.getChildCount() == 1 ? true : null);
        LinearLayout signEntries = signDays.getChildAt(0).findViewById(R.id.sign_day_container);
        assertEquals("签到成功", text(signEntries.getChildAt(0), R.id.tv_status));
    }
}
