/*
 * Refreshes launcher data from remote services and keeps it fresh on a timer by sending itself
 * actions through repeating alarms. onStartCommand matches the intent action and calls one
 * startCommand method; most of these queue a Volley request whose callback parses the reply and
 * hands the result to a singleton manager or to preferences. The start action cancels and then
 * reschedules nine alarms, each of which later re-delivers one of those actions to this service.
 * The alarmManager field is shared by the schedule and cancel helpers and is set in onCreate,
 * which the platform runs before any onStartCommand.
 */
package com.renmetor.launcher.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.letv.infrastructure.version.OnResponseVersion;
import com.letv.infrastructure.version.VersionJson;
import com.letv.insfrastructure.VersionManager4A;
import com.renmetor.launcher.VolleyUtil;
import com.renmetor.launcher.desktop.app.AppIconsManager;
import com.renmetor.launcher.desktop.live.PlayUrlList;
import com.renmetor.launcher.upgrade.UpgradeManager;
import com.renmetor.launcher.util.PreferenceHelper;
import com.renmetor.launcher.util.StringManager;
import com.renmetor.launcher.webapi.AppIconsReq;
import com.renmetor.lib.alibs.AppIcon;
import com.renmetor.lib.alibs.DeviceUtil;
import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;
import com.renmetor.lib.alibs.systemservice.WindowUtil;
import com.renmetor.lib.common.ip.IpJson;
import com.renmetor.lib.common.ip.IpResp;
import com.renmetor.lib.jlibs.TimeSync;
import com.renmetor.lib.vod.PlayUrlListResp;
import com.renmetor.lib.vod.RankingListManager;
import com.renmetor.lib.vod.ResultDataList;
import com.renmetor.lib.vod.SearchManager;
import com.renmetor.livetv.view.AChannelsManager;
import com.altetro.alibs.aaf.PackageUtil;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.comm.BaseSession;
import com.altetro.video.ranklist.OnResponseRankingList;
import com.altetro.video.ranklist.RankingListClient4A;
import com.altetro.video.ranklist.RankingListJson;
import com.altetro.video.ranklist.RankingListReq;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UpdateService extends Service {

    private static final String TAG = UpdateService.class.getSimpleName();

    /**
     * Set once in onCreate. Both the scheduling and cancelling helpers use it, so neither may run
     * before onCreate.
     */
    private AlarmManager alarmManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is reached only through start intents such as
        // the alarm PendingIntents built below.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logx.d(TAG, "onStartCommand(" + intent + ", " + flags + ", " + startId + ")");
        // A restarted service can receive a null intent; in that case the method only logs a
        // warning and does no work.
        if (intent != null) {
            if ("com.renmetor.action.auto-update.start".equals(intent.getAction())) {
                startAutoUpdate();
                // stopSelf only asks the system to stop the service, so the play URL request on
                // the following line is still queued in this call.
                stopSelf();
                //获取播放链接列表
                startCommandPlayUrl();
            } else if ("com.renmetor.action.auto-update.stop".equals(intent.getAction())) {
                stopAutoUpdate();
                stopSelf();
            } else if ("qsp.intent.action.UPDATE_CHANNEL_LIST".equals(intent.getAction())
                    || "com.renmetor.action.livetv.gmt8".equals(intent.getAction())) {
                // Both actions lead to the same forced channel list refresh.
                startCommandChannelList();
            } else if ("qsp.intent.action.UPDATE_HOT".equals(intent.getAction())) {
                startCommandRankingList(RankingListReq.CARD_ID_HOT_SEARCH,
                        RankingListManager.TYPE_HOTSEARCH, null);
            } else if ("qsp.intent.action.UPDATE_MOVIE".equals(intent.getAction())) {
                startCommandRankingList(RankingListReq.CARD_ID_MOVIE,
                        RankingListManager.TYPE_MOVIE, null);
            } else if ("qsp.intent.action.UPDATE_SOAP_OPERA".equals(intent.getAction())) {
                startCommandRankingList(RankingListReq.CARD_ID_SOAP_OPERA,
                        RankingListManager.TYPE_SOAPOPERA, null);
            } else if ("qsp.intent.action.UPDATE_ANIME".equals(intent.getAction())) {
                startCommandRankingList(RankingListReq.CARD_ID_ANIME,
                        RankingListManager.TYPE_ANIME, null);
            } else if ("qsp.intent.action.UPDATE_VARIETY".equals(intent.getAction())) {
                startCommandRankingList(RankingListReq.CARD_ID_VARIETY,
                        RankingListManager.TYPE_VARIETY, null);
            } else if ("qsp.intent.action.UPDATE_YOU_LIKE".equals(intent.getAction())) {
                // Only this card passes "-" as the orderBy argument; the other ranking cards pass
                // null.
                startCommandRankingList(RankingListReq.CARD_ID_YOU_LIKE,
                        RankingListManager.TYPE_YOULIKE, "-");
            } else if ("qsp.intent.action.UPDATE_VERSION".equals(intent.getAction())) {
                // When the device is offline, the user is told about the failed connection and no
                // version request is sent.
                if (!ConnectivityUtil.isConnected(this)) {
                    DeviceUtil.notifyNetConnectFail(this);
                } else {
                    startCommandVersion();
                }
            } else if ("com.renmetor.launcher.ip_address_create".equals(intent.getAction())) {
                startCommandIpQuery();
            } else if ("qsp.intent.action.UPDATE_APP_ICON_LIST".equals(intent.getAction())) {
                startCommandAppIconList();
            } else if ("qsp.intent.action.UPDATE_SERVER_TIME".equals(intent.getAction())) {
                TimeSync.syncServerTime(this);
            }
        } else {
            Logx.w(TAG, "null intent");
        }
        // Returns the default start mode that Service uses, because no mode is chosen here.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 从服务器获取播放URL列表
     */
    private void startCommandPlayUrl() {

        // The session has no request object, so the encoded URL carries no extra query parameters.
        BaseSession session = new BaseSession("http://tvapi.example/iptv/api/box/getPadPlayUrlList.json", null);

        StringRequest sr = new StringRequest(session.queryEncodedURL(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        PlayUrlListResp playUrlListResp = new PlayUrlListResp();
                        try {
                            SearchManager mSearchManager = SearchManager.getInstance(UpdateService.this);
                            // fromJson throws JSONException on malformed input; the catch below
                            // then leaves the list held by SearchManager unchanged.
                            mSearchManager.setPlayUrlList((PlayUrlList) playUrlListResp.fromJson(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        // Queued on the live request queue, which is kept apart from the search, app and default
        // queues used elsewhere.
        VolleyUtil.getInstance().getLiveRQ().add(sr);
    }

    private void startAutoUpdate() {
        Logx.d(TAG, "startAutoUpdate()");
        // Cancels every alarm before scheduling again, so repeated start intents leave one alarm
        // per action.
        stopAutoUpdate();

        // Each first offset is in milliseconds from now. The ranking cards are spaced one second
        // apart, from 121000 (2 min 1 s) for hot search to 126000 for "you like", with the icon
        // list at 127000. This keeps their requests from firing together. Each then repeats every
        // 10 hours.
        startAutoUpdate("qsp.intent.action.UPDATE_HOT", 121000, AlarmManager.INTERVAL_HOUR * 10);
        startAutoUpdate("qsp.intent.action.UPDATE_MOVIE", 122000, AlarmManager.INTERVAL_HOUR * 10);
        startAutoUpdate("qsp.intent.action.UPDATE_SOAP_OPERA", 123000, AlarmManager.INTERVAL_HOUR * 10);
        startAutoUpdate("qsp.intent.action.UPDATE_ANIME", 124000, AlarmManager.INTERVAL_HOUR * 10);
        startAutoUpdate("qsp.intent.action.UPDATE_VARIETY", 125000, AlarmManager.INTERVAL_HOUR * 10);
        startAutoUpdate("qsp.intent.action.UPDATE_YOU_LIKE", 126000, AlarmManager.INTERVAL_HOUR * 10);

        startAutoUpdate("qsp.intent.action.UPDATE_APP_ICON_LIST", 127000, AlarmManager.INTERVAL_HOUR * 10);

        // The channel list first fires after 15 minutes and then every 10 hours.
        startAutoUpdate("qsp.intent.action.UPDATE_CHANNEL_LIST", AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_HOUR * 10);

        //立即同步服务器时间，并每隔一小时同步一次
        startAutoUpdate("qsp.intent.action.UPDATE_SERVER_TIME", 0, AlarmManager.INTERVAL_HOUR);
    }

    /**
     * ELAPSED_REALTIME counts from boot but does not wake a sleeping device, so an alarm due
     * during sleep is delivered on the next wake-up. Every alarm uses request code 0. The
     * PendingIntents still stay distinct because intents with different actions do not compare
     * equal, while a second call with the same action replaces the earlier alarm.
     */
    private void startAutoUpdate(String action, long firstOffset, long interval) {
        Intent intent = new Intent(action);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same action rather than
        // creating a new one.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + firstOffset, interval, pendingIntent);
    }

    private void stopAutoUpdate() {
        Logx.d(TAG, "stopAutoUpdate()");
        stopAutoUpdate("qsp.intent.action.UPDATE_HOT");
        stopAutoUpdate("qsp.intent.action.UPDATE_MOVIE");
        stopAutoUpdate("qsp.intent.action.UPDATE_SOAP_OPERA");
        stopAutoUpdate("qsp.intent.action.UPDATE_ANIME");
        stopAutoUpdate("qsp.intent.action.UPDATE_VARIETY");
        stopAutoUpdate("qsp.intent.action.UPDATE_YOU_LIKE");
        stopAutoUpdate("qsp.intent.action.UPDATE_CHANNEL_LIST");
        stopAutoUpdate("qsp.intent.action.UPDATE_APP_ICON_LIST");
        stopAutoUpdate("qsp.intent.action.UPDATE_SERVER_TIME");
    }

    /**
     * Rebuilds a PendingIntent equal to the one made by startAutoUpdate, so cancel matches by
     * action alone. The action string must therefore be spelled exactly as it was when scheduled,
     * or the alarm stays active.
     */
    private void stopAutoUpdate(String action) {
        Intent intent = new Intent(action);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * type is final because the anonymous callback reads it after this method has returned.
     */
    private void startCommandRankingList(String cardId, final int type, String orderBy) {
        Logx.d(TAG, "startCommandRankingList(" + cardId + ", " + type + ")");
        RankingListClient4A client = new RankingListClient4A();
        // Uses the shared search queue rather than a queue of its own.
        client.setRequestQueue(VolleyUtil.getInstance().getSearchRQ());
        client.rank(cardId, orderBy, new OnResponseRankingList() {
            @Override
            public void onRespRankingList(Exception e, RankingListJson resp) {
                // On any error the callback does nothing, so the previous ranking data for this
                // card stays in place.
                if (e == null) {
                    setRankingSearchList(type, ResultDataList.parse(resp));
                }
            }
        });
    }

    /**
     * 请求IP查询，获取当前城市信息
     */
    private void startCommandIpQuery() {

        // Reads only the city field of the reply and stores it in preferences as the TV location.
        BaseSession session = new BaseSession("http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json", null);
        StringRequest sr = new StringRequest(session.queryEncodedURL(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        IpResp ipResp = new IpResp();

                        try {
                            Gson gson = new Gson();
                            IpJson ipJson = new IpJson();
                            // The anonymous TypeToken subclass captures the target type for Gson;
                            // for the non-generic IpJson it gives the same result as passing the
                            // class.
                            Type ipJsonType = new TypeToken<IpJson>() {
                            }.getType();

                            // Gson returns null for an empty body, which is why the null check
                            // follows.
                            ipJson = gson.fromJson(response, ipJsonType);
                            if (ipJson != null) {
                                // An empty or missing city keeps the location saved earlier
                                // instead of clearing it.
                                if (!TextUtils.isEmpty(ipJson.city)) {
                                    PreferenceHelper.setTvLocation(UpdateService.this, ipJson.city);
                                }
                            }

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        VolleyUtil.getInstance().getDefaultRQ().add(sr);
    }

    /**
     * 获取直播频道列表
     */
    private void startCommandChannelList() {

        // The request and its result handling are left entirely to the channels manager singleton.
        AChannelsManager.getInstance().forceRequestChannelList();
    }


    /**
     * 获取应用图标
     */
    private void startCommandAppIconList() {

        // The resolution is sent with the request and later passed with the parsed icons, so the
        // manager can relate the icons to the screen size they were requested for.
        String resolution = WindowUtil.getScreenResolution(this);

        BaseSession session = new BaseSession("http://tvapi.example/iptv/api/appdeskicon/getAppDeskIcons.json",
                new AppIconsReq(resolution));

        StringRequest sr = new StringRequest(session.queryEncodedURL(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        ArrayList<AppIcon> appIcons = new ArrayList<AppIcon>();
                        Type appIconListType = new TypeToken<List<AppIcon>>() {
                        }.getType();
                        try {
                            // The cast relies on Gson building an ArrayList when the target type
                            // is List. A body that is not JSON is caught below, and the stored
                            // icon list then stays unchanged.
                            appIcons = (ArrayList<AppIcon>) gson.fromJson(response, appIconListType);
                            AppIconsManager appIconsManager = AppIconsManager.getInstance(UpdateService.this);
                            appIconsManager.setAppIconList(appIcons, UpdateService.this, resolution);

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        // Queued on the app request queue.
        VolleyUtil.getInstance().getAppRQ().add(sr);
    }

    private void startCommandVersion() {
        // The query name differs from the installed package on non-TV devices. For example, a
        // package named a.b is looked up as a.b.pad, while the version reported is still read from
        // the real package name.
        String packageName = getPackageName();
        if (!StringManager.isTv(getApplicationContext())) {
            packageName += ".pad";
        }

        VersionManager4A client = new VersionManager4A();
        client.setRequestQueue(VolleyUtil.getInstance().getDefaultRQ());
        // Sends the package name to query, the current installed version and the device MAC; the
        // callback receives either an exception or the latest version data.
        client.requestLast(packageName,
                PackageUtil.getAppVersion(this, getPackageName()),
                ConnectivityUtil.getMac(),
                new OnResponseVersion() {
                    @Override
                    public void onResponseVersion(Exception e, VersionJson versionJson) {
                        // On success UpgradeManager compares versions and decides whether to
                        // upgrade.
                        if (e == null) {
                            UpgradeManager.getInstance(UpdateService.this)
                                    .checkVersion(versionJson);
                        } else {
                            // Connectivity is checked again when the reply arrives. A failure
                            // while online is reported as an upgrade error, and a failure while
                            // offline as a network failure.
                            if (ConnectivityUtil.isConnected(getApplicationContext())) {
                                UpgradeManager.getInstance(getApplicationContext()).notifyError();
                            } else {
                                DeviceUtil.notifyNetConnectFail(getApplicationContext());
                            }
                        }
                    }
                });
    }

    private void setRankingSearchList(int type, List<ResultDataList.ResultData> searchInfoList) {
        // Null or empty results return early, so a failed or empty parse never erases a ranking
        // list that was stored before.
        if (searchInfoList == null || searchInfoList.isEmpty()) {
            return;
        }
        RankingListManager manager = RankingListManager.getInstance(this);
        // The type value chooses which ranking category the manager replaces with this list.
        manager.setRankingSearchList(searchInfoList, type);
    }
}
