/*
 * Holds the playable channel set as two linked structures: availEnameList, an ordered list of
 * channel names already filtered by the blacklist, and availChannelMap, which maps each name to
 * its ChannelData. Index-based navigation (current, next, previous) reads positions in the list
 * and resolves them through the map, and category queries turn name lists from history, favorites,
 * custom channels or CategoryManager into ChannelData the same way. Custom channels can be added
 * or removed, which changes both structures and then calls the subclass's save. Current programs
 * are fetched through mClient and merged into the matching channels, and subscribed listeners are
 * told when a fetch has been applied. Code that changes the list or walks it for updates
 * synchronizes on availEnameList itself.
 */
package com.altetro.live.channels;

import com.letv.interactprogram.v1.CurrentProgramsDataEntry;
import com.letv.interactprogram.v1.OnResponseCurrentPrograms;
import com.altetro.jlibs.log.ActivityLog;
import com.altetro.jlibs.log.ActivityQueue;
import com.altetro.jlibs.log.JLog;
import com.altetro.jlibs.utils.TextUtils;
import com.altetro.live.channels.Util.ChannelUtil;
import com.altetro.live.channels.category.CategoryManager;
import com.altetro.live.channels.category.ChannelCategory;
import com.altetro.live.channels.data.CaboxChannelData;
import com.altetro.live.channels.data.ChannelData;
import com.altetro.live.channels.data.CustomChannel;
import com.altetro.live.channels.data.LetvChannelData;
import com.altetro.live.channels.json.LetvCurrentProgramsItem;
import com.altetro.live.channels.stream.StreamData;
import com.altetro.live.channels.webapi.WebApiConfig;
import com.altetro.live.channels.webapi.WebApiConfigFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Subclasses supply save; parseChannelList rebuilds the name list by looking names up in
 * availChannelMap, so the map should be filled before it runs.
 */
public abstract class ChannelsManager {
	private static String TAG = ChannelsManager.class.getSimpleName();

	/**
	 * Position of the current channel in availEnameList; getCurrentChannel falls back to
	 * mDefaultChannel when it is out of range.
	 */
	protected int mIndex;
	protected String mEname;
	public final int DEFAULT_INDEX = 0;
	/**
	 * Final, so it can serve as the lock object; methods that rebuild or edit it synchronize on
	 * it.
	 */
	protected final List<String> availEnameList = new ArrayList<String>();
	/**
	 * Index lookups go through availEnameList, so a map entry is reachable by index only if its
	 * name is also in the list.
	 */
	public Map<String, ChannelData> availChannelMap = new HashMap<String, ChannelData>();
	protected ChannelData mDefaultChannel;
    protected IChannelsClient mClient;
    protected IChannelsSerializer mSerializer;
    protected WebApiConfig serviceConfig = WebApiConfigFactory.createConfig(WebApiConfigFactory.Type.Letv);
    protected ActivityQueue mActivityQueue;
    protected CategoryManager mCategoryManager;
    /**
     * Guarded by synchronizing on the list itself in subscribe, unSubscribe and notifyEventEnd.
     */
    List<IChannelsListener> mListeners;
    
    /**
     * Last custom-name list published as category "5" by updateCustomCategory.
     */
    private List<String> customEnameList;

	protected ChannelsManager() {
	    mCategoryManager = CategoryManager.getInstance();
	    mListeners = new ArrayList<IChannelsListener>();
	    mActivityQueue = ActivityQueue.getInstance();
	}
	
