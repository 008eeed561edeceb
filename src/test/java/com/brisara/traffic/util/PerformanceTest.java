package com.brisara.traffic.util;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.brisara.traffic.R;
import com.brisara.traffic.util.ui.PerformanceStaticalActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Performance statistics (PerformanceStaticalActivity): this month's release table, sorted by its headers. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceTest extends ToolsTestBase {

    @Test
    public void tableOfTheMonthSortsByTheRankHeaders() throws Exception {
        // every seeded record but the first falls in this month
        startServer(seed -> {
            // Only the first record keeps its seeded date; the others get the current time, so
            // they count for this month whatever day the test runs.
            boolean first = true;
            for (JsonElement r : seed.getAsJsonArray("kpiRecords")) {
                if (!first) r.getAsJsonObject().addProperty("date", System.currentTimeMillis());
                first = false;
            }
        });
        logIn("zhangwei", "Zw123456");
        PerformanceStaticalActivity stats = Robolectric.buildActivity(PerformanceStaticalActivity.class).setup().get();
        // The table loads only after the query is clicked.
        stats.findViewById(R.id.tv_query).performClick();
        View root = stats.getWindow().getDecorView();
        // ranked by finished orders: 王强 3, 李娜 1 and 张伟 1 (his first order is of another month)
        waitFor(() -> names(root).size() == 3 ? true : null);
        assertEquals(View.VISIBLE, stats.findViewById(R.id.table_header_jie).getVisibility());
        assertEquals("王强", names(root).get(0));
        // Ranks start at 1.
        assertEquals("1", text(rows(root).get(0), R.id.txt_rank));
        assertEquals("2小时", text(rows(root).get(names(root).indexOf("张伟")), R.id.txt_first));

        // Each click on the same header flips its direction, longest first and then shortest
        // first.
        stats.findViewById(R.id.jie_first).performClick();   // first-step time, longest first
        assertEquals(java.util.Arrays.asList("张伟", "李娜", "王强"), names(root));
        stats.findViewById(R.id.jie_first).performClick();   // shortest first
        assertEquals(java.util.Arrays.asList("王强", "李娜", "张伟"), names(root));
        // Switching to another header starts that one at most first.
        stats.findViewById(R.id.jie_finish).performClick();  // finished orders, most first; the other header resets
        assertEquals("王强", names(root).get(0));
    }

    /**
     * The names in display order; rows lays the list out again, so the order after each sort is
     * seen.
     */
    private static List<String> names(View root) {
        List<String> names = new ArrayList<>();
        for (View row : rows(root)) names.add(text(row, R.id.txt_name));
        return names;
    }
}
