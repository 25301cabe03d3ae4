/*
 * Records a log entry's name and the wall-clock time, in milliseconds, at which it was created.
 */
package com.altetro.jlibs.log;

public class BaseLog {
    protected String mName;
    protected long mBeginTime;

    public BaseLog(String name){
        mName = name;
        mBeginTime = System.currentTimeMillis();
    }

    public String getName() {
        return mName;
    }
}
