package com.brisara.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;

/**
 * The base library's helpers; those the app's own CommonUtils already has are handed on to it.
 */
public class CommonUtils {
    private static final long HOUR = 3600_000L;
    /**
     * 24 * 3_600_000 = 86_400_000 ms, computed as long because HOUR is long.
     */
    private static final long DAY = 24 * HOUR;

    public static float dp2px(float dp) {
        // Resources.getSystem() gives the device's display metrics, so no Context is needed.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    public static int getScreenWith() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token still lets the keyboard be hidden.
        if (view == null) view = activity.getWindow().getDecorView();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void openKeybord(EditText editText, Context context) {
        com.brisara.traffic.main.utils.CommonUtils.openKeybord(editText, context);
    }

    public static Bitmap getVideoThumbnail(String path) {
        return com.brisara.traffic.main.utils.CommonUtils.getVideoThumbnail(path);
    }

    /** Whole days of a duration in milliseconds; "" for none. */
    public static String formatDay(String millisecond) {
        if (TextUtils.isEmpty(millisecond)) return "";
        // Integer division: "90000000" gives "1". Text that is not a number throws
        // NumberFormatException.
        return String.valueOf(Long.parseLong(millisecond) / DAY);
    }

    /** Hours left over after the whole days of a duration in milliseconds; "" for none. */
    public static String formatHour(String millisecond) {
        if (TextUtils.isEmpty(millisecond)) return "";
        // % DAY drops the whole days first: 90_000_000 % 86_400_000 = 3_600_000, and / HOUR gives
        // "1".
        return String.valueOf(Long.parseLong(millisecond) % DAY / HOUR);
    }

    /** A duration in milliseconds as "X天Y小时". */
    public static String formatMillisecond(String millisecond) {
        if (TextUtils.isEmpty(millisecond)) return "";
        // "90000000" gives "1天1小时"; minutes and seconds are dropped.
        return formatDay(millisecond) + "天" + formatHour(millisecond) + "小时";
    }

    /** Days and hours back into milliseconds. */
    public static String getMillisecond(String day, String hour) {
        // Inverse of formatMillisecond down to whole hours. A null or empty day or hour throws
        // NumberFormatException.
        return String.valueOf(Long.parseLong(day) * DAY + Long.parseLong(hour) * HOUR);
    }

    /** The items joined by commas. */
    public static String getString(List<String> list) {
        return TextUtils.join(",", list);
    }
}
