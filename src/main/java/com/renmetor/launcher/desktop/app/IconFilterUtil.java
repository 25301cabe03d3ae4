/*
 * Chooses the icon shown for an app and records on the AppInfo whether that icon was replaced.
 * filterIcon first asks AppIconsManager for an icon keyed by the flattened component name. Failing
 * that, it looks up the static table that maps launcher components to drawable resources. If
 * neither gives an icon, it returns the bitmap it was given.
 */
package com.renmetor.launcher.desktop.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.renmetor.launcher.R;
import com.renmetor.lib.alibs.AppInfo;

import java.util.HashMap;

public class IconFilterUtil {
    /**
     * Keys are "package/class" component strings, and the values are drawable resource ids that
     * filterIcon loads.
     */
    private static HashMap<String, Integer> filterHashMap = new HashMap<String, Integer>();
    static {
        filterHashMap.put("com.renmetor.launcher/com.renmetor.launcher.AboutActivity", R.drawable.ic_launcher_about);
        filterHashMap.put("com.renmetor.launcher/com.renmetor.launcher.SettingActivity", R.drawable.ic_launcher_setting);
        filterHashMap.put("com.renmetor.launcher/com.renmetor.memoryclean.MemoryMainActivity", R.drawable.ic_launcher_clean);
        filterHashMap.put("com.renmetor.launcher/com.renmetor.weather.WeatherActivity", R.drawable.ic_launcher_weather);
        filterHashMap.put("com.renmetor.launcher/com.renmetor.calendar.CalendarActivity", R.drawable.ic_launcher_calendar);

        filterHashMap.put("com.renmetor.launcher/com.renmetor.launcher.RecommendAppSlot", R.drawable.folderrecommend);
    }

    /**
     * Returns the replacement icon for the app, or the given one if it is
     * not replaced, and marks the app accordingly.
     * 
     * @param context
     * @param appInfo
     * @param bitmap
     * @return
     */
    public static Bitmap filterIcon(Context context, AppInfo appInfo, Bitmap bitmap) {
        if (appInfo.componentName != null) {
            Bitmap newbitmap = AppIconsManager.getInstance(context).getAppIcon(appInfo.componentName.flattenToString(), context);
            // An icon from AppIconsManager takes precedence over the table below and marks the app
            // as replaced.
            if (newbitmap != null) {
                appInfo.mIsReplaced = true;
                return newbitmap;
            }
        }
        // A null component gives a null key, which finds nothing because no null key is stored.
        Integer resId = filterHashMap.get(
                appInfo.componentName == null ? null : appInfo.componentName.flattenToString());
        // With no table entry, starIcon sets the flag and the given bitmap is returned unchanged.
        if(resId == null) {
            if(starIcon(appInfo)) {
                appInfo.mIsReplaced = true;
            } else {
                appInfo.mIsReplaced = false;
            }
        } else if (resId == 0) {
            // For the 0 and -1 values only the flag changes, and the given bitmap is returned as
            // it is.
            appInfo.mIsReplaced = true;
        } else if (resId == -1) {
            //filter the non-replaced apps
            appInfo.mIsReplaced = false;
        } else {
            appInfo.mIsReplaced = true;
            // The drawable's bitmap replaces the one passed in; if getDrawable yields null, null
            // is returned.
            BitmapDrawable bmpDraw = (BitmapDrawable) context.getResources().getDrawable(resId);
            Bitmap filter = null;
            if (bmpDraw != null) {
                filter = bmpDraw.getBitmap();
            }
            bitmap = filter;
        }

        return bitmap;
    }
    
    private static boolean starIcon(AppInfo appInfo) {
        boolean isStar = false;
        if (appInfo.packageName.startsWith("letv.star.")) {
            
        }
        return isStar;
    }

}
