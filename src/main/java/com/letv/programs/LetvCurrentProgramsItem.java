/*
 * Groups one channel's previous, current and next programs with an error message; toString puts
 * each one on its own tab-indented line with CRLF breaks.
 */
package com.letv.programs;

public class LetvCurrentProgramsItem {
    private static final String TAG = LetvCurrentProgramsItem.class.getSimpleName();

    public Integer channelId;
    public LetvCurrentProgram pre;
    public LetvCurrentProgram cur;
    public LetvCurrentProgram next;
    public String errMsg;

    @Override
    public String toString() {
        return "{\r\n\tid: "+ channelId +"\r\n\tpre: "+ pre +"\r\n\tcur: "+cur + "\r\n\tnext: "+ next + "\r\n\terr: "+ errMsg + "\r\n}";
    }
}
