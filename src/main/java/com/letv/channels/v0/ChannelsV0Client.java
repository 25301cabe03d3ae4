package com.letv.channels.v0;

public interface ChannelsV0Client {
    /**
     * 获取频道信息
     *
     * @param cb 响应回调
     */
    void requestChannels(OnResponseChannelsV0 cb);
}
