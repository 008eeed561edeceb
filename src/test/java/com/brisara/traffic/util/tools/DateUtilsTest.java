package com.brisara.traffic.util.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class DateUtilsTest {

    /** What DatePicker hands back goes to the server as a time and comes back as the same day. */
    @Test
    public void dayTextAndTimeConvertBothWays() {
        Calendar c = Calendar.getInstance();
        // clear drops the current time and milliseconds, so the expectation is local midnight of
        // that day.
        c.clear();
        c.set(2024, Calendar.MARCH, 7);
        assertEquals(c.getTimeInMillis(), DateUtils.StringtoLong("2024-03-07"));

        c.set(2024, Calendar.MARCH, 7, 23, 59);
        assertEquals("2024-03-07", DateUtils.LongToString(c.getTimeInMillis()));
        assertEquals("2024-03-07 23:59", DateUtils.LongToString5(c.getTimeInMillis()));
        assertEquals("", DateUtils.LongToString(null));
        // A dotted date doesn't parse and yields 0.
        assertEquals(0, DateUtils.StringtoLong("2024.03.07"));
    }
}
