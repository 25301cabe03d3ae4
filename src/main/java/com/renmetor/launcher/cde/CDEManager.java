/*
 * Wraps one shared CdeHelper to turn source URLs into playback URLs and to report whether the
 * playback service can be used. getPlayUrl appends fixed query parameters, the terminal ID and
 * client info to the URL. It then asks the helper for a linkshell URL and from that a play URL,
 * and keeps the result so that stopPlay and getDownloadSpeed act on the latest stream. Readiness
 * comes from two flags. A broadcast receiver registered in the constructor sets mCDEReady, and the
 * connection callbacks set and clear mCDEConnected. getCDEStatus reports true if either flag is
 * set.
 */
package com.renmetor.launcher.cde;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.letv.pp.func.CdeHelper;
import com.letv.pp.listener.OnServiceConnectionListener;
import com.renmetor.launcher.util.ProductUtil;
import com.renmetor.lib.common.PerfUtil;
import com.renmetor.lib.entity.CDNClientInfo;
import com.altetro.alibs.debug.Logx;

public class CDEManager implements OnServiceConnectionListener {
    private static final String TAG = CDEManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused afterwards; later context arguments are
     * ignored.
     */
    private static CDEManager sCdeManager = null;
    private CdeHelper mCdeHelper;
    private final String cdeParams;
    private Context mContext;
    private boolean mCDEReady = false;
    private boolean mCDEConnected = false;
    /**
     * Latest URL returned by getPlayUrl, overwritten on each call; null until the first call,
     * which stopPlay and getDownloadSpeed treat as "no stream".
     */
    private String mTempPlayUrl;

    @Deprecated
    public class CDEStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logx.d(PerfUtil.TAG, "onReceive(context, " + intent + ")");
            // Only the ready action sets the flag; nothing in this class sets it back to false, so
            // once ready it stays ready.
            if ("com.letv.pp.action.cde_ready".equals(intent.getAction())) {
                mCDEReady = true;
            }
        }
    }

    private CDEManager(Context context) {
        cdeParams = "port=6990&app_id=10&ostype=android&channel_default_multi=0";
        mContext = context;

        // The receiver is registered once, since the constructor runs only for the singleton.
        context.registerReceiver(new CDEStatusReceiver(),
                new IntentFilter("com.letv.pp.action.cde_ready"));
        mCdeHelper = CdeHelper.getInstance(mContext, cdeParams);
    }

    /**
     * Synchronized so that two threads calling for the first time at once still create only one
     * instance and register only one receiver.
     */
    public static synchronized CDEManager getInstance(Context context) {
        if (null == sCdeManager) {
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

    /**
     * Builds orgUrl + fixed params + "&termid=<id>" + cci.toQuery(), converts that into a
     * linkshell URL and then into a play URL; station and the current time go only into the
     * client-info part.
     */
    public String getPlayUrl(String orgUrl, String station) {
        Logx.d(TAG, " getPlayUrl(" + orgUrl + ")");
        String paramsUrl = addLinkShellParams(orgUrl);

        // CDN client info
        CDNClientInfo cci = new CDNClientInfo(mContext, System.currentTimeMillis(), station);

        paramsUrl = paramsUrl + cci.toQuery();
        String linkShellUrl = mCdeHelper.getLinkshellUrl(paramsUrl);

        mTempPlayUrl = mCdeHelper.getPlayUrl(linkShellUrl);
        Logx.d(TAG, "return: " + mTempPlayUrl);
        return mTempPlayUrl;
    }

    /**
     * Normalizes the helper's answer: null or anything shorter than 6 characters becomes "", so
     * "12345" returns "" while "123456" is returned unchanged.
     */
    public String getHelpNumber(String phoneNumber) {

        String helpNumber = mCdeHelper.getHelpNumber(phoneNumber);

        if (helpNumber == null) {
            helpNumber = "";
        } else if (helpNumber.length() < 6) {
            helpNumber = "";
        }

        return helpNumber;
    }

    public void stopCDE() {
        Logx.d(TAG, "stopCDE()");
        mCdeHelper.stop();
    }

    /**
     * Does nothing until getPlayUrl has produced a non-empty URL; it stops only the most recent
     * stream.
     */
    public void stopPlay() {
        if (!TextUtils.isEmpty(mTempPlayUrl)) {
            mCdeHelper.stopPlay(mTempPlayUrl);
        }
    }

    /**
     * Either source counts, so a ready broadcast alone is enough even while the service is
     * disconnected.
     */
    public boolean getCDEStatus() {
        Logx.d(TAG, "getCDEStatus()");
        Logx.d(TAG, " mCDEReady || mCDEConnected = " + mCDEReady + ":" + mCDEConnected);

        return mCDEReady || mCDEConnected;
    }

    /**
     * Reports 0 without calling the helper when no play URL exists yet.
     */
    public long getDownloadSpeed() {
        long retSpeed = 0;
        if (TextUtils.isEmpty(mTempPlayUrl)) {
            retSpeed = 0;
        } else {
            Logx.d(TAG, "mTempPlayUrl: " + mTempPlayUrl);
            retSpeed = mCdeHelper.getDownloadSpeed(mTempPlayUrl);
        }
        return retSpeed;
    }

    /**
     * The parameters start with '&' and no '?' is added, so they join whatever query orgUrl
     * already carries.
     */
    private String addLinkShellParams(String orgUrl) {
        Logx.d(TAG, " addLinkShellParams() orgUrl = " + orgUrl);
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(orgUrl);
        strBuilder.append("&platid=10&splatid=1014&hwtype=androidos");
        strBuilder.append("&pay=0&ostype=android&playid=1&format=1&expect=1");
        strBuilder.append("&termid=");
        strBuilder.append(ProductUtil.terminalID(mContext));

        Logx.d(TAG, " addLinkShellParams retUrl= " + strBuilder.toString());
        return strBuilder.toString();
    }

    @Override
    public void onServiceConnected() {
        Logx.d(PerfUtil.TAG, "onServiceConnected()");
        // A connection counts only if the helper also reports ready at that moment; otherwise the
        // flag keeps its previous value.
        if (mCdeHelper.isReady()) {
            mCDEConnected = true;
        }
    }

    @Override
    public void onServiceDisconnected() {
        Logx.d(PerfUtil.TAG, "onServiceDisconnected()");
        // Clears only the connection flag; mCDEReady is untouched, so getCDEStatus can still
        // return true.
        mCDEConnected = false;
    }
}
