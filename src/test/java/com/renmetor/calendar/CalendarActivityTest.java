package com.renmetor.calendar;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_MENU;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renmetor.calendar.utils.Lunar;
import com.renmetor.calendar.utils.LunarSolar;
import com.renmetor.calendar.utils.Solar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import stubserver.StubServer;

/** The calendar as a TV remote drives it: no touch mode, keys through the window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w1280dp-h720dp-land", shadows = RealViewAnimator.class)
public class CalendarActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String TERMS = "小寒大寒立春雨水惊蛰春分清明谷雨立夏小满芒种夏至小暑大暑立秋处暑白露秋分寒露霜降立冬小雪大雪冬至";

    private final Calendar today = Calendar.getInstance();
    private CalendarActivity activity;
    private View focusedRoot;

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder();
        String tenth = String.format("%tY-%<tm-10", today);
        write(data, "calendar/holiday.json", "[{\"id\":\"1\",\"name\":\"调休\",\"description\":\"\",\"icon\":3,"
                + "\"markTime\":\"" + tenth + "\"}]");
        Calendar next = (Calendar) today.clone();
        next.add(Calendar.DATE, 1);
        write(data, "calendar/almanac.json", String.format("{\"%tF\":{\"yi_old\":\"祭祀、祈福\",\"ji_old\":\"动土\","
                + "\"cong\":\"冲羊\",\"fangwei_cs\":\"正东\"},\"%tF\":{\"yi_old\":\"嫁娶\"}}", today, next));
        StubServer.start(data);
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName("com.renmetor.launcher", "com.renmetor.calendar.CalendarActivity"));
        activity = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
    }

    private static void write(File dir, String path, String json) throws Exception {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Remote keys, to the menu while it shows, else to the screen; the window gets focus first. */
    private void press(int... codes) {
        for (int code : codes) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
            if (root != focusedRoot) {
                focusedRoot = root;
                ((ShadowViewRootImpl) Shadow.extract(root.getViewRootImpl())).callWindowFocusChanged(true);
            }
            long t = SystemClock.uptimeMillis();
            root.getViewRootImpl().dispatchInputEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
            root.getViewRootImpl().dispatchInputEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Presses the key until the month shown changes, at most seven times. */
    private void pressUntilTheMonthChanges(int code) {
        String month = text(R.id.right_top_textView);
        for (int i = 0; i < 7 && month.equals(text(R.id.right_top_textView)); i++) {
            press(code);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The cell of a day of the month shown. */
    private View cell(int day) {
        GridView grid = (GridView) ((ViewFlipper) activity.findViewById(R.id.calendar_flipper)).getCurrentView();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View c = grid.getChildAt(i);
            boolean inMonth = c.getAlpha() == 1f;
            if (inMonth && ((TextView) c.findViewById(R.id.home_item_solar_tv)).getText().toString().equals("" + day)) {
                return c;
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    private static String lunarOf(View cell) {
        return ((TextView) cell.findViewById(R.id.home_item_lunar_tv)).getText().toString();
    }

    private static int colorOf(View cell) {
        return ((TextView) cell.findViewById(R.id.home_item_lunar_tv)).getCurrentTextColor();
    }

    @Test
    public void theMonthGridShowsSolarAndLunarDaysTermsHolidaysAndTodayAndKeysMoveOn() throws Exception {
        assertEquals(String.format("%tY .%d", today, today.get(Calendar.MONTH) + 1), text(R.id.right_top_textView));
        View todays = cell(today.get(Calendar.DAY_OF_MONTH));
        assertEquals(R.drawable.home_today_focus,
                shadowOf(todays.getBackground()).getCreatedFromResId());
        waitUntil(() -> lunarOf(cell(10)).equals("调休"));
        assertEquals(R.drawable.rest, shadowOf(cell(10).findViewById(R.id.home_holiday).getBackground()).getCreatedFromResId());
        int terms = 0;
        for (int day = 1; day <= today.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            if (colorOf(cell(day)) == activity.getResources().getColor(R.color.regular_divider_color)) {
                terms++;
                assertTrue(lunarOf(cell(day)), TERMS.contains(lunarOf(cell(day))));
            }
        }
        assertTrue(terms >= 1);

        // up past the top row: the month before, on its last day; down past the end: back, on the 1st
        Calendar before = (Calendar) today.clone();
        before.add(Calendar.MONTH, -1);
        pressUntilTheMonthChanges(KEYCODE_DPAD_UP);
        assertEquals(String.format("%tY .%d", before, before.get(Calendar.MONTH) + 1), text(R.id.right_top_textView));
        assertEquals("" + before.getActualMaximum(Calendar.DAY_OF_MONTH), text(R.id.home_day));
        pressUntilTheMonthChanges(KEYCODE_DPAD_DOWN);
        assertEquals("01", text(R.id.home_day));
        press(KEYCODE_DPAD_DOWN);
        assertEquals("08", text(R.id.home_day));
        assertEquals(String.format("%tY.%<tm", today), text(R.id.home_data));
    }

    @Test
    public void theChooserJumpsToALunarDate() throws Exception {
        press(KEYCODE_MENU, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        // focus on the solar/lunar switch, then down: lunar
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        assertEquals("农历", text(R.id.solar_lunar));
        Solar solar = new Solar();
        solar.solarYear = today.get(Calendar.YEAR);
        solar.solarMonth = today.get(Calendar.MONTH) + 1;
        solar.solarDay = today.get(Calendar.DAY_OF_MONTH);
        Lunar lunar = LunarSolar.SolarToLunar(solar);
        // to the first day of the first month of lunar 2026
        press(KEYCODE_DPAD_RIGHT);
        for (int y = lunar.lunarYear; y != 2026; y += y > 2026 ? -1 : 1) {
            press(y > 2026 ? KEYCODE_DPAD_UP : KEYCODE_DPAD_DOWN);
        }
        press(KEYCODE_DPAD_RIGHT);
        for (int m = lunar.lunarMonth; m > 1; m--) {
            press(KEYCODE_DPAD_UP);
        }
        press(KEYCODE_DPAD_RIGHT);
        for (int d = lunar.lunarDay; d > 1; d--) {
            press(KEYCODE_DPAD_UP);
        }
        assertEquals("2026年 正月 初一", text(R.id.year) + " " + text(R.id.month) + " " + text(R.id.day));
        assertEquals("2026.02.17 星期二", text(R.id.top_text));
        press(KEYCODE_DPAD_CENTER);
        assertEquals("2026 .2", text(R.id.right_top_textView));
        assertEquals("17", text(R.id.home_day));
        assertEquals("丙午年【马年】正月初一", text(R.id.lunar_text));
        assertEquals("春节", lunarOf(cell(17)));
        assertEquals("除夕", lunarOf(cell(16)));
    }

    @Test
    public void theAlmanacShowsTheDayFromTheServerAndLeftAndRightChangeTheDay() throws Exception {
        Thread.sleep(600); // a day is taken half a second after the grid opens
        press(KEYCODE_DPAD_CENTER);
        waitUntil(() -> activity.findViewById(R.id.almanac_detail_pb).getVisibility() != View.VISIBLE);
        // "yi_old" (good to do) goes to the view labelled so
        assertEquals("祭祀 祈福", text(R.id.almanac_function_ji_name));
        assertEquals("动土", text(R.id.almanac_function_yi_name));
        assertEquals("正东", text(R.id.almanac_function_caishen_name));
        press(KEYCODE_DPAD_RIGHT);
        waitUntil(() -> text(R.id.almanac_function_ji_name).equals("嫁娶"));
        Calendar next = (Calendar) today.clone();
        next.add(Calendar.DATE, 1);
        assertEquals(String.format("%td", next), text(R.id.home_day));
        // the day before has no almanac: the page says so and stays empty
        press(KEYCODE_DPAD_LEFT);
        waitUntil(() -> text(R.id.almanac_function_ji_name).equals("祭祀 祈福"));
        press(KEYCODE_DPAD_LEFT);
        waitUntil(() -> activity.findViewById(R.id.almanac_detail_pb).getVisibility() != View.VISIBLE);
        assertEquals("黄历加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.almanac_function_ji_name));
    }

    @Test
    public void daysBeforeAndAfterTheMonthAreMarkedByTheirOwnDates() throws Exception {
        activity.onSpecialDate(2025, 2, 10);
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) ((ViewFlipper) activity.findViewById(R.id.calendar_flipper)).getCurrentView();
        int red = activity.getResources().getColor(R.color.red);
        // February 2025 starts on a Saturday: January 26 to 31 come before it, March 1 to 8 after it
        assertEquals("除夕", lunarOf(grid.getChildAt(2)));
        assertEquals(red, colorOf(grid.getChildAt(2)));
        assertEquals(red, colorOf(grid.getChildAt(3)));
        assertFalse(red == colorOf(grid.getChildAt(0)));
        assertEquals("惊蛰", lunarOf(grid.getChildAt(38)));
        assertEquals(activity.getResources().getColor(R.color.regular_divider_color), colorOf(grid.getChildAt(38)));
        assertEquals("妇女节", lunarOf(grid.getChildAt(41)));
        assertEquals(red, colorOf(grid.getChildAt(41)));
        assertFalse(red == colorOf(grid.getChildAt(40)));
    }

    @Test
    public void menuOffersTodayAndChooseDateAndClosesItselfAfterThirtySeconds() throws Exception {
        press(KEYCODE_MENU);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertEquals("今天", ((TextView) menu.findViewById(R.id.today)).getText().toString());
        assertEquals("自选日期", ((TextView) menu.findViewById(R.id.choose_date)).getText().toString());
        Thread.sleep(100); // the close is timed from another thread
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertTrue(menu.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(menu.isShowing());

        // "today" brings the grid back to this month
        pressUntilTheMonthChanges(KEYCODE_DPAD_UP);
        press(KEYCODE_MENU, KEYCODE_DPAD_CENTER);
        assertEquals(String.format("%tY .%d", today, today.get(Calendar.MONTH) + 1), text(R.id.right_top_textView));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
