package com.renmetor.calendar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class LunarSolarTest {

    private static Solar solar(int year, int month, int day) {
        Solar solar = new Solar();
        solar.solarYear = year;
        solar.solarMonth = month;
        solar.solarDay = day;
        return solar;
    }

    private static Lunar lunar(int year, int month, int day, boolean leap) {
        Lunar lunar = new Lunar();
        lunar.lunarYear = year;
        lunar.lunarMonth = month;
        lunar.lunarDay = day;
        lunar.isleap = leap;
        return lunar;
    }

    private static void assertSolar(int year, int month, int day, Solar solar) {
        assertEquals(year + "-" + month + "-" + day,
                solar.solarYear + "-" + solar.solarMonth + "-" + solar.solarDay);
    }

    @Test
    public void newYears() {
        assertSolar(2025, 1, 29, LunarSolar.LunarToSolar(lunar(2025, 1, 1, false)));
        assertSolar(2026, 2, 17, LunarSolar.LunarToSolar(lunar(2026, 1, 1, false)));
        assertSolar(1901, 2, 19, LunarSolar.LunarToSolar(lunar(1901, 1, 1, false)));
        Lunar eve = LunarSolar.SolarToLunar(solar(2026, 2, 16));
        assertEquals(2025, eve.lunarYear);
        assertEquals(12, eve.lunarMonth);
        assertEquals(29, eve.lunarDay);
    }

    @Test
    public void leapMonths() {
        assertEquals(6, LunarSolar.leapMonth(2025));
        assertEquals(0, LunarSolar.leapMonth(2026));
        assertEquals(11, LunarSolar.leapMonth(2033));
        Lunar leap = LunarSolar.SolarToLunar(solar(2025, 7, 25));
        assertEquals(6, leap.lunarMonth);
        assertEquals(1, leap.lunarDay);
        assertTrue(leap.isleap);
        assertSolar(2025, 7, 25, LunarSolar.LunarToSolar(lunar(2025, 6, 1, true)));
        assertSolar(2025, 6, 25, LunarSolar.LunarToSolar(lunar(2025, 6, 1, false)));
        // no leap month of that number: the ordinary month
        assertSolar(2026, 2, 17, LunarSolar.LunarToSolar(lunar(2026, 1, 1, true)));
    }

    @Test
    public void everyDayRoundTrips() {
        GregorianCalendar day = new GregorianCalendar(1900, Calendar.JANUARY, 31);
        Lunar previous = null;
        while (day.get(Calendar.YEAR) < 2051 || day.get(Calendar.DAY_OF_YEAR) <= 41) {
            Solar solar = solar(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                    day.get(Calendar.DAY_OF_MONTH));
            Lunar lunar = LunarSolar.SolarToLunar(solar);
            Solar back = LunarSolar.LunarToSolar(lunar);
            assertSolar(solar.solarYear, solar.solarMonth, solar.solarDay, back);
            if (previous != null && lunar.lunarDay == 1) {
                int days = LunarSolar.monthDays(previous.lunarYear, previous.lunarMonth, previous.isleap);
                assertEquals(days, previous.lunarDay);
            } else if (previous != null) {
                assertEquals(previous.lunarDay + 1, lunar.lunarDay);
            }
            previous = lunar;
            day.add(Calendar.DATE, 1);
        }
        assertSolar(2051, 2, 10, LunarSolar.LunarToSolar(lunar(2050, 12, 29, false)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void beforeTheTable() {
        LunarSolar.SolarToLunar(solar(1900, 1, 30));
    }

    @Test
    public void monthLengths() {
        assertEquals(30, ChineseCalendar.getLunarDaysOfMonth(2025, 1));
        assertEquals(29, ChineseCalendar.getLunarDaysOfMonth(2025, 2));
        assertEquals(0, ChineseCalendar.getLunarDaysOfMonth(2051, 1));
        assertEquals(29, ChineseCalendar.getSolarDaysOfMonthInYear(2024, 2));
        assertEquals(28, ChineseCalendar.getSolarDaysOfMonthInYear(1900, 2));
    }

    @Test
    public void texts() {
        LunarCalendar calendar = new LunarCalendar(null);
        assertEquals("闰六月", calendar.getLunarDate(2025, 7, 25, false));
        assertEquals("中秋节", calendar.getLunarDate(2025, 10, 6, false));
        assertEquals("甲子", LunarCalendar.cyclical(1984));
        // month 13 is January of the next year
        assertEquals("元旦", calendar.getLunarDate(2025, 13, 1, false));
        assertEquals("冬月", calendar.getChineseMonth());
        assertTrue(calendar.isHoliday(2026, 4, 5));
        assertFalse(calendar.isHoliday(2025, 12, 21));
        assertEquals("", calendar.getLunarDate(1900, 1, 1, false));
    }
}
