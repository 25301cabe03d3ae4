/*
 * Abstract base for a channel: it holds the name fields, a list of streams at different rates, and
 * a program list that subclasses fill. Streams stay in insertion order and are looked up by rate.
 * The program list is merged without duplicates, sorted by begin time, and each merge is pushed to
 * subscribed listeners. mState tracks the program-list fetch from IDLE through REQ_PROGRAM_LIST to
 * DONE, and callers compare it by ordinal. The client and the state are transient, so setClient
 * must be called after deserialization to restore both.
 */
package com.altetro.live.channels.data;

import com.altetro.jlibs.log.JLog;
import com.altetro.live.channels.IChannelsClient;
import com.altetro.live.channels.json.StreamEntry;
import com.altetro.live.channels.stream.StreamData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ChannelData implements Serializable{
	private static final String TAG=ChannelData.class.getSimpleName();
	public static interface OnProgramListChangedListener {
		void onChanged(List<ProgramData> programList);
	}
	/**
	 * Callers compare ordinal() values, so the order of the constants matters. A new state must go
	 * at its place in the sequence.
	 */
	public static enum State {
		IDLE, REQ_ID, REQ_PROGRAM_LIST, DONE
	};
	private static final long serialVersionUID = 8388609L;
	protected transient IChannelsClient mClient;// 用于请求节目
	/**
	 * Being transient, this is null after deserialization until setClient resets it to IDLE.
	 */
	public transient ChannelData.State mState = State.IDLE;// 资源获取状态
	/*
	 * 基本节目信息
	 */
	protected String ename;
	public String title;
	public String ch;
	public String programListUrl;

	/*
	 * 播放器控制参数
	 */
	public String watermark = null;

	/*
	 * 流化简码
	 */
	final List<StreamData> streamList = new ArrayList<>();
	/**
	 * Changed only through setStreamRate, which ignores null.
	 */
	private String streamRate;

	public void setClient(IChannelsClient client) {
		mClient = client;
		if (mState == null) {
			mState = State.IDLE;
		}
	}

	/**
	 * Returns the rate, or its display name when isName is true, of the stream just before the one
	 * matching streamRate in list order. If nothing matches, or the match is the first entry, the
	 * input is returned unchanged. Example: with rates 800, 1300 and 1800, input "1300" gives
	 * "800".
	 */
	public String getLowerStream(String streamRate, boolean isName) {
		synchronized (streamList) {
			if (streamList.size() > 0) {
				for (int i = 0; i < streamList.size(); i++) {
					StreamData data = streamList.get(i);
					if (streamRate.equals(data.rate) && i > 0) {
						StreamData data2 = streamList.get(i - 1);
						if (isName) {
							streamRate = data2.rate_name;
						} else {
							streamRate = data2.rate;
						}
						break;
					}
				}
			}
		}
		return streamRate;
	}

	public String getEname() {
		return ename;
	}

	@Override
	public String toString() {
		return "\r\n{" + getId() + ", " + ename + ", " + title + streamToString() + programListToString() + "}";
	}

	public String toString2() {
		return "{" + title + "(" + ename + ", " + getId() + ")}";
	}

	private String programListToString(){
		StringBuilder builder=new StringBuilder("\r\n节目单：\r\n");
		if(programList!=null&&!programList.isEmpty()){
			for(int i=0;i<programList.size();++i){
				ProgramData data=programList.get(i);
				builder.append("\r\n\t").append(data.toString());
			}
		}
		return builder.toString();
	}
	/**
	 * 流化简码
	 */
	protected String streamToString(){
		StringBuilder builder=new StringBuilder();
		for(int i=0;i<streamList.size();++i){
			StreamData data=streamList.get(i);
			builder.append(String.format("\r\n\t%s", data.toString()));
		}
		return builder.toString();
	}
	public boolean hasStream() {
		for (StreamData data : streamList) {
			if (data.hasTV()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * The first stream added is the default, and findStream falls back to it.
	 */
	public StreamData getDefStream() {
		return streamList.isEmpty() ? null : streamList.get(0);
	}

	/**
	 * Returns the first stream in list order whose rate equals the requested one or is numerically
	 * higher. If none does, or a rate fails to parse, it falls back to the default stream.
	 * Example: with streams 800 and 1800, a request for "1300" gives 1800 and a request for "5000"
	 * gives 800.
	 */
	public StreamData findStream(String rate) {
		StreamData streamData = null;
		synchronized (streamList) {
			if (streamList.size() > 0) {
				try {
					for (StreamData data : streamList) {
						if (data.rate.equals(rate) || Integer.parseInt(data.rate) > Integer.parseInt(rate)) {
							streamData = data;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (streamData == null) {
			streamData = getDefStream();
		}
		return streamData;
	}

	public List<StreamData> getStreamList() {
		return streamList;
	}

	public void addStream(StreamData data) {
		streamList.add(data);
	}

	public void addStreamList(List<StreamData> dataList) {
		streamList.addAll(dataList);
	}
	/**
	 * Shared by all instances; the static block fills it once to map rate strings to display
	 * names.
	 */
	static Map<String, String> rateMap = new HashMap<>();

	static {
		rateMap.put("800", "标清");
		rateMap.put("1300", "高清");
		rateMap.put("1800", "超清");
		rateMap.put("3000", "1080P");
		rateMap.put("5000", "1080P");
		rateMap.put("6000", "1080P");
	}

	/**
	 * Entries whose toData returns null are skipped. The rest are appended in entry order, so the
	 * first valid entry becomes the default stream.
	 */
	public void parseStreamList(List<StreamEntry> entries) {
		for (StreamEntry entry : entries) {
			StreamData data = entry.toData();
			if (data != null) {
				data.rate_name = rateToName(entry.rate);
				streamList.add(data);
			}
		}
	}
	/**
	 * True when no stream has a numerically lower rate than the one given. An empty list, or a
	 * rate that fails to parse, also gives true. Example: with streams 800 and 1300, "800" gives
	 * true and "1300" gives false.
	 */
	public boolean isLowestRate(String rate) {
		synchronized (streamList) {
			if (streamList.size() > 0) {
				try {
					for (StreamData data : streamList) {
						if (Integer.parseInt(rate) > Integer.parseInt(data.rate)) {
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
	 * A rate missing from the table gets the same name as 1300.
	 */
	static String rateToName(String rate) {
		String name = rateMap.get(rate);
		if (name == null) {
			name = "高清";
		}
		return name;
	}

	public String getStreamRate() {
		return streamRate;
	}

	public void setStreamRate(String streamRate) {
		if (streamRate != null && streamRate.equals(streamRate)) {
			this.streamRate = streamRate;
		}
	}
	public boolean replayable=false;
	public boolean isFake=false;
	/**
	 * setProgramList keeps this sorted by begin time, while addProgram appends without sorting.
	 */
	private List<ProgramData> programList=new ArrayList<>();

	/**
	 * Gives -1 when the list is empty or no entry matches; the search is in ProgramUtil.
	 */
	public int getCurrentProgramIndex(){
		return ProgramUtil.getCurrentProgramIndex(programList);
	}
	/**
	 * 当前节目
	 * 
	 * @return
	 */
	public ProgramData getCurrentProgram() {
		JLog.d(TAG, "getCurrentProgram() " + toString2());
		JLog.d(TAG, mState.toString());
		ProgramData programData = ProgramUtil.getCurrentProgram(programList);
		// A request goes out when no current program is found or the fetch has not started. It
		// uses a null date and urgence set, and the subclass's own state check limits it to one
		// request.
		if (programData == null || mState.ordinal() < State.REQ_PROGRAM_LIST.ordinal()) {
			requestProgramList(null, true);
		}
		return programData;
	}

	/**
	 * 下一个节目
	 * 
	 * @return
	 */
	public ProgramData getNextProgram() {
		return ProgramUtil.getNextProgram(programList);
	}

	/**
	 * 返回节目列表
	 * 
	 * @return
	 */
	public List<ProgramData> getProgramList() {
		return programList;
	}
	/**
	 * Merges rather than replaces. Each new program whose begin time is not already present is
	 * appended, then the whole list is re-sorted and listeners are told. The argument must not be
	 * null, and an empty one changes nothing and notifies nobody.
	 */
	public void setProgramList(List<ProgramData> programList) {
		JLog.d(TAG, "setProgramList(programList[" + (programList != null?programList.size():"") + "])");
		if(!programList.isEmpty()){
			for(ProgramData newProgram:programList){
				boolean had=false;
				for(ProgramData oldProgram:this.programList){
					if(oldProgram.equals(newProgram)){
						had=true;
						break;
					}
				}
				if(!had){
					this.programList.add(newProgram);
				}
			}
			Collections.sort(this.programList);
			// Listeners receive the live list held by this channel.
			notifyChanged(this.programList);
		}
	}

	public abstract void requestProgramList(Date date,boolean urgence);


	public void removeStream(StreamData streamData) {
		if (streamList.contains(streamData)) {
			streamList.remove(streamData);
		}

	}

	/**
	 * 添加一个节目，前提是节目列表还没有被设置
	 * 
	 * @param programListData
	 */
	public void addProgram(ProgramData programListData) {
		// Only takes effect before a fetch has started. The program is appended without sorting or
		// notifying listeners, and one with a begin time already present is skipped.
		if (mState.ordinal() < State.REQ_PROGRAM_LIST.ordinal()) {
			boolean had=false;
			for(ProgramData program:programList){
				if(program.equals(programListData)){
					had=true;
				}
			}
			if(!had){
				programList.add(programListData);
			}
		}
	}
	/**
	 * subscribe, unSubscribe and notifyChanged all lock on this list, so listeners are called
	 * while the lock is held.
	 */
	protected List<OnProgramListChangedListener> mListeners=new ArrayList<>();
	public void subscribe(OnProgramListChangedListener listener) {
		JLog.d(TAG, "subscribe(" + listener + ")");
		synchronized (mListeners) {
			// Null and duplicate listeners are ignored.
			if (listener != null && !mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void unSubscribe(OnProgramListChangedListener listener) {
		JLog.d(TAG, "unSubscribe(" + listener + ")");
		synchronized (mListeners) {
			if (mListeners.contains(listener)) {
				mListeners.remove(listener);
			}
		}
	}

	public void notifyChanged(List<ProgramData> programList) {
		if (programList != null) {
			synchronized (mListeners) {
				for (OnProgramListChangedListener listener : mListeners) {
					listener.onChanged(programList);
				}
			}
		}
	}

	public long beginTimeMillis;
	/**
	 * Needs a non-negative beginTimeMillis and a timeMillis past a fixed lower bound. Example:
	 * with beginTimeMillis 1,500,000,000,000, a timeMillis of 1,500,518,400,000 gives true and one
	 * millisecond later gives false. The default beginTimeMillis of 0 gives false for any time
	 * past the bound.
	 */
	public boolean isNew(long timeMillis){
		// a channel counts as new for six days after it began
		final long MIN_ADAPTER_CREATE_MILLIS=1410751702782l;
		return beginTimeMillis>=0&&timeMillis>MIN_ADAPTER_CREATE_MILLIS&&(timeMillis-beginTimeMillis<=518400000L);
	}

	public abstract String getId();
	public abstract boolean hasProgramList();
	public abstract boolean isCDE();
}
