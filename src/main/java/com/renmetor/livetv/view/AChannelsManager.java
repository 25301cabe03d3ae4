/*
 * Keeps one shared list of live TV channels: an ordered list of names plus a map from name to
 * channel data, both inherited. The list is filled from the cached file channel.list, or from a
 * network request whose items are parsed on a background thread, saved back to the cache and
 * followed by requests for current programs. init starts the cache load; only a failed load
 * triggers requestChannels, whose answer arrives in onResponseChannels. attach must run before
 * init or any observer call, because it sets the context, preferences, observer lists, default
 * channel and request queue. Loading and parsing lock on the manager instance, and custom channels
 * are also rewritten to a separate custom file whenever they change.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.badoo.mobile.util.WeakHandler;
import com.letv.channels.v0.ChannelEntry;
import com.letv.channels.v0.ChannelsV0ListItem;
import com.letv.channels.v0.OnResponseChannelsV0;
import com.renmetor.launcher.LastEname;
import com.renmetor.launcher.VolleyUtil;
import com.renmetor.launcher.desktop.DesktopManager;
import com.renmetor.launcher.desktop.live.channels.AChannelsUtil;
import com.renmetor.launcher.desktop.live.channels.ChannelDbHelper;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.renmetor.lib.common.PerfUtil;
import com.altetro.alibs.aaf.ContextUtil;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.log.ActivityLog;
import com.altetro.jlibs.log.ActivityQueue;
import com.altetro.live.ChannelsConst;
import com.altetro.live.ChannelsManager;
import com.altetro.live.CustomChannelsManager;
import com.altetro.live.IChannelsSerializer;
import com.altetro.live.OnChannelsLoad;
import com.altetro.live.OnChannelsSave;
import com.altetro.live.Util.ChannelUtil;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.CustomChannel;
import com.altetro.live.data.StreamData;
import com.altetro.live.data.TVChannelData;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Acts as the callback for mHandler's messages and for channel list responses; getInstance hands
 * out one shared instance.
 */
public class AChannelsManager extends ChannelsManager implements Handler.Callback, OnResponseChannelsV0 {
    private static final String TAG = AChannelsManager.class.getSimpleName();
    public static boolean canWrite = false;
    private static AChannelsManager sInstance;
    /**
     * Name of a channel to open once; an empty string means no jump is pending, and
     * getJumpChannelIndex resets it to empty when it uses it.
     */
    private String mJumpChannel = "";

