/*
 * Reads Wi-Fi state from the system WifiManager, giving whether a connection is in progress and
 * the current signal level on a 0 to 3 scale. Both methods get their data through getWifiInfo,
 * which returns null when the Wi-Fi service is unavailable.
 */
package com.renmetor.lib.alibs.systemservice;

import android.content.Context;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtil {

    public static boolean isConnecting(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = getWifiInfo(context);
        if (wifiInfo != null) {
            // The supplicant state is mapped to a DetailedState, and connecting, authenticating or
            // obtaining an IP address all count as connecting.
            DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
            if (state == DetailedState.CONNECTING || state == DetailedState.AUTHENTICATING
                    || state == DetailedState.OBTAINING_IPADDR) {
                return true;
            } else if (state == DetailedState.SCANNING) {
                List<WifiConfiguration> list = wifiMan.getConfiguredNetworks();
                if (list != null && list.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getSignalLevel(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        int level = 0;
        int numberOfLevels = 4;
        // A null BSSID means no access point, so the level stays 0; otherwise the RSSI is bucketed
        // into 4 levels, 0 to 3.
        if (wifiInfo.getBSSID() != null) {
            level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
        }
        return level;
    }

    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMan != null) {
            return wifiMan.getConnectionInfo();
        } else {
            return null;
        }
    }
}
