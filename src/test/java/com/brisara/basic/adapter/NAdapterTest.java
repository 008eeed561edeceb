/*
 * Checks NAdapter from the outside. One test binds three plate strings into real RecyclerView rows
 * inside a Robolectric activity and taps the last row. The other drives the list operations with
 * no view at all. Together they pin two rules: a tap reaches onItemInnerClick before the click
 * listener given to the constructor, with the item and its adapter position, and replaceData never
 * changes the list the caller passed in.
 */
package com.brisara.basic.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisara.basic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NAdapterTest {

    @Test
    public void bindsRowsAndReportsATapsItemAndPosition() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> events = new ArrayList<>();
        // The anonymous subclass supplies row binding and the inner-click hook, while the lambda
        // is the outer listener; both write to events, so the order of entries in that list shows
        // the order of the two callbacks.
        NAdapter<String> adapter = new NAdapter<String>(activity, R.layout.item_select,
                (NAdapter.OnItemClickListener<String>) (view, item, position) -> events.add("click " + item + " " + position)) {
            @Override
            public void onBindViewHolder(NViewHolder holder, String item, int position) {
                holder.setText(R.id.tv_name, item);
            }

            @Override
            public void onItemInnerClick(NViewHolder holder, String item, int position) {
                events.add("inner " + item);
            }
        };
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Data arrives after the adapter is attached, so the rows come from the adapter's own
        // change notification; the measure and layout calls that follow make the RecyclerView
        // create holders, without which findViewHolderForAdapterPosition returns null.
        adapter.replaceData(Arrays.asList("苏A1", "苏A2", "苏A3"));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(2);
        assertEquals("苏A3", ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString());
        row.itemView.performClick();
        // The inner hook must fire first, then the listener with the tapped item and position 2.
        assertEquals(Arrays.asList("inner 苏A3", "click 苏A3 2"), events);
    }

    @Test
    public void replaceDataLeavesTheCallersListAlone() {
        // A null context, layout 0 and a null listener are enough here, because this test never
        // creates a view holder.
        NAdapter<String> adapter = new NAdapter<String>(null, 0, null) {
            @Override
            public void onBindViewHolder(NViewHolder holder, String item, int position) {
            }
        };
        List<String> all = new ArrayList<>(Arrays.asList("a", "ab", "b"));
        adapter.replaceData(all);
        // Trace: after this call and the add below, the adapter holds [ab, c], so its count is 2,
        // while all must still read [a, ab, b].
        adapter.replaceData(new ArrayList<>(Arrays.asList("ab")));
        adapter.add("c");
        assertEquals(Arrays.asList("a", "ab", "b"), all);
        assertEquals(2, adapter.getItemCount());
        adapter.remove("ab");
        assertEquals("c", adapter.getData(0));
        // After the remove the adapter holds [c]; addData appends the three items of all, giving
        // four.
        adapter.addData(all);
        assertEquals(4, adapter.getItemCount());
        adapter.clear();
        assertEquals(0, adapter.getItemCount());
    }
}
