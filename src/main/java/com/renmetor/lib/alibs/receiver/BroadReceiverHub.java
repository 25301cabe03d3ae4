package com.renmetor.lib.alibs.receiver;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

// 用与收集各个地方注册的广播接收器, 便于管理
public class BroadReceiverHub implements IBroadcastReceiver {
    List<IBroadcastReceiver> receiverList = new ArrayList<IBroadcastReceiver>();

    /**
     * Adding a receiver that is already registered does nothing, so each receiver is notified once
     * per broadcast.
     */
    public void addReceiver(IBroadcastReceiver receiver) {
        if (!receiverList.contains(receiver))
            receiverList.add(receiver);
    }

    public void removeReceiver(IBroadcastReceiver receiver) {
        if (receiverList.contains(receiver))
            receiverList.remove(receiver);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Receivers run in registration order. Adding or removing a receiver from inside onReceive
        // takes effect from the next broadcast, since this loop walks a copy of the list.
        for (IBroadcastReceiver receiver : new ArrayList<IBroadcastReceiver>(receiverList)) {
            receiver.onReceive(context, intent);
        }
    }

}
