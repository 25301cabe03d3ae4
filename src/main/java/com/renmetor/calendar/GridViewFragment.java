/*
 * Shows a month calendar as a 7-column, 42-cell GridView inside a ViewFlipper, where each cell
 * carries a solar day plus a lunar, memorial or holiday label, and keeps the activity's date
 * header views in step with the selected day. The inner adapter turns the base date plus a month
 * offset into the displayed year and month and writes them into the fragment's mACurrent fields,
 * so each month change builds a fresh GridView and adapter and swaps them into the flipper. D-pad
 * keys and selection moves past a month's edge step the offset by one, and clicks publish a
 * formatted date through OnItemPostListener. Holiday icons appear once the holiday task reports
 * back through onHolidayLoad.
 */
package com.renmetor.calendar;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.renmetor.calendar.model.Holiday;
import com.renmetor.calendar.transport.HolidayRunner;
import com.renmetor.calendar.transport.HolidayTask;
import com.renmetor.calendar.utils.CalendarUtils;
import com.renmetor.calendar.utils.LunarCalendar;
import com.renmetor.calendar.utils.Utils;
import com.renmetor.launcher.T2LauncherApplication;
import com.altetro.alibs.aaf.ContextUtil;
import com.altetro.alibs.debug.Logx;

import java.util.Calendar;
import java.util.List;

public class GridViewFragment extends Fragment implements HolidayTask.HolidayCallBack
{
    /**
     * Window in milliseconds handed, together with mLastClickTime, to Utils.isFastDoubleClick
     * before a grid click is handled.
     */
    private static int TIME_OUT = 500;
    /**
     * Static, so it is shared by every instance of this fragment; it is set at creation and after
     * each accepted click.
     */
    private static long mLastClickTime; // 上一次按键时间

    /**
     * Added to the base month in each adapter constructor, which turns results above 12 or below 1
     * into a year change, so the offset can grow in either direction without limit.
     */
    private int mJumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
    private int mJumpYear = 0; // 滑动跨越一年，则增加或者减去一年,默认为0(即当前年)

    private CalendarViewAdapter mCalendarViewAdapter = null;
    private ViewFlipper mViewFlipper = null;
    private GridView mGridView = null;

    /**
     * Written by the adapter's getweek with the cell index of mACurrentDay in the shown month; if
     * that day number does not occur in the month, such as 31 in a 30-day month, the earlier value
     * is kept.
     */
    private int mCurrentFlag = -1; // 用于标记当天

    /**
     * Static and filled in onCreate, so every instance shares the most recently loaded array.
     */
    public static String[] mWeekArray;

    private TextView mSolarText;
    private TextView mLunarText;
    private TextView mWeekText;

    // 系统当前时间
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;
    // 显示的日期
    private int mACurrentYear;
    private int mACurrentMonth;
    private int mACurrentDay;
    private LunarCalendar mLunarCalendar = null;
    /**
     * True while the selection lies inside the shown month; onItemSelected clears it when the
     * selection crosses a month edge, and onKeyDown skips its own month switch while it is false.
     */
    private boolean mFlag = true;
    /**
     * Null until onHolidayLoad runs, and getView skips holiday icons while it is null.
     */
    public List<Holiday> mHolidayList;

    public interface OnItemPostListener {
        void onItemPost(String time);
    }

    public interface OnBGChangeListener{
        /**
         * mNeedToBGChange is -1 from onCreateView, 1 after moving to the next month and 2 after
         * moving to the previous one.
         */
        void onBGChange(int mCurrentMonth, int mNeedToBGChange);
    }
    private OnItemPostListener onItemPostListener;
    private OnBGChangeListener onBGChangeListener;
    public void setOnIemPostListener(OnItemPostListener listener){
        onItemPostListener = listener;
    }
    public void setOnBGChangeListener(OnBGChangeListener changeBgListener){
        onBGChangeListener = changeBgListener;
    }

