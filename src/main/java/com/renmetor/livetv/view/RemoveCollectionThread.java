/*
 * Removes channels from the collections table by id. When at least one row was deleted, it drops
 * the matching entries from the manager's collection list and sends message 3 with the raw id
 * string. A null id string does nothing. Ids are split on commas and unquoted in the same way as
 * in the channel-removal thread.
 */
package com.renmetor.livetv.view;

import android.content.ContentResolver;
import android.os.Message;

import com.renmetor.launcher.db.ChannelContract;
import com.renmetor.launcher.model.ChannelInfo;

import java.util.HashMap;
import java.util.Map;

class RemoveCollectionThread extends Thread {

    final ChannelManager manager;
    final String channelIds;

    RemoveCollectionThread(ChannelManager manager, String channelIds) {
        this.manager = manager;
        this.channelIds = channelIds;
    }

    @Override
    public void run() {
        String where;
        if (channelIds != null) {
            String[] ids = splitValues(channelIds);
            ContentResolver resolver = manager.mContext.getContentResolver();
            where = "channelId in ( " + placeholders(ids.length) + " )";
            int rows = resolver.delete(ChannelContract.COLLECTIONS_URI,
                    where, ids);
            Map<String, String> map = new HashMap<>();
            // This raw split has the same length as ids because both split the same string on
            // commas, so index i lines up between them.
            String[] channels = channelIds.split(",");
            if (channels != null && channels.length > 0) {
                for (int i = 0; i < channels.length; i++) {
                    // Keys used for in-memory matching are the same values bound to the delete.
                    map.put(ids[i], "");
                }
            }
            // When zero rows are deleted, no list change or message happens, even if the list
            // holds a matching entry.
            if (rows > 0) {
                synchronized (manager.mChannelCollections) {
                    // Walking from the end lets entries be removed without shifting the indices
                    // still to be visited.
                    for (int i = manager.mChannelCollections.size() - 1; i >= 0; i--) {
                        ChannelInfo info = manager.mChannelCollections
                                .get(i);
                        if (map.containsKey(info.channelId)) {
                            manager.mChannelCollections.remove(info);
                        }
                    }
                }
                Message message = new Message();
                message.what = 3;
                message.obj = channelIds;
                manager.mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Same normalization as in the channel-removal thread; for example "'a','b''c'" gives a and
     * b'c. It has no null check, so the caller's null guard must stay.
     */
    private static String[] splitValues(String values) {
        String[] parts = values.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() >= 2 && part.startsWith("'") && part.endsWith("'")) {
                part = part.substring(1, part.length() - 1).replace("''", "'");
            } else {
                part = part.replace("'", "");
            }
            parts[i] = part;
        }
        return parts;
    }

    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }
}
