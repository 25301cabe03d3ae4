/*
 * Channel whose program list is fetched from the client by numeric id. requestProgramList sends
 * one request while mState is below REQ_PROGRAM_LIST. The callback parses the entries on a worker
 * thread and posts the merge back to the main looper, where mState becomes DONE. Nothing is
 * requested until setClient supplies a client, and a null id is logged and skipped.
 */
package com.altetro.live.channels.data;

import android.os.Handler;
import android.os.Looper;

import com.altetro.jlibs.log.JLog;
import com.altetro.live.channels.OnResponseLetvProgramList;
import com.altetro.live.channels.Util.ChannelUtil;
import com.altetro.live.channels.json.LetvProgramListEntry;

import java.util.Date;
import java.util.List;

public class LetvChannelData extends ChannelData implements OnResponseLetvProgramList{
	private static final String TAG=LetvChannelData.class.getSimpleName();
	public Integer id=null;

	public LetvChannelData(Integer id,String ename,String title,String watermark){
		this.id=id;
		this.ename=ename;
		this.title=title;
		this.watermark=watermark;
		this.replayable=true;
	}
	@Override
	public String toString(){
		return String.format("[%s]%s", "乐视频道",super.toString());
	}
	@Override
	public String toString2(){
		return String.format("[%s]%s", "乐视频道",super.toString2());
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
		JLog.d(TAG, "requestProgramList("+urgence+")");
		JLog.d(TAG, mState.toString());
		if(mClient!=null){
			if(id!=null){
				// This guard limits each instance to one request, however often getCurrentProgram
				// triggers it.
				if(mState.ordinal()<State.REQ_PROGRAM_LIST.ordinal()){
					mClient.requestLetvProgramList(id,date,urgence,this);
					mState=State.REQ_PROGRAM_LIST;
				}
			}else{
				JLog.e(TAG, "id == null");
			}
		}
	}

	@Override
	public String getId() {
		return ""+id;
	}

	@Override
	public void onResponseLetvProgramList(final List<LetvProgramListEntry> entries) {
		JLog.d(TAG, "onResponseLetvProgramList(entries)");
		JLog.d(TAG, mState.toString());
		// Parsing runs on a new thread, so the callback returns at once. setProgramList, and so
		// every listener, runs back on the main thread, where the views read the list and mState.
		new Thread(new Runnable(){
			@Override
			public void run() {
				// A null or empty result leaves mState at REQ_PROGRAM_LIST, so later
				// requestProgramList calls send nothing.
				if(entries!=null){
					final List<ProgramData> dataList=ChannelUtil.parseLetvProgramList(entries);
					if(!dataList.isEmpty()){
						new Handler(Looper.getMainLooper()).post(new Runnable(){
							@Override
							public void run() {
								setProgramList(dataList);
								// Only moves the state forward and never lowers one already set.
								if(mState.ordinal()<State.DONE.ordinal()){
									mState=State.DONE;
								}
								JLog.d(TAG, "update "+toString2()+"'s program list.");
							}
						});
					}else{
						JLog.w(TAG, "program list of "+toString2()+" is empty!");
					}
				}
			}
		}).start();
	}

}
