/*
 * Channel whose schedule comes from a LetvProgramClient keyed by the numeric id. A client must be
 * mounted before requestProgramList can send anything. The client answers through
 * onResponseLetvProgramList. That callback parses the entries off the main thread, then merges
 * them and marks the state DONE on the main thread.
 */
package com.altetro.live.data;

import android.os.Handler;
import android.os.Looper;

import com.letv.programs.LetvProgramClient;
import com.letv.programs.LetvProgramListEntry;
import com.letv.programs.OnResponseLetvProgramList;
import com.altetro.jlibs.log.JLog;
import com.altetro.live.Util.ChannelUtil;

import java.util.Date;
import java.util.List;

public class LetvChannelData extends ChannelData implements OnResponseLetvProgramList {
    private static final String TAG = LetvChannelData.class.getSimpleName();

    public Integer id = null;
    private transient LetvProgramClient mProgramClient;

    /**
     * The client field is transient, so a deserialized channel must be mounted again before it can
     * request.
     */
    public void mountProgramClient(LetvProgramClient client) {
        this.mProgramClient = client;
    }

    public LetvChannelData(Integer id, String ename, String title, String watermark) {
        this.id = id;
        this.ename = ename;
        this.title = title;
        this.watermark = watermark;
        this.replayable = true;
    }

    @Override
    public String toString() {
        return String.format("[%s]%s", "乐视频道", super.toString());
    }

    @Override
    public String toString2() {
        return String.format("[%s]%s", "乐视频道", super.toString2());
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
     * Does nothing when no client is mounted. With a null id it only logs. A request goes out only
     * while mState is below REQ_PROGRAM_LIST, and the state then moves to REQ_PROGRAM_LIST, so
     * repeated getCurrentProgram calls send one request. The date and fromServer values are passed
     * through to the client unchanged.
     */
    @Override
    public void requestProgramList(Date date, boolean fromServer) {
        JLog.d(TAG, "requestProgramList(" + fromServer + ")");
        JLog.d(TAG, "" + mState);
        if (mProgramClient != null) {
            if (id != null) {
                if (mState.ordinal() < State.REQ_PROGRAM_LIST.ordinal()) {
                    mProgramClient.requestLetvProgramList(id, date,fromServer, this);
                    mState = State.REQ_PROGRAM_LIST;
                }
            } else {
                JLog.e(TAG, "id == null");
            }
        }
    }

    @Override
    public String getId() {
        // Gives the string "null" when id is unset.
        return "" + id;
    }

    @Override
    public void onResponseLetvProgramList(final Exception e,
                                          final List<LetvProgramListEntry> entries) {
        JLog.d(TAG, "onResponseLetvProgramList(" + e + ", entries)");
        JLog.d(TAG, mState.toString());

        // Parsing runs on a new thread. The merge is posted back to the main thread, where the views
        // read the program list and mState, so setProgramList and listener callbacks run there. An
        // error, a null result or an empty result leaves mState unchanged.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The exception argument is only logged here, so a non-null entries list is parsed
                // even when e is set.
                if (entries != null) {
                    final List<ProgramData> programData = ChannelUtil.parseLetvProgramList(entries);

                    if(!programData.isEmpty()) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                setProgramList(programData);
                                // The guard stops this write from moving the state backward.
                                if(mState.ordinal() < State.DONE.ordinal()) {
                                    mState = State.DONE;
                                }
                                JLog.d(TAG, "update " + toString2() + "'s program list.");
                            }
                        });
                    }else {
                        JLog.w(TAG, "program list of " + toString2() + " is empty!");
                    }

                }
            }
        }).start();

    }


}
