/*
 * Maps each ComponentName to a cached title, bitmap icon and replaced-icon flag, so each app is
 * looked up in the PackageManager only once. getTitleAndIcon is the entry point: under the mCache
 * lock it calls cacheLocked and copies the entry's fields into the AppInfo. On a miss, cacheLocked
 * loads the label and activity icon, passes the bitmap through IconFilterUtil, and stores the
 * result. The getFullResIcon overloads load drawables at the launcher's large-icon density and
 * fall back to the default app icon. remove, flush and updateIconCache change the map under the
 * same lock, so later lookups see their changes.
 */
package com.renmetor.lib.alibs;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.renmetor.launcher.desktop.app.IconFilterUtil;
import com.altetro.alibs.debug.Logx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Cache of application icons.
 */
public class IconCache {

    /**
     * One cached result per component; getTitleAndIcon copies its fields into AppInfo.
     */
    private static class CacheEntry {
        public Bitmap icon;
        public String title;
        public boolean isIconReplaced;
    }

    //final表示无法对其它特定的对象进行赋值，但是对于实际的对象依然可以进行相关对象的增删
    private final HashMap<ComponentName, CacheEntry> mCache = new HashMap<ComponentName, CacheEntry>(50);
    private final Drawable mDefaultDrawable;
    private final PackageManager mPackageManager;
    private final Context mContext;
    /**
     * Density taken from getLauncherLargeIconDensity and used by every getFullResIcon resource
     * lookup.
     */
    private int mIconDpi;

    public IconCache(Context context) {
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        mContext = context;
        mPackageManager = context.getPackageManager();
        mIconDpi = activityManager.getLauncherLargeIconDensity();//获取Launcher启动时要使用的默认显示密度
        // mIconDpi must be set before this call because the lookup uses it. During this call
        // mDefaultDrawable is still null, so a failed lookup here yields null.
        mDefaultDrawable = getFullResDefaultActivityIcon();
    }

    /**
     * 删除应用对应的图标信息
     *
     * @param componentName
     */
    public void remove(ComponentName componentName) {
        synchronized (mCache) {
            // The next getTitleAndIcon for this component rebuilds the entry from the package.
            mCache.remove(componentName);
        }
    }

    /**
     * 清空所有的缓存
     */
    public void flush() {
        synchronized (mCache) {
            mCache.clear();
        }
    }

    /**
     * Fill in "application" with the icon and label for "info."
     */
    public void getTitleAndIcon(AppInfo application, ResolveInfo info) {
        synchronized (mCache) {
            // A hit returns the entry built earlier, so label or icon changes in the package show
            // up only after remove, flush or updateIconCache.
            CacheEntry entry = cacheLocked(application, info);

            application.title = entry.title;
            application.icon = entry.icon;
            application.mIsReplaced = entry.isIconReplaced;
        }
    }

    public Drawable getFullResIcon(Resources resources, int iconId) {
        Drawable d;
        // A missing resource throws NotFoundException; that case and a null result both fall back
        // to mDefaultDrawable.
        try {
            d = resources.getDrawableForDensity(iconId, mIconDpi);
        } catch (Resources.NotFoundException e) {
            d = null;
        }

        return (d != null) ? d : mDefaultDrawable;
    }

    public Drawable getFullResIcon(ActivityInfo info) {
        Resources resources;
        // An unknown package, or an activity with no icon resource (id 0), gives the default icon.
        try {
            resources = mPackageManager.getResourcesForApplication(info.applicationInfo);//获取包中的资源
        } catch (PackageManager.NameNotFoundException e) {
            resources = null;
        }
        if (resources != null) {
            int iconId = info.getIconResource();
            if (iconId != 0) {
                return getFullResIcon(resources, iconId);//拿包中的资源获取Activity图标
            }
        }
        return mDefaultDrawable;
    }

    public Drawable getFullResIcon(ResolveInfo info) {
        return getFullResIcon(info.activityInfo);
    }

    /**
     * Returns the drawale for the default activity icon.
     */
    //getFullResDefaultActivityIcon()跟getFullResIcon(ResolveInfo info)最终均是调用于getFullResIcon(Resources resources, int iconId)
    public Drawable getFullResDefaultActivityIcon() {
        return getFullResIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    /**
     * Returns the cache entry of the app, creating and caching it if absent.
     */
    private CacheEntry cacheLocked(AppInfo app, ResolveInfo info) {
        // The caller must hold the mCache lock, as getTitleAndIcon does, because the HashMap has
        // no synchronization of its own.
        CacheEntry entry = mCache.get(app.componentName);
        if (entry == null) {
            entry = new CacheEntry();

            entry.title = info.loadLabel(mPackageManager).toString();//从资源包中获取Label的名字
            if (entry.title == null) {
                entry.title = info.activityInfo.name;
            }

            Bitmap origIcon = null;
            Drawable theIcon = getFullResIcon(info);//从资源包中获取Activity的图标
            // Only a BitmapDrawable yields a bitmap here; any other drawable type leaves origIcon
            // null before filtering.
            if (null != theIcon && theIcon instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) theIcon;
                origIcon = bitmapDrawable.getBitmap();
            }
            // 过滤图标，可能替换为自定义图标
            origIcon = IconFilterUtil.filterIcon(mContext, app, origIcon);
            // app.mIsReplaced is read after filtering. If it is set and a bitmap came back, that
            // bitmap is cached as is; otherwise BitmapUtil builds a bitmap from the activity icon.
            if (app.mIsReplaced && origIcon != null) {
                entry.icon = origIcon;
            } else {
            	entry.icon = BitmapUtil.createIconBitmap(getFullResIcon(info), mContext);//创建ico对应的bitmap
            }
            // Stored so later hits restore the flag into AppInfo without running the filter again.
            entry.isIconReplaced = app.mIsReplaced;//是否替换

            mCache.put(app.componentName, entry);
        }
        return entry;
    }

    public boolean updateIconCache(AppInfo shortInfo, Bitmap icon) {
        boolean result = false;
        // Returns false for null input, a null component, or a component with no matching key.
        if (shortInfo == null || icon == null) {
            return result;
        }
        ComponentName cn = shortInfo.componentName;
        if (cn != null) synchronized (mCache) {
            Set<ComponentName> nameKeys = mCache.keySet();
            Iterator<ComponentName> iterator = nameKeys.iterator();
            while (iterator.hasNext()) {
                ComponentName next = iterator.next();
                // Keys are matched by their flattened package/class string, and only the first
                // match is changed.
                if (cn.flattenToString().equals(next.flattenToString())) {
                    // The entry is removed and put back under the same key with the new icon.
                    // AppInfo objects see the change only on their next getTitleAndIcon.
                    CacheEntry entry = mCache.remove(next);
                    if (entry != null) {
                        entry.icon = icon;
                        mCache.put(next, entry);
                        result = true;
                        Logx.d("Launcher.IconCache", "OperatingDesktopIconManager, updateIconCache true");
                    }
                    break;
                }
            }
        }

        return result;
    }


}
