/*
 * Builds a minimal BaseFormActivity subclass holding two required FormItemCells in a
 * NestedScrollView, one visible and one in a section set to GONE. The test checks the toast from
 * checkValid, that preSubmitNoPop runs its callback only after the visible required cell has a
 * value, and the title colour of each cell before and after it is filled.
 */
package com.brisara.traffic.jiepledge.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.brisara.traffic.BaseFormActivity;
import com.brisara.traffic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class FormItemCellTest {

    /** A form with a required name box, and a required box in a hidden section. */
    public static class Form extends BaseFormActivity {
        NestedScrollView nsv;
        FormItemCell name, hidden;

        @Override
        protected int getLayoutId() {
            // onCreatee replaces the content with its own view tree, so the cells found through
            // findViewById are the ones built here.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void onCreatee(Bundle savedInstanceState) {
            name = cell("车主姓名");
            hidden = cell("代理人姓名");
            // Setting the second cell to GONE is what lets the test show that a hidden required
            // cell is skipped.
            hidden.setVisibility(View.GONE);
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(name);
            column.addView(hidden);
            nsv = new NestedScrollView(this);
            nsv.addView(column);
            setContentView(nsv);
        }

        private FormItemCell cell(String title) {
            // Each cell is built from a Robolectric attribute set with must set to true, the title
            // given and type "3".
            AttributeSet attrs = Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.must, "true")
                    .addAttribute(R.attr.formTitle, title)
                    .addAttribute(R.attr.type, "3")
                    .build();
            return new FormItemCell(this, attrs);
        }

        @Override
        protected void getNetData() {
        }
    }

    @Test
    public void requiredEmptyCellIsReportedAndBlocksTheSubmit() {
        Form form = Robolectric.buildActivity(Form.class).setup().get();
        TextView title = form.name.findViewById(R.id.tv_title);
        boolean[] submitted = {false};

        // checkValid(true) returns false for the empty required cell and toasts its title followed
        // by "不能为空！".
        assertFalse(form.name.checkValid(true));
        assertEquals("车主姓名不能为空！", ShadowToast.getTextOfLatestToast());
        // The callback has a Kotlin function type, so the Java lambda has to return Unit.INSTANCE.
        form.preSubmitNoPop(form.nsv, () -> {
            submitted[0] = true;
            return Unit.INSTANCE;
        });
        assertFalse(submitted[0]);
        // The refused submit marks the empty visible cell by turning its title to #f53d3d.
        assertEquals(Color.parseColor("#f53d3d"), title.getCurrentTextColor());
        // the hidden section's empty box neither blocks nor is marked
        assertEquals(Color.parseColor("#444444"),
                ((TextView) form.hidden.findViewById(R.id.tv_title)).getCurrentTextColor());

        // Setting a value clears the mark at once, with no further submit needed.
        form.name.value("张三");
        assertEquals(Color.parseColor("#444444"), title.getCurrentTextColor());
        form.preSubmitNoPop(form.nsv, () -> {
            submitted[0] = true;
            return Unit.INSTANCE;
        });
        // The hidden cell is still empty, yet the callback runs, so only visible cells are
        // checked.
        assertTrue(submitted[0]);
    }
}
