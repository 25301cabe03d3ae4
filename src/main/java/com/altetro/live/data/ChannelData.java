/*
 * Abstract model of one channel: its streams at different rates, a program schedule kept sorted by
 * begin time, and a transient request state. getCurrentProgram reads the schedule through
 * ProgramUtil and calls the subclass's requestProgramList when nothing is current or no request
 * has started yet. Subclasses move mState forward so the request goes out once, and their
 * responses feed setProgramList, which merges, sorts and notifies subscribed listeners. Stream
 * lookups treat list order as rate order. State ordinals are compared throughout, so the state
 * only moves back on deserialization or on TVChannelData's error path.
 */
package com.altetro.live.data;

import com.letv.channels.v0.StreamEntry;
import com.altetro.jlibs.log.JLog;
import com.altetro.live.Util.StreamUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ChannelData implements Serializable {
    private static final String TAG = ChannelData.class.getSimpleName();
    private static final long serialVersionUID = 0x800001L;

    /**
     * Code compares these by ordinal, so the declaration order IDLE < REQ_ID < REQ_PROGRAM_LIST <
     * DONE is part of the logic. Reordering the constants would change every such check.
     */
    public enum State {
        IDLE,
        REQ_ID,
        REQ_PROGRAM_LIST,
        DONE
    }

    /**
     * mState具有较强的约束性，他通常应该在某个动作执行之前被判断是否可以向下一个状态进行转移
     * <p/>
     * 对于不可预测时间的回调中对mState的进行置换时，需要加上状态限制，避免对状态进行设置时影响到正常的流程</p> 例如： public void
     * run() { if(mState.ordinal() < State.REQ_PROGRAM_LIST.ordinal()) {
     * mState = State.REQ_PROGRAM_LIST; } }
     */
    public transient State mState = State.IDLE;

    /**
     * mState is transient, and its initializer does not run during deserialization, so it would
     * come back null and every mState.ordinal() call would throw. Resetting it to IDLE also lets a
     * restored channel request its program list again.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mState = State.IDLE;
    }

    public String watermark = null;

    protected String ename;

    public String ch;
    public String programListUrl;
    /**
     * Package-private and final so CustomChannel.add can append to it directly. The lookups below
     * lock on this list while they scan it.
     */
    final List<StreamData> streamList = new ArrayList<StreamData>();
    /**
     * setProgramList keeps this sorted by begin time. addProgram appends without sorting.
     */
    private List<ProgramData> programList = new ArrayList<ProgramData>();
    public String title;

    public String getEname() {
        return ename;
    }

    public String getStreamRate() {
        return streamRate;
    }

    /**
     * A null rate is ignored, and the previous value is kept.
     */
    public void setStreamRate(String streamRate) {
        if (streamRate != null) {
            if (streamRate.equals(streamRate)) {
                this.streamRate = streamRate;
            }
        }
    }

    private String streamRate;

    /**
     * Read only by isNew here. A negative value makes isNew return false.
     */
    public long beginTimeMillis;
    public boolean replayable = false;
    public boolean isFake = false;

    public abstract String getId();

    @Override
    public String toString() {
        return "\r\n" +
                "{" +
                getId() + ", " + ename + ", " +
                title +
                streamToString() +
                programListToString() +
                "}";
    }

    public String toString2() {
        return "{" + title + "(" + ename + ")}";
    }

    private String programListToString() {
        StringBuilder sb;
        sb = new StringBuilder("\r\n节目单：\r\n");
        if (programList == null || programList.isEmpty()) {
            return sb.toString();
        }
        for (int j = 0; j < programList.size(); j++) {
            ProgramData data = programList.get(j);
            sb.append("\r\n\t").append(data.toString());
        }
        return sb.toString();
    }

    protected String streamToString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < streamList.size(); i++) {
            StreamData data = streamList.get(i);
            sb.append(String.format("\r\n\t%s", data.toString()));
        }
        return sb.toString();
    }

    /**
     * Finds the entry whose rate equals the given one and returns the entry just before it, either
     * its rate or its rate_name. Example: rates 800, 1300, 1800 and rate "1300" give "800". If the
     * match is the first entry or nothing matches, the input rate itself comes back, even when a
     * name was asked for.
     */
    public String getLowerStream(String rate, boolean returnRateName) {
        synchronized (streamList) {
            if (streamList.size() > 0) {
                for (int i = 0; i < streamList.size(); i++) {
                    StreamData stream = streamList.get(i);
                    if (rate.equals(stream.rate)) {
                        if (i > 0) {
                            if (returnRateName)
                                return streamList.get(i - 1).rate_name;
                            else
                                return streamList.get(i - 1).rate;
                        }
                    }
                }
            }
        }
        return rate;
    }

    /**
     * True as soon as any stream has a non-empty tv URL. An empty list gives false.
     */
    public boolean hasStream() {
        for (StreamData streamData : streamList) {
            if (streamData.hasTV()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first stream, or null when there are none. findStream falls back to this.
     */
    public StreamData getDefStream() {
        StreamData defStream;
        if (streamList.isEmpty()) {
            defStream = null;
        } else {
            defStream = streamList.get(0);
        }
        return defStream;
    }

    /**
     * Returns the first stream whose rate equals the request or is numerically above it. Example:
     * rates 800, 1300, 1800 with "1000" give 1300. With "3000" nothing matches, so the first
     * stream (800) is returned. A rate that fails to parse throws inside the loop. That is caught,
     * the scan stops, and the first stream is used, unless an exact string match came earlier.
     */
    public StreamData findStream(String rate) {
        StreamData found = null;
        synchronized (streamList) {
            if (streamList.size() > 0) {
                try {
                    for (StreamData stream : streamList) {
                        if (stream.rate.equals(rate) || (Integer.parseInt(stream.rate) > Integer.parseInt(rate))) {
                            found = stream;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (found == null) {
            found = getDefStream();
        }
        return found;
    }

    /**
     * Returns the backing list itself, so callers that change it change this channel's streams.
     */
    public List<StreamData> getStreamList() {
        return streamList;
    }

    public void addStream(StreamData streamData) {
        streamList.add(streamData);
    }

    public void addStreamList(List<StreamData> streamDataList) {
        streamList.addAll(streamDataList);
    }

    /**
     * Appends the entries in their given order. Entries that StreamUtil.toStream turns into null
     * are skipped. Each kept stream is labelled through rateToName using the entry's rate.
     */
    public void parseStreamList(List<StreamEntry> stream) {
        {
            for (StreamEntry streamEntry : stream) {
                StreamData streamData = StreamUtil.toStream(streamEntry);
                if (streamData != null) {
                    streamData.rate_name = rateToName(streamEntry.rate);
                    streamList.add(streamData);
                }
            }
        }
    }

    /**
     * False if any stream has a numerically smaller rate, otherwise true. Example: rates 800 and
     * 1300 with "800" give true, and with "1300" give false. An empty list, or a parse failure
     * that ends the scan early, also gives true.
     */
    public boolean isLowestRate(String rate) {
        synchronized (streamList) {
            if (streamList.size() > 0) {
                try {
                    for (StreamData streamData : streamList) {
                        if (Integer.parseInt(rate) > Integer.parseInt(streamData.rate)) {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Maps rate strings to display names. The last three rates share one name.
     */
    static Map<String, String> rateMap = new HashMap<String, String>();

    static {
        rateMap.put("800", "标清");
        rateMap.put("1300", "高清");
        rateMap.put("1800", "超清");
        rateMap.put("3000", "1080P");
        rateMap.put("5000", "1080P");
        rateMap.put("6000", "1080P");
    }

    /**
     * A rate missing from the map gets the same name as "1300".
     */
    static String rateToName(String rate) {
        String name = rateMap.get(rate);
        if (name == null)
            name = "高清";
        return name;
    }

    /**
     * Returns -1 when the schedule is empty or no program covers the current time.
     */
    public int getCurrentProgramIndex() {
        return ProgramUtil.getCurrentProgramIndex(programList);
    }

    /**
     * Returns whatever is current right now, which may be null, without waiting. A request is
     * fired when nothing is found or the state is still below REQ_PROGRAM_LIST, and the schedule
     * arrives later through setProgramList. Subclasses guard their own request with mState, so
     * calling this repeatedly does not resend.
     */
    public ProgramData getCurrentProgram() {
        JLog.d(TAG, "getCurrentProgram()" + " " + toString2());
        JLog.d(TAG, "mState: " + mState);
        ProgramData programData = ProgramUtil.getCurrentProgram(programList);
        if (programData == null || mState.ordinal() < State.REQ_PROGRAM_LIST.ordinal()) {
            requestProgramList(null, true);
        }
        return programData;
    }

    public abstract boolean hasProgramList();

    public abstract boolean isCDE();

    public abstract void requestProgramList(Date date, boolean fromServer);

    public ProgramData getNextProgram() {
        return ProgramUtil.getNextProgram(programList);
    }

    public List<ProgramData> getProgramList() {
        return programList;
    }

    /**
     * Merges rather than replaces. Each incoming program is added unless one with the same begin
     * time is already present, because ProgramData.equals compares begin times only. Duplicates
     * inside the incoming list are dropped too, since earlier ones were already added. The list is
     * then sorted by begin time and the whole merged list goes to the listeners. Null or empty
     * input changes nothing and notifies nobody.
     */
    public void setProgramList(List<ProgramData> programList) {
        JLog.d(TAG,"setProgramList(programList["+(programList != null ? programList.size() : "")+"])");
        boolean isHas = false;
        if(programList != null && !programList.isEmpty()) {
            for(ProgramData value : programList) {
                isHas = false;
                for(ProgramData old : this.programList) {
                    if(old.equals(value)) {
                        isHas = true;
                        break;
                    }
                }
                if(!isHas) {
                    this.programList.add(value);
                }
            }
            Collections.sort(this.programList);
            notifyChanged(this.programList);
        }
    }

    /**
     * Matching uses StreamData.equals, which StreamData does not override, so only the same
     * instance is removed.
     */
    public void removeStream(StreamData stream) {
        if (streamList.contains(stream)) {
            streamList.remove(stream);
        }
    }

    /**
     * Accepted only before a program list request has started, that is, in IDLE or REQ_ID. After
     * that, programs come in through setProgramList. A duplicate begin time is skipped, and
     * nothing is sorted or notified here.
     */
    public void addProgram(ProgramData programData) {
        if(mState.ordinal() < State.REQ_PROGRAM_LIST.ordinal()) {
            boolean isHas = false;
            for(ProgramData old : programList) {
                if(old.equals(programData)) {
                    isHas = true;
                    break;
                }
            }
            if(!isHas) {
                programList.add(programData);
            }
        }
    }

    //*****************************************************
    //* On Program List Changed.
    //*****************************************************

    protected List<OnProgramListChangedListener> mListeners = new ArrayList<OnProgramListChangedListener>();

    public interface OnProgramListChangedListener {
        void onChanged(List<ProgramData> programDataList);
    }

    /**
     * Null and already-registered listeners are ignored.
     */
    public void subscribe(OnProgramListChangedListener listener){
        JLog.d(TAG, "subscribe("+listener+")");
        synchronized (mListeners) {
            if(listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unSubscribe(OnProgramListChangedListener listener) {
        JLog.d(TAG,"unSubscribe("+listener+")");
        synchronized (mListeners) {
            if(mListeners.contains(listener)) {
                mListeners.remove(listener);
            }
        }
    }
    
    /**
     * Listeners run on the calling thread, one by one, while the listener list is locked.
     */
    public void notifyChanged(List<ProgramData> programDataList) {
        if(programDataList != null) {
            synchronized (mListeners) {
                for(OnProgramListChangedListener l : mListeners) {
                    l.onChanged(programDataList);
                }
            }
        }
    }
    //*****************************************************

    public int index = 0;

    /**
     * Returns false when beginTimeMillis is negative, when adapterCreateMills is at or below a
     * fixed cutoff, or when adapterCreateMills is more than 518400000 ms after beginTimeMillis.
     * Otherwise it returns true, including when adapterCreateMills is earlier than
     * beginTimeMillis.
     */
    public boolean isNew(long adapterCreateMills){
        boolean res;
        if(beginTimeMillis < 0 || adapterCreateMills <= 1410751702782l || (adapterCreateMills - beginTimeMillis) > 518400000l){
            res = false;
        }else {
            res = true;
        }
        return res;
    }

}
