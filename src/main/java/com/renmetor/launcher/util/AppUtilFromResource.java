/*
 * Returns today's localized weekday name from the weekday_value string array.
 */
package com.renmetor.launcher.util;

import android.content.Context;

import com.renmetor.launcher.R;

import java.util.Calendar;
import java.util.Locale;

public class AppUtilFromResource {
    
    public static String getDayOfWeek(Context ctx) {
        String[] week = ctx.getResources().getStringArray(R.array.weekday_value);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the array needs seven entries starting with
        // Sunday.
        int result = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE).get(Calendar.DAY_OF_WEEK) - 1;
        if (result < 0) {
            result = 0;
        }
        return week[result];
    }
}
