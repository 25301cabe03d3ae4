package com.altetro.jlibs.utils;

import com.renmetor.calendar.utils.Lunar;
import com.renmetor.calendar.utils.LunarSolar;
import com.renmetor.calendar.utils.Solar;

import java.util.Calendar;

/**
 * Chinese lunar date of the current day, worked out by the calendar app's LunarSolar and its
 * table (solar dates from 1900-01-31 to 2051-02-10).
 */
public class LunarCalendar {

    private static final String[] MONTH_NAMES = {
            "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"
    };

    private static final String[] DAY_NAMES = {
            "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"
    };

    /**
     * Today's lunar date, for example "农历腊月初八" or "农历闰六月十五". A day outside the table
     * gives an empty string.
     */
    public static String getToday() {
        Calendar now = Calendar.getInstance();
        Solar solar = new Solar();
        solar.solarYear = now.get(Calendar.YEAR);
        solar.solarMonth = now.get(Calendar.MONTH) + 1;
        solar.solarDay = now.get(Calendar.DAY_OF_MONTH);
        Lunar lunar;
        try {
            lunar = LunarSolar.SolarToLunar(solar);
        } catch (IllegalArgumentException e) {
            return "";
        }
        return "农历" + (lunar.isleap ? "闰" : "") + MONTH_NAMES[lunar.lunarMonth - 1] + "月"
                + DAY_NAMES[lunar.lunarDay - 1];
    }
}
