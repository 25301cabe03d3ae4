/*
 * Decides whether an app's icon is replaced and which bitmap to show, setting appInfo.mIsReplaced
 * along the way for IconCache to read. It first asks IconReplacementManager for a replacement
 * keyed by the flattened component name. Failing that, it falls back to a static table that maps
 * four of the launcher's own activities to bundled mipmaps.
 */
package com.renmetor.launcher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.renmetor.launcher.R;
import com.renmetor.launcher.icon.IconReplacementManager;
import com.renmetor.launcher.model.AppInfo;

import java.util.HashMap;

public class IconFilterUtil {

    public static final String TAG = "IconFilterUtil";
    /**
     * Keys use the ComponentName.flattenToString form, "package/class"; values are drawable IDs or
     * one of the two markers below.
     */
    private static HashMap<String, Integer> filterHashMap = new HashMap<>();
    /**
     * Marker values: 0 flags the icon as replaced but keeps the incoming bitmap, and -1 flags it
     * as not replaced.
     */
    private static final int ICON_EXIST = 0;
    private static final int ICON_NOEXIST = -1;
    static {
        filterHashMap.put("com.renmetor.launcher/com.renmetor.launcher.AboutLauncherActivity", R.mipmap.ic_launcher);
        filterHashMap.put("com.renmetor.launcher/com.renmetor.launcher.SettingActivity", R.mipmap.ic_setting);
        filterHashMap.put("com.renmetor.launcher/com.renmetor.launcher.memoryclean.MemoryMainActivity", R.mipmap.g_optimize);
        filterHashMap.put("com.renmetor.launcher/com.renmetor.launcher.RecommendAppSlot", R.mipmap.icon);

    }

    public static Bitmap filterIcon(Context context, AppInfo appInfo, Bitmap bitmap) {
        if (appInfo.componentName != null) {
            IconReplacementManager iconReplacementManager = IconReplacementManager.getInstance(context);
            Bitmap bitmap2 = iconReplacementManager.getReplacedIcon(appInfo.componentName.flattenToString(), context);
            // A replacement from the manager takes precedence over the table and is returned at
            // once.
            if (bitmap2 != null) {
                appInfo.mIsReplaced = true;
                bitmap = bitmap2;

                return bitmap;
            }
        }
        
        Integer res = filterHashMap.get(appInfo.componentName.flattenToString());
        if (res == null) {
            if (starIcon(appInfo)) {
                appInfo.mIsReplaced = true;
            } else {
                appInfo.mIsReplaced = false;
            }
        } else if (res == ICON_EXIST) {
            appInfo.mIsReplaced = true;
        } else if (res == ICON_NOEXIST) {
            appInfo.mIsReplaced = false;
        } else if (isReplaceIcon(context, res)) {
            appInfo.mIsReplaced = true;
            BitmapDrawable d = (BitmapDrawable)(context.getResources().getDrawable(res));
            bitmap = d.getBitmap();
        }
        return bitmap;
    }

    private static boolean isReplaceIcon(Context context, int res) {
        return true;
    }
    private static boolean starIcon(AppInfo appInfo) {
        if (appInfo.packageName.startsWith("letv.star.")) {
        }
        return false;
    }
}
