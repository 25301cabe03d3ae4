/*
 * Builds JSON event records and hands each one to MonitorProxy: a base device record (DataMark 0),
 * a live channel start (DataMark 3) and an on-demand video start (DataMark 1). Each method fills a
 * fresh JSONObject with the device id, MAC, time and event fields, taken from DeviceUtil, Build
 * and T2LauncherApplication.sInstance. It then calls MonitorProxy.init followed by send with the
 * JSON string. The application instance must already be set, since its Android id and package name
 * are read from it. Time is the shared TimeUtils.calendar formatted as yyyy-MM-dd HH:mm:ss.
 */
package com.renmetor.launcher.util;

import android.os.Build;
import android.text.format.DateFormat;

import com.analytics.monitor.MonitorProxy;
import com.renmetor.launcher.T2LauncherApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nielsen monitor
 * */
public class NielsenMonitor {

    /**
     * Sends device-level fields only: no customer id, IP or app name, unlike the two play events.
     */
    public static void monitorBase() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DataMark", "0");
            // 设备id
            jsonObject.put("DeviceID",
                    DeviceUtil.getAndroidId(T2LauncherApplication.sInstance));
            // 时间
            jsonObject.put("Time", DateFormat.format("yyyy-MM-dd HH:mm:ss", TimeUtils.calendar));
            jsonObject.put("dt", "1");
            // dmid
            jsonObject.put("dmid", "EXAMPLECO");
            // dv 设备型号
            jsonObject.put("dv", Build.MODEL);
            // os=1
            jsonObject.put("os", "1");
            // osv
            jsonObject.put("osv", "Android" + Build.VERSION.RELEASE);
            // mac地址
            jsonObject.put("Mac", DeviceUtil.getMac());
        } catch (JSONException e) {
            // On a JSONException the remaining puts are skipped, but the partial object is still
            // sent below.
            e.printStackTrace();
        }
        // init is called before every send; each method in this class repeats the same pair.
        MonitorProxy.init();
        MonitorProxy.send(jsonObject.toString());
    }

    /**
     * The arguments are stored as given; org.json removes the key when put gets a null value, so a
     * null channel id or name leaves that field out.
     */
    public static void monitorLivePlay(String channelId, String channelName) {
        JSONObject jsonObject = new JSONObject();
        try {
            // DataMark:直播启动
            jsonObject.put("DataMark", "3");
            // 设备号
            jsonObject.put("DeviceID",
                    DeviceUtil.getAndroidId(T2LauncherApplication.sInstance));
            // mac地址
            jsonObject.put("Mac", DeviceUtil.getMac());
            // 时间
            jsonObject.put("Time", DateFormat.format("yyyy-MM-dd HH:mm:ss", TimeUtils.calendar));
            // 用户ID
            jsonObject.put("CustomerID", "YOUR_CUSTOMER_ID");
            // IP地址
            jsonObject.put("IP", DeviceUtil.getIP());
            // AppName 应用程序的名称
            jsonObject.put("AppName", "QspLauncher");
            // AppPackageName 应用程序的安装包名
            jsonObject.put("AppPackageName", T2LauncherApplication.sInstance.getPackageName());
            // 频道号
            jsonObject.put("ChannelID", channelId);
            // 频道名
            jsonObject.put("ChannelName", channelName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MonitorProxy.init();
        MonitorProxy.send(jsonObject.toString());
    }

    /**
     * All six video fields come straight from the arguments, and a null one is left out of the
     * record in the same way as in monitorLivePlay.
     */
    public static void monitorDotPlay(String videoId, String videoName, String videoType,
            String videoMode, String videoArea, String videoEpisodeName) {
        JSONObject jsonObject = new JSONObject();
        try {
            // DataMark:点播启动
            jsonObject.put("DataMark", "1");
            // 设备号
            jsonObject.put("DeviceID",
                    DeviceUtil.getAndroidId(T2LauncherApplication.sInstance));
            // 时间
            jsonObject.put("Time", DateFormat.format("yyyy-MM-dd HH:mm:ss", TimeUtils.calendar));
            // 用户ID
            jsonObject.put("CustomerID", "YOUR_CUSTOMER_ID");
            // IP地址
            jsonObject.put("IP", DeviceUtil.getIP());
            // AppName 应用程序的名称
            jsonObject.put("AppName", "QspLauncher");
            // AppPackageName 应用程序的安装包名
            jsonObject.put("AppPackageName", T2LauncherApplication.sInstance.getPackageName());
            // vet is the fixed string "1" in every on-demand record.
            jsonObject.put("vet", "1");
            // 视频ID
            jsonObject.put("ved", videoId);
            // 视频名称
            jsonObject.put("vpn", videoName);
            // 视频类型
            jsonObject.put("vt", videoType);
            // 视频模式
            jsonObject.put("vmd", videoMode);
            // 视频地区
            jsonObject.put("vma", videoArea);
            // 视频集名称
            jsonObject.put("ven", videoEpisodeName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        MonitorProxy.init();
        MonitorProxy.send(jsonObject.toString());
    }

}
