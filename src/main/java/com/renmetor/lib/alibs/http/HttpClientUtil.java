package com.renmetor.lib.alibs.http;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Builds Apache HTTP clients with the given time-outs.
 */
public class HttpClientUtil {

	/**
	 * Returns a new HTTP/1.1, UTF-8 client. All time-outs are in milliseconds, 0 meaning none.
	 *
	 * @param connTimeout time allowed to open the connection
	 * @param soTimeout time allowed between two packets of the response
	 * @param connManagerTimeout time allowed to wait for a connection from the client's pool
	 */
	public static HttpClient getHttpClient(int connTimeout, int soTimeout, int connManagerTimeout) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpConnectionParams.setConnectionTimeout(params, connTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		ConnManagerParams.setTimeout(params, connManagerTimeout);
		return new DefaultHttpClient(params);
	}
}
