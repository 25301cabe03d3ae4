/*
 * Runs one HTTP GET or POST on a worker thread through a freshly built Apache HttpClient and
 * reports the outcome to an HttpRequestCallback on the UI thread. onPreExecute fires onStart,
 * doInBackground normalises the URL and calls doGet or doPost, and those methods leave their
 * results in shared fields (mSuccess, mMessage, mErrorCode, mHttpResponse). onPostExecute reads
 * those fields to choose between onSuccess and onError, and onCancelled reports onCancel instead.
 * When a file path is given, the body is written to that path plus ".tmp", renamed over the path
 * on success, and deleted on failure or cancel.
 */
package com.renmetor.lib.alibs.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.altetro.alibs.debug.Logx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

/**
 * Every request keeps its own state in instance fields, and an AsyncTask can be executed only
 * once, so each request needs a new instance.
 */
public class QspHttpRequest extends AsyncTask<Void, Void, Void> {

	private static final String TAG = QspHttpRequest.class.getSimpleName();
	

	/**
	 * Entries whose value is null or prints as an empty string are skipped by both doGet and
	 * doPost. The others become query or form pairs in HashMap iteration order.
	 */
	private HashMap<String, Object> mHttpParams;
	private String					mUrlPath;
	private HttpRequestCallback		mNetworkCallback;
	/**
	 * Set only by doGet or doPost. It ends the attempt loop in doInBackground and selects the
	 * onSuccess or onError branch in onPostExecute.
	 */
	private boolean					mSuccess	 = false;
	/**
	 * Set in onCancelled and checked by the attempt loop only before each attempt, so an attempt
	 * already running is not stopped by it.
	 */
	private boolean					mCancel		 = false;
	private boolean					mTaskEnd	 = true;
	private int						mRequestCode;
	private String					mIdentifier;
	private boolean					mPost;
	/**
	 * Holds the latest response so that onCancelled can close its entity stream from the UI
	 * thread.
	 */
	private HttpResponse			mHttpResponse;
	/**
	 * With a value of 1, the loop in doInBackground makes at most one attempt.
	 */
	private final int				mRetryCount	 = 1;
	/**
	 * When this is non-empty, response bodies go to this path plus mTmpSuff, and onSuccess
	 * receives the path instead of a message.
	 */
	private String					mFilePath;
	private String					mTmpSuff	 = ".tmp";
	private boolean					mParseJson	 = true;
	/**
	 * Body text read by doPost when no file path is set.
	 */
	private String					mMessage;
	private Object					mJsonObject;
	/**
	 * Milliseconds to sleep before the first attempt. The value -1 means no sleep.
	 */
	private int						mInterval	 = -1;
	/**
	 * Passed to onError. The value is 6 for timeouts, 5 for an unknown host or a non-200/304 GET,
	 * and 7 for other GET exceptions. Any path that sets nothing reports -1.
	 */
	private int						mErrorCode	 = -1;
	private TrustManager[]			platformTrustManagers;

	/**
	 * Static, so GET requests from all instances run one at a time. POST requests never take it.
	 */
	private static Object lock = new Object();

