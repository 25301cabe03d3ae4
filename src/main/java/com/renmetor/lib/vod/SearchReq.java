/*
 * Builds the form for a keyword search: the keyword and page size from the constructor are added
 * to the parent's form, together with fixed query options and the value of
 * ConnectivityUtil.getMac().
 */
package com.renmetor.lib.vod;

import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;
import com.altetro.jlibs.comm.BaseReq;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchReq extends BaseReq {

    int pageSize;
    String keyword;

    public SearchReq(String mkeyword, int mPageSize) {
        pageSize = mPageSize;
        keyword = mkeyword;
    }

    @Override
    public List<NameValuePair> genForm() {
        List<NameValuePair> nvPairs = super.genForm();

        nvPairs.add(new BasicNameValuePair("dt", "1,2,3"));
        // The page number is fixed at 1, so only the first pageSize results are requested.
        nvPairs.add(new BasicNameValuePair("pn", "1"));
        nvPairs.add(new BasicNameValuePair("ps", Integer.toString(pageSize)));
        nvPairs.add(new BasicNameValuePair("or", "3"));
        nvPairs.add(new BasicNameValuePair("wd", keyword));

        nvPairs.add(new BasicNameValuePair("ph", "420007"));
        nvPairs.add(new BasicNameValuePair("from", "tv_03"));
        nvPairs.add(new BasicNameValuePair("ver", "custom"));
        nvPairs.add(new BasicNameValuePair("mix", "1"));
        nvPairs.add(new BasicNameValuePair("hl", "0"));
        // getMac() is called once for each key, filling both userFlag and lc.
        nvPairs.add(new BasicNameValuePair("userFlag", ConnectivityUtil.getMac()));
        nvPairs.add(new BasicNameValuePair("lc", ConnectivityUtil.getMac()));

        // session, uid and ua are sent with empty values rather than left out.
        nvPairs.add(new BasicNameValuePair("session", ""));
        nvPairs.add(new BasicNameValuePair("uid", ""));
        nvPairs.add(new BasicNameValuePair("os", "android"));
        nvPairs.add(new BasicNameValuePair("ua", ""));
        return nvPairs;
    }

}
