/*
 * Holds the HTTP transport that the weather, PM and city runners share. The constructor chooses a
 * direct or proxied HttpTransport based on the current network. Subclasses build their URL from
 * the base address and add parameters to mTransport. doGetWork then sends the GET, and getResponse
 * returns the parsed JSON.
 */
package com.renmetor.weather.transport;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemProperties;

import com.renmetor.lib.alibs.http.HttpTransport;
import com.renmetor.weather.webapi.ApiConfig;
import com.renmetor.weather.webapi.ApiConfigFactory;
import com.altetro.alibs.debug.Logx;

import org.json.JSONObject;

public abstract class BaseRunner {
    protected HttpTransport mTransport;
    private Context mContext;
    
    private static String SERVICE_ADDR_KEY = "persist.letv.apiUrl";
    private static ApiConfig config = ApiConfigFactory.getInstance();

    protected static String getWeatherIptvServiceAddr(Context context, String scheme) {
        String value = "/iptv/api/";

        if ("http://".equals(scheme) || "https://".equals(scheme)) {
            // the configured address is read but the fixed host is used
            SystemProperties.get(SERVICE_ADDR_KEY,config.weatherHost());
            return scheme + "weather.service.example" + value;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public BaseRunner(String urlStr, Context context) {
    	mContext = context;
    	ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo net = cm.getActiveNetworkInfo();
    	// With no active network or on Wi-Fi the connection is direct; only other network types
    	// look up the preferred APN.
    	if (net == null || net.equals(null) || net.getType() == ConnectivityManager.TYPE_WIFI) {
    		mTransport = new HttpTransport(urlStr);
    		return;
    	}
    	// on mobile networks use the proxy of the preferred APN, if any
    	try {
    		Cursor mCursor = mContext.getContentResolver().query(
    					Uri.parse("content://telephony/carriers/preferapn"), null, null, null, null);
    		if (mCursor == null) {
    			mTransport = new HttpTransport(urlStr);
        		return;
    		}
    		// If the cursor is empty or a column is missing, the reads throw inside the inner try.
    		// Proxy and port then stay null and the transport stays direct.
    		mCursor.moveToFirst();
    		
    		String proxyStr = null;
    		String portStr = null;
    		try {
    		proxyStr = (mCursor.getString(mCursor.getColumnIndex("proxy")));
    		portStr = (mCursor.getString(mCursor.getColumnIndex("port")));
    		
    		if (proxyStr == null || proxyStr.equals("")) {
    			proxyStr = null;
    		}

    		if (portStr == null || portStr.equals("")) {
    			portStr = null;
    		}

    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			mCursor.close();
    		}
    		
    		// Both proxy and port must be present. A non-numeric port makes Integer.valueOf throw,
    		// and the outer catch then falls back to a direct transport.
    		if (proxyStr != null && portStr != null) {
    			mTransport = new HttpTransport(urlStr, proxyStr, Integer.valueOf(portStr).intValue());
    		} else {
    			mTransport = new HttpTransport(urlStr);
    		}
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		mTransport = new HttpTransport(urlStr);
    	}
	}

    protected void doGetWork() {
        if (mTransport != null) {
            Logx.d("BaseRunner", "doGetWork, param string:" + mTransport.getParamStr());
            mTransport.doGet();
            Logx.d("BaseRunner", "doGetWork, response string:" + mTransport.getResponseStr());
        }
    }

    public JSONObject getResponse() {
        return mTransport.getResponse();
    }
}
