/*
 * Keeps the favorite channel names in insertion order, stored with SerializeUtil as favorite.list
 * in the directory given to setFilePath. add and remove change the list, notify FavoriteListener
 * subscribers and then write the list back at once. A single shared instance is created on first
 * getInstance.
 */
package com.altetro.live.channels;

import com.altetro.jlibs.log.JLog;
import com.altetro.jlibs.utils.SerializeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavoriteManager {
    private static final String TAG = FavoriteManager.class.getSimpleName();

    private static FavoriteManager instance = null;
    private String filePath;
    public List<String> enameList = new ArrayList<String>();

    List<FavoriteListener> listeners = new ArrayList<FavoriteListener>();
    
    FavoriteManager() {
    }

    public static FavoriteManager getInstance() {
        if (instance == null) {
            instance = new FavoriteManager();
        }
        return instance;
    }
    
    /**
     * Returns the live list, not a copy; ChannelsManager maps it directly to channels.
     */
    public List<String> getFavoriteList() {
        return enameList;
    }

    public void setFilePath(String filePath) {
        // Reloads only when the path changes, so setting the same path twice reads the file once.
        if (filePath != null && !filePath.equals(this.filePath)) {
            this.filePath = filePath;
            load(getCacheFileName(filePath));
        }
    }
    
    private String getCacheFileName(String filePath) {
        return filePath + File.separator + "favorite.list";
    }
    
    private void load(String cacheFileName) {
        Object obj = SerializeUtil.read(cacheFileName);
        // When nothing is read, the current list is kept. A successful read replaces the list
        // object, so lists obtained earlier from getFavoriteList no longer track changes.
        if (obj != null) {
            enameList = (List<String>) obj;
        }
    }
    
    private void save() {
        save(getCacheFileName(filePath));
    }
    
    private void save(String cacheFileName) {
        SerializeUtil.write(cacheFileName, enameList);
    }
    
    public boolean isExist(String ename) {
       return enameList.contains(ename); 
    }
    
    /**
     * Names already present are ignored; new names go to the end, and listeners are notified
     * before the save.
     */
    public void add(String ename) {
        JLog.d(TAG, "add(" + ename + ")");
        if (!enameList.contains(ename)) {
            enameList.add(ename);
            notifyAdded(ename);
            save();
        }
    }
    public void remove(String ename) {
        JLog.d(TAG, "removeAll(" + ename + ")");
        if (enameList.contains(ename)) {
            enameList.remove(ename);
            notifyRemoved(ename);
            save();
        }
    }
    
    public void subscribe(FavoriteListener listener) {
        // Duplicate subscriptions are ignored.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    public void notifyAdded(String ename) {
        for (FavoriteListener listener : listeners) {
            listener.onAdded(ename);
        }
    }
    public void notifyRemoved(String ename) {
        for (FavoriteListener listener : listeners) {
            listener.onRemoved(ename);
        }
    }
    
    public interface FavoriteListener {
        public void onAdded(String ename);
        public void onRemoved(String ename);
    }
}