	/**
	 * Codes "1", "2" and "5" are resolved here (history, favorites, custom); any other code goes
	 * to CategoryManager. For "5" the custom list is recomputed from availEnameList on each call.
	 * Names are then mapped through availChannelMap by ChannelUtil.
	 */
	public synchronized List<ChannelData> getChannelList(String category) {
	    List<String> enameList ;
	    
	    switch (category) {
        case "1": // History
            enameList = HistoryManager.getInstance().enameList;
            break;
        case "2": // Favorite
            enameList = FavoriteManager.getInstance().getFavoriteList();
            break;
        case "5":
            enameList = getCustomChannelList();
            break;
        default:
            enameList = CategoryManager.getInstance().getChannelList(category);
            break;
        }
	    
		return ChannelUtil.getChannelList(enameList, availChannelMap);
	}
	
	public boolean isValid(int index) {
		return ChannelUtil.isValidIndex(index, availEnameList);
	}
	
	public int getNextIndex() {
		if (availEnameList == null || availEnameList.size() <= 0) {
			return DEFAULT_INDEX;
		}
		// Wraps past the end: with 5 channels and mIndex 4 this gives (4 + 1) % 5 = 0. An empty
		// list gives DEFAULT_INDEX.
		return (mIndex + 1) % availEnameList.size();
	}
	
	public int getPrevIndex() {
		if (availEnameList == null || availEnameList.size() <= 0) {
			return DEFAULT_INDEX;
		}
		// Adding the size first keeps the operand non-negative, since Java's % keeps the sign:
		// mIndex 0 with 5 channels gives (0 - 1 + 5) % 5 = 4 instead of -1.
		return (mIndex - 1 + availEnameList.size()) % availEnameList.size();
	}
	
	/**
	 * Returns a new list of the names whose ChannelData is a LetvChannelData, in input order;
	 * names missing from the map are dropped.
	 */
	public List<String> parseLetvChannelList(List<String> originList) {
		List<String> enameList = new ArrayList<String>();
		for (String ename : originList) {
			ChannelData ch = availChannelMap.get(ename);
			if (ch instanceof LetvChannelData) {
				enameList.add(ch.getEname());
			}
		}
		return enameList;
	}

	/** 
	 * 获取ename在availEnameList（已经过滤黑名单）中的位置<br>
	 * 如果不存在，返回0.
	 * @param ename
	 * @return index
	 */
	public int indexOfAvailChannelList(String ename) {
		int index = availEnameList.indexOf(ename);
		// A missing name maps to 0, so callers cannot tell it apart from the first channel.
		if (index < 0) {
			index = 0;
		}
		return index;
	}

	protected void parseChannelList(List<String> enameList) {
	    
	    // Blacklist filtering runs on enameList before the Letv subset is derived from it.
	    mCategoryManager.removeBlackChannels(enameList);
		
		// parse letv ChannelList
		List<String> letvEnameList = parseLetvChannelList(enameList);					
		
		
		// Clearing and refilling under the list lock keeps other synchronized readers from seeing
		// a half-built list.
		synchronized (availEnameList) {
		    availEnameList.clear();
	        mCategoryManager.parseAvailChannels(enameList, letvEnameList, availEnameList);
		}
	}
	
	public int getIndex() {
		return mIndex;
	}
	
	/**
	 * Scans the map values and compares getEname. A null or empty name returns null, while a
	 * non-empty name that matches nothing returns mDefaultChannel.
	 */
	public ChannelData getChannel(String ename) {
		if (!TextUtils.isEmpty(ename)) {
			for (ChannelData data : availChannelMap.values()) {
				if (data.getEname().equals(ename)) {
					return data;
				}
			}
		} else {
			return null;
		}
		return mDefaultChannel;
	}
	
	public List<StreamData> getStreamByEname(String ename) {
	    JLog.d(TAG, "getStreamByEname(" + ename + ")");
		ChannelData channelData = getChannel(ename);
		// Null results when ename is empty, or when nothing matches and no default channel is set.
		return channelData != null ? channelData.getStreamList() : null;
	}
	
	public String getEname() {
		return mEname;
	}
	
	public ChannelData getDefaultChannel() {
		return mDefaultChannel;
	}
	
