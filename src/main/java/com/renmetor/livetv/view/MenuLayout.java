/*
 * Slide-in menu for the live TV player, with three panels: settings (display mode, stream choice,
 * volume, favorite, removing custom channels), the current channel's program list, and a technical
 * support panel that fetches a service code in the background. bindControlView must run before
 * show or any setting change, because those paths call into the bound LiveTvView. A click in the
 * program list stores the chosen program in mClickProgramData, and the order dialog then reads it.
 * setStreamForSwitcher stores the stream list that onSettingChanged uses to turn a switcher
 * position into a stream rate. A FocusView found in the root view draws the focus highlight that
 * the listeners move around.
 */
package com.renmetor.livetv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.launcher.R;
import com.renmetor.launcher.cde.CDEManager;
import com.renmetor.launcher.util.StringManager;
import com.renmetor.launcher.widget.DefinedDialog;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.QSPSwitcher;
import com.renmetor.launcher.widget.VolumeAdjustView;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.renmetor.livetv.adapter.ProgramListAdapter;
import com.umeng.analytics.MobclickAgent;
import com.altetro.alibs.debug.Logx;
import com.altetro.live.FavoriteManager;
import com.altetro.live.OnChannelsSave;
import com.altetro.live.OrderManager;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.CustomChannel;
import com.altetro.live.data.GeneralChannel;
import com.altetro.live.data.OrderProgramData;
import com.altetro.live.data.ProgramData;
import com.altetro.live.data.StreamData;

import java.util.HashMap;
import java.util.List;

public class MenuLayout extends LinearLayout implements QSPSwitcher.OnSettingChangedListener {
	private static String TAG = MenuLayout.class.getSimpleName();

	private FavoriteManager mFm = null;//收藏管理加
	private AChannelsManager mCm;
	//预约管理加
	private OrderManager mOrderManager = null;
	/**
	 * Set by a click in the program list and read later by the order dialog's confirm button, so
	 * it always holds the most recently clicked program.
	 */
	private ProgramData mClickProgramData = null;

	private LiveTvView mControlView;

	private com.renmetor.livetv.view.MenuSwitcher mDisMenuSwitcher;
	private com.renmetor.livetv.view.MenuSwitcher mStreamRateSwitcher;
	private MenuSwitcher m1080PStreamSwitcher;
	private VolumeAdjustView mVolumeAdjust;
	private FavoriteSwitcherLayout mFavoriteSwitcherLayout;
	private RelativeLayout mProgramLayout;
	private RelativeLayout mTechnicalSupportLayout;
	//默认设置信息
	private LinearLayout mSettingContentLayout;
	private LinearLayout mTechnicalSupportContentLayout;
	private ListView mProgramListView;
	private RelativeLayout mProgramListLayout;
	private ProgramListAdapter mProgramListAdapter;
	private TextView mSettingView, mProgramView, mDeleteText, mDeleteAllText;
	private View mRemoveChannelView, mRemoveAllChannelView;
	private SharedPreferences mPrefs;
	private ProgressBar mGetServiceCodeProgress;
	private TextView mServiceCodeText;
	private TextView mServiceCodeFullText;
	//确定对话框
	DefinedDialog mDialog = null, mOrderDialog = null;
	/**
	 * Last non-empty list passed to setStreamForSwitcher; its positions match the switcher's
	 * choices one to one.
	 */
	private List<StreamData> mStreamList;//轮询直播源

	public MenuLayout(Context context) {
		this(context, null);
	}

