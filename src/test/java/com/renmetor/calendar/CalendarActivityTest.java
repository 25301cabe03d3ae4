/*
 * Robolectric tests of CalendarActivity driven like a TV remote: touch mode is off, key events go
 * through the focused window's ViewRootImpl, and the main looper is idled after each key. setUp
 * serves a holiday on the 10th of the current month and almanac entries for today and tomorrow
 * from a StubServer folder, then launches the activity. Tests check the month grid (solar and
 * lunar text, terms, holidays, today and days from neighbouring months), the date chooser in solar
 * and lunar modes and its upper year limit, the almanac page and its failure message, and a menu
 * that closes itself after thirty seconds. Expected dates come from the real clock unless a test
 * fixes them.
 */
package com.renmetor.calendar;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static com.renmetor.weather.WeatherTestSupport.waitUntil;
import static com.renmetor.weather.WeatherTestSupport.write;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.renmetor.calendar.utils.*;
import java.io.*;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.rules.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.*;
import org.robolectric.shadows.*;
import stubserver.StubServer;

/** The calendar as a TV remote drives it: no touch mode, keys through the window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "zh-rCN-w1280dp-h720dp-land")
public class CalendarActivityTest {

    /**
     * Twenty-four two-character names; the term check only needs each marked cell's text to occur
     * in this string.
     */
    private static final String TERMS = "小寒大寒立春雨水惊蛰春分清明谷雨立夏小满芒种夏至小暑大暑立秋处暑白露秋分寒露霜降立冬小雪大雪冬至";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The real current date when the test is created; expected values derive from it, so the tests
     * hold in any month they run.
     */
    private final Calendar today = Calendar.getInstance();
    private CalendarActivity activity;
    /**
     * The decor view that last got window focus; press refocuses only when keys must go to a
     * different window.
     */
    private View focusedRoot;
    private File data;

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder();
        // %tY-%<tm reuses the same Calendar for year and month, so the holiday falls on day 10 of
        // the current month; its icon value yields the rest drawable checked later.
        write(data, "calendar/holiday.json", String.format("[{\"id\":\"1\",\"name\":\"调休\",\"description\":\"\","
                + "\"icon\":3,\"markTime\":\"%tY-%<tm-10\"}]", today));
        Calendar next = (Calendar) today.clone();
        next.add(Calendar.DATE, 1);
        // Entries are keyed by ISO date (%tF); tomorrow has only yi_old, and yesterday has no
        // entry, which the almanac test relies on.
        write(data, "calendar/almanac.json", String.format("{\"%tF\":{\"yi_old\":\"祭祀、祈福\",\"ji_old\":\"动土\","
                + "\"fangwei_cs\":\"正东\"},\"%tF\":{\"yi_old\":\"嫁娶\"}}", today, next));
        StubServer.start(data);
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
        // Started with ACTION_MAIN and an explicit component, as a launcher would start it.
        activity = Robolectric.buildActivity(CalendarActivity.class, new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName("com.renmetor.launcher", "com.renmetor.calendar.CalendarActivity"))).setup().get();
    }

    /** Remote keys, to the menu while it shows, else to the screen; a window gets focus first. */
    private void press(int... codes) {
        for (int code : codes) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A showing dialog, such as the menu or the chooser, takes the keys; otherwise the
            // activity's window does.
            View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
            if (root != focusedRoot) {
                focusedRoot = root;
                ((ShadowViewRootImpl) Shadow.extract(root.getViewRootImpl())).callWindowFocusChanged(true);
            }
            // Down and up share one timestamp and a repeat count of zero, so neither is seen as a
            // held key.
            long t = SystemClock.uptimeMillis();
            root.getViewRootImpl().dispatchInputEvent(new KeyEvent(t, t, ACTION_DOWN, code, 0));
            root.getViewRootImpl().dispatchInputEvent(new KeyEvent(t, t, ACTION_UP, code, 0));
            // 100 ms of looper time runs the handlers the key posted before the next key is sent.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Presses at most seven times, enough to leave a six-row grid from any row; if the month never
     * changes, the loop just stops and later asserts fail.
     */
    private void pressUntilTheMonthChanges(int code) {
        String month = text(R.id.right_top_textView);
        for (int i = 0; i < 7 && month.equals(text(R.id.right_top_textView)); i++) {
            press(code);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /**
     * Year, a space, a dot and the month number without a leading zero, the way the header shows
     * it.
     */
    private static String month(Calendar c) {
        return String.format("%tY .%d", c, c.get(Calendar.MONTH) + 1);
    }

    /** The lunar text of a cell of the grid shown (42 cells from the Sunday before the 1st). */
    private TextView lunar(int position) {
        // The flipper's current child is the visible grid; its children are the 42 cells in order.
        GridView grid = (GridView) ((ViewFlipper) activity.findViewById(R.id.calendar_flipper)).getCurrentView();
        return grid.getChildAt(position).findViewById(R.id.home_item_lunar_tv);
    }

    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    @Test
    public void theMonthGridShowsSolarAndLunarDaysTermsHolidaysAndTodayAndKeysMoveOn() throws Exception {
        assertEquals(month(today), text(R.id.right_top_textView));
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK counts Sunday as 1, so start is the cell of day 1: a month whose 1st is a
        // Wednesday (4) starts at cell 3.
        int start = first.get(Calendar.DAY_OF_WEEK) - 1;
        View todays = (View) lunar(start + today.get(Calendar.DAY_OF_MONTH) - 1).getParent();
        assertEquals("" + today.get(Calendar.DAY_OF_MONTH), ((TextView) todays.findViewById(R.id.home_item_solar_tv)).getText());
        assertEquals(R.drawable.home_today_focus, shadowOf(todays.getBackground()).getCreatedFromResId());
        // The holiday arrives from the server after the grid is drawn; day 10 sits at start + 9
        // and its name replaces the lunar text.
        waitUntil(() -> lunar(start + 9).getText().toString().equals("调休"));
        View holiday = ((View) lunar(start + 9).getParent()).findViewById(R.id.home_holiday);
        assertEquals(R.drawable.rest, shadowOf(holiday.getBackground()).getCreatedFromResId());
        // Cells whose lunar text has the term colour must show a term name, and each month must
        // have at least one.
        int terms = 0;
        for (int i = start; i < start + today.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            if (lunar(i).getCurrentTextColor() == color(R.color.regular_divider_color)) {
                assertTrue(lunar(i).getText().toString(), TERMS.contains(lunar(i).getText()));
                terms++;
            }
        }
        assertTrue(terms >= 1);

        // up past the top: the month before, on its last day; down past the end: back, on the 1st
        Calendar before = (Calendar) first.clone();
        before.add(Calendar.MONTH, -1);
        // Moving up past the top row lands on the last day of the month before.
        pressUntilTheMonthChanges(KEYCODE_DPAD_UP);
        assertEquals(month(before) + " " + before.getActualMaximum(Calendar.DAY_OF_MONTH),
                text(R.id.right_top_textView) + " " + text(R.id.home_day));
        // Moving down past the end returns to the current month, on day 01.
        pressUntilTheMonthChanges(KEYCODE_DPAD_DOWN);
        assertEquals(month(today) + " 01", text(R.id.right_top_textView) + " " + text(R.id.home_day));
        // One more down moves a week, to the 8th; home_data shows year and month.
        press(KEYCODE_DPAD_DOWN);
        assertEquals(String.format("08 %tY.%<tm", today), text(R.id.home_day) + " " + text(R.id.home_data));
    }

    @Test
    public void theChooserJumpsToALunarDate() throws Exception {
        // Opens the menu, moves to the choose-date item and opens the chooser.
        press(KEYCODE_MENU, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        // focus on the solar/lunar switch, then down: lunar
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        assertEquals("农历", text(R.id.solar_lunar));
        // Today's lunar date tells how many steps each chooser column needs.
        Solar solar = new Solar();
        solar.solarYear = today.get(Calendar.YEAR);
        solar.solarMonth = today.get(Calendar.MONTH) + 1;
        solar.solarDay = today.get(Calendar.DAY_OF_MONTH);
        Lunar lunar = LunarSolar.SolarToLunar(solar);
        // to the first day of the first month of lunar 2026
        press(KEYCODE_DPAD_RIGHT);
        // In the year column, up lowers the year and down raises it, one press per year.
        for (int y = lunar.lunarYear; y != 2026; y += y > 2026 ? -1 : 1) {
            press(y > 2026 ? KEYCODE_DPAD_UP : KEYCODE_DPAD_DOWN);
        }
        press(KEYCODE_DPAD_RIGHT);
        // Month and day columns are stepped up down to 1, one press each.
        for (int m = lunar.lunarMonth; m > 1; m--) {
            press(KEYCODE_DPAD_UP);
        }
        press(KEYCODE_DPAD_RIGHT);
        for (int d = lunar.lunarDay; d > 1; d--) {
            press(KEYCODE_DPAD_UP);
        }
        assertEquals("2026年 正月 初一 2026.02.17 星期二", text(R.id.year) + " " + text(R.id.month) + " "
                + text(R.id.day) + " " + text(R.id.top_text));
        // Confirming jumps the grid to the chosen date and shows its lunar text.
        press(KEYCODE_DPAD_CENTER);
        assertEquals("2026 .2 17 丙午年【马年】正月初一", text(R.id.right_top_textView) + " " + text(R.id.home_day)
                + " " + text(R.id.lunar_text));
        // February 2026 starts on a Sunday
        assertEquals("除夕春节", lunar(15).getText() + "" + lunar(16).getText());
    }

    @Test
    public void theChooserGoesNoFurtherThan2049() throws Exception {
        // In the chooser, down twice and then up leaves the switch on the solar setting.
        press(KEYCODE_MENU, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_UP);
        assertEquals("公历", text(R.id.solar_lunar));
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        // MONTH is zero-based, so this many ups reach the first month.
        for (int m = today.get(Calendar.MONTH); m > 0; m--) {
            press(KEYCODE_DPAD_UP);
        }
        press(KEYCODE_DPAD_LEFT);
        // One press more than needed to reach the limit year, so the last press tries to go past
        // it: the year stays and a toast explains the range.
        for (int y = today.get(Calendar.YEAR); y <= 2049; y++) {
            press(KEYCODE_DPAD_DOWN);
        }
        assertEquals("2049年 01月", text(R.id.year) + " " + text(R.id.month));
        assertTrue(ShadowToast.showedToast("超出可选日期范围（1901年至2049年）"));
    }

    @Test
    public void theAlmanacShowsTheDayFromTheServerAndLeftAndRightChangeTheDay() throws Exception {
        Thread.sleep(600); // a day is taken half a second after the grid opens
        press(KEYCODE_DPAD_CENTER);
        // The progress bar hides once the almanac request ends, whether it succeeded or failed.
        waitUntil(() -> activity.findViewById(R.id.almanac_detail_pb).getVisibility() != View.VISIBLE);
        // "yi_old" (good to do) goes to the view labelled so
        assertEquals("祭祀 祈福 动土 正东", text(R.id.almanac_function_ji_name) + " " + text(R.id.almanac_function_yi_name)
                + " " + text(R.id.almanac_function_caishen_name));
        // Right moves to the next day and loads its almanac.
        press(KEYCODE_DPAD_RIGHT);
        waitUntil(() -> text(R.id.almanac_function_ji_name).equals("嫁娶"));
        Calendar next = (Calendar) today.clone();
        next.add(Calendar.DATE, 1);
        // %td gives the two-digit day shown in the header.
        assertEquals(String.format("%td", next), text(R.id.home_day));
        // the day before has no almanac: the page says so and stays empty
        press(KEYCODE_DPAD_LEFT);
        waitUntil(() -> text(R.id.almanac_function_ji_name).equals("祭祀 祈福"));
        // Yesterday has no almanac entry, so the load fails with a toast and the item is left
        // empty.
        press(KEYCODE_DPAD_LEFT);
        waitUntil(() -> activity.findViewById(R.id.almanac_detail_pb).getVisibility() != View.VISIBLE);
        assertTrue(ShadowToast.showedToast("黄历加载失败，请稍后重试"));
        assertEquals("", text(R.id.almanac_function_ji_name));
    }

    @Test
    public void anAlmanacItemLongerThanALineIsShownWhole() throws Exception {
        // Overwrites the almanac before it is first requested, since loading starts only on the
        // CENTER press below.
        write(data, "calendar/almanac.json", String.format("{\"%tF\":{\"yi_old\":\"祭祀、嫁娶纳采订盟会亲友进人口入宅\"}}", today));
        Thread.sleep(600);
        press(KEYCODE_DPAD_CENTER);
        waitUntil(() -> activity.findViewById(R.id.almanac_detail_pb).getVisibility() != View.VISIBLE);
        // An item too long to share a line starts a new line instead of being split.
        assertEquals("祭祀\n嫁娶纳采订盟会亲友进人口入宅", text(R.id.almanac_function_ji_name));
    }

    @Test
    public void daysBeforeAndAfterTheMonthAreMarkedByTheirOwnDates() throws Exception {
        // Jumps the grid to the given month and day; idling lets the rebuilt grid lay out before
        // its cells are read.
        activity.onSpecialDate(2025, 2, 10);
        ShadowLooper.idleMainLooper();
        int red = color(R.color.red);
        // February 2025 starts on a Saturday: January 26 to 31 come before it, March 1 to 8 after it
        assertEquals("除夕 惊蛰 妇女节", lunar(2).getText() + " " + lunar(38).getText() + " " + lunar(41).getText());
        // Cells from the neighbouring months are marked by their own dates: festival text is red
        // and a term keeps the term colour.
        assertEquals(red, lunar(2).getCurrentTextColor());
        assertEquals(red, lunar(3).getCurrentTextColor());
        assertEquals(red, lunar(41).getCurrentTextColor());
        assertEquals(color(R.color.regular_divider_color), lunar(38).getCurrentTextColor());
        // Plain days in those cells keep their usual colour.
        assertFalse(red == lunar(0).getCurrentTextColor() || red == lunar(40).getCurrentTextColor());
    }

    @Test
    public void menuOffersTodayAndChooseDateAndClosesItselfAfterThirtySeconds() throws Exception {
        press(KEYCODE_MENU);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("今天 自选日期", ((TextView) menu.findViewById(R.id.today)).getText() + " "
                + ((TextView) menu.findViewById(R.id.choose_date)).getText());
        Thread.sleep(100); // the close is timed from another thread
        // At 29 seconds the menu is still open; the next second closes it.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertTrue(menu.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(menu.isShowing());

        // "today" brings the grid back to this month
        pressUntilTheMonthChanges(KEYCODE_DPAD_UP);
        // CENTER on the menu's first item, today, brings the grid back to the current month and
        // closes the menu.
        press(KEYCODE_MENU, KEYCODE_DPAD_CENTER);
        assertEquals(month(today), text(R.id.right_top_textView));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aReopenedMenuStaysItsOwnThirtySeconds() throws Exception {
        press(KEYCODE_MENU);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // BACK closes the first menu after 20 seconds, before its own timer ends.
        press(KEYCODE_BACK);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertFalse(menu.isShowing());
        // Reopening starts a fresh thirty seconds: the menu is still showing at 29 seconds, and
        // the first opening's timer does not close it early.
        press(KEYCODE_MENU);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertTrue(menu.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(menu.isShowing());
    }
}
