/*
 * Keeps one shared, lazily created list of finished ActivityLog entries. addLog stamps a new log's
 * end time through done() and appends it, ignoring a log already in the list, and getCount and
 * getItem read the list back by position.
 */
package com.altetro.jlibs.log;

import java.util.ArrayList;
import java.util.List;

public class ActivityQueue{

    static ActivityQueue instance;

    private final static String TAG = ActivityLog.class.getSimpleName();

    public static long mRefTime;

    List<ActivityLog> mActivityList = new ArrayList<>();

    public static ActivityQueue getInstance(){
        if(instance==null){
            instance = new ActivityQueue();
        }
        return instance;
    }

    public void addLog(ActivityLog aLog){
        if(!mActivityList.contains(aLog)){
            aLog.done();
            mActivityList.add(aLog);
        }
    }

    public int getCount() {
        return mActivityList.size();
    }

    public Object getItem(int position) {
        return mActivityList.get(position);
    }
}
