/*
 * Checks RefreshLayout's refresh, its load-more on reaching the end of the list, and its empty and
 * error placeholders. The layout holds an NAdapter and reports to an OnRefreshLoadListener; data
 * comes back through dealData, which is expected to replace rows during a refresh and append them
 * otherwise. events records listener calls in order, so tests can see exactly when loading was
 * asked for.
 */
package com.brisara.basic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brisara.basic.R;
import com.brisara.basic.adapter.NAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefreshLayoutTest {
    private RefreshLayout layout;
    private NAdapter<String> adapter;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A null attribute set, as for a view built in code.
        layout = new RefreshLayout(activity, null);
        // Each row binds its string into tv_name of item_select.
        adapter = new NAdapter<String>(activity, R.layout.item_select, null) {
            @Override
            public void onBindViewHolder(NViewHolder holder, String item, int position) {
                holder.setText(R.id.tv_name, item);
            }
        };
        layout.setAdapter(adapter);
        layout.setOnRefreshLoadListener(new RefreshLayout.OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                events.add("refresh");
            }

            @Override
            public void onLoadMore() {
                events.add("more");
            }
        });
        // Attaching the layout to the activity lets it be measured, laid out and scrolled like a
        // shown view.
        activity.setContentView(layout);
    }

    /**
     * For example page(30, 30) gives "row 30" up to "row 59".
     */
    private static List<String> page(int from, int count) {
        List<String> rows = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            rows.add("row " + i);
        }
        return rows;
    }

    /**
     * A fixed 480 by 800 frame, then an idle so callbacks posted during layout and scrolling run.
     */
    private void layOut() {
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scrollToEnd() {
        // Scrolling to the last adapter position and laying out again is what raises the
        // end-of-list check.
        layout.mRecyclerView.scrollToPosition(layout.mRecyclerView.getAdapter().getItemCount() - 1);
        layOut();
    }

    private TextView emptyView() {
        // The placeholder is the second child of the RecyclerView's parent.
        return (TextView) ((ViewGroup) layout.mRecyclerView.getParent()).getChildAt(1);
    }

    @Test
    public void refreshAsksTheListenerAndFinishes() {
        layout.autoRefresh();
        // autoRefresh is expected both to mark the layout refreshing and to call onRefresh at
        // once.
        assertTrue(layout.isRefreshing());
        assertEquals(Collections.singletonList("refresh"), events);
        layout.dealData(page(0, 30));
        layout.finishRefresh();
        assertFalse(layout.isRefreshing());
        assertEquals(30, adapter.getItemCount());
    }

    @Test
    public void scrollingToTheEndLoadsMoreUntilAnEmptyPage() {
        layout.dealData(page(0, 30));
        layOut();
        scrollToEnd();
        // Thirty rows fill more than the 800-pixel frame, so reaching the end asks for more
        // exactly once.
        assertEquals(Collections.singletonList("more"), events);
        layout.dealData(page(30, 30));
        assertEquals(60, adapter.getItemCount());

        scrollToEnd();
        assertEquals(2, events.size());
        // An empty page is expected to end loading: later scrolls to the end no longer ask for
        // more.
        layout.dealData(new ArrayList<>());
        scrollToEnd();
        assertEquals(2, events.size());
        assertEquals(60, adapter.getItemCount());

        // a refresh answer replaces the rows
        layout.autoRefresh();
        // Five rows after autoRefresh replace the sixty instead of being appended.
        layout.dealData(page(0, 5));
        assertEquals(5, adapter.getItemCount());
    }

    @Test
    public void emptyAndErrorStatesReplaceTheList() {
        // An empty list shows the empty text and hides the list.
        layout.replaceData(new ArrayList<>());
        assertEquals(View.VISIBLE, emptyView().getVisibility());
        assertEquals("暂无数据", emptyView().getText().toString());
        assertEquals(View.GONE, layout.mRecyclerView.getVisibility());

        // error reuses the same placeholder with the error text.
        layout.error();
        assertEquals("出错了，请稍后重试", emptyView().getText().toString());

        // Non-empty rows hide the placeholder and show the list again.
        layout.replaceData(page(0, 3));
        assertEquals(View.GONE, emptyView().getVisibility());
        assertEquals(View.VISIBLE, layout.mRecyclerView.getVisibility());
    }
}
