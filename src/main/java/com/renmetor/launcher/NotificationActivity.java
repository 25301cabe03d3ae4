/*
 * Shows a full-screen panel with today's date, day of week and current weather over a blurred
 * background, with the calendar and weather areas clickable to open their activities. The
 * background comes from the launching intent's bitmap, else from an image read from the launcher
 * settings provider, else from a built-in drawable. Weather is read from ConfigManager on each
 * onResume; its icon is decoded on a worker thread and set on the main thread through mHandler.
 * The date is refreshed on resume and whenever the date-changed receiver fires, which is
 * registered in onResume and unregistered in onPause.
 */
package com.renmetor.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.widget.LetvFocusView;
import com.renmetor.launcher.util.AppUtilFromResource;
import com.renmetor.launcher.widget.ThinTextView;
import com.renmetor.weather.model.ConfigManager;
import com.renmetor.weather.model.WeatherInfo;
import com.renmetor.weather.util.IconManager;
import com.renmetor.weather.util.LocalImageLoader;
import com.renmetor.weather.util.WeatherUtils;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.utils.LunarCalendar;

import java.util.Calendar;

import org.json.JSONObject;

public class NotificationActivity extends Activity implements View.OnFocusChangeListener {

    /**
     * Intent extra key under which a caller may pass the background Bitmap.
     */
    public static String EXTRA_BLUR_BACKGROUND = "background";

    private TextView mDateGregorian;
    private TextView mDayofWeek;
    private LinearLayout mLayoutCalendar;

    private ImageView mWeatherIcon;
    private TextView mWeatherCity;
    private ThinTextView mWeatherDegree;
    private TextView mWeatherDetail;
    private LinearLayout mLayoutNoWeather;
    private LinearLayout mLayoutWeather;
    private LinearLayout mNotificationLayoutWeather;
    private TextView mWeatherDegreeUnit;
    private LetvFocusView mFocusView;

