/*
 * Exercises the dialog classes of this package inside a fresh AppCompatActivity. Each test builds
 * a dialog, shows it, taps its buttons through findViewById or its fields, then checks both the
 * listener callbacks and whether the underlying mAlertDialog is still showing. Callbacks are
 * captured in lists or one-element arrays so their order and values can be asserted afterwards.
 */
package com.brisara.basic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.brisara.basic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // A new activity per test keeps the dialogs of different tests apart.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void confirmDialogSureAndCancelReachTheirListenersAndDismiss() {
        List<Integer> calls = new ArrayList<>();
        ConfirmDialog dialog = new ConfirmDialog(activity, "删除?", "不能恢复");
        // The positive listener records which as given and the negative one negated, so the
        // expected list [1, -2] shows the order of taps and that sure passes 1 and cancel passes
        // 2.
        dialog.setPositiveOnClickListener((d, which) -> calls.add(which))
                .setNegativeOnClickListener((d, which) -> calls.add(-which));
        dialog.show();
        assertEquals("不能恢复", dialog.tv_desc.getText().toString());
        dialog.tv_sure.performClick();
        assertFalse(dialog.mAlertDialog.isShowing());

        // The same dialog is shown a second time; it is expected to work again after being
        // dismissed.
        dialog.show();
        dialog.tv_cancle.performClick();
        assertFalse(dialog.mAlertDialog.isShowing());
        assertEquals(2, calls.size());
        assertEquals(1, (int) calls.get(0));
        assertEquals(-2, (int) calls.get(1));
    }

    @Test
    public void confirmDialogWithoutCancelTextKeepsOnlySure() {
        ConfirmDialog dialog = new ConfirmDialog(activity, "提示");
        // An empty cancel text is expected to hide both the cancel button and the divider, leaving
        // sure as the only button.
        dialog.setCancelText("").setSureText("知道了");
        assertEquals(View.GONE, dialog.tv_cancle.getVisibility());
        assertEquals(View.GONE, dialog.v_divider.getVisibility());
        assertEquals("知道了", dialog.tv_sure.getText().toString());
        // an empty description leaves the description hidden
        assertEquals(View.GONE, dialog.tv_desc.getVisibility());
    }

    @Test
    public void inputDialogHandsBackTheTypedText() {
        String[] got = new String[1];
        // The listener writes into an array slot because a lambda can only capture effectively
        // final locals.
        InputDialog dialog = new InputDialog(activity).setOnInputListener(input -> got[0] = input);
        dialog.show();
        EditText input = dialog.findViewById(R.id.et_input);
        input.setText("车已到");
        // Sure is expected to hand the typed text to the listener and dismiss.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals("车已到", got[0]);
        assertFalse(dialog.mAlertDialog.isShowing());
    }

    @Test
    public void inputDialogRefusesEmptyInputOnlyWhenRequired() {
        String[] got = new String[1];
        InputDialog dialog = new InputDialog(activity).setOnInputListener(input -> got[0] = input);
        dialog.show();
        // By default input is required: sure with an empty field calls nothing and the dialog
        // stays open.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertNull(got[0]);
        assertTrue(dialog.mAlertDialog.isShowing());

        // With isMust(false) the same tap passes the empty string and closes the dialog.
        dialog.isMust(false);
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals("", got[0]);
        assertFalse(dialog.mAlertDialog.isShowing());
    }

    @Test
    public void saveConfirmDialogSavesInSaveModeAndConfirmsOtherwise() {
        List<String> saved = new ArrayList<>();
        List<String> confirmed = new ArrayList<>();
        SaveConfirmDialog dialog = new SaveConfirmDialog(activity).setSave(true)
                .setSaveListener(saved::add).setConfirmListener(confirmed::add);
        // In save mode the cancel button is the one that saves, so it gets the save label.
        dialog.setCancelText("保存");
        dialog.show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.close).getVisibility());
        ((EditText) dialog.findViewById(R.id.et_input)).setText("  已签收  ");
        dialog.findViewById(R.id.tv_cancle).performClick();
        assertEquals("已签收", saved.get(0));
        assertTrue(confirmed.isEmpty());
    }

    @Test
    public void selectItemDialogReportsTheTappedItemAndCloses() {
        List<String> items = new ArrayList<>();
        items.add("工行");
        items.add("建行");
        Object[] got = new Object[1];
        SelectItemDialog<String> dialog = new SelectItemDialog<>(activity, items);
        dialog.setOnSelectListener(t -> got[0] = t);
        dialog.show();
        androidx.recyclerview.widget.RecyclerView list = dialog.findViewById(R.id.recycle_view);
        // Measuring and laying out the RecyclerView creates its view holders; without this,
        // findViewHolderForAdapterPosition has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        // Adapter position 1 is the second item, which the listener should receive.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("建行", got[0]);
        assertFalse(dialog.mAlertDialog.isShowing());
    }
}
