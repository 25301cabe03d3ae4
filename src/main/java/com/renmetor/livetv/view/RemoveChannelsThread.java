/*
 * Deletes channels by name from the channels, collections and history tables, in that order,
 * binding each name as a query argument. The input is a comma-separated name list that the helper
 * splits and unquotes. No in-memory list is updated and no message is sent.
 */
package com.renmetor.livetv.view;

import android.content.ContentResolver;

import com.renmetor.launcher.db.ChannelContract;

class RemoveChannelsThread extends Thread {

    final ChannelManager manager;
    final String channelEnames;

    RemoveChannelsThread(ChannelManager manager, String channelEnames) {
        this.manager = manager;
        this.channelEnames = channelEnames;
    }

    @Override
    public void run() {
        ContentResolver resolver = manager.mContext.getContentResolver();
        String[] names = splitValues(channelEnames);
        String marks = placeholders(names.length);
        String where = "channel_ename in ( " + marks + " )";
        // The channels table uses the column channel_ename while the other two tables use
        // channelEname, so each delete builds its own clause around the same placeholders.
        resolver.delete(ChannelContract.CHANNELS_URI, where, names);

        // 删除收藏列表
        where = "channelEname in ( " + marks + " )";
        resolver.delete(ChannelContract.COLLECTIONS_URI, where, names);

        // 删除历史
        where = "channelEname in ( " + marks + " ) ";
        resolver.delete(ChannelContract.HISTORY_URI,
                where, names);
    }

    /**
     * Accepts both quoted and bare items. Example: "'news', 'it''s', o'k" gives news, it's and ok.
     * A quoted item loses its outer quotes and has doubled quotes undoubled, while a bare item has
     * every quote removed; null gives an empty array.
     */
    private static String[] splitValues(String values) {
        if (values == null) {
            return new String[0];
        }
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

    /**
     * Joins count question marks with commas, for example "?,?,?" for 3, and returns an empty
     * string for 0.
     */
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
