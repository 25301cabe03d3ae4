/*
 * Channel built from user data. It has no id, no program list and does nothing on a program
 * request, so getCurrentProgram always yields null for it. Its ename is CharUtil.toMD5 of the
 * title after CharUtil.removeIllegalCharacter, with the stream URL appended when one is given.
 * findStream ignores the rate and returns the first stream, or null.
 */
package com.altetro.live.data;

import com.altetro.jlibs.utils.CharUtil;

import java.util.Date;

public class CustomChannel extends ChannelData {
    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getEname() {
        return ename;
    }

    @Override
    public StreamData findStream(String rate) {
        return getDefStream();
    }

    @Override
    public boolean hasProgramList() {
        return false;
    }

    @Override
    public boolean isCDE() {
        return false;
    }

    @Override
    public void requestProgramList(Date date, boolean fromServer) {

    }

    public CustomChannel(String title) {
        this.title = title;
        this.ename = genEname(title);
    }

    public CustomChannel(String title, String streamUrl) {
        this.title = title;
        this.ename = genEname(title, streamUrl);
    }

    /**
     * Appending the URL gives two channels with the same title but different streams different
     * enames. The one-argument form depends on the title alone.
     */
    public static String genEname(String title, String streamUrl) {
        String temp = CharUtil.removeIllegalCharacter(title);
        return CharUtil.toMD5(temp + streamUrl);
    }

    public static String genEname(String title) {
        return CharUtil.toMD5(CharUtil.removeIllegalCharacter(title));
    }

    @Override
    public String toString() {
        return String.format("[%s]%s", "自定义频道", super.toString());
    }

    public void add(StreamData stream) {
        this.streamList.add(stream);
    }
}
