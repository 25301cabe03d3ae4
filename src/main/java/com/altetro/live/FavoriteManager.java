/*
 * Keeps one shared list of favorite enames, persisted to a "favorite.list" file under a directory
 * given through setFilePath. Each add or remove that changes the list notifies subscribed
 * listeners and then rewrites the whole list to that file. For that reason setFilePath must be
 * called before any change, or the save path is built from a null directory. Loading replaces the
 * in-memory list wholesale with whatever object the file holds.
 */
package com.altetro.live;

import com.altetro.jlibs.log.JLog;
import com.altetro.jlibs.utils.SerializeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavoriteManager{
    private static final String TAG = FavoriteManager.class.getSimpleName();
    
    /**
     * Public and returned directly by getFavoriteList, so callers share the live list rather than
     * a copy.
     */
    public List<String> enameList = new ArrayList<String>();
    List<FavoriteListener> listeners = new ArrayList<FavoriteListener>();
    
    private static FavoriteManager instance = null;
    private String filePath;
    
    FavoriteManager() {
    }
    
    /**
     * Created on the first call; the same instance is returned afterwards.
     */
    public static FavoriteManager getInstance() {
        if (instance == null) {
            instance = new FavoriteManager();
        }
        return instance;
    }

    public List<String> getFavoriteList() {
        return enameList;
    }
    
    public void setFilePath(String filePath) {
        // Null or unchanged paths are ignored, so the file is read at most once per distinct
        // directory.
        if (filePath != null && !filePath.equals(this.filePath)) {
            this.filePath = filePath;
            this.load(getCacheFileName(filePath));
        }
    }
    
    private String getCacheFileName(String filePath) {
        return filePath + File.separator + "favorite.list";
    }
    
    @SuppressWarnings("unchecked")
    private void load(String cacheFileName) {
        Object obj;
        obj = SerializeUtil.read(cacheFileName);
        // A null read result leaves the current list untouched instead of clearing it.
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

    public void add(String ename) {
        JLog.d(TAG, "add(" + ename + ")");
        // Duplicates are skipped, so listeners and the file only see real changes.
        if (enameList.contains(ename) == false) {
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
    
    /**
     * Registering the same listener twice has no effect.
     */
    public void subscribe(FavoriteListener listener) {
        if (listeners.contains(listener) == false) {
            listeners.add(listener);
        }
    }

    public void notifyAdded(String ename) {
        for (FavoriteListener listener: listeners) {
            listener.onAdded(ename);
        }
    }
    
    public void notifyRemoved(String ename) {
        for (FavoriteListener listener: listeners) {
            listener.onRemoved(ename);
        }
    }
    
    public interface FavoriteListener {
        void onAdded(String ename);
        void onRemoved(String ename);
    }
}
