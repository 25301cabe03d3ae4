/*
 * Keeps the live TV channel state for the process as a single shared instance. That state is the
 * full channel list, the history, collection and user-defined lists, the current 1-based channel
 * index saved in the "channel" preferences, the stream lists and the program guides. List edits
 * are posted to mHandler, which starts worker threads to change the lists; those threads post
 * CHANNEL_* codes back, and the handler passes them to the channel-list observers. A change to the
 * whole list rebuilds a pending queue of channels. It first resolves tvIds for sourceId "2"
 * channels in batches of ten names, then requests one program guide at a time through
 * RequestManager, with each onSuccess or onError reply moving to the next channel. Current and
 * next programs are found by starting in the middle of a time-ordered guide and scanning one way.
 */
package com.renmetor.livetv.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renmetor.launcher.R;
import com.renmetor.launcher.db.LetvlivelistProvider;
import com.renmetor.launcher.desktop.manager.DesktopManager;
import com.renmetor.launcher.model.CABoxChannelInfo;
import com.renmetor.launcher.model.CABoxChannelListDataInfo;
import com.renmetor.launcher.model.CABoxProgramInfo;
import com.renmetor.launcher.model.ChannelInfo;
import com.renmetor.launcher.model.ChannelsJson;
import com.renmetor.launcher.model.ChannelsJson.Channellist;
import com.renmetor.launcher.model.ProgramCCTVInfo;
import com.renmetor.launcher.model.ProgramData;
import com.renmetor.launcher.model.ProgramList.ProgramInfo;
import com.renmetor.launcher.model.StreamInfo;
import com.renmetor.launcher.request.RequestCallback;
import com.renmetor.launcher.request.RequestManager;
import com.renmetor.launcher.util.LetvLog;
import com.renmetor.launcher.util.LoadAssets;
import com.renmetor.launcher.util.MD5Util;
import com.renmetor.launcher.util.QSPToast;
import com.renmetor.launcher.util.TimeUtils;
import com.renmetor.launcher.util.Utilities;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;

/**
 * Single shared instance built by getInstance. It implements RequestCallback so that
 * RequestManager sends program-guide and CA box replies back into onSuccess and onError.
 */
public class ChannelManager implements RequestCallback {
    private static final String TAG = "ChannelManager";
    /**
     * CHANNEL_* values 1 to 10 are also used as Handler message codes. handleMessage sends every
     * code it doesn't handle itself to notifyChannelListChanged, so these must not overlap the
     * private MSG_* codes 11 to 18.
     */
    public static final int CHANNEL_ALL_CHANGED = 1;
    public static final int CHANNEL_COLLECTION_ADD = 2;
    public static final int CHANNEL_COLLECTION_REMOVE = 3;
    public static final int CHANNEL_HISTORY_ADD = 4;
    public static final int CHANNEL_ALL_INT = 5;
    public static final int CHANNEL_COLLECTION_INT = 6;
    public static final int CHANNEL_HISTORY_INT = 7;
    public static final int CHANNEL_DEFINED_ADD = 8;
    public static final int CHANNEL_DEFINED_DELET = 9;
    public static final int CHANNEL_DEFINED_SOURCE_DELET = 10;
    /**
     * 6 days × 24 h × 3600 s × 1000 ms = 518400000.
     */
    public static final long CHANNEL_NEW_TIME_MILLS = 518400000L; // 6天
    public static final long CHANNEL_NEW_FEATURE_START_MILLS = 1410751702782L;
    /**
     * Maps a channel ename to its remembered stream rate. initChannelFormDB loads it from
     * CHANNEL_MEMORY_URI rows whose memory is not null, deleteDefinedChannelDB changes it, and
     * addDefinedChannelToDatabase writes it back into each defined channel row.
     */
    public static Map<String, String> mChannelMemory = new HashMap<>();
    /**
     * Keyed by channel ename and filled by updateLeLiveProgramList; readers lock on the map
     * itself.
     */
    private Map<String, List<ProgramInfo>> mLeProgramMap; // 乐视台节目单数据集合
    private Map<String, List<ProgramData>> mProgramListMap;
    boolean mChannelFromNet;
    private ChannelInfo mDefaultChannel; //默认频道
    private List<StreamInfo> mDefaultStream; //默认频道流信息
    List<ChannelInfo> mChannelList = new ArrayList<>(); //全部台
    List<ChannelInfo> mChannelHistorys = new ArrayList<>(); //频道历史
    List<ChannelInfo> mChannelCollections = new ArrayList<>(); //频道集合
    List<ChannelInfo> mChannelDefined = new ArrayList<>(); //自定义
    public static boolean canWrite = false; // 是否记住上次播放频道
    Context mContext;
    private List<ChannelManager$OnChannelListChangedListener> mchannelObservers; //频道列表变化Listener
    private List<ChannelManager$OnProgramListChangedListener> mProgramObservers; //频道节目单变化Listener
    private int mRealPlayedChannelIndex; //上次播放频道索引
    private TimeZone mTimeZone;
    public List<StreamInfo> mStreamModes; //频道流信息
    private List<StreamInfo> mCurrentSortedStream; //当前频道流信息
    private ChannelInfo mCurrentChannel = null;
    private String mJumpChannel; //跳转到指定频道
    /*当前频道索引*/
    private int mCurrentChannelIndex;
    /**
     * requestProgramListByChannel raises the count by 1 on each attempt. onError drops the channel
     * once the count passes 2, so a channel gets three tries (counts 1, 2, 3) before it is
     * skipped.
     */
    private Map<String, Integer> mRequestCount; //节目单失败之后重连次数，达到阀值之后停止请求
    /**
     * Keyed by ename. updateDefinedChannelDB uses it so a defined channel is added to the lists
     * only on its first accepted stream.
     */
    Map<String, ChannelInfo> mDefinedMap; //自定义频道列表
    /**
     * Only the head element is requested at any time. It stays in the list until a success handler
     * or the give-up branch of onError removes it.
     */
    private List<ChannelInfo> mPeedingChannelList = new ArrayList<>();//需要请求的节目单频道列表
    /**
     * Keyed by channel ename, holding the sorted CA box program list.
     * handleResponseCABoxProgramList fills it by matching the first program's tvId to a channel.
     */
    private Map<String, List<CABoxProgramInfo>> mCABoxProgramMap = new HashMap<>();
    private SharedPreferences mPrefs;
    /**
     * Channel indices are 1-based positions in mChannelList, so 1 is the first channel.
     */
    public final int CHANNEL_INDEX_DEFAULT = 1;
    /**
     * Private, so instances come only from getInstance.
     */
    private ChannelManager(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences("channel", Context.MODE_PRIVATE);
        // Restores the last saved index; 0 can't be a valid 1-based position, so it falls back to
        // 1.
        mCurrentChannelIndex = mPrefs.getInt("pref_key_current_channel_index", CHANNEL_INDEX_DEFAULT);
        if (mCurrentChannelIndex == 0) {
            mCurrentChannelIndex = CHANNEL_INDEX_DEFAULT;
        }
        mchannelObservers = new ArrayList<>();
        mProgramObservers = new ArrayList<>();
        mStreamModes = new ArrayList<>();
        mCurrentSortedStream = new ArrayList<>();
        mLeProgramMap = new HashMap<>();
        mRequestCount = new HashMap<>();
        mDefinedMap = new HashMap<>();
        // Parses program time strings of the form "yyyy-MM-dd HH:mm:ss" in
        // updateLeLiveProgramList; its time zone is set further down.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mDesktopManager = DesktopManager.getInstance(mContext);
        // The default channel and stream must exist before anything else, because
        // getCurrentChannel, getChannelList and getStreamByChannelEname fall back to them.
        initDefaultChannel();
        initDefaultStream();
        // A boolean resource picks a fixed GMT+8 zone; otherwise the device zone is used. The
        // choice affects every parsed program time.
        if (mContext.getResources().getBoolean(R.bool.show_play_time_same_as_china))
            mTimeZone = TimeZone.getTimeZone("GMT+8:00");
        else
            mTimeZone = TimeZone.getDefault();
        // Program strings are read in the chosen zone. The MSG_INIT_CHANNEL message that follows
        // delays the database load until the Looper of the creating thread handles it.
        mDateFormat.setTimeZone(mTimeZone);
        /*初始化频道*/
        mHandler.sendEmptyMessage(MSG_INIT_CHANNEL);
    }

    // 获取默认频道
    public ChannelInfo getDefaultChannel() {
        return mDefaultChannel;
    }

    private static ChannelManager sInstance;