    private boolean isFirstSelect = true;
    /**
     * Only refreshes the date text; it is registered only between onResume and onPause.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDate();
        }
    };
    /**
     * Created on the main thread, so tasks posted from the icon thread run where views may be
     * touched.
     */
    private Handler mHandler = new Handler();
    /**
     * Provider row whose "attach" column holds the fallback background image.
     */
    final Uri LAUNCHER_SETTING_URI = Uri
            .parse("content://com.stv.launcher.setting/setting_table/?notify=true");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blur_screen_letv);

        // A bitmap passed by the caller takes priority over every other source.
        Bitmap blurBitmap = (Bitmap) getIntent().getParcelableExtra(EXTRA_BLUR_BACKGROUND);
        if (blurBitmap != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable(blurBitmap));
        } else {
            blurBitmap = getLocalBlurBg();
            if (blurBitmap != null) {
                getWindow().setBackgroundDrawable(new BitmapDrawable(blurBitmap));
            } else {
                // Used when the system theme is on or no stored image could be read and decoded.
                getWindow().setBackgroundDrawableResource(
                        com.letv.R.drawable.screen_full_background_letv);
            }
        }

        mWeatherCity = (TextView) findViewById(R.id.weather_city);
        mWeatherIcon = (ImageView) findViewById(R.id.weather_icon);
        mWeatherDetail = (TextView) findViewById(R.id.weather_condition);
        mWeatherDegree = (ThinTextView) findViewById(R.id.weather_temperature);
        mDateGregorian = (TextView) findViewById(R.id.time_date);
        mLayoutNoWeather = (LinearLayout) findViewById(R.id.layout_no_weather);
        mLayoutWeather = (LinearLayout) findViewById(R.id.layout_weather);
        mWeatherDegreeUnit = (TextView) findViewById(R.id.weather_temperature_unit);
        mLayoutCalendar = (LinearLayout) findViewById(R.id.layout_calendar);
        mFocusView = (LetvFocusView) findViewById(R.id.letv_focus_view);

        mLayoutCalendar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the calendar by explicit component; if it is missing the exception is only
                // printed and the panel stays open.
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.renmetor.launcher", "com.renmetor.calendar.CalendarActivity");
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }
            }
        });
        mNotificationLayoutWeather = (LinearLayout) findViewById(R.id.layout_weather_right);
        mNotificationLayoutWeather.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.renmetor.launcher", "com.renmetor.weather.WeatherActivity");
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }

            }
        });
        mDayofWeek = (TextView) findViewById(R.id.time_week);
        // Both clickable areas share onFocusChange, so the focus highlight follows whichever one
        // changes focus.
        mLayoutCalendar.setOnFocusChangeListener(this);
        mNotificationLayoutWeather.setOnFocusChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Weather is reloaded on every resume, so returning from the weather screen shows current
        // stored data.
        updateWeatherData();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        // Registered here and unregistered in onPause, so the receiver only runs while the panel
        // is in front.
        registerReceiver(mBroadcastReceiver, filter);
        refreshDate();
    }

    private void updateWeatherData() {
        String weatherData = ConfigManager.getInstance(this).loadWeatherInfo();
        // Stays false unless valid info with a current day is found; the check after the try then
        // shows the no-weather layout in every other case, including a parse exception.
        boolean hasWeather = false;
        try {
            WeatherInfo info = null;
            // An empty stored string leaves info null, which is then passed to the validity check.
            if (!TextUtils.isEmpty(weatherData)) {
                JSONObject jsonObj = new JSONObject(weatherData);
                info = WeatherInfo.createWeatherInfo(jsonObj);
            }
            String city = ConfigManager.getInstance(this).getCityHeader();
            if (WeatherUtils.isValidWeatherInfo(this, info)) {
                WeatherInfo.DayInfo dayInfo = info.getCurrentDay();
                if (dayInfo != null) {
                    hasWeather = true;
                    // A city header from ConfigManager, when set, replaces the city named in the
                    // weather data.
                    mWeatherCity.setText(TextUtils.isEmpty(city) ? info.getCity() : city);
                    // When the temperature text equals the fahrenheit string resource, only its
                    // character at index 1 is shown and the unit view is hidden; otherwise the
                    // whole text is shown beside the visible unit.
                    if (getString(R.string.fahrenheit).equals(info.getCurrentTemperature())) {
                        mWeatherDegree.setText(info.getCurrentTemperature().substring(1, 2));
                        mWeatherDegreeUnit.setVisibility(View.INVISIBLE);
                    } else {
                        mWeatherDegree.setText(info.getCurrentTemperature());
                        mWeatherDegreeUnit.setVisibility(View.VISIBLE);
                    }
                    // Final copies so the worker thread can use them.
                    final LocalImageLoader loader = LocalImageLoader.getInstance();
                    final WeatherInfo.DayInfo currentDay = dayInfo;
                    // 在后台线程加载天气图标，再回到主线程显示
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                           // Picks the day or night icon from the current hour; the synchronous
                           // load runs here, off the main thread.
                           final BitmapDrawable icon = loader.loadImageSync(NotificationActivity.this,
                                    IconManager.getInstance(NotificationActivity.this).getWeatherIcon(
                                            currentDay.getImageTitle(NotificationActivity.this),
                                            WeatherUtils.isNight(WeatherInfo.getCurrentHour())), false);
                            // Views may only be changed on the main thread, so the loaded icon is
                            // posted back.
                            mHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    mWeatherIcon.setImageDrawable(icon);
                                }
                            });
                        }
                    }).start();
                    
                    // The layouts are switched right away; the icon appears later, when the worker
                    // finishes.
                    mLayoutNoWeather.setVisibility(View.GONE);
                    mLayoutWeather.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
            hasWeather = false;
        }

        if (!hasWeather) {
            mLayoutNoWeather.setVisibility(View.VISIBLE);
            mLayoutWeather.setVisibility(View.GONE);
        }
    }

    private Bitmap getLocalBlurBg() {
        Bitmap bitmap = null;
        // With the system theme enabled no stored image is used and null is returned.
        if (!useSystemTheme()) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(LAUNCHER_SETTING_URI, null, null, null,
                        null);
                byte[] bgByte = null;
                if (cursor != null) {
                    // Only the first row is read.
                    if (cursor.moveToNext()) {
                        bgByte = cursor.getBlob(cursor.getColumnIndex("attach"));
                    }
                    if (bgByte != null) {
                        Bitmap tempBitmap = BitmapFactory.decodeByteArray(bgByte, 0,
                                bgByte.length);
                        if (tempBitmap != null) {
                            // 缩放到 1920x1080
                            Matrix matrix = new Matrix();
                            // Scales each axis separately to exactly 1920x1080, so the aspect
                            // ratio is not kept: a 960x540 image gets factors 2 and 2, a 1280x1024
                            // image 1.5 and about 1.05.
                            matrix.postScale(1920f / tempBitmap.getWidth(),
                                    1080f / tempBitmap.getHeight());
                            bitmap = Bitmap.createBitmap(tempBitmap, 0, 0,
                                    tempBitmap.getWidth(), tempBitmap.getHeight(), matrix,
                                    true);
                            // createBitmap can return the source itself when no change is needed,
                            // so the original is recycled only when a new bitmap was made.
                            if (bitmap != tempBitmap) {
                                tempBitmap.recycle();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is logged and leaves bitmap null, so the caller falls back to the
                // built-in drawable.
                Logx.d("NotificationActivity", "getLocalBlurBg error " + e);
            } finally {
                // Closed on every path, including after an exception.
                if (cursor != null) {
                    cursor.close();
                }

            }

        }

        return bitmap;
    }

    public static boolean useSystemTheme() {
        // An unset property defaults to "0", meaning disabled; any non-zero integer enables it.
        int mUseSystemTheme = Integer.parseInt(SystemProperties.get("persist.sys.letvtheme.enable",
                "0"));
        return (mUseSystemTheme != 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the slide-down exit animation applies to this closing panel.
        overridePendingTransition(-1, R.anim.notification_slide_down_exit);
    }

    private void refreshDate() {
        // The system's date format; without one the lunar date is shown.
        String dateFormat = Settings.System.getString(getContentResolver(), Settings.System.DATE_FORMAT);

        if (TextUtils.isEmpty(dateFormat)) {
            mDateGregorian.setText(LunarCalendar.getToday());
        } else {
            mDateGregorian.setText(DateFormat.format(dateFormat, Calendar.getInstance()));
        }
        mDayofWeek.setText(AppUtilFromResource.getDayOfWeek(this));
    }

    @Override
    public void onFocusChange(View view, boolean arg1) {
        // Runs both when focus is gained and when it is lost; the highlight is anchored to the
        // reporting view and shown either way.
        mFocusView.setAnthorView(view);
        mFocusView.setVisibility(View.VISIBLE);
    }
}
