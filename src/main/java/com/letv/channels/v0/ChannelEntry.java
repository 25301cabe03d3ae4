/*
 * Holds one live channel record decoded from the channel-list JSON, with public fields filled by
 * Gson or by the four-argument constructor. parseBeginTime turns the beginTime text into
 * beginTimeMillis, and that field is set only once it has run; the response parser calls it for
 * each decoded item. isTV decides which identifier toString shows, and clone gives a
 * field-by-field copy that is used when a list item is duplicated.
 */
package com.letv.channels.v0;

import com.altetro.jlibs.utils.DateUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChannelEntry implements Serializable, Cloneable {

    private static final long serialVersionUID = -7622835197591599128L;

    public Integer tvId;
    public String historyId;
    public String favoriteId;
    public Integer channelId;
    public String channelClass;
    public String watermarkUrl;
    public String streamUrl;
    public String type;
    public int isRecommend;
    public String beginTime;
    /**
     * Stays 0 until parseBeginTime succeeds; a failed or skipped parse leaves any earlier value in
     * place.
     */
    public long beginTimeMillis;
    public String channelName;
    public String epg_url;
    public String cid;
    public String channel_ename;
    public String ch;
    public String is4K;
    public String memory;
    public String romOnline;
    public String is3D;
    public String sourceId;
    public String id;
    public String numericKeys;
    public boolean isInHistory;

    public ChannelEntry() {
    }

    public ChannelEntry(String name, String controlCode, String streamUrl, String ename) {
        this.channelName = name;
        this.numericKeys = controlCode;
        this.streamUrl = streamUrl;
        this.channel_ename = ename;
    }

    public void parseBeginTime() {
        if (beginTime != null && !beginTime.trim().equals("")) {
            // An ISO-style value with a T between the date and the time is rewritten with a space,
            // and beginTime itself keeps the rewritten text.
            if (beginTime.contains("T")) {
                beginTime = beginTime.replace("T", " ");
            }
            SimpleDateFormat sdf = DateUtil.getCommonSimpleDateFormat();
            Date date;
            try {
                date = sdf.parse(beginTime);

                Calendar cal = DateUtil.getCommonCalendar();
                cal.setTime(date);
                beginTimeMillis = cal.getTimeInMillis();
            } catch (ParseException e) {
            }
        }
    }

    @Override
    public String toString() {
        // When sourceId is "2" the tvId is shown, otherwise the channelId; a null id prints as
        // null either way.
        String id = isTV() ? "" + tvId : String.valueOf(channelId);
        return "[" + this.getClass().getSimpleName() + "]"
                + "{id: " + id
                + ", ename: " + channel_ename
                + ", name: " + channelName
                + ", sourceId: " + sourceId
                + ", beginTime: " + beginTime
                + ", streamUrl: " + streamUrl
                + "}";
    }

    public boolean isTV() {
        return (sourceId != null && sourceId.equals("2"));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