	public QspHttpRequest(HttpRequestCallback NetworkCallback, String urlPath, HashMap<String, Object> httpParams, int requestCode, boolean post) {
		// A single trust manager that reports no accepted issuers and hands each server-chain
		// check to the platform's default X509 trust manager.
		platformTrustManagers = new TrustManager[] {
		new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}

			public void checkClientTrusted(X509Certificate[] certs, String authType) {}

			// Each call builds a new factory through platformTrustManager. A rejected chain or a
			// missing platform manager surfaces as a CertificateException.
			public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
				platformTrustManager().checkServerTrusted(certs, authType);
			}

		} };
		mNetworkCallback = NetworkCallback;
		mUrlPath = urlPath;
		mHttpParams = httpParams;
		mRequestCode = requestCode;
		mPost = post;
		Logx.v(TAG, "HttpRequest_Init");
	}
	private String mIdentifierString;

	/**
	 * Same as the five-argument constructor, but the response body is saved to filePath instead of
	 * being kept as text.
	 */
	public QspHttpRequest(HttpRequestCallback NetworkCallback, String urlPath, HashMap<String, Object> httpParams, int requestCode, boolean post, String filePath) {
		this(NetworkCallback, urlPath, httpParams, requestCode, post);
		mFilePath = filePath;
	}
	
	

	/**
	 * The stored string is passed back as the second argument of onSuccess and is read only after
	 * the request finishes, so it must be set before that.
	 */
	public void setIdentifier(String identifierString) {
		mIdentifierString = identifierString;
	}


	@Override
	protected void onPreExecute() {
		Logx.v(TAG, "onPreExecute");
		super.onPreExecute();
		if (mNetworkCallback != null) {
			mNetworkCallback.onStart(mRequestCode);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		Logx.v(TAG, "doInBackground");
		mTaskEnd = false;
		if (!TextUtils.isEmpty(mUrlPath)) {
			if (mInterval != -1) {
				try {
					// An interrupt during this sleep is printed, and the request still proceeds.
					Thread.sleep(mInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// 在获取完全网址前，保证请求的网址都是http/https开头，规范化
			if (!mUrlPath.startsWith("http://") && !mUrlPath.startsWith("https://")) {
				mUrlPath = "http://" + mUrlPath;
			}
			if (mUrlPath.startsWith("https://")) {
				// This replaces the default socket factory of HttpsURLConnection for the whole
				// process, not just for this request.
				installPlatformTrustSocketFactory();
			}
			for (int i = 0; i < mRetryCount && !mSuccess && !mCancel; i++) {
				// 自定义重试次数，网络异常重试
				if (mPost == true) {
					doPost();
				} else {
					// Serialises GET requests across every instance through the static lock.
					synchronized (lock) {
						doGet();
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Logx.v(TAG, "onPostExecute" + mRequestCode + ", onPostExecute " + mSuccess);
		mTaskEnd = true;
		// On success, a file path takes precedence, then mParseJson, and last a non-empty
		// mMessage.
		if (mSuccess) {
			if (!TextUtils.isEmpty(mFilePath)) {
				// RENAME
				renameTmpFile();
				if (mNetworkCallback != null) {
					mNetworkCallback.onSuccess(mRequestCode, mIdentifierString, mFilePath);
				}
			} else if (mParseJson) {
				if (mNetworkCallback != null) {
					// mJsonObject is passed when it is non-null; otherwise mMessage is passed,
					// which can be null, for example after a 304 GET.
					mNetworkCallback.onSuccess(mRequestCode, mIdentifierString, mJsonObject != null ? mJsonObject : mMessage);
				}
			} else {
				// When mParseJson is false and the message is empty, no callback is made at all.
				if (!TextUtils.isEmpty(mMessage)) {
					if (mNetworkCallback != null) {
						mNetworkCallback.onSuccess(mRequestCode, mIdentifierString, mMessage);
					}
				}
			}
		} else {
			Logx.d(TAG, "Http request onError! mRequestCode: " + mRequestCode + ", mErrorCode: " + mErrorCode);
			// Deleting the .tmp file keeps a partial download from being left beside the target
			// path.
			if (!TextUtils.isEmpty(mFilePath)) {
				// DELETE FILE
				deleteTmpFile();
			}
			if (mNetworkCallback != null) {
				mNetworkCallback.onError(mRequestCode, mErrorCode);
			}
		}
	}

	@Override
	protected void onCancelled() {
		mCancel = true;
		if (mHttpResponse != null) {
			HttpEntity httpEntity = mHttpResponse.getEntity();
			if (httpEntity != null) {
				InputStream ins = null;
				try {
					ins = httpEntity.getContent();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (ins != null) {
					try {
						ins.close();
					} catch (Exception e) {
						// closing is best effort
					}
				}
			}
		}
		if (mNetworkCallback != null) {
			mNetworkCallback.onCancel(mRequestCode);
		}
		// The .tmp file is removed here because onPostExecute, which would rename or delete it,
		// does not run after a cancel.
		if (!TextUtils.isEmpty(mFilePath)) {
			deleteTmpFile();
		}
	}

	/**
	 * For example, "a.bin.tmp" replaces "a.bin". The existing target is deleted first, and the
	 * results of delete and renameTo are not checked. If no .tmp file exists, for example after a
	 * 304, the old file is kept.
	 */
	private void renameTmpFile() {
		File tmpFile = new File(mFilePath + mTmpSuff);
		if (tmpFile.exists()) {
			Logx.d(TAG, "rename file" + mFilePath);
			File file = new File(mFilePath);
			if (file.exists()) {
				file.delete();
			}
			tmpFile.renameTo(file);
		}

	}

	/**
	 * Removes only the .tmp file and leaves any earlier file at mFilePath untouched.
	 */
	private void deleteTmpFile() {
		File tmpFile = new File(mFilePath + mTmpSuff);
		if (tmpFile.exists()) {
			Logx.d(TAG, "delete tmp file" + mFilePath);
			tmpFile.delete();
		}
	}


	/**
	 * Builds a new client on every call, which its request shuts down when done. Pool wait,
	 * connect and read each time out after 30 s. Expect-continue makes a POST send its headers
	 * first and wait for 100 Continue before sending the body.
	 */
	private synchronized HttpClient getHttpClient() {
		final HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(httpParams, true);
		HttpProtocolParams.setUserAgent(
				httpParams,
				"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) "
						+ "AppleWebKit/553.1(KHTML,like Gecko) " + "Version/4.0 Mobile Safari/533.1");
		ConnManagerParams.setTimeout(httpParams, 30000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParams, schReg);

		return new DefaultHttpClient(conMgr, httpParams);
	}

	//get
	
	
	
	
	
	public void doGet() {
		StringBuilder buffer = new StringBuilder("");
		if(mHttpParams != null){
			for (Iterator<String> iterator = mHttpParams.keySet().iterator(); iterator.hasNext();) {
				final String key = iterator.next();
				final Object value = mHttpParams.get(key);
				if(value != null && !TextUtils.isEmpty(String.valueOf(value))){					
					if (buffer.length() == 0) {
						buffer.append("?");
					} else {
						buffer.append("&");
					}
					buffer.append(key).append("=");
					try {
						buffer.append(URLEncoder.encode(String.valueOf(value), "utf-8"));
					} catch (UnsupportedEncodingException e) {
						// Falls back to the raw value text if the UTF-8 encoder is unavailable.
						buffer.append(value.toString());
					}
				}
			}
		}
		final HttpClient httpClient = getHttpClient();

		try {
			String getUrl = mUrlPath + buffer.toString();
			HttpGet httpRequest = new HttpGet(getUrl);
			httpRequest.addHeader("Accept-Encoding", "gzip");
			Logx.d(TAG, String.format("reqCode = %s", HttpRequestFactory.requestMap.get(mRequestCode), httpRequest.getURI().toString()));
			if(httpRequest.getURI().toString().contains("cabox")){
				Thread.sleep(1500);
			}
			mHttpResponse = httpClient.execute(httpRequest);
			int status = mHttpResponse.getStatusLine().getStatusCode();
			if(status == HttpStatus.SC_OK){
			Logx.i(TAG, String.format("%d, %s", status, httpRequest.getURI().toString()));
			}else{
				Logx.w(TAG, String.format("%d, %s", status, httpRequest.getURI().toString()));
				// For a 429 status, the request waits one second and then still takes the non-OK
				// branch below, which sets error code 5.
				if(status == 429){
					Thread.sleep(1000);
				}
			}
			if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				
				// judge whether the response is a gzip type
				boolean isGzip = false;
				Header headerEncoding = mHttpResponse.getFirstHeader("Content-Encoding");
				if (headerEncoding != null) {
					String contentEncoding = headerEncoding.getValue();
					// Because the request advertised gzip, the body may arrive compressed. Any
					// Content-Encoding value containing "gzip" is decompressed here.
					if (contentEncoding != null && contentEncoding.contains("gzip")) {
						isGzip = true;
					} else {
						isGzip = false;
					}
				}

				// A 200 GET is read only in file mode. Without a file path the body is not read,
				// mSuccess stays false, and onError follows with the current mErrorCode.
				if (!TextUtils.isEmpty(mFilePath) == true) {
					FileOutputStream fos = null;
					InputStream ins = null;
					InputStream gzipIns = null;
					try {
						fos = new FileOutputStream(mFilePath + mTmpSuff);
						if (isGzip) {
							ins = mHttpResponse.getEntity().getContent();
							gzipIns = new GZIPInputStream(ins);
							// The whole decompressed body is held in memory before a single write
							// to the file.
							ByteArrayBuffer byteBuffer = new ByteArrayBuffer(4096);
							byte[] rawData = new byte[4096];
							int readSize = 0;
							while ((readSize = gzipIns.read(rawData)) != -1) {
								byteBuffer.append(rawData, 0, readSize);
							}
							fos.write(byteBuffer.buffer(), 0, byteBuffer.length());
							fos.flush();
						} else {
							mHttpResponse.getEntity().writeTo(fos);
						}
						// Success is set only after the body is fully written. An exception leaves
						// it false, so onPostExecute deletes the .tmp file.
						mSuccess = true;
					} catch (Exception e) {
						Logx.d(TAG, e.getMessage());
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
							if (ins != null) {
								ins.close();
							}
							if (gzipIns != null) {
								gzipIns.close();
							}
						} catch (Exception e) {
							Logx.d(TAG, e.getMessage());
						}
					}
				} else {
					Logx.e(TAG, "Unexpected!");
				}
			} else if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
				Logx.d(TAG, "HttpStatus.SC_NOT_MODIFIED, mRequestCode, mIdentifier: " + mRequestCode
						+ ", " + mIdentifierString);
				// A 304 counts as success without writing anything. In file mode, onSuccess still
				// receives mFilePath.
				mSuccess = true;
			} else {
				Logx.d(TAG, "error code" + mHttpResponse.getStatusLine().getStatusCode());
				// Aborting releases the connection without reading the unwanted body.
				httpRequest.abort();
				mErrorCode = 5;
			}
		} catch (SocketTimeoutException e) {
			// The timeout and unknown-host exceptions are subclasses of IOException, so they must
			// be caught before the IOException clause. ClientProtocolException and plain
			// IOException leave mErrorCode unchanged.
			Logx.d(TAG, "Erro while processing SocketTimeoutException.", e);
			mErrorCode = 6;
		} catch (ClientProtocolException e) {
			Logx.d(TAG, "Erro while processing http request.", e);
			e.printStackTrace();
		} catch (UnknownHostException e) {
			Logx.d(TAG, "Erro while processing http request.", e);
			mErrorCode = 5;
		} catch (ConnectTimeoutException e) {
			Logx.d(TAG, "Erro while processing http request.", e);
			mErrorCode = 6;
		} catch (InterruptedIOException e) {
			Logx.d(TAG, "Erro while processing http request.", e);
			mErrorCode = 6;
		} catch (IOException e) {
			// Unable to retrieve a response from the server
			// For example, the server isn't available
			Logx.d(TAG, "Erro while processing http request.", e);
		} catch (Exception e) {
			Logx.d(TAG, "Erro while processing http request.", e);
			mErrorCode = 7;
		} finally {
			// Closes the pooled connections of the client this request built; the next request
			// builds a fresh one.
			httpClient.getConnectionManager().shutdown();
		}
	}

	//post

	
	public void doPost(){
		// Sends mHttpParams as an application/x-www-form-urlencoded UTF-8 body. For example, {a=1,
		// b="x y"} gives "a=1&b=x+y". The body is stored in mMessage, or in the .tmp file when a
		// path is set. Unlike GET, it does not take the static lock.
		HttpPost httpRequest = new HttpPost(mUrlPath);
		httpRequest.addHeader("Accept-Encoding", "gzip");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if(mHttpParams != null){
			for(Iterator<String> iter = mHttpParams.keySet().iterator(); iter.hasNext();) {
				final String key = iter.next();
				final Object value = mHttpParams.get(key);
				if(value != null && !TextUtils.isEmpty(String.valueOf(value))){					
					params.add(new BasicNameValuePair(key, String.valueOf(value)));
				}
			}
		}
		
		HttpEntity httpentity;
		try {
			httpentity = new UrlEncodedFormEntity(params, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// Returns without sending anything, so mSuccess stays false and onError receives the
			// current mErrorCode.
			return;
		}
		
		final HttpClient httpClient = getHttpClient();
		try {
			httpRequest.setEntity(httpentity);
			// Expect-continue is enabled in getHttpClient, so the headers go out first and the
			// form body follows after the server's 100 Continue.
			mHttpResponse = httpClient.execute(httpRequest);
			if(mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 
				
				// judge whether the response is a gzip type
				boolean isGzip = false;
				Header headerEncoding = mHttpResponse.getFirstHeader("Content-Encoding");
				if (headerEncoding != null) {
					String contentEncoding = headerEncoding.getValue();
					if (contentEncoding != null && contentEncoding.contains("gzip")) {
						isGzip = true;
					} else {
						isGzip = false;
					}
				}
				
				// message
				if(TextUtils.isEmpty(mFilePath)){
					// close stream in the end!!!
					InputStream ins = null;
					InputStream gzipIns=null;
					try {
						if (isGzip) {
							ins = mHttpResponse.getEntity().getContent();
							gzipIns = new GZIPInputStream(ins);
							// This length counts compressed bytes, so it only sets the buffer's
							// starting capacity; append grows the buffer as decompressed data
							// arrives.
							int totalLength = (int)mHttpResponse.getEntity().getContentLength();

							// the length is -1 when the server does not send it
							ByteArrayBuffer baBuffer = new ByteArrayBuffer(Math.max(totalLength, 0));
							byte[] rawData = new byte[512];
							int readSize = 0;
							while((readSize = gzipIns.read(rawData)) != -1) {
								baBuffer.append(rawData, 0, readSize);
							}
							// Decodes with the platform default charset. The non-gzip branch
							// instead lets EntityUtils take the charset from Content-Type, falling
							// back to ISO-8859-1.
							mMessage = new String(baBuffer.toByteArray());
						} else {
							mMessage = EntityUtils.toString(mHttpResponse.getEntity());
						}
						mSuccess = true;
					} catch (ParseException e) {
						Logx.d(TAG, "error when parse "+mRequestCode , e);
					} catch (IOException e) {
						Logx.d(TAG, "error when parse "+mRequestCode, e);
					} finally {
						try {
							if(gzipIns != null){
								gzipIns.close();
							}
							if(ins != null){
								ins.close();
							}
						}catch (Exception e) {
							Logx.d(TAG, "error when close "+mRequestCode , e);
						}
					}
				} else {
					// output stream
					// close streams in the end!!!
					FileOutputStream fos = null;
					InputStream gzipIns = null;
					try {
						// POST writes to mFilePath + ".tmp" as GET does, and onPostExecute
						// renames it over mFilePath only on success.
						fos = new FileOutputStream(mFilePath + mTmpSuff);
						if (isGzip) {
							// This stream is not closed separately, because closing gzipIns also
							// closes the stream it wraps.
							InputStream ins = mHttpResponse.getEntity().getContent();
							gzipIns = new GZIPInputStream(ins);
							int totalLength = (int)mHttpResponse.getEntity().getContentLength();
							// the length is -1 when the server does not send it
							ByteArrayBuffer baBuffer = new ByteArrayBuffer(Math.max(totalLength, 0));
							byte[] rawData = new byte[4096];
							int readSize = 0;
							while((readSize = gzipIns.read(rawData)) != -1) {
								baBuffer.append(rawData, 0, readSize);
							}
							fos.write(baBuffer.buffer(), 0, baBuffer.length());
							fos.flush();
						} else {
							mHttpResponse.getEntity().writeTo(fos);						
						}
						mSuccess = true;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try{
							if(fos != null){
								fos.close();
							}
							if(gzipIns != null){
								gzipIns.close();
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// A non-200 POST is aborted without setting mErrorCode, so onError receives its
				// current value.
				httpRequest.abort();
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// The error codes match doGet: 6 for timeouts and 5 for an unknown host. Other
			// IOExceptions leave mErrorCode unchanged.
			mErrorCode = 6;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			mErrorCode = 5;
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			mErrorCode = 6;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	
	/**
	 * Any failure is printed and ignored, and the request then proceeds with whatever default
	 * factory was already in place.
	 */
	private void installPlatformTrustSocketFactory() {
		// Install a socket factory whose server certificate checks use the platform's trusted CAs

		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, platformTrustManagers, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initialising the factory with a null KeyStore loads the platform's default CA set, and the
	 * first X509TrustManager found is returned. Security errors are rethrown as
	 * CertificateException so that checkServerTrusted reports them as a rejected chain.
	 */
	private static X509TrustManager platformTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No X509TrustManager available");
	}
}
