/*
 * Models one schedule entry as Gson fills it, accepting two naming styles for the play time. After
 * updateTimeInMs it also carries the begin time, end time and duration in milliseconds. String
 * fields default to empty, so keys missing from the JSON leave them empty rather than null.
 */
package com.letv.programs;

import com.altetro.jlibs.log.JLog;

public class LetvProgramListEntry {
    private static final String TAG = LetvProgramListEntry.class.getSimpleName();

    public String name = "";
    public String play_time= "";
    public String preview = "";
    public String program_object_id = "";
    public String section_id = "";
    public String type = "";

    public String duration = "";
    public String endTime = "";
    public String id = "";              // Program Uniq ID
    public String playTime = "";
    public String programType = "";
    public String title = "";
    public String viewPic = "";

    public class Live {
        public String percentage;
        public String hiddenDuration;
        public String tv;
        public String displayDuration;
    }

    public class WaterMark {
        public Live live;
        public Live playback;
    }

    public WaterMark waterMark;

    public long beginTimeMs;
    public long endTimeMs;
    public long durationMs;

    private boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Prefers playTime, falls back to play_time, and returns an empty string when both are null or
     * empty; parseTime turns that empty string into 0.
     */
    public String getPlayTime() {
        if (!isEmpty(playTime)) {
            return playTime;
        } if (!isEmpty(play_time)) {
            return play_time;
        } else {
            return "";
        }
    }

    /**
     * Must be called after deserialization, since the millisecond fields stay 0 until then. A
     * duration of "90" gives 90000, while a null or non-numeric duration leaves durationMs
     * unchanged.
     */
    public void updateTimeInMs() {
        beginTimeMs = DateTimeUtil.parseTime(getPlayTime(), "beginTime");
        endTimeMs = DateTimeUtil.parseTime(endTime, "endTime");

        try {
            durationMs = Long.parseLong(duration) * 1000L;
        } catch (NumberFormatException e) {
            JLog.d(TAG, "Invalid duration String: " +duration);
        }
    }

    @Override
    public String toString() {
        return "name" + name + ", title: " + title + ", playTime: " + playTime + ", beginTimeMs: " + beginTimeMs + ", duration: "+ duration + ", durationMs: " + durationMs + ", preview: " + preview + ", viewPic: " + viewPic;
    }
}
