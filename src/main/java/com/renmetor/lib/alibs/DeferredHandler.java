package com.renmetor.lib.alibs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;

/**
 * Runs posted runnables on the main thread one at a time, in the order posted. After each one the
 * next is scheduled as a new message, so other work on the main thread (input, drawing) can run
 * between two of them.
 */
public class DeferredHandler {
    private final LinkedList<Runnable> mQueue = new LinkedList<Runnable>();
    private final Impl mHandler = new Impl();

    private class Impl extends Handler {
        Impl() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Runnable r;
            synchronized (mQueue) {
                if (mQueue.size() == 0) {
                    return;
                }
                r = mQueue.removeFirst();
            }
            r.run();
            synchronized (mQueue) {
                scheduleNextLocked();
            }
        }
    }

    public DeferredHandler() {
    }

    /**
     * Schedule runnable to run on the main thread after all the runnables posted before it.
     */
    public void post(Runnable runnable) {
        synchronized (mQueue) {
            mQueue.add(runnable);
            if (mQueue.size() == 1) {
                scheduleNextLocked();
            }
        }
    }

    private void scheduleNextLocked() {
        if (mQueue.size() > 0) {
            mHandler.sendEmptyMessage(1);
        }
    }
}
