/*
 * One-time startup wiring for the launcher's live TV data. initData guards doInitData with a
 * static flag, so repeat calls do nothing. doInitData first builds the channels manager through
 * initChannels, then points the favorite, history, often-watched and order managers at the app
 * cache directory, and finally creates the ranking list and connectivity hub singletons.
 */
package com.renmetor.lib.common;

import android.content.Context;

import com.letv.channels.v0.ChannelsV0Client4A;
import com.letv.interactprogram.v1.InteractProgramClient4A;
import com.letv.programs.LetvProgramClient4A;
import com.renmetor.launcher.LastEname;
import com.renmetor.launcher.VolleyUtil;
import com.renmetor.launcher.receiver.ConnectivityReceiverHub;
import com.renmetor.lib.alibs.AChannelsSerializer;
import com.renmetor.lib.vod.RankingListManager;
import com.renmetor.livetv.view.AChannelsManager;
import com.altetro.alibs.debug.Logx;
import com.altetro.live.CustomChannelsManager;
import com.altetro.live.FavoriteManager;
import com.altetro.live.HistoryManager;
import com.altetro.live.IChannelsSerializer;
import com.altetro.live.OftenWatchManager;
import com.altetro.live.OrderManager;

public class PerfUtil {

    public static String TAG = PerfUtil.class.getSimpleName();

    private static boolean mInitialized = false;

    public static void initData(Context context) {

        Logx.d(TAG, "initData(" + context + ")");
        // The flag is set before doInitData runs, so a failing init is not retried by later calls.
        if (!mInitialized) {
            mInitialized = true;
            doInitData(context);
        }
    }

    private static void doInitData(Context context) {
        Logx.d(TAG, "doInitData(" + context + ")");

        PerfUtil.initChannels(context);

        FavoriteManager fm = FavoriteManager.getInstance();
        // All four managers share the app cache directory as their file location.
        fm.setFilePath(context.getCacheDir().getPath());

        HistoryManager hm = HistoryManager.getInstance();
        hm.setFilePath(context.getCacheDir().getPath());

        OftenWatchManager ow = OftenWatchManager.getInstance();
        ow.setFilePath(context.getCacheDir().getPath());
        
        OrderManager om = OrderManager.getInstance();
        om.setFilePath(context.getCacheDir().getPath());
        
        RankingListManager.getInstance(context);

        ConnectivityReceiverHub.getInstance();
    }

    // 初始化频道管理器及其频道、节目数据客户端
    private static void initChannels(Context context) {
        Logx.d(TAG, "initChannels(" + context + ")");
        VolleyUtil util = VolleyUtil.getInstance();
        // VolleyUtil is initialized before getLiveRQ is called below; the interactive program,
        // channel and program clients all share that one live request queue.
        util.init(context);

        IChannelsSerializer aSerializer = new AChannelsSerializer(context);
        LastEname.getInstance().attach(context);

        AChannelsManager channelsManager = AChannelsManager.getInstance();
        channelsManager.attach(context);
        // The serializer and all three clients are attached before channelsManager.init, which
        // runs last in this method.
        channelsManager.setSerializer(aSerializer);

        InteractProgramClient4A interactProgramClient4A = new InteractProgramClient4A();
        interactProgramClient4A.setRequestQueue(VolleyUtil.getInstance().getLiveRQ());
        channelsManager.setClient(interactProgramClient4A);

        ChannelsV0Client4A channelsClient4A = new ChannelsV0Client4A();
        channelsClient4A.setRequestQueue(VolleyUtil.getInstance().getLiveRQ());
        channelsManager.mountLetvChannelsClient(channelsClient4A);

        LetvProgramClient4A programClient4A = new LetvProgramClient4A();
        programClient4A.setRequestQueue(VolleyUtil.getInstance().getLiveRQ());
        channelsManager.mountLetvProgramClient(programClient4A);

        CustomChannelsManager customChannelsManager = CustomChannelsManager.getInstance();
        // Custom channel data also lives in the cache directory; init's loading thread reads it.
        customChannelsManager.setPath(context.getCacheDir().getPath());

        channelsManager.init();
    }

}
