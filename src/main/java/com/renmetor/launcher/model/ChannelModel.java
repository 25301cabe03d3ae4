/*
 * Holds one channel's descriptive fields, stream URL and start time as public, Serializable state.
 * parseBeginTime converts the beginTime text into epoch milliseconds in beginTimeMillis, so it
 * must run after beginTime is set and before beginTimeMillis is read.
 */
package com.renmetor.launcher.model;

import com.renmetor.launcher.util.LetvLog;
import com.renmetor.launcher.util.Utilities;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChannelModel implements Serializable {
	private static final long serialVersionUID = -7622835197591599128L;

	public String channelName;
	public String channel_ename;

	public String streamUrl;
	public String beginTime;
	public long beginTimeMillis;
	public String watermarkUrl;

	public String channelId;
	public String channelClass;
	public String numericKeys;

	public String epg_url;
	public String is4K;
	public String is3D;
	public String id;
	public String cid;
	public String ch;
	public String romOnline;
	public String memory;
	public String type;
	public int isRecommend;
	public String hisotyId;
	public boolean isInHistory;
	public String collectionId;
	public String sourceId;

	public void parseBeginTime() {
		// A null or blank beginTime leaves beginTimeMillis untouched, so it stays 0 on a fresh
		// instance.
		if (beginTime == null || beginTime.trim().equals("")) {
			return;
		}
		// Rewrites the field itself, swapping every T for a space before parsing with the shared
		// format.
		if (beginTime.contains("T")) {
			beginTime = beginTime.replace("T", " ");
		}
		SimpleDateFormat sdf = Utilities.getCommonSimpleDateFormat();
		try {
			Date date = sdf.parse(beginTime);
			Calendar calendar = Utilities.getCommonCalendar();
			calendar.setTime(date);
			beginTimeMillis = calendar.getTimeInMillis();
		} catch (ParseException e) {
			LetvLog.d("Channel", "parse time error", e);
		}
	}

	public ChannelModel() {
		super();
	}

	/**
	 * Sets only these four fields; the rest keep their Java defaults.
	 */
	public ChannelModel(String channelName, String numericKeys,
			String streamUrl, String channel_ename) {
		super();
		this.channelName = channelName;
		this.numericKeys = numericKeys;
		this.streamUrl = streamUrl;
		this.channel_ename = channel_ename;
	}

}
