/*
 * Drives a date picker with four fields (calendar mode, year, month, day) that the up and down
 * keys step through, in either the solar or the lunar calendar. Each calendar keeps its date as
 * zero-based offsets in static fields. After each key press, setSolarLunarIndex converts the
 * active set into the other, so both describe the same day. The focused field shows its previous
 * and next values, and the set*Text methods redraw the fields from DateManager strings. setTopText
 * writes a summary line with the weekday, and a click reports the solar date, one-based, to
 * OnSpecialDateListener.
 */
package com.renmetor.calendar;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.calendar.utils.CalendarUtils;
import com.renmetor.calendar.utils.ChineseCalendar;
import com.renmetor.calendar.utils.DateManager;
import com.renmetor.calendar.utils.Lunar;
import com.renmetor.calendar.utils.LunarSolar;
import com.renmetor.calendar.utils.Solar;
import com.renmetor.launcher.T2LauncherApplication;
import com.altetro.alibs.aaf.ContextUtil;

/**
 * Serves as the focus, click and hover listener for all four buttons, so one instance handles
 * every field by switching on the view id.
 */
public class ChooseDateFragment extends Fragment implements
		View.OnClickListener, View.OnFocusChangeListener, View.OnHoverListener {

	private TextView mTopText; // 顶部日期文本

	// 阳历和农历切换文本框
	private TextView mPreSolarLunar; // 上一个农历和阳历
	private Button mSolarLunar; // 农历和阳历
	private TextView mNextSolarLunar; // 下一个农历和阳历

	// 年文本框
	private TextView mPreYear; // 上一年
	private Button mYear; // 年
	private TextView mNextYear; // 下一年

	// 月文本框
	private TextView mPreMonth; // 上一个月
	private Button mMonth; // 月
	private TextView mNextMonth; // 下一个月

	// 日文本框
	private TextView mPreDay; // 上一天
	private Button mDay; // 天
	private TextView mNextDay; // 下一天

	/**
	 * True while keys edit the solar indices, false while they edit the lunar ones; onCreateView
	 * starts it as true.
	 */
	private boolean mIsSolar;

	/**
	 * Solar offsets: year counts from 1901, month and day from 1, so index 0 is year 1901 and
	 * month or day 1. Being static, they are shared by every instance.
	 */
	public static int mSolarYearIndex; // 阳历
	public static int mSolarMonthIndex;
	public static int mSolarDayIndex;

	/**
	 * Lunar offsets on the same base; setSolarLunarIndex derives them from the solar set in solar
	 * mode, and the solar set from them in lunar mode.
	 */
	public static int mLunarYearIndex; // 阴历
	public static int mLunarMonthIndex;
	public static int mLunarDayIndex;

	/**
	 * Supplies every display string; onCreate reloads it with the activity before any text is set.
	 */
	private DateManager mDateManager = DateManager.getInstance();

	/**
	 * onClick calls this without a null check, so it must be set before the buttons can be
	 * clicked.
	 */
	private OnSpecialDateListener mOnSpecialDateListener = null;

	private T2LauncherApplication mT2LauncherApplication;

	// 改变日期文字
	private void setDayText() {
		// The button shows the active calendar's index, flanked by the strings for that index
		// minus one and plus one; what the neighbours show at the ends of the range is up to
		// DateManager.getDay.
		if (mIsSolar) {
			mDay.setText(mDateManager.getDay(mSolarDayIndex, mIsSolar));
			mPreDay.setText(mDateManager.getDay(mSolarDayIndex - 1, mIsSolar));
			mNextDay.setText(mDateManager.getDay(mSolarDayIndex + 1, mIsSolar));
		} else {
			mDay.setText(mDateManager.getDay(mLunarDayIndex, mIsSolar));
			mPreDay.setText(mDateManager.getDay(mLunarDayIndex - 1, mIsSolar));
			mNextDay.setText(mDateManager.getDay(mLunarDayIndex + 1, mIsSolar));
		}
	}

	// 改变月份文字
	private void setMonthText() {
		if (mIsSolar) {
			mMonth.setText(mDateManager.getMonth(mSolarMonthIndex, mIsSolar));
			mPreMonth.setText(mDateManager.getMonth(mSolarMonthIndex - 1,
					mIsSolar));
			mNextMonth.setText(mDateManager.getMonth(mSolarMonthIndex + 1,
					mIsSolar));
		} else {
			mMonth.setText(mDateManager.getMonth(mLunarMonthIndex, mIsSolar));
			mPreMonth.setText(mDateManager.getMonth(mLunarMonthIndex - 1,
					mIsSolar));
			mNextMonth.setText(mDateManager.getMonth(mLunarMonthIndex + 1,
					mIsSolar));
		}
	}

	// 改变年份文字
	private void setYearText() {
		// Pulls indices back into range before drawing. A lunar year index below 0 resets all
		// three lunar indices to 0. Otherwise, a solar year index of 149 or more becomes year 148,
		// month 11, day 30. Only one of the two checks runs per call.
		if (mLunarYearIndex <= -1) {
			mLunarYearIndex = 0;
			mLunarMonthIndex = 0;
			mLunarDayIndex = 0;
		} else if (mSolarYearIndex >= 149) {
			mSolarYearIndex = 148;
			mSolarMonthIndex = 11;
			mSolarDayIndex = 30;
		}

		if (mIsSolar) {
			// In English the solar year shows only the first four characters of DateManager's
			// text. A neighbour whose text is empty stays blank rather than being cut, since
			// substring(0, 4) on a shorter string throws.
			if (ContextUtil.isEnglish(getActivity())) {
				mYear.setText((mDateManager.getYear(mSolarYearIndex)
						.substring(0, 4)));
				mPreYear.setText((mDateManager.getYear(mSolarYearIndex - 1)
						.length() == 0) ? "" : (mDateManager.getYear(
						mSolarYearIndex - 1).substring(0, 4)));
				mNextYear.setText((mDateManager.getYear(mSolarYearIndex + 1)
						.length() == 0) ? "" : (mDateManager.getYear(
						mSolarYearIndex + 1).substring(0, 4)));
			} else {
				mYear.setText(mDateManager.getYear(mSolarYearIndex));
				mPreYear.setText(mDateManager.getYear(mSolarYearIndex - 1));
				mNextYear.setText(mDateManager.getYear(mSolarYearIndex + 1));
			}
		} else {
			mYear.setText(mDateManager.getYear(mLunarYearIndex));
			mPreYear.setText(mDateManager.getYear(mLunarYearIndex - 1));
			mNextYear.setText(mDateManager.getYear(mLunarYearIndex + 1));
		}
	}

	// 改变阳历和阴历切换文字
	private void setSolarLunarText() {
		if (mIsSolar) {
			mSolarLunar.setText(mDateManager.getSolarLunar(0));
		} else {
			mSolarLunar.setText(mDateManager.getSolarLunar(1));
		}
	}

	// 一个农历和阳历等视图失去或者获得焦点刷新
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.solar_lunar:
			// In English the mode field hides only the next hint and returns before refreshing its
			// text; onKeyDown also blocks the down key on this field there.
			if (ContextUtil.isEnglish(getActivity())) {
				mNextSolarLunar.setVisibility(View.INVISIBLE);
				return;
			}

			// The visible hint points toward the other mode. In solar mode the next hint shows,
			// because down switches to lunar; in lunar mode the previous hint shows, because up
			// switches back.
			if (hasFocus) {
				if (mIsSolar) {
					mPreSolarLunar.setVisibility(View.INVISIBLE);
					mNextSolarLunar.setVisibility(View.VISIBLE);
				} else {
					mPreSolarLunar.setVisibility(View.VISIBLE);
					mNextSolarLunar.setVisibility(View.INVISIBLE);
				}
			} else {
				mPreSolarLunar.setVisibility(View.INVISIBLE);
				mNextSolarLunar.setVisibility(View.INVISIBLE);
			}

			setSolarLunarText();
			break;
		case R.id.year:
			setVisible(mPreYear, hasFocus);
			setVisible(mNextYear, hasFocus);
			setYearText();
			break;
		case R.id.month:
			setVisible(mPreMonth, hasFocus);
			setVisible(mNextMonth, hasFocus);
			setMonthText();
			break;
		case R.id.day:
			setVisible(mPreDay, hasFocus);
			setVisible(mNextDay, hasFocus);
			setDayText();
			break;

		default:
			break;
		}
	}

	private void setVisible(TextView textView, boolean visible) {
		if (visible) {
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Always reports the solar indices, made one-based; for example 0, 1, 4 gives 1901, 2, 5.
		// In lunar mode these are current only because onKeyDown ends with setSolarLunarIndex.
		mOnSpecialDateListener.onSpecialDate(getYearByGap(mSolarYearIndex),
				getMonthByGap(mSolarMonthIndex), getDayByGap(mSolarDayIndex));
	}

	@Override
	public boolean onHover(View v, MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_HOVER_MOVE:
			// Hovering gives the button focus, which runs onFocusChange and shows its neighbours;
			// returning false leaves the hover event unconsumed.
			v.requestFocus();
			break;

		default:
			break;
		}
		return false;
	}

	// 设置特殊日期回调函数
	public void setOnSpecialDateListener(
			OnSpecialDateListener onSpecialDateListener) {
		mOnSpecialDateListener = onSpecialDateListener;
	}

	// 特殊日期回调接口
	public interface OnSpecialDateListener {
		void onSpecialDate(int year, int month, int day);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, whose text setters all read from DateManager.
		mDateManager.reload(this.getActivity());

		mT2LauncherApplication = (T2LauncherApplication) getActivity()
				.getApplication();
	}

	// 计算农历和阳历序列
	private void setSolarLunarIndex() {
		Solar solar = new Solar();
		Lunar lunar = new Lunar();
		if (mIsSolar) {
			// Turns the active offsets into a one-based date (year index 120 becomes 2021, month
			// index 0 becomes 1). It converts that date with LunarSolar and stores the result as
			// offsets in the other set.
			solar.solarYear = mSolarYearIndex + 1901;
			solar.solarMonth = mSolarMonthIndex + 1;
			solar.solarDay = mSolarDayIndex + 1;
			lunar = LunarSolar.SolarToLunar(solar);
			mLunarYearIndex = lunar.lunarYear - 1901;
			mLunarMonthIndex = lunar.lunarMonth - 1;
			mLunarDayIndex = lunar.lunarDay - 1;
		} else {
			lunar.lunarYear = mLunarYearIndex + 1901;
			lunar.lunarMonth = mLunarMonthIndex + 1;
			lunar.lunarDay = mLunarDayIndex + 1;
			solar = LunarSolar.LunarToSolar(lunar);
			mSolarYearIndex = solar.solarYear - 1901;
			mSolarMonthIndex = solar.solarMonth - 1;
			mSolarDayIndex = solar.solarDay - 1;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_main, container, false);

		mTopText = (TextView) view.findViewById(R.id.top_text);

		mPreSolarLunar = (TextView) view.findViewById(R.id.pre_solar_lunar);
		mPreYear = (TextView) view.findViewById(R.id.pre_year);
		mPreMonth = (TextView) view.findViewById(R.id.pre_month);
		mPreDay = (TextView) view.findViewById(R.id.pre_day);

		mSolarLunar = (Button) view.findViewById(R.id.solar_lunar);
		mYear = (Button) view.findViewById(R.id.year);
		mMonth = (Button) view.findViewById(R.id.month);
		mDay = (Button) view.findViewById(R.id.day);

		mNextSolarLunar = (TextView) view.findViewById(R.id.next_solar_lunar);
		mNextYear = (TextView) view.findViewById(R.id.next_year);
		mNextMonth = (TextView) view.findViewById(R.id.next_month);
		mNextDay = (TextView) view.findViewById(R.id.next_day);

		// 初始化当前系统时间为阳历
		mIsSolar = true;
		// Starts on the system date in solar mode; the lunar indices are filled by
		// setSolarLunarIndex before any text is drawn.
		mSolarYearIndex = CalendarUtils.getSystemYear() - 1901;
		mSolarMonthIndex = CalendarUtils.getSystemMonth() - 1;
		mSolarDayIndex = CalendarUtils.getSystemDay() - 1;

		mSolarLunar.setOnFocusChangeListener(this);
		mYear.setOnFocusChangeListener(this);
		mMonth.setOnFocusChangeListener(this);
		mDay.setOnFocusChangeListener(this);

		mSolarLunar.setOnClickListener(this);
		mYear.setOnClickListener(this);
		mMonth.setOnClickListener(this);
		mDay.setOnClickListener(this);

		mSolarLunar.setOnHoverListener(this);
		mYear.setOnHoverListener(this);
		mMonth.setOnHoverListener(this);
		mDay.setOnHoverListener(this);

		// 让农历和阳历获得焦点
		mSolarLunar.requestFocus();
		// Must run before the set*Text and setTopText calls so that the lunar indices used by the
		// top line match the solar start date.
		setSolarLunarIndex();

		setSolarLunarText();
		setYearText();
		setMonthText();
		setDayText();

		setTopText();

		return view;
	}

	/**
	 * Fragment has no key callback, so this runs only when the hosting code forwards key presses
	 * to it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key that would leave the supported range shows a toast and returns before any index,
		// text or top line changes.
		if (beyondDate(keyCode, mIsSolar)) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.date_out_of_range),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			if (mSolarLunar.isFocused()) {
				// Up on the mode field only switches from lunar to solar; in solar mode it does
				// nothing. The redraw after the flip uses the solar indices that
				// setSolarLunarIndex kept in step.
				if (!mIsSolar) {
					mPreSolarLunar.setVisibility(View.INVISIBLE);
					mNextSolarLunar.setVisibility(View.VISIBLE);
					mSolarLunar.setText(mDateManager.getSolarLunar(0));

					mIsSolar = !mIsSolar;
					setSolarLunarText();
					setYearText();
					setMonthText();
					setDayText();
				}
			} else if (mYear.isFocused()) {
				// The year index runs from 0 to 148, and up from 0 wraps to 148. This test checks
				// both calendars' year index whatever the mode.
				if (mSolarYearIndex == 0 || mLunarYearIndex == 0) {
					if (mIsSolar) {
						mSolarYearIndex = 148;
					} else {
						mLunarYearIndex = 148;
					}
				} else {
					if (mIsSolar) {
						mSolarYearIndex--;
					} else {
						mLunarYearIndex--;
					}
				}
				// Clamping the day before redrawing keeps the day index within the length of the
				// newly chosen month.
				setDayTextByYearOrMonthChanged();
				setYearText();
			} else if (mMonth.isFocused()) {
				if (mIsSolar) {
					// In both calendars the month index runs from 0 to 11, and up from 0 wraps to
					// 11.
					if (mSolarMonthIndex == 0) {
						mSolarMonthIndex = 11;
					} else {
						mSolarMonthIndex--;
					}
				} else {
					if (mLunarMonthIndex == 0) {
						mLunarMonthIndex = 11;
					} else {
						mLunarMonthIndex--;
					}
				}
				setDayTextByYearOrMonthChanged();
				setMonthText();
			} else if (mDay.isFocused()) {
				if (mIsSolar) {
					if (mSolarDayIndex == 0) {
						// Up from the first day wraps to the last day of the current month, e.g.
						// index 27 for a 28-day month.
						mSolarDayIndex = getSolarDaysOfMonth() - 1;
					} else {
						mSolarDayIndex--;
					}
				} else {
					if (mLunarDayIndex == 0) {
						mLunarDayIndex = getLunarDaysOfMonth() - 1;
					} else {
						mLunarDayIndex--;
					}
				}
				setDayText();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// In English the mode field ignores down, which keeps the picker in solar mode; this
			// early return also skips the resync and top-line refresh at the end.
			if (ContextUtil.isEnglish(getActivity()) && mSolarLunar.isFocused()) {
				return false;
			}
			if (mSolarLunar.isFocused()) {
				if (mIsSolar) {
					mSolarLunar.setText(mDateManager.getSolarLunar(1));
					mPreSolarLunar.setVisibility(View.VISIBLE);
					mNextSolarLunar.setVisibility(View.INVISIBLE);

					mIsSolar = !mIsSolar;
					setSolarLunarText();
					setYearText();
					setMonthText();
					setDayText();
				}
			} else if (mYear.isFocused()) {
				if (mIsSolar) {
					// Down from the last year index, 148, wraps to 0.
					if (mSolarYearIndex == 148) {
						mSolarYearIndex = 0;
					} else {
						mSolarYearIndex++;
					}
				} else {
					if (mLunarYearIndex == 148) {
						mLunarYearIndex = 0;
					} else {
						mLunarYearIndex++;
					}
				}
				setDayTextByYearOrMonthChanged();
				setYearText();
			} else if (mMonth.isFocused()) {
				if (mIsSolar) {
					if (mSolarMonthIndex == 11) {
						mSolarMonthIndex = 0;
					} else {
						mSolarMonthIndex++;
					}
				} else {
					if (mLunarMonthIndex == 11) {
						mLunarMonthIndex = 0;
					} else {
						mLunarMonthIndex++;
					}
				}
				setDayTextByYearOrMonthChanged();
				setMonthText();
			} else if (mDay.isFocused()) {
				if (mIsSolar) {
					// Down from the month's last day wraps to index 0; ChineseCalendar supplies
					// the length for the current year and month.
					int daysValue = getSolarDaysOfMonth();
					if (mSolarDayIndex == daysValue - 1) {
						mSolarDayIndex = 0;
					} else {
						mSolarDayIndex++;
					}
				} else {
					int daysValue = getLunarDaysOfMonth();
					if (mLunarDayIndex == daysValue - 1) {
						mLunarDayIndex = 0;
					} else {
						mLunarDayIndex++;
					}
				}
				setDayText();
			}
			break;
		default:
			break;
		}
		// Runs after every handled key, so the inactive calendar's indices, read by onClick and
		// setTopText, match the ones just edited.
		setSolarLunarIndex();
		setTopText();
		// Always false, so this method never marks a key as consumed.
		return false;
	}

	// 判断按键后日期是否超出可选范围
	private boolean beyondDate(int keyCode, boolean isSolar) {
		// Decides, per calendar, key and focused field, whether the step would cross the supported
		// range. It compares fixed limits against the raw zero-based indices near year index 0, 1,
		// 147 and 148. The mode field and any other key always give false.
		if (isSolar) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				if (mYear.isFocused()) {
					if (mSolarYearIndex <= 1) {
						if (mSolarMonthIndex >= 1) {
							if (mSolarMonthIndex == 1 && mSolarDayIndex < 18) {
								return true;
							}
						} else {
							return true;
						}
					}
				} else if (mMonth.isFocused()) {
					if (mSolarYearIndex == 0) {
						if (mSolarDayIndex < 18) {
							if (mSolarMonthIndex <= 2) {
								return true;
							}
						} else if (mSolarMonthIndex <= 1) {
							return true;
						}
					}
				} else if (mDay.isFocused()) {
					if (mSolarYearIndex == 0 && mSolarMonthIndex <= 1
							&& mSolarDayIndex <= 18) {
						return true;
					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if (mYear.isFocused()) {
					if (mSolarYearIndex == 148) {
						if (mSolarMonthIndex < 1) {
							return true;
						} else if (mSolarMonthIndex == 1 && mSolarDayIndex < 18) {
							return true;
						}
					}
				} else if (mMonth.isFocused()) {
					if (mSolarYearIndex == 0 && mSolarMonthIndex == 11) {
						return true;
					}
				} else if (mDay.isFocused()) {
					if (mSolarYearIndex == 0 && mSolarMonthIndex <= 1) {
						if (mSolarDayIndex == getSolarDaysOfMonth() - 1) {
							return true;
						}
					}
				}
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				if (mYear.isFocused()) {
					if (mLunarYearIndex == 0 && mLunarMonthIndex == 11
							&& mLunarDayIndex > 6) {
						return true;
					}
				} else if (mMonth.isFocused()) {
					if (mLunarYearIndex == 148 && mLunarMonthIndex == 0
							&& mLunarDayIndex > 6) {
						return true;
					}
				} else if (mDay.isFocused()) {
					if (mLunarYearIndex == 148 && mLunarMonthIndex == 11
							&& mLunarDayIndex <= 0) {
						return true;
					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if (mYear.isFocused()) {
					if (mLunarYearIndex == 147 && mLunarMonthIndex == 11
							&& mLunarDayIndex > 6) {
						return true;
					}
				} else if (mMonth.isFocused()) {
					if (mLunarYearIndex == 148 && mLunarMonthIndex == 10
							&& mLunarDayIndex > 6) {
						return true;
					}
				} else if (mDay.isFocused()) {
					if (mLunarYearIndex == 148 && mLunarMonthIndex == 11
							&& mLunarDayIndex >= 6) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// 获得每月天数
	private int getSolarDaysOfMonth() {
		// Length of the solar month at the current solar indices, made one-based before the
		// lookup.
		return ChineseCalendar.getSolarDaysOfMonthInYear(
				getYearByGap(mSolarYearIndex),
				getMonthByGap(mSolarMonthIndex));
	}

	private int getLunarDaysOfMonth() {
		// Same lookup for the lunar month, using the lunar indices.
		return ChineseCalendar.getLunarDaysOfMonth(
				getYearByGap(mLunarYearIndex),
				getMonthByGap(mLunarMonthIndex));
	}

	// 根据偏移量获取日
	public static int getDayByGap(int days) {
		// Converts a day offset to a day of the month: 0 gives 1, 30 gives 31.
		return days + 1;
	}

	// 根据偏移量获取年
	public static int getYearByGap(int years) {
		// Converts a year offset to a year: 0 gives 1901, 148 gives 2049.
		return years + 1901;
	}

	// 根据偏移量获取月
	public static int getMonthByGap(int months) {
		// Converts a month offset to a month: 0 gives 1, 11 gives 12.
		return months + 1;
	}

	// 设置顶部文本
	private void setTopText() {

		// The weekday always comes from the solar indices, whichever calendar is active.
		String week = CalendarUtils.getWeek(getActivity(),
				getYearByGap(mSolarYearIndex),
				getMonthByGap(mSolarMonthIndex), getDayByGap(mSolarDayIndex));

		// In English the line is built from the current button texts, so those must already be
		// redrawn. The ordinal suffix comes from the solar day, e.g. index 1 gives day 2 and "nd".
		if (ContextUtil.isEnglish(getActivity())) {
			mTopText.setText(mMonth.getText() + " " + mDay.getText()
					+ getOrdinalSuffix(getDayByGap(mSolarDayIndex)) + " , "
					+ mYear.getText() + "   " + week);
		} else {
			// Outside English the top line shows the inactive calendar. While editing solar it
			// shows the lunar date. While editing lunar it shows the solar date, joined with dots
			// from the first four characters of the year text and the first two of the month and
			// day texts.
			if (mIsSolar) {
				if (!ContextUtil.isEnglish(getActivity())) {
					mTopText.setText(mDateManager.getYear(mLunarYearIndex)
							+ " "
							+ mDateManager
									.getMonth(mLunarMonthIndex, !mIsSolar)
							+ mDateManager.getDay(mLunarDayIndex, !mIsSolar)
							+ " " + week);
				}
			} else {
				mTopText.setText(mDateManager.getYear(mSolarYearIndex)
						.substring(0, 4)
						+ "."
						+ mDateManager.getMonth(mSolarMonthIndex, !mIsSolar)
								.substring(0, 2)
						+ "."
						+ mDateManager.getDay(mSolarDayIndex, !mIsSolar)
								.substring(0, 2) + " " + week);
			}
		}

	}

	// English ordinal suffix for a 1-based day of month
	private static String getOrdinalSuffix(int day) {
		// Eleven to thirteen take "th" before the last-digit check, so 12 gives "th" while 22
		// gives "nd" and 21 gives "st".
		if (day >= 11 && day <= 13) {
			return "th";
		}
		switch (day % 10) {
		case 1:
			return "st";
		case 2:
			return "nd";
		case 3:
			return "rd";
		default:
			return "th";
		}
	}

	// 改年月时，刷新Day
	private void setDayTextByYearOrMonthChanged() {
		if (mIsSolar) {
			int daysValue = getSolarDaysOfMonth();
			// Lowers the day index to the last day of the new month when it would fall past it.
			// For example, index 30 moving into a 30-day month becomes 29; smaller indices are
			// kept.
			if (mSolarDayIndex > (daysValue - 1)) {
				mSolarDayIndex = daysValue - 1;
			}
		} else {
			int daysValue = getLunarDaysOfMonth();
			if (mLunarDayIndex > (daysValue - 1)) {
				mLunarDayIndex = daysValue - 1;
			}
		}

		setDayText();
	}
}
