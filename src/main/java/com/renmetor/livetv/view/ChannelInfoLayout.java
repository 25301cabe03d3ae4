/*
 * Shows a live-TV channel info panel (channel number, name, current program text and a progress
 * bar) and collects remote-control digit presses to jump to a channel by number. show() and
 * showChannel() fill the panel from the channels manager's current channel and post a runnable
 * that hides the inner panel after five seconds. inputChannel() builds a typed number in the
 * channel-number view, and 1.5 seconds after the last digit either plays that channel or shows an
 * invalid-number message that reverts to the current channel after one second. Two flags track
 * whether the next digit starts a new number and whether input is locked on an error.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.launcher.util.ProductUtil;
import com.renmetor.launcher.widget.TimeView;
import com.renmetor.lib.jlibs.TimeSync;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.utils.CharUtil;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.ProgramData;

public class ChannelInfoLayout extends FrameLayout {

    private static final String TAG = ChannelInfoLayout.class.getSimpleName();

    private AChannelsManager mChannelManager;

    private Context mContext;
    private TextView mCurrentProgramTextView;
    private ProgressBar mProgressBar;
    private TextView mTitleTextView;
    private TextView mNoTextView;
    private View mChannelInfoView;

    /**
     * True when the next digit should replace the channel-number text rather than append to it;
     * reset to true after each switch attempt resolves.
     */
    private boolean mIsFirstlyKeycodeInput = true;
    private boolean mIsInvalidChannelNumber;

    private Runnable mProgramRunnable;
    private Runnable mChannelInputRunnable;

    private float mChannelNumberTextSize;

    public ChannelInfoLayout(Context context) {
        this(context, null);
    }

    public ChannelInfoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelInfoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mHideChannelInfoView = ! ProductUtil.showRemoteControllerViewnotChannelInfoView(mContext);

        if (mHideChannelInfoView) {
            setVisibility(View.GONE);
        }

        inflate(mContext, R.layout.view_channel_info, this);

        mChannelInfoView = findViewById(R.id.channel_information);
        mCurrentProgramTextView = (TextView) findViewById(R.id.current_program);
        mTitleTextView = (TextView) findViewById(R.id.channel_name);
        mNoTextView = (TextView) findViewById(R.id.channel_number);
        mProgressBar = (ProgressBar) findViewById(R.id.program_progress);

        // Saved so show() can restore the normal size after the error path enlarges or shrinks the
        // text to the title dimension.
        mChannelNumberTextSize = mNoTextView.getTextSize();

        mChannelManager = AChannelsManager.getInstance();
        TimeView timeView = (TimeView) findViewById(R.id.time_view);
        timeView.show24Format(true, null);
    }

    public void show() {
        if (!mHideChannelInfoView) {
            // Restores the size the invalid-number path may have changed.
            mNoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mChannelNumberTextSize);
            ChannelData channelData = mChannelManager.getCurrentChannel();
            showChannel(channelData);

            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isShown() {
        if (mChannelInfoView != null) {
            return mChannelInfoView.isShown();
        }

        return false;
    }

    public void hide() {
        if (!mHideChannelInfoView) {
            mChannelInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Fixed at construction; when true, show() and hide() do nothing and the frame stays GONE.
     */
    private final boolean mHideChannelInfoView;

    private void showChannel(ChannelData channelData) {
        ProgramData currentProgram = channelData.getCurrentProgram();

        setVisibility(View.VISIBLE);
        mChannelInfoView.setVisibility(View.VISIBLE);
        mNoTextView.setText(CharUtil.formatNumber(mChannelManager.getIndex()));

        // Cancels an earlier pending auto-hide so the new five-second countdown starts fresh.
        if (mProgramRunnable != null) {
            removeCallbacks(mProgramRunnable);
        }

        updateProgress(currentProgram);

        mCurrentProgramTextView.setText(textFromProgram(currentProgram));
        mCurrentProgramTextView.setSelected(true);
        mTitleTextView.setCompoundDrawables(null, null, null, null);
        mTitleTextView.setText(channelData.title);

        mChannelInfoView.setVisibility(View.VISIBLE);

        // hide the info panel again after a few seconds
        postDelayed(mProgramRunnable = new Runnable() {

            @Override
            public void run() {
                ChannelInfoLayout.this.mChannelInfoView.setVisibility(View.GONE);
            }
        }, 5000L);
    }

    private String textFromProgram(ProgramData programData) {
        StringBuilder sb = new StringBuilder("");

        if (programData != null) {
            sb.append(getContext().getString(R.string.current_program_title));
            sb.append(" : ");
            sb.append(programData.title);
            sb.append(" ");
            sb.append(programData.getBeginTime());
            sb.append(" -- ");
            sb.append(programData.getEndTime());
        } else {
            sb.append(getContext().getString(R.string.no_program_information));
        }

        return sb.toString();
    }

    /**
     * Percent of the program already elapsed: for a 60-minute program that began 30 minutes before
     * the synced clock, 30/60*100 gives 50; a null program yields 0.
     */
    private void updateProgress(ProgramData Program) {
        int progress = 0;
        if (Program != null) {
            progress = (int) (((float) (TimeSync.calendar.getTimeInMillis() - Program.getBeginTimeMs()) / Program.getDuration())
                    * 100);
        }

        // Clamps to the range 0 to the bar's max, covering a clock that is before the program
        // start or past its end.
        mProgressBar.setProgress(Math.min(progress < 0 ? 0 : progress, mProgressBar.getMax()));
    }

    public void inputChannel(final LiveTvView liveTvView, int keycode) {
        Logx.d(TAG, "input keycode = " + keycode);
        // Ignores further digits once the text is four or more characters long.
        if (mNoTextView.getText().length() > 3) {
            return;
        }

        mChannelInfoView.setVisibility(View.VISIBLE);

        // Typing keeps the panel open by cancelling both the auto-hide and any earlier pending
        // switch, so the 1.5-second wait restarts on every digit.
        if (mProgramRunnable != null) {
            removeCallbacks(mProgramRunnable);
        }

        if (mChannelInputRunnable != null) {
            removeCallbacks(mChannelInputRunnable);
        }

        Logx.d(TAG, "is first keycode input = " + mIsFirstlyKeycodeInput);
        // The first digit replaces whatever number was shown and switches to the focused color to
        // mark that input is in progress.
        if (mIsFirstlyKeycodeInput) {
            mNoTextView.setText(String.valueOf(keycode));

            int color = mContext.getResources().getColor(R.color.focused_item_text_color);
            mNoTextView.setTextColor(color);
            mIsFirstlyKeycodeInput = false;
        } else {
            // Digits pressed while the invalid-number message is shown are dropped until the
            // one-second reset clears the flag.
            if (mIsInvalidChannelNumber) {
                return;
            }

            mNoTextView.append(String.valueOf(keycode));
        }
        Logx.d(TAG, "mChannelNumber text = " + mNoTextView.getText().toString());

        try {
            // switch to the typed channel once input has paused
            postDelayed(mChannelInputRunnable = new Runnable() {

                @Override
                public void run() {
                    int index = Integer.parseInt(mNoTextView.getText().toString());
                    // The typed number is 1-based while the manager's indices are 0-based, so
                    // typing 1 then 2 gives "12" and index 11.
                    index--;
                    mChannelManager.dumpChannelList();
                    if (mChannelManager.isValid(index)) {
                        // Tells the live view that this switch came from typed digits.
                        liveTvView.mLastChannelSwitchMethod = 2;
                        liveTvView.playChannel(index);
                        String ename = mChannelManager.getChannelEnameWithIndex(index);

                        // When the chosen channel's ename matches the default channel's, it is
                        // also recorded through setLast.
                        if (ename.equals(mChannelManager.getDefaultChannel().getEname())) {
                            mChannelManager.setLast(ename);
                        }

                        int color = mContext.getResources().getColor(R.color.item_text_color);
                        mNoTextView.setTextColor(color);
                        mIsFirstlyKeycodeInput = true;
                    } else {

                        // Shows the invalid-number string at the title text size and locks input
                        // until the delayed reset below runs.
                        float errorSize = mContext.getResources().getDimensionPixelSize(R.dimen.text_size_title);
                        mNoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, errorSize);
                        mNoTextView.setText(R.string.invalid_no);
                        mIsInvalidChannelNumber = true;
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                int color = mContext.getResources().getColor(R.color.item_text_color);
                                mNoTextView.setTextColor(color);
                                mIsFirstlyKeycodeInput = true;
                                mIsInvalidChannelNumber = false;

                                // Redraws the panel for the channel still playing, which also
                                // restores the saved number text size.
                                show(); // 显示为当前播放的频道
                            }
                        }, 1000);
                    }
                }
            }, 1500);
        } catch (Exception e) {
            Logx.d(TAG, "input channel number error", e);
        }
    }
}
