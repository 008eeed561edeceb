/*
 * Presents year, month and day wheels for picking a date in the years 2000 to 2050, starting at
 * today. One shared wheel listener rebuilds the day wheel whenever the year or month changes, so
 * it holds exactly that month's days, and it moves the selected day down if that day no longer
 * exists. onSure reads all three wheels and reports the date to the deprecated numeric listener
 * and to the string listener as yyyy-MM-dd. It then dismisses the picker.
 */
package com.brisara.basic.view;

import android.content.Context;
import android.view.View;

import com.brisara.basic.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class DatePicker extends BasePicker{

    private WheelPicker wheel_year;

    private WheelPicker wheel_month;

    private WheelPicker wheel_day;

    private List<Integer> yearList;
    private List<Integer> monthList;
    private List<Integer> dayList;

    private LocalDate localDate;


    /**
     * 隐藏日
     */
    public void setWheel_dayGone(){
        // The hidden wheel keeps its selection, so onSure still reads and reports a day.
        wheel_day.setVisibility(View.GONE);
    }
    public DatePicker(Context context) {
        super(context);
        wheel_year = findViewById(R.id.wheel_year);
        wheel_month = findViewById(R.id.wheel_month);
        wheel_day = findViewById(R.id.wheel_day);

        wheel_year.setOnWheelChangeListener(onWheelChangeListener);
        wheel_month.setOnWheelChangeListener(onWheelChangeListener);
        wheel_day.setOnWheelChangeListener(onWheelChangeListener);

        yearList = new ArrayList<>();
        monthList = new ArrayList<>();
        dayList = new ArrayList<>();
        for (int i = 2000; i <= 2050; i++) {
            yearList.add(i);
        }
        for (int i = 1; i <= 12; i++) {
            monthList.add(i);
        }

        localDate = new LocalDate();
        // The first day list follows the current month's length, e.g. 1 to 29 when today falls in
        // February of a leap year.
        for (int i = 1; i <=  localDate.dayOfMonth().getMaximumValue(); i++) {
            dayList.add(i);
        }

        wheel_year.replaceData(yearList);
        wheel_month.replaceData(monthList);
        wheel_day.replaceData(dayList);


        // Positions come from indexOf because the lists start at 2000 and at 1, e.g. year 2025 is
        // at position 25 and month 3 at position 2.
        wheel_year.setCurrentPosition(yearList.indexOf(localDate.getYear()));
        wheel_month.setCurrentPosition(monthList.indexOf(localDate.getMonthOfYear()));
        wheel_day.setCurrentPosition(dayList.indexOf(localDate.getDayOfMonth()));



    }

    @Override
    public int getLayoutId() {
        return R.layout.picker_date;
    }

    /**
     * Java runs field initializers before the constructor body, so this listener is already set
     * when the constructor registers it on the three wheels.
     */
    private WheelPicker.OnWheelChangeListener onWheelChangeListener = new WheelPicker.OnWheelChangeListener<Integer>() {
        @Override
        public void onWheelSelected(WheelPicker picker, Integer data, int position) {
            int id = picker.getId();
            // 年或月变化时，按该月天数重建日列表
            if (id == R.id.wheel_month || id == R.id.wheel_year) {
                // The old day position is saved before the list is replaced, so day 31 in March
                // becomes day 30 (position 29) when April is chosen, while day 15 stays at
                // position 14.
                int wheel_day_position = wheel_day.getCurrentPosition();
                dayList.clear();

                Integer year = (Integer) wheel_year.getCurrentItem();
                Integer month = (Integer) wheel_month.getCurrentItem();
                // Day 1 only makes the date valid; dayOfMonth().getMaximumValue() then gives the
                // month's length, e.g. 29 for February 2024 and 28 for February 2023.
                LocalDate loc = new LocalDate(year, month, 1);
                for (int i = 1; i <= loc.dayOfMonth().getMaximumValue(); i++) {
                    dayList.add(i);
                }
                wheel_day.replaceData(dayList);

                if (wheel_day_position >= dayList.size()) {
                    wheel_day.setCurrentPosition(dayList.size() - 1);
                } else {
                    wheel_day.setCurrentPosition(wheel_day_position);
                }

            }
        }


    };

    @Override
    public void onSure() {

        int year = (int) wheel_year.getCurrentItem();
        int month = (int) wheel_month.getCurrentItem();
        int day = (int) wheel_day.getCurrentItem();
        // When both listeners are set, both fire, the deprecated numeric one first.
        if (onDateSelectListener != null) {
            onDateSelectListener.onDateSelect(year, month, day);
        }

        if (onDateSelectedListener != null) {
            // Month and day are padded with a zero to two digits, so 2024, 3, 7 becomes
            // "2024-03-07".
            String date = year + "-" + (month < 10 ? ("0" + month) : month) + "-" + (day < 10 ? ("0" + day) : day);
            onDateSelectedListener.onDateSelected(date);
        }

        dismiss();
    }

    private OnDateSelectListener onDateSelectListener;

    @Deprecated
    public DatePicker setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
        return this;
    }

    private OnDateSelectedListener onDateSelectedListener;

    public DatePicker setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
        return this;
    }

    @Deprecated
    public interface OnDateSelectListener {
        void onDateSelect(int year, int month, int day);
    }

    /**
     * The same callback under the name SignRecrdActivity implements.
     */
    public interface OnYearMonthDaySelectListener extends OnDateSelectListener {
        /**
         * Implementers write onYearMonthDayChange, and the default onDateSelect forwards to it, so
         * such an object can be passed to setOnDateSelectListener.
         */
        void onYearMonthDayChange(int year, int month, int day);

        @Override
        default void onDateSelect(int year, int month, int day) {
            onYearMonthDayChange(year, month, day);
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

}
