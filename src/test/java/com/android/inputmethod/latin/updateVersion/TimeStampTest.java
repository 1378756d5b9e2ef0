/*
 * Checks TimeStamp's date arithmetic against java.util.Calendar. minutesUntilDateTime is compared
 * with a Calendar difference to a date next year, and the minute-of-week helpers are compared with
 * each other and with a fixed Saturday value. Each comparison allows one minute of slack, because
 * the code and the test read the clock separately.
 */
package com.android.inputmethod.latin.updateVersion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class TimeStampTest {
    /** Minutes from now until 00:00 on the first of the given month next year, by Calendar. */
    private static long expectedUntil(int month) {
        Calendar now = Calendar.getInstance();
        Calendar then = (Calendar) now.clone();
        // Calendar months are zero-based, hence month - 1; the seconds and milliseconds of now are
        // kept, and the division by 60000 below drops the leftover part of a minute.
        then.set(now.get(Calendar.YEAR) + 1, month - 1, 1, 0, 0);
        return (then.getTimeInMillis() - now.getTimeInMillis()) / 60000;
    }

    @Test
    public void minutesUntilDateTimeCountsRealMonthLengths() {
        // Between them, March and April catch a month shift whatever the current month's length.
        for (int month = 3; month <= 4; month++) {
            int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
            // The single zero pad only suits months 1 to 9, which covers 3 and 4, giving for
            // example year + "-03-01".
            long minutes = TimeStamp.minutesUntilDateTime(year + "-0" + month + "-01", "00:00");
            assertTrue(minutes + " vs " + expectedUntil(month), Math.abs(minutes - expectedUntil(month)) <= 1);
        }
    }

    @Test
    public void currentMinuteOfWeekMatchesMinuteOfWeek() {
        Calendar now = Calendar.getInstance();
        // The day index is weekdayNumber of today's name minus one, and the time is passed as
        // unpadded "H:M", so minuteOfWeek must accept that form.
        int expected = TimeStamp.minuteOfWeek(TimeStamp.weekdayNumber(TimeStamp.weekdayName(now.get(Calendar.DAY_OF_WEEK))) - 1,
                now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE));
        assertTrue(Math.abs(TimeStamp.currentMinuteOfWeek() - expected) <= 1);
        // Saturday at midnight must come out as 6 × 24 × 60 = 8640 minutes into the week.
        assertEquals(6 * 24 * 60, TimeStamp.minuteOfWeek(TimeStamp.weekdayNumber("Saturday") - 1, "00:00"));
    }
}
