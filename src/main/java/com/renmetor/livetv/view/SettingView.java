/*
 * Builds the live-TV settings panel from a layout and switches it between three panes: the
 * settings list, a program list for the current channel, and a technical-support pane that shows a
 * service code. Switcher changes come back through onSettingChanged. It stores the display mode or
 * the chosen stream rate in the "channel" preferences, writes a stream rate also to the channel
 * content provider and ChannelManager.mChannelMemory, then tells the bound LiveTvView. The service
 * code is fetched by a ServiceCodeEventHandler on its own HandlerThread, which posts the result
 * back to mHandler for display. bindControlView must run before show or autoChangeStream, which
 * dereference mControlView without a null check.
 */
package com.renmetor.livetv.view;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.launcher.db.ChannelContract;
import com.renmetor.launcher.model.ChannelInfo;
import com.renmetor.launcher.model.StreamInfo;
import com.renmetor.launcher.util.LetvLog;
import com.renmetor.launcher.util.QSPToast;
import com.renmetor.launcher.util.StringManager;
import com.renmetor.launcher.widget.DefinedDialog;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.QSPSwitcher;
import com.renmetor.launcher.widget.VolumeAdjustView;
import com.renmetor.livetv.adapter.ProgramlListAdapter;

import java.util.List;

public class SettingView extends LinearLayout implements QSPSwitcher.OnSettingChangedListener {

	private MenuSwitcher mDisMenuSwitcher;
	private MenuSwitcher mStreamSwitcher;
	private MenuSwitcher m1080PStreamSwitcher;
	private VolumeAdjustView mVolumeAdjust;
	private LiveTvView mControlView;
	private SharedPreferences mPrefs;
	private CollectionSwitcher mCollectionSwitcher;

	private RelativeLayout mProgramLayout;
	private LinearLayout mSettingContentLayout;
	ListView mProgramListView;
	private RelativeLayout mProgramListLayout;
	private TextView mSettingView;
	private TextView mProgramView;
	private Context mCon;
	private ProgramlListAdapter mProgramAdapter;

	/**
	 * Package-private because the dialog callbacks and list listeners in this class reach it
	 * directly.
	 */
	ChannelManager mChannelManager;

	private View mDeleteChannel;
	/**
	 * Package-private so FocusChangeListener can recolour these labels.
	 */
	TextView mDeleteText;
	private View mDeleteAll;
	TextView mDeleteAllText;

	private RelativeLayout mTechnicalSupportLayout;
	private LinearLayout mTechnicalSupportContentLayout;
	private ProgressBar mGetServiceCodeProgress;
	private TextView mServiceCodeText;
	private TextView mServiceCodeFullText;

	private HandlerThread mHandlerThread;
	private ServiceCodeEventHandler mEventHandler;
	/**
	 * Set when onDetachedFromWindow quits the thread, so onAttachedToWindow knows to build a new
	 * one; a quit HandlerThread cannot be started again.
	 */
	private boolean mHandlerThreadQuit = false;

	/**
	 * These values must match the literals in ServiceCodeEventHandler, which handles 0 and replies
	 * with 1.
	 */
	private final int EVENT_GET_SERVICE_CODE = 0;
	private final int EVENT_SHOW_SERVICE_CODE = 1;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the view; showServiceCode therefore updates views on that thread rather than on
	 * the background one.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case EVENT_SHOW_SERVICE_CODE:
				String meString = msg.obj.toString();
				showServiceCode(meString);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Only one dialog is kept; each show-dialog method dismisses a showing one before replacing
	 * this reference.
	 */
	DefinedDialog mDialog = null;
	/**
	 * Read by ServiceCodeEventHandler on its background thread.
	 */
	CDEManager mCdeManager;

	public SettingView(Context context) {
		this(context, null);
	}

