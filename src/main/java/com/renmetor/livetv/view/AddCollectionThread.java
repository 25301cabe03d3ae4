/*
 * Marks one channel from the in-memory channel list as a collection. The matching row is rewritten
 * in the collections table, a tagged copy joins the manager's collection list, and the handler
 * gets message 2. This work runs off the calling thread. No message is sent when the id matches no
 * channel or when the insert returns no URI.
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

class AddCollectionThread extends Thread {

    final ChannelManager manager;
    final String channelIds;

    AddCollectionThread(ChannelManager manager, String channelIds) {
        this.manager = manager;
        this.channelIds = channelIds;
    }

    @Override
    public void run() {
        boolean add = false;
        ContentResolver resolver = manager.mContext.getContentResolver();
        // Only the first channel whose channelId equals the given id is used, because the loop
        // breaks after it whatever the outcome.
        for (ChannelInfo item : manager.mChannelList) {
            if (item.channelId.equals(channelIds)) {
                // 插入数据库
                String where = "channelId = ?";
                // Deleting first keeps one collection row per channel when the same channel is
                // collected twice.
                resolver.delete(ChannelContract.COLLECTIONS_URI,
                        where, new String[] { channelIds });

                ContentValues values = new ContentValues(3);
                values.put("channelId", item.channelId);
                values.put("channelEname", item.channel_ename);
                Uri uri = resolver.insert(ChannelContract.COLLECTIONS_URI,
                        values);
                if (uri == null) {
                    break;
                }
                String channellistsId = Long.toString(ContentUris
                        .parseId(uri));
                // The generated row id is stored on the shared list item before the deep copy, so
                // both the list item and the copy carry it.
                item.collectionId = channellistsId;
                synchronized (manager.mChannelCollections) {
                    ChannelInfo collectionItem = (ChannelInfo) CommonUtil
                            .deepCopy(item);
                    // Only the copy gets class "2", so the main list entry keeps its own class.
                    collectionItem.channelClass = "2";
                    manager.mChannelCollections.add(collectionItem);
                    add = true;
                }
                break;
            }
        }
        if (add) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = channelIds;
            manager.mHandler.sendMessage(msg);
        }
    }
}
