/*
 * Fans the two service-connection callbacks out to every subscribed listener in subscription
 * order, using one lazily created shared instance. subscribe skips a listener that is already in
 * the list, so each listener is notified once per event.
 */
package com.renmetor.launcher.cde;

import com.letv.pp.listener.OnServiceConnectionListener;

import java.util.ArrayList;
import java.util.List;

public class OnServiceConnectionListenerHub implements OnServiceConnectionListener {
    private static OnServiceConnectionListenerHub instance;
    
    /**
     * Listeners are only ever added, never removed, and are called in the order they were added.
     */
    private List<OnServiceConnectionListener> mListeners = new ArrayList<OnServiceConnectionListener>();

    /**
     * Lazy creation without synchronization; meant to be reached from one thread.
     */
    public static OnServiceConnectionListenerHub getInstance() {
        if (instance == null) {
            instance = new OnServiceConnectionListenerHub();
        }
        return instance;
    }
    
    @Override
    public void onServiceConnected() {
        for (OnServiceConnectionListener l : mListeners) {
            l.onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected() {
        for (OnServiceConnectionListener l : mListeners) {
            l.onServiceDisconnected();
        }
    }

    
    public void subscribe(OnServiceConnectionListener l) {
        // contains uses equals, so a listener equal to one already present is ignored.
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }
}
