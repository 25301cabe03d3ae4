/*
 * Stand-in for com.badoo.mobile.util.WeakHandler: a small working replacement, not the vendor's code.
 */
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Handler wrapper whose message queue holds only weak references to the callback and to posted
 * Runnables. This object holds them strongly, so they run as long as the caller keeps the
 * WeakHandler; once the WeakHandler is gone, pending work is dropped instead of leaking its owner.
 */
public class WeakHandler {
    /** Strong reference: keeps the callback alive while this WeakHandler is held. */
    private final Handler.Callback mCallback;
    private final ExecHandler mExec;
    /** Posted runnables (by identity) and their queue-side wrappers; keeps the runnables alive. */
    private final Map<Runnable, WeakRunnable> mRunnables = new IdentityHashMap<Runnable, WeakRunnable>();

    /** Runs on the current thread's looper, with no message callback. */
    public WeakHandler() {
        this(Looper.myLooper(), null);
    }

    /** Runs on the current thread's looper; messages go to callback. */
    public WeakHandler(Handler.Callback callback) {
        this(Looper.myLooper(), callback);
    }

    public WeakHandler(Looper looper, Handler.Callback callback) {
        if (looper == null) {
            throw new IllegalStateException("WeakHandler needs a thread with a Looper");
        }
        mCallback = callback;
        mExec = new ExecHandler(looper, callback);
    }

    public final boolean post(Runnable r) {
        WeakRunnable w = wrap(r);
        boolean ok = mExec.post(w);
        if (!ok) {
            finished(r, w);
        }
        return ok;
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        WeakRunnable w = wrap(r);
        boolean ok = mExec.postDelayed(w, delayMillis);
        if (!ok) {
            finished(r, w);
        }
        return ok;
    }

    public final void removeCallbacks(Runnable r) {
        WeakRunnable w;
        synchronized (mRunnables) {
            w = mRunnables.remove(r);
        }
        if (w != null) {
            mExec.removeCallbacks(w);
        }
    }

    public final boolean sendEmptyMessage(int what) {
        return mExec.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return mExec.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return mExec.sendMessageDelayed(msg, delayMillis);
    }

    public final void removeMessages(int what) {
        mExec.removeMessages(what);
    }

    public final boolean hasMessages(int what) {
        return mExec.hasMessages(what);
    }

    private WeakRunnable wrap(Runnable r) {
        if (r == null) {
            throw new NullPointerException("Runnable is null");
        }
        synchronized (mRunnables) {
            WeakRunnable w = mRunnables.get(r);
            if (w == null) {
                w = new WeakRunnable(this, r);
                mRunnables.put(r, w);
            }
            w.pending++;
            return w;
        }
    }

    /** One queued run of w is over; forget r when none is left. */
    private void finished(Runnable r, WeakRunnable w) {
        synchronized (mRunnables) {
            if (--w.pending <= 0 && mRunnables.get(r) == w) {
                mRunnables.remove(r);
            }
        }
    }

    /** Queue-side wrapper: reaches the Runnable and its WeakHandler only weakly. */
    private static final class WeakRunnable implements Runnable {
        private final WeakReference<WeakHandler> mOwner;
        private final WeakReference<Runnable> mTarget;
        int pending; // guarded by the owner's mRunnables

        WeakRunnable(WeakHandler owner, Runnable target) {
            mOwner = new WeakReference<WeakHandler>(owner);
            mTarget = new WeakReference<Runnable>(target);
        }

        @Override
        public void run() {
            WeakHandler owner = mOwner.get();
            Runnable target = mTarget.get();
            if (owner == null || target == null) {
                return;
            }
            owner.finished(target, this);
            target.run();
        }
    }

    /** The real Handler; reaches the callback only weakly. */
    private static final class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> mCallback;

        ExecHandler(Looper looper, Handler.Callback callback) {
            super(looper);
            mCallback = new WeakReference<Handler.Callback>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback cb = mCallback.get();
            if (cb != null) {
                cb.handleMessage(msg);
            }
        }
    }
}