    private Context mContext;
    private DesktopManager mDesktopManager;
    private List<OnChannelListChangedListener> mChannelObservers;
    private List<OnProgramListChangedListener> mProgramObservers;
    private SharedPreferences mPrefs;
    /**
     * Set true when doLoad ends or when any channel response arrives, whatever the outcome; no
     * shown code sets it back to false.
     */
    private boolean mReady = false;
    /**
     * Posts work to the main thread; doLoad uses it to show its failure toast from the loading
     * thread.
     */
    Handler myHandler = new Handler(Looper.getMainLooper());
    final WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);


    /**
     * Taken from VolleyUtil in attach and passed to injectFakeHQGW on both the load and the parse
     * path, so it is null before attach.
     */
    private RequestQueue mRequestQueue;



    private int mRealPlayedChannelIndex;//真实/实际播放的频道索引， mIndex发生变化的时候，mRealPlayedChannelIndex不一定同时发生变化.

    private AChannelsManager() {

        Logx.d(TAG, "ChannelManager()");
    }


    /**
     * Asks for the channel list even when the cache loaded; the result arrives in
     * onResponseChannels.
     */
    public void forceRequestChannelList() {
        mLetvChannelsClient.requestChannels(this);
    }

    public void parseChannels(final List<ChannelsV0ListItem> items) {
        Logx.d(TAG, "parseChannels(items)");
        // Runs on a new thread so the response callback returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActivityLog aLog = new ActivityLog("parseChannels(items)");
                // Takes the same lock as doLoad and doParseChannelList, so a cache load and a
                // network parse do not run their list updates at the same time.
                synchronized (AChannelsManager.this) {
                    // The custom names are copied before parsing and appended after it, so they
                    // end up after the parsed channels in availEnameList.
                    List<String> customEnameList = new ArrayList<String>(getCustomChannelList());
                    // These four calls add items to the response list itself; doParseChannelList
                    // adds one more before its loop.
                    ChannelUtil.InjectFakeDfgwChannelListItem(items);
                    ChannelUtil.InjectFakeJygwChannelListItem(items);
                    ChannelUtil.InjectFakeZkscChannelListItem(items);
                    ChannelUtil.InjectFakeZjycdChannelListItem(items);
                    doParseChannelList(items);
                    availEnameList.addAll(customEnameList);
                }
                ActivityQueue.getInstance().addLog(aLog);
            }
        }).start();
    }

    @Override
    public void setSerializer(IChannelsSerializer serializer) {
        this.mSerializer = serializer;
    }

    /**
     * Needs attach first, since doLoad reads mContext and mPrefs; a successful cache load is not
     * followed by a network refresh here.
     */
    public void init() {
        Logx.d(TAG, "init()");
        load(new OnChannelsLoad() {
            @Override
            public void onLoad(boolean successful) {
                Logx.i(TAG, "onLoad(" + successful + ")");

                // onLoad runs on the loading thread inside doLoad, before the loaded list is
                // applied, so the request starts while doLoad still holds the lock and the later
                // parse waits for it.
                if (!successful) {
                    mLetvChannelsClient.requestChannels(AChannelsManager.this);
                }
            }
        });
    }

    @Override
    public void onResponseChannels(Exception error, List<ChannelsV0ListItem> items) {
        Logx.d(TAG, "onResponseChannels(" + error + ", items)");
        // A response counts as readiness even when it carries an error and nothing is parsed.
        if(!mReady){
            mReady = true;
        }
        // On error nothing is parsed or retried, and the current lists stay as they are.
        if (error == null) {
            parseChannels(items);
        }
    }

    /**
     * Items are parsed in response order into enameList and availChannelMap, then the order is
     * applied, the result saved and the end of the request announced.
     */
    protected synchronized void doParseChannelList(final List<ChannelsV0ListItem> items) {
        Logx.d(TAG, "doParseChannelList(items)");

        List<String> enameList = new ArrayList<>();

        ChannelUtil.InjectFakeHuNanChannelListItem(items);

        for (ChannelsV0ListItem item : items) {
            ChannelUtil.parseChannelListItem(item, enameList, availChannelMap);
        }

        // Called on both the parse and the load path, after the names are gathered and before
        // parseChannelList.
        AChannelsUtil.injectFakeHQGW(enameList, availChannelMap, mRequestQueue);

        attachClients();

        parseChannelList(enameList);

        // save starts its own thread, so the file may still be being written when onFinishChannels
        // runs.
        save(new OnChannelsSave() {
            @Override
            public void onSaved() {
                Logx.d(TAG, "saved channels.");
            }
        });

        onFinishChannels();
    }


    /**
     * Announces the end of REQUEST_CHANNELS, then asks for current programs; doLoad does the same
     * after LOAD_CHANNELS.
     */
    private void onFinishChannels() {
        Logx.d(TAG, "onFinishChannels()");

        notifyEventEnd(ChannelsConst.Event.REQUEST_CHANNELS, null);

        requestLetvBatchCurrentPrograms();
        requestTVCurrentPrograms();
    }


    public boolean isReady() {
        return mReady;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message code 257 is handled, and it leads to a 257 notification to every channel
        // observer.
        switch (msg.what) {
        case 257: {
            notifyAllChannelsChanged(msg.obj);
            break;
        }
        }

        return false;
    }

    private void notifyAllChannelsChanged(Object obj) {
        notifyChannelListChanged(257, null);
    }

    private void notifyCustomChannelRemoved() {
        for (OnChannelListChangedListener onChannelChangedListener : mChannelObservers) {
            onChannelChangedListener.onCustomChannelRemoved();
        }
    }

    public void notifyCustomChannelSourceRemoved() {
        Logx.d(TAG, "notifyCustomChannelSourceRemoved()");
        for (OnChannelListChangedListener onChannelChangedListener : mChannelObservers) {
            onChannelChangedListener.onCustomChannelSourceRemoved();
        }
    }

    /**
     * Must run before init, load or any observer method: it creates both observer lists and the
     * preferences file named channel, which those paths use without null checks.
     */
    public void attach(Context context) {
        ActivityLog al = new ActivityLog("ChannelManager()");
        mRequestQueue = VolleyUtil.getInstance().getLiveRQ();
        // Runs before mContext is set, so initCategory works from its argument.
        initCategory(context);
        mContext = context;
        mChannelObservers = new ArrayList<>();
        mProgramObservers = new ArrayList<>();
        mPrefs = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
        // The default channel is the fallback for getLast, getRealPlayedChannelInfo and a failed
        // load, and its name is the default for the saved current channel.
        mDefaultChannel = (TVChannelData) ChannelUtil.createCCTV1Channel();
        mDefaultChannel.mountProgramClient(mInteractProgramClient);
        mDesktopManager = DesktopManager.get(mContext);
        initDateTime(context);
        Logx.d(PerfUtil.TAG, al.toString());
        ActivityQueue.getInstance().addLog(al);
    }

    /**
     * A missing category.xml is only logged and parseConfigure is not called; when it opens, the
     * stream is closed in finally even if parsing throws.
     */
    public void initCategory(Context context) {
        Logx.d(TAG, "initCategory(context)");
        InputStream is = null;
        try {
            is = context.getAssets().open("category.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (is != null) {
            try {
                mCategoryManager.parseConfigure(is);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initDateTime(Context context) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A boolean resource chooses between the fixed GMT+8:00 zone and the device default.
        boolean useGMTP8TimeZone = context.getResources().getBoolean(2131296284);
        java.util.TimeZone timeZone;
        if (useGMTP8TimeZone) {
            timeZone = java.util.TimeZone.getTimeZone("GMT+8:00");
        } else {
            timeZone = java.util.TimeZone.getDefault();
        }
        dateFormat.setTimeZone(timeZone);
    }

    /**
     * Creates the instance on first call; attach must still be called on it before use.
     */
    public static AChannelsManager getInstance() {
        if (sInstance == null) {
            sInstance = new AChannelsManager();
        }
        Logx.d(TAG, sInstance + "getInstance()");
        return sInstance;
    }


    //----------------------------------------------------------------------------------------------------------------------------
    public void addChannelListObserver(OnChannelListChangedListener onChannelListChanged) {
        // Null and duplicate observers are ignored, so each listener is notified at most once per
        // event.
        if (onChannelListChanged != null && !mChannelObservers.contains(onChannelListChanged)) {
            mChannelObservers.add(onChannelListChanged);
        }
    }

    public void removeChannelListObserver(OnChannelListChangedListener onChannelListChanged) {
        // Removing an observer that was never added changes nothing.
        if (mChannelObservers.contains(onChannelListChanged)) {
            mChannelObservers.remove(onChannelListChanged);
        }
    }

    /**
     * Only types 257 and 260 reach observers and others are dropped; listeners get null as value,
     * and the loop holds the list's lock.
     */
    private void notifyChannelListChanged(int type, Object value) {
        switch (type) {
        case 257:
        case 260:
            synchronized (mChannelObservers) {
                for (OnChannelListChangedListener listener : mChannelObservers) {
                    listener.onChannelChanged(type, null);
                }
            }
            break;
        default:
            break;
        }
    }


    public interface OnChannelListChangedListener {
        void onChannelChanged(int type, Object value);

        void onCustomChannelRemoved();

        void onCustomChannelSourceRemoved();
    }

    //----------------------------------------------------------------------------------------------------------------------------


    public void addProgramListObserver(OnProgramListChangedListener listener) {
        if (listener != null && !mProgramObservers.contains(listener)) {
            mProgramObservers.add(listener);
        }
    }

    public void removeProgramListObserver(OnProgramListChangedListener listener) {
        if (mProgramObservers.contains(listener)) {
            mProgramObservers.remove(listener);
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------

    public int getJumpChannelIndex() {
        // A pending jump name wins once: it is cleared before the lookup, so the next call falls
        // back to getIndex. Example: with the jump set to a name at position 5, the first call
        // returns 5 and the second returns the current index.
        String ename = getJumpChannel();
        int index;
        if (TextUtils.isEmpty(ename)) {
            index = getIndex();
        } else {
            setJumpChannel("");
            index = indexOfAvailChannelList(ename);
        }
        return index;
    }

    //----------------------------------------------------------------------------------------------------------------------------

    public void setCurrent(int index) {
        Logx.d(TAG, "setCurrent(" + index + ")");
        // An invalid index or the one already current changes nothing; otherwise the name becomes
        // current, is stored through LastEname and passed to the desktop manager.
        if (isValid(index) && getIndex() != index) {
            mIndex = index;
            mEname = availEnameList.get(mIndex);
            setLast(mEname);
            mDesktopManager.setCurrentPlayChannel(mEname);
        }
    }

    public void setLast(String ename) {
        LastEname.getInstance().setLast(ename);
    }

    public String getLast() {
        return LastEname.getInstance().getLast(mDefaultChannel.getEname());
    }

    //----------------------------------------------------------------------------------------------------------------------------

    public void load(final OnChannelsLoad cb) {
        Logx.i(PerfUtil.TAG, "load(cb)");
        ActivityLog aLog = new ActivityLog("load(cb)");
        // Returns at once; the callback comes later from the new thread, and aLog is logged here
        // before the load has run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doLoad(cb);
            }
        }).start();
        Logx.d(TAG, aLog.toString());
    }

    private synchronized void doLoad(OnChannelsLoad cb) {
        Logx.d(TAG, "doLoad(" + cb + ")");
        ActivityLog aLog = new ActivityLog("doLoad(cb)");

        // Custom channels from the content resolver go in first, and only while the
        // import_custom_channels flag is unset.
        importCustomChannels();

        List<String> enameList = new ArrayList<>();

        // Fills enameList and availChannelMap from the cache file; the result decides between the
        // two branches below.
        Boolean res = AChannelsUtil.load(ContextUtil.getCacheFileName(mContext, "channel.list"), enameList, availChannelMap);

        mActivityQueue.addLog(aLog);

        // The callback gets the result before the lists are applied; init turns a false here into
        // a network request.
        if (cb != null) {
            cb.onLoad(res);
        }

        if (res) {
            // The saved current name defaults to the default channel's name; its index is looked
            // up only after parseChannelList and updateCustomCategory have set availEnameList.
            mEname = mPrefs.getString("pref_key_current_channel_ename", mDefaultChannel.getEname());

            AChannelsUtil.injectFakeHQGW(enameList, availChannelMap, mRequestQueue);

            parseChannelList(enameList);

            updateCustomCategory();

            // indexOf gives -1 when the saved channel is no longer listed.
            mIndex = availEnameList.indexOf(mEname);

            notifyEventEnd(ChannelsConst.Event.LOAD_CHANNELS, null);
            requestLetvBatchCurrentPrograms();
            requestTVCurrentPrograms();
        } else {
            // The toast needs the main thread, so it is posted from this loading thread.
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.makeText(mContext, 2131099855, Toast.LENGTH_LONG).show();
                }
            });
            // The default channel is added only when absent, so repeated failures do not add it
            // twice; when it is already listed, mEname and mIndex stay as they were.
            if (!availEnameList.contains(mDefaultChannel.getEname())) {
                availEnameList.add(mDefaultChannel.getEname());
                availChannelMap.put(mDefaultChannel.getEname(), mDefaultChannel);
                mEname = mDefaultChannel.getEname();
                mIndex = indexOfAvailChannelList(mEname);
            }
        }

        Logx.d(TAG, String.format("default channel is %03d, %s", getIndex(), mEname));

        // Runs on both outcomes, adding channels from the custom file, and only then is the
        // manager marked ready.
        loadCustomChannels();
        mReady = true;
        Logx.d(PerfUtil.TAG, aLog.toString());
    }

    /**
     * A name already listed is not replaced; new names are appended in the map's key order.
     */
    private void loadCustomChannels() {
        HashMap<String, ChannelData> customChannelsMap = CustomChannelsManager.getInstance().load();
        for(String ename: customChannelsMap.keySet()){
            if(!availEnameList.contains(ename)){
                availEnameList.add(ename);
                availChannelMap.put(ename, customChannelsMap.get(ename));
            }
        }
    }
    //----------------------------------------------------------------------------------------------------------------------------

    @Override
    public void save(final OnChannelsSave cb) {
        Logx.d(TAG, "save(" + cb + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                doSave(cb);
            }
        }).start();
    }

    private void doSave(OnChannelsSave cb) {
        ActivityLog aLog = new ActivityLog("doSave()");
        Logx.d(TAG, "doSave()");

        // Works on a copy so fake channels can be left out without changing availEnameList.
        List<String> tempList = new ArrayList<>(availEnameList);
        // 不保存临时频道
        for (int i = 0; i < tempList.size(); i++) {
            String ename = tempList.get(i);
            ChannelData channelData = availChannelMap.get(ename);
            if (channelData != null && channelData.isFake) {
                tempList.remove(ename);
                // i is stepped back because the next name has moved into slot i. Example: [a,
                // fake, b] removes fake at i=1, i becomes 0, and the next pass reads b at i=1.
                i--;
            }
        }
        AChannelsUtil.save(ContextUtil.getCacheFileName(mContext, "channel.list"), tempList, availChannelMap);
        Logx.d(TAG, aLog.toString());
        if (cb != null) {
            cb.onSaved();
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------

    private void importCustomChannels() {
        // The import runs only once: the flag is set afterwards even when no custom channel was
        // found.
        if (!mPrefs.getBoolean("import_custom_channels", false)) {
            List<ChannelData> channelList = loadCustomChannelList();
            for (ChannelData channelData : channelList) {
                availEnameList.add(channelData.getEname());
                availChannelMap.put(channelData.getEname(), channelData);
            }
            // Kept where the chosen custom channels are kept, which every start reads.
            if (!channelList.isEmpty()) {
                keepCustomChannels(null);
            }
            mPrefs.edit().putBoolean("import_custom_channels", true).apply();
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------

    public void setJumpChannel(String jumpChannel) {
        mJumpChannel = jumpChannel;
    }

    public String getJumpChannel() {
        return mJumpChannel;
    }


    public void setRealPlayedChannelIndex(int index) {
        mRealPlayedChannelIndex = index;
    }

    public ChannelData getRealPlayedChannelInfo() {
        // Where isValid rejects the stored index, the default channel is returned instead of a
        // listed one.
        return isValid(mRealPlayedChannelIndex) ? availChannelMap.get(availEnameList.get(mRealPlayedChannelIndex)) : mDefaultChannel;
    }

    public boolean isCurrentPlay4kChannel() {
        ChannelData channelData = getCurrentChannel();
        // True only when the current channel's name ends with letv_4K; a null channel or an empty
        // name gives false.
        return channelData != null && !TextUtils.isEmpty(channelData.getEname()) && channelData.getEname().endsWith("letv_4K");
    }

    public boolean isCurrentPlay1080pChannel() {
        ChannelData channelData = getCurrentChannel();
        return channelData != null && !TextUtils.isEmpty(channelData.getEname()) && channelData.getEname().endsWith("letv_1080P");
    }


    //----------------------------------------------------------------------------------------------------------------------------

    public void dumpChannelList() {
        Logx.d(TAG, String.format("%d/%d", getIndex(), availEnameList.size()));
    }

    //----------------------------------------------------------------------------------------------------------------------------

    private List<ChannelData> loadCustomChannelList() {
        // Entries sharing a channel name are merged into one CustomChannel, found by title among
        // those already built; each entry adds its own URL as a stream plus every stored stream
        // whose ename matches its channel_ename.
        List<StreamData> streamDataList = ChannelDbHelper.loadCustomStreamDataList(mContext.getContentResolver(), mContext);
        List<ChannelEntry> channelV0EntryList = ChannelDbHelper.loadCustomChannelEntries(mContext.getContentResolver());
        List<ChannelData> channelDataList = new ArrayList<>();
        for (ChannelEntry entry : channelV0EntryList) {
            ChannelData channelData = ChannelUtil.findChannelListByTitle(channelDataList, entry.channelName);
            if (channelData == null) {
                channelData = new CustomChannel(entry.channelName);
                channelDataList.add(channelData);
            }
            // An entry without a URL still creates the channel, which may then get streams only
            // from the stored list.
            if (!TextUtils.isEmpty(entry.streamUrl)) {
                StreamData stream = new StreamData();
                // using channel name instead
                stream.ename = channelData.getEname();
                stream.tv = entry.streamUrl;
                stream.channelId = entry.channelId;
                channelData.addStream(stream);
            }
            for (StreamData streamData : streamDataList) {
                // 只合并英文名与该频道对应的直播源
                if (!streamData.ename.equals(entry.channel_ename)) {
                    continue;
                }
                Logx.d(TAG, "stream: " + streamData);
                // using channel name instead
                streamData.ename = channelData.getEname();
                channelData.addStream(streamData);
            }
        }

        return channelDataList;
    }

    @Override
    public void removeCustomChannel(String ename, OnChannelsSave cb) {
        Logx.d(TAG, "removeCustomChannel(" + availChannelMap.get(ename) + ")");
        // After the base removal the custom file is rewritten from the remaining custom list, then
        // observers are told; the callback goes only to the base class.
        super.removeCustomChannel(ename, cb);
        keepCustomChannels(null);
        notifyCustomChannelRemoved();
    }

    @Override
    public void removeAllCustomChannels(OnChannelsSave cb) {
        super.removeAllCustomChannels(cb);
        // Rewrites the custom file from whatever custom list the base removal leaves.
        keepCustomChannels(null);
    }

    /** Writes every custom channel of the list to the custom channel file, which each start reads. */
    private void keepCustomChannels(OnChannelsSave cb) {
        // A LinkedHashMap keeps the custom list's order in the file; a name missing from
        // availChannelMap is stored with a null value.
        Map<String, ChannelData> kept = new LinkedHashMap<>();
        for (String ename : getCustomChannelList()) {
            kept.put(ename, availChannelMap.get(ename));
        }
        CustomChannelsManager.getInstance().save(kept, cb);
    }

    @Override
    public void saveCustomChannels(Map<String, ChannelData> customChannelMap) {
        // Only names not yet listed are added, so an existing channel with the same name keeps its
        // old data.
        for(String ename: customChannelMap.keySet()){
            if(!availEnameList.contains(ename)){
                availEnameList.add(ename);
                availChannelMap.put(ename, customChannelMap.get(ename));
                Logx.d(TAG, "add custom channel: " + customChannelMap.get(ename).toString2());
            }
        }

        // The custom category is updated before the file is rewritten.
        updateCustomCategory();
        // The file holds every custom channel, those chosen before as well as these.
        keepCustomChannels(new OnChannelsSave() {
            @Override
            public void onSaved() {
                // Posted to the main thread because the custom channels manager may call onSaved
                // from another thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.makeText(mContext, 2131099856, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    public interface OnProgramListChangedListener {

    }
}
