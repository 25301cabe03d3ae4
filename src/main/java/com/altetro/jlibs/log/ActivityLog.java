package com.altetro.jlibs.log;

/**
 * Timer whose start comes from BaseLog; done() or getDelta() stamps the end time.
 */
public class ActivityLog extends BaseLog {
    private static final String TAG = ActivityLog.class.getSimpleName() + " ";

    public ActivityLog(String name) {
        super(name);
    }

    long mEndTime;

    public void done() {
        mEndTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return mName + String.format(": %d<ms>", getDelta());
    }

    /**
     * Stamps mEndTime with now only if it is not yet set, so calling toString() after done()
     * keeps the end used by getTimestamp().
     */
    public long getDelta() {
        if (mEndTime == 0) {
            mEndTime = System.currentTimeMillis();
        }
        return mEndTime - mBeginTime;
    }

    /**
     * Offsets from mRefTime, e.g. begin 1000, end 1250, ref 900 gives "   100-   350(   250)".
     */
    public String getTimestamp(long mRefTime) {
        long begin = (mBeginTime - mRefTime);
        long end = (mEndTime - mRefTime);
        return String.format("%6d-%6d(%6d)", begin, end, end - begin);
    }

    @Override
    public String getName() {
        return mName;
    }
}
