/*
 * Keeps one process-wide list of ordered programs, capped at twenty, and persists it to a file
 * named order.list inside the directory chosen by setFilePath. setFilePath must come first,
 * because it loads the file and every later add or remove rewrites the file in that same
 * directory. Each entry is stored as one dash-joined string, written by toDataString and read back
 * by toOrderProgramData, so the two formats must change together. Each add or remove calls onAdded
 * or onRemoved, writes the file, then calls onChanged with the live list.
 */
package com.altetro.live.channels;

import com.altetro.jlibs.log.JLog;
import com.altetro.jlibs.utils.SerializeUtil;
import com.altetro.live.channels.data.OrderProgramData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderManager {
    private final static String TAG = OrderManager.class.getSimpleName();
    private static String ORDER_LIST = "order.list";
    /**
     * Cap on stored entries; add evicts the oldest entry to stay within it, and checkOrderListMax
     * reports reaching it.
     */
    private static int ORDER_LIST_ITEM_MAX = 20;
    private static OrderManager instance = null;

    private String filePath;
    /**
     * Live entries in insertion order, oldest first; getOrderProgramList and onChanged hand out
     * this same list object, not a copy.
     */
    public List<OrderProgramData> mOrderProgramList;
    /**
     * String form of mOrderProgramList, rebuilt in full by each save; after a load it is the list
     * object read from the file.
     */
    public List<String> mOrderProgramStringList;

    /**
     * Listeners are called synchronously, in list order, by the notify methods.
     */
    List<OrderListener> listeners = new ArrayList<OrderListener>();

    public interface OrderListener {
        public void onAdded(OrderProgramData orderProgramData);
        public void onRemoved(OrderProgramData orderProgramData);
        public void onChanged(List<OrderProgramData> orderProgramList);
    }

    OrderManager() {
        mOrderProgramList = new ArrayList<OrderProgramData>();
        mOrderProgramStringList = new ArrayList<String>();
    }

    /**
     * Creates the single instance on the first call; later calls return that same object.
     */
    public static OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }

        return instance;
    }

    public List<OrderProgramData> getOrderProgramList() {
        return mOrderProgramList;
    }

    /**
     * Ignores null and an unchanged path, so the file is read again only when the directory
     * changes; a new directory replaces the in-memory entries with that file's contents.
     */
    public void setFilePath(String filePath) {
        if (filePath != null) {
            if (!filePath.equals(this.filePath)) {
                this.filePath = filePath;
                String cacheFileName = getCacheFileName(this.filePath);
                load(cacheFileName);
            }
        }
    }

    private String getCacheFileName(String filePath) {
        return filePath + File.separator + ORDER_LIST;
    }

    /**
     * The program list is emptied first, so a path without a readable file starts empty. Otherwise
     * the string list is replaced and the program list is rebuilt from it in the same order.
     */
    @SuppressWarnings("unchecked")
    private void load(String cacheFileName) {
        Object obj = null;

        try {
            // Exceptions from the read are only logged, so a missing file does not reach the
            // caller of setFilePath.
            obj = SerializeUtil.read(cacheFileName);
        } catch (Exception e) {
            JLog.d(TAG, "load error :" + e);
        }

        mOrderProgramList.clear();
        if (obj != null) {
            mOrderProgramStringList = (List<String>) obj;

            if (mOrderProgramStringList != null && mOrderProgramStringList.size() > 0) {
                for (int i = 0; i < mOrderProgramStringList.size(); i++) {
                    // Entries keep the file's order, so the oldest-first eviction in add still
                    // applies after a reload.
                    OrderProgramData orderProgramData = toOrderProgramData(mOrderProgramStringList
                            .get(i));
                    mOrderProgramList.add(orderProgramData);
                }
            }
        }

    }

    /**
     * Writes to the directory last given to setFilePath.
     */
    private void save() {
        String cacheFileName = getCacheFileName(this.filePath);
        save(cacheFileName);
    }

    private void save(String cacheFileName) {

        // The string list is cleared and rebuilt from mOrderProgramList, so the file mirrors the
        // current entries, including an empty list after the last removal.
        mOrderProgramStringList.clear();
        if (mOrderProgramList != null && mOrderProgramList.size() > 0) {
            for (int i = 0; i < mOrderProgramList.size(); i++) {
                String dataString = toDataString(mOrderProgramList.get(i));
                mOrderProgramStringList.add(dataString);
            }
        }

        JLog.d(TAG, "save ---" + mOrderProgramStringList);

        SerializeUtil.write(cacheFileName, mOrderProgramStringList);
    }

    /**
     * Joins five fields with dashes: channel cctv1, program news, title Noon and times 1000 and
     * 2000 give cctv1-news-Noon-1000-2000. Channel and program names must contain no dash, because
     * toOrderProgramData splits them off at the first two dashes.
     */
    public String toDataString(OrderProgramData orderProgramData) {
        return orderProgramData.channelEname + "-" + orderProgramData.programEname + "-"
                + orderProgramData.programTitle + "-" + orderProgramData.programBeginTimeMs + "-"
                + orderProgramData.programEndTimeMs;
    }

    /**
     * Reads the first two fields up to the first two dashes and the two times after the last two
     * dashes, so the title is whatever lies between and may itself contain dashes. For
     * cctv1-news-Noon-Report-1000-2000 the dashes sit at 5, 10, 15, 22 and 27, giving channel
     * cctv1, program news, title Noon-Report, begin 1000 and end 2000. Returns null when the
     * string has fewer than two dashes.
     */
    public OrderProgramData toOrderProgramData(String data) {
        String endIndexStrng = data;
        OrderProgramData orderProgramData = new OrderProgramData();
        int start_indexIndex = 0;
        int end_index = endIndexStrng.indexOf("-");
        if (end_index < 0) {
            orderProgramData = null;
        } else {
            orderProgramData.channelEname = endIndexStrng.substring(start_indexIndex, end_index);
            start_indexIndex = end_index;
            end_index = endIndexStrng.indexOf("-", start_indexIndex + 1);
            if (end_index < 0) {
                orderProgramData = null;
            } else {
                orderProgramData.programEname = endIndexStrng.substring(start_indexIndex + 1,
                        end_index);
                start_indexIndex = end_index;
                // From here positions are taken from the end of the string, which is what lets the
                // title contain dashes.
                end_index = endIndexStrng.lastIndexOf("-");
                if (end_index < 0) {
                    orderProgramData = null;
                } else {
                    int lastlastindex = endIndexStrng.lastIndexOf("-", end_index - 1);
                    if (lastlastindex < 0) {
                        orderProgramData = null;
                    } else {
                        orderProgramData.programTitle = endIndexStrng.substring(
                                start_indexIndex + 1, lastlastindex);

                        start_indexIndex = lastlastindex;
                        // A time that is not a number is only logged and keeps the field's default
                        // value, so the entry is still returned.
                        try {
                            orderProgramData.programBeginTimeMs = Long.parseLong(endIndexStrng
                                    .substring(start_indexIndex + 1, end_index));
                        } catch (Exception e) {
                            JLog.d(TAG, "toOrderProgramData (" + data + ") + error");
                        }

                        start_indexIndex = end_index;
                        try {
                            orderProgramData.programEndTimeMs = Long.parseLong(endIndexStrng
                                    .substring(start_indexIndex + 1));
                        } catch (Exception e) {
                            JLog.d(TAG, "toOrderProgramData (" + data + ") + error");
                        }
                    }
                }
            }
        }
        return orderProgramData;
    }

    /*
     * check is order list have max item
     */
    public boolean checkOrderListMax() {
        // True once twenty entries are stored, the point at which add starts evicting.
        return mOrderProgramList.size() >= ORDER_LIST_ITEM_MAX;
    }

    /**
     * An entry matches on channel name, title and begin time; program name and end time are not
     * compared, and remove uses the same key.
     */
    public boolean isOrderProgramExist(String channelEname, String programTitle, long beginTimes) {

        if (mOrderProgramList == null || mOrderProgramList.size() == 0) {
            return false;
        }

        for (int i = 0; i < mOrderProgramList.size(); i++) {
            OrderProgramData orderProgramData = mOrderProgramList.get(i);
            if (orderProgramData.channelEname.equals(channelEname)
                    && orderProgramData.programTitle.equals(programTitle)
                    && orderProgramData.programBeginTimeMs == beginTimes) {
                return true;
            }
        }

        return false;
    }

    public void add(OrderProgramData orderProgramData) {
        JLog.d(TAG, "add(" + orderProgramData + ")");

        // When the list is full and the entry is new, the oldest entry at index 0 is dropped
        // first; it gets no onRemoved call, and only the later onChanged and the saved file
        // reflect its removal.
        if (mOrderProgramList.size() >= ORDER_LIST_ITEM_MAX
                && !mOrderProgramList.contains(orderProgramData)) {
            mOrderProgramList.remove(0);
        }

        // An entry already present, as judged by OrderProgramData.equals through contains, is
        // ignored without saving or notifying.
        if (!mOrderProgramList.contains(orderProgramData)) {
            mOrderProgramList.add(orderProgramData);
            notifyAdded(orderProgramData);
            save();
            notifyChanged(mOrderProgramList);
        }
    }

    /**
     * Removes every entry matching input on channel name, title and begin time, whereas add relies
     * on equals.
     */
    public void remove(OrderProgramData input) {
        OrderProgramData orderProgramData = null;

        JLog.d(TAG, "remove(" + input + ")");

        for (int i = 0; i < mOrderProgramList.size(); i++) {
            orderProgramData = mOrderProgramList.get(i);
            if (orderProgramData.channelEname.equals(input.channelEname)
                    && orderProgramData.programTitle.equals(input.programTitle)
                    && orderProgramData.programBeginTimeMs == input.programBeginTimeMs) {
                mOrderProgramList.remove(orderProgramData);
                // Stepping back keeps the element that shifted into slot i from being skipped.
                i--;
                notifyRemoved(input);
                // Each match triggers its own onRemoved, file write and onChanged, so several
                // matching entries produce repeated notifications.
                save();
                notifyChanged(mOrderProgramList);
            }
        }

    }

    public void notifyAdded(OrderProgramData orderProgramData) {
        for (OrderListener orderListener : listeners) {
            orderListener.onAdded(orderProgramData);
        }
    }

    public void notifyRemoved(OrderProgramData orderProgramData) {
        for (OrderListener orderListener : listeners) {
            orderListener.onRemoved(orderProgramData);
        }
    }

    /**
     * Passes the live list itself, so any change a listener makes to it changes the stored
     * entries.
     */
    public void notifyChanged(List<OrderProgramData> orderProgramList) {
        for (OrderListener orderListener : listeners) {
            orderListener.onChanged(orderProgramList);
        }
    }
}
