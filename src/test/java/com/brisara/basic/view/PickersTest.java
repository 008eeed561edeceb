/*
 * Checks the date, date-time and option pickers by turning their WheelPicker views directly and
 * pressing sure. The pick helper converts a wanted value into a wheel position from that wheel's
 * first value and reads it back, so a wrong wheel range fails at the turn rather than at the
 * result. Several tests press sure more than once on one picker; the wheels keep their positions
 * between presses, which is how the day-clamping cases build on each other.
 */
package com.brisara.basic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.brisara.basic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // A fresh activity per test hosts each picker.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Turns a wheel to the value: years start at 2000, months and days at 1, hours and minutes at 0.
     */
    private static void pick(BasePicker picker, int wheelId, int value) {
        // Position is value minus the wheel's first value: year 2024 is position 24, month 3 is
        // position 2, hour 9 is position 9.
        int first = wheelId == R.id.wheel_year ? 2000 : wheelId == R.id.wheel_month || wheelId == R.id.wheel_day ? 1 : 0;
        WheelPicker<?> wheel = picker.findViewById(wheelId);
        wheel.setCurrentPosition(value - first);
        // Reading the item back catches a wheel whose items do not start where this helper
        // assumes.
        assertEquals(value, wheel.getCurrentItem());
    }

    /**
     * Sure is the only way these tests make a picker report a result.
     */
    private static void sure(BasePicker picker) {
        picker.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void datePickerHandsBackThePickedDate() {
        List<String> dates = new ArrayList<>();
        DatePicker picker = new DatePicker(activity).setOnDateSelectedListener(dates::add);
        // Only some tests call show; the others pick and press sure without it, and still get
        // results.
        picker.show();
        pick(picker, R.id.wheel_year, 2024);
        pick(picker, R.id.wheel_month, 3);
        pick(picker, R.id.wheel_day, 7);
        sure(picker);
        // Month and day are zero-padded to two digits.
        assertEquals(Arrays.asList("2024-03-07"), dates);
        assertFalse(picker.mDialog.isShowing());
    }

    @Test
    public void datePickerKeepsTheDayWithinTheMonth() {
        List<String> dates = new ArrayList<>();
        DatePicker picker = new DatePicker(activity).setOnDateSelectedListener(dates::add);
        pick(picker, R.id.wheel_year, 2024);
        pick(picker, R.id.wheel_month, 1);
        pick(picker, R.id.wheel_day, 31);
        // Day 31 chosen in January is expected to be pulled down to February's last day, which is
        // 29 in 2024.
        pick(picker, R.id.wheel_month, 2);
        sure(picker);
        // Changing only the year to 2023 clamps the kept day 29 to 28.
        pick(picker, R.id.wheel_year, 2023);
        sure(picker);
        pick(picker, R.id.wheel_month, 4);
        pick(picker, R.id.wheel_day, 30);
        // April's day 30 also exists in May, so the switch leaves it unchanged.
        pick(picker, R.id.wheel_month, 5);
        sure(picker);
        assertEquals(Arrays.asList("2024-02-29", "2023-02-28", "2023-05-30"), dates);
    }

    @Test
    public void datePickerYearMonthDayListenerGetsTheNumbers() {
        int[] got = new int[3];
        DatePicker picker = new DatePicker(activity);
        // The three-number listener gets year, month and day as ints, the month counted from 1 as
        // on the wheel.
        picker.setOnDateSelectListener((DatePicker.OnYearMonthDaySelectListener) (y, m, d) -> {
            got[0] = y;
            got[1] = m;
            got[2] = d;
        });
        pick(picker, R.id.wheel_year, 2025);
        pick(picker, R.id.wheel_month, 11);
        pick(picker, R.id.wheel_day, 2);
        sure(picker);
        assertEquals(2025, got[0]);
        assertEquals(11, got[1]);
        assertEquals(2, got[2]);
    }

    @Test
    public void dateTimePickerHandsBackDateAndTime() {
        List<String> dates = new ArrayList<>();
        DateTimePicker picker = new DateTimePicker(activity).setOnDateSelectListener(dates::add);
        pick(picker, R.id.wheel_year, 2024);
        pick(picker, R.id.wheel_month, 4);
        pick(picker, R.id.wheel_day, 30);
        pick(picker, R.id.wheel_hour, 9);
        pick(picker, R.id.wheel_min, 5);
        sure(picker);
        // Hour and minute are zero-padded too: 9 and 5 become 09:05.
        assertEquals(Arrays.asList("2024-04-30 09:05"), dates);
    }

    @Test
    public void dateTimePickerWithoutMinutesEndsOnTheHour() {
        List<String> dates = new ArrayList<>();
        // With this constructor argument the minute wheel is hidden and the result always ends in
        // :00.
        DateTimePicker picker = new DateTimePicker(activity, 1).setOnDateSelectListener(dates::add);
        assertEquals(View.GONE, picker.findViewById(R.id.wheel_min).getVisibility());
        pick(picker, R.id.wheel_year, 2023);
        pick(picker, R.id.wheel_month, 2);
        pick(picker, R.id.wheel_day, 28);
        pick(picker, R.id.wheel_hour, 23);
        sure(picker);
        assertEquals(Arrays.asList("2023-02-28 23:00"), dates);
    }

    @Test
    public void optionPickerHandsBackThePickedItemAndPosition() {
        List<Object> got = new ArrayList<>();
        OptionPicker picker = new OptionPicker(activity)
                .setItems(Arrays.asList("车管所", "警邮", "服务站"))
                .setOnOptionSelectListener((item, position) -> {
                    got.add(item);
                    got.add(position);
                });
        picker.show();
        // With items present the clear button stays hidden.
        assertEquals(View.GONE, picker.findViewById(R.id.tv_clear).getVisibility());
        WheelPicker<?> wheel = picker.findViewById(R.id.wheel_option);
        // Position 2 is the third item; the listener gets both the item and its position.
        wheel.setCurrentPosition(2);
        sure(picker);
        assertEquals(Arrays.asList("服务站", 2), got);
        assertFalse(picker.mDialog.isShowing());
    }

    @Test
    public void optionPickerClearsAndIgnoresSureOnAnEmptyList() {
        List<String> got = new ArrayList<>();
        // A null list counts as empty: sure reports nothing, and the clear button calls only the
        // clear listener and dismisses.
        OptionPicker picker = new OptionPicker(activity).setItems(null)
                .setOnOptionSelectListener((item, position) -> got.add("picked"))
                .setClearListener(() -> got.add("cleared"));
        picker.show();
        sure(picker);
        picker.show();
        picker.findViewById(R.id.tv_clear).performClick();
        assertEquals(Arrays.asList("cleared"), got);
        assertFalse(picker.mDialog.isShowing());
    }
}
