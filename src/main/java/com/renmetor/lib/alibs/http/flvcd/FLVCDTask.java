/*
 * Resolves a page URL into playable video addresses through a remote parse service, off the UI
 * thread, and reports to a RequestCallBack on the UI thread. doInBackground sends the URL and
 * format as a keyed GET and parses the JSON into a Response or an Error. On success it asks a
 * second endpoint for an ad URL to attach. For replies of type CUSTOM, a further GET goes to the
 * address in the C field, and the real URL is cut out between the ts and te markers. onPostExecute
 * picks the callback overload according to which constructor filled the bean lists.
 */
package com.renmetor.lib.alibs.http.flvcd;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.altetro.jlibs.utils.CryptUtil;
import com.altetro.video.search.VideoDetailJson;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FLVCDTask extends AsyncTask<Void, Void, Void> {

	private String mUrl;
	private String mFormat;
	/**
	 * Set when the parse request fails or its reply can't be parsed, or when the service returns
	 * an error field. onPostExecute reads it to choose onError.
	 */
	private boolean isError = false;
	private Error mError;
	private Response mResponse;
	private RequestCallBack mCallback;
	private List<VideoDetailJson.VideoBean> mVideoBeans;
	private List<VideoDetailJson.EpisodeBean> mEpisodeBeans;
	/**
	 * Index into whichever list was passed in; it goes back to the callback unchanged.
	 */
	private int mCurrent;

	/**
	 * The URL comes from videos.get(current), so current must be a valid index or this constructor
	 * throws.
	 */
	public FLVCDTask(int current, List<VideoDetailJson.VideoBean> videos, String format, RequestCallBack callBack) {
		mUrl = videos.get(current).url;
		mFormat = format;
		mCallback = callBack;
		mVideoBeans = videos;
		mCurrent = current;
	}

	/**
	 * Episode form: the URL is given directly, and the episode list is only carried through to the
	 * callback.
	 */
	public FLVCDTask(String url, int current, List<VideoDetailJson.EpisodeBean> episodes, String format, RequestCallBack callBack) {
		mUrl = url;
		mFormat = format;
		mCallback = callBack;
		mEpisodeBeans = episodes;
		mCurrent = current;
	}

	/**
	 * No list is kept, so onPostExecute reports through the single-argument onSuccess.
	 */
	public FLVCDTask(String directUrl, String format, RequestCallBack callBack) {
		mUrl = directUrl;
		mFormat = format;
		mCallback = callBack;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String mResult = requestFLVCD(mUrl, mFormat);
		if (mResult == null) {
			// The error is reported from onPostExecute on the UI thread, with a null Error.
			isError = true;
		} else {
			parseResponse(mResult);
			// The ad lookup runs only when parsing produced a Response. An error reply or a JSON
			// failure leaves mResponse null.
			if (mResponse != null) {
				mResult = requestAd(mUrl);
				if (mResult == null) {
					mResponse.setAdUrl(null);
					// A failed ad request leaves the ad URL empty and the video result is still
					// reported.
				} else {
					parseAdResponse(mResult);
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (isCancelled()) return;
		// If the JSON could not be parsed, isError is set and onError receives an empty Error.
		if (isError) {
			mCallback.onError(mError);
		} else {
			// The constructor used decides the branch. An empty list counts as absent and falls
			// through to the next case.
			if (mVideoBeans != null && mVideoBeans.size() > 0) {
				mCallback.onSuccess(mResponse, mCurrent, mVideoBeans, mFormat);
			} else if (mEpisodeBeans != null && mEpisodeBeans.size() > 0) {
				mCallback.onSuccess(mResponse, mCurrent, mEpisodeBeans, mFormat);
			} else {
				mCallback.onSuccess(mResponse);
			}
		}
	}

	/**
	 * The query holds the encoded url and format, plus a key that is the MD5 of the raw, unencoded
	 * url with a fixed suffix. The body is returned only on HTTP 200. Any other status, or an I/O
	 * failure, yields null, which doInBackground treats as an error.
	 */
	private String requestFLVCD(String url, String format) {
		String RESPONSE_URL = "http://vpsea.flvcd.com/parse-le.php?url=";
		String result = null;
		// The single-argument URLEncoder.encode uses the platform default charset.
		String encodedUrl = URLEncoder.encode(url);
		String encodedFormat = URLEncoder.encode(format);
		String keyString = CryptUtil.toMD5(url + "YOUR_FLVCD_KEY_SALT");
		keyString = "&key=" + keyString;
		HttpGet httpRequest = new HttpGet(RESPONSE_URL + encodedUrl + "&format=" + encodedFormat + keyString);
		httpRequest.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:26.0) Gecko/20100101 Firefox/26.0");
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// A new client is created for each call and shut down here, so no connection is reused
			// across requests.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Same fetch pattern as requestFLVCD but with no format or key. Null means the ad lookup
	 * failed.
	 */
	private String requestAd(String url) {
		String RESPONSE_AD_URL = "http://vpsea.flvcd.com/inc_ad/call.php?url=";
		String result = null;
		String encodedUrl = URLEncoder.encode(url);
		HttpGet httpRequest = new HttpGet(RESPONSE_AD_URL + encodedUrl);
		httpRequest.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:26.0) Gecko/20100101 Firefox/26.0");
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Fetches the given URL as is, with no encoding or key; this is the second step for CUSTOM
	 * replies. Returns null on a non-200 status or an I/O failure.
	 */
	private String requestCustomFLVCD(String url) {
		String result = null;
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		httpRequest.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:26.0) Gecko/20100101 Firefox/26.0");
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * An "error" key of any value makes the whole reply an error, even when video fields are also
	 * present.
	 */
	private void parseResponse(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("error")) {
				mError = parseErrorResponse(json);
				isError = true;
			} else {
				isError = false;
				mResponse = parseJsonResponse(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mError = new Error();
			isError = true;
		}
	}

	/**
	 * Ad failures never become task errors. An error reply clears the ad URL, and a parse failure
	 * leaves it unchanged.
	 */
	private void parseAdResponse(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("error")) {
				if (mResponse != null)
					mResponse.setAdUrl(null);
			} else {
				parseAdJsonResponse(json, mResponse);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text between ts and the next te after it, with backslashes removed. For example
	 * "a[x\/y]b" with ts "[" and te "]" gives "x/y". Returns null for empty input or markers, or
	 * when ts or te is not found.
	 */
	private String getCustomResponseRealUrl(String ts, String te, String response) {
		String result = null;
		String preStr = null;
		String postStr = null;
		if (response == null || response.equals(""))
			return null;

		if (TextUtils.isEmpty(ts) || TextUtils.isEmpty(te))
			return null;
		preStr = ts;
		postStr = te;
		if (response.indexOf(preStr) < 0)
			return null;
		int start = response.indexOf(preStr) + preStr.length();
		result = response.substring(start, response.length());

		if (result.indexOf(postStr) < 0)
			return null;

		result = result.substring(0, result.indexOf(postStr));
		if (result.contains("\\"))
			result = result.replaceAll("\\\\", "");
		return result;
	}

	/**
	 * A missing ad_url key leaves the field as it was; an empty string is stored as null.
	 */
	private void parseAdJsonResponse(JSONObject json, Response response) {
		try {
			if (json.has("ad_url")) {
				if (json.getString("ad_url").equals("")) {
					response.setAdUrl(null);
				} else {
					response.setAdUrl(json.getString("ad_url"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies only the keys that are present, so absent fields stay null or 0. A JSON type error
	 * stops parsing at that point, but the partly filled Response is still returned.
	 */
	private Response parseJsonResponse(JSONObject json) {
		Response response = new Response();
		try {
			if (json.has("source"))
				response.setSource(json.getString("source"));
			if (json.has("url"))
				response.setUrl(json.getString("url"));
			if (json.has("title"))
				response.setTitle(json.getString("title"));
			if (json.has("formatList")) {
				String formatList = json.getString("formatList");
				// Pipe-separated values: "a|b" gives {"a","b"}. String.split drops trailing empty
				// entries.
				response.setFormatList(formatList.split("\\|"));
			}
			if (json.has("formatCodeList")) {
				String formatCodeList = json.getString("formatCodeList");
				response.setFormatList(formatCodeList.split("\\|"));
			}

			if (json.has("total_duration")) {
				response.setDuration(json.getInt("total_duration"));
			}

			if (json.has("V")) {
				JSONArray jsonArray = json.getJSONArray("V");
				// Slots stay null for entries with no U key, so the list can contain nulls.
				String[] videoUrl = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					if (obj.has("U")) {

						// Decodes &amp;, &lt; and &gt; in the address. Whitespace-only values
						// become null.
						videoUrl[i] = ReplaceSpecialCharacter.changHtmlTo(obj.getString("U"));
					}
				}
				response.setVideoList(videoUrl);
			}

			if (json.has("C")) {
				response.setCnote(json.getString("C"));
			}

			if (json.has("TYPE")) {
				String type = json.getString("TYPE");
				response.setType(type);
				if ("CUSTOM".equals(type)) {
					if (json.has("ts")) {
						response.setTs(json.getString("ts"));
					}
					if (json.has("te")) {
						response.setTe(json.getString("te"));
					}
					// Replies whose source equals the literal checked here keep their video list
					// and only have the host swapped. All other replies replace the list with the
					// single URL extracted from the C page.
					if (response.getSource().equals("PPTV")) {
						response = adaptPPTV(response);
					} else {
						// One-slot list. If marker extraction fails, the video list is set to null
						// rather than to an array that holds null.
						String[] realList = new String[1];
						for (int i = 0; i < realList.length; i++) {
							String cNote = response.getCnote();
							String customResponse = requestCustomFLVCD(cNote);
							String realUrl = getCustomResponseRealUrl(response.getTs(), response.getTe(), customResponse);
							if (realUrl != null) {
								realList[i] = realUrl;
							}
						}
						if (realList[0] == null) {
							response.setVideoList(null);
						} else {
							response.setVideoList(realList);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	private Response adaptPPTV(Response response) {
		String customResponse = requestCustomFLVCD(response.getCnote());
		String httpPrefix = null;
		String host = null;
		host = getCustomResponseRealUrl(response.getTs(), response.getTe(), customResponse);
		String[] videoList = response.getVideoList();
		for (int i = 0; i < videoList.length; i++) {
			String url = videoList[i];
			httpPrefix = "http://";
			// The first seven characters are dropped without checking them, and the original host
			// ends at the first colon.
			url = url.substring(httpPrefix.length(), url.length());
			String hostOrg = url.substring(0, url.indexOf(":"));
			url = url.substring(hostOrg.length(), url.length());
			videoList[i] = "http://" + host + url;
		}
		return response;
	}

	/**
	 * Fields are read one at a time. A type mismatch stops at that field and returns the Error
	 * filled so far.
	 */
	private Error parseErrorResponse(JSONObject json) {
		Error error = new Error();
		try {
			if (json.has("error"))
				error.setError(json.getInt("error"));
			if (json.has("code"))
				error.setCode(json.getString("code"));
			if (json.has("description"))
				error.setDescription(json.getString("description"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return error;
	}

	/**
	 * The onSuccess form with extra arguments is used when the task was built with a video or
	 * episode list; otherwise the plain form is used.
	 */
	public interface RequestCallBack {

		public void onSuccess(Response response);

		public void onSuccess(Response response, int current, List beans, String format);

		public void onError(Error error);
	}

	/**
	 * Minimal HTML entity decoding for the addresses in the V array.
	 */
	static class ReplaceSpecialCharacter {
		/**
		 * Returns null for null or whitespace-only input. Entities are replaced in order, so
		 * "&amp;lt;" becomes "&lt;" and then "<".
		 */
		public static String changHtmlTo(String str) {
			if (isTrimEmpty(str))
				return null;
			String htmlStr = new String(str);
			String encodeRegexArr[][] = { { "&amp;", "&" }, { "&lt;", "<" }, { "&gt;", ">" } };
			for (int i = 0; i < encodeRegexArr.length; i++) {
				htmlStr = replace(htmlStr, encodeRegexArr[i][0], encodeRegexArr[i][1]);
			}
			return htmlStr;
		}

		/**
		 * True for null, empty or all-whitespace strings, as judged after trim().
		 */
		public static boolean isTrimEmpty(String astr) {
			if ((null == astr) || (astr.length() == 0) || (isBlank(astr.trim()))) {
				return true;
			}
			return false;
		}

		public static boolean isBlank(String astr) {
			if ((null == astr) || (astr.length() == 0)) {
				return true;
			}
			return false;
		}

		/**
		 * Replaces every non-overlapping occurrence from left to right. For example,
		 * replace("a&amp;b&amp;", "&amp;", "&") gives "a&b&". A null or empty pattern returns the
		 * source unchanged.
		 */
		public static String replace(String strSource, String strFrom, String strTo) {
			if (strFrom == null || strFrom.equals("")) {
				return strSource;
			}
			String strDest = "";
			int intFromLen = strFrom.length();
			int intPos;
			while ((intPos = strSource.indexOf(strFrom)) != -1) {
				strDest = strDest + strSource.substring(0, intPos);
				strDest = strDest + strTo;
				strSource = strSource.substring(intPos + intFromLen);
			}
			strDest = strDest + strSource;
			return strDest;
		}
	}
}
