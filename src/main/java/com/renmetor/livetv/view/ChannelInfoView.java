/*
 * Draws a live-TV overlay with the current channel's number and name, the running program's title,
 * times and progress, and a 24-hour clock, and turns number keys into channel changes. show()
 * fills the program panel from ChannelManager and hides it after five seconds. inputChannel
 * collects digits and, 1.5 seconds after the last one, either plays that channel through the given
 * LiveTvView or shows an error for one second and then redraws. Each digit cancels the pending
 * hide and the pending commit, so both timers restart with every key.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.launcher.model.ChannelInfo;
import com.renmetor.launcher.model.ProgramData;
import com.altetro.jlibs.utils.CharUtil;
import com.renmetor.launcher.util.LetvLog;
import com.renmetor.launcher.util.ProductUtil;
import com.renmetor.launcher.util.TimeUtils;
import com.renmetor.launcher.widget.TimeView;

public class ChannelInfoView extends FrameLayout {

	private static final String TAG = "ChannelInfoView";

	Context mContext;

	TextView mChannelNumber;

	View mProgramView;

	private TextView mCurrentProgram;
	
	private TextView mChannelName;

	private ProgressBar mProgressBar;

	ChannelManager mChannelManager;

	/**
	 * Set while the error text is shown, so further digits are ignored during that second.
	 */
	boolean mIsInvalidChannelNumber;

	/**
	 * While true, the next digit replaces the displayed channel number instead of being appended.
	 */
	boolean mIsFirstlyKeycodeInput = true;

	private Runnable mChannelInputRunnable;

	private Runnable mProgramRunnable;
	/**
	 * Text size from the layout, kept so show() can restore it after the error text has resized
	 * the field.
	 */
	private float mChannelNumberTextSize;
	
	/**
	 * When set, the view stays GONE, and show() and hide() do nothing.
	 */
	private final boolean mHideChannelInfoView ;

	public ChannelInfoView(Context context) {
		this(context, null);
	}

	public ChannelInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChannelInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mHideChannelInfoView = !ProductUtil.showRemoteControllerViewnotChannelInfoView(context);
		if(mHideChannelInfoView){
			this.setVisibility(GONE);
		}
		inflate(getContext(), R.layout.sub_channel_info_view, this);
		mProgramView = findViewById(R.id.program_view);
		mCurrentProgram = (TextView) findViewById(R.id.channel_program_title);
		mChannelName = (TextView) findViewById(R.id.channel_program_name);
		mChannelNumber = (TextView) findViewById(R.id.channel_id2input);
		mProgressBar = (ProgressBar) findViewById(R.id.channel_progressbar);
		mChannelNumberTextSize = mChannelNumber.getTextSize();
		mChannelManager = ChannelManager.getInstance(mContext);
		TimeView tv = (TimeView) findViewById(R.id.time2tv);
		tv.show24Format(true, null);
	}

	public void show() {
		if(mHideChannelInfoView){
			return;
		}
		mChannelNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, mChannelNumberTextSize);
		showProgramInfo(mChannelManager.getCurrentProgramData(), mChannelManager.getNextProgramData());
		this.setVisibility(VISIBLE);
	}

	/**
	 * Reports only the program panel, so after hide() this is false while the frame with the clock
	 * stays visible.
	 */
	@Override
	public boolean isShown() {
		return mProgramView.isShown();
	}

	public void hide() {
		if(mHideChannelInfoView){
			return;
		}
		mProgramView.setVisibility(GONE);
	}

	public void inputChannel(final LiveTvView view, int keyCode) {
		LetvLog.d(TAG, "input keycode = " + keyCode);
		// Once the text is longer than three characters, no more digits are taken, so an entry
		// holds at most four. Pressing 1 and then 2 within 1.5 s shows "12", and channel 12 plays
		// 1.5 s after the 2.
		if (mChannelNumber.getText().length() > 3) {
			return;
		}

		mProgramView.setVisibility(VISIBLE);
		if (mProgramRunnable != null) {
			removeCallbacks(mProgramRunnable);
		}
		if (mChannelInputRunnable != null) {
			removeCallbacks(mChannelInputRunnable);
		}

		LetvLog.d(TAG, "is first keycode input = " + mIsFirstlyKeycodeInput);
		if (mIsFirstlyKeycodeInput) {
			mChannelNumber.setText(String.valueOf(keyCode));
			int channelInputResId = mContext.getResources().getColor(R.color.input_channel_number);
			mChannelNumber.setTextColor(channelInputResId);
			mIsFirstlyKeycodeInput = false;
		} else {
			if (mIsInvalidChannelNumber) {
				return;
			}
			mChannelNumber.append(String.valueOf(keyCode));
		}
		LetvLog.d(TAG, "mChannelNumber text = " + mChannelNumber.getText().toString());
		try {
			mChannelInputRunnable = new Runnable() {
				@Override
				public void run() {
					int channelId = Integer.parseInt(mChannelNumber.getText().toString());
					LetvLog.d(TAG, "channelId=" + channelId + ";mChannelManager.getChannelCount()="
							+ mChannelManager.getChannelCount(ChannelCategoryManager.CATEGORY_CODE_ALL));
					// Zero, or a number above the count of all channels, is rejected. After one
					// second the flags are cleared and show() redraws the current channel at the
					// saved text size.
					if ((channelId == 0) || (channelId > mChannelManager.getChannelCount(ChannelCategoryManager.CATEGORY_CODE_ALL))) {
						float channelNumberTextSize = mContext.getResources().getDimensionPixelSize(
								R.dimen.channel_input_error_text_size);
						mChannelNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, channelNumberTextSize);
						mChannelNumber.setText(R.string.eprom0000);
						mIsInvalidChannelNumber = true;
						postDelayed(new Runnable() {
							@Override
							public void run() {
								int color = mContext.getResources().getColor(R.color.input_channel_number_pass);
								mChannelNumber.setTextColor(color);
								mIsFirstlyKeycodeInput = true;
								mIsInvalidChannelNumber = false;
								show();
							}
						}, 1000);
						return;
					}
					view.mLastChannelSwitchMethod = 2;
					view.playChannel(channelId);
					String ename = mChannelManager.getChannelEnameWithIndex(channelId);
					// When the name found for this number equals the default channel's name, the
					// name and number are passed to putChannelEname.
					if (ename.equals(mChannelManager.getDefaultChannel().channel_ename)) {
						mChannelManager.putChannelEname(ename, channelId);
					}
					int color = mContext.getResources().getColor(R.color.input_channel_number_pass);
					mChannelNumber.setTextColor(color);
					// Clearing the flag makes the next digit start a new entry.
					mIsFirstlyKeycodeInput = true;
				}
			};
			postDelayed(mChannelInputRunnable, 1500);
		} catch (Exception e) {
			LetvLog.d(TAG, "input channel number error", e);
		}

	}

	private void showProgramInfo(ProgramData current, ProgramData next) {
		this.setVisibility(VISIBLE);
		mProgramView.setVisibility(VISIBLE);

		// Shows the current channel's position among all channels, replacing any typed digits.
		mChannelNumber.setText(""
				+ CharUtil.integerToString(mChannelManager
						.getCurrentChannelIndex(ChannelCategoryManager.CATEGORY_CODE_ALL)));
		if (mProgramRunnable != null) {
			removeCallbacks(mProgramRunnable);
		}
		final StringBuilder sb = new StringBuilder("");
		if (current != null) {
			sb.append(getContext().getString(R.string.nowPlaying));
			sb.append(" : ");
			sb.append(current.title);
			sb.append(" ");
			sb.append(current.getBeginTime());
			sb.append(" -- ");
			sb.append(current.getEndTime());
			updateProgress(current);
		}else {
			sb.append(getContext().getString(R.string.eprom01));
			mProgressBar.setProgress(0);
		}

		mCurrentProgram.setText(sb.toString());
		mCurrentProgram.setSelected(true);
		
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		ChannelInfo channelInfo = mChannelManager.getCurrentChannel();
		mChannelName.setCompoundDrawables(null, null, null, null);
		mChannelName.setText(channelInfo.channelName);

		mProgramView.setVisibility(VISIBLE);
		// Only the program panel is hidden. The earlier pending hide was removed above, so
		// repeated calls push the hide further out.
		mProgramRunnable = new Runnable() {
			@Override
			public void run() {
				mProgramView.setVisibility(GONE);
			}
		};

		postDelayed(mProgramRunnable, 5000);
	}

	private void updateProgress(ProgramData currentProgram) {
		long currentTime = TimeUtils.calendar.getTimeInMillis();
		// Elapsed share of the program in percent: 900000 since beginTimeMs over a getDuration()
		// of 3600000 gives 25. The float cast keeps the division from truncating to 0. A time
		// before the start clamps to 0, and a result above the bar's maximum clamps to that
		// maximum.
		int progress = (int) ((float) (currentTime - currentProgram.beginTimeMs) / currentProgram
				.getDuration() * 100);
		if (progress < 0)
			progress = 0;
		progress = Math.min(progress, mProgressBar.getMax());
		mProgressBar.setProgress(progress);
	}
}
