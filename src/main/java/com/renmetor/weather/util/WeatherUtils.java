/*
 * Static helpers that turn dates into epoch milliseconds and display strings, decide day or night
 * from an hour, and check whether a WeatherInfo matches the location stored in ConfigManager.
 * getWeekDayIndex feeds formatWeekDay, and getDateString joins the weekday name with the month and
 * day from getMonth and getDayOfMonth. All calendar work uses the device's default time zone.
 */
package com.renmetor.weather.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.renmetor.weather.R;
import com.renmetor.weather.model.ConfigManager;
import com.renmetor.weather.model.WeatherInfo;
import com.altetro.alibs.debug.Logx;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WeatherUtils {

    /**
     * Parses text of the form year 年 month 月 day 日 into milliseconds at local midnight. It returns
     * 0 for empty text, for markers that are missing or out of order, for no characters before 年,
     * or for a non-numeric part, so 0 also means failure.
     */
    public static long formatDate(String date){
        long time = 0;
        if (!TextUtils.isEmpty(date)) {
            int index_year = date.indexOf("年");
            int index_month = date.indexOf("月");
            int index_day = date.indexOf("日");
            if (index_year > 0 && index_year < index_month && index_month < index_day) {
                try {
                    int year = Integer.valueOf(date.substring(0, index_year));
                    int month = Integer.valueOf(date.substring(index_year + 1, index_month));
                    int day = Integer.valueOf(date.substring(index_month + 1, index_day));

                    // Calendar months are zero-based, so month 5 in the text becomes 4 here.
                    Calendar c = new GregorianCalendar(year, month - 1, day);
                    time = c.getTimeInMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return time;

    }

    public static String formatDate(long time) {
        return DateFormat.format("yyyy-MM-dd", new Date(time)).toString();
    }

    public static int getMonth(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Adds 1 because Calendar.MONTH is zero-based, giving 1 to 12.
        return c.get(Calendar.MONTH) + 1;
    }

    public static int getDayOfMonth(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public static int getWeekDayIndex(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Returns 1 for Sunday up to 7 for Saturday, the index formatWeekDay expects.
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public static String getDateString(Context context, long time) {
        StringBuilder date = new StringBuilder();
        int index = getWeekDayIndex(time);
        date.append(formatWeekDay(context, index)).append("(")
                .append(context.getResources().getString(R.string.weather_chinese_date_format,
                        String.valueOf(getMonth(time)), String.valueOf(getDayOfMonth(time)))).append(")");
        return date.toString();
    }

    public static String formatWeekDay(Context context, int index) {
        String[] weekDays = context.getResources().getStringArray(R.array.weather_week_day);
        // Shifts the 1-based index to 0-based; with a seven-entry array, 1 (Sunday) reads entry 0
        // and 7 reads entry 6.
        int i = (index - 1) % weekDays.length;
        return weekDays[i];
    }

    public static String formatTemperature(String temp){
        return temp;
    }

    /**
     * 判断是否为夜晚
     */
    public static boolean isNight(int hour){
        // Accepts 0 to 24 inclusive; hours 0 through 6 and 18 through 24 all return true.
        if(hour < 0 || hour > 24){
            throw new IllegalArgumentException();
        }
        //暂时以6点至18点为白天，其他为夜晚
        if(hour >= 18 || hour <= 6)
            return true;
        else
            return false;
    }

    /**
     * 判断天气是否为设置天气
     */
    public static boolean isValidWeatherInfo(Context context,WeatherInfo data) {
        boolean isValid= false;
        String province = ConfigManager.getInstance(context).getProvince();
        String city = ConfigManager.getInstance(context).getCity();
        String cityHeader = ConfigManager.getInstance(context).getCityHeader();
        String area = ConfigManager.getInstance(context).getArea();
        if (data != null) {
            // With no location set at all, any non-null data is accepted.
            if (city == null && cityHeader == null && area == null
                    && province == null) {
                Logx.d("WeatherUtils","=== the city in the settings is null, load the default weather information");
                isValid= true;
            } else {
                // Otherwise the data is valid when any stored area, city, city header or province
                // equals the data's city name.
                if ((area != null && area.equals(data.getCity()))
                        || (city != null && city.equals(data.getCity()))
                        || (cityHeader != null && cityHeader.equals(data.getCity()))
                        || (province != null && province.equals(data.getCity())))
                    isValid= true;
            }
        }
        return isValid;
    }
}
