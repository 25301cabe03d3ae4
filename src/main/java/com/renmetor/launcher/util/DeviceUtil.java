/*
 * Static helpers that report the device's network state, Wi-Fi signal, IP and MAC address, Android
 * ID and screen resolution, and that build a CommonInfo record describing the device. The MAC is
 * cached in a static field that getMac and initDeviceInfo share. The CommonInfo built by
 * initDeviceInfo is what getCommonInfu hands out later, so initDeviceInfo must run first or
 * callers get null. Network checks go through ConnectivityManager and WifiManager, while getIP
 * walks the Java network interfaces directly.
 */
package com.renmetor.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renmetor.launcher.R;
import com.renmetor.launcher.T2LauncherApplication;
import com.renmetor.report.data.CommonInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

public class DeviceUtil {
	private static final String TAG = "AcmeUSB: ";

	/**
	 * Holds the last MAC seen, with colons stripped. It stays "0" until a Wi-Fi MAC has been read,
	 * and it keeps its old value when a later read finds none.
	 */
	private static String mMac = "0";
	/**
	 * Built anew by each initDeviceInfo call, replacing the previous record; null before the first
	 * call.
	 */
	private static CommonInfo mCommonInfo;

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network, as when no link is up, counts as not connected.
		return (info != null && info.isConnected());
	}
	
	public static boolean isNetworkConnecting(Context context) {
		WifiManager wImanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wImanager.getConnectionInfo();
		NetworkInfo.DetailedState state;
        if (wifiInfo != null) {
        	// Maps the supplicant's low-level state onto NetworkInfo.DetailedState so the checks
        	// below can test the handshake phases.
        	state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
        	if (state == NetworkInfo.DetailedState.AUTHENTICATING) {
                return true; 
            } else if (state == NetworkInfo.DetailedState.CONNECTING) {
                return true;
            } else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                return true;
            } else if (state == NetworkInfo.DetailedState.SCANNING) {
            	// Scanning counts as connecting only when a network has been configured
            	List<WifiConfiguration> mConfigs = wImanager.getConfiguredNetworks();
                // A null list is treated the same as an empty one, so scanning then does not
                // count.
                if (mConfigs != null) {
                	if (mConfigs.size() > 0) {
                        return true;
                    }
                }
            }
        }

        return false;
	}

	/**
	 * Reads through the application-wide context rather than a caller's, so it needs no Context
	 * argument; for example "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
	 */
	public static String getMac() {
		WifiManager wifi = (WifiManager) T2LauncherApplication.sContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		if (info != null) {
			String mac = info.getMacAddress();
			if (mac != null) {
				mMac = mac.replaceAll(":", "");
			}
		}
		return mMac;
	}

	/**
	 * Returns null until initDeviceInfo has run at least once.
	 */
	public static CommonInfo getCommonInfu() {
		return mCommonInfo;
	}

	public static int getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		int type;
		if (info == null) {
			// -1 means no active network; otherwise the value is a ConnectivityManager TYPE_
			// constant such as TYPE_WIFI.
			type = -1;
		} else {
			info.isConnectedOrConnecting();
			type = info.getType();
		}

		return type;
	}

	/**
	 * Returns the first non-loopback, non-IPv6 address of eth0 or wlan0.
	 */
	public static String getIP() {
		// Stays empty when no non-IPv6 eth0 or wlan0 address is found or enumeration throws.
		String ip = "";

		try {
			Enumeration netInterfaces = NetworkInterface.getNetworkInterfaces();
			while (netInterfaces.hasMoreElements()) {
				NetworkInterface intf = (NetworkInterface) netInterfaces.nextElement();
				String name = intf.getName();
				// Only these two interface names are examined, case-insensitively, so any other
				// adapter is never reported.
				if (intf.getName().toLowerCase().equals("eth0")
						|| name.toLowerCase().equals("wlan0")) {
					Enumeration enumIpAddr = intf.getInetAddresses();
					while (enumIpAddr.hasMoreElements()) {
						InetAddress intetAddress = (InetAddress) enumIpAddr
								.nextElement();
						if (intetAddress.isLoopbackAddress()) {
							continue;
						}
						ip = intetAddress.getHostAddress().toString();
						if (ip.contains("::")) {
							ip = "";
							continue;
						}
						return ip;
					}
				}
			}
		} catch (SocketException e) {

		}

		// Reached only when no address qualified inside the loop or the enumeration failed.
		LetvLog.d(TAG, "------getIP = " + ip);
		return ip;
	}

	public static String getAndroidId(Context context) {
		String androidid = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The concatenation turns a missing setting into the text "null" rather than a null
		// reference.
		return "" + androidid;
	}

	public static int getWifiStrength(Context context) {
		int level = 0;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		try {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// No BSSID means the device is not associated with an access point, so the level stays
			// 0.
			if (wifiInfo != null && wifiInfo.getBSSID() != null) {
				// Maps the RSSI onto four buckets, from 0 (weakest) to 3 (strongest).
				level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
			}
		} catch (Exception e) {
			level = 0;
		}
		return level;
	}

	public static boolean isUsbStorageExist(Context context) {
		return HideFuntionUtil.isUsbStorageExist(context);
	}

	/**
	 * Refreshes the cached MAC the same way getMac does, then builds a fresh CommonInfo from it
	 * plus Build fields. Call it before getCommonInfu, or the report data is null.
	 */
	public static void initDeviceInfo(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		if (info != null) {
			String mac = info.getMacAddress();
			if (mac != null) {
				DeviceUtil.mMac = mac.replaceAll(":", "");
			}
		}
		mCommonInfo = new CommonInfo();

		mCommonInfo.setVersion("2.0");

		// Uses the cached value, so without a Wi-Fi MAC this is "0" or whatever was read earlier.
		mCommonInfo.setMac(mMac);
		mCommonInfo.setDeviceType(2);
		mCommonInfo.setOsVersion(android.os.Build.VERSION.RELEASE);
		mCommonInfo.setBrand(android.os.Build.BRAND);
		mCommonInfo.setDevice(android.os.Build.DEVICE);
		mCommonInfo.setModel(android.os.Build.MODEL);
		mCommonInfo.setDeviceName(Build.DEVICE);
		mCommonInfo.setBuildId(Build.ID);
		mCommonInfo.setSerial(Build.SERIAL);
		mCommonInfo.setBoard(Build.BOARD);
		mCommonInfo.setProduct(Build.PRODUCT);

		// The resolution text comes from ReportLogUtil, not from getScreenResolution below.
		mCommonInfo.setResolution(ReportLogUtil.getInstance(context).resolution);
		final String mCurrentAppCodeName = "-";
		mCommonInfo.setAppCodeName(mCurrentAppCodeName);
		String mCurrentID = UUID.randomUUID().toString().replaceAll("-", "");
		int mIsReplaceLangPlugin = 0;
		mCommonInfo.setExtraFlag(mIsReplaceLangPlugin);
	}

	public static void notifyNetConnectFail(Context context) {
		QSPToast.makeText(context, R.string.net_connect_error,
				1).show();
		// Sent after the toast so that receivers registered for this action can also react to the
		// failure.
		Intent intent = new Intent("com.renmetor.launcher.action.net.connect.error");
		context.sendBroadcast(intent);
	}

	public static String getScreenResolution(Context context) {
		int screenWidth = 0;
		String resolution = "";
		int screenHeight = 0;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		LetvLog.d(TAG, "getScreenResolution(): screen width = " + screenWidth
				+ "; screen height = " + screenHeight);

		// Only heights of exactly 1080 or 720 pixels get a label; any other height, say 2160 or
		// 768, gives an empty string.
		if (screenHeight == 1080) {
			resolution = "1080P";

		} else if (screenHeight == 720) {
			resolution = "720P";
		}
		return resolution;
	}

}