    /**
     * Double-checked creation under the class lock. Only the Context given on the first call is
     * kept; later arguments are ignored.
     */
    public static ChannelManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ChannelManager.class) {
                if (sInstance == null) {
                    sInstance = new ChannelManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Null observers are ignored, and an observer already in the list is not added twice, so each
     * one is told once per change.
     */
    public void addChannelListObserver(ChannelManager$OnChannelListChangedListener observer) {
        if (observer != null) {
            synchronized (mchannelObservers) {
                if (!mchannelObservers.contains(observer))
                    mchannelObservers.add(observer);
            }
        }
    }

    public void removeChannelListObserver(ChannelManager$OnChannelListChangedListener observer) {
        synchronized (mchannelObservers) {
            if (mchannelObservers.contains(observer))
                mchannelObservers.remove(observer);
        }
    }
    /**
     * Only posts the list as MSG_UPDATE_CHANNEL; updateChannelDB replaces mChannelList later on a
     * worker thread. channelList must not be null, because its size is logged first.
     */
    public synchronized void setChannelList(List<Channellist> channelList) {
        LetvLog.d(TAG, "setChannelList(channelList{size = " + channelList.size() + "})");
        Message msg = new Message();
        msg.what = MSG_UPDATE_CHANNEL;
        msg.obj = channelList;
        mHandler.sendMessage(msg);
    }

    /**
     * Replaces the list reference right away and notifies on the caller's thread.
     * CHANNEL_ALL_CHANGED also rebuilds the pending guide queue and restarts the CA box lookups.
     */
    public synchronized void setChannelTimeUpdate(List<ChannelInfo> channelList) {
        this.mChannelList = channelList;
        notifyChannelListChanged(CHANNEL_ALL_CHANGED, null);// 通知全部台
    }

    /**
     * 设置频道列表集
     *
     * @param isempty true,列表集为空,false 列表收不为空
     */
    public synchronized void setChannelListEmpty(boolean isempty) {
        // Both branches reset the index to the first channel.
        mCurrentChannelIndex = CHANNEL_INDEX_DEFAULT;
        if (isempty) {
            // With isempty true, the default placeholder is removed. Observers get
            // onChannelEmpty(true) only if nothing else was left, in which case the placeholder
            // goes back in. For example, a list of [default, A] becomes [A] and no observer is
            // called.
            boolean sendEmpty = false;
            synchronized (mChannelList) {
                mChannelList.remove(mDefaultChannel);
                if (mChannelList.isEmpty()) {
                    mChannelList.add(mDefaultChannel);
                    sendEmpty = true;
                }
            }
            if (sendEmpty)
                synchronized (mchannelObservers) {
                    for (ChannelManager$OnChannelListChangedListener observer : mchannelObservers)
                        observer.onChannelEmpty(true);
                }
        } else {
            // With isempty false, every channel is dropped except the default placeholder, and
            // observers get onChannelEmpty(false).
            synchronized (mChannelList) {
                mChannelList.clear();
                mChannelList.add(mDefaultChannel);
            }
            synchronized (mchannelObservers) {
                for (ChannelManager$OnChannelListChangedListener observer : mchannelObservers)
                    observer.onChannelEmpty(false);
            }
        }
    }

    /**
     * Full-list codes notify with a null object and then rebuild guide state; the other known
     * codes pass obj on; unknown codes are ignored. Observers run on the calling thread, which is
     * the handler thread when the call comes from handleMessage.
     */
    final void notifyChannelListChanged(int type, Object obj) {
        switch (type) {
            case CHANNEL_ALL_CHANGED:
            case CHANNEL_ALL_INT:
                synchronized (mchannelObservers) {
                    for (ChannelManager$OnChannelListChangedListener observer : mchannelObservers)
                        observer.onChannelChanged(type, null);
                }
                handleChannelChanged();
                break;
            case CHANNEL_HISTORY_ADD:
            case CHANNEL_COLLECTION_ADD:
            case CHANNEL_COLLECTION_REMOVE:
            case CHANNEL_HISTORY_INT:
            case CHANNEL_COLLECTION_INT:
            case CHANNEL_DEFINED_ADD:
            case CHANNEL_DEFINED_DELET:
            case CHANNEL_DEFINED_SOURCE_DELET:
                synchronized (mchannelObservers) {
                    for (ChannelManager$OnChannelListChangedListener observer : mchannelObservers)
                        observer.onChannelChanged(type, obj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The pending queue is reset before the CA box lookups start. When the last alias batch has
     * been answered, handleResponseCABoxChannelList resets it again and starts the guide requests.
     */
    private void handleChannelChanged() {
        Log.d(TAG, "handleChannelChanged()");
        resetPendingProgramList();
        initCABoxChannelList();
    }

    /**
     * Adds every channel with a non-null sourceId other than "1111" (defined channels). Locks are
     * taken in the order mLeProgramMap, then mChannelList.
     */
    private void resetPendingProgramList() {
        Log.d(TAG, "resetPendingProgramList()");
        mPeedingChannelList.clear();
        synchronized (mLeProgramMap) {
            synchronized (mChannelList) {
                for (ChannelInfo channelInfo : mChannelList) {
                    if (channelInfo != null && channelInfo.sourceId != null && !channelInfo.sourceId.equals("1111")) {
                        mPeedingChannelList.add(channelInfo);
                    }
                }
                Log.i(TAG, mPeedingChannelList.size() + " = pendingChannelList.size()");
            }
        }
    }

    /**
     * Collects the names of sourceId "2" channels into batches of 10 for the CA box channel
     * request, which supplies their tvIds.
     */
    private void initCABoxChannelList() {
        Log.d(TAG, "initCABoxChannelList()");
        List<String> aliasList = new ArrayList<>();
        synchronized (mChannelList) {
            for (ChannelInfo channelInfo : mChannelList) {
                if ("2".equals(channelInfo.sourceId)) {
                    aliasList.add(channelInfo.channelName);
                }
            }
        }

        aliasListQueue.clear();
        // Example: 23 names gives requestCount 2, so the batches are [0,10) and [10,20). The
        // remainder of 3 adds [20,23). With 20 names there is no remainder batch. Each batch is a
        // subList view of aliasList.
        int requestCount = aliasList.size() / 10;
        int i = 0;
        for (i = 0; i < requestCount; i++) {
            aliasListQueue.add(aliasList.subList(i * 10, i * 10 + 10));
        }
        if (aliasList.size() % 10 != 0) {
            aliasListQueue.add(aliasList.subList(i * 10, aliasList.size()));
        }
        Log.i(TAG, "dump alias list: ");
        for (List<String> names : aliasListQueue) {
            for (String name : names) {
                Log.i(TAG, name);
            }
        }
        // Only the first batch is sent here; handleResponseCABoxChannelList polls and sends the
        // rest one by one. With no names, the poll gives null.
        currentAliasList = aliasListQueue.poll();
        RequestManager.requestCABoxChannelList(this, currentAliasList);
    }


    /**
     * Same rules as the channel observers: nulls and duplicates are skipped.
     */
    public void addProgramListObserver(ChannelManager$OnProgramListChangedListener observer) {
        if (observer != null) {
            synchronized (mProgramObservers) {
                if (!mProgramObservers.contains(observer))
                    mProgramObservers.add(observer);
            }
        }
    }

    public void removeProgramListObserver(ChannelManager$OnProgramListChangedListener observer) {
        synchronized (mProgramObservers) {
            if (mProgramObservers.contains(observer))
                mProgramObservers.remove(observer);
        }
    }

    /**
     * Called only for the channel now playing; a null list notifies no one.
     */
    public void notifyProgramListChanged(List<ProgramInfo> programList) {
        if (programList == null) return;

        synchronized (mProgramObservers) {
            for (ChannelManager$OnProgramListChangedListener observer : mProgramObservers)
                observer.onProgramChanged(programList);
        }
    }

    /**
     * @param channelClass 频道类别
     * @return int
     */
    public int getCurrentChannelIndex(String channelClass) {
        // Looks the channel up by ename so the index follows the channel if the list changes. When
        // the current channel has no ename, the stored index is returned as is.
        String channelEname = getCurrentChannelEName();

        if (TextUtils.isEmpty(channelEname)) {
            return mCurrentChannelIndex;
        } else {
            return getIndexOfChannelInfoWithEName(channelEname, channelClass);
        }
    }

    public String getChannelCategory(String type) {
        // Falls back to class "11" when the current channel has no category.
        ChannelInfo ci = getCurrentChannel();
        String category = ci.channelClass;
        if (TextUtils.isEmpty(category))
            category = "11";
        return category;
    }

    /**
     * Never returns null: gives "" when there is no current channel or its ename is empty.
     */
    public String getCurrentChannelEName() {
        ChannelInfo ci = getCurrentChannel();
        return (ci != null && !TextUtils.isEmpty(ci.channel_ename)) ? ci.channel_ename : "";
    }

    /**
     * A jump target is used once: it is cleared before the lookup, so the next call returns
     * mCurrentChannelIndex. An ename that isn't found also yields mCurrentChannelIndex.
     */
    public int getJumpChannelIndex() {
        int channelIndex;
        String jumpChannelEname = getJumpChannel();

        if (TextUtils.isEmpty(jumpChannelEname)) {
            channelIndex = mCurrentChannelIndex;
        } else {
            setJumpChannel("");
            channelIndex = getIndexOfChannelInfoWithEName(jumpChannelEname, "10");
        }
        return channelIndex;
    }

    /**
     * The index is saved to preferences when the channel isn't the default one, or when canWrite
     * is set. For example, a current ename "cctv1" equal to the default's is saved only with
     * canWrite true.
     */
    public void setCurrentChannelIndex(int index) {
        mCurrentChannelIndex = index;
        String channel_ename = getCurrentChannel().channel_ename;
        if ((channel_ename != null && !channel_ename.equals(mDefaultChannel.channel_ename)) || canWrite) {
            putChannelEname(channel_ename, index);
        }
        LetvLog.d("DesktopManager", "set current channel : " + getChannelEnameWithIndex(index));
    }

    public void putChannelEname(String channelEname, int channelIndex) {
        // Two separate edits, each committed synchronously.
        mPrefs.edit().putString("pref_key_current_channel_ename", channelEname).commit();
        mPrefs.edit().putInt("pref_key_current_channel_index", channelIndex).commit();
    }

    /**
     * Returns the default channel's ename when nothing was saved, or when the saved ename is in
     * LoadAssets.deleteChannelList.
     */
    public String getLastChannelEname() {
        String ename = mPrefs.getString("pref_key_current_channel_ename", "");
        if (ename.equals("") || LoadAssets.deleteChannelList.contains(ename)) {
            ename = mDefaultChannel.channel_ename;
        }
        return ename;
    }

    /**
     * 获得某个频道名在频道列表中的索引
     *
     * @param eName        e_name
     * @param channelClass channel
     * @return 索引
     */
    public int getIndexOfChannelInfoWithEName(String eName, String channelClass) {
        List<ChannelInfo> channelList = getChannelList(channelClass);

        if ("10".equals(channelClass)) {
            if (eName == null) {
                return mCurrentChannelIndex;
            }

            if (channelList == null || channelList.size() == 0)
                return mCurrentChannelIndex;// 列表为空

            int channelCount = channelList.size();
            for (int i = 0; i < channelCount; i++) {
                ChannelInfo channelInfo = channelList.get(i);
                if (channelInfo != null && channelInfo.channelName != null && channelInfo.channel_ename.equals(eName)) {
                    return i + 1;
                }
            }
            //如果没有找到ename对应的index,返回当前频道索引
            return mCurrentChannelIndex;

        } else {
            if (eName == null) {
                return -1;
            }

            if (channelList == null || channelList.size() == 0) {
                return -1;// 列表为空
            }

            int channelCount = channelList.size();
            for (int i = 0; i < channelCount; i++) {
                ChannelInfo channelInfo = channelList.get(i);
                if (channelInfo != null && channelInfo.channelName != null && channelInfo.channel_ename.equals(eName)) {
                    return i + 1;
                }
            }
            return -1;
        }
    }

    /**
     * Same search as class "10" in getIndexOfChannelInfoWithEName: the 1-based position of the
     * matching ename, otherwise the current index.
     */
    public int getChannelIdForPip(String eName) {
        int index;
        List<ChannelInfo> channelList = getChannelList("10");
        int readchannelid = mCurrentChannelIndex;
        if (eName == null) {
            return readchannelid;
        }

        if (channelList == null || channelList.size() == 0)
            return readchannelid;// 列表为空

        int channelCount = channelList.size();
        for (int i = 0; i < channelCount; i++) {
            ChannelInfo channelInfo = channelList.get(i);
            if (channelInfo != null && channelInfo.channelName != null && channelInfo.channel_ename.equals(eName)) {
                index = i;
                readchannelid = ++index;
                break;
            }
        }
        return readchannelid;
    }

    /**
     * 获得频道索引对应的E_name
     *
     * @param index index
     * @return String
     */
    public String getChannelEnameWithIndex(int index) {
        String cName;
        List<ChannelInfo> channelList = getChannelList("10");

        if (channelList == null || channelList.size() == 0)
            return null;// 列表为空

        if (index > channelList.size())
            return null;

        ChannelInfo channelInfo = channelList.get(index - 1);
        cName = channelInfo.channel_ename;

        return cName;
    }

    /**
     * Returns the stored list itself for the current channel's ename, or null.
     */
    public List<ProgramInfo> getCurrentProgramList() {
        synchronized (mLeProgramMap) {
            List<ProgramInfo> lsit = null;
            ChannelInfo info = getCurrentChannel();
            if (info != null)
                lsit = mLeProgramMap.get(info.channel_ename);
            return lsit;
        }
    }

    /**
     * Picks the CA box or Le map by the current channel type; both give new ProgramData copies. On
     * a miss the channel is appended to the pending list and a request is started, so this call
     * returns null and a later call can see the guide.
     */
    public List<ProgramData> getCurrentProgramListEx() {
        List<ProgramData> list = null;
        ChannelInfo info = getCurrentChannel();
        if (info != null) {
            if (info.isCABox()) {
                list = getCABoxProgramListByEname(info.channel_ename);
            } else {
                list = getLeProgramListByEname(info.channel_ename);
            }
        }
        if (list == null) {
            mPeedingChannelList.add(info);
            updateProgramList();
        }
        return list;
    }

    /**
     * Converts each stored ProgramInfo with toData() into a new list; null when the ename has no
     * entry.
     */
    private List<ProgramData> getLeProgramListByEname(String ename) {
        synchronized (mLeProgramMap) {
            List<ProgramInfo> list = mLeProgramMap.get(ename);
            if (list != null) {
                List<ProgramData> pdList = new ArrayList<>();
                for (ProgramInfo pi : list) {
                    pdList.add(pi.toData());
                }
                return pdList;
            }
            return null;
        }
    }

    /**
     * Same conversion for CA box programs, under the CA box map's lock.
     */
    private List<ProgramData> getCABoxProgramListByEname(String ename) {
        synchronized (mCABoxProgramMap) {
            List<CABoxProgramInfo> list = mCABoxProgramMap.get(ename);
            if (list != null) {
                List<ProgramData> pdList = new ArrayList<>();
                for (CABoxProgramInfo cpi : list) {
                    pdList.add(cpi.toData());
                }
                return pdList;
            }
            return null;
        }
    }

    /**
     * Needs a current channel; getCurrentChannel returns the default channel rather than null,
     * unless the list field has been released.
     */
    public List<ProgramInfo> getFiltedCurrentProgramList() {
        ChannelInfo info = getCurrentChannel();
        return getFiltedProgramList(info.channel_ename);
    }

    /**
     * Returns the stored list only when it has entries; an empty channel code, a missing key or an
     * empty list all give null.
     */
    public List<ProgramInfo> getFiltedProgramList(String channelCode) {
        synchronized (mLeProgramMap) {
            List<ProgramInfo> sList = null;
            List<ProgramInfo> list = null;

            if (!TextUtils.isEmpty(channelCode)) {
                list = mLeProgramMap.get(channelCode);
                if (list != null) {
                    if (list.size() > 0) {
                        sList = list;
                    }
                }
            }
            return sList;
        }
    }

    /**
     * Returns the live map, not a copy, or null while it is empty.
     */
    public Map<String, List<ProgramInfo>> getProgramInfosMap() {
        return mLeProgramMap.isEmpty() ? null : mLeProgramMap;
    }

    public void clearProgramInfosByChannelEname(String channelCode) {
        synchronized (mLeProgramMap) {
            if (mLeProgramMap != null && mLeProgramMap.size() > 0) {
                if (channelCode != null) {
                    mLeProgramMap.remove(channelCode);
                }
            }
        }
    }

    /**
     * 获取某个channelClass下的频道列表
     *
     * @param channelClass channelClass
     * @return List<ChannelInfo>
     */
    public List<ChannelInfo> getChannelList(String channelClass) {
        List<ChannelInfo> iList;
        if ("10".equals(channelClass)) {
            // 全部台
            if (mChannelList.isEmpty())
                mChannelList.add(mDefaultChannel);
            iList = mChannelList;
        } else if ("2".equals(channelClass)) {
            iList = mChannelCollections;// 频道集合
        } else if ("1".equals(channelClass)) {
            iList = mChannelHistorys;// 频道历史
        } else if ("5".equals(channelClass)) {
            iList = mChannelDefined;// 频道自定义
        } else if ("11".equals(channelClass) && mChannelList.isEmpty()) {
            iList = new ArrayList<>();
            iList.add(mDefaultChannel);
        } else {
            synchronized (mChannelList) {
                iList = new ArrayList<>();
                int count = mChannelList.size();
                for (int i = 0; i < count; i++) {
                    ChannelInfo channelInfo = mChannelList.get(i);
                    if (channelClass.equals(channelInfo.channelClass)) {
                        iList.add(channelInfo);
                    }
                }
            }
        }
        return iList;
    }

    /**
     * Matches by ename within the list for the given type; channel must not be null.
     */
    public boolean channelExist(String type, ChannelInfo channel) {
        List<ChannelInfo> channelList = getChannelList(type);

        boolean answer = false;
        for (ChannelInfo info : channelList) {
            if (channel.channel_ename.equals(info.channel_ename)) {
                answer = true;
                break;
            }
        }
        return answer;
    }

    /**
     * 获取某个channelType下的频道个数
     *
     * @param channelClass channelClass
     * @return int
     */
    public int getChannelCount(String channelClass) {
        int count;
        if ("10".equals(channelClass)) {
            count = mChannelList != null ? mChannelList.size() : 0;
            // 全部台
        } else if ("2".equalsIgnoreCase(channelClass)) {
            count = mChannelCollections != null ? (mChannelCollections.size() == 0 ? 0 : mChannelCollections.size() - 1) : 0;
        } else if ("1".equals(channelClass)) {
            // 频道历史
            count = mChannelHistorys != null ? mChannelHistorys.size() : 0;
        } else if ("5".equals(channelClass)) {
            // 频道自定义
            count = mChannelDefined != null ? mChannelDefined.size() : 0;
        } else {
            count = 0;
            int size = mChannelList.size();
            for (int i = 0; i < size; i++) {
                if (channelClass.equals(mChannelList.get(i).channelClass)) {
                    count++;
                }
            }
        }
        return count;
    }
    /**
     * 获取当前播放的频道信息
     */
    public ChannelInfo getCurrentChannel() {
        synchronized (mChannelList) {
            if (mChannelList == null || mCurrentChannelIndex <= 0 || mCurrentChannelIndex > (mChannelList.size())) {
                return mDefaultChannel;
            }
            return mChannelList.get(mCurrentChannelIndex - 1);
        }
    }

    /**
     * 获取当前播放的频道索引
     */
    public int getCurrentChannelIndex() {
        return mCurrentChannelIndex;
    }

    /**
     * 根据频道ename获取频道信息
     *
     * @param eName ename
     * @return ChannelInfo
     */
    public ChannelInfo getChannelInfoByChannelEname(String eName) {
        if (!TextUtils.isEmpty(eName)) {
            synchronized (mChannelList) {
                for (ChannelInfo info : mChannelList) {
                    if (info.channel_ename.equals(eName))
                        return info;
                }
            }
            return mDefaultChannel;
        }
        return null;
    }

    //获取当前频道的码流
    public List<StreamInfo> getCurrentChannelStreamList() {
        return mCurrentSortedStream;
    }

    /**
     * Refills the current stream list for the ename and sorts it, except for defined channels,
     * which keep their stored order. With no matches, the default ename gets mDefaultStream and
     * anything else gets null.
     */
    public List<StreamInfo> getStreamByChannelEname(String eName) {
        if (!TextUtils.isEmpty(eName)) {
            synchronized (mStreamModes) {
            /*查询当前频道码流list*/
                refreshStream(eName);
                LetvLog.d(TAG, "getStreamByChannelEname size=" + mCurrentSortedStream.size());
                if (mCurrentSortedStream.size() > 0) {
                /*带排序*/
                    ChannelInfo info = getChannelInfoByChannelEname(eName);
                /*自定义频道不需要码流排序*/
                    if (!isDefinedChannel(info)) {
                        Collections.sort(mCurrentSortedStream);
                    }
                    return mCurrentSortedStream;
                }
            }
        /*默认频道码流*/
            if (mDefaultChannel.channel_ename.equals(eName)) {
                if (mDefaultStream.size() <= 0) {
                /*重新设置默认频道码流*/
                    initDefaultStream();
                }
                // From here on, both fields hold one list, so the next clear() in refreshStream
                // also empties mDefaultStream. The size check just above rebuilds it when that has
                // happened.
                mCurrentSortedStream = mDefaultStream;
                return mCurrentSortedStream;
            }
        }
        return null;
    }

    /*查找码流*/
    public void refreshStream(String ename) {

        mCurrentSortedStream.clear();
        LetvLog.d(TAG, "refreshStream channelEname=" + ename);
        ChannelInfo channelByChannelEname = getChannelInfoByChannelEname(ename);
        LetvLog.d(TAG, "refreshStream name=" + channelByChannelEname.channelName);
        if (channelByChannelEname != null && channelByChannelEname.sourceId != null && channelByChannelEname.sourceId.equals("1111")) {
            for (StreamInfo info : mDefinedStreamList) {
                if (info.channelEname.equals(ename)) {
                    mCurrentSortedStream.add(info);
                }
            }
        } else {
            for (StreamInfo info : mStreamModes) {
                if (info.channelEname.equals(ename)) {
                    mCurrentSortedStream.add(info);
                }
            }
        }
    }

    /**
     * Gate for refreshChannelList. It is true when a refresh may start, false for 5000 ms
     * afterwards, and it is set back by MSG_RESET_REFRESH_CHANNEL_LIST or release().
     */
    Boolean mRefreshList = true;

    /**
     * Starts the channel list service by intent action at most once per 5 seconds. A second call 2
     * s after the first does nothing.
     */
    public void refreshChannelList() {
        synchronized (mRefreshList) {
            if (mRefreshList) {
                LetvLog.d(TAG, "refreshChannelList");
                Intent intent = new Intent("com.renmetor.action.livetv.channellist");
                mContext.startService(intent);
                mRefreshList = false;
                mHandler.sendEmptyMessageDelayed(MSG_RESET_REFRESH_CHANNEL_LIST, 5000);
            }
        }

    }

    /**
     * Alias batches still to send; currentAliasList is the batch in flight, and onError sends it
     * again when request 29 fails.
     */
    Queue<List<String>> aliasListQueue = new LinkedList<>();
    List<String> currentAliasList = null;

    /**
     * Requests the head of the pending list and records it in mCurrentChannel, which the reply
     * handlers use to know which entry to remove.
     */
    public void updateProgramList() {
        Log.d(TAG, "updateProgramList()");
        if (!mPeedingChannelList.isEmpty()) {
            synchronized (mPeedingChannelList) {
                mCurrentChannel = mPeedingChannelList.get(0);
                requestProgramListByChannel(mCurrentChannel);
            }
        }
    }

    /**
     * Does nothing while alias batches remain queued, so guide requests wait until every CA box
     * batch has been taken from the queue. Sources "5" and "7" get Le live guides, "2" gets CA box
     * guides, and "1111" is removed so the chain moves on.
     */
    public void requestProgramListByChannel(ChannelInfo channelInfo) {
        Log.d(TAG, "requestProgramListByChannel(" + channelInfo.toShortString() + ")");
        Log.d(TAG, "aliasQueue: " + aliasListQueue.size());
        if (channelInfo == null) return;
        if (aliasListQueue.size() == 0) {
            if (mRequestCount.containsKey(channelInfo.channel_ename)) {
                mRequestCount.put(channelInfo.channel_ename, mRequestCount.get(channelInfo.channel_ename) + 1);
            } else {
                mRequestCount.put(channelInfo.channel_ename, 1);
            }

            if (channelInfo.sourceId != null && (channelInfo.sourceId.equals("5") || channelInfo.sourceId.equals("7"))) {
                RequestManager.requestLeLiveProgramList(this, channelInfo.channelId, channelInfo.channel_ename);
            } else if (channelInfo.sourceId != null && channelInfo.sourceId.equals("1111")) {
                mPeedingChannelList.remove(channelInfo);
                Log.i(TAG, "remove(" + mCurrentChannel.toShortString() + ")");
                if (!mPeedingChannelList.isEmpty()) {
                    updateProgramList();
                }
            } else if (channelInfo.sourceId != null && channelInfo.sourceId.equals("2")) {
                RequestManager.requestCABoxProgramList(this, channelInfo);
            }

            //下载频道水印
            if (!TextUtils.isEmpty(channelInfo.watermarkUrl)) {
                File dir = new File(mContext.getFilesDir(), "watermark");
                if (!dir.exists()) dir.mkdirs();
                File file = new File(dir, MD5Util.get16MD5LowerCase(channelInfo.watermarkUrl));
                if (!file.exists()) {
                    RequestManager.downloadWatermark(this, channelInfo.watermarkUrl, file.getAbsolutePath());
                }
            }
        }
    }

    @Override
    public void onStart(int requestId) {

    }

    /**
     * Request 5 brings a Le guide, and its message string is the channel ename. Request 29 brings
     * CA box channel data and request 30 brings a CA box guide. Other ids are ignored.
     */
    @Override
    public void onSuccess(int requestId, String massage, Object obj) {
        Log.d(TAG, "onSuccess(" + RequestManager.requestNames.get(requestId) + ", " + massage + ", object)");

        if (requestId == 5) {// 乐视
            handleResponseLeLiveProgramList(requestId, massage, (List<ProgramInfo>) obj);
        } else if (requestId == 29) {
            handleResponseCABoxChannelList(obj);
        } else if (requestId == 30) {
            handleResponseCABoxProgramList(obj);
        }
    }

    /**
     * The pending head is removed before storing, so updateLeLiveProgramList's follow-on
     * updateProgramList requests the next channel.
     */
    private void handleResponseLeLiveProgramList(int requestId, String ename, List<ProgramInfo> programList) {
        if (!mPeedingChannelList.isEmpty() && mCurrentChannel != null) {
            mPeedingChannelList.remove(mCurrentChannel);
            Log.i(TAG, "remove(" + mCurrentChannel.toShortString() + ")");
        }
        updateLeLiveProgramList(ename, programList, requestId);
    }

    /**
     * Sorts the guide by time, then finds its channel by the first program's tvId, which
     * handleResponseCABoxChannelList set. Pending advances even when the list is empty or no
     * channel matches.
     */
    private void handleResponseCABoxProgramList(Object obj) {
        Log.d(TAG, "handleResponseCABoxProgramList(obj)");
        List<CABoxProgramInfo> programList = (List<CABoxProgramInfo>) obj;
        if (programList != null && !programList.isEmpty()) {
            CABoxProgramInfo first = programList.get(0);
            if (first != null) {
                Log.d(TAG, programList.get(0).toShortString());
                Collections.sort(programList);
                Integer tvId = first.getTvId();
                ChannelInfo channel = null;
                Iterator<ChannelInfo> iterator = mChannelList.iterator();
                while (iterator.hasNext()) {
                    ChannelInfo next = iterator.next();
                    if (next.tvId != null && next.tvId.equals(tvId)) {
                        channel = next;
                        break;
                    }
                }
                if (channel != null) {
                    mCABoxProgramMap.put(channel.channel_ename, programList);
                    Log.i(TAG, "[update channel's program list]-" + channel.toShortString());
                } else {
                    Log.w(TAG, "no channel matched!");
                }
            }
        }
        if (!mPeedingChannelList.isEmpty() && mCurrentChannel != null) {
            mPeedingChannelList.remove(mCurrentChannel);
            Log.i(TAG, "remove(" + mCurrentChannel.toShortString() + ")");
        }
        updateProgramList();
    }

    /**
     * Copies each CA box tvId to the first channel whose name equals the alias. It then sends the
     * next batch or, once the queue is empty, rebuilds the pending list and starts the guide
     * requests.
     */
    private void handleResponseCABoxChannelList(Object obj) {
        Log.d(TAG, "handleResponseCABoxChannelList(obj)");
        List<CABoxChannelListDataInfo> cBoxChannelList = (List<CABoxChannelListDataInfo>) obj;
        for (CABoxChannelListDataInfo dataInfo : cBoxChannelList) {
            List<CABoxChannelInfo> infos = dataInfo.getList();
            for (CABoxChannelInfo caBoxChannel : infos) {
                for (ChannelInfo channel : mChannelList) {
                    if (channel.channelName.equals(caBoxChannel.getAliasName())) {
                        channel.tvId = caBoxChannel.getTvId();
                        Log.d(TAG, "[update channel tvId]-" + channel.toShortString());
                        break;
                    }
                }
            }
        }
        currentAliasList = aliasListQueue.poll();
        if (currentAliasList != null) {
            RequestManager.requestCABoxChannelList(this, currentAliasList);
        } else {
            resetPendingProgramList();
            updateProgramList();
        }
    }

    /**
     * After more than two attempts for the current channel, that channel is dropped and
     * mCurrentChannel is cleared. Requests 5 and 30 then retry the same channel, or move on if it
     * was dropped. Request 29 resends its batch. For example, a channel failing three times has
     * counts 1, 2 and 3, and the third error skips it.
     */
    @Override
    public void onError(int requestId, int errorCode) {
        Log.d(TAG, "onError(" + RequestManager.requestNames.get(requestId) + ", " + errorCode + ")");

        if (mCurrentChannel != null && mCurrentChannel.channel_ename != null &&
                mRequestCount.containsKey(mCurrentChannel.channel_ename) &&
                mRequestCount.get(mCurrentChannel.channel_ename) > 2) {
            synchronized (mPeedingChannelList) {
                mPeedingChannelList.remove(mCurrentChannel);
                Log.i(TAG, "remove(" + mCurrentChannel.toShortString() + ")");
                mCurrentChannel = null;
            }
            if (requestId != 5 && requestId != 30)
                updateProgramList();
        }

        if (requestId == 5) {
            synchronized (mPeedingChannelList) {
                if (mCurrentChannel != null) {
                    requestProgramListByChannel(mCurrentChannel);
                    Log.i(TAG, "[retry channel programList]-" + mCurrentChannel.toShortString());
                } else {
                    updateProgramList();
                }
            }
        } else if (requestId == 30) {
            synchronized (mPeedingChannelList) {
                if (mCurrentChannel != null) {
                    requestProgramListByChannel(mCurrentChannel);
                    Log.i(TAG, "[retry channel programList]-" + mCurrentChannel.toShortString());
                } else {
                    updateProgramList();
                }
            }
        } else if (requestId == 29) {
            if (currentAliasList != null)
                RequestManager.requestCABoxChannelList(this, currentAliasList);
        }
    }

    @Override
    public void onCancel(int requestId) {

    }

    /**
     * 更新频道的节目单数据
     *
     * @param channelCode channelCode
     * @param pList       pList
     */
    private void updateLeLiveProgramList(String channelCode, List<ProgramInfo> pList, int requestId) {
        Log.d(TAG, "updateLeLiveProgramList(" + channelCode + ", programList, " + RequestManager.requestNames.get(requestId) + ")");
        if (pList != null && !pList.isEmpty()) {
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeZone(mTimeZone);
            SimpleDateFormat dateFormat = mDateFormat;
            for (int i = 0; i < pList.size(); i++) {
                ProgramInfo pi = pList.get(i);
                pi.updatePlayTimeMillis(dateFormat, mCalendar);
            }
            clearProgramInfosByChannelEname(channelCode);
            mLeProgramMap.put(channelCode, pList);
            ChannelInfo channelInfo = getChannelInfoByChannelEname(channelCode);
            if (channelInfo != null) {
                Log.i(TAG, "[update channel's program list]-" + channelInfo.toShortString());
            }
            ChannelInfo currentChannel = getCurrentChannel();
            // 通知播放节目单更新的观察者
            if (currentChannel != null) {
                // 是否是当前正在播放的频道
                if (channelCode.equals(currentChannel.channel_ename)) {
                    notifyProgramListChanged(pList);
                }
            }
        } else {
            Log.w(TAG, "\tNo programList is null or empty!");
        }
        if (!mPeedingChannelList.isEmpty())
            updateProgramList();
    }

    /**
     * Times here are parsed with "yyyy-MM-dd HH:mm" together with today's date string; the pending
     * chain then continues.
     */
    private void updateProgramCCTVInfo(String channelCode, List<ProgramCCTVInfo> pList) {
        if (pList != null && !pList.isEmpty()) {
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeZone(mTimeZone);
            SimpleDateFormat mDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String date = Utilities.getCurrentDateString();
            for (int i = 0; i < pList.size(); i++) {
                ProgramCCTVInfo pi = pList.get(i);
                pi.updatePlayTime(mDateFormat2, mCalendar, date);
            }
        }
        if (!mPeedingChannelList.isEmpty())
            updateProgramList();
    }

    /**
     * Created in a field initializer, so it runs on the Looper of the thread that built this
     * instance. MSG_* codes do their work here, and all other codes go to the observers. Any
     * exception from starting the database load is dropped.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_CHANNEL:
                    try {
                        initChannelFormDB();
                    } catch (Exception e) {
                    }
                    break;
                case MSG_HISTORY_CHANNEL_ADD:
                    addHistoryChannelDB((ChannelInfo) msg.obj);
                    break;
                case MSG_COLLECTION_CHANNEL_ADD:
                    addCollectionChannelDB((String) msg.obj);
                    break;
                case MSG_COLLECTION_CHANNEL_REMOVE:
                    removeColletcionChannelDB((String) msg.obj);
                    break;
                case MSG_UPDATE_CHANNEL:
                    updateChannelDB((List<Channellist>) msg.obj);
                    break;
                case MSG_RESET_REFRESH_CHANNEL_LIST:
                    mRefreshList = true;
                    break;
                case MSG_UPDATE_DEFINED_FLAG:
                    updateDefinedDB();
                    break;
                case MSG_DELETE_DEFINED_FLAG:
                    removeDefinedChannelDB((String) msg.obj);
                    break;
                default:
                    // 频道列表变化的通知
                    notifyChannelListChanged(msg.what, msg.obj);
                    break;
            }
        }
    };
    /**
     * Private message codes 11 to 18, kept clear of the public CHANNEL_* codes 1 to 10.
     */
    private final int MSG_INIT_CHANNEL = 11;

    private final int MSG_HISTORY_CHANNEL_ADD = 12;
    private final int MSG_COLLECTION_CHANNEL_ADD = 13;
    private final int MSG_COLLECTION_CHANNEL_REMOVE = 14;
    private final int MSG_UPDATE_CHANNEL = 15;
    private final int MSG_RESET_REFRESH_CHANNEL_LIST = 16;
    private final int MSG_UPDATE_DEFINED_FLAG = 17;
    private final int MSG_DELETE_DEFINED_FLAG = 18;

    /**
     * addHistoryChannelDB keeps indices 0 to 18 and then adds the new entry at the front, so
     * history holds at most 20 channels.
     */
    private final int MAX_CHANNEL_HISTORY_COUNT = 19;

    /**
     * Keyed by rate; a stream whose rate is already a key is not added again.
     */
    Map<String, StreamInfo> mDefinedStreamMap = new HashMap<>();
    public List<StreamInfo> mDefinedStreamList = new ArrayList<>();
    private DesktopManager mDesktopManager;
    private SimpleDateFormat mDateFormat;

    /**
     * Counts defined streams with this channelEname; updateDefinedChannelDB uses the count for its
     * per-channel limit.
     */
    public int getOneDefinedStreamSize(String channelEname) {
        int total = 0;
        for (StreamInfo info : mDefinedStreamList) {
            if (info.channelEname.equals(channelEname))
                total++;
        }
        return total;
    }

    /**
     * Adds streams up to 500 in total and 6 per channel; a channel that already has 5 accepts one
     * more. A stream's channel is taken from channels by channelEname and added to the lists on
     * its first accepted stream. With nothing accepted, it returns without notifying.
     */
    public void updateDefinedChannelDB(HashMap<String, ChannelInfo> channels, HashMap<String, StreamInfo> streams) {


        if (channels != null && channels.size() > 0) {

            if (streams != null && streams.size() > 0) {
                List<ChannelInfo> addChannels = new ArrayList<>();

                int streamSize = 0;
                Iterator<String> channeliter = channels.keySet().iterator();
                Iterator<String> streamiter = streams.keySet().iterator();

                // Only logs the incoming channels; the additions come from the stream loop below.
                while (channeliter.hasNext()) {
                    ChannelInfo channelInfo = channels.get(channeliter.next());
                    LetvLog.d(TAG, "----all chnnanlName=" + channelInfo.channelName + ";ename=" + channelInfo.channel_ename);
                }

                synchronized (mChannelList) {
                    while (streamiter.hasNext()) {
                        StreamInfo stream = streams.get(streamiter.next());
                        if (mDefinedStreamList.size() >= 500)
                            break;
                        int i = getOneDefinedStreamSize(stream.channelEname);
                        if (!mDefinedStreamMap.containsKey(stream.rate) && i < 6) {
                            LetvLog.d(TAG, "--add---stream.channelEname =" + stream.channelEname + ";size=" + i);
                            mDefinedStreamMap.put(stream.rate, stream);
                            mDefinedStreamList.add(stream);
                            streamSize++;
                            if (!mDefinedMap.containsKey(stream.channelEname)) {
                                LetvLog.d(TAG, "channels add ename=" + stream.channelEname + ";" + mDefinedMap.containsKey(stream.channelEname));
                                ChannelInfo c = channels.get(stream.channelEname);
                                addChannels.add(c);
                                mDefinedMap.put(c.channel_ename, c);
                            }
                        }
                    }
                    LetvLog.d(TAG, "--add---streamSize =" + streamSize);
                    if (streamSize <= 0)
                        return;
                    //更新频道列表
                    mChannelDefined.addAll(addChannels);
                    mChannelList.addAll(addChannels);
                    // Posting these keeps observer calls and the database write on the handler
                    // thread. The current channel's stream list is refreshed because the new
                    // streams may belong to it.
                    mHandler.sendEmptyMessage(CHANNEL_DEFINED_ADD);
                    mHandler.sendEmptyMessage(MSG_UPDATE_DEFINED_FLAG);

                    refreshStream(getCurrentChannelEName());
                    String str = mContext.getString(R.string.program_add_defined_channel);
                    str = String.format(str, streamSize);
                    QSPToast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Removes one stream of a defined channel: the one whose rate matches mChannelMemory,
     * otherwise the first. If it is the channel's only stream, the whole channel is removed
     * everywhere; otherwise the next stream becomes the remembered rate.
     */
    public void deleteDefinedChannelDB(ChannelInfo info) {
        if (info == null || TextUtils.isEmpty(info.channel_ename) || TextUtils.isEmpty(info.sourceId))
            return;
        if (info.sourceId.equals("1111")) {
            LetvLog.d(TAG, " deleteDefinedChannelDB " + info.channelName);
            synchronized (mChannelList) {
                // This list is mCurrentSortedStream, which refreshStream refills further down.
                List<StreamInfo> list = getStreamByChannelEname(info.channel_ename);
                int index = 0;
                if (list != null && list.size() > 0) {

                    String cache = mChannelMemory.get(info.channel_ename);
                    LetvLog.d(TAG, "deleteDefinedChannelDB menory = " + cache + ";list.size()=" + list.size());
                    String str = mContext.getString(R.string.program_reomve_defined_rate);
                    str = String.format(str, info.channelName);
                    //查找缓存在list中的index
                    StreamInfo stream = null;

                    if (!TextUtils.isEmpty(cache)) {
                        for (StreamInfo si : list) {
                            LetvLog.d(TAG, "deleteDefinedChannelDB stream.rate = " + si.rate + ";tv=" + si.tv + ";currentIndex=" + index);
                            if (si.rate != null && si.rate.equals(mChannelMemory.get(info.channel_ename))) {
                                stream = si;
                                break;
                            }
                            index++;
                        }
                    }
                    //没有找到缓存则默认是第一条
                    if (stream == null) {
                        stream = list.get(0);
                        index = 0;
                    }

                    //如果只有一条数据则删除整个频道
                    if (list.size() == 1) {
                        mChannelDefined.remove(info);
                        mChannelList.remove(info);
                        mDefinedMap.remove(info.channel_ename);
                        for (int i = mChannelHistorys.size() - 1; i >= 0; i--) {
                            ChannelInfo cc = mChannelHistorys.get(i);
                            if (cc.channel_ename != null && cc.channel_ename.equals(info.channel_ename)) {
                                mChannelHistorys.remove(cc);
                            }
                        }
                        for (int i = mChannelCollections.size() - 1; i >= 0; i--) {
                            ChannelInfo cc = mChannelCollections.get(i);
                            if (cc.channel_ename != null && cc.channel_ename.equals(info.channel_ename)) {
                                mChannelCollections.remove(cc);
                            }
                        }


                        mDefinedStreamList.remove(stream);
                        mDefinedStreamMap.remove(stream.rate);
                        mHandler.sendEmptyMessage(CHANNEL_DEFINED_DELET);
                        Message msg = new Message();
                        msg.what = MSG_DELETE_DEFINED_FLAG;
                        // Quoted as "'id'" because removeDefinedChannelDB and
                        // removeColletcionChannelDB strip single quotes from each comma-separated
                        // item.
                        msg.obj = "'" + info.channelId + "'";
                        mHandler.sendMessage(msg);
                        removeColletcionChannel("'" + info.channel_ename + "'");
                    } else {

                        // The next stream wraps around. With 3 streams, removing index 2 picks
                        // index 0, and removing index 0 picks index 1.
                        StreamInfo local = null;
                        if (index == list.size() - 1)
                            local = list.get(0);
                        else
                            local = list.get(index + 1);

                        //有多条数据则替换码流
                        mDefinedStreamList.remove(stream);
                        mDefinedStreamMap.remove(stream.rate);
                        ContentResolver resolver = mContext.getContentResolver();

                        resolver.delete(LetvlivelistProvider.DEFINED_STREAMS_URI,
                                "rate in ( ? )", new String[]{String.valueOf(stream.rate)});

                        ContentValues values = new ContentValues(1);

                        LetvLog.d("SetingView", "nextrate = " + local.rate);
                        values.put("memory", local.rate);
                        resolver.update(LetvlivelistProvider.CHANNEL_MEMORY_URI, values,
                                "channel_ename=?", new String[]{info.channel_ename});
                        //重新设置缓存
                        mChannelMemory.put(info.channel_ename, local.rate);


                        // The new rate is stored in memory, in the CHANNEL_MEMORY_URI row and in
                        // preferences, so all three agree.
                        mPrefs.edit().putString("pref_key_stream_rate", local.rate).commit();

                        refreshStream(info.channel_ename);
                        mHandler.sendEmptyMessage(CHANNEL_DEFINED_SOURCE_DELET);
                        String tep = mContext.getString(R.string.program_reomve_defined_rate);
                        // This message names the stream by its 1-based position, while the
                        // whole-channel case keeps the channel name.
                        tep = String.format(tep, mContext.getString(R.string.channel_defined_stream) + (index + 1));
                        str = tep;
                    }

                    QSPToast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 删除全部自定义台
     */
    public void deleteAllDefinedChannelDB() {
        int count = getChannelCount("5");
        String name = getCurrentChannel().channelName;
        LetvLog.d(TAG, " deleteAllDefinedChannelDB total=" + count);

        synchronized (mChannelList) {
            //遍历全部频道
            StringBuffer sb = new StringBuffer();
            // Loops run backwards so remove() doesn't shift entries not yet visited. The buffer
            // builds text like "'a','b',".
            for (int i = mChannelList.size() - 1; i >= 0; i--) {
                ChannelInfo info = mChannelList.get(i);
                if (info.sourceId != null && info.sourceId.equals("1111")) {
                    sb.append("'" + info.channel_ename + "',");
                    mChannelList.remove(info);
                }
            }

            for (int i = mChannelHistorys.size() - 1; i >= 0; i--) {
                ChannelInfo info = mChannelHistorys.get(i);
                if (info.sourceId != null && info.sourceId.equals("1111")) {
                    mChannelHistorys.remove(info);
                }
            }
            for (int i = mChannelCollections.size() - 1; i >= 0; i--) {
                ChannelInfo info = mChannelCollections.get(i);
                if (info.sourceId != null && info.sourceId.equals("1111")) {
                    mChannelCollections.remove(info);
                }
            }

            mDefinedStreamMap.clear();
            mDefinedStreamList.clear();
            mDefinedMap.clear();
            mChannelDefined.clear();

            mHandler.sendEmptyMessage(CHANNEL_DEFINED_DELET);
            String str = sb.toString();
            // With one ename "x", the buffer "'x'," has length 4 and becomes "'x'" once the
            // trailing comma is cut. An empty buffer sends nothing.
            if (str != null && str.length() > 2) {
                Message msg = new Message();
                msg.what = MSG_DELETE_DEFINED_FLAG;
                msg.obj = str.substring(0, str.length() - 1);
                mHandler.sendMessage(msg);
                removeColletcionChannel(str.substring(0, str.length() - 1));
            }
        }
        String tep = mContext.getString(R.string.program_reomve_defined);
        tep = String.format(tep, name, count);
        QSPToast.makeText(mContext, tep, Toast.LENGTH_SHORT).show();
    }


    /**
     * 判断频道是否是自定义台
     *
     * @param info info
     * @return boolean
     */
    public boolean isDefinedChannel(ChannelInfo info) {
        if (info == null)
            return false;
        if (info.sourceId != null && info.sourceId.equals("1111"))
            return true;
        return false;
    }

    /**
     * 更新频道列表
     *
     * @param list list
     */
    public void updateChannelList(final List<Channellist> list) {
        new Thread() {
            @Override
            public void run() {
                updateChannelDB(list);
            }
        }.start();


    }

    /**
     * 更新数据库
     *
     * @param list list
     */
    final void updateChannelDB(final List<Channellist> list) {

        new Thread() {
            @Override
            public void run() {
                synchronized (mChannelList) {
                    String currentEname = getCurrentChannelEName();
                    mChannelList.clear();
                    mChannelList.addAll(fromChannellist(list));
                    mChannelList.addAll(mChannelDefined);
                    mCurrentChannelIndex = getIndexOfChannelInfoWithEName(currentEname, "10");
                }
                //发通知更新频道列表
                mHandler.sendEmptyMessage(CHANNEL_ALL_INT);
            }
        }.start();
    }

    /**
     * On a worker thread, sets the channelEname column of each defined stream row, matched by
     * rate.
     */
    public void updateDefinedDB() {
        new Thread() {
            @Override
            public void run() {
                LetvLog.d(TAG, "updateDefinedChannelFlagDB == " + mDefinedStreamList.size());
                ContentResolver resolver = mContext.getContentResolver();
                for (StreamInfo info : mDefinedStreamList) {
                    LetvLog.d(TAG, "updateDefinedChannelFlagDB == " + info.channelEname + "; rate=" + info.rate);
                    ContentValues values = new ContentValues(1);
                    values.put("channelEname", info.channelEname);
                    resolver.update(LetvlivelistProvider.DEFINED_STREAMS_URI, values,
                            "rate=?", new String[]{String.valueOf(info.rate)});
                }
            }
        }.start();
    }

    /**
     * Rewrites the stored defined data on the caller's thread. All channel rows with sourceId 1111
     * are deleted and reinserted, with channelId holding the ename. All stream rows with rate_type
     * 1111 are then replaced from mDefinedStreamList. Does nothing when there are no defined
     * channels.
     */
    public void addDefinedChannelToDatabase() {
        synchronized (mChannelDefined) {
            if (mChannelDefined == null || mChannelDefined.size() <= 0)
                return;
            ContentResolver resolver = mContext.getContentResolver();
            int rows = resolver.delete(LetvlivelistProvider.CHANNELS_URI, "sourceId = 1111 ", null);
            LetvLog.d(TAG, "---addDefinedChannelToDatabase -delete count = " + rows + "; need insert count = " + mChannelDefined.size());


            int size = mChannelDefined.size();
            for (int i = 0; i < size; i++) {
                // Size is read again on each pass, so a list that shrinks during the loop ends the
                // writes early.
                int currentSize = mChannelDefined.size();
                if (i < currentSize) {
                    if (currentSize <= 0)
                        break;

                    ChannelInfo channelInfo = mChannelDefined.get(i);
                    ContentValues values = new ContentValues();
                    values.put("streamUrl", channelInfo.streamUrl);
                    values.put("channelName", channelInfo.channelName);
                    values.put("channel_ename", channelInfo.channel_ename);
                    values.put("sourceId", channelInfo.sourceId);
                    values.put("channelId", channelInfo.channel_ename);
                    values.put("category", channelInfo.channelClass);
                    values.put("memory", mChannelMemory.get(channelInfo.channel_ename));
                    resolver.insert(LetvlivelistProvider.CHANNELS_URI, values);
                }
            }

            rows = resolver.delete(LetvlivelistProvider.DEFINED_STREAMS_URI, "rate_type = 1111 ", null);
            LetvLog.d(TAG, "---addDefinedChannelToDatabase -delete streamCount = " + rows + "; need insert streamCount = " + mDefinedStreamMap.size());
            size = mDefinedStreamList.size();
            for (int i = 0; i < size; i++) {
                int currentSize = mDefinedStreamList.size();
                if (i < currentSize) {
                    if (currentSize <= 0)
                        return;

                    StreamInfo streamInfo = mDefinedStreamList.get(i);
                    ContentValues values = new ContentValues();
                    values.put("rate_type", streamInfo.rate_type);
                    values.put("rate", streamInfo.rate);
                    values.put("channelEname", streamInfo.channelEname);
                    values.put("tv", streamInfo.tv);
                    resolver.insert(LetvlivelistProvider.DEFINED_STREAMS_URI, values);
                }
            }
        }
    }


    /**
     * 添加频道到频道历史列表
     *
     * @param channelInfo channelInfo
     */
    public void addHistoryChannel(ChannelInfo channelInfo) {
        Message msg = new Message();
        msg.what = MSG_HISTORY_CHANNEL_ADD;
        msg.obj = channelInfo;
        mHandler.sendMessage(msg);
    }

    /**
     * On a worker thread, removes entries past the limit and older copies with the same ename,
     * then puts the channel first. CHANNEL_HISTORY_INT then goes back through the handler to the
     * observers.
     */
    final void addHistoryChannelDB(final ChannelInfo channelInfo) {

        new Thread() {
            @Override
            public void run() {
                synchronized (mChannelHistorys) {
                    for (int i = mChannelHistorys.size() - 1; i >= 0; i--) {
                        if (i >= MAX_CHANNEL_HISTORY_COUNT)
                            mChannelHistorys.remove(i);
                        else if (mChannelHistorys.get(i).channel_ename.equals(channelInfo.channel_ename))
                            mChannelHistorys.remove(i);
                    }
                    mChannelHistorys.add(0, channelInfo);
                }
                mHandler.sendEmptyMessage(CHANNEL_HISTORY_INT);
            }
        }.start();
    }

    /**
     * 添加频道到频道收藏列表
     *
     * @param channel channel
     */
    public void addCollectionChannel(String channel) {
        synchronized (mChannelCollections) {
            for (ChannelInfo channelInfo : mChannelCollections) {
                if (channelInfo.channelId != null && channelInfo.channelId.equals(channel))
                    return;
            }

        }
        Message msg = new Message();
        msg.what = MSG_COLLECTION_CHANNEL_ADD;
        msg.obj = channel;
        mHandler.sendMessage(msg);
    }

    final void addCollectionChannelDB(final String channel) {

        new Thread() {
            @Override
            public void run() {
                synchronized (mChannelCollections) {
                    for (ChannelInfo channelInfo : mChannelList) {
                        if (channelInfo.channelId != null && channelInfo.channelId.equals(channel)) {
                            mChannelCollections.add(channelInfo);
                        }
                    }
                }
                mHandler.sendEmptyMessage(CHANNEL_COLLECTION_INT);
            }
        }.start();
    }

    /**
     * 把频道从频道收藏列表移除
     *
     * @param channel channel
     */
    public void removeColletcionChannel(String channel) {
        Message msg = new Message();
        msg.what = MSG_COLLECTION_CHANNEL_REMOVE;
        msg.obj = channel;
        mHandler.sendMessage(msg);
    }


    /**
     * "'a','b'" splits into "'a'" and "'b'", which become "a" and "b" once the quotes are
     * stripped.
     */
    private static boolean listContainsId(String list, String id) {
        for (String item : list.split(",")) {
            if (item.replace("'", "").equals(id))
                return true;
        }
        return false;
    }

    /**
     * The argument may be a comma-joined quoted list; any entry whose channelId equals one of its
     * items is removed.
     */
    final void removeColletcionChannelDB(final String channel) {

        new Thread() {
            @Override
            public void run() {
                synchronized (mChannelCollections) {
                    // Iterates backwards so remove(i) doesn't skip the entry that moves into slot
                    // i.
                    for (int i = mChannelCollections.size() - 1; i >= 0; i--) {
                        ChannelInfo info = mChannelCollections.get(i);
                        if (info.channelId != null && listContainsId(channel, info.channelId)) {
                            mChannelCollections.remove(i);
                        }
                    }
                }
                mHandler.sendEmptyMessage(CHANNEL_COLLECTION_INT);
            }
        }.start();
    }

    /**
     * On a worker thread, deletes for each quoted item the channel rows whose channelId equals it
     * and the stream rows whose channelEname equals it. This works because
     * addDefinedChannelToDatabase stores the ename in channelId. A null argument does nothing.
     */
    final void removeDefinedChannelDB(final String channel) {

        new Thread() {
            @Override
            public void run() {
                if (channel == null)
                    return;

                ContentResolver resolver = mContext.getContentResolver();
                // 参数是用逗号分隔、带引号的频道列表
                for (String item : channel.split(",")) {
                    String value = item.replace("'", "");
                    resolver.delete(LetvlivelistProvider.CHANNELS_URI, "channelId=?", new String[]{value});
                    resolver.delete(LetvlivelistProvider.DEFINED_STREAMS_URI, "channelEname=?", new String[]{value});
                }
            }
        }.start();
    }

    /**
     * Maps known rate strings to label resources; "5000" gives the 4K label. Null or unknown rates
     * fall back to the SD label.
     */
    final String rateToName(String rate) {
        if (rate != null) {
            if ("1800".equals(rate)) {
                return mContext.getString(R.string.channel_hd);
            } else if ("1300".equals(rate)) {
                return mContext.getString(R.string.channel_sd);
            } else if ("800".equals(rate)) {
                return mContext.getString(R.string.channel_std);
            } else if ("6000".equals(rate) || "5000".equals(rate) || "3000".equals(rate)) {
                return mContext.getString(R.string.channel_4k);
            }
        }
        return mContext.getString(R.string.channel_sd);
    }

    /**
     * On a worker thread, seeds the full and collection lists with the default channel. It then
     * loads defined streams and the remembered rates, and posts CHANNEL_ALL_INT. Channels
     * themselves arrive later through setChannelList or updateChannelDB.
     */
    final void initChannelFormDB() {

        new Thread() {
            @Override
            public void run() {
                synchronized (mChannelList) {
                    mChannelList.add(mDefaultChannel);
                    mChannelCollections.add(mDefaultChannel);
                    ContentResolver resolver = mContext.getContentResolver();
                    Cursor rateCursor = resolver.query(LetvlivelistProvider.DEFINED_STREAMS_URI, null, null, null, null);
                    if (rateCursor != null) {
                        while (rateCursor.moveToNext()) {
                            StreamInfo streamInfo = new StreamInfo();
                            // If a column read fails, the error is logged and the partly filled
                            // StreamInfo is still stored.
                            try {
                                streamInfo.rate = rateCursor.getString(rateCursor.getColumnIndex("rate"));
                                streamInfo.channelEname = rateCursor.getString(rateCursor.getColumnIndex("channelEname"));
                                streamInfo.rate_type = rateCursor.getString(rateCursor.getColumnIndex("rate_type"));
                                streamInfo.rate_name = rateToName(streamInfo.rate);
                                streamInfo.tv = rateCursor.getString(rateCursor.getColumnIndex("tv"));
                            } catch (Exception e) {
                                LetvLog.d(TAG, "initstreamFormDB: Exception = " + e);
                            }
                            mDefinedStreamMap.put(streamInfo.rate, streamInfo);
                            mDefinedStreamList.add(streamInfo);
                        }
                        rateCursor.close();
                    }

                    /*查询当前频道缓存list*/
                    Cursor c = resolver.query(LetvlivelistProvider.CHANNEL_MEMORY_URI, null, "memory not null ", null, null);
                    if (c != null) {
                        while (c.moveToNext()) {
                            mChannelMemory.put(c.getString(c.getColumnIndex("channel_ename")), c.getString(c.getColumnIndex("memory")));
                        }
                        c.close();
                    }
                }
                mHandler.sendEmptyMessage(CHANNEL_ALL_INT);
            }
        }.start();

    }


    /**
     * Wraps each ChannelInfo in a new Channellist; fromChannellist below unwraps them.
     */
    final List<Channellist> toChannellist(List<ChannelInfo> infos) {
        List<Channellist> list = new ArrayList<>();
        for (ChannelInfo channelInfo : infos) {
            Channellist channel = new Channellist(new ChannelsJson());
            channel.channel = channelInfo;
            list.add(channel);
        }
        return list;
    }

    final List<ChannelInfo> fromChannellist(List<Channellist> channellist) {
        List<ChannelInfo> list = new ArrayList<>();
        for (Channellist channel : channellist) {
            list.add(channel.channel);
        }
        return list;
    }

    /**
     * Placeholder channel shown when no list is loaded. Its sourceId is "2", so while it is in
     * mChannelList its name is sent in the CA box alias batches and it joins the pending guide
     * queue.
     */
    private void initDefaultChannel() {
        final String name = mContext.getString(R.string.default_channel_check_network);

        mDefaultChannel = new ChannelInfo(name, "1",
                "http://live.gslb.letv.com/gslb?stream_id=cctv1&tag=live&ext=m3u8&sign=live_tv", "cctv1");
        mDefaultChannel.id = "1";
        mDefaultChannel.channelId = "133";
        mDefaultChannel.channelClass = "11";
        mDefaultChannel.sourceId = "2";
        mDefaultChannel.watermarkUrl = "";
        mDefaultChannel.channelName = name;
        mDefaultChannel.ch = "";
        mDefaultChannel.epg_url = "http://www.tvmao.com/servlet/EPGData?c=CCTV1&d=0&v=letv&pwd=EPG_PASSWORD";
    }

    /**
     * Builds a list holding one rate-"800" stream for the default ename; getStreamByChannelEname
     * calls this again when that list is found empty.
     */
    private void initDefaultStream() {

        mDefaultStream = new ArrayList<>();

        StreamInfo stream3 = new StreamInfo();
        stream3.id = "1";
        stream3.channelEname = "cctv1";
        stream3.channel_id = "133";
        stream3.rate = "800";
        stream3.rate_type = "flv_1000";
        stream3.rate_name = "标清";
        stream3.stream_name = "cctv1";
        stream3.shield = "0";
        stream3.tv = "http://live.gslb.letv.com/gslb?stream_id=cctv1&tag=live&ext=m3u8&sign=live_tv";
        stream3.pc = "http://live.gslb.letv.com/gslb?stream_id=cctv1&tag=live&ext=xml";

        mDefaultStream.add(stream3);
    }

    /**
     * 获取当前的播放信息
     */
    public ProgramData getCurrentProgramData() {
        ProgramData program_data = null;
        ChannelInfo info = this.getCurrentChannel();
        String channel_ename = info.channel_ename;
        if (channel_ename != null) {
            ProgramInfo current = getCurrentProgramInfoByChannelEname(channel_ename);
            if (current != null) {
                program_data = current.toData();
            }
            if (program_data == null) {
                program_data = getCurrentProgramData(getCurrentProgramListEx());
            }
        }
        return program_data;
    }

    /**
     * 获取下一个节目信息
     */
    public ProgramData getNextProgramData() {
        ProgramData program_data = null;
        ChannelInfo info = this.getCurrentChannel();
        String channel_ename = info.channel_ename;
        if (channel_ename != null) {
            ProgramInfo next = getNextProgramInfo();
            if (next != null) {
                program_data = next.toData();
            }
            if (program_data == null) {
                List<ProgramData> pdList = getCABoxProgramListByEname(channel_ename);
                program_data = getNextProgramData(pdList);
            }
        }
        return program_data;
    }

    /**
     * 返回当前节目信息
     */
    public ProgramInfo getCurrentProgramInfo() {
        ChannelInfo channel = getCurrentChannel();
        return getCurrentProgramInfoByChannelEname(channel.channel_ename);
    }


    /**
     * The CA box guide wins when the ename has one. The Le guide is checked only when no CA box
     * list exists, not when a CA box list just has no current program.
     */
    public ProgramData getCurrentProgramByEname(String channelEname) {
        Log.d(TAG, "getCurrentProgramByEname(" + channelEname + ")");
        List<CABoxProgramInfo> cpList = mCABoxProgramMap.get(channelEname);
        if (cpList != null) {
            List<ProgramData> pdList = new ArrayList<ProgramData>();
            for (CABoxProgramInfo cpi : cpList) {
                pdList.add(cpi.toData());
            }
            ProgramData pd = getCurrentProgramData(pdList);
            if (pd != null) return pd;
            else Log.i(TAG, "No current cabox program!");
        } else {
            Log.i(TAG, "No current cabox programList!");
            ProgramInfo pi = getCurrentProgramInfoByChannelEname(channelEname);
            if (pi != null) return pi.toData();
            else Log.i(TAG, "No current lelive program!");
        }
        return null;
    }

    public ProgramInfo getCurrentProgramInfoByChannelEname(String eName) {
        Log.d(TAG, "getCurrentProgramInfoByChannelEname(" + eName + ")");
        List<ProgramInfo> programList = getFiltedProgramList(eName);
        return programList != null && programList.size() != 0 ? getCurrentProgramInfo(programList) : null;
    }

    /**
     * 从节目单中获取当前正在播放的节目
     *
     * @param programList programList
     * @return ProgramData ProgramData
     */
    private ProgramData getCurrentProgramData(List<ProgramData> programList) {

        Log.d(TAG, "getCurrentProgramData(programList: " + (programList != null ? "size() = " + programList.size() : "") + ")");
        ProgramData programInfo = null;
        long curtimeMillis = TimeUtils.calendar.getTimeInMillis();
        if (programList != null && programList.size() != 0) {
            int count = programList.size();
            int index = count / 2;
            ProgramData langPro = programList.get(index);
            if (curtimeMillis > langPro.beginTimeMs) {// 此时开始时间在当前时间之前
                for (int i = index; i < count; i++) {
                    ProgramData pi = programList.get(i);
                    if (pi.endTimeMs > curtimeMillis) {// 判断当前时间在开播时间和结束时间之间
                        programInfo = pi;
                        break;
                    } else if (pi.beginTimeMs > curtimeMillis) {
                        programInfo = programList.get(i - 1);
                        break;
                    }
                }
            } else if (curtimeMillis < langPro.beginTimeMs) {
                for (int i = index; i >= 0; i--) {
                    ProgramData pi = programList.get(i);
                    if (pi.beginTimeMs < curtimeMillis) {
                        programInfo = pi;
                        break;
                    }
                }
            } else {
                programInfo = langPro;
            }
        }
        return programInfo;
    }

    /**
     * Same middle start. In the forward case, the program containing now gives the one after it
     * (null at the end), and a gap gives the entry starting after now. The backward case gives the
     * entry after the first one starting before now. An exact middle match gives the middle entry
     * plus one.
     */
    private ProgramData getNextProgramData(List<ProgramData> programList) {

        long curtimeMillis = TimeUtils.calendar.getTimeInMillis();
        if (programList != null && programList.size() != 0) {
            int count = programList.size();
            int index = count / 2;
            ProgramData langPro = programList.get(index);
            if (curtimeMillis > langPro.beginTimeMs) {// 此时开始时间在当前时间之前
                for (int i = index; i < count; i++) {
                    ProgramData pi = programList.get(i);
                    if (pi.endTimeMs > curtimeMillis) {// 判断当前时间在开播时间和结束时间之间

                        return i + 1 < count ? programList.get(i + 1) : null;

                    } else if (pi.beginTimeMs > curtimeMillis) {

                        return programList.get(i);

                    }
                }
            } else if (curtimeMillis < langPro.beginTimeMs) {
                for (int i = index; i >= 0; i--) {
                    ProgramData pi = programList.get(i);
                    if (pi.beginTimeMs < curtimeMillis) {

                        return programList.get(i + 1);

                    }
                }
            } else
                return index + 1 < count ? programList.get(index + 1) : null;

        }
        return null;
    }

    /**
     * 从节目单中获取当前正在播放的节目
     *
     * @param programList programList
     * @return ProgramInfo ProgramInfo
     */
    private ProgramInfo getCurrentProgramInfo(List<ProgramInfo> programList) {
        Log.d(TAG, "getCurrentProgramInfo(programList: " + (programList != null ? "size() = " + programList.size() : "") + ")");

        ProgramInfo programInfo = null;

        long curtimeMillis = TimeUtils.calendar.getTimeInMillis();
        if (programList != null && programList.size() != 0) {
            int count = programList.size();
            int index = count / 2;
            ProgramInfo langPro = programList.get(index);
            if (curtimeMillis > langPro.playTimeMillis) {// 此时开始时间在当前时间之前
                for (int i = index; i < count; i++) {
                    ProgramInfo pi = programList.get(i);
                    if (!TextUtils.isEmpty(pi.endTime) && pi.endtimeMillis > curtimeMillis) {// 判断当前时间在开播时间和结束时间之间
                        programInfo = pi;
                        break;
                    } else if (pi.playTimeMillis > curtimeMillis) {
                        programInfo = programList.get(i - 1);
                        break;
                    }
                }
            } else if (curtimeMillis < langPro.playTimeMillis) {
                for (int i = index; i >= 0; i--) {
                    ProgramInfo pi = programList.get(i);
                    if (pi.playTimeMillis < curtimeMillis) {
                        programInfo = pi;
                        break;
                    }
                }
            } else {
                programInfo = langPro;
            }
        }
        return programInfo;
    }

    /**
     * Reads the current channel's stored Le list straight from the map and runs the same search on
     * it.
     */
    public ProgramInfo getCurrentProgramFromAll() {
        String channle = getCurrentChannel().channel_ename;
        List<ProgramInfo> result = null;
        synchronized (mLeProgramMap) {
            if (!TextUtils.isEmpty(channle)) {
                result = mLeProgramMap.get(channle);
            }
        }
        return (result != null && result.size() != 0) ? getCurrentProgramInfo(result) : null;
    }

    /**
     * @return int int
     */
    public int getCurrentProgramInfoPosition() {
        List<ProgramInfo> pList = getFiltedCurrentProgramList();
        int index = -1;
        if (pList != null && pList.size() != 0) {
            ProgramInfo programInfo = getCurrentProgramInfo();
            for (int i = 0; i < pList.size(); i++) {
                if (pList.get(i) == programInfo)
                    index = i;
            }
        }
        if (index == -1)
            return getCurrentProgramDataPosition();
        return index;
    }

    /**
     * @return int int
     */
    public int getCurrentProgramDataPosition() {
        List<ProgramData> pList = getCurrentProgramListEx();
        int index = -1;
        if (pList != null && pList.size() != 0) {
            ProgramData programInfo = getCurrentProgramData();
            if (programInfo != null) {
                for (int i = 0; i < pList.size(); i++) {
                    if (pList.get(i).title == programInfo.title)
                        return i;
                }
            }

        }
        return index;
    }

    /**
     * @return ProgramInfo ProgramInfo
     */
    public ProgramInfo getNextProgramInfo() {
        ProgramInfo programInfo = null;
        long curtimeMillis = TimeUtils.calendar.getTimeInMillis();
        List<ProgramInfo> programList = this.getFiltedCurrentProgramList();
        if (programList != null && programList.size() != 0) {
            int count = programList.size();
            int index = count / 2;
            ProgramInfo langPro = programList.get(index);
            if (curtimeMillis > langPro.playTimeMillis) {// 此时开始时间在当前时间之前
                for (int i = index; i < count; i++) {
                    ProgramInfo pi = programList.get(i);
                    if (pi.playTimeMillis > curtimeMillis) {
                        programInfo = pi;
                        break;
                    }
                }
            } else if (langPro.playTimeMillis > curtimeMillis) {
                for (int i = index; i >= 0; i--) {
                    ProgramInfo pi = programList.get(i);
                    if (pi.playTimeMillis < curtimeMillis) {
                        programInfo = programList.get(i + 1);
                        break;
                    }
                }
            } else {
                programInfo = programList.get(index + 1);
            }
        }
        return programInfo;
    }

    /**
     * Maps every channel ename to its current Le program title, or to the no-program string.
     */
    public HashMap<String, String> getCurrentProgramInfoOfEachChannel() {
        List<ChannelInfo> channelList = mChannelList;
        HashMap<String, String> programWithChannelName = new HashMap<>();
        for (int i = 0; i < channelList.size(); i++) {
            String channel_ename = channelList.get(i).channel_ename;
            ProgramInfo proInfo = getCurrentProgramInfoByChannelEname(channel_ename);
            if (proInfo == null) {
                programWithChannelName.put(channel_ename, mContext.getString(R.string.program_no_program));
            } else {
                String proName = proInfo.getTitle();
                programWithChannelName.put(channel_ename, proName);
            }
        }

        return programWithChannelName;
    }

    public void setJumpChannel(String jumpChannel) {
        mJumpChannel = jumpChannel;
    }

    public String getJumpChannel() {
        return mJumpChannel;
    }

    public int getRealPlayedChannelIndex() {
        return mRealPlayedChannelIndex;
    }

    public void setRealPlayedChannelIndex(int index) {
        mRealPlayedChannelIndex = index;
    }

    /**
     * Same 1-based bounds rule as getCurrentChannel, using the separately tracked played index.
     */
    public ChannelInfo getRealPlayedChannelInfo() {
        if (mRealPlayedChannelIndex > 0 && mRealPlayedChannelIndex <= (mChannelList.size()))
            return mChannelList.get(mRealPlayedChannelIndex - 1);
        return mDefaultChannel;
    }

    /**
     * Returns the 1-based position of the first channel whose numericKeys parses to controlCode,
     * or 0 for no match. Keys that don't parse count as 0, so a code of 0 matches the first such
     * channel.
     */
    public int getIndexFromControlCode(int controlCode) {
        if (mChannelList == null || mChannelList.size() == 0) {
            return 0;
        } else {
            for (int i = 0, count = mChannelList.size(); i < count; i++) {
                int index = 0;
                try {
                    index = Integer.parseInt(mChannelList.get(i).numericKeys);
                } catch (Exception e) {
                }
                if (controlCode == index) {
                    return i + 1;
                }
            }
            return 0;
        }
    }

    /**
     * Uses the current channel's numericKeys; a missing, unparsable or zero key falls back to the
     * channel's 1-based index. For example, index 3 with an empty key gives 3.
     */
    public int getCurrentChannelControlCode() {
        int currentChannelIndex = getCurrentChannelIndex("10");
        int numericKeys = currentChannelIndex;
        if (mChannelList == null || mChannelList.size() == 0) {
            numericKeys = currentChannelIndex;
        } else {
            try {
                numericKeys = Integer.parseInt(mChannelList.get(currentChannelIndex - 1).numericKeys);
            } catch (Exception e) {
                numericKeys = 0;
            }
            if (numericKeys == 0) {
                numericKeys = currentChannelIndex;
            }
        }
        return numericKeys;
    }

    public boolean isCollectionChannel(String channelId) {
        if (!TextUtils.isEmpty(channelId)) {
            for (ChannelInfo info : mChannelCollections) {
                if (info.channelId != null && info.channelId.equals(channelId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Always returns null.
     */
    public ProgramCCTVInfo getCurrentProgramCCTVInfoByChannelId(String channelId) {
        return null;
    }

    /**
     * 获取正在播放的回看电视节目
     */
    private ProgramCCTVInfo getCurrentCCTVProgram(List<ProgramCCTVInfo> programList) {
        ProgramCCTVInfo pi = null;
        long currTime = TimeUtils.calendar.getTimeInMillis();
        if (programList != null && programList.size() != 0) {
            int count = programList.size();
            int index = count / 2;
            pi = programList.get(index);
            if (currTime > pi.playTimeMillis) {
                for (int i = index; i < count; i++) {// 此时开播时间在当前时间之前
                    ProgramCCTVInfo pci = programList.get(i);
                    if (pci.playTimeMillis > currTime) {
                        pi = programList.get(i - 1);
                        break;
                    }
                }
            } else if (currTime < pi.playTimeMillis) {
                for (int i = index; i >= 0; i--) {
                    ProgramCCTVInfo pci = programList.get(i);
                    if (pci.playTimeMillis < currTime) {
                        pi = programList.get(i);
                        break;
                    }
                }
            }
        }
        return pi;
    }

    /**
     * True when no current stream has a lower numeric rate. With streams 800 and 1300, "800" gives
     * true and "1300" gives false. An empty list or a rate that doesn't parse also gives true.
     */
    public boolean isLowestRateOnCurrentChannel(String rate) {
        synchronized (mCurrentSortedStream) {
            if (mCurrentSortedStream.size() > 0) {
                try {
                    int intRate = Integer.parseInt(rate);
                    for (StreamInfo ic : mCurrentSortedStream) {
                        int csr = Integer.parseInt(ic.rate);
                        if (intRate > csr)
                            return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    /**
     * Returns the rate or label of the entry just before the match in the current stream order. A
     * missing rate, or a rate in the first entry, comes back unchanged.
     */
    public String getLowerStreamOnCurrentChannel(String rate, boolean returnName) {
        synchronized (mCurrentSortedStream) {
            if (mCurrentSortedStream.size() > 0) {
                for (int i = 0; i < mCurrentSortedStream.size(); i++) {
                    if (rate.equals(mCurrentSortedStream.get(i).rate) && i > 0) {
                        if (returnName)
                            return mCurrentSortedStream.get(i - 1).rate_name;
                        else
                            return mCurrentSortedStream.get(i - 1).rate;
                    }
                }
            }
            return rate;
        }
    }

    /**
     * Matches history entries by channelId; each entry is expected to have one.
     */
    public boolean isHistoryChannel(String channelId) {
        for (ChannelInfo info : mChannelHistorys) {
            if (info.channelId.equals(channelId))
                return true;
        }
        return false;
    }

    /**
     * Decided by the ename ending in "letv_4K"; the 1080P check below works the same way with
     * "letv_1080P".
     */
    public boolean isCurrentPlay4kChannel() {
        ChannelInfo info = getCurrentChannel();
        return info != null && !TextUtils.isEmpty(info.channel_ename) && info.channel_ename.endsWith("letv_4K");
    }

    public boolean isCurrentPlay1080pChannel() {
        ChannelInfo info = getCurrentChannel();
        return info != null && !TextUtils.isEmpty(info.channel_ename) && info.channel_ename.endsWith("letv_1080P");
    }

    /**
     * Clears and drops the lists and observers, and cancels queued internal messages and CHANNEL_*
     * notifications. The defined-channel messages 17 and 18 are left in the queue.
     */
    public void release() {
        mChannelList.clear();
        mChannelList = null;

        mChannelCollections.clear();
        mChannelCollections = null;

        mChannelHistorys.clear();
        mChannelHistorys = null;

        mchannelObservers.clear();
        mchannelObservers = null;

        mProgramObservers.clear();
        mProgramObservers = null;

        mRefreshList = true;

        mHandler.removeMessages(MSG_INIT_CHANNEL);

        mHandler.removeMessages(MSG_COLLECTION_CHANNEL_ADD);
        mHandler.removeMessages(MSG_COLLECTION_CHANNEL_REMOVE);

        mHandler.removeMessages(MSG_HISTORY_CHANNEL_ADD);
        mHandler.removeMessages(MSG_UPDATE_CHANNEL);
        mHandler.removeMessages(MSG_RESET_REFRESH_CHANNEL_LIST);
        // CHANNEL_ALL_CHANGED through CHANNEL_DEFINED_SOURCE_DELET covers codes 1 to 10.
        for (int what = CHANNEL_ALL_CHANGED; what <= CHANNEL_DEFINED_SOURCE_DELET; what++)
            mHandler.removeMessages(what);
    }
}
