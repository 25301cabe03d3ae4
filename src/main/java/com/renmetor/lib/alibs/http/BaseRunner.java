/*
 * Base for request runners, each of which wraps one HttpTransport built for a request URL. The
 * constructor checks the active network. On a non-Wi-Fi connection it reads the preferred APN's
 * proxy host and port so the transport goes through that proxy; in every other case it builds a
 * direct transport. Subclasses implement doWork, and doGetWork is there for them to send a GET.
 * getResponse and getResponseString then read from the same transport.
 */
package com.renmetor.lib.alibs.http;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemProperties;

import com.renmetor.launcher.webapi.ApiConfig;
import com.renmetor.launcher.webapi.ApiConfigFactory;
import com.altetro.alibs.debug.Logx;

import org.json.JSONObject;

public abstract class BaseRunner {

	/**
	 * Read once at class load. Its hdtvHost is the fallback host when the system property is
	 * unset.
	 */
	private static ApiConfig config = ApiConfigFactory.getInstance();

	protected HttpTransport mTransport;
	private Context mContext;
	private static String SERVICE_ADDR_KEY = "persist.letv.apiUrl";

	protected static String getIptvServiceAddr(Context context, String protocol) {

		if(!("http://".equals(protocol) || "https://".equals(protocol)))
			throw new IllegalArgumentException();

		String apiHost = SystemProperties.get(SERVICE_ADDR_KEY, config.hdtvHost());
		return protocol+apiHost+ "/iptv/api/";
	}

	public BaseRunner(String reqUrl, Context context) {
		mContext = context;
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && !ni.equals(null)) {
			// 如果是移动网络，则需要寻找代理。
			if (ni.getType() != ConnectivityManager.TYPE_WIFI) {
				try
				{
					// The preferred-APN row supplies the proxy and port columns. Any exception
					// from the query or the parsing is caught below and falls through to the
					// direct transport.
					Cursor c = mContext.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"),
							null, null, null, null);
					if (c != null)
					{
						c.moveToFirst();
						String host = null;
						String port = null;
						try
						{
							host = c.getString(c.getColumnIndex("proxy"));
							port = c.getString(c.getColumnIndex("port"));
							// Empty strings are treated as missing, so an APN with no proxy set
							// ends up with a direct connection.
							if (host != null && host.equals("")) {
								host = null;
							}
							if (port != null && port.equals("")) {
								port = null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							c.close();
						}
						if (host != null && port != null) {
							// A non-numeric port makes Integer.valueOf throw. The outer catch then
							// leads to the direct transport.
							mTransport = new HttpTransport(reqUrl, host, Integer.valueOf(port));
							// Returning here keeps the proxied transport from being replaced by
							// the direct one below.
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		mTransport = new HttpTransport(reqUrl);
	}

	/**
	 * Sends the runner's request; the answer is then read through getResponse or
	 * getResponseString.
	 */
	public abstract void doWork();

	/**
	 * Does nothing when there is no transport. Otherwise it logs the parameter string before the
	 * GET and the response string after it.
	 */
	protected void doGetWork() {
		if (mTransport != null) {
			Logx.d("BaseRunner", "doGetWork, param string:" + mTransport.getParamStr());
			mTransport.doGet();
			Logx.d("BaseRunner", "doGetWork, response string:" + mTransport.getResponseStr());
		}
	}

	/**
	 * Reads from the same transport that doGetWork used, so it reflects the last GET sent through
	 * it.
	 */
	public JSONObject getResponse() {
		return mTransport.getResponse();
	}

	public String getResponseString() {
		return mTransport.getResponseStr();
	}
}
