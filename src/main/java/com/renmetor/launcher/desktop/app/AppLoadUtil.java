/*
 * Orders lists of AppInfo in place for the launcher. The static map APPS_PREBUILT gives launcher
 * components fixed ranks 1 to 7, and the private constructor fills it when the singleton is
 * created. sort then orders apps by those ranks or by each app's itemIndex, and install time
 * decides among apps that have no rank.
 */
package com.renmetor.launcher.desktop.app;

import com.renmetor.lib.alibs.AppInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class AppLoadUtil {
    private static final String TAG = AppLoadUtil.class.getSimpleName();
    // Must be initialized before mInstance, whose constructor fills it
    public static final HashMap<String, Integer> APPS_PREBUILT = new HashMap<String, Integer>();
    private static final AppLoadUtil mInstance = new AppLoadUtil();
    private static final Object mDockLock = new Object();

    private AppLoadUtil() {
        sortAPP();
    }

    public static AppLoadUtil getInstance() {
        return mInstance;
    }

    /**
     * isFirst true ranks by the prebuilt table and false by the saved itemIndex. The list passed
     * in is reordered in place.
     */
    public void sort(List<AppInfo> data, boolean isFirst) {
        Collections.sort(data, new AppInfoComparator(isFirst));
    }

    private class AppInfoComparator implements Comparator<AppInfo> {
        private boolean isFirst = false;

        AppInfoComparator(boolean compareType) {
            isFirst = compareType;
        }

        @Override
        public final int compare(AppInfo a, AppInfo b) {
            Integer first = null;
            Integer last = null;
            if (isFirst) {
                first = APPS_PREBUILT.get(a.componentName.flattenToString());
                last = APPS_PREBUILT.get(b.componentName.flattenToString());
            } else {
                first = a.itemIndex;
                last = b.itemIndex;
            }

            // Ranked entries sort in ascending order and ahead of unranked ones. For example,
            // SettingActivity (2) comes before WeatherActivity (4), and both come before an app
            // missing from the table.
            if (first != null && last != null) {
                return first.compareTo(last);
            } else if (first != null && last == null) {
                return -1;
            } else if (first == null && last != null) {
                return 1;
            } else {
                // When neither app has a rank, the one with the earlier installTime comes first.
                return Long.valueOf(a.installTime).compareTo(Long.valueOf(b.installTime));
            }
        }
    };

    /**
     * Assigns the fixed order of the prebuilt apps, starting at 1.
     */
    private void sortAPP() {
        // Keys are flattened component names, "package/class", so they match
        // componentName.flattenToString() in the comparator.
        int i = 1;
        APPS_PREBUILT.put("com.renmetor.launcher/com.renmetor.launcher.AppsRecommend", i++);
        APPS_PREBUILT.put("com.renmetor.launcher/com.renmetor.launcher.SettingActivity", i++);
        APPS_PREBUILT.put("com.renmetor.launcher/com.renmetor.memoryclean.MemoryMainActivity", i++);
        APPS_PREBUILT.put("com.renmetor.launcher/com.renmetor.weather.WeatherActivity", i++);
        APPS_PREBUILT.put("com.renmetor.launcher/com.renmetor.calendar.CalendarActivity", i++);
        APPS_PREBUILT.put("com.renmetor.launcher/com.renmetor.filemanager.FileExplorerTabActivity", i++);
        APPS_PREBUILT.put("com.renmetor.launcher/com.renmetor.launcher.RecommendAppSlot", i++);

    }
}
