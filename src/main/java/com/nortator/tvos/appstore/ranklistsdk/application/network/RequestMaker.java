/*
 * Builds, without sending, the two store requests through one shared instance. Both use PUT over
 * HTTP with one retry and custom rules on, plus a Gson type for the IResponse wrapper of the
 * expected model.
 */
package com.nortator.tvos.appstore.ranklistsdk.application.network;

import com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist.model.RankListModel;
import com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist.model.UpdateInfo;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestMaker {

    private static RequestMaker requestMaker = null;

    private RequestMaker() {
    }

    /**
     * Lazily creates the instance; synchronized so two threads calling at first use cannot each
     * create one.
     */
    public static synchronized RequestMaker getInstance() {
        if (null == requestMaker) {
            requestMaker = new RequestMaker();
        }
        return requestMaker;
    }

    /**
     * 检查商店更新
     *
     * @param packageName
     */
    public IRequest<UpdateInfo> checkUpdataRequest(String packageName) {

        // URL_UPDATE ends in a slash, so the package name becomes the last path segment, e.g.
        // "com.x.y" gives ".../storeUpdate/com.x.y".
        String url = UrlSet.URL_UPDATE + packageName;

        // The anonymous TypeToken subclass keeps the generic IResponse type that erasure would
        // drop.
        return new IRequest.Builder<UpdateInfo>()
                .setRequestMethod(IRequest.RequestMethod.PUT)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(url)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<UpdateInfo>>() {
                }.getType())
                .setUseCustomRules(true)
                .create();
    }

    /**
     * 排行榜列表
     *
     * @param start
     * @param size
     */
    public IRequest<List<RankListModel>> getRankList(int start, int size) {

        Map<String, String> map = new HashMap<String, String>();
        // Paging values go as strings, e.g. start 0 and size 20 become "0" and "20".
        map.put("start", start + "");
        map.put("size", size + "");

        return new IRequest.Builder<List<RankListModel>>()
                .setRequestMethod(IRequest.RequestMethod.PUT)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_RANK_LIST)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<List<RankListModel>>>() {
                }.getType())
                .setUseCustomRules(true)
                .setTag(new Object())
                .setParamsMap(map)
                .create();
    }

}
