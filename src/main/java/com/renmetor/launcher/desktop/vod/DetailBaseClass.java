/*
 * Base view for a video detail screen. getDetail and requestEpisode fetch detail and episode JSON
 * over the shared Volley search queue and pass the parsed results to abstract hooks that a
 * subclass implements. The FLVCDTask callbacks receive a parsed play address and launch
 * VideoPlayerActivity. getDetail must run before either startPlayer, since both read
 * data.category. onSuccess fills mVideoList, mAdUrl, mFileName and mDuration, which startPlayer
 * then copies into intent extras; errors become toasts, and after any parser error a non-null
 * webUrl is opened in a viewer activity.
 */
package com.renmetor.launcher.desktop.vod;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renmetor.launcher.R;
import com.renmetor.launcher.VideoPlayerActivity;
import com.renmetor.launcher.VolleyUtil;
import com.renmetor.lib.alibs.http.flvcd.FLVCDTask;
import com.renmetor.lib.alibs.systemservice.QspPackageUtil;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.renmetor.lib.vod.VideoSourceDesc;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.comm.BaseSession;
import com.altetro.jlibs.utils.CharUtil;
import com.altetro.video.search.SearchJson;
import com.altetro.video.search.VideoDetailJson;
import com.altetro.video.search.VideoDetailReq;
import com.altetro.video.search.VideoDetailResp;
import com.altetro.video.search.VideoEpisodeListReq;
import com.altetro.video.search.VideoEpisodeListResp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public abstract class DetailBaseClass extends FrameLayout implements FLVCDTask.RequestCallBack {
	static final String TAG = DetailBaseClass.class.getSimpleName();
	protected String mAdUrl = null;
	protected String format = "high";

    /**
     * The pool is static, so one pool of ten threads is shared by every instance of every
     * subclass.
     */
    public static ExecutorService mThreadPool = Executors.newFixedThreadPool(10);

    protected VideoDetailJson detailInfo;
    protected SearchJson.Data data;

	protected long onClickTime = 0;
	/**
	 * Page number and page size, appended to the detail URL only when data.src is not "2".
	 */
	protected int mPn = 1;
	protected int mPs = 500;
	protected boolean clickFlags;
	protected String webUrl = null;

	public DetailBaseClass(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * This Handler is bound to the looper of the thread that creates the view. onError posts
	 * message 3 here when it gets a null error, and that message shows a fixed string resource.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				showToast(2131099860);
				break;
			}
		}
	};

	protected String mFileName;
	protected int mDuration;
	protected String[] mVideoList;
	RequestQueue mRequestQueue = VolleyUtil.getInstance().getSearchRQ();

	/**
	 * A JSON parse failure is only printed, so onResponseVideoEpisode can receive null and must
	 * allow for it; a network error goes to updateError instead.
	 */
	protected void requestEpisode(String url) {
		BaseSession baseSession = new BaseSession(url, new VideoEpisodeListReq());
		StringRequest stringRequest = new StringRequest(baseSession.queryEncodedURL(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						VideoEpisodeListResp vel = new VideoEpisodeListResp();
						ArrayList<VideoDetailJson> videoEpisodeInfo = null;
						try {
							videoEpisodeInfo = (ArrayList<VideoDetailJson>) vel
									.fromJson(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						onResponseVideoEpisode(videoEpisodeInfo);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Logx.d(TAG, volleyError.toString());
						updateError();
					}
				});
		mRequestQueue.add(stringRequest);
	}

	/**
	 * Starts the player with only the parsed address list; data must already be set by getDetail,
	 * or reading data.category throws NullPointerException.
	 */
	protected void startPlayer() {
		Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
		intent.putExtra("ad_url", mAdUrl);
		intent.putExtra("file_name", mFileName);
		intent.putExtra("duration", mDuration);
		intent.putExtra("videoList", mVideoList);
		intent.putExtra("category", data.category);

		QspPackageUtil.isStartVideoPlayerActivity = true;
		getContext().startActivity(intent);
	}

	protected abstract void onResponseVideoEpisode(List<VideoDetailJson> response);

	protected abstract void updateError();

	/**
	 * Variant used by the indexed onSuccess: it adds the start index, the episode list and the
	 * format. videoList is cast to Serializable, so a list type that does not implement it throws
	 * ClassCastException here.
	 */
	protected void startPlayer(int current_index,
			List videoList, String format) {
		Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
		intent.putExtra("ad_url", mAdUrl);
		intent.putExtra("file_name", mFileName);
		intent.putExtra("duration", mDuration);
		intent.putExtra("videoList", mVideoList);
		intent.putExtra("current_index", current_index);
		intent.putExtra("videoBeans", (Serializable) videoList);
		intent.putExtra("format", format);
		intent.putExtra("category", data.category);

		QspPackageUtil.isStartVideoPlayerActivity = true;
		getContext().startActivity(intent);
	}

	protected void showToast(int msgId) {
		ToastUtil.makeText(getContext(), msgId, Toast.LENGTH_LONG).show();
	}

	public void getDetail(SearchJson.Data data) {
		this.data = data;
		String url = null;
        String id = null;
        String type = null;
		// dataType picks the id kind: 1 uses aid with "a", 2 uses vid with "v", and any other
		// value uses sid with "s".
		if (data.dataType == 1) {
			type = "a";
			id = data.aid;
		} else if (data.dataType == 2) {
			type = "v";
			id = data.vid;
		} else {
			type = "s";
			id = data.sid;
		}

		// Example: dataType 2, vid "88" and src not "2" give the key "mms_vrs_v_88" followed by
		// "&vls=10&pn=1&ps=500" with the default paging; src "2" adds no paging.
		if(data.src != null && data.src.equals("2")) {
			String src = "leso";
			url = "http://open.api.letv.com/cbase/q?sk=mms" + "_" + src
					+ "_" + type + "_" + id;
		}
		else {	
			String src = "vrs";
			url = "http://open.api.letv.com/cbase/q?sk=mms" + "_" + src
					+ "_" + type + "_" + id 
					+ "&vls=10&"
					+ "pn=" + mPn + "&ps="
					+ mPs;
		}
		Logx.d(TAG, "getDetail url:" + url);
		BaseSession baseSession = new BaseSession(url, new VideoDetailReq());
		StringRequest stringRequest = new StringRequest(baseSession.queryEncodedURL(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						VideoDetailResp vdi = new VideoDetailResp();
						VideoDetailJson videoDetailJson = null;
						try {
							videoDetailJson = (VideoDetailJson) vdi
									.fromJson(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A parse failure passes null to onResponseVideoDetail; unlike
						// requestEpisode, a network error here is only logged and reaches no hook.
						onResponseVideoDetail(videoDetailJson);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Logx.d(TAG, volleyError.toString());
					}
				});
		mRequestQueue.add(stringRequest);
	}

	protected abstract void onResponseVideoDetail(VideoDetailJson response);

	@Override
	public void onSuccess(com.renmetor.lib.alibs.http.flvcd.Response response) {
		// The ad URL is stored even when the list is empty; in that case the title and duration
		// keep their previous values.
		mVideoList = response.getVideoList();
		mAdUrl = response.getAdUrl();
		// A null or empty list shows a fixed string resource and launches nothing.
		if (mVideoList != null && mVideoList.length > 0) {
			Logx.v(TAG, "mVideoList " + mVideoList[0]);
			mFileName = response.getTitle();
			mDuration = response.getDuration();
			showToast(R.string.parser_success);
			if (mVideoList != null) {
				startPlayer();
			}
		} else {
			ToastUtil.makeText(getContext(), 2131099782, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onError(com.renmetor.lib.alibs.http.flvcd.Error error) {
		// A null error goes through mHandler instead of a direct toast; any other error is toasted
		// here with a message chosen from its code.
		if (error == null) {
			mHandler.sendEmptyMessage(3);
		} else {
			Logx.d(TAG, "onError error=" + error.getError() + ";code=" + error.getCode() + ";deisc=" + error.getDescription());
			if (error.getCode() == null || error.getCode().isEmpty()) {
				ToastUtil.makeText(getContext(), 2131099782, Toast.LENGTH_LONG).show();
			} else {
				// Unknown codes keep the same fixed resource used for a missing code; each listed
				// code gets its own parser_* message.
				int id = 2131099782;
				if(error.getCode().equals("CAN_NOT_PLAY")) {
					id = R.string.parser_can_not_play;
				}
				else if(error.getCode().equals("FRIEND_VIDEO")) {
					id = R.string.parser_friend_video;
				}
				else if(error.getCode().equals("NEED_PAY")) {
					id = R.string.parser_need_pay;
				}
				else if(error.getCode().equals("NEED_PWD")) {
					id = R.string.parser_need_pwd;
				}
				else if(error.getCode().equals("NOT_SUPPORT_URL")) {
					id = R.string.parser_not_support_url;
				}
				else if(error.getCode().equals("PARSE_ERROR")) {
					id = R.string.parser_parser_error;
				}
				ToastUtil.makeText(getContext(), id, Toast.LENGTH_LONG).show();
			}
		}
		
		// This runs after every error path, so when a web address is known it is opened after the
		// toast.
		if(webUrl != null) {
     		openWebPlayer(webUrl);
      	}
	}

	@Override
	public void onSuccess(com.renmetor.lib.alibs.http.flvcd.Response response, int index,
			List videoBeans, String format) {
		mVideoList = response.getVideoList();
		mAdUrl = response.getAdUrl();
		if (mVideoList != null && mVideoList.length > 0) {
			mFileName = response.getTitle();
			// Only this variant decodes the title with CharUtil.decodeUnicode before it goes into
			// the intent.
			mFileName = CharUtil.decodeUnicode(mFileName);
			mDuration = response.getDuration();
			showToast(R.string.parser_success);
			if (mVideoList != null) {
				startPlayer(index, videoBeans, format);
			}
		} else {
			ToastUtil.makeText(getContext(), 2131099782, Toast.LENGTH_LONG).show();
		}
	}

	protected void openWebPlayer(String webUrl) {
		Intent intent = null;
		try {
			// If no installed activity handles ACTION_VIEW for this URI, the exception is printed
			// and nothing opens.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter for the source picker list. setSourceList must be called before the adapter is
	 * shown, because getCount reads sourceList directly.
	 */
	public static class SourceListAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> sourceList;

		private String currentSource;

		public void setSourceList(List<String> sourceList) {
			// A null list becomes an empty list, so getCount returns 0 instead of throwing.
			if (sourceList == null) {
				sourceList = new ArrayList<String>();
			}
			this.sourceList = sourceList;
		}

		public void setCurrentSource(String source) {
			this.currentSource = source;
		}

		public SourceListAdapter(Context context) {
			super();
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return sourceList.size();
		}

		@Override
		public Object getItem(int position) {
			return sourceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id stays tied to a row only while the list is
			// unchanged.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String source = sourceList.get(position);

			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered; a recycled row reuses the
			// ViewHolder stored in its tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.popup_source_item_for_vod, null);
				holder = new ViewHolder();
				holder.sourceImg = (ImageView) convertView
						.findViewById(R.id.source_icon);
				holder.sourceTxt = (TextView) convertView
						.findViewById(R.id.source_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// VideoSourceDesc fills the icon and label from the source string for both new and
			// recycled rows.
			VideoSourceDesc.setSourceImgAndTxt(mContext, holder.sourceImg,
					holder.sourceTxt, source);
			return convertView;
		}

		public static class ViewHolder {
			public ImageView sourceImg;
			public TextView sourceTxt;
		}
	}
}
