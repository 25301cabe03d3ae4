/*
 * Holds the set of available channels that subclasses load and save. availChannelMap maps each
 * ename to its ChannelData, and availEnameList gives the playable order. parseChannelList rebuilds
 * that order after category filtering, then attachClients hands the program clients to every
 * stored channel. Lookups by index, ename or category code read these two structures, with mIndex
 * as the current position. Custom channels are added to or removed from both structures and then
 * written through the subclass's save. Program requests fill each channel's programs
 * asynchronously and report to subscribed IChannelsListener objects through notifyEventEnd. The
 * clients should be set before parseChannelList, and mInteractProgramClient before
 * requestTVCurrentPrograms, which calls it without a null check.
 */
package com.altetro.live;

import com.letv.channels.v0.ChannelsV0Client;
import com.letv.interactprogram.v1.CurrentProgramsDataEntry;
import com.letv.interactprogram.v1.InteractProgramClient;
import com.letv.interactprogram.v1.OnResponseCurrentPrograms;
import com.letv.programs.LetvCurrentProgramsItem;
import com.letv.programs.LetvProgramClient;
import com.letv.programs.OnResponseLetvBatchCurrentPrograms;
import com.altetro.jlibs.log.ActivityLog;
import com.altetro.jlibs.log.ActivityQueue;
import com.altetro.jlibs.log.JLog;
import com.altetro.jlibs.utils.TextUtils;
import com.altetro.live.Util.ChannelUtil;
import com.altetro.live.Util.InteractProgramUtil;
import com.altetro.live.Util.LetvLiveUtil;
import com.altetro.live.category.CategoryManager;
import com.altetro.live.category.ChannelCategory;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.CustomChannel;
import com.altetro.live.data.LetvChannelData;
import com.altetro.live.data.StreamData;
import com.altetro.live.data.TVChannelData;
import com.altetro.live.webapi.WebApiConfig;
import com.altetro.live.webapi.WebApiConfigFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public abstract class ChannelsManager{
    private static String TAG = ChannelsManager.class.getSimpleName();

    /**
     * Fallback that getNextIndex and getPrevIndex return when there are no available channels.
     */
    public final int DEFAULT_INDEX = 0;

    /**
     * Ordered enames of the channels that can be played. Index-based lookups and mIndex refer to
     * positions in this list, and the list also serves as the lock for rebuilding it and for
     * parsing programs.
     */
    protected final List<String> availEnameList = new ArrayList<>();
    /**
     * Can hold more entries than availEnameList, because parseChannelList clears only the list.
     * The LinkedHashMap keeps insertion order, so attachClients visits channels in the order they
     * were put in.
     */
    public Map<String, ChannelData> availChannelMap = new LinkedHashMap<>();

    /**
     * Returned by getChannel(String) when no channel matches, and by getCurrentChannel when mIndex
     * is out of range.
     */
    protected TVChannelData mDefaultChannel;

    //Channels service config.
    protected WebApiConfig serviceConfig = WebApiConfigFactory.createConfig(WebApiConfigFactory.Type.Letv);
    /**
     * Shared category singleton that parseChannelList uses for black-channel removal and the
     * availability check.
     */
    protected CategoryManager mCategoryManager = CategoryManager.getInstance();

    protected ActivityQueue mActivityQueue;//logs.

    /**
     * mListeners is created here rather than at its declaration. subscribe and unSubscribe lock on
     * it, so it must exist before either is called.
     */
    protected ChannelsManager(){
        mListeners = new ArrayList<>();
        mActivityQueue = ActivityQueue.getInstance();
    }

    /**
     * Synchronized on this manager, so only one category lookup runs at a time. Codes "0", "1" and
     * "2" take the ename lists of OftenWatchManager, HistoryManager and FavoriteManager. Code "5"
     * recomputes the custom channels from availEnameList instead of reading the stored category
     * entry. Any other code goes to CategoryManager.
     */
    public synchronized List<ChannelData> getChannelList(String category){
        List<String> enameList = null;
        // A null category throws NullPointerException here, because Java's switch on a String
        // dereferences it.
        switch(category){
            case "0":
                enameList = OftenWatchManager.getInstance().enameList;
                break;
            case "1":
                enameList = HistoryManager.getInstance().enameList;
                break;
            case "2":
                enameList = FavoriteManager.getInstance().enameList;
                break;
            case "5":
                enameList = getCustomChannelList();
                break;
            default:
                enameList = CategoryManager.getInstance().getChannelList(category);
                break;
        }
        // ChannelUtil resolves each ename against availChannelMap, so the returned channels follow
        // the order of the chosen ename list.
        return ChannelUtil.getChannelList(enameList, availChannelMap);
    }

    public abstract void save(OnChannelsSave callback);

    /**
     * Range-checks the index against availEnameList, not against availChannelMap, which can be
     * larger.
     */
    public boolean isValid(int index) {
        return ChannelUtil.isValidIndex(index, availEnameList);
    }

    /**
     * Current position in availEnameList. getCurrentChannel reads it, and the next and previous
     * indexes are computed from it.
     */
    protected int mIndex;

    /**
     * Only computes the next index; mIndex is left unchanged. The index wraps past the end: with 5
     * channels and mIndex 4, the result is (4+1)%5 = 0.
     */
    public int getNextIndex(){
        int ret;
        if (availEnameList != null && availEnameList.size() > 0)
            ret = (mIndex + 1) % availEnameList.size();
        else ret = DEFAULT_INDEX;
        return ret;
    }

    /**
     * Adding the size before taking the modulo keeps the result non-negative, since Java's % keeps
     * the sign of the dividend. With 5 channels and mIndex 0, the result is (0-1+5)%5 = 4, whereas
     * (0-1)%5 would give -1.
     */
    public int getPrevIndex(){
        int ret;
        if (availEnameList != null && availEnameList.size() > 0)
            ret = (mIndex - 1 + availEnameList.size()) % availEnameList.size();
        else ret = DEFAULT_INDEX;
        return ret;
    }

    /**
     * Builds a new list in originList's order, keeping the enames whose map entry is a
     * LetvChannelData. Enames missing from the map fail the instanceof test and are dropped.
     * originList itself is not modified.
     */
    public List<String> parseLetvChannelList(List<String> originList) {
        List<String> enameList = new ArrayList<>();
        for (String ename : originList) {
            ChannelData ch = availChannelMap.get(ename);
            if (ch instanceof LetvChannelData) {
                enameList.add(ch.getEname());
            }
        }
        return enameList;
    }

    /**
     * Returns 0 for an unknown ename, so callers cannot tell a missing channel from the first one.
     */
    public int indexOfAvailChannelList(String ename){
        int index = availEnameList.indexOf(ename);
        //default is positive so return 0 if negative.
        if(index<0)  index = 0;
        return index;
    }

    /**
     * The three steps run in order: the list is passed to removeBlackChannels, then to
     * parseAvailChannels, which refills availEnameList. Clients are attached only after the new
     * order exists.
     */
    protected void parseChannelList(List<String> enameList) {
        //clean black channels.
        mCategoryManager.removeBlackChannels(enameList);

        //parse letv channels.
        parseLetvChannelList(enameList);

        //check channels
        synchronized (availEnameList) {
            // Cleared first so that parseAvailChannels rebuilds the list instead of appending to
            // the previous one.
            availEnameList.clear();
            mCategoryManager.parseAvailChannels(enameList, availEnameList);

            int index = 0;
            for (String ename : availEnameList) {
                ChannelData channelData = availChannelMap.get(ename);
                if (channelData instanceof LetvChannelData) {
                    // The logged position is 1-based. The first entry prints as "[1]{...}" while
                    // its list index is 0.
                    JLog.w(TAG, String.format("[%d]{%s}", index + 1, channelData.toString2()));
                }
                index++;
            }
        }

        // Runs after the lock is released and walks all of availChannelMap, including channels
        // that were left out of availEnameList.
        attachClients();
    }

    public int getIndex(){
        return mIndex;
    }

    /**
     * Scans the map values and compares getEname() on each, instead of looking up by key. A null
     * or empty ename returns null, and an unknown ename returns mDefaultChannel.
     */
    public ChannelData getChannel(String ename){
        if(!TextUtils.isEmpty(ename)){
            for(ChannelData data : availChannelMap.values()){
                if(data.getEname().equals(ename)){
                    return data;
                }
            }
            return mDefaultChannel;
        }
        return null;
    }

    /**
     * Returns null when ename is empty, or when it is unknown and mDefaultChannel is null. An
     * unknown ename otherwise gets the default channel's streams.
     */
    public List<StreamData> getStreamByEname(String ename){
        JLog.d(TAG, "getStreamByEname(" + ename + ")");
        ChannelData channelData = getChannel(ename);
        return channelData != null?channelData.getStreamList():null;
    }

    protected ChannelsV0Client mLetvChannelsClient;
    protected LetvProgramClient mLetvProgramClient;

    protected InteractProgramClient mInteractProgramClient;

    protected IChannelsSerializer mSerializer;

    public String getEname() {
        return mEname;
    }

    protected String mEname;

    public ChannelData getDefaultChannel(){
        return mDefaultChannel;
    }

    /**
     * Returns null for an out-of-range index, and also for a valid index whose ename has no map
     * entry.
     */
    public ChannelData getChannel(int index){
        return isValid(index)?availChannelMap.get(availEnameList.get(index)):null;
    }

    public String getChannelEnameWithIndex(int index){
        ChannelData channelData = getChannel(index);
        return channelData != null?channelData.getEname():"";
    }

    /**
     * Returns mDefaultChannel only when mIndex is out of range. A valid index whose ename has no
     * map entry returns null instead.
     */
    public ChannelData getCurrentChannel(){
        JLog.d(TAG, "=> getCurrentChannel()");
        ChannelData retChannel = null;

        JLog.d(TAG, String.format("index/size: %d/%d", getIndex(), availEnameList.size()));

        if(isValid(getIndex())){
            String ename = availEnameList.get(getIndex());

            if(availChannelMap.get(ename)!=null){
                JLog.d(TAG, "current channel: "+availChannelMap.get(ename).toString2());
                retChannel = availChannelMap.get(ename);
            }
        }else{
            JLog.d(TAG, "current channel[DEFAULT]: "+mDefaultChannel);
            retChannel = mDefaultChannel;
        }
        return retChannel;
    }

    /**
     * channel must be non-null, because its toString2 is called for the log line before the check.
     * Membership is decided by ChannelData.equals through List.contains.
     */
    public boolean isExist(String categoryCode, ChannelData channel){
        JLog.d(TAG, "isExist("+ChannelCategory.categoryMap.get(categoryCode)+", "+channel.toString2()+")");

        List<ChannelData> channelList = getChannelList(categoryCode);
        return channelList.contains(channel);
    }

    /**
     * Returns the number of channels in the category.
     * @param categoryCode
     * @return
     */
    public int getChannelCount(String categoryCode){
        // Builds the whole category list through getChannelList only to count it, so the same
        // category-code rules apply.
        return getChannelList(categoryCode).size();
    }

    /**
     * Collects the titles of TVChannelData entries in availEnameList order. parseCurrentPrograms
     * later matches these titles against the aliasName of each response entry. The instanceof test
     * alone already rejects null.
     */
    protected List<String> genAliasNameList(){
        List<String> aliasNameList = new ArrayList<>();
        for(String ename : availEnameList){
            ChannelData ch = availChannelMap.get(ename);
            if(ch!=null && ch instanceof TVChannelData)      aliasNameList.add(ch.title);
        }
        return aliasNameList;
    }

    /**
     * Guarded by its own monitor in subscribe, unSubscribe and notifyEventEnd.
     */
    List<IChannelsListener> mListeners;

    /**
     * Adding a listener that is already present does nothing, so each listener is notified at most
     * once per event.
     */
    public void subscribe(IChannelsListener listener){
        synchronized (mListeners) {
            if(!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * Removing a listener that was never subscribed does nothing.
     */
    public void unSubscribe(IChannelsListener listener){
        synchronized (mListeners) {
            if(mListeners.contains(listener)) {
                mListeners.remove(listener);
            }
        }
    }

    /**
     * Runs on the caller's thread, over a snapshot, so a listener may subscribe or unsubscribe
     * inside onEnd.
     */
    public void notifyEventEnd(ChannelsConst.Event event, Object object){
        List<IChannelsListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<>(mListeners);
        }
        for(IChannelsListener listener : listeners){
            // onEnd runs outside the lock, so a slow listener does not block other threads calling
            // subscribe or unSubscribe.
            listener.onEnd(event, object);
        }
    }

    public List<ChannelData> getAvailChannelList(){
        return ChannelUtil.getChannelList(availEnameList, availChannelMap);
    }

    /**
     * Filters availEnameList by runtime type CustomChannel and keeps the list order. Enames
     * without a map entry are skipped.
     */
    public List<String> getCustomChannelList(){
        List<String> enameList = new ArrayList<>();
        for(int i=0; i<availEnameList.size(); i++){
            String ename = availEnameList.get(i);
            ChannelData channelData = availChannelMap.get(ename);
            if(channelData instanceof CustomChannel){
                enameList.add(ename);
            }
        }
        return enameList;
    }

    /**
     * The list last stored as category "5" by updateCustomCategory.
     */
    private List<String> customEnameList;

    /**
     * Replaces the category "5" entry in CategoryManager with a fresh list. getChannelList("5")
     * does not read this entry but recomputes the list itself.
     */
    protected void updateCustomCategory() {
        customEnameList = getCustomChannelList();
        CategoryManager.getInstance().categoryMap.put("5", customEnameList);
    }

    /**
     * Returns the index of the channel with the given ename in the category.
     * @param ename
     * @param category
     * @return
     */
    public int getIndexOfChannel(String ename, String category){
        JLog.d(TAG, "getIndexOfChannel("+ename+", "+ChannelCategory.categoryMap.get(category)+")");
        int index = -1;
        // The index refers to the category's channel list, not to availEnameList.
        List<ChannelData> channelList = getChannelList(category);
        index = ChannelUtil.indexOfChannelList(ename, channelList);
        return index;
    }

    /**
     * Covers every stored channel, including those not in availEnameList.
     */
    protected void attachClients(){
        for(String ename : availChannelMap.keySet()){
            ChannelData channelData = availChannelMap.get(ename);
            attachClient(channelData);
        }
    }

    /**
     * Mounts whatever client references are currently set, so channels attached before the setters
     * are called receive null clients. A null channel is skipped.
     */
    protected void attachClient(ChannelData channelData){
        JLog.d(TAG, "attachClient("+channelData+")");
        if(channelData!=null){
            // Both checks are independent: a channel that is both a TVChannelData and a
            // LetvChannelData receives both clients.
            if(channelData instanceof TVChannelData){
                ((TVChannelData)channelData).mountProgramClient(mInteractProgramClient);
            }
            if(channelData instanceof LetvChannelData){
                ((LetvChannelData)channelData).mountProgramClient(mLetvProgramClient);
            }
        }
    }

    /**
     * Appends only enames that are not already available, so an existing channel with the same
     * ename is kept and not replaced. Each new map value must be non-null, because its toString2
     * is logged. The list and category are updated before saving, so save sees the new channels.
     */
    public void saveCustomChannels(Map<String, ChannelData> customChannelMap) {
        synchronized (availEnameList) {
            for (String ename : customChannelMap.keySet()) {
                if (!availEnameList.contains(ename)) {
                    availEnameList.add(ename);
                    availChannelMap.put(ename, customChannelMap.get(ename));
                    JLog.d(TAG, "add custom channel: "+customChannelMap.get(ename).toString2());
                }
            }
        }

        //update custom category with customEnameList
        updateCustomCategory();

        // The caller gets no completion callback; the save is only logged.
        save(new OnChannelsSave() {
            @Override
            public void onSaved() {
                JLog.d(TAG, "saveCustomChannels2()");
            }
        });
    }

    /**
     * Does nothing, and never calls cb, when the ename is absent or its channel is not a
     * CustomChannel. A removed channel is also dropped from the favorite, history and often-watch
     * lists before saving.
     */
    public void removeCustomChannel(String ename, OnChannelsSave cb){
        if (availEnameList.contains(ename)) {
            ChannelData channelData = availChannelMap.get(ename);
            if (channelData instanceof CustomChannel) {
                synchronized (availEnameList) {
                    availEnameList.remove(ename);
                    availChannelMap.remove(ename);
                }

                FavoriteManager.getInstance().remove(ename);
                HistoryManager.getInstance().remove(ename);
                OftenWatchManager.getInstance().remove(ename);

                save(cb);
            }

        }
    }
    public void removeAllCustomChannels(OnChannelsSave cb){

        // Iterates over a copy, because removing from availEnameList while looping over it
        // directly would throw ConcurrentModificationException.
        List<String> refsList = new ArrayList<>(availEnameList);

        boolean changed = false;
        synchronized (availEnameList) {
            for(String ename : refsList){
                ChannelData channelData = availChannelMap.get(ename);
                if(channelData instanceof CustomChannel){
                    availEnameList.remove(ename);
                    availChannelMap.remove(ename);

                    if(!changed){
                        changed = true;
                    }
                }
            }
        }

        // When no custom channel was found, save is skipped and cb is never called.
        if(changed){
            save(cb);
        }

    }

    /**
     * Sends one request per batch of alias names and reports REQUEST_CABOX_CURRENT_PROGRAMS once,
     * after the last batch responds. With no TV channels the queue is empty, so no request is sent
     * and no event is raised.
     */
    protected void requestTVCurrentPrograms() {
        JLog.d(TAG, "requestTVCurrentPrograms()");
        final ActivityLog aLog = new ActivityLog("requestTVCurrentPrograms()");

        List<String> aliasNameList = genAliasNameList();
        //split alias names into request batches of 30
        Queue<List<String>> aliasNameListQueue = ChannelUtil.parseAliasListQueue(30, aliasNameList);
        // A separate copy of the batches that are still outstanding. The loop below empties the
        // original queue while sending, so that queue cannot track completion.
        final Queue<List<String>> pendingQueue = new LinkedList<>(aliasNameListQueue);

        while (true) {
            final List<String> aliasList = aliasNameListQueue.poll();
            if (aliasList != null) {
                mInteractProgramClient.requestCurrentPrograms(aliasList, null, false, new OnResponseCurrentPrograms() {
                    @Override
                    public void onResponseCurrentPrograms(Exception e, List<CurrentProgramsDataEntry> data) {
                        if (e == null && data != null) {
                            parseCurrentPrograms(data, aliasList);
                        }
                        // The batch counts as answered even after an error or with null data, so a
                        // failed batch still lets completion be reached.
                        pendingQueue.remove(aliasList);
                        // Only the response that empties pendingQueue logs the timing and notifies
                        // listeners.
                        if (pendingQueue.isEmpty()) {
                            mActivityQueue.addLog(aLog);
                            notifyEventEnd(ChannelsConst.Event.REQUEST_CABOX_CURRENT_PROGRAMS, null);
                        }
                    }
                });
            } else {
                break;
            }
        }
    }

    /**
     * For each response entry, scans every available channel and adds the current program to each
     * TVChannelData whose title equals the entry's aliasName. Several channels with the same title
     * are all updated.
     */
    private void parseCurrentPrograms(List<CurrentProgramsDataEntry> data, List<String> aliasList) {
        JLog.d(TAG, "parseCurrentPrograms(data, aliasList)");
        List<String> deltaList = new LinkedList<>(aliasList);//gen a list based on aliasList

        for (CurrentProgramsDataEntry entry : data) {
            for (String ename : availEnameList) {
                ChannelData channelData = availChannelMap.get(ename);

                if (channelData instanceof TVChannelData && channelData.title.equals(entry.aliasName)) {
                    //add current program.
                    channelData.addProgram(InteractProgramUtil.toProgram(entry.current));
                    JLog.d(TAG, "update "+channelData.toString2()+"'s current program");
                    deltaList.remove(entry.aliasName);//remove
                }
            }
        }
    }

    /**
     * Stores the client only; unlike the program clients, it is not handed to channels by
     * attachClient.
     */
    public void mountLetvChannelsClient(ChannelsV0Client channelsClient) {
        mLetvChannelsClient = channelsClient;
    }

    public void mountLetvProgramClient(LetvProgramClient programClient) {
        mLetvProgramClient = programClient;
    }

    public void setClient(InteractProgramClient ipClient){
        mInteractProgramClient = ipClient;
    }

    public void setSerializer(IChannelsSerializer serializer){
        mSerializer = serializer;
    }

    /**
     * Skips items whose errMsg is non-empty, and items whose channel id matches no available
     * LetvChannelData. For a matching item, it adds the previous, current and next programs in
     * that order. The shown caller holds the availEnameList lock while this runs.
     */
    void parseLetvCurrentPrograms(List<LetvCurrentProgramsItem> itemList){
        for (LetvCurrentProgramsItem item : itemList) {
            if (TextUtils.isEmpty(item.errMsg)) {
                LetvChannelData letvChannelData = findLetvChannel(item.channelId);
                if (letvChannelData != null) {
                    //pre: previous
                    letvChannelData.addProgram(LetvLiveUtil.toProgram(item.pre));
                    //cur: current
                    letvChannelData.addProgram(LetvLiveUtil.toProgram(item.cur));
                    //next
                    letvChannelData.addProgram(LetvLiveUtil.toProgram(item.next));
                    JLog.d(TAG, "update " + letvChannelData.toString2() + "'s current programs.");
                }
            }
        }
    }

    /**
     * Returns the first LetvChannelData in availEnameList order whose id equals channelId, or null
     * if none matches. A null channelId throws at equals.
     */
    private LetvChannelData findLetvChannel(Integer channelId) {
        LetvChannelData ret = null;
        for(int i=0; i<availEnameList.size(); i++){
            String ename = availEnameList.get(i);
            ChannelData channelData = availChannelMap.get(ename);
            if(channelData instanceof LetvChannelData){
                LetvChannelData data = (LetvChannelData)channelData;
                if(channelId.equals(data.id)){
                    ret = data;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Does nothing and raises no event when no program client is mounted.
     */
    protected void requestLetvBatchCurrentPrograms() {
        final ActivityLog aLog = new ActivityLog("requestLetvBatchCurrentPrograms()");

        if(mLetvProgramClient!=null) {
            mLetvProgramClient.requestLetvBatchCurrentPrograms(new OnResponseLetvBatchCurrentPrograms() {
                @Override
                public void onResponseLetvCurrentPrograms(Exception e, final List<LetvCurrentProgramsItem> items) {
                    // After an error, neither the timing log nor the event is produced, so
                    // listeners hear nothing.
                    if (e == null) {
                        //new Thread to parse.
                        mActivityQueue.addLog(aLog);
                        // Parsing runs on a new thread, off the response callback's thread. The
                        // timing is logged before this thread starts, so it measures the request
                        // and not the parsing.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (items != null) {
                                    synchronized (availEnameList) {
                                        parseLetvCurrentPrograms(items);
                                    }
                                    // Listeners are notified after the lock is released, and only
                                    // when items is non-null.
                                    notifyEventEnd(ChannelsConst.Event.REQUEST_LETV_CURRENT_PROGRAMS, null);
                                }
                            }
                        }).start();
                    }
                }
            });
        }
    }
}
