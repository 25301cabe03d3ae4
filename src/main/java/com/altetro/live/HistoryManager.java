/*
 * Keeps a most-recent-first list of enames persisted to "history.list" under the directory set by
 * setFilePath. Adding moves an ename to the front and may trim the tail. Each change is saved and
 * then reported to listeners through onChanged with the whole list; additions also fire onAdded.
 * Read errors during load are logged and leave the current list as it was.
 */
package com.altetro.live;

import com.altetro.jlibs.log.JLog;
import com.altetro.jlibs.utils.SerializeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryManager {
    private static final String TAG = HistoryManager.class.getSimpleName();

    public List<String> enameList = new ArrayList<String>();
    private static String HISTORY_LIST = "history.list";
    /**
     * No method in this class adds to this list, so listeners have to be put into it directly from
     * within the package.
     */
    List<HistoryListener> listeners = new ArrayList<HistoryListener>();

    private static HistoryManager instance = null;
    private String filePath;

    HistoryManager() {
    }

    public static HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    /**
     * Only a new non-null path triggers a reload, and it must be set before add or remove, since
     * both save.
     */
    public void setFilePath(String filePath) {
        if (filePath != null && !filePath.equals(this.filePath)) {
            this.filePath = filePath;
            this.load(getCacheFileName(filePath));
        }
    }

    private String getCacheFileName(String filePath) {
        return filePath + File.separator + HISTORY_LIST;
    }

    @SuppressWarnings("unchecked")
    private void load(String cacheFileName) {
        Object obj = null;
        try {
            obj = SerializeUtil.read(cacheFileName);
        } catch (Exception e) {
            JLog.d(TAG, "load error :" + e);
        }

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
        // An existing ename is taken out first so it can be reinserted at index 0, which moves it
        // to the front.
        if (enameList.contains(ename)) {
            enameList.remove(ename);
        }
        // Trims one entry from the end only when more than 20 remain; for example, a list of 21
        // drops its last name, then gains the new one and stays at 21.
        if (enameList.size() > 20) {
            enameList.remove(enameList.size() - 1);
        }
        if (enameList.contains(ename) == false) {
            enameList.add(0, ename);
            notifyAdded(ename);
            save();
            notifyChanged(enameList);
        }

    }

    public void remove(String ename) {
        // Removal fires only onChanged, with the updated list.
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

    public void notifyChanged(List<String> enameList) {
        for (HistoryListener listener : listeners) {
            listener.onChanged(enameList);
        }
    }

    public interface HistoryListener {
        void onAdded(String ename);

        void onChanged(List<String> enameList);
    }
}
