package com.renmetor.launcher;

import static com.renmetor.launcher.SettingsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.provider.*;
import android.text.format.*;
import android.view.*;
import android.widget.*;
import com.altetro.jlibs.log.*;
import com.renmetor.weather.model.*;
import java.util.*;
import org.junit.*;
import org.junit.rules.*;
import org.junit.runner.*;
import org.robolectric.*;
import stubserver.*;

/** The date and weather overlay, and the console's activity log. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        StubServer.start(data.getRoot());
        app = RuntimeEnvironment.getApplication();
        ConfigManager config = ConfigManager.getInstance(app);
        config.setProvince("浙江");
        config.setCity("杭州");
        config.setArea("");
        config.saveWeatherInfo("");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLunarDateAndTheWeatherAndOpensCalendarAndWeather() {
        ConfigManager.getInstance(app).saveWeatherInfo("{\"city\":\"杭州\",\"wendu\":\"12\",\"forecast\":{\"weather\":"
                + "[{\"day\":{\"type\":\"晴\"},\"night\":{\"type\":\"多云\"}}]},\"zhishus\":{\"zhishu\":[]}}");
        NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(text(n, R.id.time_date), text(n, R.id.time_date)
                .matches("农历闰?[正二三四五六七八九十冬腊]月(初[一二三四五六七八九十]|十[一二三四五六七八九]|二十|廿[一二三四五六七八九]|三十)"));
        assertFalse(text(n, R.id.time_week).isEmpty());
        assertEquals(View.VISIBLE, n.findViewById(R.id.layout_weather).getVisibility());
        assertEquals(View.GONE, n.findViewById(R.id.layout_no_weather).getVisibility());
        assertEquals("杭州", text(n, R.id.weather_city));
        assertEquals("12", text(n, R.id.weather_temperature));

        n.findViewById(R.id.layout_calendar).performClick();
        assertEquals("com.renmetor.calendar.CalendarActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        n.findViewById(R.id.layout_weather_right).performClick();
        assertEquals("com.renmetor.weather.WeatherActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void systemDateFormatAndNoWeather() {
        Settings.System.putString(app.getContentResolver(), Settings.System.DATE_FORMAT, "yyyy/MM/dd");
        NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals(DateFormat.format("yyyy/MM/dd", Calendar.getInstance()).toString(), text(n, R.id.time_date));
        assertEquals(View.VISIBLE, n.findViewById(R.id.layout_no_weather).getVisibility());
        assertEquals(View.GONE, n.findViewById(R.id.layout_weather).getVisibility());
    }

    @Test
    public void consoleListsTheActivityLog() {
        ActivityQueue.getInstance().addLog(new ActivityLog("requestChannels(cb)"));
        ConsoleActivity c = Robolectric.buildActivity(ConsoleActivity.class).setup().get();
        android.widget.ListView list = c.findViewById(R.id.activity_console_listView);
        // from the application's start on, the entry above last
        assertEquals(ActivityQueue.getInstance().getCount(), list.getCount());
        list.setSelection(list.getCount() - 1);
        View root = c.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals("requestChannels(cb)", ((TextView) last.findViewById(R.id.log_title)).getText().toString());
        assertTrue(((TextView) last.findViewById(R.id.log_timestamp)).getText().toString()
                .matches(" *-?\\d+- *-?\\d+\\( *\\d+\\)"));
    }
}