	public MenuLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflates the menu into this layout and wires the listeners; the manager singletons and
	 * preferences are loaded last by initData, and the listeners only read them when an event
	 * arrives.
	 */
	public MenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.livetv_settings_bg);
		LayoutInflater.from(context).inflate(R.layout.play_menu_layout, this);

		mDisMenuSwitcher = (MenuSwitcher) findViewById(R.id.display_switcher);
		mDisMenuSwitcher.setOnSettingChangedListener(this);


		mStreamRateSwitcher = (MenuSwitcher) findViewById(R.id.stream_rate_switcher);
		mStreamRateSwitcher.setOnSettingChangedListener(this);

		mVolumeAdjust = (VolumeAdjustView) findViewById(R.id.volume);
		m1080PStreamSwitcher = (MenuSwitcher) findViewById(R.id.stream_1080P_switcher);
		mFavoriteSwitcherLayout = (FavoriteSwitcherLayout) findViewById(R.id.switcher_favorite);
		mProgramLayout = (RelativeLayout) findViewById(R.id.program_layout);
		mSettingContentLayout = (LinearLayout) findViewById(R.id.setting);
		mProgramListView = (ListView) findViewById(R.id.list_view_program);
		// The empty view appears in place of the list whenever the adapter has no programs.
		mProgramListView.setEmptyView(findViewById(R.id.program_empty));
		mProgramListLayout = (RelativeLayout) findViewById(R.id.program_list_content);
		mSettingView = (TextView) findViewById(R.id.setting_text);
		mProgramView = (TextView) findViewById(R.id.program_text);
		mDeleteText = (TextView) findViewById(R.id.remove_text);
		mDeleteAllText = (TextView) findViewById(R.id.remove_all_text);
		mRemoveChannelView = findViewById(R.id.remove_channel);
		mRemoveChannelView.setOnFocusChangeListener(new FocusChangeListener());
		mRemoveChannelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteOneDialog();
			}
		});
		mRemoveAllChannelView = findViewById(R.id.remove_all_channel);
		mRemoveAllChannelView.setOnFocusChangeListener(new FocusChangeListener());
		mRemoveAllChannelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteAllDialog();
			}
		});
		mProgramLayout.setOnFocusChangeListener(new FocusChangeListener());
		mProgramLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgramList();
			}
		});
		initProgramListView();
		mTechnicalSupportContentLayout = (LinearLayout) findViewById(R.id.technical_support_content_layout);
		mGetServiceCodeProgress = (ProgressBar) findViewById(R.id.service_code_progress);
		mServiceCodeText = (TextView) findViewById(R.id.service_code_text);
		mServiceCodeFullText = (TextView) findViewById(R.id.service_code_full_text);
		mTechnicalSupportLayout = (RelativeLayout) findViewById(R.id.technical_support_layout);
		mTechnicalSupportLayout.setOnFocusChangeListener(new FocusChangeListener());
		mTechnicalSupportLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTechnicalSupport();
			}
		});

		initData();
	}

	private void initData() {
		mCm = AChannelsManager.getInstance();//通用频道管理
		mFm = FavoriteManager.getInstance();//收藏管理
		mOrderManager = OrderManager.getInstance();//预约节目管理
		mPrefs = getContext().getSharedPreferences("channel", Context.MODE_PRIVATE);
	}

	private void initProgramListView() {
		mProgramListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, final View view,
									   int position, long id) {
				// When the highlight is hidden it is shown after a 500 ms delay, and only if the
				// menu is still visible then, so a menu that closes in the meantime does not get a
				// stray highlight.
				final FocusView focusView = (FocusView) getRootView().findViewById(R.id.focus_view);
				if (focusView.isShown()) {
					focusView.setAnthorView(view);
				} else {
					MenuLayout.this.postDelayed(new Runnable(){
						@Override
						public void run() {
							//播放节目列表没消失之前才执行
							if(isShown()){
								focusView.showSettingMenuProgramFocus();
								focusView.setAnthorView(view);
							}
						}

					}, 500);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		mProgramListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				//获取当前频道
				ChannelData channelData = mCm.getCurrentChannel();
				//获取当前播放节目的索引值
				int currentIndex = channelData.getCurrentProgramIndex();
				// Clicking the program that is playing now does nothing. An earlier program on a
				// channel that is not a GeneralChannel is played back; any other program goes
				// through the reservation checks on its begin time.
				if(position != currentIndex) {	//选择不是当前播放的节目
					//如果选择的索引值小于等于当前播放的索引且不是通用频道
					if(position<=currentIndex&&!(channelData instanceof GeneralChannel)) {
						//如果可回看
						mClickProgramData = (ProgramData) mProgramListAdapter.getItem(position);
						// The manager's current index is replayed with the playback program and
						// state set first, so playChannel starts the chosen past program instead
						// of the live stream.
						int index = mCm.getIndex();

						//设置view的回看的节目

						mControlView.setPlaybackProgramData(mClickProgramData);
						// STATE_PLAYBACK marks playback mode; showPlaybackView reads it to hide the
						// program, support and favorite entries.
						mControlView.setPlayState(mControlView.STATE_PLAYBACK);
						//播放
						mControlView.playChannel(index, true, false);
					} else {
						//如果可预约，显示选择预约对话框
						mClickProgramData = (ProgramData) mProgramListAdapter.getItem(position);
						//点击节目在当前时间前面
						if(mClickProgramData.getBeginTimeMs()-System.currentTimeMillis()<0) {
							// The begin time has already passed, so it cannot be reserved;
							// refreshing the adapter redraws the list.
							ToastUtil.makeText(getContext(),R.string.prog_write_text, Toast.LENGTH_LONG).show();
							mProgramListAdapter.notifyDataSetChanged();
						}
						// 当前时间和点击节目时间，的差值小于两分钟
						//预约提前2分钟
						else if (mClickProgramData.getBeginTimeMs()-System.currentTimeMillis()<120000) {
							// Starts less than 120000 ms (two minutes) from now: a program
							// beginning in 90 s gives 90000 < 120000 and only shows this toast,
							// while one beginning in 5 minutes opens the order dialog.
							ToastUtil.makeText(getContext(),R.string.prog_write_text1, Toast.LENGTH_LONG).show();

						}
						else {
							showOrderDialog();
						}
					}
				}
			}

		});


		/**
		 * 进入节目单后，遥控上下键，当选中为第一行还往上移的时候，切换到上一page
		 */
		mProgramListView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				boolean ret = false;

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						// Up on the first visible row moves the selection back one item itself and
						// consumes the key, so the list scrolls up instead of focus leaving the
						// list.
						if (mProgramListView.getSelectedItemPosition() == mProgramListView.getFirstVisiblePosition()) {

							mProgramListView.setSelection(mProgramListView.getSelectedItemPosition() - 1);

							ret = true;
						}
					}
				}
				return ret;
			}
		});
	}

	/**
	 * Shows the last six characters of the code, and the full code in the longer text; "12345678"
	 * shows "345678". A code shorter than six characters leaves the short text blank and fills the
	 * full text with an empty value. The progress bar is then replaced by the code.
	 */
	private void showServiceCode(String serviceCode) {
		int serviceCodeLength = serviceCode.length();
		if (serviceCodeLength < 6) {
			mServiceCodeText.setText("");
			mServiceCodeFullText.setText(String.format(getContext().getString(R.string.help_number), ""));
		} else {
			mServiceCodeText.setText(serviceCode.substring(serviceCodeLength - 6, serviceCodeLength));
			mServiceCodeFullText.setText(String.format(getContext().getString(R.string.help_number), serviceCode));
		}
		mGetServiceCodeProgress.setVisibility(GONE);
		mServiceCodeText.setVisibility(VISIBLE);
	}

	/**
	 * Hides the menu first, then shows it again with the program panel and a "setting|program"
	 * header.
	 */
	public void showProgramList() {
		Logx.d(TAG, "showProgramList()");
		hide();
		getRootView().findViewById(R.id.focus_view).setVisibility(View.GONE);
		mSettingContentLayout.setVisibility(View.GONE);
		mProgramListLayout.setVisibility(View.VISIBLE);
		mSettingView.setText(getResources().getString(R.string.setting_text) + '|');
		mProgramView.setText(getResources().getString(R.string.program_text));
		mProgramView.setVisibility(View.VISIBLE);
		if (mProgramListAdapter == null) {
			mProgramListAdapter = new ProgramListAdapter(getContext());
		}

		//根据replayable字段判断是否可回看
		boolean timeShift = mCm.getCurrentChannel().replayable;
		// Moves the adapter's subscription from the channel it last showed to the current channel,
		// so only the channel on screen pushes program updates into the list.
		String currentChannelEname = mProgramListAdapter.currentChannelEname;
		//设置频道列表的当前频道为信号接收端,即播放的是哪个频道
		ChannelData channelData = mCm.getChannel(currentChannelEname);
		if(channelData!=null)
			channelData.unSubscribe(mProgramListAdapter);
		channelData = mCm.getCurrentChannel();
		channelData.subscribe(mProgramListAdapter);
		mProgramListAdapter.setCurrentChannel(channelData);

		mProgramListAdapter.setProgramList(channelData.getProgramList(), timeShift);	//节目
		mProgramListView.setAdapter(mProgramListAdapter);
		mProgramListAdapter.notifyDataSetChanged();


		Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.menu_slide_in);
		startAnimation(a);
		setVisibility(View.VISIBLE);
		// The current program is placed pTo rows below the top, with at most three rows: index 10
		// sits three item heights down, and index 1 sits one height down. An empty list leaves
		// focus on the menu itself.
		if(channelData.getProgramList()!=null&&channelData.getProgramList().size()!=0) {
			mProgramListView.requestFocus();
			//根据播放节目索引值计算
			int selection = channelData.getCurrentProgramIndex();
			int programItemHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.program_item_height);
			int pTo = 3;
			if(selection<=pTo)
				pTo = selection;
			mProgramListView.setSelectionFromTop(selection, programItemHeight*pTo);
		} else {
			getRootView().findViewById(R.id.focus_view).setVisibility(View.GONE);
			requestFocus();

		}

	}

	/**
	 * Same panel switch as showProgramList. The progress bar stays up until GetServiceCodeTask
	 * delivers the code to showServiceCode.
	 */
	public void showTechnicalSupport() {
		hide();
		getRootView().findViewById(R.id.focus_view).setVisibility(View.GONE);
		mSettingContentLayout.setVisibility(View.GONE);
		mTechnicalSupportContentLayout.setVisibility(View.VISIBLE);
		mSettingView.setText(getResources().getString(R.string.setting_text) + '|');
		mProgramView.setText(getResources().getString(R.string.technical_support_text));
		mProgramView.setVisibility(View.VISIBLE);
		Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.menu_slide_in);
		startAnimation(a);
		setVisibility(View.VISIBLE);

		mGetServiceCodeProgress.setVisibility(VISIBLE);
		new GetServiceCodeTask().execute();
	}

	//预约成功，失败弹框
	public void showOrderDialog() {
		// The message is chosen before the user confirms: an existing reservation offers
		// cancellation; otherwise it offers success, or failure when the order list is already
		// full.
		String alertMessage = "";
		// Closes an open order dialog before the field is pointed at the new one, so the old
		// dialog is not left open.
		if (mOrderDialog != null && mOrderDialog.isShowing()) {
			mOrderDialog.dismiss();
		}
		//检查节目单中是否存在该节目
		boolean isOrderProgramExist = mOrderManager.isOrderProgramExist(
				mCm.getEname(), mClickProgramData.title, mClickProgramData.getBeginTimeMs());

		mOrderDialog = new DefinedDialog(getContext(), R.style.dialog);

		if (isOrderProgramExist) {
			alertMessage = getContext().getString(R.string.order_cancelled_success);
		} else {
			if (!mOrderManager.checkOrderListMax()) {
				alertMessage = getContext().getString(R.string.order_success);
			} else {
				alertMessage = getContext().getString(R.string.order_fail_max);
			}
		}

		mOrderDialog.setMessage(alertMessage);


		mOrderDialog.setCancelable(true);
		mOrderDialog.setPositiveButton(R.string.yes, new OnClickListener() {
			@Override
			public void onClick(View v) {
				//检查节目单中是否存在该节目
				boolean isOrderProgramExist = mOrderManager.isOrderProgramExist(
						mCm.getEname(), mClickProgramData.title, mClickProgramData.getBeginTimeMs());

				OrderProgramData orderProgramData = new OrderProgramData();
				orderProgramData.channelEname = mCm.getEname();
				orderProgramData.programEname = mClickProgramData.ename;
				orderProgramData.programTitle = mClickProgramData.title;
				orderProgramData.programBeginTimeMs = mClickProgramData.getBeginTimeMs();
				orderProgramData.programEndTimeMs = mClickProgramData.getEndTimeMs();


				ChannelData channelData = mCm.getCurrentChannel();
				List<ProgramData> programList = channelData.getProgramList();
				int index  = -1;
				// No break, so index ends at the last matching entry; it stays -1 if the program
				// is no longer in the current list, and then nothing is added or removed.
				for(int i=0;i<programList.size();i++) {
					if(programList.get(i).equals(mClickProgramData)) {
						index = i;
					}
				}

				if(index>=0) {
					if(!isOrderProgramExist) {
						// The limit is checked again here; when it is reached the dialog just
						// closes without adding.
						if (mOrderManager.checkOrderListMax()) {
							mOrderDialog.dismiss();
							return;
						}
						//不存在，执行预约
						mOrderManager.add(orderProgramData);

						//用户预约节目次数
						if (mCm != null && mCm.getCurrentChannel() !=null) {
							// Records an analytics event named "channel" with the channel title
							// under the key "order".
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("order", mCm.getCurrentChannel().title);
							MobclickAgent.onEvent(getContext(), "channel", map);
						}
					} else {
						//存在，取消预约
						mOrderManager.remove(orderProgramData);
					}
					// Redraws the list so the reservation state shown on each row follows the
					// change.
					mProgramListAdapter.notifyDataSetChanged();
				}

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

	public void showDeleteAllDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}

		mDialog = new DefinedDialog(getContext(), R.style.dialog);
		// The count comes from getChannelCount with the argument "5", as passed here.
		String message = "" + String.format(getContext().getString(R.string.remove_all_message),
				mCm.getCurrentChannel().title, mCm.getChannelCount("5"));
		mDialog.setMessage(message);
		mDialog.setCancelable(true);

		mDialog.setPositiveButton(R.string.yes, new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> allCustomChannel = mCm.getCustomChannelList();
				// Title and count are captured before removal so the completion toast can still
				// report them after the channels are gone.
				final String title = mCm.getCurrentChannel().title;
				final int size = allCustomChannel.size();
				mCm.removeAllCustomChannels(new OnChannelsSave() {
					@Override
					public void onSaved() {
						String message = String.format(getContext().getString(R.string.edit_mode_remove_all_message),
								title, size);
						ToastUtil.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
					}
				});
				mDialog.dismiss();

				if (mControlView != null) {
					// After all custom channels are removed, playback restarts at channel index 0.
					mControlView.playChannel(0, false, false);
				}
			}
		});
		mDialog.setNegativeButton(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	public void showDeleteOneDialog() {
		// A channel with more than one stream loses only its current stream. One with a single
		// stream or none is removed whole.
		CustomChannelAction action = CustomChannelAction.REMOVE_CHANNEL;
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}

		mDialog = new DefinedDialog(getContext(), R.style.dialog);
		StreamData currentStream = null;
		final ChannelData channelData = mCm.getCurrentChannel();
		List<StreamData> streamList = channelData.getStreamList();
		String message;
		// The current stream is the first one whose rate equals the channel's stream rate, or the
		// first stream when none matches. index stays at the match because the loop breaks before
		// incrementing, so a match at the third entry gives index 2 and the label "stream 3".
		if (streamList != null && streamList.size() > 1) {
			int index = 0;
			String currentStreamRate = channelData.getStreamRate();
			if(!TextUtils.isEmpty(currentStreamRate)) { //找到当前码率对应的源
				for (StreamData streamData : streamList) {
					if (streamData.rate !=null && streamData.rate.equals(channelData.getStreamRate())) {
						currentStream = streamData;
						break;
					}
					index ++;
				}
			}
			if (currentStream == null) {
				currentStream = streamList.get(0);
				index = 0;
			}
			message = String.format(getContext().getString(R.string.edit_mode_remove_channel_message),
					getContext().getString(R.string.stream_title) + (index + 1));
			action = CustomChannelAction.REMOVE_STREAM;
		} else {
			message = String.format(getContext().getString(R.string.edit_mode_remove_channel_message), channelData.title);
		}
		mDialog.setMessage(message);
		mDialog.setCancelable(true);

		// Final copies so the confirm listener can use the stream and action chosen when the
		// dialog was built.
		final StreamData finalCurrentStream = currentStream;
		final CustomChannelAction finalAction = action;
		mDialog.setPositiveButton(R.string.yes, new OnClickListener() {
			@Override
			public void onClick(View v) {
				//删除当前源
				if (finalAction.equals(CustomChannelAction.REMOVE_STREAM)) {
					channelData.removeStream(finalCurrentStream);
					// Rebuilds the switcher's choices from the manager's stream list for this
					// channel, so the removed stream disappears from the menu.
					setStreamForSwitcher(mCm.getStreamByEname(channelData.getEname()), channelData.getStreamRate());
					mCm.notifyCustomChannelSourceRemoved();
				} else if (finalAction.equals(CustomChannelAction.REMOVE_CHANNEL)){
					mCm.removeCustomChannel(channelData.getEname(), new OnChannelsSave() {
						@Override
						public void onSaved() {
							String message = String.format(getContext().getString(R.string.edit_mode_remove_channel_completed),
									channelData.title);
							ToastUtil.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
						}
					});
				}
				mDialog.dismiss();
			}
		});
		mDialog.setNegativeButton(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	public void closeDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * The program entry is hidden in both branches; the support and favorite entries are shown
	 * only outside playback.
	 */
	private void showPlaybackView() {
		if (mControlView.getPlayState() == mControlView.STATE_PLAYBACK) {
			mProgramLayout.setVisibility(View.GONE);
			mTechnicalSupportLayout.setVisibility(View.GONE);
			mFavoriteSwitcherLayout.setVisibility(View.GONE);
		} else {
			mProgramLayout.setVisibility(View.GONE);
			mTechnicalSupportLayout.setVisibility(View.VISIBLE);
			mFavoriteSwitcherLayout.setVisibility(View.VISIBLE);
		}
	}

	public void show() {
		// Runs only when the menu is hidden, so repeated calls do not restart the animation or
		// reset focus.
		if (!isShown()) {
			hideProgram(false);

			ChannelData channelData = mCm.getCurrentChannel();
			m1080PStreamSwitcher.setVisibility(View.GONE);
			// The switcher preselects the stream that is playing now; with no current stream it
			// matches no rate and falls back to the first choice.
			if(mControlView.getCurrentStream()!=null)
				setStreamForSwitcher(channelData.getStreamList(), mControlView.getCurrentStream().rate);
			else
				setStreamForSwitcher(channelData.getStreamList(), "");
			// Custom channels get the remove options and the "change stream" label but no program
			// or support entry; other channels get the stream-rate label and the entries set by
			// showPlaybackView.
			if (channelData instanceof CustomChannel) {
				mRemoveChannelView.setVisibility(View.VISIBLE);
				mRemoveAllChannelView.setVisibility(View.VISIBLE);
				mStreamRateSwitcher.setVisibility(View.VISIBLE);
				mProgramLayout.setVisibility(View.GONE);
				mTechnicalSupportLayout.setVisibility(View.GONE);
				mStreamRateSwitcher.setMenuLabel(getResources().getString(R.string.change_stream_text));
			} else {
				mRemoveChannelView.setVisibility(View.GONE);
				mRemoveAllChannelView.setVisibility(View.GONE);
				mStreamRateSwitcher.setVisibility(View.VISIBLE);
				showPlaybackView();
				mStreamRateSwitcher.setMenuLabel(getResources().getString(R.string.stream_rate));
			}
			if(mFavoriteSwitcherLayout.getVisibility()==View.VISIBLE) {
				// updateFavorite receives true when the channel is not yet a favorite, and it is
				// only called when the favorite entry is visible.
				if (mFm.isExist(channelData.getEname())) {
					mFavoriteSwitcherLayout.updateFavorite(false);
				}
				else {
					mFavoriteSwitcherLayout.updateFavorite(true);
				}
			}

			mVolumeAdjust.initVolume();
			if(StringManager.isTv(getContext()) && mProgramLayout.getVisibility() == View.VISIBLE) {
				mProgramLayout.setFocusableInTouchMode(true);
			}
			if(StringManager.isTv(getContext()) && mProgramLayout.getVisibility() != View.VISIBLE) {
				mVolumeAdjust.setFocusableInTouchMode(true);
			}

			// Focus starts on the program entry when it is visible, otherwise on the volume
			// control.
			if (mProgramLayout.getVisibility() == View.VISIBLE) {
				mProgramLayout.requestFocus();
			} else {
				mVolumeAdjust.requestFocus();
			}
			setVisibility(View.VISIBLE);

			Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.menu_slide_in);
			startAnimation(a);
		}
	}

	/**
	 * Restores the settings panel and the plain header; with true it also moves focus to the
	 * program entry.
	 */
	private void hideProgram(boolean isRequestFocus) {
		mSettingContentLayout.setVisibility(View.VISIBLE);
		mProgramListLayout.setVisibility(View.GONE);
		mTechnicalSupportContentLayout.setVisibility(View.GONE);
		mSettingView.setText(getResources().getString(R.string.setting_text));
		mProgramView.setVisibility(View.GONE);
		if(isRequestFocus)
			mProgramLayout.requestFocus();
	}

	/**
	 * True only when the current channel has at least two streams.
	 */
	public boolean canChangeStream() {
		List<StreamData> streamlist = mCm.getCurrentChannel().getStreamList();
		if(streamlist!=null && streamlist.size()>1)
			return true;
		return false;
	}

	/**
	 * Resyncs the switcher to the stream that is playing before asking it to change, so the change
	 * starts from the right position.
	 */
	public void autoChangeStream() {
		if(mControlView.getCurrentStream()!=null)
			setStreamForSwitcher(mCm.getCurrentChannel().getStreamList(), mControlView.getCurrentStream().rate);
		else
			setStreamForSwitcher(mCm.getCurrentChannel().getStreamList(), "");
		mStreamRateSwitcher.changeStream();
	}

	public String getCurrentSourceName(){
		CharSequence rate_name = mStreamRateSwitcher.getArrayData()[mStreamRateSwitcher.getIndex()];
		if(rate_name == null){
			rate_name = "";
		}
		return rate_name.toString();
	}

	/**
	 * A null or empty list leaves both the switcher and mStreamList as they were. Custom channels
	 * are labelled "stream 1..n", others by rate_name. The selected index is the last stream whose
	 * rate equals currentStreamRate, or 0 when none does; with rates [a, b, c] and "b" it is 1.
	 */
	private void setStreamForSwitcher(List<StreamData> streamList, String currentStreamRate) {
		if (streamList != null && streamList.size() > 0) {
			mStreamList = streamList;

			String[] settingChoices = new String[streamList.size()];
			int index = 0;
			for (int i = 0; i < streamList.size(); i++) {
				StreamData streamData = streamList.get(i);
				if (mCm.getCurrentChannel() instanceof CustomChannel) {
					settingChoices[i] = getResources().getString(R.string.stream_title) + (i + 1);
				} else {
					settingChoices[i] = streamData.rate_name;
				}
				if (currentStreamRate!=null && currentStreamRate.equals(streamData.rate)) {
					index = i;
				}
			}
			mStreamRateSwitcher.setArrayData(settingChoices);
			mStreamRateSwitcher.setValue(index);

		}
	}

	public void hide() {
		Logx.d(TAG, "hide()");
		FocusView focusView = (FocusView) getRootView().findViewById(R.id.focus_view);
		if (focusView != null) {
			focusView.setVisibility(View.GONE);
		}

		// The slide-out animation plays only when the menu was on screen; the view is set GONE in
		// every case.
		if (isShown()) {
			Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.menu_slide_out);
			startAnimation(a);
		}
		setVisibility(View.GONE);
	}

	public void bindControlView(LiveTvView controlView) {
		mControlView = controlView;
		String key = "pref_key_display_mode";
		String displayModeIndex = mPrefs.getString(key, "0");
		int index = 0;
		// The stored mode is a string. A numeric string is parsed into the switcher position;
		// anything else resets the stored value and the switcher to "0".
		if (displayModeIndex.matches("\\d*")) {
			index = Integer.parseInt(displayModeIndex);
		} else {
			resetDisplayMode();
		}

		mDisMenuSwitcher.setValue(index);
	}

	@Override
	public void onSettingChanged(View view, int position) {
		// The display-mode position is stored as a string and committed synchronously before the
		// player reapplies the display mode.
		if (view == mDisMenuSwitcher && mControlView != null) {
			String key = "pref_key_display_mode";
			mPrefs.edit().putString(key, position +"").commit();
			mControlView.getVideoPlayerController().changeDisplayMode();
		} else if (view == mStreamRateSwitcher && mControlView != null && mStreamList != null) {
			// A stream position outside the stored list is ignored; otherwise its rate goes to
			// both the channel and the player.
			if (position < mStreamList.size()) {
				String currentStreamRate = mStreamList.get(position).rate;
				mCm.getCurrentChannel().setStreamRate(currentStreamRate);
				mControlView.setStreamRate(currentStreamRate);
			}

		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean keyHandled = true;
		// BACK from the program list or support panel returns to the settings panel and consumes
		// the key, instead of closing the menu.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mProgramListLayout.isShown() || mTechnicalSupportContentLayout.isShown()) {
				hide();
				hideProgram(true);
				Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.menu_slide_in);
				startAnimation(a);
				setVisibility(View.VISIBLE);
				FocusView focusView = (FocusView) getRootView().findViewById(R.id.focus_view);
				focusView.setAnthorView(mProgramLayout);
				focusView.setVisibility(View.GONE);
				return keyHandled;
			} else {
				keyHandled = super.dispatchKeyEvent(event);
			}
		} else {
			keyHandled = super.dispatchKeyEvent(event);
		}

		return keyHandled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys adjust the volume view and are still passed on to super. Left and right
		// are always reported as handled.
		if (keyCode == android.view.KeyEvent.KEYCODE_VOLUME_DOWN) {
			mVolumeAdjust.volumeDown();
		}
		if (keyCode == android.view.KeyEvent.KEYCODE_VOLUME_UP) {
			mVolumeAdjust.volumeUp();
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			super.onKeyDown(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Writes "0" to preferences and moves the display switcher back to its first choice.
	 */
	public void resetDisplayMode() {
		String key = "pref_key_display_mode";
		String displayModeValue = "0";
		mPrefs.edit().putString(key, displayModeValue).commit();
		mDisMenuSwitcher.setValue(0);
	}

	@SuppressLint("ResourceAsColor")
	class FocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(final View view, boolean hasFocus) {
			final FocusView focusView = (FocusView) getRootView().findViewById(R.id.focus_view);
			if (view.getId() == R.id.remove_channel) {
				if (hasFocus) {
					mDeleteText.setTextColor(getResources().getColor(R.color.remove_text_color_focused));
				} else {
					mDeleteText.setTextColor(getResources().getColor(R.color.remove_text_color_normal));
				}
			} else if (view.getId() == R.id.remove_all_channel) {
				if (hasFocus) {
					mDeleteAllText.setTextColor(getResources().getColor(R.color.remove_text_color_focused));
				} else {
					mDeleteAllText.setTextColor(getResources().getColor(R.color.remove_text_color_normal));
				}
			}
			if (hasFocus) {
				if (focusView.isShown()) {
					focusView.moveFocus(view);
				} else {
					MenuLayout.this.postDelayed(new Runnable(){
						@Override
						public void run() {
							//播放节目列表没消失之前才执行
							if(isShown()){
								focusView.showSettingMenuFocus();
								focusView.setAnthorView(view);
							}
						}

					}, 500);
				}
			}
		}
	}

	/**
	 * Chosen in showDeleteOneDialog from the number of streams and read by its confirm button.
	 */
	enum CustomChannelAction {
		REMOVE_STREAM,
		REMOVE_CHANNEL
	}

	/**
	 * Fetches the service code off the main thread; onPostExecute hands it to showServiceCode on
	 * the UI thread, casting the raw Object result back to String.
	 */
	private class GetServiceCodeTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			String serviceCode = CDEManager.getInstance(getContext()).getHelpNumber("");
			return serviceCode;
		}

		@Override
		protected void onPostExecute(Object o) {
			showServiceCode((String)o);
		}
	}
}
