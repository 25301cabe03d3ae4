package com.nortator.tvos.appstore.ranklistsdk.application.network;

/**
 * 网络请求回调
 *
 */
public interface OnNetworkCompleteListener<T> {

    /**
     * 网络请求成功后的返回数据处理
     *
     * @param request
     * @param data
     */
    void onNetworkCompleteSuccess(IRequest<T> request, String data);

    /**
     * 网络请求失败后的回调
     *
     * @param request
     * @param error
     */
    void onNetworkCompleteFailed(IRequest<T> request, String error);
}
