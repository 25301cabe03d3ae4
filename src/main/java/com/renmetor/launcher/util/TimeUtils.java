/*
 * Keeps a shared Calendar as the app's own clock. A Handler runnable started at class load moves
 * it forward by 10 seconds every 10 seconds. syncServerTime runs a background thread that, when
 * the device is connected, overwrites it with the Date header of an HTTP response. Both writers
 * lock on the calendar, so readers should lock on it too.
 */
package com.renmetor.launcher.util;

import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class TimeUtils {
    /** TAG */
    private static final String TAG = "TimeUtils";

    /** 10秒 */
    private static final int mIntervalTime = 10 * 1000;
    /** 当前时间 */
    public static Calendar calendar = Calendar.getInstance();
    /** 计时用 */
    final static Handler mHandler = new Handler();
    /** Context */
    static Context mContext;
    /** 10秒钟时间轮询 */
    static Runnable changeLocalTime = new Runnable() {
        @Override
        public void run() {
            synchronized (calendar) {
                calendar.setTimeInMillis(calendar.getTimeInMillis() + mIntervalTime);
            }
            // Reposting itself each time keeps the tick running for the life of the process, since
            // nothing removes it.
            mHandler.postDelayed(changeLocalTime, mIntervalTime);
        }
    };
    /** 访问服务器获取系统时间 */
    private static Thread mThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // mContext is read here, so syncServerTime must assign it before starting the thread.
            if (ConnectivityUtil.isConnected(mContext)) {
                try {
                    long time = getTime();
                    synchronized (calendar) {
                        calendar.setTimeInMillis(time);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private long getTime() throws IOException {
            URL baidu = new URL("http://open.baidu.com/special/time");
            URLConnection conn = baidu.openConnection();
            try {
                conn.connect();
                LetvLog.d(TAG, " syncServerTime ==== " + conn.getDate());
                // getDate gives the response's Date header in milliseconds since the epoch, or 0
                // when there is none.
                return conn.getDate();
            } finally {
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).disconnect();
                }
            }
        }
    });
    static {
        // Starts the 10-second ticker as soon as the class loads, before any server sync.
        mHandler.postDelayed(changeLocalTime, mIntervalTime);
    }

    /**
     * web时间
     *
     * @param context
     * @Title: syncServerTime
     * @return void 返回类型
     */
    public static void syncServerTime(Context context) {
        mContext = context;
        // A Thread can be started only once, so this must be called at most once per process.
        mThread.start();
    }

}
