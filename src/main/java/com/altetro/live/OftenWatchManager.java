/*
 * Counts how often each ename is watched and keeps a ranked list of the most-watched names. Only
 * the count map is written to "oftenwatch.list". The ranked list is rebuilt from it by sort after
 * every load, add and remove; the map is then saved and listeners receive the new ranking through
 * onChanged. setFilePath must be called before add or remove, since both save.
 */
package com.altetro.live;

import com.altetro.jlibs.log.JLog;
import com.altetro.jlibs.utils.SerializeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OftenWatchManager {
    private static final String TAG = OftenWatchManager.class.getSimpleName();

    /**
     * Derived from enameMap by sort and replaced with a new list on each change rather than edited
     * in place.
     */
    public List<String> enameList = new ArrayList<String>();
    /**
     * LinkedHashMap keeps insertion order, which decides the order of names with equal counts
     * because Collections.sort is stable.
     */
    public Map<String, Integer> enameMap = new LinkedHashMap<String, Integer>();
    private static String OFTENWATCH_LIST = "oftenwatch.list";
    List<OftenWatchListener> listeners = new ArrayList<OftenWatchListener>();

    private static OftenWatchManager instance = null;
    private String filePath;

    OftenWatchManager() {
    }

    public static OftenWatchManager getInstance() {
        if (instance == null) {
            instance = new OftenWatchManager();
        }
        return instance;
    }

    public void setFilePath(String filePath) {
        if (filePath != null && !filePath.equals(this.filePath)) {
            this.filePath = filePath;
            this.load(getCacheFileName(filePath));
        }
    }

    private String getCacheFileName(String filePath) {
        return filePath + File.separator + OFTENWATCH_LIST;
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
            // Only the map is stored; the ranked enameList is rebuilt from it.
            enameMap = (Map<String, Integer>) obj;
            enameList = sort(enameMap);
        }
    }

    private void save() {
        save(getCacheFileName(filePath));
    }

    private void save(String cacheFileName) {
        SerializeUtil.write(cacheFileName, enameMap);
    }

    public void add(String ename) {
        // A first watch stores 1 and later ones increment, so three adds of the same ename leave
        // it at 3.
        Integer count = enameMap.get(ename);
        if (count != null) {
            enameMap.put(ename, count + 1);
        } else {
            enameMap.put(ename, 1);
        }
        enameList = sort(enameMap);
        save();
        notifyChanged(enameList);
    }

    private static List<String> sort(Map<String, Integer> enameMap) {
        List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>();
        list.addAll(enameMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> arg0,
                    Map.Entry<String, Integer> arg1) {
                // The arguments are swapped to sort by count descending: counts 5 and 2 put the 5
                // first.
                return arg1.getValue().compareTo(arg0.getValue());
            }
        });

        List<String> enamesList = new ArrayList<String>();
        for (Map.Entry<String, Integer> item : list) {
            enamesList.add(item.getKey());
            // The check runs after adding, so the loop stops once 11 names are in the list; with
            // 30 entries, only the top 11 by count are returned.
            if (enamesList.size() > 10)
                break;
        }
        return enamesList;
    }

    public void remove(String ename) {
        // Removing drops the whole count, not a single watch.
        if (enameMap.containsKey(ename)) {
            enameMap.remove(ename);
            enameList = sort(enameMap);
            save();
            notifyChanged(enameList);
        }
    }

    public void notifyChanged(List<String> enameList) {
        for (OftenWatchListener listener : listeners) {
            listener.onChanged(enameList);
        }
    }

    public interface OftenWatchListener {
        void onChanged(List<String> enameList);
    }
}
