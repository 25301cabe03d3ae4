/*
 * Channel whose program list is fetched through the shared client using its title, and filled in
 * when the client calls back. requestProgramList sends one request while mState is below
 * REQ_PROGRAM_LIST, then moves it there. onResponseProgramList merges the parsed entries and sets
 * mState to DONE, so later requests are skipped. setClient must run first, because nothing is sent
 * while the client is null.
 */
package com.altetro.live.channels.data;

import com.letv.interactprogram.v1.OnResponseProgramList;
import com.letv.interactprogram.v1.ProgramListDataEntry;
import com.altetro.jlibs.log.JLog;
import com.altetro.live.channels.Util.ChannelUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CaboxChannelData extends ChannelData implements OnResponseProgramList{
	private static final String TAG=CaboxChannelData.class.getSimpleName();
	/*
	 * ch id;
	 */
	public Integer id;


	@Override
	public String toString(){
		return String.format("[%s]%s","电视频道",super.toString());
	}
	@Override
	public String toString2(){
		return String.format("[%s]%s", "电视频道",super.toString2());
	}

	@Override
	public boolean hasProgramList() {
		return true;
	}

	@Override
	public boolean isCDE() {
		return true;
	}
	@Override
	public void requestProgramList(Date date,boolean urgence){
		JLog.d(TAG, toString2()+"-requestProgramList("+date+", "+urgence+")");
		// Needs a client and a title. The state check keeps repeated calls, such as those from
		// getCurrentProgram, from sending more than one request.
		if(mClient!=null&&title!=null&&mState.ordinal()<State.REQ_PROGRAM_LIST.ordinal()){
			List<String> aliasNameList=new ArrayList<String>();
			aliasNameList.add(title);
			// The urgence flag is only logged here; only the title and the date reach the client.
			mClient.requestProgramList(aliasNameList, date,this);
			mState=State.REQ_PROGRAM_LIST;
		}
	}
	@Override
	public String getId() {
		return ""+id;
	}

	public CaboxChannelData(String ename,String title){
		this.ename=ename;
		this.title=title;
		replayable=true;
	}
	@Override
	public void onResponseProgramList(List<ProgramListDataEntry> entry) {
		JLog.d(TAG, "onResponseProgramList(entry)");
		List<ProgramData> dataList;
		// The whole response is parsed and merged once for each entry whose alias equals the
		// title. Repeats do no harm, because setProgramList skips programs whose begin time is
		// already present.
		for(ProgramListDataEntry dataEntry:entry){
			if(dataEntry.aliasName.equals(title)){
				dataList=ChannelUtil.parseCaboxProgramList3(entry, this);
				if(!dataList.isEmpty()){
					setProgramList(dataList);
				}else{
					JLog.w(TAG, "request program list. "+toString2());
				}
			}
		}
		// Runs even when no entry matched, so requestProgramList sends nothing more unless mState
		// is reset from outside.
		mState=State.DONE;
	}

}