    private Typeface mRobotThinTypeface;
    private Typeface mRobotLightTypeface;
    private HolidayRunner mRunner;
    private T2LauncherApplication mT2LauncherApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Main-thread disk and network access is only logged, but a leaked SQLite object kills the
        // process because of penaltyDeath; the VM policy applies to the whole process, not just
        // this fragment.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());

        // The application object must be a T2LauncherApplication, or this cast throws.
        mT2LauncherApplication = (T2LauncherApplication) getActivity().getApplication();

        mWeekArray = CalendarUtils.getWeekDayArr(getActivity());
        mCurrentYear = CalendarUtils.getSystemYear();
        mCurrentMonth = CalendarUtils.getSystemMonth();
        mCurrentDay = CalendarUtils.getSystemDay();
        mRobotThinTypeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");
        mRobotLightTypeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
        mRunner = new HolidayRunner(getActivity());
        // Results come back through onHolidayLoad, which checks for an adapter, so it works
        // whether it arrives before or after the first adapter exists.
        new HolidayTask(mRunner, this).execute();
        mLunarCalendar = new LunarCalendar(getActivity());
        // Starts the double-click window at creation time.
        mLastClickTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choosemonth, container,false);
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.calendar_flipper);
        // These header views are looked up in the activity rather than in the inflated layout, so
        // the activity's layout must already contain them when this view is created.
        mSolarText = (TextView)getActivity().findViewById(R.id.home_data);
        mSolarText.setTypeface(mRobotLightTypeface);
        mLunarText = (TextView)getActivity().findViewById(R.id.home_lunar_calendar);
        mWeekText = (TextView)getActivity().findViewById(R.id.home_week);
        mRightTopText = (TextView)view.findViewById(R.id.right_top_textView);
        mHomeDay = (TextView)getActivity().findViewById(R.id.home_day);
        mRightTopText.setTypeface(mRobotLightTypeface);
        // Must run before the adapter is attached, because it is what creates mGridView.
        generateGridView();
        // Building the adapter also sets mACurrentYear/Month/Day and mCurrentFlag, which the top
        // text and the selection below rely on.
        mCalendarViewAdapter = new CalendarViewAdapter(getActivity(),getActivity().getResources(), mJumpMonth, mJumpYear, mCurrentYear, mCurrentMonth, mCurrentDay,
                mLunarText, mSolarText, mWeekText);
        mGridView.setAdapter(mCalendarViewAdapter);
        mViewFlipper.addView(mGridView, 0);
        addTextToTopTextView(mRightTopText);
        // Selection restore order: a position handed back by the activity wins, then the last
        // clicked cell, and only otherwise today's cell, together with a background reset (-1) and
        // the lunar header shown unless the locale is English. Each flag is cleared once it has
        // been used.
        if(mGetBackP){
            mGridView.setSelection(mGetBackPosition);
            mGetBackP = false;
        }else if(mClickDatePosition){
            mGridView.setSelection(mClickDateP);
            mClickDatePosition = false;
        }else{
            mGridView.setSelection(mCurrentFlag);
            mGridView.setFocusableInTouchMode(true);
            mGridView.requestFocus();
            if(onBGChangeListener!=null){
                onBGChangeListener.onBGChange(mACurrentMonth, -1);
            }
            if (ContextUtil.isEnglish(getActivity())){
                mLunarText.setVisibility(View.INVISIBLE);
            }else{
                mLunarText.setVisibility(View.VISIBLE);
            }

        }
        return view;
    }
    private TextView mRightTopText;
    private TextView mHomeDay;
    public void addTextToTopTextView(TextView txt) {
        // Formats as year, a space, a dot, the month and a tab: year Y and month 7 give "Y .7"
        // followed by a tab; the month is not zero-padded.
        StringBuffer textDate = new StringBuffer();
        textDate.append(mACurrentYear)
                .append(" .").append(mACurrentMonth).append("\t");
        txt.setText(textDate);
    }

    private String mPostDate;

    /**
     * 创建月日历gridview并且给gridview设置选中和点击事件
     *
     */
    @SuppressWarnings("deprecation")
    private void generateGridView() {
        // Each call makes a new GridView with new listeners and re-registers the activity's select
        // listener; the caller must then attach an adapter and add the grid to the flipper.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);

        mGridView = new GridView(getActivity());
        mGridView.setNumColumns(7);
        mGridView.setGravity(Gravity.CENTER_VERTICAL);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The host activity must be a CalendarActivity, or this cast throws; its callback stores
        // the position to restore in mGetBackPosition.
        CalendarActivity loadingActivity = (CalendarActivity)getActivity();
        loadingActivity.setSelectItemListener(new CalendarActivity.OnItemSelectListener() {
            @Override
            public void selectItemSelect(int position) {
                mGetBackPosition = position;
            }
        });
        // Posted so it runs after the grid is attached; it repeats the restore order of
        // onCreateView, but the default selection of today runs only once per fragment because
        // mSelectPosition stays true afterwards.
        mGridView.post(new Runnable() {

            @Override
            public void run() {
                getGridViewFocus();
                if(mGetBackP){
                    mGridView.setSelection(mGetBackPosition);
                    mGetBackP = false;
                }else if(mClickDatePosition){
                    mGridView.setSelection(mClickDateP);
                    mClickDatePosition = false;
                }else{
                    if(!mSelectPosition){
                        mGridView.setSelection(mCurrentFlag);
                        mSelectPosition = true;
                    }
                }
            }

        });
        mGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
        	
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Moving the selection onto a leading cell of the previous month flips to that
                // month and selects its last day, and moving onto a trailing cell flips forward
                // and selects the first day. Only in-month positions update the header through
                // setCal, and a null view skips all of this.
                mPostPosition = position;
                if(view!=null){
                    if (position < mCalendarViewAdapter.getStartPositon()) {
                        mFlag = false;
                        switchToLastMonth();
                        // mCalendarViewAdapter and mGridView already refer to the new month here,
                        // so this selects the new month's last day.
                        mGridView.setSelection(mCalendarViewAdapter.getEndPosition());
                    }else if (position > mCalendarViewAdapter.getEndPosition()) {
                        mFlag = false;
                        switchToNextMonth();
                        mGridView.setSelection(mCalendarViewAdapter.getStartPositon());
                    }else {
                        mFlag = true;
                        mCalendarViewAdapter.setCal(position);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Clicks are ignored inside the double-click window and entirely under an English
                // locale; only a click that passes both checks updates the click time.
                boolean isFastDoubleClick = Utils.isFastDoubleClick(mLastClickTime, TIME_OUT);
                if(isFastDoubleClick){
                    return;
                }
                if(ContextUtil.isEnglish(getActivity())){
                    return;
                }
                mLastClickTime = System.currentTimeMillis();
                if(onItemPostListener!=null){
                    // Recorded before the range check, so onCreateView later restores even a click
                    // on a neighbouring month's cell; nothing is recorded when no listener is set.
                    mClickDateP =  position;
                    mClickDatePosition = true;
                     // 当且仅当在本月内才提交日期
                        if (onItemPostListener!=null&&position >= mCalendarViewAdapter.getStartPositon()&&position <= mCalendarViewAdapter.getEndPosition()) {
                            // setCal must run first because it writes mPostDate, the dot-joined
                            // year, month and day passed to the listener.
                            mCalendarViewAdapter.setCal(position);
                            onItemPostListener.onItemPost(mPostDate);
                        }
                }
            }

        });
        mGridView.setLayoutParams(params);
    }

    /**
     * 选择后一个月
     */
    public void switchToNextMonth() {
        // Limit of the supported range; the shown month stays unchanged and only a toast appears.
        if (mACurrentYear == 2049 && mACurrentMonth == 12) {
            Toast.makeText(getActivity(), R.string.date_out_of_range, Toast.LENGTH_LONG)
                    .show();
        }else{
            // Order matters: a new grid first, then the offset, then toMonth builds the adapter
            // from the updated offset.
            generateGridView();
            mJumpMonth++;
            toMonth(1);
            // When the new month starts in cell 0, its first day is pushed to the header here.
            if(mCalendarViewAdapter.getStartPositon() ==0){
                mFlag = true;
                mCalendarViewAdapter.setCal(0);
            }
        }
    }

    /**
     * 选择前一个月
     */
    public void switchToLastMonth() {
        if (mACurrentYear == 1901 && mACurrentMonth == 1) {
            Toast.makeText(getActivity(), R.string.date_out_of_range, Toast.LENGTH_LONG)
                    .show();
        }else{
            generateGridView();
            mJumpMonth--;
            toMonth(2);
        }
    }

    /**
     * animationFlag is passed on to onBGChange: 1 from switchToNextMonth and 2 from
     * switchToLastMonth. onBGChangeListener must be set before any month switch, because it is
     * called here without a null check.
     */
    private void toMonth(int animationFlag) {
        mCalendarViewAdapter = new CalendarViewAdapter(getActivity(),getResources(), mJumpMonth, mJumpYear, mCurrentYear,
                mCurrentMonth, mCurrentDay, mLunarText, mSolarText, mWeekText);
        mGridView.setAdapter(mCalendarViewAdapter);
        addTextToTopTextView(mRightTopText);
        // The new grid is added after the current one and shown, then the old one is removed,
        // leaving the flipper with the new grid at index 0.
        mViewFlipper.addView(mGridView, 1);
        mViewFlipper.showNext();
        mViewFlipper.removeViewAt(0);
        onBGChangeListener.onBGChange(mACurrentMonth, animationFlag);
    }

    /**
     * Makes the given date the new base: offsets are reset and mCurrent* overwritten, so later
     * month switches count from this date and getweek marks this day. Unlike toMonth, it calls
     * neither showNext nor onBGChange, and it writes the headers directly.
     */
    public void toSpecifiedDate(int year,int month,int day){
        mJumpMonth = 0;
        mJumpYear = 0;
        generateGridView();
        mCurrentYear = year;
        mCurrentMonth = month;
        mCurrentDay = day;
        mCalendarViewAdapter = new CalendarViewAdapter(getActivity(),getResources(), mJumpMonth, mJumpYear, mCurrentYear,
                mCurrentMonth, mCurrentDay, mLunarText, mSolarText, mWeekText);
        mGridView.setAdapter(mCalendarViewAdapter);
        addTextToTopTextView(mRightTopText);
        mViewFlipper.addView(mGridView, 0+1);
        mViewFlipper.removeViewAt(0);
        CalendarUtils.showDate(getActivity(), mSolarText, mLunarText, mWeekText, year, month, day);
        mHomeDay.setText(CalendarUtils.formatDate(day));
    }

    /**
     *
     * @param keyCode 键盘按键值
     * @param event keyMenu 按下动作
     * @return true 表示已经处理                    false 表示仍然未处理
     */
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Returns true for all four D-pad keys even when mFlag is false or the month does not
        // change, so those keys are always reported as handled; every other key returns false.
        boolean ret = true;
        Logx.d("GridViewFragment","======onKeyDown in ChoosemonthFragment, keyCode:"+keyCode);
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_UP:
            if(mFlag){
                switchToLastMonth();
                // After switchToLastMonth the adapter belongs to the new month, so its last day is
                // selected and shown; if the range limit stopped the switch, the current month's
                // last day is used instead.
                mGridView.setSelection(mCalendarViewAdapter.getEndPosition());
                mCalendarViewAdapter.setCal(mCalendarViewAdapter.getEndPosition());
            }
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            {
                if(mFlag){
                    // A month that starts in cell 0 stops DOWN and RIGHT here.
                    if(mCalendarViewAdapter.getStartPositon() ==0) break;
                    switchToNextMonth();
                    mGridView.setSelection(mCalendarViewAdapter.getStartPositon());
                    mCalendarViewAdapter.setCal(mCalendarViewAdapter.getStartPositon());
                }
            }
            break;
        default:
            ret = false;
            break;
        }
        return ret;
    }

    /**
     * Called from the posted runnable so that each new grid takes key focus for D-pad navigation.
     */
    private void getGridViewFocus(){
        mGridView.setFocusable(true);
        mGridView.setFocusableInTouchMode(true);
        mGridView.requestFocus();
    }


    /**
     * Holds one month page: the constructor works out the displayed year and month and stores them
     * in the fragment's mACurrent fields, getweek fills mDayNumber, and getView renders cells from
     * it. Cells 0 to mWeekOfDay-1 belong to the previous month, the next mDaysOfMonth cells to the
     * shown month, and the rest to the next month.
     */
    class CalendarViewAdapter extends BaseAdapter{
        // 返回某月的日期，以数字表示
        private String[] mDayNumber = new String[42];
        private Context mContext;
        private boolean mIsLeapyear = false; // 是否为闰年
        private int mDaysOfMonth = 0; // 某月的天数
        private int mWeekOfDay = 0; // 某月第一天为星期几
        private int mLastDaysOfMonth = 0; // 上一个月的总天数
        private TextView mTextViewSolar;
        private TextView mTextViewLunar;
        private RelativeLayout mLayoutItem;
        int mNextMonthFirst = 1;

        public CalendarViewAdapter(Context context,Resources rs, int jumpMonth, int jumpYear,
                                   int year_c, int month_c, int day_c, TextView home_lunar_calendar, TextView home_data, TextView home_week) {
            mContext = context;
            // 得到当前的年份
            int StepYear = year_c + jumpYear;
            int StepMonth = month_c + jumpMonth;
            // Positive sums: a multiple of 12 means December of the year before the quotient,
            // otherwise the remainder is the month. With month_c 11, jump 1 gives 12, so year_c +
            // 1 - 1 and month 12; jump 2 gives 13, so year_c + 1 and month 1.
            if (StepMonth > 0) {
                // 往下一个月滑动
                if (StepMonth % 12 == 0) {
                    StepYear = year_c + StepMonth / 12 - 1;
                    StepMonth = 12;
                } else {
                    StepYear = year_c + StepMonth / 12;
                    StepMonth = StepMonth % 12;
                }
            } else {
                // 往上一个月滑动
                StepYear = year_c - 1 + StepMonth / 12;
                // Zero or negative sums: Java's remainder keeps the sign, so adding 12 maps it
                // into 1 to 12, and the integer quotient rounds toward zero, hence the extra -1.
                // With month_c 1, jump -1 gives 0, so year_c - 1 and month 12; jump -13 gives -12,
                // so year_c - 2 and month 12.
                StepMonth = StepMonth % 12 + 12;
                if (StepMonth % 12 == 0) {
                }
            }
            // These writes reach the enclosing fragment, so constructing any adapter changes the
            // fragment's shown month even before the adapter is attached.
            mACurrentYear = StepYear;
            mACurrentMonth = StepMonth;
            mACurrentDay = day_c;
            getCalendar(mACurrentYear, mACurrentMonth);
        }

        /**
         * Sets the four month values that getweek reads, so it must finish them before calling
         * getweek; the previous month's length uses this year's leap flag.
         */
        public void getCalendar(int year, int month) {
            mIsLeapyear = CalendarUtils.isLeapYear(year); // 是否为闰年
            mDaysOfMonth = CalendarUtils.getDaysOfMonth(mIsLeapyear, month); // 某月的总天数
            mWeekOfDay = CalendarUtils.getWeekdayOfMonth(year, month); // 某月第一天为星期几
            mLastDaysOfMonth = CalendarUtils.getDaysOfMonth(mIsLeapyear,
                    CalendarUtils.getPrevMonth(month)); // 上一个月的总天数
            getweek(year, month);
        }

        private void getweek(int year, int month) {
            int j = 1;
            String lunarDay;
            for (int i = 0; i < mDayNumber.length; i++) {
                if (i < mWeekOfDay) { // 前一个月
                    // Leading cells count up to the previous month's last day: with mWeekOfDay 3
                    // and a 30-day previous month, temp is 28 and cells 0 to 2 hold 28, 29 and 30.
                    int temp = mLastDaysOfMonth - mWeekOfDay + 1;
                    // 获取阴历日期
                    lunarDay = mLunarCalendar.getLunarDate(year, month - 1, temp + i, false);
                    mDayNumber[i] = (temp + i) + "." + lunarDay;
                } else if (i < mDaysOfMonth + mWeekOfDay) { // 本月
                    String day = String.valueOf(i - mWeekOfDay + 1);// 得到的日期
                    lunarDay = mLunarCalendar.getLunarDate(year, month, i - mWeekOfDay + 1, false);
                    if(month==9&&Integer.parseInt(day)==19&&year>=2011){ // 2011年起的9月19日显示纪念日名称
                        mDayNumber[i] = i - mWeekOfDay + 1 + "." + mContext.getResources().getString(R.string.first_memorial_day);
                    }else{
                        mDayNumber[i] =  i - mWeekOfDay + 1 + "." + lunarDay;
                    }

                    //对于当前月才去标记当前日期
                    if (mACurrentYear == year && mACurrentMonth == month
                            && mACurrentDay == Integer.parseInt(day)) {
                        // 标记当前日期
                        mCurrentFlag = i;
                    }
                } else { // 下一个月
                    // j counts the trailing cells from 1, so the first cell after the month's last
                    // day shows 1.
                    lunarDay = mLunarCalendar.getLunarDate(year, month + 1, j, false);
                    mDayNumber[i] = j + "." + lunarDay;
                    j++;
                }
            }
        }

        @Override
        public int getCount() {
            // Always 42 cells, six weeks, whatever the month's length.
            return mDayNumber.length;
        }

        @Override
        public Object getItem(int position) {
            return mDayNumber[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.home_item, null);
            }
            // 每次都从当前的item中取控件，避免复用的item写到别的item上
            mLayoutItem = (RelativeLayout)convertView.findViewById(R.id.home_item);
            mTextViewSolar = (TextView)convertView.findViewById(R.id.home_item_solar_tv);
            mTextViewSolar.setTypeface(mRobotLightTypeface);
            mTextViewLunar = (TextView)convertView.findViewById(R.id.home_item_lunar_tv);
            // Index 0 is the solar day and index 1 the label; the label must be non-empty, because
            // String.split drops trailing empty strings and index 1 would not exist.
            String solar = mDayNumber[position].split("\\.")[0];
            String lunar = mDayNumber[position].split("\\.")[1];
            mTextViewSolar.setText(solar);
            mTextViewLunar.setText(lunar);
            // Columns 0 and 6 get the weekend colour.
            if (position % 7 == 0 || position % 7 == 6) {
                mTextViewSolar.setTextColor(mContext.getResources().getColor(R.color.week_title_sunday_text_color_home));
            }
            //当前需要显示的月之前的月的日期item
            if (position < mWeekOfDay) {
                mTextViewSolar.setAlpha(0.6f);
                mTextViewLunar.setAlpha(0.6f);
                mLayoutItem.setAlpha(0.6f);
                int temp = mLastDaysOfMonth - mWeekOfDay + 1 + position; // this cell's day
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, mACurrentYear);
                // Calendar.MONTH is zero-based, so mACurrentMonth-2 is the previous month; the
                // default lenient Calendar turns -1 for January into December of the year before.
                cal.set(Calendar.MONTH, mACurrentMonth-2);
                cal.set(Calendar.DAY_OF_MONTH, temp);					
                if (mLunarCalendar.isSolarterms(cal)) {
                    mTextViewLunar.setTextColor(mContext.getResources().getColor(R.color.regular_divider_color));
                }
                if (mLunarCalendar.isHoliday(mACurrentYear, mACurrentMonth-1, temp) && LunarCalendar.containsHoliday(mTextViewLunar.getText().toString())) {
                    mTextViewLunar.setTextColor(mContext.getResources().getColor(R.color.red));
                }
            } else if (position < mDaysOfMonth + mWeekOfDay) {//需要显示的日期
                // 获取日期
                String day = String.valueOf(position - mWeekOfDay + 1);
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, mACurrentYear);
                cal.set(Calendar.MONTH, mACurrentMonth-1);
                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                if (mLunarCalendar.isSolarterms(cal)) {
                    // 判断是否为节气日期
                    mTextViewLunar.setTextColor(mContext.getResources().getColor(R.color.regular_divider_color));
                }
                if (mLunarCalendar.isHoliday(mACurrentYear, mACurrentMonth, Integer.parseInt(day))) {
                    // 判断是否为节假日
                    mTextViewLunar.setTextColor(mContext.getResources().getColor(R.color.red));
                }
                // Holidays are matched on exact year, month and day. Icons 1, 2 and 3 choose the
                // drawable of the home_holiday image, icon 3 also replaces the lunar label with
                // the holiday's name when it is non-empty, and other icon values change nothing. A
                // later list entry for the same day overrides an earlier one.
                if (mHolidayList != null) {
                    for (int i = 0; i < mHolidayList.size(); i++) {
                        int specialYear = mHolidayList.get(i).getYear();
                        int specialMonth = mHolidayList.get(i).getMonth();
                        int specialDay = mHolidayList.get(i).getDay();

                        if (specialYear == mACurrentYear && specialMonth == mACurrentMonth&&specialDay == Integer.parseInt(day)) {
                            switch (mHolidayList.get(i).getIcon()) {
                                case 1:
                                    ((ImageView) convertView.findViewById(R.id.home_holiday))
                                            .setBackgroundResource(R.drawable.today);
                                    break;
                                
                                case 2:
                                    ((ImageView) convertView.findViewById(R.id.home_holiday))
                                            .setBackgroundResource(R.drawable.holiday);
                                    break;
                                
                                case 3:
                                    ((ImageView) convertView.findViewById(R.id.home_holiday))
                                            .setBackgroundResource(R.drawable.rest);
                                    String holidayName = mHolidayList.get(i).getName();
                                    if (holidayName == null || holidayName.equals("")) {
                                        break;
                                    } else {
                                        mTextViewLunar.setText(holidayName);
                                    }
                                    break;
                            }
                        }
                    }
                }
                // In-month cells go back to full opacity, since a recycled view may still carry
                // the dimmed alpha of an outside cell.
                mTextViewSolar.setAlpha(1f);
                mTextViewLunar.setAlpha(1f);
                mLayoutItem.setAlpha(1f);
            } else {
                // this cell's day of the next month (getView runs more than once per cell)
                mNextMonthFirst = position - mDaysOfMonth - mWeekOfDay + 1;
                mTextViewSolar.setAlpha(0.7f);
                mTextViewLunar.setAlpha(0.7f);
                mLayoutItem.setAlpha(0.7f);
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, mACurrentYear);
                // A zero-based MONTH equal to the one-based mACurrentMonth is the next month; for
                // December, 12 rolls over to January of the next year.
                cal.set(Calendar.MONTH, mACurrentMonth);
                cal.set(Calendar.DAY_OF_MONTH, mNextMonthFirst);
                if (mLunarCalendar.isSolarterms(cal)) {
                    mTextViewLunar.setTextColor(mContext.getResources().getColor(R.color.regular_divider_color));
                }
                if (mLunarCalendar.isHoliday(mACurrentYear, mACurrentMonth + 1, mNextMonthFirst)) {
                    mTextViewLunar.setTextColor(mContext.getResources().getColor(R.color.red));
                }
            }
            // Only an in-month cell can match, since leading cells give 0 or less and trailing
            // cells exceed the month's length; it compares against the system date, not
            // mACurrentDay.
            if (position - mWeekOfDay + 1 == CalendarUtils.getSystemDay() && CalendarUtils.getSystemMonth() == mACurrentMonth && CalendarUtils.getSystemYear() == mACurrentYear) {
                convertView.findViewById(R.id.home_item).setBackgroundResource(R.drawable.home_today_focus); // 标记当前日期
            }
            String trimLunar = mTextViewLunar.getText().toString().replace("正", "一");
            mTextViewLunar.setText(trimLunar);
            // Under an English locale the lunar line is hidden in every cell.
            if (ContextUtil.isEnglish(getActivity())) {
                mTextViewLunar.setVisibility(View.GONE);
            } else {
                mTextViewLunar.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /***
         * 用于显示当前日期
         */
        public void setCal(int position){
            // The year and month always come from mACurrentYear/Month, so the position must lie in
            // the shown month; each caller here passes a position between getStartPositon and
            // getEndPosition.
            int mSpYear = mACurrentYear;
            int mSpMonth = mACurrentMonth;
            int mSpDay = Integer.parseInt(getDateByClickItem(position).split("\\.")[0]);
            StringBuilder mSpecifyDate = new StringBuilder();
            mSpecifyDate.append(CalendarUtils.formatDate(mSpYear))
            .append(".").append(CalendarUtils.formatDate(mSpMonth))
            .append(".").append(CalendarUtils.formatDate(mSpDay));
            // Stored for the click handler, which passes it to onItemPost right after this call.
            mPostDate = mSpecifyDate.toString();
            CalendarUtils.showDate(getActivity(), mSolarText, mLunarText, mWeekText, mSpYear, mSpMonth,mSpDay);
            mHomeDay.setText(CalendarUtils.formatDate(mSpDay));
        }

        /**
         * 点击每一个item时返回item中的日期
         * @param position
         * @return
         */
        public String getDateByClickItem(int position) {
            return mDayNumber[position];
        }
        /**
         * 在点击gridView时，得到这个月中第一天的位置
         * @return
         */
        public int getStartPositon() {
            // Index of the first in-month cell, which is mWeekOfDay.
            return mWeekOfDay;
        }

        /**
         * 在点击gridView时，得到这个月中最后一天的位置
         * @return
         */
        public int getEndPosition() {
            // With mWeekOfDay 3 and 31 days, the last day sits in cell 33; any result above 36 is
            // clamped to 36.
            int endPosition = mWeekOfDay + mDaysOfMonth - 1;
            if(endPosition <= 36){
                return mWeekOfDay + mDaysOfMonth - 1;
            }else{
                return 36;}
        }
    }

    @Override
    public void onHolidayLoad(){
        // Refreshes only the current adapter; adapters built later read mHolidayList directly in
        // getView.
        mHolidayList = mRunner.getHolidayList();
        if(mCalendarViewAdapter != null){
            mCalendarViewAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Restore state: mSelectPosition marks that today's cell was selected once, mClickDateP and
     * mClickDatePosition hold the last clicked cell, mGetBackP enables restoring mGetBackPosition,
     * and mPostPosition is the last position reported by onItemSelected.
     */
    public boolean mSelectPosition;
    public int mPostPosition;
    public boolean mClickDatePosition;
    public int mClickDateP;
    public boolean mGetBackP;
    private int mGetBackPosition;
}
