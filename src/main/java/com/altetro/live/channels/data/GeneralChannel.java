/*
 * Channel keyed by ch, which becomes its ename; its id is an MD5 of ch joined with the title. It
 * reports having a program list, but requestProgramList does nothing, so the list is filled only
 * through addProgram or setProgramList.
 */
package com.altetro.live.channels.data;

import com.altetro.jlibs.utils.CharUtil;

import java.util.Date;

public class GeneralChannel extends ChannelData{
	public String subtitlePicUrl;
	public String discountIconUrl;
	/*
	 * ch id;
	 */
	public String id;

	public GeneralChannel(String ch,String title){
		ename=ch;
		this.title=title;
		id=CharUtil.toMD5(ch+title);
		replayable=false;
	}

	@Override
	public String toString(){
		return String.format("[%s]%s","普通频道", super.toString());
	}

	@Override
	public boolean hasProgramList() {
		return true;
	}
	@Override
	public boolean isCDE() {
		return false;
	}
	@Override
	public void requestProgramList(Date date,boolean urgence){
		
	}
	@Override
	public String getId() {
		return id;
	}
}
