/*
 * Schedules a repeating broadcast of ACTION_TIME_REPORT that first fires at the next half-hour or
 * full-hour mark and then every 30 minutes. startTimer and stopTimer build the same PendingIntent,
 * so stopTimer cancels what startTimer set. getTimeString formats the current time for the report.
 */
package com.renmetor.launcher.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeReportUtil {
    public static final String TAG = "TimeReportUtil";
    /** 30分钟 */
    public static final int INTERVAL = 60 * 30 * 1000;
    public static final String ACTION_TIME_REPORT = "com.renmetor.launcher.TIME_REPORT";

    public static long calculateTriggerMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        //set to next half hour else set to next hour
        if(minute<30) {
            calendar.add(Calendar.MINUTE,30-minute);
            calendar.add(Calendar.SECOND, -second);
        }else {
            calendar.add(Calendar.HOUR_OF_DAY,1);
            calendar.add(Calendar.MINUTE, -minute);
            calendar.add(Calendar.SECOND, -second);
        }
        LetvLog.d(TAG, "next report is at"+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE));
        // Returns a delay from now rather than a wall-clock time, so startTimer can add it to the
        // elapsed-realtime clock.
        return calendar.getTimeInMillis() - System.currentTimeMillis();
    }

    public static void startTimer(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same action make this PendingIntent match the one in stopTimer,
        // and FLAG_UPDATE_CURRENT reuses an existing one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_TIME_REPORT),
                PendingIntent.FLAG_UPDATE_CURRENT);
        long trigger = calculateTriggerMillis();

        // Cancelling first keeps repeated startTimer calls from stacking several alarms.
        am.cancel(pi);
        // ELAPSED_REALTIME counts from boot, so the delay is added to
        // SystemClock.elapsedRealtime(). This alarm type does not wake a sleeping device.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, trigger + SystemClock.elapsedRealtime(), INTERVAL, pi);
    }

    public static void stopTimer(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getBroadcast(context, 0, new Intent(ACTION_TIME_REPORT),
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static String getTimeString() {
        // HH gives a 24-hour clock, so 15:05 rather than 03:05.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date());
    }
}
