/*
 * Requests detail data for one search result and, on success, launches the video player screen
 * with the returned file name, duration and video list. getDetail stores the result item in data,
 * builds a query URL from its type, id and source, and hands it to DetailDataLoader with this view
 * as the callback. The onSuccess overloads check the list and call the matching startPlayer. Both
 * startPlayer overloads read data.category, so data must first be set by getDetail or by the data
 * constructor. onError maps error codes to toast messages, sending a null error through mHandler,
 * and the ranking and request-lifecycle callbacks are empty.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.renmetor.launcher.R;
import com.renmetor.launcher.VideoPlayerActivity;
import com.renmetor.launcher.WebPlayerActivity;
import com.renmetor.launcher.net.detail.ErrorInfo;
import com.renmetor.launcher.net.detail.DetailCallback;
import com.renmetor.launcher.net.detail.ResultData;
import com.renmetor.launcher.net.RankingRequestCallback;
import com.renmetor.launcher.net.DetailDataLoader;
import com.renmetor.launcher.model.SearchResult.Data;
import com.renmetor.launcher.model.VideoDetailInfo;
import com.renmetor.launcher.util.AppUtil;
import com.renmetor.launcher.util.LetvLog;
import com.renmetor.launcher.util.QSPToast;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DetailBaseClass extends FrameLayout implements DetailCallback,
		RankingRequestCallback {
	static final String TAG = "DetailBaseClass";
	/**
	 * The pool is static, so a single pool of 10 threads is shared by every instance.
	 */
	public static ExecutorService mThreadPool = Executors.newFixedThreadPool(10);
	protected String mFileName;
	protected int mDuration;
    protected String[] mVideoList;
	/**
	 * Default format string; the three-argument startPlayer takes its format as a parameter
	 * instead.
	 */
	protected String format = "high";
	protected boolean clickFlage;
	protected long onClickTime = 0;

    /**
     * Page number and page size appended to the regular detail query: page 1 with 500 entries.
     */
    protected int mPn = 1;
    protected int mPs = 500;
	protected VideoDetailInfo detailInfo;
	protected Data data;

	protected static final int ERROR=3;
	/**
	 * The handler is created with the constructing thread's looper, so the ERROR toast is shown on
	 * that thread even when onError is called elsewhere.
	 */
	protected Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case ERROR:
					// Shows the toast for the ERROR message, given as a raw resource id.
					showToast(2131427466);
				break;
			}
		}
	};

	public DetailBaseClass(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DetailBaseClass(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DetailBaseClass(Context context) {
		this(context, null);
	}

	protected void startPlayer() {
		Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
		intent.putExtra("file_name", mFileName);
		intent.putExtra("duration", mDuration);
        intent.putExtra("videoList", mVideoList);
		intent.putExtra("category", data.category);
		// The static flag in AppUtil is raised on every launch from either overload.
		AppUtil.isStartVideoPlayerActivity = true;
		getContext().startActivity(intent);
	}
	
	protected void startPlayer(int currentIndex, List videoBeans, String format) {
		Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
		intent.putExtra("file_name", mFileName);
		intent.putExtra("duration", mDuration);
        intent.putExtra("videoList", mVideoList);
		intent.putExtra("current_index", currentIndex);
		// The list is cast to Serializable for the extra, so a list type that is not Serializable
		// fails here with a ClassCastException.
		intent.putExtra("videoBeans", (Serializable)videoBeans);
		intent.putExtra("format", format);
		intent.putExtra("category", data.category);
		AppUtil.isStartVideoPlayerActivity = true;
		getContext().startActivity(intent);
	}
	
	protected void openWebPlayer(String url) {
		Intent intent = new Intent(getContext(), WebPlayerActivity.class);
		intent.putExtra("web_url", url);
		getContext().startActivity(intent);
	}
	
	protected void showToast(int msg) {
		QSPToast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
	}
	

	public DetailBaseClass(Context context, Data data, VideoDetailInfo detailInfo) {
		this(context);
		this.data = data;
		this.detailInfo = detailInfo;
	}

	public void getDetail(Data data) {
		this.data = data;
		// Type and id default to "s" and sid; dataType 1 picks "a" with aid, and dataType 2 picks
		// "v" with vid.
		String type = "s";
		String id = data.sid;;
		if (data.dataType == 1) {
			type = "a";
			id = data.aid;
		} else  if (data.dataType == 2) {
			type = "v";
			id = data.vid;
		}
		String url;
		// Source "2" uses the leso key with no paging; any other value, null included, uses the
		// vrs key with vls=10 and the page values. For example, dataType 2, vid "42" and src null
		// give the key mms_vrs_v_42 followed by &vls=10&pn=1&ps=500.
		if (data.src != null && data.src.equals("2")) {
			url = "http://open.api.letv.com/cbase/q?sk=mms_leso_" + type + "_" + id;
		} else {
			url = "http://open.api.letv.com/cbase/q?sk=mms_vrs_" + type + "_" + id + "&vls=10" + "&pn=" + mPn + "&ps=" + mPs;
		}
		LetvLog.d(TAG, "getDetail url:" + url);
		DetailDataLoader.requestDetail(this, url);
	}

	@Override
	public void onSuccess(ResultData entity) {

		mVideoList = entity.getVideoList();
		// A null or empty list ends with an error toast and no launch.
		if(mVideoList == null || mVideoList.length <= 0){
			showToast(R.string.error_details);
			return;
		}

        LetvLog.v(TAG, "mVideoList " + mVideoList[0]);
            // File name and duration are stored before startPlayer copies them into the intent.
            mFileName = entity.getFileName();
            mDuration = entity.getDuration();
            showToast(R.string.load_details_end);
            if (mVideoList != null) {
                startPlayer();
            }
	}
	
	@Override
	public void onSuccess(int requestCode, String path, Object resultSet) {
	}

	@Override
	public void onSuccess(ResultData entity, int currentindex, List videoBeans, String format) {

		mVideoList = entity.getVideoList();
		if(mVideoList == null || mVideoList.length <= 0){
			showToast(R.string.error_details);
			return;
		}

        LetvLog.v(TAG, "mVideoList " + mVideoList[0]);
            mFileName = entity.getFileName();
            mDuration = entity.getDuration();
            showToast(R.string.load_details_end);
            if (mVideoList != null) {
                startPlayer(currentindex, videoBeans, format);
            }
    }

	@Override
	public void onError(int requestCode, int errorCode) {
	}

	@Override
	public void onCancel(int requestCode) {
	}

	@Override
	public void onError(ErrorInfo errorInfo) {
		// A null error skips the code lookup and shows its toast through mHandler.
		if(errorInfo==null){
			mHandler.sendEmptyMessage(ERROR);
			return ;
		}
			LetvLog.d(TAG, "onError error=" + errorInfo.getError() + ";code=" + errorInfo.getCode() + ";deisc=" + errorInfo.getDescription());
			// Codes not listed below keep the generic error_details message.
			int tips = R.string.error_details;
			if(errorInfo.getCode() != ""){
				if(errorInfo.getCode().equals("CAN_NOT_PLAY")) {
					tips = com.renmetor.livestreaming.R.string.dialog_info_can_not_play;
				} else if(errorInfo.getCode().equals("FRIEND_VIDEO")){
					tips = com.renmetor.livestreaming.R.string.dialog_info_friend_video;
				} else if(errorInfo.getCode().equals("NEED_PAY")){
					tips = com.renmetor.livestreaming.R.string.dialog_info_need_pay;
				} else if(errorInfo.getCode().equals("NEED_PWD")){
					tips = com.renmetor.livestreaming.R.string.dialog_info_need_pwd;
				} else if(errorInfo.getCode().equals("NOT_SUPPORT_URL")){
					tips = com.renmetor.livestreaming.R.string.dialog_info_not_support_url;
				} else if(errorInfo.getCode().equals("PARSE_ERROR")){
					tips = com.renmetor.livestreaming.R.string.dialog_info_parse_error;
				} 

				   
				
				QSPToast.makeText(getContext(), tips, Toast.LENGTH_LONG).show();
			}else{
				QSPToast.makeText(getContext(), R.string.error_details, Toast.LENGTH_LONG).show();
			}
	}

	@Override
	public void onStart(int requestCode) {
	}

}
