/*
 * Records a channel as the most recently watched, all under the lock on the manager's history
 * list. Any older entry for the channel is removed from both the history table and the list, and
 * entries beyond the first 19 are trimmed. A new timestamped row is then inserted and a copy is
 * placed at the front of the list. Message 4, carrying the caller's ChannelInfo, is sent only when
 * that insert returns a URI.
 */
package com.renmetor.livetv.view;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Message;

import com.renmetor.launcher.db.ChannelContract;
import com.renmetor.launcher.model.ChannelInfo;
import com.renmetor.launcher.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

class AddHistoryThread extends Thread {

    final ChannelManager manager;
    final ChannelInfo channelInfo;

    AddHistoryThread(ChannelManager manager, ChannelInfo channelInfo) {
        this.manager = manager;
        this.channelInfo = channelInfo;
    }

    @Override
    public void run() {
        // The list lock is held across the database calls, so the table and list edits happen as
        // one sequence relative to other code that locks the same list.
        synchronized (manager.mChannelHistorys) {
            int rows = 0;
            ContentResolver resolver = manager.mContext.getContentResolver();
            String where = "channelId = ?";
            rows = resolver.delete(ChannelContract.HISTORY_URI,
                    where, new String[] { channelInfo.channelId });
            if (rows > 0) {
                for (ChannelInfo removeItem : manager.mChannelHistorys) {
                    if (removeItem.channelId.equals(channelInfo.channelId)) {
                        // Breaking right after the removal stops the for-each from continuing over
                        // a list it has just changed.
                        manager.mChannelHistorys.remove(removeItem);
                        break;
                    }
                }
            }

            // Trimming to 19 leaves at most 20 entries after the insert below. Example: size 22
            // builds "channelId = ? or channelId = ? or channelId = ?" for indices 19 to 21; if 3
            // rows are deleted, the list drops its last 3 down to 19, and the insert brings it to
            // 20.
            if (manager.mChannelHistorys.size() > 19) {
                where = "";
                List<String> whereArgs = new ArrayList<String>();
                // 多余集合删除
                int remLength = manager.mChannelHistorys.size();
                for (int i = 19; i < remLength; i++) {
                    if (i == 19) {
                        where = "channelId = ?";
                    } else {
                        where += " or " + "channelId = ?";
                    }
                    whereArgs.add(manager.mChannelHistorys.get(i).channelId);
                }
                rows = resolver.delete(ChannelContract.HISTORY_URI,
                        where, whereArgs.toArray(new String[whereArgs.size()]));
                if (rows > 0) {
                    // One tail entry is dropped per deleted row, so the list stays in step only
                    // when the deleted rows match those tail entries one to one.
                    for (int i = 0; i < rows; i++) {
                        manager.mChannelHistorys.remove(manager.mChannelHistorys.size() - 1);
                    }
                }
            }
            ContentValues value = new ContentValues();
            long time = System.currentTimeMillis();
            value.put("channelId", channelInfo.channelId);
            value.put("channelEname", channelInfo.channel_ename);
            value.put("showtime", time);
            Uri uri = resolver.insert(ChannelContract.HISTORY_URI,
                    value);

            if (uri != null) {
                String channellistsId = Long.toString(ContentUris.parseId(uri));
                channelInfo.hisotyId = channellistsId;
                ChannelInfo history = (ChannelInfo) CommonUtil
                        .deepCopy(channelInfo);
                history.channelClass = "1";
                manager.mChannelHistorys.add(0, history);
                Message message = new Message();
                message.what = 4;
                message.obj = channelInfo;
                manager.mHandler.sendMessage(message);
            }
        }
    }
}
