/*
 * Turns a ranking response, given as a Reader or a String, into a list of
 * RankingSearchList.RankingSearchInfo. Both entry points parse it with Gson into
 * NewRankingSearchList and pass that to parse, which flattens the first card's entries. Any
 * exception along the way is caught and printed, and the method returns null, so callers must
 * check for null rather than expect a JSONException.
 */
package com.renmetor.lib.vod;

import com.google.gson.Gson;
import com.altetro.jlibs.comm.BaseResp;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RankingResp extends BaseResp {

    @Override
    public Object fromReader(Reader reader) throws JSONException {
        try {
            if (reader != null) {
                Gson gson = new Gson();
                NewRankingSearchList newRankingSearchList = gson.fromJson(reader, NewRankingSearchList.class);

                if (newRankingSearchList != null) {
                    return parse(newRankingSearchList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static List<RankingSearchList.RankingSearchInfo> parse(
            NewRankingSearchList newRankingSearchList) {
        List<RankingSearchList.RankingSearchInfo> rankInfoList = new ArrayList<RankingSearchList.RankingSearchInfo>();
        // Only card index 0 is read; an empty or missing card_data_list makes this throw, and the
        // callers' catch turns that into null.
        for (NewRankingSearchList.NewRankingSearchInfo hInfo : newRankingSearchList.card_data_list
                .get(0).data_list) {

            RankingSearchList.RankingSearchInfo info = new RankingSearchList.RankingSearchInfo();
            // Fields the response lacks are set to empty strings rather than left null; the
            // numeric src becomes its decimal text, so 3 becomes "3".
            info.pushFlag = "";
            info.categoryName = hInfo.category;
            info.poster20 = hInfo.poster_st;
            info.model = "";
            info.name = hInfo.title;
            info.aid = hInfo.id;
            info.src = String.valueOf(hInfo.src);
            rankInfoList.add(info);
        }

        return rankInfoList;
    }

    @Override
    public Object fromJson(String response) throws JSONException {

        try {
            if (response != null) {
                Gson gson = new Gson();
                NewRankingSearchList newRankingSearchList = gson.fromJson(response, NewRankingSearchList.class);

                if (newRankingSearchList != null) {
                    return parse(newRankingSearchList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
