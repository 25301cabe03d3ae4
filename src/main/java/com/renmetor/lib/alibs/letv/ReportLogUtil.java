/*
 * Gathers device, user and app identity once, when the singleton is first built, then turns it
 * into env, play and action reports and JSON messages, which it passes to the manager's
 * onReportLog. initCommonInfos fills the shared fields in a fixed order, and the report builders
 * copy those fields. startPlay, endPlay, startBlock and endBlock track play time minus stalled
 * time in a few millisecond fields. A runnable posted on the injected WeakHandler reads the same
 * fields to report play time every 180 seconds, so setReportHandler must be called before playback
 * tracking starts. All message variants go through generatePostMsg, which merges a static
 * device-info map with the caller's key=value pairs.
 */
package com.renmetor.lib.alibs.letv;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.badoo.mobile.util.WeakHandler;
import com.google.gson.Gson;
import com.renmetor.launcher.util.PreferenceHelper;
import com.renmetor.lib.alibs.http.HttpRequestFactory;
import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;
import com.renmetor.lib.alibs.systemservice.WifiUtil;
import com.renmetor.lib.alibs.systemservice.WindowUtil;
import com.renmetor.lib.entity.ActionReportInfo;
import com.renmetor.lib.entity.EnvReportInfo;
import com.renmetor.lib.entity.PlayReportInfo;
import com.renmetor.livetv.view.AChannelsManager;
import com.altetro.alibs.aaf.PackageUtil;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.utils.CharUtil;
import com.altetro.jlibs.utils.CryptUtil;
import com.altetro.live.data.ChannelData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class ReportLogUtil {
    /**
     * Created on the first getInstance call; every later call returns the same object and ignores
     * the context it is given.
     */
    private static ReportLogUtil sInstance = null;
    private Context mContext = null;

    private AChannelsManager mChannelManager;
    /**
     * Stays empty unless getUserInfo finds a logged-in account and a provider row with a uid
     * column.
     */
    public  String mUid = "";

    /**
     * p1 to p3 come from integer resources in getV2LogInfo and are copied into every env, play and
     * action report.
     */
    public int p1;
    public int p2;
    public int p3;
    public int versionCode;
    /**
     * The last URL given to the four-argument createPlayReportInfo; the shorter overloads reuse it
     * and return null while it is still null.
     */
    private String mPlayUrl;
    private boolean bCodeRateChange;
    public String lc;
    public String ver;
    public String uuidPrefix;
    /**
     * Millisecond value set by the four-argument builder; combined with mac it forms the play uuid
     * and the action uuid.
     */
    private long mUuidMillis;
    /**
     * elapsedRealtime at the start of the current counting window, or 0 when not playing; the
     * runnable moves it forward after each periodic report.
     */
    private long mStartPlayMillis;
    /**
     * Stalled time summed inside the current counting window and subtracted from play time.
     */
    private long mBlockedMillis;
    private LetvManager mLetvManager;

    /**上报中 r 字段使用的随机数**/
    private Random mRandom = new Random();

    /**
     * elapsedRealtime when the open stall began, or 0 when none is open.
     */
    private long mStartBlockMillis;


    /**
     * Must be set through setReportHandler before startPlay or endPlay runs, because both call it
     * without a null check.
     */
    private WeakHandler mReporPlayHandler;

    private boolean bIsBlocking;
    private boolean bIsStartPlaying;
    /**
     * Makes the first non-null play report also send one env report.
     */
    private boolean bIsFirstAction = true;

    public String ref;
    public String nt;
    public String bd;
    public String xh;
    public String app;
    public String os;

    /***
     *  设备唯一标识码
     */
    public String mac;
    public String ip;

    public String osv;
    public String ro;

    /**
     * Static, so it is built once per process and shared by every message that generatePostMsg
     * builds.
     */
    private static Map<String, Object> sBasicDeviceInfo;

    public boolean bIsLogin;

    /**
     * Runs the whole initCommonInfos chain, which also sends an env report right away.
     */
    private ReportLogUtil(Context context) {
        mContext = context;
        mChannelManager = AChannelsManager.getInstance();
        mLetvManager    = LetvManager.getInstance(context);
        initCommonInfos(context);
    }
    public static ReportLogUtil getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new ReportLogUtil(context);
        }
        return sInstance;
    }

    /**
     * Order matters: getCurrentOs sets osv before getV2LogInfo hashes it into lc; getUserInfo sets
     * mUid before reportEnvLog; version and device fields must exist before initBasicDeviceInfo
     * copies them. The getUmengKey result is thrown away here.
     */
    private void initCommonInfos(Context context) {
        getCurrentOs();
        getV2LogInfo(context);
        getUserInfo(context);
        getCurrentVersionName(context);
        getDevicesInfo(context);
        getUmengKey();
        initBasicDeviceInfo();
        reportEnvLog();
    }

    /**
     * The env report text is the get part, and "uid=..." becomes the post part, which
     * generatePostMsg turns into a JSON uid field.
     */
    public void reportEnvLog() {
        EnvReportInfo envReportInfo = createEnvReportInfo();
        String logInfo              = envReportInfo.toString();
        String reportExtra          = "uid=" + mUid;
        reportMsg("http://log.hdtv.example/api/log/sample/env", "letvEnv", logInfo, reportExtra);
    }

    public void reportPlayLog(PlayReportInfo playReportInfo) {
        // Null reports are skipped; createPlayReportInfo returns null until a play URL is known.
        if (null != playReportInfo) {
            String logInfo     = playReportInfo.toString();
            String reportExtra = "appVer=" + app;
            reportMsg("http://log.hdtv.example/api/log/sample/play", "letvPlay", logInfo, reportExtra);
            if (bIsFirstAction) {
                reportEnvLog();
                bIsFirstAction = false;
            }
        }
    }

    public void reportActionLog(ActionReportInfo actionReportInfo) {
        String logInfo     = actionReportInfo.toString();
        String reportExtra = "appVer=" + app;
        reportMsg("http://log.hdtv.example/api/log/sample/action", "letvAction", logInfo, reportExtra);
    }

    /**
     * 开始播放，启动定时器，每 3 分钟上报一次播放时长
     */
    public void startPlay() {
        // Opens a new counting window and schedules the first periodic time report for 180 seconds
        // later.
        bIsStartPlaying  = true;
        mStartPlayMillis = SystemClock.elapsedRealtime();

        // Removing the runnable first keeps only one pending copy when startPlay is called twice.
        mReporPlayHandler.removeCallbacks(mReportTimeRunnable);
        mReporPlayHandler.postDelayed(mReportTimeRunnable, 180000L);
    }

    /**
     * 播放结束上报，上报剩余播放时长后清除定时器
     */
    public void endPlay() {
        bIsStartPlaying = false;
        // Stops the periodic reports before the final time report so they cannot overlap.
        mReporPlayHandler.removeCallbacks(mReportTimeRunnable);
        long currentMillis = SystemClock.elapsedRealtime();
        /**播放结束时最后一次时长上报 **/
        if (mStartPlayMillis > 0) {
            // Example: window began at 10,000 ms, now is 70,000 ms, and 5,000 ms were stalled, so
            // pt is 55,000 ms and 55 seconds are reported.
            long pt = (currentMillis - mStartPlayMillis - mBlockedMillis);
            // Less than one second of play since the last report sends no time report.
            if ((pt / 1000) > 0) {
                PlayReportInfo playTimeReport = createPlayReportInfo((int) (pt / 1000));
                reportPlayLog(playTimeReport);
            }

        }

        /**播放结束上报 - 表示本次播放记录**/
        PlayReportInfo playEndRepotInfo = createPlayReportInfo("end");
        // The "end" report is sent even when no time report was.
        reportPlayLog(playEndRepotInfo);
        // Zeroing these marks the state as not playing, so the next startPlay begins clean.
        mBlockedMillis   = 0;
        mStartPlayMillis = 0;
        mStartBlockMillis = 0;
        // mStartBlockMillis is already 0 at this point, so endBlock only clears the flag and the
        // open stall adds no time.
        if (bIsBlocking) {
            endBlock();
        }
    }


    /** 开始卡顿上报 **/
    public void startBlock() {
        // Repeated startBlock calls during one stall send a single "block" report and keep the
        // first start time.
        if (!bIsBlocking) {
            bIsBlocking       = true;
            mStartBlockMillis = SystemClock.elapsedRealtime();
            PlayReportInfo playBlockReport = createPlayReportInfo("block");
            reportPlayLog(playBlockReport);
        }
    }

    public void endBlock() {
        long blockMillis = 0;
        if (bIsBlocking) {
            bIsBlocking = false;
            if (mStartBlockMillis > 0) {
                // Example: a stall that started at 40,000 ms and ends at 43,500 ms adds 3,500 ms
                // to mBlockedMillis.
                blockMillis += (SystemClock.elapsedRealtime() - mStartBlockMillis);
                mBlockedMillis += blockMillis;
            }
            mStartBlockMillis = 0;
        }
    }

    /**
     * 获取当前应用的版本号
     * @param context
     */
    public void getCurrentVersionName(Context context) {
        PackageInfo pi;
        try {
            // On NameNotFoundException, app stays null and versionCode stays 0.
            pi = PackageUtil.getPackageInfo(context, context.getPackageName(), PackageManager.GET_META_DATA);
            app = pi.versionName;
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取当前操作系统，并封装到osv属性中
     */
    public void getCurrentOs() {
        os = "android";
        // osv holds the URL-encoded device model, which getV2LogInfo and the reports use.
        osv = android.os.Build.MODEL;
        osv = CharUtil.encodeUrl(osv);
    }

    private boolean isLogin(Context context) {
        AccountManager mAccountManager = AccountManager.get(context);
        Account[] account = mAccountManager.getAccountsByType("com.letv");
        // True only when at least one account of the queried type exists and the first entry is
        // non-null.
        return account != null && account.length > 0 && account[0] != null;
    }

    /**
     * 获取用户信息
     *
     * @param context
     */
    public void getUserInfo(Context context) {
        bIsLogin = isLogin(context);
        if (bIsLogin) {
            Uri uri = Uri.parse("content://com.letv.account.userinfo" + "/" + "com.letv");
            Cursor cursor = null;
            try {
                // Reads uid from the first row only; any exception is printed and mUid keeps its
                // old value.
                cursor = context.getContentResolver().query(uri, null, null, null,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    mUid = cursor.getString(cursor.getColumnIndex("uid"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    // The cursor is closed on every path once it has been opened.
                    cursor.close();
                }
            }
        }
    }

    /**
     * 获取用户mac值，连接类型
     *
     * @param context
     */
    @SuppressLint("NewApi")
    private void getDevicesInfo(Context context) {
        mac = getOrGenerateMac(context);
        // ip is always the placeholder "-".
        ip  = "-";
        int networkType = ConnectivityUtil.getNetworkType(context);
        // 9: 有线网络
        if (ConnectivityManager.TYPE_ETHERNET == networkType) {
            this.nt = "pc";
        } else {
            this.nt = "wifi";
        }
        bd = "sampletv";
        DisplayMetrics dm = WindowUtil.getMetrics(context);
        // Screen size as width_height, for example "1920_1080".
        ro = dm.widthPixels + "_" + dm.heightPixels;
        String cgi = HttpRequestFactory.getHost() + "/iptv/api/live/tv/channels.json?mac=" + mac;
        try {
            // ref is the channel-list request URL with this mac, URL-encoded as a whole; it stays
            // null if encoding fails.
            ref = URLEncoder.encode(cgi, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取日志相关值
     *
     * @param context
     */
    public void getV2LogInfo(Context context) {
        Resources resource = context.getResources();
        // Reads three integer resources by their numeric IDs.
        p1 = resource.getInteger(2131361802);
        p2 = resource.getInteger(2131361804);
        p3 = resource.getInteger(2131361806);
        xh = android.os.Build.MODEL;
        if (xh != null) {
            xh = CharUtil.encodeUrl(xh);
        }
        mac = getOrGenerateMac(context);
        String deviceHashTemp = xh + osv + mac;
        // lc is the 32-character lowercase MD5 hex of model, osv and mac joined, so it is the same
        // on each launch while those three are unchanged.
        lc  = CryptUtil.get32MD5LowerCase(deviceHashTemp);
        ver = "2.0";
    }

    public PlayReportInfo createPlayReportInfo(String ac) {
        // Reuses the stored code-rate flag, URL and uuid millis, so it returns null until the
        // four-argument form has been called with a URL.
        return createPlayReportInfo(ac, bCodeRateChange, mPlayUrl, mUuidMillis);
    }


    public PlayReportInfo createPlayReportInfo(int pt) {
        // Builds a "time" report and adds pt, the seconds played since the last time report.
        PlayReportInfo playReportInfo = createPlayReportInfo("time", bCodeRateChange, mPlayUrl, mUuidMillis);
        if (null == playReportInfo) {
            return null;
        }
        playReportInfo.setPt(pt);
        return playReportInfo;
    }

    public EnvReportInfo createEnvReportInfo() {
        EnvReportInfo mEnvReportInfo = new EnvReportInfo();
        mEnvReportInfo.setP1(p1);
        mEnvReportInfo.setP2(p2);
        mEnvReportInfo.setP3(p3);
        mEnvReportInfo.setLc(lc);
        // uuid and mac both carry the device identifier.
        mEnvReportInfo.setUuid(mac);
        mEnvReportInfo.setIp(ip);
        mEnvReportInfo.setMac(mac);
        mEnvReportInfo.setNt(nt);
        mEnvReportInfo.setOs(os);
        mEnvReportInfo.setOsv(osv);
        mEnvReportInfo.setApp(app);
        mEnvReportInfo.setBd(bd);
        mEnvReportInfo.setXh(xh);
        mEnvReportInfo.setRo(ro);
        mEnvReportInfo.setBr("-");

        // Each report gets a fresh random r value.
        mEnvReportInfo.setR(mRandom.nextInt());
        return mEnvReportInfo;
    }



    /**
     * 创建播放日志信息
     */
    public PlayReportInfo createPlayReportInfo(String ac, boolean codeRateChage, String playUrl, long uuidMillis) {
        // A null URL returns null before any stored state changes.
        if (null == playUrl) {
            return null;
        }
        // Storing these lets the shorter overloads and later calls reuse this play's context.
        mPlayUrl         = playUrl;
        bCodeRateChange  = codeRateChage;
        // The played channel must be non-null, because its id, ch and ename are read below without
        // a check.
        ChannelData currentChannel = mChannelManager.getRealPlayedChannelInfo();
        PlayReportInfo mPlayReportInfo = new PlayReportInfo();
        mPlayReportInfo.setVer(ver);

        mPlayReportInfo.setP1(p1);
        mPlayReportInfo.setP2(p2);
        mPlayReportInfo.setP3(p3);

        mPlayReportInfo.setAc(ac);

        mPlayReportInfo.setErr(0);
        mPlayReportInfo.setUt(4);
        mPlayReportInfo.setUid(mUid);
        mPlayReportInfo.setLc(lc);
        /**
         * 设备唯一标识
         */
        mPlayReportInfo.setAuid(mac);

        mUuidMillis = uuidMillis;
        // Example: mac "001122334455" and uuidMillis 1000 give "0011223344551000", then "_1" when
        // the code rate changed or "_0" otherwise.
        uuidPrefix = mac + uuidMillis;
        if (codeRateChage) {
            mPlayReportInfo.setUuid(uuidPrefix + "_1");
        } else {
            mPlayReportInfo.setUuid(uuidPrefix + "_0");
        }

        /**
         * 频道ID
         */
        mPlayReportInfo.setCid(currentChannel.getId());

        /**
         * 专辑ID
         */
        mPlayReportInfo.setPid("-");

        /**
         * 视频ID
         */
        mPlayReportInfo.setVid("-");

        /**
         * 视频时长
         */
        mPlayReportInfo.setVlen("-");
        mPlayReportInfo.setCh(currentChannel.ch);

        /**
         * 区域
         */
        mPlayReportInfo.setRy(0);

        mPlayReportInfo.setTy(2);
        /**
         * 视频类型
         */
        mPlayReportInfo.setVt("-");

        mPlayUrl = playUrl;
        String playUrlEncoded = null;

        try {
            // On an encoding failure the url field is set to null.
            playUrlEncoded = URLEncoder.encode(playUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mPlayReportInfo.setUrl(playUrlEncoded);
        mPlayReportInfo.setRef(ref);

        mPlayReportInfo.setPv("1.5");

        mPlayReportInfo.setPy("-");

        mPlayReportInfo.setSt(currentChannel.getEname());

        // "0" means logged in and "1" means not logged in.
        mPlayReportInfo.setIlu(bIsLogin ? "0" : "1");
        /**
         * 推广码
         */
        mPlayReportInfo.setPcode("-");

        mPlayReportInfo.setR(mRandom.nextInt());
        return mPlayReportInfo;
    }

    /**
     * 拼接操作日志数据
     *
     * @param acode          操作代码，"15" 切台，"16" 换源
     * @param beforeKeyPress 按下前的用户操作
     * @param extra2         换源前的频道序号（从 1 开始）
     * @param extra3         换源后的频道序号（从 1 开始）
     */
    public ActionReportInfo createActionReportInfo(String acode, int beforeKeyPress, int extra2, int extra3) {
        // Builds an action report; only acode "15" and "16" set ap, cid and ch, and any other code
        // leaves them unset.
        ActionReportInfo mActionReportInfo = new ActionReportInfo();
        mActionReportInfo.setVer(ver);
        mActionReportInfo.setP1(p1);
        mActionReportInfo.setP2(p2);
        mActionReportInfo.setP3(p3);

        /* 操作代码 */
        mActionReportInfo.setAcode(acode);

        int apCode = 0;

        /* 按下前的用户操作 */
        String apCodeString = null;
        /* 切台 */
        if (acode.equals("15")) {
            // Channel switch: ap is just the key code, and cid and ch both take the current
            // channel's ch.
            apCodeString = String.valueOf(beforeKeyPress);
            mActionReportInfo.setCid(mChannelManager.getCurrentChannel().ch);
            mActionReportInfo.setCh(mChannelManager.getCurrentChannel().ch);
        } else if (acode.equals("16")) {
            /* 换源 */
            List<ChannelData> availChannels = mChannelManager.getAvailChannelList();
            // extra2 is 1-based; for example, extra2 = 3 with five channels reads index 2, giving
            // ap such as "21:<ch>". An out-of-range value falls back to the bare key code.
            if (availChannels != null && extra2 <= availChannels.size() && extra2 > 0) {
                String preCh = availChannels.get(extra2 - 1).ch;
                apCodeString = String.valueOf(beforeKeyPress) + ":"
                        + preCh;
            } else {
                apCodeString = String.valueOf(beforeKeyPress);
            }
            // An out-of-range extra3 leaves cid and ch unset.
            if (availChannels != null && extra3 <= availChannels.size() && extra3 > 0) {
                String curCh = availChannels.get(extra3 - 1).ch;
                mActionReportInfo.setCid(curCh);
                mActionReportInfo.setCh(curCh);
            }
        }
        mActionReportInfo.setAp(apCodeString);

        /* 按下后操作结果 */
        mActionReportInfo.setAr(apCode);
		 /* 点播专辑ID */
        mActionReportInfo.setPid("-");

		/* 点播视频ID */
        mActionReportInfo.setVid("-");

		/* 用户ID */
        mActionReportInfo.setUid(mUid);

		/* 设备启动表 uuid */
        mActionReportInfo.setUuid(mac + mUuidMillis);

        mActionReportInfo.setLc(lc);

        /* 操作url */
        mActionReportInfo.setCurUrl("-");

        mActionReportInfo.setPcode("-");

		/* 设备唯一表示字符串 */
        mActionReportInfo.setAuid(mac);

        mActionReportInfo.setIlu(bIsLogin ? "0" : "1");

        mActionReportInfo.setR(mRandom.nextInt());

        return mActionReportInfo;
    }


    /**
     * Periodic time reporter; it reposts itself each run, so only removeCallbacks in startPlay or
     * endPlay stops it.
     */
    private Runnable mReportTimeRunnable = new Runnable() {

        @Override
        public void run() {
            long currentMillis = SystemClock.elapsedRealtime();
            long playMills = currentMillis - mStartPlayMillis - mBlockedMillis;
            Logx.d("ReportLogUtil", "playMills=" + playMills + ", currentMillis=" + currentMillis + ", mStartPlayMillis=" + mStartPlayMillis + ", mBlockedMillis=" + mBlockedMillis);
            // Example: window began at 0, 20,000 ms stalled, run at 180,000 ms gives 160,000 ms,
            // so the runnable is reposted for 20,000 ms. At 200,000 ms it reaches 180,000 ms and
            // reports 180 seconds.
            if (playMills >= 180000L) {
                PlayReportInfo playTimeReport = createPlayReportInfo((int)(playMills /1000));
                reportPlayLog(playTimeReport);
                // Starting a new window after each report means the next report counts only time
                // played since this one.
                mStartPlayMillis = SystemClock.elapsedRealtime();
                mReporPlayHandler.postDelayed(mReportTimeRunnable, 180000L);
                // Stalls belong to the window just reported, so they are cleared along with it.
                mBlockedMillis = 0;
            } else {
                long delayedMillis = 180000L - playMills;
                mReporPlayHandler.postDelayed(mReportTimeRunnable, delayedMillis);
                Logx.d("ReportLogUtil", "runnable postdelayed in " + delayedMillis);
            }
        }
    };

    public void setReportHandler(WeakHandler reportPlayTimeHandler) {
        // Stores the handler that the play timer posts on; it must be set before startPlay or
        // endPlay is called.
        mReporPlayHandler = reportPlayTimeHandler;
    }

    public void reportMsg(String postMsg) {
        // Every reportMsg overload wraps postMsg with generatePostMsg before handing it to the
        // manager.
        String msg = generatePostMsg(postMsg, null);
        mLetvManager.onReportLog(msg);
    }

    public void reportMsg(String action, String postMsg) {
        String msg = generatePostMsg(postMsg, null);
        mLetvManager.onReportLog(action, msg);
    }

    /**
     * reportMsg
     *
     * @param url
     * @param msgtype
     * @param getMsg
     * @param postMsg
     */
    public void reportMsg(String url, String msgtype, String getMsg, String postMsg) {
        String msg = generatePostMsg(postMsg, null);
        // The four-argument form sends a target URL and message type along with the raw get text
        // and the JSON post text.
        mLetvManager.onReportLog(url, msgtype, getMsg, msg);
    }

    public void reportMsg(String postMsg, Map<String, String> props) {
        // props is nested under a "props" key instead of being merged at the top level.
        String msg = generatePostMsg(postMsg, props);
        mLetvManager.onReportLog(msg);
    }

    /**
     * 直播点击桌面上直播按钮日志
     */
    public int getLogNumberOfDesktopIndex(int index) {
        // Maps positions 0 to 3 to log numbers 1 to 4, logs and returns -1 for any other index.
        int result = 0;
        switch (index) {
            case 0:
                result = 1;
                break;
            case 1:
                result = 2;
                break;
            case 2:
                result = 3;
                break;
            case 3:
                result = 4;
                break;

            default:
                Logx.d("ReportLogUtil", "error index");
                result = -1;
                break;
        }

        return result;
    }


    /**
     * 上报应用启动
     */
    public void reportAppStartupLog(String pkgName, int pkgVersionCode, String pkgVersionName) {
        // Example: "pn=com.a&ver=3&vern=1.2"; generatePostMsg replaces pn with a system-app flag
        // and overrides the basic ver and vern fields.
        String postMsg = "pn=" + pkgName + "&ver=" + pkgVersionCode + "&vern=" + pkgVersionName;
        reportMsg("appStartup", postMsg);
    }

    public String getUmengKey() {
        Object umengAppKey = null;
        // Reads the UMENG_APPKEY meta-data value from this app's own manifest and returns its
        // string form.
        PackageManager packageManager = mContext.getPackageManager();
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                umengAppKey = ai.metaData.get("UMENG_APPKEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return umengAppKey.toString();
    }

    public String generateUUID() {
        UUID uuid = UUID.randomUUID();
        // Removing the dashes leaves 32 hex characters.
        return uuid.toString().replaceAll("-", "");
    }


    public String getWiredMac() {
        String ethMac = "";
        try {
            // Reads the wired MAC property and strips colons; a thrown exception leaves the empty
            // string.
            ethMac = SystemProperties.get("net.local.mac");
            ethMac = ethMac.replaceAll(":", "");
        } catch (Exception e) {
        }
        return ethMac;
    }

    private void initBasicDeviceInfo() {
        // Fills the static map only once, so values captured here, including sessionId, stay the
        // same for later instances in the process.
        if (null == sBasicDeviceInfo) {
            sBasicDeviceInfo = new HashMap<String, Object>();

            sBasicDeviceInfo.put("sv", "2.0");
            String wiredMac = getWiredMac();
            // The wired MAC is preferred; the mac field is used only when the property is empty.
            if (TextUtils.isEmpty(wiredMac)) {
                sBasicDeviceInfo.put("mac", mac);
            } else {
                sBasicDeviceInfo.put("mac", wiredMac);
            }
            // udid
            sBasicDeviceInfo.put("udid", mac);

            //包名
            String pkName = mContext.getPackageName();
            sBasicDeviceInfo.put("pn", pkName);
            // 版本
            sBasicDeviceInfo.put("ver", versionCode);
            // 版本名
            sBasicDeviceInfo.put("vern", app);
            // 操作系统平台
            sBasicDeviceInfo.put("os", os);
            //系统版本
            sBasicDeviceInfo.put("osver", osv);
            // 制造商
            sBasicDeviceInfo.put("hwBrand", Build.BRAND);
            //设备名
            sBasicDeviceInfo.put("hwDevice", Build.DEVICE);
            //型号
            sBasicDeviceInfo.put("hwModel", Build.MODEL);
            //硬件名
            sBasicDeviceInfo.put("hwHardware", Build.HARDWARE);
            //修正版本列表，内部版本号
            sBasicDeviceInfo.put("hwId", Build.ID);
            // HW 序列号
            sBasicDeviceInfo.put("hwSerial", Build.SERIAL);

            // 系统定制商
            String productName = getModel();
            // model comes from the product-name properties, or from Build.MODEL when both are
            // empty.
            if (TextUtils.isEmpty(productName)) {
                sBasicDeviceInfo.put("model", Build.MODEL);
            } else {
                sBasicDeviceInfo.put("model", productName);
            }
            // brand falls back to the manufacturer, and any name matching the own-model list is
            // reported as "sampletv".
            if (TextUtils.isEmpty(productName)) {
                productName = Build.MANUFACTURER;
            }
            if (isOwnBrand(productName)) {
                sBasicDeviceInfo.put("brand", "sampletv");
            } else {
                sBasicDeviceInfo.put("brand", productName);
            }

            sBasicDeviceInfo.put("ro", ro);
            // nt is sent empty here, unlike the "pc" or "wifi" used in env reports.
            sBasicDeviceInfo.put("nt", "");
            sBasicDeviceInfo.put("bundle", 0);

            // One session id per process, generated when the map is built.
            sBasicDeviceInfo.put("sessionId", generateUUID());
            sBasicDeviceInfo.put("channel", getUmengKey());
        }

    }

    public static String getModel() {
        // Falls back to a second property when the first is null or empty.
        String productName = SystemProperties.get("ro.letv.product.name");
        if (productName == null || "".equals(productName)) {
            productName = SystemProperties.get("persist.product.letv.name");
        }
        return productName;
    }

    /**
     * Model name fragments that isOwnBrand matches against.
     */
    public static final String[] ownMobilesFromWiki = { "C1", "C1S", "C1A",
            "C1B", "T1S", "NEWC1S", "S40", "GS39", "S50", "S250F", "S250U",
            "X60", "MAX70", "C2", "S2-50F", "S2-50U" };

    public static boolean isOwnBrand(String brand) {
        if (brand == null)
            return false;
        else {
            for (int i = 0; i < ownMobilesFromWiki.length; i++) {
                // Case-insensitive substring match; for example, "s50 pro" becomes "S50 PRO",
                // which contains "S50", so it returns true.
                if (brand.toUpperCase().contains(ownMobilesFromWiki[i])) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 生成要上传的消息
     *
     * @param postMsg 以 & 分隔的 key=value 消息
     * @param props   额外的属性
     * @return
     */
    private String generatePostMsg(String postMsg, Map<String, String> props) {
        // Each message starts from a copy of the basic device map, with a new random uuid.
        Map<String, Object> msgFields = new HashMap<String, Object>();
        msgFields.putAll(sBasicDeviceInfo);
        msgFields.put("uuid", generateUUID());

        if (null == sBasicDeviceInfo) {
            initBasicDeviceInfo();
        }

        if (null != postMsg) {
            // Pairs are split on "&" and then "="; "a=" and bare keys are skipped because they
            // yield one part, and in "a=b=c" only "b" is kept. msgtype is always dropped.
            String[] keyValues = postMsg.split("&");
            for (int i = 0; i < keyValues.length; i++) {
                String pair = keyValues[i];
                String[] keyAndValue = pair.split("=");
                String key = keyAndValue[0];
                if (!"msgtype".equals(key) && keyAndValue.length >= 2) {
                    // A pn value is replaced by 1 if that package is a system app and 0 otherwise;
                    // other keys overwrite basic fields with the same name.
                    if (keyAndValue[0].equalsIgnoreCase("pn")) {
                        msgFields.put(key, PackageUtil.isSystemApp(mContext, keyAndValue[1]) ? 1 : 0);
                    } else {
                        String val = keyAndValue[1];
                        msgFields.put(key, val);
                    }
                }
            }
        }

        // 附加属性处理
        if (null != props) {
            msgFields.put("props", props);
        }

        Gson gson = new Gson();
        // Gson serializes the merged map, including any nested props, as one JSON object.
        return gson.toJson(msgFields);
    }

    // 没有能力获取网络时，暂时生成一个mac
    public static String generateMac(Context context) {
        // Creates 12 random decimal digits once and persists them under "generated_mac", so later
        // calls return the same value.
        SharedPreferences sp = PreferenceHelper.getDefPref(context);
        String generatedMac = sp.getString("generated_mac", null);
        if (TextUtils.isEmpty(generatedMac)) {
            Random rand = new Random();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 12; ++i) {
                builder.append(String.valueOf(rand.nextInt(10)));
            }
            generatedMac = builder.toString();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("generated_mac", generatedMac);
            // commit writes synchronously, so the value is stored before this method returns.
            editor.commit();
        }
        return generatedMac;
    }

    // 获取或者生成
    public static String getOrGenerateMac(Context context) {
        // A property of 12 or more characters is returned unchanged, colons included. Otherwise
        // the Wi-Fi MAC with colons stripped is used, falling back to the generated value when it
        // is empty, short or all zeros.
        String mac = SystemProperties.get("net.local.mac", null);
        if (TextUtils.isEmpty(mac) || mac.length() < 12) {
            WifiInfo info = WifiUtil.getWifiInfo(context);
            // Without Wi-Fi info, the property value is returned as read.
            if (null != info) {
                mac = info.getMacAddress();
                if (TextUtils.isEmpty(mac) || mac.length() < 12 || "000000000000".equals(mac.replaceAll(":", ""))) {
                    mac = generateMac(context);
                } else {
                    mac = mac.replaceAll(":", "");
                }
            }
        }
        return mac;
    }

    /**
     * 上报应用启动
     */
    public void reportAppStartupLog(Context context, String pkgName) {
        // Looks up the package's version code and name, then sends the same startup message as the
        // three-argument form.
        reportAppStartupLog(pkgName //
                , PackageUtil.getAppVersionCode(context, pkgName) //
                , PackageUtil.getAppVersion(context, pkgName));
    }

}
