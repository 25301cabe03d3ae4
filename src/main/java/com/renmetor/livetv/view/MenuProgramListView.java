package com.renmetor.livetv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renmetor.launcher.widget.DefinedDialog;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.renmetor.livetv.adapter.MenuProgramListAdapter;
import com.altetro.alibs.debug.Logx;
import com.altetro.live.OrderManager;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.GeneralChannel;
import com.altetro.live.data.OrderProgramData;
import com.altetro.live.data.ProgramData;

/**
 * Program column of the channel menu: the programs of the channel chosen in the channel column.
 * Clicking an earlier program of a replayable channel plays it back, the current program plays
 * the channel live, and a later program is booked or unbooked. Left returns to the channel column.
 * setChannelMenu, setFocusView and bindControlView must be called before the list gets focus.
 */
public class MenuProgramListView extends ListView implements View.OnKeyListener,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	private static final String TAG = MenuProgramListView.class.getSimpleName();

	/** Rows kept above the current program when the list opens. */
	private static final int ROWS_ABOVE_CURRENT = 3;

	private ChannelMenu mChannelMenu;
	private FocusView mFocusView;
	private LiveTvView mControlView;
	private MenuProgramListAdapter mAdapter;
	private ChannelData mChannelData;
	private AChannelsManager mChannelManager;
	private OrderManager mOrderManager;
	private DefinedDialog mOrderDialog;

	public MenuProgramListView(Context context) {
		super(context);
		initView();
	}

	public MenuProgramListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MenuProgramListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		mChannelManager = AChannelsManager.getInstance();
		mOrderManager = OrderManager.getInstance();
		mAdapter = new MenuProgramListAdapter(getContext());
		setAdapter(mAdapter);
		setOnKeyListener(this);
		setOnItemSelectedListener(this);
		setOnItemClickListener(this);
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mAdapter.setListHasFocus(hasFocus);
			}
		});
	}

	public void setChannelMenu(ChannelMenu menu) {
		mChannelMenu = menu;
	}

	public void setFocusView(FocusView fv) {
		mFocusView = fv;
	}

	public void bindControlView(LiveTvView liveTvView) {
		mControlView = liveTvView;
	}

	/**
	 * Shows the programs of ch. The list follows later changes of the channel's program list until
	 * another channel is set or the list is hidden. A null channel is ignored.
	 */
	public void setChannelData(ChannelData ch) {
		if (ch == null) {
			return;
		}
		if (mChannelData != null && mChannelData != ch) {
			mChannelData.unSubscribe(mAdapter);
		}
		mChannelData = ch;
		ch.subscribe(mAdapter);
		mAdapter.setCurrentChannel(ch);
		mAdapter.setProgramList(ch.getProgramList(), ch.replayable);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Takes focus and selects the current program, placed up to three rows below the top. An
	 * empty list keeps focus in the channel column.
	 */
	public void show() {
		setVisibility(View.VISIBLE);
		if (mAdapter.getCount() > 0) {
			requestFocus();
			int selection = 0;
			if (mChannelData != null) {
				selection = mChannelData.getCurrentProgramIndex();
			}
			if (selection < 0 || selection >= mAdapter.getCount()) {
				selection = 0;
			}
			int itemHeight = getResources().getDimensionPixelOffset(R.dimen.program_item_height);
			setSelectionFromTop(selection, itemHeight * Math.min(selection, ROWS_ABOVE_CURRENT));
		}
	}

	public void hide() {
		setVisibility(View.GONE);
		if (mChannelData != null) {
			mChannelData.unSubscribe(mAdapter);
			mChannelData = null;
		}
		if (mOrderDialog != null && mOrderDialog.isShowing()) {
			mOrderDialog.dismiss();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (view != null && isShown() && hasFocus() && mFocusView != null) {
			mFocusView.showMenuProgramFocus();
			mFocusView.setAnthorView(view);
			if (!mFocusView.isShown()) {
				mFocusView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mChannelData == null || mControlView == null || position >= mAdapter.getCount()) {
			return;
		}
		ChannelData channel = mChannelData;
		ProgramData program = mAdapter.getItem(position);
		int channelIndex = mChannelManager.indexOfAvailChannelList(channel.getEname());
		int currentIndex = channel.getCurrentProgramIndex();
		Logx.d(TAG, "onItemClick(" + position + ") current " + currentIndex + " channel " + channelIndex);
		if (position == currentIndex) {
			// the current program: the channel live, as choosing it in the channel column does
			mControlView.mLastChannelSwitchMethod = 5;
			if (mControlView.getPlayState() == mControlView.STATE_PLAYBACK
					&& mControlView instanceof ReplayView) {
				// leaving playback restarts the channel even when it is the one playing
				((ReplayView) mControlView).backToLive();
				mControlView.playChannel(channelIndex, true, false);
			} else {
				mControlView.playChannel(channelIndex);
			}
			mControlView.switchLayer(LiveTvView.LayerType.VIDEO_LAYER);
		} else if (currentIndex >= 0 && position < currentIndex) {
			// Only replayable channels play earlier programs back; general channels never do.
			if (channel.replayable && !(channel instanceof GeneralChannel)) {
				// The program is set before the state, which reads it.
				mControlView.setPlaybackProgramData(program);
				mControlView.setPlayState(mControlView.STATE_PLAYBACK);
				mControlView.mLastChannelSwitchMethod = 5;
				mControlView.playChannel(channelIndex, true, false);
				mControlView.switchLayer(LiveTvView.LayerType.VIDEO_LAYER);
			}
		} else {
			long wait = program.getBeginTimeMs() - System.currentTimeMillis();
			if (wait < 0) {
				ToastUtil.makeText(getContext(), R.string.prog_write_text, Toast.LENGTH_LONG).show();
				mAdapter.notifyDataSetChanged();
			} else if (wait < 120000) {
				// bookings close two minutes before the start
				ToastUtil.makeText(getContext(), R.string.prog_write_text1, Toast.LENGTH_LONG).show();
			} else {
				showOrderDialog(channel, program);
			}
		}
	}

	/**
	 * Asks before booking or unbooking the program. The booking is keyed by channel ename, title
	 * and begin time, as the adapter's icons are.
	 */
	private void showOrderDialog(final ChannelData channel, final ProgramData program) {
		if (mOrderDialog != null && mOrderDialog.isShowing()) {
			mOrderDialog.dismiss();
		}
		final boolean exists = mOrderManager.isOrderProgramExist(channel.getEname(),
				program.title, program.getBeginTimeMs());
		String message;
		if (exists) {
			message = getContext().getString(R.string.order_cancelled_success);
		} else if (mOrderManager.checkOrderListMax()) {
			message = getContext().getString(R.string.order_fail_max);
		} else {
			message = getContext().getString(R.string.order_success);
		}
		mOrderDialog = new DefinedDialog(getContext(), R.style.dialog);
		mOrderDialog.setMessage(message);
		mOrderDialog.setCancelable(true);
		mOrderDialog.setPositiveButton(R.string.yes, new OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderProgramData orderProgramData = new OrderProgramData();
				orderProgramData.channelEname = channel.getEname();
				orderProgramData.programEname = program.ename;
				orderProgramData.programTitle = program.title;
				orderProgramData.programBeginTimeMs = program.getBeginTimeMs();
				orderProgramData.programEndTimeMs = program.getEndTimeMs();
				if (exists) {
					mOrderManager.remove(orderProgramData);
				} else if (!mOrderManager.checkOrderListMax()) {
					mOrderManager.add(orderProgramData);
				}
				mAdapter.notifyDataSetChanged();
				mOrderDialog.dismiss();
			}
		});
		mOrderDialog.setNegativeButton(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrderDialog.dismiss();
			}
		});
		mOrderDialog.show();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (mChannelMenu != null) {
					mChannelMenu.focusChannelList();
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// the last column: nothing to the right
				return true;
			default:
				break;
			}
		}
		return false;
	}
}
