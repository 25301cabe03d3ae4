/*
 * Holds one program from a channel's current schedule as raw strings; the millisecond fields start
 * at 0 until something fills them.
 */
package com.letv.programs;

public class LetvCurrentProgram {
    private static final String TAG = LetvCurrentProgram.class.getSimpleName();

    public String endTime;
    public String playTime;
    public String title;
    public String viewPic;

    public long beginTimeInMs = 0;
    public long endTimeInMs = 0;

    private Integer duration;

    @Override
    public String toString() {
        return String.format("[%s]{%s, %s, %d}", TAG, title, playTime, duration);
    }
}
