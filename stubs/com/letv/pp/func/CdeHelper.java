/*
 * Stand-in for the CDE streaming service client com.letv.pp.func.CdeHelper: a small working
 * replacement, not the vendor's code. The real CDE is a local P2P streaming service; this one
 * moves no data. It "starts", reports connected to its listener, and resolves a stream URL to a
 * playable URL by handing back the source URL unchanged, so the player fetches from the source.
 */
package com.letv.pp.func;

import android.content.Context;
import android.util.Log;

import com.letv.pp.listener.OnServiceConnectionListener;

import java.util.Locale;

/** Process-wide CDE client; listener callbacks run on the thread that calls start/stop. */
public class CdeHelper {
    private static final String TAG = "CdeHelper";
    private static CdeHelper sInstance;

    private final String mParams;
    private OnServiceConnectionListener mListener;
    private volatile boolean mReady;
    private String mHelpNumber;

    private CdeHelper(String params) {
        mParams = params;
    }

    /**
     * The first call creates the helper; later calls return it and ignore their arguments. The
     * context is not needed by this stand-in.
     */
    public static synchronized CdeHelper getInstance(Context context, String params) {
        if (sInstance == null) {
            sInstance = new CdeHelper(params);
        }
        return sInstance;
    }

    /** Replaces the listener told about start and stop. */
    public void setOnServiceConnectionListener(OnServiceConnectionListener listener) {
        mListener = listener;
    }

    /** Starts the service (if not running) and reports it connected. */
    public void start() {
        if (!mReady) {
            // A per-session code the user can quote to support; it is also written to the log.
            mHelpNumber = String.format(Locale.US, "%06d",
                    (int) ((System.currentTimeMillis() ^ android.os.Process.myPid()) % 1000000L));
            mReady = true;
            Log.i(TAG, "started (" + mParams + "), help number " + mHelpNumber);
        }
        OnServiceConnectionListener l = mListener;
        if (l != null) {
            l.onServiceConnected();
        }
    }

    /** Stops the service and reports it disconnected. */
    public void stop() {
        mReady = false;
        Log.i(TAG, "stopped");
        OnServiceConnectionListener l = mListener;
        if (l != null) {
            l.onServiceDisconnected();
        }
    }

    public boolean isReady() {
        return mReady;
    }

    /** No link-shell wrapping here: the URL is returned as given. */
    public String getLinkshellUrl(String url) {
        return url;
    }

    /** Hands back the source URL itself as the playable URL (no local P2P proxy). */
    public String getPlayUrl(String url) {
        return url;
    }

    /** Nothing is relayed locally, so there is nothing to stop. */
    public void stopPlay(String playUrl) {
        Log.d(TAG, "stopPlay " + playUrl);
    }

    /** Bytes per second fetched by this service for playUrl: always 0, it fetches nothing. */
    public long getDownloadSpeed(String playUrl) {
        return 0;
    }

    /** The session's support code, or null while the service is not started. */
    public String getHelpNumber(String phoneNumber) {
        return mReady ? mHelpNumber : null;
    }
}
