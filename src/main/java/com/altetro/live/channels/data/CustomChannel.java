/*
 * User-defined channel with no id and no program list. Its ename is an MD5 of the title, or of
 * title plus URL, after CharUtil strips characters from the title. Streams are added directly, and
 * findStream ignores the rate and returns the first stream.
 */
package com.altetro.live.channels.data;

import com.altetro.jlibs.utils.CharUtil;
import com.altetro.live.channels.stream.StreamData;

import java.util.Date;

public class CustomChannel extends ChannelData{

	@Override
	public String getId() {
		return null;
	}
	@Override
	public String getEname(){
		return ename;
	}

	public CustomChannel(String title){
		this.title=title;
		ename=genEname(title);
	}
	public CustomChannel(String title,String url){
		this.title=title;
		ename=genEname(title, url);
	}
	/**
	 * Including the url gives two channels with the same title but different URLs different
	 * enames.
	 */
	public static String genEname(String title,String url){
		title=CharUtil.removeIllegalCharacter(title);
		return CharUtil.toMD5(title+url);
	}
	public static String genEname(String title){
		title=CharUtil.removeIllegalCharacter(title);
		return CharUtil.toMD5(title);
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
	public void requestProgramList(Date date,boolean urgence) {

	}
	@Override
	public boolean isCDE() {
		return false;
	}
	@Override
	public String toString(){
		return String.format("[%s]%s", "自定义频道",super.toString());
	}
	public void add(StreamData data){
		streamList.add(data);
	}
	
	
}
