/*
 * One schedule entry with begin and end times in milliseconds, a title, an ename and a picture
 * URL. Entries compare and are equal by begin time alone. ChannelData relies on this to drop
 * duplicates when merging, and to sort, so ProgramUtil can scan in time order.
 */
package com.altetro.live.data;

import com.altetro.live.Util.ChannelUtil;

import java.io.Serializable;

public class ProgramData implements Serializable,
        Comparable<ProgramData> {
    private long beginTimeMs;
    private long endTimeMs;

    public long getDuration(){
        return getEndTimeMs() - getBeginTimeMs();
    }

    public String getBeginTime() {
        return ChannelUtil.timeMsToString(getBeginTimeMs());
    }

    public String getEndTime() {
        return ChannelUtil.timeMsToString(getEndTimeMs());
    }

    @Override
    public String toString() {
        return "{" +
                 getProgress(System.currentTimeMillis()) + "% " +
                getBeginTime() + "-" + getEndTime() + ", " + title +
                "}";
    }

    public String title;
    public String ename;

    /**
     * Percent elapsed at currentTime. Example: begin 1000, end 3000 and current 1500 give (500 ×
     * 100) / 2000 = 25. Before the begin time the result is negative, and past the end it is above
     * 100.
     */
    public int getProgress(long currentTime) {
        return (int) ((currentTime - getBeginTimeMs()) * 100f / getDuration());
    }

    private String viewPic = "";
    public String getViewPic() {
        // Concatenating with "" turns a null picture into the string "null".
        return viewPic + "";
    }



    public void setViewPic(String viewPic) {
        this.viewPic = viewPic;
    }

    @Override
    public int compareTo(ProgramData another) {
        return (int)(getBeginTimeMs() - another.getBeginTimeMs());
    }

    /**
     * Title and end time play no part in equality, so two different programs with the same begin
     * time count as the same.
     */
    @Override
    public boolean equals(Object o) {
        boolean res = false;
        if(o instanceof ProgramData && ((ProgramData) o).getBeginTimeMs() == getBeginTimeMs()) {
            res = true;
        }
        return res;
    }

    public long getBeginTimeMs() {
        return beginTimeMs;
    }

    public void setBeginTimeMs(long beginTimeMs) {
        this.beginTimeMs = beginTimeMs;
    }

    public long getEndTimeMs() {
        return endTimeMs;
    }

    public void setEndTimeMs(long endTimeMs) {
        this.endTimeMs = endTimeMs;
    }
}