	public ChannelData getChannel(int index) {
		// Out-of-range indexes give null, as does an in-range name that has no map entry.
		return isValid(index) ?
				availChannelMap.get(availEnameList.get(index)) : null;
	}
	
	public String getChannelEnameWithIndex(int index) {
		ChannelData channelData = getChannel(index);
		// Returns an empty string rather than null when no channel is found.
		return channelData != null ? channelData.getEname() : "";
	}

	public abstract void save(OnChannelsSave callback);

	public ChannelData getCurrentChannel() {
	    JLog.d(TAG, "=> getCurrentChannel()");
	    
	    JLog.d(TAG, String.format("index/size: %d/%d", getIndex(), availEnameList.size()));
		ChannelData data = null;
		// An invalid index falls back to the default channel. A valid index whose name has no map
		// entry returns null instead.
		if (availEnameList == null || !isValid(getIndex())) {
		    JLog.d(TAG, "current channel[DEFAULT]: " + mDefaultChannel);
			return mDefaultChannel;
		}
		
		String ename = availEnameList.get(getIndex());
		if (availChannelMap.get(ename) != null) {
		    JLog.d(TAG, "current channel: " + availChannelMap.get(ename).toString2());
			data = availChannelMap.get(ename);
		}
		return data;
	}

    public boolean isExist(String categoryCode, ChannelData channel) {
        // channel must be non-null because the log line calls toString2 on it; the membership test
        // relies on ChannelData.equals.
        JLog.d(TAG, "isExist(" + ChannelCategory.categoryMap.get(categoryCode) + ", " + channel.toString2() + ")");
        
        List<ChannelData> channelList = getChannelList(categoryCode);
        return channelList.contains(channel);
    }

    public int getChannelCount(String categoryCode) {
        return getChannelList(categoryCode).size();
    }

    /**
     * Collects the titles of Cabox channels in list order; these titles are the alias names sent
     * by requestCurrentPrograms and matched back in parseCurrentPrograms.
     */
    protected List<String> genAliasNameList() {
        List<String> aliasNameList = new ArrayList<String>();
        String key;
        ChannelData ch;
        for (int i = 0; i < availEnameList.size(); i++) {
            key = availEnameList.get(i);
            ch = availChannelMap.get(key);
            if (ch != null && ch instanceof CaboxChannelData) {
                aliasNameList.add(ch.title);
            }
        }
        return aliasNameList;
    }
    
    public List<ChannelData> getAvailChannelList() {
        return ChannelUtil.getChannelList(availEnameList, availChannelMap);
    }
    /**
     * Builds a fresh list on each call, keeping only names whose data is a CustomChannel, in list
     * order.
     */
    public List<String> getCustomChannelList() {
        ChannelData channelData;
        List<String> enameList = new ArrayList<>();
        String ename;
        for (int i = 0; i < availEnameList.size(); i++) {
            ename = availEnameList.get(i);
            channelData = availChannelMap.get(ename);
            if (channelData instanceof CustomChannel) {
                enameList.add(ename);
            }
        }
        return enameList;
    }
    protected void updateCustomCategory() {
        customEnameList = getCustomChannelList();
        // Uses code "5", the same code getChannelList treats as the custom category.
        CategoryManager.getInstance().categoryMap.put("5", customEnameList);
    }

    public int getIndexOfChannel(String ename, String category) {
        JLog.d(TAG, "getIndexOfChannel(" + ename + ", " + ChannelCategory.categoryMap.get(category) + ")");
        
        List<ChannelData> channelList = getChannelList(category);
        // The result is a position in the category's list, not in availEnameList.
        return ChannelUtil.indexOfChannelList(ename, channelList);
    }
    
