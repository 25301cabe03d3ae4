/*
 * Keeps recently watched channel names with the newest first, stored with SerializeUtil as
 * history.list in the directory given to setFilePath. add moves or inserts a name at the front and
 * trims the tail, then notifies listeners and saves; remove saves and sends only the changed list.
 * A single shared instance is created on first getInstance.
 */
package com.altetro.live.channels;

import com.altetro.jlibs.log.JLog;
import com.altetro.jlibs.utils.SerializeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryManager {
    private static final String TAG = HistoryManager.class.getSimpleName();

    private static HistoryManager instance = null;
    private String filePath;
    public List<String> enameList = new ArrayList<String>();
    private static String HISTORY_LIST = "history.list";

    List<HistoryListener> listeners = new ArrayList<HistoryListener>();
    
    HistoryManager() {
    }

    public static HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    public void setFilePath(String filePath) {
        if (filePath != null && !filePath.equals(this.filePath)) {
            this.filePath = filePath;
            load(getCacheFileName(filePath));
        }
    }
    
    private String getCacheFileName(String filePath) {
        return filePath + File.separator + HISTORY_LIST;
    }
    
    /**
     * Read errors are logged and swallowed, and the current list is then kept.
     */
    private void load(String cacheFileName) {
    	Object obj = null;
    	try {
    		obj = SerializeUtil.read(cacheFileName);
    	} catch (Exception e) {
    		JLog.d(TAG, "load error :" + e);
    	}
        
        if (obj != null) {
            // The loaded object replaces the list, so lists taken from enameList earlier no longer
            // follow changes.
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
     * Adding to a full list: with 21 names and a new one, size 21 > 20 drops the last, then
     * inserting gives 21 again. The list therefore holds at most 21 names.
     */
    public void add(String ename) {
        // move channel to head, if it has been exsit in history list.
        if (enameList.contains(ename)) {
            enameList.remove(ename);
        }
        if (enameList.size() > 20) {
            enameList.remove(enameList.size() - 1);
        }
        
        // After the removal above the name is normally absent, so re-adding a listed name still
        // moves it to the front, notifies and saves.
        if (!enameList.contains(ename)) {
            enameList.add(0, ename);
            // Listeners get onAdded before the save and onChanged after it.
            notifyAdded(ename);
            save();
            notifyChanged(enameList);
        }
    }
    public void remove(String ename) {
        if (enameList.contains(ename)) {
            enameList.remove(ename);
            save();
            notifyChanged(enameList);
        }
    }
    
    public void notifyAdded(String ename) {
        for (HistoryListener listener : listeners) {
            listener.onAdded(ename);
        }
    }
    
    /**
     * Listeners receive the live list, so they also see later changes.
     */
    public void notifyChanged(List<String> aliases) {
        for (HistoryListener listener : listeners) {
            listener.onChanged(aliases);
        }
    }
    
    public interface HistoryListener {
        public void onAdded(String ename);
        public void onChanged(List<String> aliases);
    }
}
