/*
 * Panel for choosing channels, which are saved through AChannelsManager.saveCustomChannels. A
 * click on a list row toggles that channel in a pending selection. A 200 ms lock, cleared by a
 * handler message, ignores a click that follows too soon. Nothing is saved until hide(), which
 * keys the picks by ename, saves them and posts a toast with the count. show() builds the adapter
 * and requests channel data on first use and only refreshes it afterwards, clearing the selection
 * each time. Back closes the panel; other key presses are either passed to the list or consumed.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.TouchView;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.renmetor.lib.channels.CustomChannelManager;
import com.renmetor.livetv.R;
import com.renmetor.livetv.adapter.CustomAdapter;
import com.umeng.analytics.MobclickAgent;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.log.ActivityLog;
import com.altetro.live.data.ChannelData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CustomManagerLayout extends FrameLayout {

	private final String TAG = CustomManagerLayout.class.getSimpleName();

	private FocusView mFocusView;
	private TouchView mTouchView;

	private CustomAdapter mCustomListAdapter;
	private ListView mCustomListView;
	private RelativeLayout mCustomListLayout;
	private Context mContext;
	/**
	 * Pending picks in click order; clicking a selected row again removes its channel.
	 */
	private List<ChannelData> mSelectedChannelList = new LinkedList<ChannelData>();

	private OnCustomViewListener mListener;
	/**
	 * Set after each handled click and cleared by MSG_RESET_HANDLE_FLAG after DELAY_MILLIS, so a
	 * second click within that window is ignored.
	 */
	private boolean mHandleCustomFlag = false;

	private final int MSG_RESET_HANDLE_FLAG = 0x00;
	private final int MSG_IMPORT_CHANNELS = 0x01;
	private final int DELAY_MILLIS = 200;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this view.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESET_HANDLE_FLAG:
				mHandleCustomFlag = false;
				break;
			case MSG_IMPORT_CHANNELS:
				// Shows a toast with the number of saved channels; the case then falls into
				// default, which does nothing.
				if(msg.obj instanceof Integer){
					Integer num = (Integer)msg.obj;
					ToastUtil.showImportChannels(mContext, num);
				}
			default:
				break;
			}
		}
	};
	
	public CustomManagerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflate(context, R.layout.custom_manager_layout, this);
		initView();
	}

	public CustomManagerLayout(Context context) {
		this(context, null, 0);
	}

	public CustomManagerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView() {
		mTouchView = (TouchView) findViewById(R.id.touchview);
		mFocusView = (FocusView) findViewById(R.id.focusview);

		mCustomListLayout = (RelativeLayout) findViewById(R.id.mailist_layout);

		mCustomListView = (ListView) findViewById(R.id.maiList);
		mCustomListView.setEmptyView(findViewById(R.id.nolist_tip_view));
		mCustomListView.setOnTouchListener(mTouchListener);
		mCustomListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A visible focus frame moves straight to the row. Otherwise it appears after 500
				// ms, and only if the panel is still on screen then.
				if (mFocusView.isShown()) {
					mFocusView.setAnthorView(view);
				} else {
					postDelayed(new Runnable() {

						@Override
						public void run() {
							if (CustomManagerLayout.this.isShown()) {
								mFocusView.showChannelListFocus();
								mFocusView.setAnthorView(view);
								mFocusView.setVisibility(View.VISIBLE);
							}
						}
					}, 500);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores clicks when there is no adapter, the list is empty or the position is
				// past the data.
				if (mCustomListAdapter != null && mCustomListAdapter.getCount() > 0 && position < mCustomListAdapter.getCount()) {
					if (!mHandleCustomFlag) {
						Object obj = mCustomListAdapter.getItem(position);
						if (obj instanceof ChannelData) {
							ChannelData channelData = (ChannelData) obj;
							CustomAdapter.ViewHolder holder = (CustomAdapter.ViewHolder) view.getTag();
							// The row's selected state lives in its view holder and decides
							// whether the channel is added or removed.
							if (holder.isSelected) {
								holder.setSelected(false);
								mSelectedChannelList.remove(channelData);
							} else {
								holder.setSelected(true);
								mSelectedChannelList.add(channelData);
							}
							mHandleCustomFlag = true;
							// E.g. a click at 0 ms sets the lock, a click at 150 ms is dropped,
							// and clicks work again from 200 ms.
							mHandler.sendEmptyMessageDelayed(MSG_RESET_HANDLE_FLAG, DELAY_MILLIS);
						}
					}
				}
			}
		});
	}

	public void show() {
		if (!isShown()) {
			mFocusView.setVisibility(View.GONE);
			// The selection resets on every opening, so picks never carry over.
			mSelectedChannelList.clear();
			// First opening: the adapter gets the update listener and touch view and is passed to
			// CustomChannelManager.requestChannels. Later openings refresh it and select the first
			// row.
			if (mCustomListAdapter == null) {
				mCustomListAdapter = new CustomAdapter(getContext());
				mCustomListAdapter.setCustomChannelUpdateListener(mCustomChannelUpdateListener);
				mCustomListAdapter.setTouchView(mTouchView);
				mCustomListView.setAdapter(mCustomListAdapter);
				CustomChannelManager.getInstance().requestChannels(mCustomListAdapter);
				mCustomListLayout.requestFocus();
			} else {
				mCustomListAdapter.notifyDataSetChanged();
				mCustomListView.requestFocus();
				mCustomListView.setSelection(0);
			}
			setVisibility(View.VISIBLE);
			MobclickAgent.onEvent(mContext, "Custom");
			ToastUtil.makeText(mContext, R.string.custom_points, Toast.LENGTH_SHORT).show();
		}
	}

	public void hide() {
		if (isShown()) {
			// Saving runs before the flag and selection are cleared, because saveCustomChannel
			// reads mSelectedChannelList.
			saveCustomChannel();
			mHandleCustomFlag = false;
			setVisibility(View.GONE);
			mSelectedChannelList.clear();
		}
	}

	/**
	 * Hides the touch view on the first move or lift over the list; returning false lets the list
	 * still handle the event.
	 */
	private OnTouchListener mTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				mTouchView.setVisibility(View.GONE);
				break;
			}
			return false;
		}
	};

	private CustomAdapter.OnCustomChannelUpdateListener mCustomChannelUpdateListener = new CustomAdapter.OnCustomChannelUpdateListener() {

		@Override
		public void onChannelUpdate() {
			// After a data update, focus returns to the list at the first row.
			if (mCustomListView != null) {
				mCustomListView.requestFocus();
				mCustomListView.setSelection(0);
			}
		}
	};

	private void saveCustomChannel() {
		// Keyed by ename, so picks sharing an ename are saved once; e.g. three picks where two
		// share an ename save 2 channels and the toast shows 2.
		Map<String, ChannelData> selectedChannelMap = new HashMap<String, ChannelData>();
		for (int i = 0; i < mSelectedChannelList.size(); i++) {
			ChannelData channelData = mSelectedChannelList.get(i);
			selectedChannelMap.put(channelData.getEname(), channelData);
		}
		// With no picks nothing is saved and no toast is posted.
		if (!selectedChannelMap.isEmpty()) {
			ActivityLog aLog = new ActivityLog("saveWebCustomChannels");
			AChannelsManager.getInstance().saveCustomChannels(selectedChannelMap);
			Logx.d(TAG, aLog.toString());
			Message msg = Message.obtain(mHandler, MSG_IMPORT_CHANNELS, Integer.valueOf(selectedChannelMap.size()));
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Starts as true, so a key-down that matches no branch is consumed without reaching the
		// children.
		boolean result = true;
		final int keyCode = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back saves and closes the panel, then notifies the listener.
			if (keyCode == KeyEvent.KEYCODE_BACK && isShown()) {
				hide();
				if (mListener != null) {
					mListener.onHide();
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER && isShown()) {
				result = super.dispatchKeyEvent(event);
			}
		} else {
			// Key-up and other actions always pass through to the children.
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	public void setCustomViewListener(OnCustomViewListener listener) {
		mListener = listener;
	}

	/**
	 * onHide follows a back press that closes the panel; onInvisible follows a change to
	 * INVISIBLE.
	 */
	public interface OnCustomViewListener {
		public void onHide();

		public void onInvisible();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Only INVISIBLE triggers the callback; GONE, as set by hide(), does not.
		if (visibility == View.INVISIBLE) {
			if (mListener != null) {
				mListener.onInvisible();
			}
		}
	}
}
