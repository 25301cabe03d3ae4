/*
 * Schedules a repeating broadcast on each half-hour mark. calculateTriggerMillis finds the delay
 * from now to the next :00 or :30. startTimer cancels any earlier alarm for the same
 * PendingIntent, then sets one that fires after that delay and every half hour after. stopTimer
 * builds an equal PendingIntent (same action, request code 0) so that cancel matches it.
 * getTimeString formats the current time as 24-hour HH:mm.
 */
package com.renmetor.lib.alibs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.altetro.alibs.debug.Logx;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeReportUtil {
    public static long calculateTriggerMillis() {
        Calendar calendar = Calendar.getInstance();
        Date currentData = new Date();
        calendar.setTime(currentData);
        int minute = calendar.get(Calendar.MINUTE);
        int second= calendar.get(Calendar.SECOND);

        // Example at 14:17:42: adding 13 minutes gives 14:30:42, and removing 42 seconds gives
        // 14:30:00. Milliseconds are not cleared.
        if(minute<30){
            calendar.add(Calendar.MINUTE, 30-minute);
            calendar.add(Calendar.SECOND, -second);
        }else{
            // Reached from minute 30 onward. Example at 14:45:10: adding one hour gives 15:45:10,
            // and removing 45 minutes and 10 seconds gives 15:00:00.
            calendar.add(Calendar.HOUR_OF_DAY,1);
            calendar.add(Calendar.MINUTE, -minute);
            calendar.add(Calendar.SECOND, -second);
        }
        Logx.d("TimeReportUtil","next report is at"+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE));
        // The result is a delay in milliseconds from the current wall-clock time, about 738000 for
        // the 14:17:42 example.
        return calendar.getTimeInMillis() - System.currentTimeMillis();
    }

    public static void startTimer(Context context) {
        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent timeReportIntent = new Intent("com.renmetor.launcher.TIME_REPORT");
        PendingIntent timeReportOperation = PendingIntent.getBroadcast(context,
                0, timeReportIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerTime = calculateTriggerMillis();

        alarm.cancel(timeReportOperation);
        // ELAPSED_REALTIME counts from boot and does not wake the device. Adding the delay to
        // elapsedRealtime carries the wall-clock gap into that time base.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime()+triggerTime,
                AlarmManager.INTERVAL_HALF_HOUR,
                timeReportOperation);
    }

    public static void stopTimer(Context context) {
        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent timeReportIntent = new Intent("com.renmetor.launcher.TIME_REPORT");
        PendingIntent timeReportOperation = PendingIntent.getBroadcast(context,
                0, timeReportIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.cancel(timeReportOperation);
    }

    /**
     * @apiNote 获取当前时间的24小时制时分
     * @return String
     */
    public static String getTimeString() {
        // Uses the default locale and time zone, so 9:05 pm reads 21:05.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(new Date());
    }
}
