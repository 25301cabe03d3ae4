package com.renmetor.launcher.desktop.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renmetor.launcher.receiver.AppBadgeReceiver;
import com.altetro.alibs.debug.Logx;

import java.util.HashMap;

/**
 * Keeps the unread message badges of the apps, one per activity (package and class name). The
 * badges are stored in the app_badge table through {@link AppBadge#CONTENT_URI} and cached in
 * memory; the cache is filled from the table on first use.
 */
public class AppBadgeManager {
    private static final String TAG = AppBadgeManager.class.getSimpleName();
    private static final String WHERE_COMPONENT = "packageName = ? AND className = ?";

    private static AppBadgeManager sInstance;

    private final Context mContext;
    /** Keyed by "packageName/className". */
    private final HashMap<String, Badge> mBadges = new HashMap<String, Badge>();
    private boolean mLoaded = false;

    private static class Badge {
        int msgType;
        int msgCount;
    }

    private AppBadgeManager(Context context) {
        mContext = context;
    }

    /**
     * The first caller's context is kept; pass the application context.
     */
    public static synchronized AppBadgeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppBadgeManager(context);
        }
        return sInstance;
    }

    private static String key(String packageName, String className) {
        return packageName + "/" + className;
    }

    private void loadLocked() {
        if (mLoaded) {
            return;
        }
        mLoaded = true;
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(AppBadge.CONTENT_URI,
                    new String[] { "packageName", "className", "msgType", "msgCount" }, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String packageName = c.getString(0);
                    String className = c.getString(1);
                    if (packageName == null || className == null) {
                        continue;
                    }
                    Badge badge = new Badge();
                    badge.msgType = c.getInt(2);
                    badge.msgCount = c.getInt(3);
                    mBadges.put(key(packageName, className), badge);
                }
            }
        } catch (Exception e) {
            Logx.e(TAG, "load badges failed: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns the message type of the app's badge, or -1 when it has none.
     */
    public synchronized int getAppUnreadMsgType(String packageName, String className) {
        loadLocked();
        Badge badge = mBadges.get(key(packageName, className));
        return badge != null ? badge.msgType : -1;
    }

    /**
     * Returns the unread message count of the app's badge, or -1 when it has none.
     */
    public synchronized int getAppUnreadMsgCount(String packageName, String className) {
        loadLocked();
        Badge badge = mBadges.get(key(packageName, className));
        return badge != null ? badge.msgCount : -1;
    }

    /**
     * Stores the badge of the message's activity, replacing any earlier one.
     */
    public synchronized void updateAppBadgeMsg(AppBadgeReceiver.AppBadgeMessage msg) {
        if (msg == null || msg.packageName == null || msg.className == null) {
            return;
        }
        loadLocked();
        Badge badge = new Badge();
        badge.msgType = msg.msgType;
        badge.msgCount = msg.msgCount;
        mBadges.put(key(msg.packageName, msg.className), badge);

        ContentValues values = new ContentValues();
        values.put("packageName", msg.packageName);
        values.put("className", msg.className);
        values.put("msgType", msg.msgType);
        values.put("msgCount", msg.msgCount);
        try {
            ContentResolver resolver = mContext.getContentResolver();
            int updated = resolver.update(AppBadge.CONTENT_URI, values, WHERE_COMPONENT,
                    new String[] { msg.packageName, msg.className });
            if (updated == 0) {
                resolver.insert(AppBadge.CONTENT_URI, values);
            }
        } catch (Exception e) {
            Logx.e(TAG, "save badge failed: " + e);
        }
    }

    /**
     * Forgets the badge of the activity, e.g. after its app was removed.
     */
    public synchronized void deleteAppBadgeMsg(String packageName, String className) {
        if (packageName == null || className == null) {
            return;
        }
        loadLocked();
        mBadges.remove(key(packageName, className));
        try {
            mContext.getContentResolver().delete(AppBadge.CONTENT_URI, WHERE_COMPONENT,
                    new String[] { packageName, className });
        } catch (Exception e) {
            Logx.e(TAG, "delete badge failed: " + e);
        }
    }
}
