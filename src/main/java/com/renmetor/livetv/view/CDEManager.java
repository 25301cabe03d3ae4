/*
 * Wraps one CdeHelper, created once per process through getInstance, which also registers for a
 * readiness broadcast and for service connection callbacks. getPlayUrl adds fixed query parameters
 * to a source URL, turns the result into a linkshell URL and then a play URL, and keeps that play
 * URL so stopPlay and getDownloadSpeed act on the last stream. getCDEStatus reports ready once
 * either the broadcast or the service callback has signalled it.
 */
package com.renmetor.livetv.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.letv.pp.func.CdeHelper;
import com.letv.pp.listener.OnServiceConnectionListener;
import com.renmetor.launcher.util.ProductUtil;
import com.renmetor.lib.common.PerfUtil;
import com.altetro.alibs.debug.Logx;

public class CDEManager implements OnServiceConnectionListener {
    private static final String TAG = CDEManager.class.getSimpleName();

    private Context mContext;
    private CdeHelper mCdeHelper;
    private boolean mCDEReady = false;
    private boolean mCDEConnected = false;
    /**
     * Parameter string handed to CdeHelper.getInstance when the helper is created.
     */
    private final String cdeParams = "port=6990&app_id=10&ostype=android&channel_default_multi=0";

    private static CDEManager sCdeManager;
    /**
     * Last URL returned by getPlayUrl; while it is null or empty, stopPlay does nothing and
     * getDownloadSpeed returns 0.
     */
    private String mTempPlayUrl;

    private CDEManager(Context context) {
        mContext = context;

        // The receiver sets mCDEReady when the ready broadcast arrives.
        CDEStatusReceiver cdeStatuReceiver = new CDEStatusReceiver();
        context.registerReceiver(cdeStatuReceiver, new IntentFilter(
                "com.letv.pp.action.cde_ready"));

        mCdeHelper = CdeHelper.getInstance(mContext, cdeParams);
        mCdeHelper.setOnServiceConnectionListener(this);
    }

    /**
     * synchronized, so concurrent first calls create a single instance; only the first caller's
     * context is kept.
     */
    public synchronized static CDEManager getInstance(Context context) {
        if (sCdeManager == null) {
            Logx.d(TAG, " getInstance()");
            sCdeManager = new CDEManager(context);
        }

        return sCdeManager;
    }

    public void startCDE() {
        Logx.d(PerfUtil.TAG, "startCDE()");
        Logx.d(TAG, " startCDE()");
        mCdeHelper.start();
    }

    public String getPlayUrl(String orgUrl) {
        Logx.d(TAG, " getPlayUrl(" + orgUrl + ")");
        String paramsUrl = addLinkShellParams(orgUrl);

        // The parameterised URL becomes a linkshell URL, which is then converted into the play URL
        // that is stored.
        String linkShellUrl = mCdeHelper.getLinkshellUrl(paramsUrl);
        mTempPlayUrl = mCdeHelper.getPlayUrl(linkShellUrl);
        Logx.d(TAG, "return: " + mTempPlayUrl);
        return mTempPlayUrl;
    }

    public String getHelpNumber(String phoneNumber) {
        String helpNumber = null;
        helpNumber = mCdeHelper.getHelpNumber(phoneNumber);
        // A null result, or one shorter than six characters, becomes an empty string, so callers
        // never receive null.
        if (helpNumber == null) {
            helpNumber = "";
        } else {
            if (helpNumber.length() < 6) {
                helpNumber = "";
            }
        }
        return helpNumber;
    }

    public void stopCDE() {
        Logx.d(TAG, "stopCDE()");
        mCdeHelper.stop();
    }

    public void stopPlay() {
        if (!TextUtils.isEmpty(mTempPlayUrl)) {
            mCdeHelper.stopPlay(mTempPlayUrl);
        }
    }

    public boolean getCDEStatus() {
        Logx.d(TAG, "getCDEStatus()");
        Logx.d(TAG, " mCDEReady || mCDEConnected = " + mCDEReady + ":"
                + mCDEConnected);
        return mCDEReady || mCDEConnected;
    }

    public long getDownloadSpeed() {
        long speed = 0;
        // Before any play URL exists, 0 is returned without asking the helper.
        if (TextUtils.isEmpty(mTempPlayUrl)) {
            return speed;
        }
        Logx.d(TAG, "mTempPlayUrl: " + mTempPlayUrl);
        speed = mCdeHelper.getDownloadSpeed(mTempPlayUrl);
        return speed;
    }

    private String addLinkShellParams(String orgUrl) {
        Logx.d(TAG, " addLinkShellParams() orgUrl = " + orgUrl);

        String performance = "";
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(orgUrl);

        // Each pair starts with &, so orgUrl is expected to carry a query string already.
        strBuilder.append("&platid=" + 10 + "&splatid=" + 1014
                + "&hwtype=androidos");
        strBuilder.append("&pay=" + 0 + "&ostype=android&playid=" + 1
                + "&format=" + 1 + "&expect=" + 1);
        strBuilder.append("&termid=" + ProductUtil.terminalID(mContext)
                + performance);
        Logx.d(TAG, " addLinkShellParams retUrl= " + strBuilder.toString());
        return strBuilder.toString();
    }

    /**
     * Declared as an inner class so onReceive can set the outer instance's mCDEReady.
     */
    @Deprecated
    public class CDEStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logx.d(PerfUtil.TAG, "onReceive(context, " + intent + ")");
            String action = intent.getAction();
            if ("com.letv.pp.action.cde_ready".equals(action)) {
                mCDEReady = true;
            }
        }
    }

    @Override
    public void onServiceConnected() {
        Log.d(PerfUtil.TAG, "onServiceConnected()");
        // The connected flag is set only if the helper also reports ready, so a bare connection
        // leaves getCDEStatus unchanged.
        if (mCdeHelper.isReady()) {
            mCDEConnected = true;
        }
    }

    @Override
    public void onServiceDisconnected() {
        Logx.d(PerfUtil.TAG, "onServiceDisconnected()");
        // Only the connection flag is cleared; a readiness set by the broadcast stays true, so
        // getCDEStatus can still return true.
        mCDEConnected = false;
    }
}
