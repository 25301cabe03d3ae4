/*
 * Channel whose schedule comes from an InteractProgramClient, requested by the channel title. A
 * client has to be mounted first, and the client is transient. requestProgramList moves the state
 * to REQ_PROGRAM_LIST. onResponseInteractProgramList merges the result and sets DONE, or resets to
 * IDLE on failure so a later getCurrentProgram asks again. Unlike LetvChannelData, the merge and
 * listener calls run on whatever thread delivers the callback.
 */
package com.altetro.live.data;

import com.letv.interactprogram.v1.InteractProgramClient;
import com.letv.interactprogram.v1.OnResponseInteractProgramList;
import com.letv.interactprogram.v1.ProgramListDataEntry;
import com.altetro.jlibs.log.JLog;
import com.altetro.live.Util.InteractProgramUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TVChannelData extends ChannelData implements OnResponseInteractProgramList {
    private static final String TAG = TVChannelData.class.getSimpleName();

    public Integer id;
    private transient InteractProgramClient mProgramClient;

    public void mountProgramClient(InteractProgramClient interactProgramClient) {
        JLog.d(TAG, "mountProgramClient(" + interactProgramClient+")");
        this.mProgramClient = interactProgramClient;
    }

    @Override
    public String toString() {
        return String.format("[%s]%s", "电视频道", super.toString());
    }

    @Override
    public String toString2() {
        return String.format("[%s]%s", "电视频道", super.toString2());
    }

    @Override
    public boolean hasProgramList() {
        return true;
    }

    @Override
    public boolean isCDE() {
        return true;
    }

    /**
     * Needs both a mounted client and a non-null title. A missing title is skipped silently. The
     * request goes out only while the state is below REQ_PROGRAM_LIST, and the state then moves to
     * REQ_PROGRAM_LIST, so repeated calls send one request.
     */
    @Override
    public void requestProgramList(Date date, boolean fromServer) {
        JLog.d(TAG, toString2());
        JLog.d(TAG,"requestProgramList(" + date + ", "+ fromServer+")");
        if(mProgramClient != null) {
            if(title != null) {
                if(mState.ordinal() < State.REQ_PROGRAM_LIST.ordinal()) {
                    List<String> request = new ArrayList<String>();
                    request.add(title);
                    mProgramClient.requestProgramList(request,date, this);
                    mState = State.REQ_PROGRAM_LIST;
                }
            }
        }else {
            JLog.w(TAG,"mInteractProgramClient is null!");
        }

    }

    @Override
    public String getId() {
        // The constructor never sets id, so this gives "null" until id is assigned.
        return "" + id;
    }

    public TVChannelData(String ename, String title) {
        this.ename = ename;
        this.title = title;

        this.replayable = true;
    }

    @Override
    public void onResponseInteractProgramList(final Exception e,final List<ProgramListDataEntry> dataEntries) {
        JLog.d(TAG,"onResponseInteractProgramList(" + e + ", dataEntries)");
        // An error or a null list resets the state to IDLE, and the next getCurrentProgram will
        // request again.
        if(e == null && dataEntries != null) {

            for(ProgramListDataEntry entry : dataEntries) {
                if(entry.aliasName.equals(title)) {
                    // Parses the whole response, not just the matching entry. If several entries
                    // match, the same list is merged several times, and setProgramList drops the
                    // repeats by begin time.
                    List<ProgramData> programDataList = InteractProgramUtil.parseProgramList(dataEntries, this);
                    if(!programDataList.isEmpty()) {
                        setProgramList(programDataList);
                    }else {
                        JLog.w(TAG, "request program list. " + this.toString2());
                    }
                }
            }

            // DONE is set even when no entry matched the title, so no further request is sent in
            // that case.
            mState = State.DONE;
        }else {
            mState = State.IDLE;
        }
    }
}
