/*
 * Keeps up to 20 ordered programs, held in memory as OrderProgramData objects and written to
 * "order.list" as dash-joined strings. save converts the object list into mOrderProgramStringList
 * and writes it. load reads the strings back and parses each one with toOrderProgramData into a
 * freshly cleared object list. Programs are matched by channel ename, title and begin time when
 * checking or removing. Each change notifies listeners with onAdded or onRemoved, then onChanged
 * with the whole list. setFilePath must be called before add or remove, since both save.
 */
package com.altetro.live;

import com.altetro.jlibs.log.JLog;
import com.altetro.jlibs.utils.SerializeUtil;
import com.altetro.live.data.OrderProgramData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderManager {
    private static final String TAG = OrderManager.class.getSimpleName();

    /**
     * The working copy; mOrderProgramStringList is only its serialized mirror, rebuilt on every
     * save.
     */
    public List<OrderProgramData> mOrderProgramList = new ArrayList<OrderProgramData>();
    public List<String> mOrderProgramStringList = new ArrayList<String>();
    private static String ORDER_LIST = "order.list";
    /**
     * Cap used both by checkOrderListMax and by add, which evicts the oldest entry once the cap is
     * reached.
     */
    private static int ORDER_LIST_ITEM_MAX = 20;
    List<OrderListener> listeners = new ArrayList<OrderListener>();

    private static OrderManager instance = null;
    private String filePath;

    OrderManager() {
    }

    public static OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    public List<OrderProgramData> getOrderProgramList() {
        return mOrderProgramList;
    }

    public void setFilePath(String filePath) {
        if (filePath != null && !filePath.equals(this.filePath)) {
            this.filePath = filePath;
            this.load(getCacheFileName(filePath));
        }
    }

    private String getCacheFileName(String filePath) {
        return filePath + File.separator + ORDER_LIST;
    }

    @SuppressWarnings("unchecked")
    private void load(String cacheFileName) {
        Object obj = null;
        try {
            obj = SerializeUtil.read(cacheFileName);
        } catch (Exception e) {
            JLog.d(TAG, "load error :" + e);
        }

        // Cleared before reading so a reload never mixes entries from two files; if the read
        // yields nothing, the object list ends empty.
        mOrderProgramList.clear();
        if (obj != null) {
            mOrderProgramStringList = (List<String>) obj;
            if (mOrderProgramStringList != null
                    && mOrderProgramStringList.size() > 0) {
                for (int i = 0; i < mOrderProgramStringList.size(); i++) {
                    // Each stored string becomes one entry, in file order.
                    OrderProgramData orderData = toOrderProgramData(mOrderProgramStringList
                            .get(i));
                    mOrderProgramList.add(orderData);
                }
            }
        }
    }

    private void save() {
        save(getCacheFileName(filePath));
    }

    private void save(String cacheFileName) {
        // The string list is rebuilt from scratch so that at write time it matches
        // mOrderProgramList entry for entry.
        mOrderProgramStringList.clear();
        if (mOrderProgramList != null && mOrderProgramList.size() > 0) {
            for (int i = 0; i < mOrderProgramList.size(); i++) {
                String data = toDataString(mOrderProgramList.get(i));
                mOrderProgramStringList.add(data);
            }
        }
        JLog.d(TAG, "save ---" + mOrderProgramStringList);
        SerializeUtil.write(cacheFileName, mOrderProgramStringList);
    }

    /**
     * Fields are joined with "-" in a fixed order (channel, program, title, begin ms, end ms), for
     * example "c1-p1-Show-1000-2000".
     */
    public String toDataString(OrderProgramData orderProgramData) {
        return orderProgramData.channelEname + "-"
                + orderProgramData.programEname + "-"
                + orderProgramData.programTitle + "-"
                + orderProgramData.programBeginTimeMs + "-"
                + orderProgramData.programEndTimeMs;
    }

    public OrderProgramData toOrderProgramData(String data) {
        OrderProgramData orderProgramData = new OrderProgramData();
        // The first two fields end at the first two dashes and the last two start after the last
        // two dashes, so only the title may itself contain dashes. For example,
        // "c1-p1-Late-Show-1000-2000" yields the title "Late-Show", begin 1000 and end 2000.
        int index1 = data.indexOf("-");
        // A string with no dash at all is not in this format, so null is returned.
        if (index1 < 0) {
            return null;
        }
        int index2 = data.indexOf("-", index1 + 1);
        if (index2 < 0) {
            return null;
        }
        int index3 = data.lastIndexOf("-");
        if (index3 < 0) {
            return null;
        }
        int index4 = data.lastIndexOf("-", index3 - 1);
        if (index4 < 0) {
            return null;
        }

        orderProgramData.channelEname = data.substring(0, index1);
        orderProgramData.programEname = data.substring(index1 + 1, index2);
        orderProgramData.programTitle = data.substring(index2 + 1, index4);

        // A number that fails to parse is logged and its field is left as constructed, while the
        // rest of the entry is still returned.
        try {
            orderProgramData.programBeginTimeMs = Long.parseLong(data
                    .substring(index4 + 1, index3));
        } catch (Exception e) {
            JLog.d(TAG, "toOrderProgramData (" + data + ") + error");
        }
        try {
            orderProgramData.programEndTimeMs = Long
                    .parseLong(data.substring(index3 + 1));
        } catch (Exception e) {
            JLog.d(TAG, "toOrderProgramData (" + data + ") + error");
        }

        return orderProgramData;
    }

    public boolean checkOrderListMax() {
        // True at 20 or more entries; add does not consult it and evicts on its own.
        return mOrderProgramList.size() >= ORDER_LIST_ITEM_MAX ? true : false;
    }

    /**
     * Matching ignores programEname and end time, so two orders that differ only in those count as
     * the same program.
     */
    public boolean isOrderProgramExist(String channelEname,
            String programTitle, long programBeginTimes) {
        if ((mOrderProgramList == null) || (mOrderProgramList.size() == 0)) {
            return false;
        }

        for (int i = 0; i < mOrderProgramList.size(); i++) {
            OrderProgramData orderData = mOrderProgramList.get(i);
            if (orderData.channelEname.equals(channelEname)
                    && orderData.programTitle.equals(programTitle)
                    && orderData.programBeginTimeMs == programBeginTimes) {
                return true;
            }
        }
        return false;
    }

    public void add(OrderProgramData orderProgramData) {
        JLog.d(TAG, "add(" + orderProgramData + ")");
        // This duplicate check relies on OrderProgramData equality, unlike the field-based
        // matching in isOrderProgramExist and remove.
        if (mOrderProgramList.contains(orderProgramData) == false) {
            // When the list is full, index 0 (the earliest added) is dropped to make room, keeping
            // the size at 20.
            if (mOrderProgramList.size() >= ORDER_LIST_ITEM_MAX) {
                mOrderProgramList.remove(0);
            }
            mOrderProgramList.add(orderProgramData);
            notifyAdded(orderProgramData);
            save();
            notifyChanged(mOrderProgramList);
        }
    }

    public void remove(OrderProgramData orderProgramData) {
        JLog.d(TAG, "remove(" + orderProgramData + ")");
        // Every matching entry is removed, not just the first.
        for (int i = 0; i < mOrderProgramList.size(); i++) {
            OrderProgramData orderData = mOrderProgramList.get(i);
            if (orderData.channelEname.equals(orderProgramData.channelEname)
                    && orderData.programTitle
                            .equals(orderProgramData.programTitle)
                    && orderData.programBeginTimeMs == orderProgramData.programBeginTimeMs) {
                mOrderProgramList.remove(orderData);
                // Stepping back keeps the next element, which has shifted into slot i, from being
                // skipped.
                i--;
                // Listeners get the argument rather than the stored entry, and notification and
                // saving happen once per match.
                notifyRemoved(orderProgramData);
                save();
                notifyChanged(mOrderProgramList);
            }
        }
    }

    public void notifyAdded(OrderProgramData orderProgramData) {
        for (OrderListener listener : listeners) {
            listener.onAdded(orderProgramData);
        }
    }

    public void notifyRemoved(OrderProgramData orderProgramData) {
        for (OrderListener listener : listeners) {
            listener.onRemoved(orderProgramData);
        }
    }

    public void notifyChanged(List<OrderProgramData> orderProgramList) {
        for (OrderListener listener : listeners) {
            listener.onChanged(orderProgramList);
        }
    }


    public interface OrderListener {
        void onAdded(OrderProgramData orderProgramData);

        void onRemoved(OrderProgramData orderProgramData);

        void onChanged(List<OrderProgramData> orderProgramList);
    }

}