    /**
     * Only names not already present are appended at the end; for existing names the stored
     * ChannelData is kept. The category is refreshed and save is called even when nothing was
     * added.
     */
    public void saveCustomChannels(Map<String, ChannelData> customChannelMap) {
        synchronized (availEnameList) {
            for (String ename : customChannelMap.keySet()) {
                if (!availEnameList.contains(ename)) {
                    availEnameList.add(ename);
                    availChannelMap.put(ename, customChannelMap.get(ename));
                    JLog.d(TAG, "add custom channel: " + customChannelMap.get(ename).toString2());
                }
            }
        }
        updateCustomCategory();
        
        save(new OnChannelsSave() {
            @Override
            public void onSaved() {
                JLog.d(TAG, "saveCustomChannels2()");
            }
        });
    }
    
    /**
     * Only CustomChannel entries are removed. The name is also dropped from favorites and history
     * so those lists do not point at a deleted channel. Unknown or non-custom names change nothing
     * and do not call save or cb.
     */
    public void removeCustomChannel(String ename, OnChannelsSave cb) {
        if (availEnameList.contains(ename)) {
            ChannelData channelData = availChannelMap.get(ename);
            if (channelData instanceof CustomChannel) {
                synchronized (availEnameList) {
                    availEnameList.remove(ename);
                    availChannelMap.remove(ename);
                }
                FavoriteManager.getInstance().remove(ename);
                HistoryManager.getInstance().remove(ename);
                save(cb);
            }
        }
    }
    public void removeAllCustomChannels(OnChannelsSave cb) {
        ChannelData channelData;
        String ename;
        boolean changed = false;
        // The loop walks a copy because it removes from availEnameList; walking the live list by
        // index while removing would skip the element after each removal.
        List<String> refsList = new ArrayList<>(availEnameList);
        
        synchronized (availEnameList) {
            for (int i = 0; i < refsList.size(); i++) {
                ename = refsList.get(i);
                channelData = availChannelMap.get(ename);
                if (channelData instanceof CustomChannel) {
                    availEnameList.remove(ename);
                    availChannelMap.remove(ename);
                    if (!changed) changed = true;
                }
            }
        }
        
        // save, and so cb, runs only when at least one channel was removed.
        if (changed) {
            save(cb);
        }
    }

    /**
     * Splits the Cabox alias names into batches using the size 15 and sends one request per batch.
     * pendingQueue holds the batches still waiting for a response; when the last one is removed,
     * the activity log is recorded and REQUEST_CABOX_CURRENT_PROGRAMS is fired once. If the batch
     * queue is empty, no request goes out and no event is fired.
     */
    protected void requestCurrentPrograms() {
        JLog.d(TAG, "requestCurrentPrograms()");
        final ActivityLog aLog = new ActivityLog("requestCurrentPrograms()");
        List<String> aliasNameList = genAliasNameList();
        Queue<List<String>> aliasNameListQueue = ChannelUtil.parseAliasListQueue(15, aliasNameList);
        final Queue<List<String>> pendingQueue = new LinkedList<List<String>>(aliasNameListQueue);
        
        while (true) {
            final List<String> aliasList = aliasNameListQueue.poll();
            if (aliasList == null) {
                return;
            }
            mClient.requestCurrentPrograms(aliasList, null, false, new OnResponseCurrentPrograms() {
                @Override
                public void onResponseCurrentPrograms(List<CurrentProgramsDataEntry> data) {
                    parseCurrentPrograms(data, aliasList);
                    
                    pendingQueue.remove(aliasList);
                    
                    if (pendingQueue.isEmpty()) {
                        mActivityQueue.addLog(aLog);
                        notifyEventEnd(IChannelsClient.Event.REQUEST_CABOX_CURRENT_PROGRAMS, null);
                    }
                }
            });
        }
    }

