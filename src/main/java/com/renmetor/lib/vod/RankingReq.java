/*
 * Builds the form for a ranking request for one card: the card id and the optional user id from
 * the constructor are added to the parent's form, along with fixed platform, count and source
 * values.
 */
package com.renmetor.lib.vod;

import com.altetro.jlibs.comm.BaseReq;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RankingReq extends BaseReq {

    private final String uid;
    private final String cardId;

    public static String CARD_ID_HOT_SEARCH = "102";
    public static String CARD_ID_MOVIE = "103";
    public static String CARD_ID_SOAP_OPERA = "104";
    public static String CARD_ID_ANIME = "105";
    public static String CARD_ID_VARIETY = "106";
    /**
     * Has the same value as CARD_ID_HOT_SEARCH, so the two produce identical requests.
     */
    public static String CARD_ID_YOU_LIKE = "102";

    @Override
    public List<NameValuePair> genForm() {
        List<NameValuePair> nvPairs = super.genForm();

        nvPairs.add(new BasicNameValuePair("card_id", cardId));

        nvPairs.add(new BasicNameValuePair("platform", "tv"));

        nvPairs.add(new BasicNameValuePair("num", "12"));
        nvPairs.add(new BasicNameValuePair("src", "0"));

        // A null uid leaves the key out entirely rather than sending it empty.
        if (uid != null) {
            nvPairs.add(new BasicNameValuePair("uid", uid));
        }

        return nvPairs;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public RankingReq(String cardId, String uid) {
        super();
        this.cardId = cardId;
        this.uid = uid;
    }


}
