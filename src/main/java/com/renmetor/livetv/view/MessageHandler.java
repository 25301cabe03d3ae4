/*
 * Routes numeric message codes to the manager, on the thread whose looper this handler is bound
 * to. Codes 1 to 10 become channel-list change notifications that carry the code. For codes 2 to 4
 * they also carry the message payload. Codes 11 to 18 call other manager methods, several of them
 * only after checking the payload type. Unknown codes are ignored.
 */
package com.renmetor.livetv.view;

import android.os.Handler;
import android.os.Message;

import com.renmetor.launcher.model.ChannelInfo;

import java.util.List;

class MessageHandler extends Handler {

    final ChannelManager manager;

    MessageHandler(ChannelManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Sent as an empty message by the sort thread once the channel and stream lists have
            // been replaced.
            case 1:
                manager.notifyChannelListChanged(1, null);
                break;

            // Sent by the collection-add thread with the channel id it stored.
            case 2:
                String addChannelId = (String) msg.obj;
                manager.notifyChannelListChanged(2, addChannelId);
                break;

            // Sent by the collection-remove thread with the raw comma-separated id string it was
            // given.
            case 3:
                String cancelCollections = (String) msg.obj;
                manager.notifyChannelListChanged(3, cancelCollections);
                break;

            // Sent by the history thread with the caller's ChannelInfo, not the copy that was put
            // in the history list.
            case 4:
                ChannelInfo historyChannel = (ChannelInfo) msg.obj;
                manager.notifyChannelListChanged(4, historyChannel);
                break;

            case 5:
                manager.notifyChannelListChanged(5, null);
                break;

            case 6:
                manager.notifyChannelListChanged(6, null);
                break;

            case 7:
                manager.notifyChannelListChanged(7, null);
                break;

            case 8:
                manager.notifyChannelListChanged(8, null);
                break;

            case 9:
                manager.notifyChannelListChanged(9, null);
                break;

            case 10:
                manager.notifyChannelListChanged(10, null);
                break;

            case 11:
                manager.initChannelFormDB();
                break;

            case 12:
                // A null or non-ChannelInfo payload is ignored here rather than causing a cast
                // failure.
                if (msg.obj != null && msg.obj instanceof ChannelInfo) {
                    ChannelInfo itemHistory = (ChannelInfo) msg.obj;
                    manager.addHistoryChannelDB(itemHistory);
                }
                break;
            case 13:
                if (msg.obj != null && msg.obj instanceof String) {
                    String channelId = (String) msg.obj;
                    manager.addCollectionChannelDB(channelId);
                }
                break;
            case 14:
                if (msg.obj != null && msg.obj instanceof String) {
                    String channelId = (String) msg.obj;
                    manager.removeColletcionChannelDB(channelId);
                }
                break;
            case 15:
                if (msg.obj != null && msg.obj instanceof List) {
                    List channels = (List) msg.obj;
                    // The in-memory list is updated before the database call, and both receive the
                    // same list.
                    manager.updateChannelList(channels);
                    manager.updateChannelDB(channels);
                }
                break;
            case 16:
                synchronized (manager.mRefreshList) {
                    manager.mRefreshList = true;
                }
                break;
            case 17:
                manager.updateDefinedDB();
                break;
            case 18:
                String channelEname = (String) msg.obj;
                manager.removeDefinedChannelDB(channelEname);
                break;

            default:
                break;
        }
    }
}
