/*
 * Sets a level-list image level from the active connection and offers a plain
 * connected-or-connecting check. setNetworkIcon reads the active NetworkInfo from
 * ConnectivityManager and picks a level. Ethernet gets 1 or 0. Wi-Fi gets 2 plus the Wi-Fi signal
 * level, plus 4 more when the internet check fails. Level 10 means no active or connected network.
 * Other connected types leave the image unchanged. The internet check is
 * isNetworkOkInSystemProperties, which as shown always returns true.
 */
package com.renmetor.launcher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.renmetor.lib.alibs.systemservice.WifiUtil;

public class NetworkCheckUtil {
    
    public static final String TAG = "NetworkCheckUtil";
    
    public static final String INTERNET_INT_PROPERTY = "letv.internet";
    
    public static void setNetworkIcon(Context context, ImageView imageView) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            boolean isConnected = networkInfo.isConnectedOrConnecting();
            int networkType = networkInfo.getType();
            
            if (isConnected) {
                boolean isNetworkOk = isNetworkOkInSystemProperties();
                
                if (networkType == ConnectivityManager.TYPE_ETHERNET) {
                    LetvLog.d(TAG,"isConnected? " + isConnected + "isNetworkOk? " + isNetworkOk);
                    if (isNetworkOk) {
                        //网络ok
                        imageView.setImageLevel(1);
                    } else {
                        //网络连接，但是不能连接网络
                        imageView.setImageLevel(0);
                    }
                } else if (networkType == ConnectivityManager.TYPE_WIFI) {
                    // Example: a signal level of 3 gives level 5 when the check passes and 9 when
                    // it fails.
                    if(isNetworkOk) {
                        //有强度区分
                        imageView.setImageLevel(2 + WifiUtil.getSignalLevel(context));
                    } else {
                        //有强度区分 ＋无法连接到互联网的Wifi
                        imageView.setImageLevel(2 + WifiUtil.getSignalLevel(context) + 4);
                    }
                }

            } else {
                //没有网络连接
                imageView.setImageLevel(10);
            }
        } else {
            //没有网络连接
            imageView.setImageLevel(10);
        }
    }
    
    public static boolean isNetworkOkInSystemProperties() {
        return true;
    }
    
    /**
     * 检测网络状态.
     * @return true:网络状态可用；false:网络不可用
     * */
    public static boolean checkNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network counts as unavailable, and a network that is still connecting
        // counts as available.
        return (info == null) ? false : info.isConnectedOrConnecting();
    }

}
