package com.altetro.jlibs.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the web APIs and the programme lists write them. Programme times are Beijing time.
 */
public class DateUtil {
    private static final TimeZone PROGRAM_ZONE = TimeZone.getTimeZone("GMT+08:00");

    /**
     * "yyyy-MM-dd HH:mm:ss" in Beijing time, as programme begin times are written.
     */
    public static SimpleDateFormat getCommonSimpleDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        format.setTimeZone(PROGRAM_ZONE);
        return format;
    }

    public static Calendar getCommonCalendar() {
        return Calendar.getInstance(PROGRAM_ZONE, Locale.CHINA);
    }

    /**
     * The date parameter of the whole-day playbill, "yyyyMMdd".
     */
    public static String getLetvDate(Date date) {
        return format("yyyyMMdd", date);
    }

    /**
     * The date parameter of the interact programme list, "yyyy-MM-dd".
     */
    public static String getCaboxDate(Date date) {
        return format("yyyy-MM-dd", date);
    }

    /**
     * The HTTP Date header form, e.g. "Tue, 15 Nov 1994 08:12:31 GMT".
     */
    public static String getGMTString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    /**
     * Today as "yyyy-MM-dd" in the device's zone.
     */
    public static String getCurrentDateString() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * "HH:mm" of the time in the device's zone.
     */
    public static String timeMsToString(long timeMs) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(timeMs));
    }

    /**
     * How many days the time lies after today (negative: before), by calendar day in the
     * device's zone; for example -1 for yesterday and 2 for the day after tomorrow.
     */
    public static int getPrevOrNextDate(long timeMs) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timeMs);
        Calendar today = Calendar.getInstance();
        return (int) Math.round((startOfDay(day) - startOfDay(today)) / 86400000.0);
    }

    private static long startOfDay(Calendar cal) {
        Calendar c = (Calendar) cal.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(PROGRAM_ZONE);
        return format.format(date);
    }
}
