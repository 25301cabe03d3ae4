/*
 * Represents a TV channel that fetches its own program schedule through an injected
 * InteractProgramClient and gets the reply back as that client's callback. requestProgramList
 * sends a request naming only the channel title and moves mState to REQ_PROGRAM_LIST.
 * onResponseInteractProgramList turns the matching entries into ProgramData, stores them with
 * setProgramList, and sets mState to DONE on success or IDLE on error. SetInteractProgramClient
 * must be called first, or requests are only logged.
 */
package com.altetro.live.channels.data;

import com.letv.interactprogram.v1.InteractProgramClient;
import com.letv.interactprogram.v1.OnResponseInteractProgramList;
import com.letv.interactprogram.v1.ProgramListDataEntry;
import com.altetro.jlibs.log.JLog;
import com.altetro.live.channels.Util.InteractProgramUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TVChannelData extends ChannelData implements OnResponseInteractProgramList {
    private static final String TAG = TVChannelData.class.getSimpleName();
    public Integer id;

    /**
     * Transient, so it is left out when the object is serialized and has to be set again
     * afterwards.
     */
    private transient InteractProgramClient ipClient;

    public void SetInteractProgramClient(final InteractProgramClient _ipClient) {
        JLog.d(TAG, "SetInteractProgramClient(" + _ipClient + ")");
        ipClient = _ipClient;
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

    @Override
    public void requestProgramList(final Date date, boolean preemptive) {
        JLog.d(TAG, toString2());
        JLog.d(TAG, "requestProgramList(" + date + ", " + preemptive + ")");

        if (ipClient != null) {
            if (title != null) {
                // A request goes out only while mState's ordinal is below REQ_PROGRAM_LIST. A
                // pending request therefore blocks new ones until a response sets a state that is
                // below it again.
                if (mState.ordinal() < State.REQ_PROGRAM_LIST.ordinal()) {
                    List<String> aliasList = new ArrayList<>();
                    aliasList.add(title);
                    ipClient.requestProgramList(aliasList, date, this);
                    mState = State.REQ_PROGRAM_LIST;
                }
            }
        } else {
            JLog.w(TAG, "ipClient is null!");
        }
    }

    @Override
    public String getId() {
        // A null id yields the string "null".
        return "" + id;
    }

    public TVChannelData(final String _ename, final String _title) {
        ename = _ename;
        title = _title;
        replayable = true;
    }

    @Override
    public void onResponseInteractProgramList(Exception e, List<ProgramListDataEntry> dataEntries) {
        JLog.d(TAG, "onResponseInteractProgramList(" + e + ", dataEntries)");
        // Any non-null reply without an exception counts as done, even when no entry matches this
        // title; an error or a null list resets the state to IDLE.
        if (e == null && dataEntries != null) {
            for (ProgramListDataEntry dataEntry : dataEntries) {
                if (dataEntry.aliasName.equals(title)) {
                    List<ProgramData> programDataList = InteractProgramUtil.parseProgramList(dataEntries, this);
                    if (!programDataList.isEmpty()) {
                        setProgramList(programDataList);
                    } else {
                        JLog.w(TAG, "request program list. " + this.toString2());
                    }
                }
            }
            mState = State.DONE;
        } else {
            mState = State.IDLE;
        }
    }
}
