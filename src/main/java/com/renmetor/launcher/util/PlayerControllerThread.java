/*
 * Lazily created singleton that owns one background HandlerThread named PlayController and a
 * Handler bound to its looper. init must run before getControllerHandler returns non-null. quit
 * stops the thread and clears both references, so a later init starts a fresh thread.
 */
package com.renmetor.launcher.util;

import android.os.Handler;
import android.os.HandlerThread;

public class PlayerControllerThread {
    private static PlayerControllerThread sInstance;
    private HandlerThread mControllerThread;
    private Handler mControllerHandler;
    
    public static PlayerControllerThread getInstance() {
        if (sInstance == null) {
            sInstance = new PlayerControllerThread();
        }
        return sInstance;
    }
    
    public void init() {
        mControllerThread = new HandlerThread("PlayController");
        mControllerThread.start();
    }
    
    public void quit() {
        if (mControllerThread != null) {
            mControllerThread.quit();
            mControllerThread = null;
            mControllerHandler = null;
        }
    }
    
    public Handler getControllerHandler() {
        // The Handler is built on the first request after init; getLooper blocks until the started
        // thread has prepared its looper.
        if (mControllerHandler == null && mControllerThread != null) {
            mControllerHandler = new Handler(mControllerThread.getLooper());
        }
        return mControllerHandler;
    }
}
