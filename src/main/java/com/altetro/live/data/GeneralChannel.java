/*
 * Plain channel with no replay, no CDE flag and an empty requestProgramList. Its id is
 * CharUtil.toMD5 of ename followed by title, computed once in the constructor. hasProgramList
 * reports true, but no request is ever sent here, so the schedule fills only through
 * setProgramList or addProgram.
 */
package com.altetro.live.data;

import com.altetro.jlibs.utils.CharUtil;

import java.util.Date;

public class GeneralChannel extends ChannelData {
    public String subtitlePicUrl;
    public String discountIconUrl;
    public String id;

    @Override
    public String getId() {
        return id;
    }

    public GeneralChannel(String ename, String title) {
        this.ename = ename;
        this.title = title;
        this.id = CharUtil.toMD5(ename + title);
        this.replayable = false;
    }

    @Override
    public String toString() {
        return String.format("[%s]%s", "普通频道", super.toString());
    }

    @Override
    public boolean hasProgramList() {
        return true;
    }

    @Override
    public boolean isCDE() {
        return false;
    }

    @Override
    public void requestProgramList(Date date, boolean fromServer) {

    }


}
