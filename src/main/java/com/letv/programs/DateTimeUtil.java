/*
 * Converts "yyyy-MM-dd HH:mm:ss" schedule strings, read as wall-clock time in GMT+08:00, into
 * epoch milliseconds, and returns 0 when parsing fails.
 */
package com.letv.programs;

import com.altetro.jlibs.log.JLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {
    private static final String TAG = DateTimeUtil.class.getSimpleName();

    private static final SimpleDateFormat playDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Its GMT+08:00 zone is copied onto the formatter by the static block below, and both objects
     * are reused by every call.
     */
    private static Calendar programCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));

    static {
        playDateFormat.setTimeZone(programCalendar.getTimeZone());
    }

    /**
     * Synchronized because SimpleDateFormat and Calendar hold mutable state and are not
     * thread-safe. A result of 0 stands for failure, so callers cannot tell it apart from a real
     * epoch-zero time.
     */
    public static synchronized long parseTime(String timeInString, String description ) {
        long timeInMs = 0L;
        Date date = null;
        try {
            date = playDateFormat.parse(timeInString);
        } catch (Exception e) {
            JLog.e(TAG, "parse Invalid timeInString(" + timeInString + ") description: " + description);
            e.printStackTrace();
        }

        if (date != null) {
            try {
                programCalendar.setTime(date);
                // This equals date.getTime(): a local time of 08:00:00 is 00:00:00 UTC, eight
                // hours earlier.
                timeInMs = programCalendar.getTimeInMillis();
            } catch (Exception e) {
                JLog.e(TAG, "parse Invalid timeInString(" + timeInString + ") description: " + description);
                e.printStackTrace();
            }
        }

        return timeInMs;
    }
}
