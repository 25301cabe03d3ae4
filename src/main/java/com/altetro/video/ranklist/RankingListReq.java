/*
 * Builds the query parameters for a ranking list request on top of the base parameters from
 * BaseReq.
 */
package com.altetro.video.ranklist;

import com.altetro.jlibs.comm.BaseReq;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RankingListReq extends BaseReq {

	public static String CARD_ID_HOT_SEARCH = "102";
	public static String CARD_ID_MOVIE = "103";
	public static String CARD_ID_SOAP_OPERA = "104";
	public static String CARD_ID_ANIME = "105";// 动画
	public static String CARD_ID_VARIETY = "106";// 综艺
	/**
	 * Has the same value as CARD_ID_HOT_SEARCH, so both produce identical requests.
	 */
	public static String CARD_ID_YOU_LIKE = "102";
	private final String cardId;
	private final String uid;

	@Override
	public List<NameValuePair> genForm() {
		List<NameValuePair> nvPairs = super.genForm();

		nvPairs.add(new BasicNameValuePair("card_id", cardId));
		nvPairs.add(new BasicNameValuePair("platform", "tv"));
		// platform, num and src are constants; only card_id and uid vary per call.
		nvPairs.add(new BasicNameValuePair("num", "12"));
		nvPairs.add(new BasicNameValuePair("src", "0"));
		// uid is optional: when it is null the parameter is left out entirely rather than sent
		// empty.
		if (uid != null)
			nvPairs.add(new BasicNameValuePair("uid", uid));
		return nvPairs;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	public RankingListReq(String cardId, String uid) {
		super();
		this.cardId = cardId;
		this.uid = uid;
	}

}
