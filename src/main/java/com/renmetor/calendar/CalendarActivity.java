/*
 * Runs a calendar screen: a header with solar, lunar, weekday and day-of-month text, above a
 * container (R.id.main) that holds a month grid, a date chooser or an almanac detail view. The
 * fragments call back into this activity through listener interfaces. The grid reports month
 * changes and tapped dates, the chooser reports a picked date, and the detail view asks for the
 * previous, next or current day. mPostDate holds the detail date, and each change starts a new
 * AlmanacTask whose text returns through onAlmanacLoad. Key presses go to whichever fragment is
 * visible, and a menu dialog closes itself after 30 seconds.
 */
package com.renmetor.calendar;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.calendar.transport.AlmanacRunner;
import com.renmetor.calendar.transport.AlmanacTask;
import com.renmetor.calendar.utils.CalendarUtils;
import com.renmetor.calendar.utils.Utils;
import com.renmetor.launcher.T2LauncherApplication;
import com.altetro.alibs.aaf.ContextUtil;

public class CalendarActivity extends Activity implements
        AlmanacDetailFragment.OnAlmanacSwitchListener, ChooseDateFragment.OnSpecialDateListener,
        GridViewFragment.OnBGChangeListener, GridViewFragment.OnItemPostListener,
        MenuDialog.OnItemClickListener, AlmanacTask.OnAlmanacCallBack {
    /**
     * Set to null only after being recycled in onDestroy; otherwise it is just handed to
     * changeBackGroundWithMonth.
     */
    private Bitmap mBitmap;
    private FrameLayout mLayout;
    private TextView mSolarText;
    private TextView mLunarText;
    private TextView mHomeDay;
    private TextView mWeekText;
    private Animation mAlphaAnim;
    private OnItemSelectListener mOnItemSelectListener;
    /**
     * Month last reported by the grid or moved to by the menu or chooser; compared against so that
     * the background is reloaded only when it would look different.
     */
    private int mCurrentMonth;
    /**
     * System month at creation, which the menu's first item uses to restore the background.
     */
    private int mMonthC;

    private GridViewFragment mGridViewFragment;
    private ChooseDateFragment mChooseDateFragment;
    private AlmanacDetailFragment mAlamanacDetailFragment;
    /**
     * Dash-separated year-month-day of the detail view; stays null until onItemPost or initDate
     * fills it.
     */
    private String mPostDate;
    private MenuDialog mDialog;
    /**
     * Created in onCreate on the main thread, so its dismiss runs on the UI thread even when
     * posted from another thread.
     */
    private Handler mDialogHandler;
    private T2LauncherApplication mT2LauncherApplication;

    /**
     * Told the grid's mPostPosition when Back leaves the date chooser.
     */
    public interface OnItemSelectListener {
        public void selectItemSelect(int postion);
    }

    public void setSelectItemListener(OnItemSelectListener listener) {
        mOnItemSelectListener = listener;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_layout);
        mT2LauncherApplication = (T2LauncherApplication) getApplication();
        mMonthC = CalendarUtils.getSystemMonth();
        initView();
        CalendarUtils.changeBackGroundWithMonth(this, mMonthC, mBitmap, mLayout, mAlphaAnim, true);
        // After the activity is recreated, the fragment manager may already hold fragments under
        // these tags; reusing them attaches the listeners to the live instances.
        mChooseDateFragment = (ChooseDateFragment) getFragmentManager()
                .findFragmentByTag("choose");
        mAlamanacDetailFragment = (AlmanacDetailFragment) getFragmentManager()
                .findFragmentByTag("almanacdeail");
		mGridViewFragment = (GridViewFragment) getFragmentManager()
				.findFragmentByTag("gridview");
		if (mChooseDateFragment == null) {
			mChooseDateFragment = new ChooseDateFragment();
		}
		if (mAlamanacDetailFragment == null) {
			mAlamanacDetailFragment = new AlmanacDetailFragment();
		}
		// Only the grid is added here; flipCard and onItemPost add the chooser and detail view
		// later with replace.
		if (mGridViewFragment == null) {
			mGridViewFragment = new GridViewFragment();
			getFragmentManager().beginTransaction()
					.add(R.id.main, mGridViewFragment, "gridview").commit();
		}
        mDialog.setOnItemClickListener(this);
        mAlamanacDetailFragment.setOnAlmanacSwitchListener(this);
        mGridViewFragment.setOnIemPostListener(this);
        mGridViewFragment.setOnBGChangeListener(this);
        mChooseDateFragment.setOnSpecialDateListener(this);
        mDialogHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            }
        };
    }

    /**
     * flag is -1 or 1 from onSwitchLeft or onSwitchRight; mPostDate moves one day, and dashes
     * become dots before getYMD reads parts 0, 1 and 2 (year, month, day).
     */
    private void getSwitchDay(int flag) {
        mPostDate = CalendarUtils.getPrevOrNextDay(mPostDate, flag);
        String mSwitchDate = mPostDate.replace('-', '.');
        int spYear = CalendarUtils.getYMD(mSwitchDate, 0);
        int spMonth = CalendarUtils.getYMD(mSwitchDate, 1);
        int spDay = CalendarUtils.getYMD(mSwitchDate, 2);
        CalendarUtils.showDate(this, mSolarText, mLunarText, mWeekText, spYear,
                spMonth, spDay);
        mHomeDay.setText(CalendarUtils.formatDate(spDay));
        // The detail fragment is cleared before loadAlmanac starts the request for the new day.
        mAlamanacDetailFragment.clear();
        loadAlmanac();
    }

    private void initView() {
        // The menu dialog gets fixed window offsets on fresh LayoutParams, its own animation and a
        // transparent background.
        mDialog = new MenuDialog(this, R.style.MyDialog);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
        attributes.x = 600;
        attributes.y = -200;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.MenuAnimation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        mLayout = (FrameLayout) findViewById(R.id.calendar_layout);
        mSolarText = (TextView) findViewById(R.id.solar_text);
        mLunarText = (TextView) findViewById(R.id.lunar_text);
        mWeekText = (TextView) findViewById(R.id.week);
        mHomeDay = (TextView) findViewById(R.id.home_day);
        mAlphaAnim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        // The header starts on the system date.
        CalendarUtils.showDate(this, mSolarText, mLunarText, mWeekText,
                CalendarUtils.getSystemYear(),
                CalendarUtils.getSystemMonth(), CalendarUtils.getSystemDay());
        mHomeDay.setText(CalendarUtils
                .formatDate(CalendarUtils.getSystemDay()));
        // INVISIBLE, unlike GONE, keeps the lunar line's space in the layout.
        if (ContextUtil.isEnglish(this)) {
            mLunarText.setVisibility(View.INVISIBLE);
        } else {
            mLunarText.setVisibility(View.VISIBLE);
        }
    }

	public void flipCard() {
		// Without this tag check, repeated menu taps would stack duplicate chooser entries; the
		// back-stack entry lets popBackStack return to the grid.
		Fragment f = getFragmentManager().findFragmentByTag("choose");
		if (f == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.main, mChooseDateFragment, "choose")
					.addToBackStack(null).commit();
		}
    }

    /**
     * Checks the chooser, then the grid, then the detail view, returning false once a key is
     * handled; a key nobody takes falls through and, unless the detail view is visible, reaches
     * super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mChooseDateFragment != null && mChooseDateFragment.isVisible()) {
            if (mChooseDateFragment.onKeyDown(keyCode, event)) {
                return false;
            } else {
                // Back from the chooser pops to the grid, sets mGetBackP and reports the grid's
                // mPostPosition.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getFragmentManager().popBackStack();;
                    mGridViewFragment.mGetBackP = true;
                    if (mOnItemSelectListener != null) {
                        mOnItemSelectListener.selectItemSelect(mGridViewFragment.mPostPosition);
                    }
                    return false;
                }
            }
        }
        if (mGridViewFragment != null && mGridViewFragment.isVisible()) {
            if (mGridViewFragment.onKeyDown(keyCode, event)) {
                return false;
            } else {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
					return false;
				} else if (keyCode == KeyEvent.KEYCODE_MENU) {
					showDialog();
				}
			}

		}
		// Back pops the detail view; other keys go to the fragment, whose result is ignored.
		if (mAlamanacDetailFragment != null&&mAlamanacDetailFragment.isVisible()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				getFragmentManager().popBackStack();
			} else{
				mAlamanacDetailFragment.onKeyDown(keyCode,event);
			}
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    private void showDialog() {
        mDialog.show();
        mDialog.startMenuAnimation();
        // Removing message 0 drops any earlier dismiss, so each show restarts the full 30000 ms
        // (30 s) timer.
        mDialogHandler.removeMessages(0);
        // The thread only posts the delayed message; the Handler still delivers it on the main
        // looper.
        new Thread(new Runnable() {
            public void run() {
                mDialogHandler.sendEmptyMessageDelayed(0, 30000);
            }
        }).start();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		// While the detail view is visible, key-up events are consumed here and return true;
		// otherwise the default handling applies.
		if (mAlamanacDetailFragment != null
				&& mAlamanacDetailFragment.isVisible()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				getFragmentManager().popBackStack();
			} else {
				mAlamanacDetailFragment.onKeyUp(keyCode, event);
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}
        return true;
    }

    @Override
    protected void onDestroy() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Empty and without a call to super, so no activity or fragment state is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, not only on first start.
        Utils.showNetNotConnect(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the menu whenever the activity leaves the screen.
        mDialog.dismiss();
    }

    @Override
    public void onBGChange(int currentMonth, int key) {
        mCurrentMonth = currentMonth;
        if (key == 1) {
            if (!CalendarUtils.isTheSameBackGround(currentMonth,
                    CalendarUtils.getPrevMonth(currentMonth))) {
                CalendarUtils.changeBackGroundWithMonth(this, currentMonth,
                        mBitmap, mLayout, mAlphaAnim, true);
            }

        } else if (key == 2) {
            if (!CalendarUtils.isTheSameBackGround(currentMonth,
                    CalendarUtils.getNextMonth(currentMonth))) {
                CalendarUtils.changeBackGroundWithMonth(this, currentMonth,
                        mBitmap, mLayout, mAlphaAnim, true);
            }
        }
    }

    @Override
    public void onItemClick(int item) {
        // Item 0 moves the grid to today and, if needed, restores the background of mMonthC; item
        // 1 opens the chooser; the dialog closes for every item.
        if (item == 0) {
            mGridViewFragment.toSpecifiedDate(CalendarUtils.getSystemYear(),
                    CalendarUtils.getSystemMonth(), CalendarUtils.getSystemDay());
            mGridViewFragment.mSelectPosition = false;
            if (!CalendarUtils.isTheSameBackGround(mCurrentMonth, mMonthC)) {
                mCurrentMonth = mMonthC;
                CalendarUtils.changeBackGroundWithMonth(this, mMonthC, mBitmap, mLayout,
                        mAlphaAnim, true);
            }
        } else if (item == 1) {
            flipCard();
        }
        mDialog.dismiss();
    }

    @Override
    public void onItemPost(String date) {
        // The grid's date string is converted into mPostDate before the detail view is shown and
        // the almanac is loaded.
        mPostDate = CalendarUtils.switchDate(date);
        Fragment detailFragment = getFragmentManager().findFragmentByTag(
                "almanacdeail");
        // The detail view is added with a back-stack entry only when it is not already present, so
        // Back returns to the grid.
        if (detailFragment == null) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main, mAlamanacDetailFragment,
                            "almanacdeail").addToBackStack(null).commit();
        }
        loadAlmanac();
    }

    @Override
    public void onSpecialDate(int yearPost, int monthPost, int dayPost) {
        // Years after 2049 are refused with a toast, and the chooser stays open.
        if (yearPost > 2049) {
            showBeyondDate();
        } else {
            getFragmentManager().popBackStack();
            mGridViewFragment.toSpecifiedDate(yearPost, monthPost, dayPost);
            // as for "today" in the menu: the grid selects the date once it is shown again
            mGridViewFragment.mSelectPosition = false;
            // The new background is compared with mCurrentMonth, so moving within a month that
            // shares the same background skips the reload.
            if (!CalendarUtils.isTheSameBackGround(monthPost, mCurrentMonth)) {
                CalendarUtils.changeBackGroundWithMonth(this, monthPost, mBitmap,
                        mLayout, mAlphaAnim, true);
                mCurrentMonth = monthPost;
            }
            CalendarUtils.showDate(this, mSolarText, mLunarText, mWeekText, yearPost,
                    monthPost, dayPost);
            mHomeDay.setText(CalendarUtils.formatDate(dayPost));
        }
    }
    
    @Override
    public void onSwitchLeft() {
        initDate();
        if (mPostDate.equals("1901-01-01")) {
            showBeyondDate();
        } else {
            getSwitchDay(-1);
        }
    }

    /**
     * if mPostDate is empty ,we should initialize it;
     */
    private void initDate() {
        // TextUtils.isEmpty also returns true for null, so the first switch before any tapped date
        // starts from the system date.
        if (TextUtils.isEmpty(mPostDate)) {
            String initYear = String.valueOf(CalendarUtils.getSystemYear());
            String initMonth = CalendarUtils.formatDate(CalendarUtils
                    .getSystemMonth());
            String initDay = CalendarUtils.formatDate(CalendarUtils
                    .getSystemDay());
            mPostDate = initYear + "-" + initMonth + "-" + initDay;
        }
    }

    /**
     * show when the date is not available;
     */
    private void showBeyondDate() {
    	Toast.makeText(getApplicationContext(), R.string.switch_buildin_time_toast, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSwitchRight() {
        initDate();
        // The upper bound is the same exact-string check, at 2049-12-31.
        if (mPostDate.equals("2049-12-31")) {
            showBeyondDate();
        } else {
            getSwitchDay(1);
        }
    }

    /**
     * A new runner and task are built on every call; this activity is their callback, so results
     * return in onAlmanacLoad.
     */
    private void loadAlmanac() {
        mAlamanacDetailFragment.onInternetLoad();
        AlmanacRunner runner = new AlmanacRunner(this);
        runner.setDate(mPostDate);
        AlmanacTask almanacTask = new AlmanacTask(runner, this);
        almanacTask.execute();
    }

    /**
     * Reloads the almanac for the current mPostDate without changing the date.
     */
    @Override
    public void onCenter() {
        loadAlmanac();
    }

    @Override
    public void onAlmanacLoad(String cont) {
        // The content is stored in mJContent before setAlmanacText is called.
        mAlamanacDetailFragment.onAlmanacLoadEnd(cont);
        mAlamanacDetailFragment.mJContent = cont;
        mAlamanacDetailFragment.setAlmanacText();
    }
}
