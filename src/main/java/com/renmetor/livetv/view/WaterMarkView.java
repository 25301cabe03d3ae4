/*
 * Rotates a list of watermark images on top of the screen, each shown and hidden on its own timer.
 * start resets to the first entry and shows it. Each posted Runnable then calls showNextWaterMark,
 * which either hides the current entry or moves to the next one, as current_status says.
 * calculateInterval picks the next delay and flips the status, and startTimer posts it in seconds.
 * A delay of -1 ends the cycle. hide stops the timer and drops the list, so setPlayList must be
 * called again before the next start.
 */
package com.renmetor.livetv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.renmetor.launcher.desktop.live.WaterMarkInfo;
import com.renmetor.lib.alibs.systemservice.WindowUtil;
import com.altetro.alibs.debug.Logx;

import java.util.List;

public class WaterMarkView extends ImageView 
{

	private AQuery mAQuery;
	private int deviceWidth;
	private int deviceHeight;	
	//显示计时器
	private Runnable mWaterMarkRunnable;
	//轮播列表
	private List<WaterMarkInfo> playList;
	int position=0;
	private boolean isRightTop=false;
	/** 从消失到换下一个显示的状态，相当于0;从显示到消失的状态，相当于1*/
	private int current_status;
	
	public WaterMarkView(Context context) {
		this(context, null);
	}

	public WaterMarkView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public WaterMarkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		DisplayMetrics dm = WindowUtil.getMetrics(context);
		deviceWidth = dm.widthPixels;
		deviceHeight = dm.heightPixels;
		// AQuery loads the remote image into this view in setStatus.
		mAQuery = new AQuery(context);
	}
	/**
	 * 停止view的播放
	 */
	public void hide() {
		// Clearing the list means a later start with no new setPlayList hides the view again
		// straight away.
		playList=null;
		position=0;
		current_status=0;
		if (mWaterMarkRunnable != null) {
			this.removeCallbacks(mWaterMarkRunnable);			
		}
		this.setVisibility(View.INVISIBLE);
	}
	/**
	 * 开始播放view
	 */
	public void start()
	{
		if (mWaterMarkRunnable != null) {
			this.removeCallbacks(mWaterMarkRunnable);			
		}
		position=0;
		current_status=0;
		showPlayList();
	}
	
	/**
	 * 显示第一个广告
	 */
	private void showPlayList() 
	{
		// An empty or null list hides the view, so no timer is posted.
		if(playList==null||playList.size()<1)
		{
			hide();
		}
		else
		{
			int interval;
			setStatus(playList.get(0));
			interval=calculateInterval();
			startTimer(interval);
		}
	}
	
	/**
	 * 计算间隔
	 */
	private int calculateInterval()
	{
		
		int interval=-1;
		// Requires a non-empty list and a valid position. Missing or non-numeric durations count
		// as 0 through strToInt.
		int disPlayDuration=strToInt(playList.get(position).disPlayDuration);
		int hiddenDuration=strToInt(playList.get(position).hiddenDuration);
		if(current_status==0)
		{
			// A single entry with no hidden time returns -1: no timer is posted and the image
			// stays shown. A negative hiddenDuration also leaves -1.
			if(playList.size()==1&&hiddenDuration==0)
			{
				interval=-1;
			}
			else if(hiddenDuration>0)
			{
				// Example: display 5 and hidden 3 gives 5 s visible with status 1. The next tick
				// hides the image, sets status 0 and waits 3 s, and the tick after that shows the
				// next entry.
				current_status=1;
				interval=disPlayDuration;
			}
			else if(hiddenDuration==0)
			{
				interval=disPlayDuration;
			}
			
		}
		else if(current_status==1)
		{
			current_status=0;
			interval=hiddenDuration;
		}
		return interval;
	}
	/**
	 * 设置播放状态相关的赋值
	 */
	private void setStatus(WaterMarkInfo wmi)
	{
		mAQuery.id(this).image(wmi.imageUrl, false, true);
		
		//设置其位置
		int percent=strToInt(wmi.percentage);
		// Example: percentage 5 on a 1920x1080 screen gives toRight 96 and toBottom 54. Right-top
		// mode sets top 54 and right 96; the other mode sets 96 on left and right and 54 on top
		// and bottom.
		int toRight=deviceWidth * percent / 100;
		int toBottom=deviceHeight * percent / 100;
        // Precondition: the view must already have MarginLayoutParams from its parent, or this
        // cast fails.
        ViewGroup.MarginLayoutParams fl = (ViewGroup.MarginLayoutParams) getLayoutParams();	
		if(isRightTop)
		{
			fl.setMargins(0, toBottom, toRight, 0);
		}
		else
		{
			fl.setMargins(toRight, toBottom, toRight, toBottom);
		}
		setLayoutParams(fl);
		this.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 显示下一个广告或对当前广告进行隐藏
	 */
	private void showNextWaterMark() {
		
		int interval=-1;
		if(current_status==0)
		{
			// The position wraps to 0 after the last entry, so the list cycles without end.
			if(position<playList.size()-1)
				position++;
			else
				position=0;
			setStatus(playList.get(position));
			interval=calculateInterval();
			startTimer(interval);
		}
		else if(current_status==1)
		{
			this.setVisibility(View.INVISIBLE);
			interval=calculateInterval();
			startTimer(interval);
		}
	}
	
	private void startTimer(int interval)
	{
		// Any pending tick is removed first, so at most one Runnable from this view is ever
		// queued.
		if (mWaterMarkRunnable != null) {
			this.removeCallbacks(mWaterMarkRunnable);			
		}
		if(interval!=-1)
		{
			mWaterMarkRunnable = new Runnable() {
				
				@Override
				public void run() {
					showNextWaterMark();
				}
			};
			
			// Durations are in seconds, so they are multiplied by 1000 for postDelayed.
			this.postDelayed(mWaterMarkRunnable, interval * 1000);
		}
	}
	
	
	/**
	 * 字符串转int
	 */
	private int strToInt(String str)
	{
		int result=0;
		try
		{
			// Parsing failures, including a null string, fall back to 0.
			result=Integer.parseInt(str);
		}
		catch(Exception e)
		{
			Logx.d("WaterMarkView", "Exception at strToInt");
		}
		return result;
	}

	
	public void setPlayList(List<WaterMarkInfo> playList) {
		this.playList = playList;
	}

	public void setisRightTop(boolean isRightTop)
	{
		this.isRightTop=isRightTop;
	}
}
