/*
 * Dialog-style picker with five number wheels for year, month, day, hour and minute, which reports
 * the choice as a zero-padded "yyyy-MM-dd HH:mm" string. The constructor fills the wheels and
 * selects the current time. A shared wheel listener rebuilds the day wheel whenever the year or
 * month changes, so its length matches that month. onSure reads all five wheels, passes the text
 * to the listener set through setOnDateSelectListener when there is one, and then dismisses the
 * picker.
 */
package com.brisara.basic.view;

import android.content.Context;
import android.view.View;

import com.brisara.basic.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class DateTimePicker extends BasePicker {
    private WheelPicker wheel_year;
    private WheelPicker wheel_month;
    private WheelPicker wheel_day;
    private WheelPicker wheel_hour;
    private WheelPicker wheel_min;
    private List<Integer> yearList;
    private List<Integer> monthList;
    private List<Integer> dayList;
    private List<Integer> hourList;
    private List<Integer> minList;
    private DateTime dateTime;
    private OnDateSelectListener onDateSelectListener;

    /**
     * Registered on the year, month and day wheels but acts only for the year and month ids, so a
     * day change does nothing here.
     */
    private WheelPicker.OnWheelChangeListener onWheelChangeListener = new WheelPicker.OnWheelChangeListener<Integer>() {
        @Override
        public void onWheelSelected(WheelPicker wheelPicker, Integer item, int position) {
            int id = wheelPicker.getId();
            // Rebuild the day list when year or month changes, since the month length may differ
            if (id == R.id.wheel_month || id == R.id.wheel_year) {
                // Keeps the old day position so it can be restored after the list is rebuilt.
                int pos = wheel_day.getCurrentPosition();
                dayList.clear();
                int year = (Integer) wheel_year.getCurrentItem();
                int month = (Integer) wheel_month.getCurrentItem();
                // Day 1 of the chosen month is used only to ask Joda-Time for that month's last
                // day, which accounts for leap years: February then gives 29.
                LocalDate date = new LocalDate(year, month, 1);
                for (int i = 1; i <= date.dayOfMonth().getMaximumValue(); i++) {
                    dayList.add(i);
                }
                wheel_day.replaceData(dayList);
                // Clamps the day when the new month is shorter: day 31 sits at position 30, a
                // 30-day month gives 30 entries, and 30 >= 30 picks position 29, which is day 30.
                if (pos >= dayList.size()) {
                    wheel_day.setCurrentPosition(dayList.size() - 1);
                } else {
                    wheel_day.setCurrentPosition(pos);
                }
            }

        }
    };

    public DateTimePicker setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
        return this;
    }

    public DateTimePicker(Context context) {
        this(context, 0);
    }

    /**
     * @param context
     * @param mode    0：全选，1：不要分钟
     */
    public DateTimePicker(Context context, int mode) {
        // Mode 1 hides the minute wheel and its label and pins minutes to 0, so the result always
        // ends in ":00"; any other mode shows all five wheels.
        super(context);
        // The wheels are looked up right after super(context), so the layout named by getLayoutId
        // must already be in place by then.
        wheel_year = findViewById(R.id.wheel_year);
        wheel_month = findViewById(R.id.wheel_month);
        wheel_day = findViewById(R.id.wheel_day);
        wheel_hour = findViewById(R.id.wheel_hour);
        wheel_min = findViewById(R.id.wheel_min);
        if (mode == 1) {
            findViewById(R.id.tv_min).setVisibility(View.GONE);
            wheel_min.setVisibility(View.GONE);
        }
        wheel_year.setOnWheelChangeListener(onWheelChangeListener);
        wheel_month.setOnWheelChangeListener(onWheelChangeListener);
        wheel_day.setOnWheelChangeListener(onWheelChangeListener);
        yearList = new ArrayList<>();
        monthList = new ArrayList<>();
        dayList = new ArrayList<>();
        hourList = new ArrayList<>();
        minList = new ArrayList<>();
        // The first day list uses the current month's length; each wheel is then set to the
        // current year, month, day, hour and minute by finding that value's index in its list.
        dateTime = new DateTime();
        for (int i = 2000; i <= 2050; i++) {
            yearList.add(i);
        }
        for (int i = 1; i <= 12; i++) {
            monthList.add(i);
        }
        for (int i = 1; i <= dateTime.dayOfMonth().getMaximumValue(); i++) {
            dayList.add(i);
        }
        for (int i = 0; i <= 23; i++) {
            hourList.add(i);
        }
        for (int i = 0; i <= 59; i++) {
            minList.add(i);
        }
        wheel_year.replaceData(yearList);
        wheel_month.replaceData(monthList);
        wheel_day.replaceData(dayList);
        wheel_hour.replaceData(hourList);
        wheel_min.replaceData(minList);

        wheel_year.setCurrentPosition(yearList.indexOf(dateTime.getYear()));
        wheel_month.setCurrentPosition(monthList.indexOf(dateTime.getMonthOfYear()));
        wheel_day.setCurrentPosition(dayList.indexOf(dateTime.getDayOfMonth()));
        wheel_hour.setCurrentPosition(hourList.indexOf(dateTime.getHourOfDay()));
        if (mode == 1) {
            wheel_min.setCurrentPosition(0);
        } else {
            wheel_min.setCurrentPosition(minList.indexOf(dateTime.getMinuteOfHour()));
        }


    }

    @Override
    public int getLayoutId() {
        return R.layout.picker_date_time;
    }

    @Override
    public void onSure() {
        int year = (Integer) wheel_year.getCurrentItem();
        int month = (Integer) wheel_month.getCurrentItem();
        int day = (Integer) wheel_day.getCurrentItem();
        int hour = (Integer) wheel_hour.getCurrentItem();
        int min = (Integer) wheel_min.getCurrentItem();


        if (onDateSelectListener != null) {
            // Month, day, hour and minute below 10 get a leading zero, so month 3 and minute 7
            // become "03" and "07" while 12 stays "12".
            onDateSelectListener.onDateSelect(year + "-" + (month < 10 ? ("0" + month) : month + "") + "-" + (day < 10 ? ("0" + day) : day + "") + " " + (hour < 10 ? ("0" + hour) : hour + "") + ":" + (min < 10 ? ("0" + min) : min + ""));
        }
        // Dismisses whether or not a listener is set.
        dismiss();
    }

    public interface OnDateSelectListener {
        void onDateSelect(String date);
    }
}