    /**
     * For each entry, every Cabox channel whose title equals the entry's alias name gets the
     * current program added, so channels sharing a title are all updated.
     */
    private void parseCurrentPrograms(List<CurrentProgramsDataEntry> data, List<String> aliasList) {
        JLog.d(TAG, "parseCurrentPrograms(data, aliasList)");
        List<String> deltaList = new LinkedList<String>(aliasList);
        
        for (CurrentProgramsDataEntry entry : data) {
            ChannelData channelData;
            String ename;
            for (int i = 0; i < availEnameList.size(); i++) {
                ename = availEnameList.get(i);
                channelData = availChannelMap.get(ename);
                if (channelData instanceof CaboxChannelData && channelData.title.equals(entry.aliasName)) {
                    channelData.addProgram(entry.current.toData());
                    JLog.d(TAG, "update " + channelData.toString2() + "'s current program");
                    deltaList.remove(entry.aliasName);
                }
            }
        }
    }

	public void setClient(IChannelsClient mCli) {
		mClient = mCli;
	}
	
	public void setSerializer(IChannelsSerializer serializer) {
	    mSerializer = serializer;
	}


    /**
     * Items with a non-empty errMsg are skipped. For a matched Letv channel the previous, current
     * and next programs are added in that order; items with no matching channel are ignored.
     */
    void parseLetvCurrentPrograms(List<LetvCurrentProgramsItem> itemList) {
        for (LetvCurrentProgramsItem item : itemList) {
            if (TextUtils.isEmpty(item.errMsg)) {
                LetvChannelData letvChannelData = findLetvChannel(item.channelId);
                if (letvChannelData != null) {
                    letvChannelData.addProgram(item.pre.toData());
                    letvChannelData.addProgram(item.cur.toData());
                    letvChannelData.addProgram(item.next.toData());
                    JLog.d(TAG, "update " + letvChannelData.toString2() + "'s current programs.");
                }
            }
        }
    }

    /**
     * Returns the first Letv channel in list order whose id equals channelId, or null. channelId
     * must be non-null because equals is called on it.
     */
    private LetvChannelData findLetvChannel(Integer channelId) {
        ChannelData channelData;
        LetvChannelData letvChannelData;
        String ename;
        for (int i = 0 ; i < availEnameList.size(); i++) {
            ename = availEnameList.get(i);
            channelData = availChannelMap.get(ename);
            if (channelData instanceof LetvChannelData) {
                letvChannelData = (LetvChannelData) channelData;
                if (channelId.equals(letvChannelData.id)) {
                    return letvChannelData;
                }
            }
        }
        return null;
    }

    /**
     * The response records the activity log, then parses on a new thread while holding the list
     * lock, so the list is not rebuilt mid-parse. Listeners are notified on that thread after the
     * lock is released.
     */
    protected void requestLetvBatchCurrentPrograms() {
        final ActivityLog aLog = new ActivityLog("requestLetvBatchCurrentPrograms()");
        // request current programs of letv tv.
        mClient.requestLetvBatchCurrentPrograms(new OnResponseLetvBatchCurrentPrograms() {
            @Override
            public void onResponseLetvCurrentPrograms(final List<LetvCurrentProgramsItem> itemList) {
                mActivityQueue.addLog(aLog);
                
                // parse current programs
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        synchronized (availEnameList) {
                            parseLetvCurrentPrograms(itemList);
                        }
                        notifyEventEnd(IChannelsClient.Event.REQUEST_LETV_CURRENT_PROGRAMS, null);
                    }
                }).start();
            }
        });
    }

    /**
     * A listener already subscribed is not added again.
     */
    public void subscribe(IChannelsListener listener) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }
    
    public void unSubscribe(IChannelsListener listener) {
        synchronized (mListeners) {
            if (mListeners.contains(listener)) {
                mListeners.remove(listener);
            }
        }
    }
    
    public void notifyEventEnd(IChannelsClient.Event event, Object object) {
        // The loop runs over a snapshot, so a listener may subscribe or unsubscribe inside onEnd.
        List<IChannelsListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<IChannelsListener>(mListeners);
        }
        for (IChannelsListener listener : listeners) {
            listener.onEnd(event, object);
        }
    }
}
