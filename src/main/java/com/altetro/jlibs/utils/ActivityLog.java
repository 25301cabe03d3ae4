package com.altetro.jlibs.utils;

/**
 * Timed entry whose start is taken at construction and whose end is set by done() or, when not
 * yet set, by getDelta().
 */
public class ActivityLog {
    private static final String TAG = ActivityLog.class.getSimpleName() + " ";
    long mBeginTime = System.currentTimeMillis();
    long mEndTime;
    String mName;

    public ActivityLog(String name) {
        mName = name;
    }

    public void done() {
        mEndTime = System.currentTimeMillis();
    }

    /**
     * Stamps mEndTime with now only if it is not yet set, so calling toString() after done()
     * keeps the end time.
     */
    public long getDelta() {
        if (mEndTime == 0) {
            mEndTime = System.currentTimeMillis();
        }
        return mEndTime - mBeginTime;
    }

    public String toString() {
        return mName + String.format(": %d<ms>", getDelta());
    }

    /**
     * Times are relative to refTime. With begin 1500, end 1800 and ref 1000 this gives "500-800(
     * 300)".
     */
    public String toString(long refTime) {
        long begin = mBeginTime - refTime;
        long end = mEndTime - refTime;
        return TAG + String.format("%d-%d(%6d): %s", begin, end, end - begin,
                mName);
    }

    public String getTimestamp(long mRefTime) {
        long begin = mBeginTime - mRefTime;
        long end = mEndTime - mRefTime;
        return String.format("%6d-%6d(%6d)", begin, end, end - begin);
    }

    public String getName() {
        return mName;
    }
}
