/*
 * Builds and sends the launcher's analytics reports: environment, playback, user action, heartbeat
 * and app start-up events. A single lazily created instance gathers device, account, version and
 * display facts once in its constructor and caches them in fields and in a static base map. Each
 * create method copies those fields into a report object, and each report method hands a string to
 * the shared manager's log calls. Playback timing is a state machine driven by startPlay,
 * startBlock, endBlock and endPlay, plus a handler runnable. setReportHandler must be called
 * before startPlay or endPlay, because both use that handler.
 */
package com.renmetor.launcher.util;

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
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.renmetor.launcher.R;
import com.renmetor.log.report.MemoryInfo;
import com.renmetor.log.report.EnvInfo;
import com.renmetor.log.report.PlayInfo;
import com.renmetor.launcher.data.DetailDataLoader;
import com.renmetor.launcher.model.ChannelInfo;
import com.renmetor.livetv.view.ChannelManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class ReportLogUtil {

    private static final String EMPTY_VALUE = "";

    public static final String ACTION_HEARTBEAT_REPORT = "com.renmetor.launcher.REPORT_HEARTBEAT";
    /**
     * Interval in milliseconds between playback time reports: 180000 ms is 180 seconds, which
     * matches the "dur=180" sent by reportHeartbeatLog.
     */
    public static final long HEARTBEAT_INTERVAL = 180000L;

    public static final String LOG_TAG_TV_ACTION = "tvaction";

    public static final String URI_ACCOUNT_INFO = "content://com.letv.account.userinfo/com.letv";
    public static final String ACTION_LOGIN_EVENT = "com.letv.action.login_event";
    public static final String ACTION_LOGOUT_EVENT = "com.letv.action.logout_event";


    private static final String TAG = "ReportLogUtil";

    public static final String NETWORK_TYPE_WLAN = "wifi";
    public static final String NETWORK_TYPE_ETH = "pc";

    private Context mContext;

    /**
     * elapsedRealtime at which the current counting window began; zero means no playback is being
     * timed, and endPlay then skips its duration report.
     */
    long mStartPlayMillis;

    /**
     * Timestamp passed to the last full createPlayReportInfo call; it forms the uuid shared by the
     * play and action reports of that session.
     */
    private long mUuidMillis;

    private String mPlayUrl;

    private boolean bCodeRateChange;

    private ChannelManager mChannelManager;

    private LetvManager mLetvManager;

    Handler mReporPlayHandler;

    /**
     * Account uid read by getUserInfo; stays empty when no account exists or the query yields no
     * row.
     */
    public String mUid = "";

    private boolean bIsBlocking;

    public boolean bIsLogin;

    /**
     * Milliseconds spent blocked inside the current counting window, subtracted from elapsed time
     * so that stalls do not count as play time.
     */
    long mBlockedMillis;

    private long mStartBlockMillis;

    private static ReportLogUtil sInstance;

    public String uuidPrefix;

    /**
     * Supplies the random field set on every env, play and action report.
     */
    private Random mRandom = new Random();

    /**
     * Model codes matched as upper-case substrings by isOwnBrand.
     */
    public static final String[] ownMobilesFromWiki = new String[] { "C1", "C1S", "C1A", "C1B", "T1S", "NEWC1S", "S40", "GS39", "S50", "S250F", "S250U", "X60", "MAX70", "C2", "S2-50F", "S2-50U" };

    public static String getGeneralParams(){
        return LetvManager.getGeneralParam();
    }

    public static final String ACT_PLAY_INITIAL = "init";
    public static final String ACT_PLAY_START = "play";
    public static final String ACT_PAUSE = "pause";
    public static final String ACT_GOTO = "goto";
    public static final String ACT_EXIT = "end";
    public static final String ACT_BLOCK = "block";
    public static final String ACT_TIME = "time";

    /**
     * Lazily creates one shared instance on the first call and keeps the first caller's context;
     * later contexts are ignored. The check and assignment are not synchronized.
     */
    public static ReportLogUtil getInstance(Context context) {
        if (sInstance == null)
            sInstance = new ReportLogUtil(context);
        return sInstance;
    }

    private ReportLogUtil(Context context) {
        this.mContext = context;
        mChannelManager = ChannelManager.getInstance(context);
        mLetvManager = LetvManager.getInstance();
        initCommonInfos(context);
    }

    /**
     * Order matters: osv must be set before getV2LogInfo hashes it into lc, and version, mac and
     * resolution must exist before initBasicDeviceInfo copies them. reportEnvLog runs last because
     * it needs both the fields and the base map. The first getUmengKey call has its result
     * discarded.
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
     * Reads versionName into app and versionCode from package info; if lookup fails, both keep
     * their defaults (null and 0).
     */
    public void getCurrentVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            app = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * osv holds the URL-encoded device model, not an OS version number.
     */
    public void getCurrentOs() {
        os = "android";
        osv = Build.MODEL;
        osv = Utilities.encodeUrl(osv);
    }

    /**
     * Logged in means at least one account of the given type exists and its first entry is
     * non-null.
     */
    private boolean isLogin(Context context) {
        AccountManager accountmgr = AccountManager.get(context);
        Account[] accountArr = accountmgr.getAccountsByType("com.letv");
        if (accountArr != null && accountArr.length > 0 && accountArr[0] != null)
            return true;
        return false;

    }

    /**
     * Queries the account provider only when logged in and takes the uid column of the first row;
     * any exception is printed and mUid keeps its previous value. The finally block closes the
     * cursor on every path.
     */
    public void getUserInfo(Context context) {
        bIsLogin = isLogin(context);

        if (bIsLogin) {
            Cursor c = null;
            Uri uri = Uri.parse(URI_ACCOUNT_INFO);
            try {
                c = context.getContentResolver().query(uri, null, null, null, null);
                if (c != null && c.moveToFirst()) {
                    mUid = c.getString(c.getColumnIndex("uid"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null)
                    c.close();
            }
        }
    }

    @SuppressLint("NewApi")
    private void getDevicesInfo(Context context) {
        mac = getOrGenerateMac(context);
        ip = "-";
        // A network type of 9 is reported as the wired value; any other type, including no
        // connection, is reported as wlan.
        if (DeviceUtil.getNetworkType(context) == 9) {
            nt = NETWORK_TYPE_ETH;
        } else {
            nt = NETWORK_TYPE_WLAN;
        }
        bd = "vendor";

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);

        // Resolution is width and height joined by an underscore, for example 1920_1080.
        ro = dm.widthPixels + "_" + dm.heightPixels;

        String refString = DetailDataLoader.getBaseUrl() + "/iptv/api/live/tv/channels.json?mac=" + mac;

        try {
            // The whole channel-list URL, carrying the mac as a query parameter, is URL-encoded
            // once and reused as ref on every play report.
            ref = URLEncoder.encode(refString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the three numeric ids from integer resources and builds lc as a lowercase MD5 of xh +
     * osv + mac. This depends on getCurrentOs having run first, otherwise the literal "null" would
     * be hashed in.
     */
    public void getV2LogInfo(Context context) {
        Resources resources = context.getResources();
        p1 = resources.getInteger(R.integer.platformId);
        p2 = resources.getInteger(R.integer.productId);
        p3 = resources.getInteger(R.integer.partnerId);
        xh = Product.getProductName();

        if (xh != null)
            xh = Utilities.encodeUrl(xh);

        mac = getOrGenerateMac(context);
        lc = MD5Util.get32MD5LowerCase(xh + osv + mac);
        ver = "2.0";
    }

    /**
     * Reuses the code-rate flag, URL and timestamp of the last full call; it returns null until a
     * full call with a non-null URL has happened.
     */
    public PlayInfo createPlayReportInfo(String eventType) {
        return createPlayReportInfo(eventType, bCodeRateChange, mPlayUrl, mUuidMillis);
    }

    /**
     * Builds a "time" report carrying the played duration in seconds, as computed by endPlay or
     * the timer runnable.
     */
    public PlayInfo createPlayReportInfo(int displayTime) {
        PlayInfo playInfo = createPlayReportInfo(ACT_TIME, bCodeRateChange, mPlayUrl, mUuidMillis);
        if (playInfo == null)
            return null;
        playInfo.setDuration(displayTime);
        return playInfo;
    }

    public EnvInfo createEnvReportInfo() {
        EnvInfo info = new EnvInfo();
        info.setPlatformId(p1);
        info.setProductId(p2);
        info.setPartnerId(p3);
        info.setSignature(lc);

        info.setMac(mac);
        info.setIp(ip);
        // The udid is set to the same value as the mac.
        info.setUdid(mac);
        info.setNetworkType(nt);
        info.setOsName(os);
        info.setOsModel(osv);
        info.setAppVersion(app);
        info.setBrand(bd);
        info.setProductName(xh);

        info.setResolution(ro);
        info.setReserved("-");
        info.setRandom(mRandom.nextInt());
        return info;
    }

    /**
     * Returns null when playUrl is null. Otherwise it stores the URL, flag and time, so that the
     * short overloads and action reports reuse them. The channel comes from the channel manager's
     * currently played channel.
     */
    public PlayInfo createPlayReportInfo(String eventType, boolean bCodeRateChange, String playUrl, long time) {
        if (playUrl == null)
            return null;
        this.mPlayUrl = playUrl;
        this.bCodeRateChange = bCodeRateChange;
        ChannelInfo channel = mChannelManager.getRealPlayedChannelInfo();
        PlayInfo mPlayInfo = new PlayInfo();
        mPlayInfo.setProtocolVersion(ver);
        mPlayInfo.setPlatformId(p1);
        mPlayInfo.setProductId(p2);
        mPlayInfo.setPartnerId(p3);
        mPlayInfo.setEventType(eventType);
        mPlayInfo.setStatus(0);
        mPlayInfo.setSource(4);

        mPlayInfo.setUid(mUid);
        mPlayInfo.setSignature(lc);
        mPlayInfo.setMac(mac);
        mUuidMillis = time;
        // uuidPrefix is mac followed by the millisecond time, for example mac "abc" and time 1000
        // give "abc1000", then "_0" or "_1" is appended.
        uuidPrefix = mac + mUuidMillis;

        // the uuid suffix marks whether the code rate has changed
        if (bCodeRateChange) {
            mPlayInfo.setUuid(uuidPrefix + "_1");
        } else {
            mPlayInfo.setUuid(uuidPrefix + "_0");
        }

        mPlayInfo.setChannelId(channel.channelId);
        mPlayInfo.setReservedA("-");
        mPlayInfo.setReservedB("-");
        mPlayInfo.setReservedC("-");
        mPlayInfo.setChannel(channel.ch);
        mPlayInfo.setReservedFlag(0);
        mPlayInfo.setReservedValue(2);
        mPlayInfo.setReservedD("-");
        mPlayUrl = playUrl;
        String playUrlEncodeString = null;
        try {
            // If encoding fails the exception is printed and the play URL field is set to null.
            playUrlEncodeString = URLEncoder.encode(mPlayUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mPlayInfo.setPlayUrl(playUrlEncodeString);
        mPlayInfo.setRef(ref);
        mPlayInfo.setSdkVersion("1.5");
        mPlayInfo.setReservedE("-");
        mPlayInfo.setChannelEname(channel.channel_ename);
        // The flag is "0" when bIsLogin is true and "1" otherwise.
        mPlayInfo.setLoginFlag(bIsLogin ? "0" : "1");
        mPlayInfo.setReservedF("-");
        mPlayInfo.setRandom(mRandom.nextInt());

        return mPlayInfo;
    }

    /**
     * eventType "15" records parseInt as the value and the current channel. eventType "16"
     * resolves the 1-based progId and channelId against the list returned for "10". For example,
     * progId 3 in a five-entry list uses get(2), giving "parseInt:ch". Out-of-range or zero ids
     * fall back to the bare number, or leave the channel unset. Any other type leaves the event
     * value null.
     */
    public MemoryInfo createActionReportInfo(String eventType, int parseInt, int progId, int channelId) {
        MemoryInfo actionInfo = new MemoryInfo();
        actionInfo.setProtocolVersion(ver);
        actionInfo.setPlatformId(p1);
        actionInfo.setProductId(p2);
        actionInfo.setPartnerId(p3);
        actionInfo.setEventType(eventType);

        String eventValue = null;
        if (eventType.equals("15")) {
            eventValue = String.valueOf(parseInt);
            actionInfo.setChannel(mChannelManager.getCurrentChannel().ch);
            actionInfo.setProgramChannel(mChannelManager.getCurrentChannel().ch);
        } else if (eventType.equals("16")) {
            List<ChannelInfo> current_channel_list = mChannelManager.getChannelList("10");
            String temp = null;

            if (current_channel_list != null && progId <= current_channel_list.size() && progId > 0) {
                ChannelInfo cif = current_channel_list.get(progId - 1);
                temp = cif.ch;
                eventValue = String.valueOf(parseInt) + ":" + temp;
            } else {
                eventValue = String.valueOf(parseInt);
            }

            if (current_channel_list != null && channelId <= current_channel_list.size() && channelId > 0) {
                ChannelInfo cif = current_channel_list.get(channelId - 1);
                temp = cif.ch;
                actionInfo.setChannel(temp);
                actionInfo.setProgramChannel(temp);
            }

        }

        actionInfo.setEventValue(eventValue);
        actionInfo.setStatus(0);
        actionInfo.setReservedA("-");
        actionInfo.setReservedB("-");
        actionInfo.setUid(mUid);
        // Same uuid base as the play reports, but without the code-rate suffix; before any play
        // report the timestamp is zero.
        actionInfo.setUuid(mac + mUuidMillis);
        actionInfo.setSignature(lc);
        actionInfo.setReservedC("-");
        actionInfo.setReservedD("-");
        actionInfo.setMac(mac);
        actionInfo.setLoginFlag(bIsLogin ? "0" : "1");
        actionInfo.setRandom(mRandom.nextInt());
        return actionInfo;
    }

    public void reportEnvLog() {
        // The env object's string travels as the third argument, and only "uid=..." is parsed into
        // the JSON body by generatePostMsg.
        reportMsg("http://log.hdtv.vendor.example/api/log/vendor/env", "letvEnv", createEnvReportInfo().toString(), "uid=" + mUid);

    }

    /**
     * Null play info is ignored silently, which covers the null returned before any playback URL
     * is known.
     */
    public void reportPlayLog(PlayInfo playInfo) {
        if (playInfo != null) {
            reportMsg("http://log.hdtv.vendor.example/api/log/vendor/play", "letvPlay", playInfo.toString(), "appVer=" + app);
            // The first play report after construction also resends the environment report once.
            if (bIsFirstAction) {
                reportEnvLog();
                bIsFirstAction = false;
            }
        }
    }

    public void reportActionLog(MemoryInfo action) {
        reportMsg("http://log.hdtv.vendor.example/api/log/vendor/action", "letvAction", action.toString(), "appVer=" + app);
    }

    private boolean bIsStartPlaying;

    private boolean bIsFirstAction = true;

    /**
     * Removing pending callbacks before posting keeps a single timer chain alive when startPlay is
     * called twice.
     */
    public void startPlay() {
        bIsStartPlaying = true;
        mStartPlayMillis = SystemClock.elapsedRealtime();
        mReporPlayHandler.removeCallbacks(mReportTimeRunnable);
        mReporPlayHandler.postDelayed(mReportTimeRunnable, HEARTBEAT_INTERVAL);
    }

    /**
     * Sends the leftover play seconds, then an "end" event, then resets all timers. Durations
     * under one second, for example 950 ms, floor to 0 and are not reported. Because
     * mStartBlockMillis is already zero when endBlock runs here, it only clears the blocking flag
     * and adds no time.
     */
    public void endPlay() {
        bIsStartPlaying = false;
        mReporPlayHandler.removeCallbacks(mReportTimeRunnable);
        long currentMillis = SystemClock.elapsedRealtime();

        if (mStartPlayMillis > 0) {
            long playMillis = currentMillis - mStartPlayMillis - mBlockedMillis;
            if (playMillis / 1000 > 0) {
                reportPlayLog(createPlayReportInfo((int) (playMillis / 1000)));
            }
        }

        reportPlayLog(createPlayReportInfo(ACT_EXIT));
        mBlockedMillis = 0;
        mStartPlayMillis = 0;
        mStartBlockMillis = 0;

        if (bIsBlocking) {
            endBlock();
        }
    }

    /**
     * Guarded by bIsBlocking, so repeated stalls before endBlock send only one "block" event and
     * keep the first start time.
     */
    public void startBlock() {
        if (!bIsBlocking) {
            bIsBlocking = true;
            mStartBlockMillis = SystemClock.elapsedRealtime();
            reportPlayLog(createPlayReportInfo(ACT_BLOCK));
        }
    }

    /**
     * Adds the stall length to mBlockedMillis, so the next time report subtracts it.
     */
    public void endBlock() {
        if (bIsBlocking) {
            bIsBlocking = false;

            if (mStartBlockMillis > 0) {
                mBlockedMillis += (SystemClock.elapsedRealtime() - mStartBlockMillis);
            }
            mStartBlockMillis = 0;
        }
    }

    // Periodically reports the play time, not counting blocked time.
    Runnable mReportTimeRunnable = new Runnable() {

        @Override
        public void run() {
            // Example: play starts at 0, a 20 s stall occurs, and the callback fires at 180 s.
            // playMills is then 160000, so it reposts after 20000 ms. At 200 s it reaches 180000
            // and sends 180 seconds.
            long currentMillis = SystemClock.elapsedRealtime();
            long playMills = currentMillis - mStartPlayMillis - mBlockedMillis;
            LetvLog.d(TAG, "playMills=" + playMills + ", currentMillis=" + currentMillis + ", mStartPlayMillis=" + mStartPlayMillis + ", mBlockedMillis=" + mBlockedMillis);
            if (playMills >= HEARTBEAT_INTERVAL) {
                PlayInfo mPlayInfo = createPlayReportInfo((int) (playMills / 1000));
                reportPlayLog(mPlayInfo);
                // After a report, a new window starts now and blocked time is cleared, so the next
                // report covers only the following interval.
                mStartPlayMillis = SystemClock.elapsedRealtime();
                mReporPlayHandler.postDelayed(mReportTimeRunnable, HEARTBEAT_INTERVAL);
                mBlockedMillis = 0;
            } else {
                // Reschedules for exactly the missing play time, so the next check lands when
                // unblocked playing could have reached the interval.
                mReporPlayHandler.postDelayed(mReportTimeRunnable, HEARTBEAT_INTERVAL - playMills);
                LetvLog.d(TAG, "runnable postdelayed in " + (HEARTBEAT_INTERVAL - playMills));
            }
        }
    };

    public void setReportHandler(Handler mReportPlayLogHandler) {
        this.mReporPlayHandler = mReportPlayLogHandler;
    }

    public String app;
    public int versionCode;
    public String bd; // brand
    public String xh; // product name
    public String ro; // resolution, width_height
    public String nt; // network type
    public String os;
    public String osv;
    public String ip;
    public String cuid;
    public String ver; // protocol version
    public int p1; // platform id
    public int p2; // product id
    public int p3; // partner id
    public String ref;
    public String lc; // signature of product name, os model and mac
    public String mac;

    /**
     * Maps desktop indexes 0 to 3 onto log numbers 1 to 4; any other index is logged and yields
     * -1.
     */
    public int getLogNumberOfDesktopIndex(int index) {

        switch (index) {

            case 0:
                return 1;

            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;

            default:
                LetvLog.d(TAG, "error index");
        }

        return -1;
    }

    public int getDesktopSwitchDialogIndex() {
        return 6;
    }

    /**
     * The single argument is parsed as "key=value&..." pairs for the JSON body, and only the
     * message is passed on.
     */
    public void reportMsg(String url) {
        String msg = generatePostMsg(url, null);
        mLetvManager.onReportLog(msg);
    }

    /**
     * Only content is parsed into the JSON body; url is passed unchanged to the manager, for
     * example "tvheartbeat" with "dur=180".
     */
    public void reportMsg(String url, String content) {
        String msg = generatePostMsg(content, null);
        mLetvManager.onReportLog(url, msg);
    }

    /**
     * method is forwarded untouched alongside url and type; content alone becomes JSON.
     */
    public void reportMsg(String url, String type,
            String method, String content) {
        String msg = generatePostMsg(content, null);
        mLetvManager.onReportLog(url,type,method, msg);
    }

    /**
     * Like the single-argument form, but the map is nested under "props".
     */
    public void reportMsg(String url, Map<String, String> params) {
        String msg = generatePostMsg(url, params);
        mLetvManager.onReportLog(msg);
    }

    public void reportHeartbeatLog() {
        reportMsg("tvheartbeat", "dur=180");
    }

    public void reportAppStartupLog(String packageName, int versionCode, String versionName) {
        // The "ver" and "vern" pairs override the base map's own version entries in the JSON, and
        // "pn" becomes a 1/0 system-app flag.
        reportMsg("appStartup", "pn=" + packageName + "&ver=" + versionCode + "&vern=" + versionName);
    }

    private static final String UMENG_KEY = "UMENG_APPKEY";

    /**
     * Returns the manifest meta-data value under the key as a string. When the lookup fails or
     * meta-data is absent, value stays null before toString.
     */
    public String getUmengKey() {
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo applicationInfo = null;
        Object value = null;
        try {
            applicationInfo = pm.getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.get(UMENG_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return value.toString();
    }

    /**
     * Yields 32 hexadecimal characters: a random UUID with its four dashes removed.
     */
    public String generateUUID() {
        UUID mUUID = UUID.randomUUID();
        String str = mUUID.toString();
        str = str.replaceAll("-", "");
        return str;
    }

    /**
     * Returns the property with colons stripped; any exception leaves the empty string.
     */
    public String getWiredMac() {
        String mac = "";
        try {
            mac = SystemProperties.get("net.local.mac");
            mac = mac.replaceAll(":", "");
        } catch (Exception e) {
        }
        return mac;
    }

    /**
     * Built once per process because the map is static, so its sessionId stays fixed for every
     * later report. A wired mac from the system property is preferred for "mac", while "udid"
     * always uses the mac field.
     */
    private void initBasicDeviceInfo() {
        if (sBasicDeviceInfo == null) {
            sBasicDeviceInfo = new HashMap<String, Object>();

            sBasicDeviceInfo.put("sv", "2.0");
            String wiredMac = getWiredMac();

            if (!TextUtils.isEmpty(wiredMac)) {
                sBasicDeviceInfo.put("mac", wiredMac);
            } else {
                sBasicDeviceInfo.put("mac", mac);
            }

            sBasicDeviceInfo.put("udid", mac);
            sBasicDeviceInfo.put("pn", mContext.getPackageName());
            sBasicDeviceInfo.put("ver", versionCode);
            sBasicDeviceInfo.put("vern", app);
            sBasicDeviceInfo.put("os", os);
            sBasicDeviceInfo.put("osver", osv);
            sBasicDeviceInfo.put("hwBrand", Build.BRAND);
            sBasicDeviceInfo.put("hwDevice", Build.DEVICE);
            sBasicDeviceInfo.put("hwModel", Build.MODEL);
            sBasicDeviceInfo.put("hwHardware", Build.HARDWARE);
            sBasicDeviceInfo.put("hwId", Build.ID);
            sBasicDeviceInfo.put("hwSerial", Build.SERIAL);

            // The model prefers the product-name properties and falls back to Build.MODEL.
            String local_model = getModel();
            if (TextUtils.isEmpty(local_model)) {
                sBasicDeviceInfo.put("model", Build.MODEL);
            } else {
                sBasicDeviceInfo.put("model", local_model);
            }

            // The brand becomes "vendor" when the model matches a listed code, otherwise the model
            // name or manufacturer itself.
            local_model = getModel();
            if (TextUtils.isEmpty(local_model)) {
                local_model = Build.MANUFACTURER;
            }
            if (isOwnBrand(local_model)) {
                sBasicDeviceInfo.put("brand", "vendor");
            } else {
                sBasicDeviceInfo.put("brand", local_model);
            }

            sBasicDeviceInfo.put("ro", ro);
            // nt is sent empty here, while env and play reports carry the detected network type.
            sBasicDeviceInfo.put("nt", "");
            sBasicDeviceInfo.put("bundle", 0);
            sBasicDeviceInfo.put("sessionId", generateUUID());
            sBasicDeviceInfo.put("channel", getUmengKey());
        }
    }

    private static Map<String, Object> sBasicDeviceInfo;

    /**
     * Tries the first property, then returns the second as is, which may be empty.
     */
    public static String getModel() {
        String name = SystemProperties.get("ro.letv.product.name");
        if (name != null && !"".equals(name)) {
            return name;
        }

        return SystemProperties.get("persist.product.letv.name");
    }

    /**
     * Matching is a case-insensitive substring test, so "s50 pro" matches "S50"; null returns
     * false.
     */
    public static boolean isOwnBrand(String mobile) {
        boolean bFlg = false;
        if (mobile != null) {
            for (int i = 0; i < ownMobilesFromWiki.length; i++) {
                if (mobile.toUpperCase().contains(ownMobilesFromWiki[i])) {
                    bFlg = true;
                    break;
                }
            }
        }
        return bFlg;
    }

    /**
     * Copies the base map, adds a fresh uuid per message, then splits params on "&" and "=". Keys
     * named "msgtype" and tokens without "=" are dropped. For "a=b=c" only "b" is kept. Parsed
     * values override base entries of the same key, and Gson serialises the result to JSON.
     */
    private String generatePostMsg(String params, Map<String, String> propertyMap) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.putAll(sBasicDeviceInfo);
        map.put("uuid", generateUUID());

        if (sBasicDeviceInfo == null) {
            initBasicDeviceInfo();
        }

        if (params != null) {
            String[] keyValues = params.split("&");

            for (int i = 0; i < keyValues.length; i++) {
                String[] keyValue = keyValues[i].split("=");
                String key = keyValue[0];

                if ("msgtype".equals(key)) {
                    continue;
                }

                if (keyValue.length >= 2) {
                    if (keyValue[0].equalsIgnoreCase("pn")) {
                        // A "pn" value, in any case, is replaced by 1 or 0 depending on whether
                        // that package is a system app.
                        map.put(key, AppUtil.isSystemApp(mContext, keyValue[1]) ? 1 : 0);
                    } else {
                        map.put(key, keyValue[1]);
                    }
                }
            }
        }

        if (propertyMap != null) {
            map.put("props", propertyMap);
        }

        Gson gson = new Gson();
        return gson.toJson(map);
    }

    /**
     * Cached after the first success. The digest input is the ANDROID_ID string followed by mac.
     * On failure it returns null and is recomputed on the next call.
     */
    public String getCuid(Context context) {
        if (cuid != null) {
            return cuid;
        }

        String seedStr = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID) + mac;

        LetvLog.d(TAG, "getCuid: " + seedStr);

        try {
            MessageDigest returnMD5 = MessageDigest.getInstance("MD5");
            returnMD5.reset();
            returnMD5.update(seedStr.getBytes("UTF-8"));
            byte[] bytes = returnMD5.digest();
            StringBuilder buf = new StringBuilder();

            for (int i = 0; i < bytes.length; i++) {
                // Each byte is padded to two hex digits, for example 0x0A becomes "0a", so the
                // 16-byte digest always gives 32 characters.
                if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                    buf.append("0").append(Integer.toHexString(0xFF & bytes[i]));
                } else {
                    buf.append(Integer.toHexString(0xFF & bytes[i]));
                }
            }
            cuid = buf.toString();
            LetvLog.d(TAG, "cuid: " + cuid);
            return cuid;
        } catch (NoSuchAlgorithmException nae) {
            LetvLog.d(TAG, "getCuid, NoSuchAlgorithmException", nae);
        } catch (UnsupportedEncodingException use) {
            LetvLog.d(TAG, "getCuid, UnsupportedEncodingException", use);
        }
        return null;
    }

    /**
     * Uses the local mac property if it has at least 12 characters. Otherwise it uses the Wi-Fi
     * address with colons removed, or a persisted generated value. If no Wi-Fi info is available,
     * the property value is returned as it stands.
     */
    public String getOrGenerateMac(Context context) {
        String mac = SystemProperties.get("net.local.mac", null);
        if (TextUtils.isEmpty(mac) || mac.length() < 12) {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String bssid = wifiInfo.getMacAddress();
                if (bssid != null && bssid.length() >= 12 && !"000000000000".equals(bssid.replaceAll(":", ""))) {
                    mac = bssid.replaceAll(":", "");
                } else {
                    mac = generateMac(context);
                }
            }
        }

        return mac;
    }

    private static final String PREF_GENERATED_MAC = "generated_mac";

    /**
     * Creates 12 random decimal digits once and commits them to default preferences, so the same
     * value is returned on later calls and after restarts.
     */
    public static String generateMac(Context context) {
        SharedPreferences defPref = PreferenceHelper.getDefPref(context);
        String mac = defPref.getString(PREF_GENERATED_MAC, null);
        if (TextUtils.isEmpty(mac)) {
            Random random = new Random();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                sb.append(String.valueOf(random.nextInt(10)));
            }
            mac = sb.toString();
            SharedPreferences.Editor editor = defPref.edit();
            editor.putString(PREF_GENERATED_MAC, mac);
            editor.commit();
        }
        return mac;
    }
}
