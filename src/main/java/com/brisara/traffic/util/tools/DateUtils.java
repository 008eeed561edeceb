package com.brisara.traffic.util.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as the forms show them: "yyyy-MM-dd" (what DatePicker hands back), and epoch milliseconds
 * as the server keeps them.
 */
public class DateUtils {

    /**
     * @return the day of the time in "yyyy-MM-dd", or "" when there is no time
     */
    public static String LongToString(Long time) {
        if (time == null) {
            return "";
        }
        // A new formatter per call because SimpleDateFormat is not thread-safe. The day is taken
        // in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /**
     * @return the time in "yyyy-MM-dd HH:mm"
     */
    public static String LongToString5(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /**
     * @param date a day in "yyyy-MM-dd"
     * @return the start of that day in epoch milliseconds, 0 when the text is not such a day
     */
    public static long StringtoLong(String date) {
        try {
            // The day's midnight in the default time zone. Parsing is lenient: month 13 rolls into
            // the next year and trailing text is ignored.
            return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
