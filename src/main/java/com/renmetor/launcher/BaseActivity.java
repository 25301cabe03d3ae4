/*
 * Base class for activities that check scheduled program reminders. While the activity is resumed,
 * an OrderReceiver handles the once-a-minute time tick and walks the OrderManager list. On each
 * tick it drops programs that have ended and, inside a reminder window, either shows a toast when
 * the program's channel is already current or opens an OrderPromtDialog. The dialog's click
 * listener removes the reminder, and its first button also switches channel: it calls the
 * subclass's hideOtherView, then sends a switch broadcast 500 ms later. Registration in onResume
 * is paired with unregistration in onPause, so reminders are checked only while the activity is in
 * the foreground.
 */
package com.renmetor.launcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.renmetor.launcher.widget.OrderPromtDialog;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.renmetor.livetv.view.AChannelsManager;
import com.altetro.live.OrderManager;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.OrderProgramData;

import java.util.List;

/**
 * @ClassName: BaseActivity
 * @Description: 基础Activity Activity最基本操作: 显示预约应用等等
 */
public abstract class BaseActivity extends Activity {

    /**
     * @Description: 广播接收器: 用作接收系统广播 
     */
    private OrderReceiver mOrderReceiver = new OrderReceiver();

    /**
     * Bound to the thread that creates the activity; only switchChannel uses it, for its delayed
     * broadcast.
     */
    private Handler mBaseHandler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //注册预约观看广播
        final IntentFilter timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);   
        // ACTION_TIME_TICK is delivered only to receivers registered in code, so registration has
        // to happen here rather than in the manifest.
        registerReceiver(mOrderReceiver, timeTickFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //解注册预约观看广播
        if (mOrderReceiver != null) {
           // Must stay paired with the register call in onResume, because unregistering a receiver
           // that is not registered throws IllegalArgumentException.
           unregisterReceiver(mOrderReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private OrderPromtDialog.OnCancelListener mOrderDialogCancelListener = new OrderPromtDialog.OnCancelListener() {

    };
    
    /**
     * @Description: 预约点击事件
     */
    private OrderPromtDialog.OnClickListener mOrderDialogClickListener = new OrderPromtDialog.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which, int channelIndex,
                OrderProgramData orderProgramData) {
            // A which of 0 switches to the program's channel if it is not already current and then
            // drops the reminder; 1 only drops it; any other value leaves both the reminder and
            // the dialog in place.
            switch (which) {
                case 0:
                    if (channelIndex != AChannelsManager.getInstance().getIndex()) {
                         switchChannel(channelIndex);
                    }
                    OrderManager.getInstance().remove(orderProgramData);
                    dialog.dismiss();
                    break;
                case 1:
                    OrderManager.getInstance().remove(orderProgramData);
                    dialog.dismiss();
                    break;
                default :
                    break;
            }
        }
    };

    /**
     * @ClassName: OrderReceiver
     * @Description: 预约广播接收器，用来监听一分钟变动事件
     */
    public class OrderReceiver extends BroadcastReceiver {
        private Handler mHandler = new Handler();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                OrderManager om = OrderManager.getInstance();
                AChannelsManager acm = AChannelsManager.getInstance();
                List<OrderProgramData> orderList = om.getOrderProgramList();

                // Example: a program from 20:00 to 21:00 gets reminders on ticks after 19:58 up to
                // 20:59, is removed after 21:00, and is left alone before 19:58 or between 20:59
                // and 21:00.
                if (orderList.size() > 0) {
                    long systemCurrentTimeMs = System.currentTimeMillis();
                    // 循环处理预约列表数据
                    for (int i = 0; i < orderList.size(); i++) {
                        OrderProgramData program = orderList.get(i);
                        // 节目已经结束
                        if (systemCurrentTimeMs > program.programEndTimeMs) {
                            om.remove(program);
                        } else if (
                                // 在节目开始前2分钟提示
                                systemCurrentTimeMs > program.programBeginTimeMs - 2 * 60 * 1000L
                                // 节目结束前1分钟内不再提示
                                && systemCurrentTimeMs <= program.programEndTimeMs - 1 * 60 * 1000L
                                ) {
                            final boolean isPlaying;
                            // 节目已经开始
                            if (systemCurrentTimeMs > program.programBeginTimeMs) {
                                isPlaying = true;
                            } else {
                                isPlaying = false;
                            }

                            // Maps the program's channel name to an index in the available list;
                            // if no ChannelData comes back, the reminder is skipped and kept for
                            // the next tick.
                            int programChannelIndex = acm.indexOfAvailChannelList(program.channelEname);
                            final ChannelData cd = acm.getChannel(programChannelIndex);
                            if (cd == null) {
                                continue;
                            }
                            final String programChannelName = cd.title;
                            // When the channel is already current, the reminder becomes a single
                            // toast and is removed. Otherwise a dialog opens and removal waits for
                            // a button press, so an unanswered reminder brings up a new dialog on
                            // each tick inside the window.
                            if (programChannelIndex == acm.getIndex()) {
                                ToastUtil.makeText(BaseActivity.this,
                                       isPlaying? getOrderProgramTip(R.string.tv_order_play_in_advance, programChannelName, program) :
                                    	   getOrderProgramTip(R.string.tv_order_play_in_advance_2, programChannelName, program),
                                       Toast.LENGTH_LONG).show();
                                om.remove(program);
                            } else {
                               showOrderPlayDialog(program, programChannelIndex, programChannelName, isPlaying);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @Description: 预约跳转提示
     * @param resId 提示语ID
     * @param channelName 频道名
     * @param orderProgramData 预约信息 
     */
    private String getOrderProgramTip(int resId, final String channelName,
            final OrderProgramData orderProgramData) {
        // The string resources receive three format arguments in this order: begin time, channel
        // name, program title.
        return getString(resId,
                orderProgramData.getProgramBeginTime(), channelName,
                orderProgramData.programTitle);
    }

    /**
     * @Description: 显示预约提示框
     * @param orderProgramData 预约信息
     * @param programChannelIndex 频道索引
     * @param programChannelName 频道名
     * @param isPlaying 预约信息是否已经播放
     */
    public void showOrderPlayDialog(final OrderProgramData orderProgramData, final int programChannelIndex, 
    		final String programChannelName, final boolean isPlaying) {
        // Each call creates a new dialog, and nothing here tracks dialogs that are already
        // showing.
        final OrderPromtDialog orderPromtDialog = new OrderPromtDialog(
                this, R.style.dialog);
        orderPromtDialog.setOrderData(programChannelIndex,
                orderProgramData);

        String tipMessage = isPlaying ? getOrderProgramTip(
                R.string.tv_order_play_tips,
                programChannelName, orderProgramData)
                : getOrderProgramTip(
                        R.string.tv_order_play_in_advance_tips,
                        programChannelName, orderProgramData);
        orderPromtDialog.setMessage(tipMessage);

        // Cancelling only dismisses the dialog; the empty cancel listener leaves the reminder in
        // OrderManager.
        orderPromtDialog.setCancelable(true);
        orderPromtDialog.setOnCancelListener(mOrderDialogCancelListener);
        orderPromtDialog.setOnClickListener(mOrderDialogClickListener);
        orderPromtDialog.show();
    }
    
    /**
     * @Description: 隐藏其他View:可以是Dialog等等
     */
    public abstract void hideOtherView();
    
    /**
     * @Description: 跳转直播主频道
     * @param channelIndex 通道Indexid
     */
    private void switchChannel(final int channelIndex) {
    	// hideOtherView runs right away, while the broadcast carrying channelIndex in the
    	// "switch_channel" extra is posted 500 ms later on mBaseHandler.
    	hideOtherView();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.letv.action.destop_video_switch_channel");
                intent.putExtra("switch_channel", channelIndex);
                sendBroadcast(intent);

            }
        };
        mBaseHandler.postDelayed(runnable, 500L);
    }
}