	public SettingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SettingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.bg_livetv_setting);
		inflate(context, R.layout.view_menu_setting, this);
		mDisMenuSwitcher = (MenuSwitcher) findViewById(R.id.live_dis_mode);
		mDisMenuSwitcher.setOnSettingChangedListener(this);
		mStreamSwitcher = (MenuSwitcher) findViewById(R.id.stream_mode);
		mStreamSwitcher.setOnSettingChangedListener(this);
		mVolumeAdjust = (VolumeAdjustView) findViewById(R.id.volume_adjust);
		m1080PStreamSwitcher = (MenuSwitcher) findViewById(R.id.stream_1080p_mode);
		// The same preferences file holds the display mode, stream rate and stream mode keys used
		// below.
		mPrefs = context.getSharedPreferences("channel", 0);

		mCollectionSwitcher = (CollectionSwitcher) findViewById(R.id.collect_optional);
		mProgramLayout = (RelativeLayout) findViewById(R.id.program_layout);
		mSettingContentLayout = (LinearLayout) findViewById(R.id.setting_layout_content);
		mProgramListView = (ListView) findViewById(R.id.program_list);
		// The no_list_txt view is shown in place of the list whenever the adapter has no rows.
		mProgramListView.setEmptyView(findViewById(R.id.no_list_txt));
		mProgramListLayout = (RelativeLayout) findViewById(R.id.program_list_layout);
		mSettingView = (TextView) findViewById(R.id.text_setting);
		mProgramView = (TextView) findViewById(R.id.text_program);
		mCon = context;
		mChannelManager = ChannelManager.getInstance(mCon);
		mDeleteChannel = findViewById(R.id.define_delete);
		mDeleteText = (TextView) findViewById(R.id.define_delete_text);
		mDeleteAll = findViewById(R.id.define_delete_all);
		mDeleteAllText = (TextView) findViewById(R.id.define_delete_all_text);
		
		// Every focusable row shares the highlight behaviour; only the two delete rows also get
		// their text recoloured.
		mDeleteChannel.setOnFocusChangeListener(new FocusChangeListener(this));
		mDeleteAll.setOnFocusChangeListener(new FocusChangeListener(this));
		mProgramLayout.setOnFocusChangeListener(new FocusChangeListener(this));

		mDeleteChannel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteOneDialog();
			}
		});
		mDeleteAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteAllDialog();
			}
		});

		mProgramLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgramList();
			}
		});

		mProgramListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same delayed-highlight pattern as FocusChangeListener, but with the program-list
				// highlight style.
				final FocusView focusView = (FocusView) getRootView().findViewById(R.id.focus_view);
				if (focusView.isShown()) {
					focusView.setAnthorView(view);
				} else {
					// Focus view not shown yet: show it on the selected item after a short delay
					final View view2 = view;
					Runnable runnable = new Runnable() {

						@Override
						public void run() {
							if (isShown()) {
								focusView.showSettingMenuProgramFocus();
								focusView.setAnthorView(view2);
							}
						}
					};
					postDelayed(runnable, 500);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		mProgramListView.setOnItemClickListener( new AdapterView.OnItemClickListener(){

			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // Clicking a program does not switch to it; it only shows a toast.
				 QSPToast.makeText(getContext(), R.string.live_play_next, 1).show();
				}
			});
		
		mProgramListView.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				// Moving up from the first visible row selects the row above it
				boolean isDown = false;
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP){
					if(mProgramListView.getSelectedItemPosition() == mProgramListView.getFirstVisiblePosition()){
						mProgramListView.setSelection(mProgramListView.getSelectedItemPosition() - 1);
						isDown = true;
					}
				}
				// True consumes the up key only in that case, so the list's own handling does not
				// also move the selection; otherwise normal navigation runs.
				return isDown;
			}
		});

		mTechnicalSupportLayout = (RelativeLayout) findViewById(R.id.technical_support_layout);
		mTechnicalSupportContentLayout = (LinearLayout) findViewById(R.id.technical_support_layout_content);
		mGetServiceCodeProgress = (ProgressBar) findViewById(R.id.get_service_code_progress);
		mServiceCodeText = (TextView) findViewById(R.id.serviceCode_text);
		mServiceCodeFullText = (TextView) findViewById(R.id.serviceCode_full_text);

		mTechnicalSupportLayout.setOnFocusChangeListener(new FocusChangeListener(this));
		mTechnicalSupportLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTechnicalSupport();
			}
		});

		// The constructor's thread serves the first attach; later re-attachments create their own
		// in onAttachedToWindow.
		mHandlerThread = new HandlerThread("event handler thread",
				Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		mEventHandler = new ServiceCodeEventHandler(this, mHandlerThread.getLooper());
		mCdeManager = CDEManager.getInstance(mCon);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A detach quits the looper, so on re-attach a new thread and a new handler bound to its
		// looper are needed.
		if (mHandlerThreadQuit) {
			mHandlerThread = new HandlerThread("event handler thread",
					Process.THREAD_PRIORITY_BACKGROUND);
			mHandlerThread.start();
			mEventHandler = new ServiceCodeEventHandler(this, mHandlerThread.getLooper());
			mHandlerThreadQuit = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Quitting the looper discards any fetch message still queued.
		mHandlerThread.quit();
		mHandlerThreadQuit = true;
		super.onDetachedFromWindow();
	}

	/**
	 * Shows the last six characters in the short field and the whole code inside the load_login
	 * text. For example, "ABC1234567" (length 10) gives substring(4, 10) = "234567". Codes shorter
	 * than six characters, including empty ones, leave the short field blank. Either way the
	 * progress bar is replaced by the code field.
	 */
	final void showServiceCode(String info) {
		int size = info.length();
		if (size < 6) {
			mServiceCodeText.setText("");
			mServiceCodeFullText.setText(String.format(mCon.getString(R.string.load_login), ""));
		} else {
			mServiceCodeText.setText(info.substring(size - 6, size));
			mServiceCodeFullText.setText(String.format(mCon.getString(R.string.load_login), info));
		}
		mGetServiceCodeProgress.setVisibility(View.GONE);
		mServiceCodeText.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the settings content with the program list, refills the adapter from ChannelManager
	 * and focuses either the current program or, when there are none, the panel itself.
	 */
	public void showProgramList() {

		hide();
		getRootView().findViewById(R.id.focus_view).setVisibility(View.GONE);
		mSettingContentLayout.setVisibility(View.GONE);
		mProgramListLayout.setVisibility(View.VISIBLE);
		// The header reads "setting|program" while this pane is open; hideProgram restores the
		// plain title.
		mSettingView.setText(getResources().getString(R.string.setting)
				+ "|");
		mProgramView.setText(getResources().getString(R.string.program));
		mProgramView.setVisibility(View.VISIBLE);

		// The adapter is created once and reused; each call only swaps its data.
		if (mProgramAdapter == null) {
			mProgramAdapter = new ProgramlListAdapter(getContext());
		}
		mProgramAdapter.setProgramList(mChannelManager.getCurrentProgramListEx());
		mProgramListView.setAdapter(mProgramAdapter);
		mProgramAdapter.notifyDataSetChanged();
		startAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.menu_show_animation));
		setVisibility(View.VISIBLE);
		// With no programs the empty view is shown, so focus goes to the panel rather than to the
		// list.
		if (mChannelManager.getCurrentProgramListEx() == null
				|| mChannelManager.getCurrentProgramListEx().size() == 0) {
			getRootView().findViewById(R.id.focus_view).setVisibility(View.GONE);
			requestFocus();
		} else {
			// The adapter is told which program is current, and the list selects it by the
			// position ChannelManager reports.
			mProgramAdapter.setCurrentProgramData(mChannelManager
					.getCurrentProgramData());
			mProgramListView.requestFocus();
			mProgramListView.setSelection(mChannelManager.getCurrentProgramInfoPosition());
		}
	}

	/**
	 * Switches to the support pane and queues a service-code fetch on the background handler. The
	 * progress bar stays visible until showServiceCode hides it.
	 */
	public void showTechnicalSupport() {
		hide();
		getRootView().findViewById(R.id.focus_view).setVisibility(View.GONE);
		mSettingContentLayout.setVisibility(View.GONE);
		mTechnicalSupportContentLayout.setVisibility(View.VISIBLE);
		mSettingView.setText(getResources().getString(R.string.setting)
				+ "|");
		mProgramView.setText(getResources().getString(R.string.technical_support));
		mProgramView.setVisibility(View.VISIBLE);
		startAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.menu_show_animation));
		setVisibility(View.VISIBLE);
		// Removing any queued fetch first means repeated opens leave at most one fetch waiting.
		mEventHandler.removeMessages(EVENT_GET_SERVICE_CODE);
		mEventHandler.sendEmptyMessage(EVENT_GET_SERVICE_CODE);
		mGetServiceCodeProgress.setVisibility(View.VISIBLE);
	}

	public void showDeleteAllDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = new DefinedDialog(mCon, R.style.modal_dialog);
		StringBuilder sb = new StringBuilder();
		String format = mCon.getString(R.string.delete_all_dialog_tip);
		// The tip is filled with the current channel's name and the count ChannelManager returns
		// for the "5" argument.
		String temp = String.format(format,
				mChannelManager.getCurrentChannel().channelName,
				mChannelManager.getChannelCount("5"));
		sb.append("" + temp);
		mDialog.setMessage(sb.toString());
		mDialog.setCancelable(true);
		mDialog.setPositiveButton(R.string.dialog_yes,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Yes deletes all defined channels through ChannelManager, then closes the
						// dialog.
						mChannelManager.deleteAllDefinedChannelDB();
						mDialog.dismiss();
					}
				});
		mDialog.setNegativeButton(R.string.dialog_no, new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	public void showDeleteOneDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = new DefinedDialog(mCon, R.style.modal_dialog);
		StringBuilder sb = new StringBuilder();

		ChannelInfo channel = mChannelManager.getCurrentChannel();
		// Kept final so the yes-callback refreshes the streams of this same channel.
		final String channelename = channel.channel_ename;
		List<StreamInfo> streamList = mChannelManager.getStreamByChannelEname(channelename);
		// With several streams, the label names the stream by its 1-based position among the
		// streams whose rate matches the remembered rate. For example, rates [a, b, c] with memory
		// b give index 2. With no remembered rate the index stays 1; if no rate matches, it ends
		// at size + 1.
		if (null != streamList && streamList.size() > 1) {
			int index = 1;
			if (!TextUtils.isEmpty(ChannelManager.mChannelMemory.get(mChannelManager.getCurrentChannel().channel_ename))) {
				for (StreamInfo streamInfo : streamList) {
					if (streamInfo.rate != null && streamInfo.rate.equals(
							ChannelManager.mChannelMemory.get(channelename))) {
						break;
					} else {
						index++;
					}
				}
			}
			String name = mCon.getString(R.string.eq_defined_name) + index;
			sb.append(String.format(mCon.getString(R.string.delete_dialog_tip), name));
		} else {
			String format = mCon.getString(R.string.delete_dialog_tip);
			String temp = String.format(format, mChannelManager.getCurrentChannel().channelName);
			sb.append(temp);
		}
		mDialog.setMessage(""+sb.toString());
		mDialog.setCancelable(true);
		mDialog.setPositiveButton(R.string.dialog_yes,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// After the delete, the stream switcher is rebuilt from the channel's
						// remaining streams. setStreamDataForSwitcher leaves the switcher as it
						// was if that list is null or empty.
						mChannelManager.deleteDefinedChannelDB(mChannelManager.getCurrentChannel());
						mDialog.dismiss();
						setStreamDataForSwitcher(
								mChannelManager.getStreamByChannelEname(channelename),
								ChannelManager.mChannelMemory.get(channelename));
					}
				});
		mDialog.setNegativeButton(R.string.dialog_no, new OnClickListener() {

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
	 * Does nothing while already on screen. Otherwise it resets to the settings pane, fills the
	 * stream switcher with the current stream's rate selected, and picks the visible rows by the
	 * channel's source.
	 */
	public void show() {
		if (!isShown()) {
			hideProgram(false);
			ChannelManager manager = ChannelManager.getInstance(getContext());
			ChannelInfo channel = manager.getCurrentChannel();
			m1080PStreamSwitcher.setVisibility(View.GONE);
			if (mControlView.getCurrentStream() != null) {
				setStreamDataForSwitcher(manager.getCurrentChannelStreamList(),
						mControlView.getCurrentStream().rate);
			} else {
				setStreamDataForSwitcher(
						manager.getCurrentChannelStreamList(), "");
			}

			// For sourceId "1111" the delete rows show, the program row hides and the switcher
			// gets the nominate_hb_txt label; for any other or null channel the reverse, with the
			// resolution label.
			if (channel != null && !TextUtils.isEmpty(channel.sourceId)
					&& "1111".equals(channel.sourceId)) {
				mDeleteChannel.setVisibility(View.VISIBLE);
				mDeleteAll.setVisibility(View.VISIBLE);
				mStreamSwitcher.setVisibility(View.VISIBLE);
				mProgramLayout.setVisibility(View.GONE);
				mStreamSwitcher
						.setMenuLable(getResources().getString(
								R.string.nominate_hb_txt));
			} else {
				mDeleteChannel.setVisibility(View.GONE);
				mDeleteAll.setVisibility(View.GONE);
				mStreamSwitcher.setVisibility(View.VISIBLE);
				mProgramLayout.setVisibility(View.VISIBLE);
				mStreamSwitcher
						.setMenuLable(getResources().getString(
								R.string.resolution_ratio_txt));
			}

			// Passes false when the channel is already in the collection, and true otherwise,
			// including for a null channel.
			if (channel != null && manager.isCollectionChannel(channel.channelId)) {
				mCollectionSwitcher.setCollection(false);
			} else {
				mCollectionSwitcher.setCollection(true);
			}

			mVolumeAdjust.initVolume();

			// On TV devices the row about to get focus is made focusable in touch mode, so that
			// requestFocus below can succeed while in touch mode.
			if (StringManager.isTv(mCon) && mProgramLayout.getVisibility() == VISIBLE) {
					mProgramLayout.setFocusableInTouchMode(true);
			}

			if (StringManager.isTv(mCon) && mProgramLayout.getVisibility() != VISIBLE) {
					mVolumeAdjust.setFocusableInTouchMode(true);
			}

			// Focus starts on the program row when it is visible, otherwise on the volume control.
			if (mProgramLayout.getVisibility() == VISIBLE) {
				mProgramLayout.requestFocus();
			} else {
				mVolumeAdjust.requestFocus();
			}

			setVisibility(View.VISIBLE);
			startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.menu_show_animation));
		}
	}

	/**
	 * Restores the settings pane and title. Only the back-key path passes true to put focus back
	 * on the program row.
	 */
	private void hideProgram(boolean requestFocus) {
		mSettingContentLayout.setVisibility(View.VISIBLE);
		mProgramListLayout.setVisibility(View.GONE);
		mTechnicalSupportContentLayout.setVisibility(View.GONE);
		mSettingView.setText(getResources().getString(R.string.setting));
		mProgramView.setVisibility(View.GONE);
		if (requestFocus) {
            mProgramLayout.requestFocus();
        }
	}

    public boolean canChangeStream() {
        boolean result = false;
        List<StreamInfo> list = mChannelManager
                .getCurrentChannelStreamList();
        if (null != list) {
            if (list.size() > 1) {
                //当前频道码流超过1个，才可以进行切换
                result = true;
            }
        }
        return result;
    }

    /**
     * Rebuilds the switcher entries with the playing stream's rate selected before asking the
     * switcher to change stream.
     */
    public void autoChangeStream() {
        if (mControlView.getCurrentStream() != null) {
            setStreamDataForSwitcher(mChannelManager
                    .getCurrentChannelStreamList(),
                    mControlView.getCurrentStream().rate);
        } else {
            setStreamDataForSwitcher(mChannelManager
                    .getCurrentChannelStreamList(), "");
        }
        mStreamSwitcher.changeStream();
    }
    
    /**
     * Returns the switcher label at its current index: either a rate name or a numbered
     * defined-stream label.
     */
    public String getCurrentSrouceName(){
        Object[] array = mStreamSwitcher.getArrayData();
        Object sourceName = array[mStreamSwitcher.getIndex()];
        return sourceName.toString();
    }

    public void setCollectionOptionValue(String value) {
        mCollectionSwitcher.setValue(value);
    }

	/**
	 * Backs the switcher entries in the same order, so onSettingChanged can map a switcher index
	 * back to a StreamInfo rate.
	 */
	private List<StreamInfo> mStreamList;
	final void setStreamDataForSwitcher(List<StreamInfo> list, String currentRateName) {
		// A null or empty list leaves both the switcher and mStreamList as they were.
		if (list != null && list.size() > 0) {
			mStreamList = list;
			StreamInfo info;
			String[] data = new String[list.size()];
			int index = 0;
			for (int i = 0; i < list.size(); i++) {
				info = list.get(i);
				// Streams of a defined channel are labelled eq_defined_name plus a 1-based number,
				// not by rate name.
				if(mChannelManager.isDefinedChannel(mChannelManager.getCurrentChannel())){
					data[i] = getResources().getString(R.string.eq_defined_name) + (i + 1);
				} else {
					data[i] = info.rate_name;
				}
				// There is no break, so the last entry whose rate equals currentRateName is
				// selected. For example, rates [hd, sd] with "sd" give index 1. With no match, or
				// a null or empty name, index 0 is selected.
				if (currentRateName != null && currentRateName.equals(info.rate)) {
					index = i;
				}
			}
			mStreamSwitcher.setArrayData(data);
			mStreamSwitcher.setValue(index);
		}
	}

	/**
	 * Hides the highlight every time, but plays the hide animation only if the panel is on screen
	 * before it is set to GONE.
	 */
	public void hide() {
		FocusView focusView = (FocusView) getRootView().findViewById(R.id.focus_view);
		if(focusView != null){
			focusView.setVisibility(View.GONE);
		}
		if (isShown()) {
			startAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.menu_hide_animation));
		}
		setVisibility(View.GONE);
	}

	public void bindControlView(LiveTvView viewCtrl) {
		mControlView = viewCtrl;
		// A stored value made only of digits selects that display-mode index; any other value is
		// reset to "0", and index 0 is used.
		String mode =  mPrefs.getString("pref_key_display_mode", "0");
		int index = 0;
		if(mode.matches("\\d*")){
			index = Integer.parseInt(mode);
		} else {
			resetDisplayMode();
		}
		mDisMenuSwitcher.setValue(index);
	}

	/**
	 * Ignored until bindControlView has set mControlView.
	 */
	@Override
	public void onSettingChanged(View view, int newData) {
		if (view == mDisMenuSwitcher) {
			if (null != mControlView) {
				// Stored as the decimal string of the switcher index, the same form
				// bindControlView parses back.
				mPrefs.edit().putString("pref_key_display_mode", newData+"").commit();
				mControlView.getVideoPlayerController().changeDisplayMode();
			}
		} else if (view == mStreamSwitcher) {
			// The bounds check keeps an index from a stale or shorter mStreamList from reaching
			// get().
			if (null != mControlView && mStreamList!=null && newData < mStreamList.size()) {
				String rate = mStreamList.get(newData).rate;
				ContentResolver resolver = mCon.getContentResolver();
				ContentValues values = new ContentValues(1);
				LetvLog.d("SetingView", "currentRate = " + rate);
				// The rate is written to the memory column of the provider row matching the
				// channel's ename, cached in mChannelMemory and saved as pref_key_stream_rate.
				// Only after that is it applied to the player.
				values.put("memory", rate);
				resolver.update(ChannelContract.CONTENT_URI, values,
						"channel_ename=?",
						new String[] { mChannelManager.getCurrentChannel().channel_ename });

				ChannelManager.mChannelMemory.put(mChannelManager
						.getCurrentChannel().channel_ename, rate);
				mPrefs.edit().putString("pref_key_stream_rate", rate).commit();
				mControlView.setStreamRate(rate);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean finish = false;
		// Back pressed while the program list or support pane is open returns to the settings pane
		// and consumes the key; any other key follows normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK	&&
				(mProgramListLayout.isShown() || mTechnicalSupportContentLayout.isShown())) {
			hide();
			hideProgram(true);
			startAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.menu_show_animation));
			setVisibility(View.VISIBLE);
			FocusView focusView = (FocusView) getRootView().findViewById(
					R.id.focus_view);
			// The highlight is anchored on the program row but left hidden until focus moves
			// again.
			focusView.setAnthorView(mProgramLayout);

			focusView.setVisibility(View.GONE);
			finish = true;
		} else {
			finish = super.dispatchKeyEvent(event);
		}
		return finish;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Key code 25 lowers and 24 raises the volume through mVolumeAdjust, and both still go on
		// to super.
		if (keyCode == 25) {
			mVolumeAdjust.volumeDown();
		}

		if (keyCode == 24) {
			mVolumeAdjust.volumeUp();
		}

		// Left and right are reported as handled even when super does not handle them.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			handled = true;
			super.onKeyDown(keyCode, event);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Also used by bindControlView when the stored mode is not numeric.
	 */
	public void resetDisplayMode() {
		mPrefs.edit().putString("pref_key_display_mode", "0").commit();
		mDisMenuSwitcher.setValue(0);
	}

	/**
	 * Stores "1" under pref_key_stream_mode and selects switcher index 1.
	 */
	public void resetStreamMode() {
		mPrefs.edit().putString("pref_key_stream_mode", "1").commit();
		mStreamSwitcher.setValue(1);
	}

}
