/*
 * Collects ActivityLog entries in one lazily created instance and stamps each entry's end time as
 * it is added. dump() logs every entry relative to the static mRefTime, and getCount and getItem
 * expose the list by position.
 */
package com.altetro.jlibs.utils;

import java.util.ArrayList;
import java.util.List;

public class ActivityQueue {
    private static final String TAG = ActivityLog.class.getSimpleName();
    List<ActivityLog> mActivityList = new ArrayList<ActivityLog>();

    static ActivityQueue instance;

    public static ActivityQueue getInstance() {
        if (instance == null) {
            instance = new ActivityQueue();
        }
        return instance;
    }

    public void addLog(ActivityLog aLog) {
        // ActivityLog does not override equals, so only the same object counts as a duplicate, and
        // re-adding it keeps its first end time.
        if (!mActivityList.contains(aLog)) {
            aLog.done();
            mActivityList.add(aLog);
        }
    }

    public void dump() {
        for (ActivityLog aLog : mActivityList) {
            JLog.d(TAG, aLog.toString(mRefTime));
        }
    }

    /**
     * Subtracted from every timestamp in dump(); while it is 0 the entries print as raw epoch
     * milliseconds.
     */
    public static long mRefTime;

    public int getCount() {
        return mActivityList.size();
    }

    public Object getItem(int position) {
        return mActivityList.get(position);
    }
}
