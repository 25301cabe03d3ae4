/*
 * Resolves each launcher entry's title and full-resolution icon through PackageManager at the
 * launcher's large-icon density and keeps them per ComponentName. getTitleAndIcon fills an AppInfo
 * from the cache. When the component is missing, it builds the entry in cacheLocked, which runs
 * IconFilterUtil to choose between a replacement bitmap and one rendered from the package's own
 * icon. Failed lookups fall back to the system default app icon. Once built, an entry changes only
 * through remove, flush or updateIconCache, so a stale title or icon stays until one of them is
 * called.
 */
package com.renmetor.launcher.util;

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

import com.renmetor.launcher.model.AppInfo;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Caches the title and icon per component. All map access goes through the
 * mCache lock.
 */
public class IconCache {

    private static final String TAG = "Launcher.IconCache";

    private static final int INITIAL_ICON_CACHE_CAPACITY = 50;

    /**
     * One cached result. isIconReplaced records whether IconFilterUtil supplied the icon, so the
     * flag can be copied back onto AppInfo on later hits.
     */
    private static class CacheEntry {
        public Bitmap icon;
        public String title;
        public boolean isIconReplaced;
    }

    private final HashMap<ComponentName, CacheEntry> mCache =
            new HashMap<ComponentName, CacheEntry>(INITIAL_ICON_CACHE_CAPACITY);
    private final PackageManager mPackageManager;
    private int mIconDpi;
    private final Context mContext;
    private final Drawable mDefaultDrawable;

    @SuppressWarnings("deprecation")
	public IconCache(Context context) {
        ActivityManager ctx = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        mContext = context;
        mPackageManager = context.getPackageManager();
        // Must be set before the default icon is loaded on the next line, because getFullResIcon
        // reads it.
        mIconDpi = ctx.getLauncherLargeIconDensity();
        mDefaultDrawable = getFullResDefaultActivityIcon();
    }
    
    public Drawable getFullResDefaultActivityIcon() {
    	return getFullResIcon(Resources.getSystem(),
				android.R.mipmap.sym_def_app_icon);
	}

	public Drawable getFullResIcon(Resources resources, int iconId) {
		Drawable d = null;
		try {
			// A missing resource leaves d null, so the default drawable is returned.
			d = resources.getDrawableForDensity(iconId, mIconDpi);
		} catch (Resources.NotFoundException e) {
		}
		
		return (d != null) ? d : mDefaultDrawable;
	}
	
	public Drawable getFullResIcon(String packageName, int iconId) {
		Resources resources = null;
		try {
			resources = mPackageManager.getResourcesForApplication(packageName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (resources != null) {
			// An icon ID of 0 means no icon was declared, so the default drawable is used.
			if (iconId != 0) {
				return getFullResIcon(resources, iconId);
			}
		}
		return mDefaultDrawable;
	}
	
	public Drawable getFullResIcon(ResolveInfo info) {
		return getFullResIcon(info.activityInfo);
	}
	
	public Drawable getFullResIcon(ActivityInfo info) {
		Resources resources = null;
		try {
			resources = mPackageManager.getResourcesForApplication(info.applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (resources != null) {
			// getIconResource gives the activity's own icon, or the application's icon when the
			// activity declares none.
			int iconId = info.getIconResource();
			if (iconId != 0) {
				return getFullResIcon(resources, iconId);
			}
		}
		return mDefaultDrawable;
	}
    
    public void remove(ComponentName componentName) {
        synchronized (mCache) {
            mCache.remove(componentName);
        }
    }

    public void flush() {
        synchronized (mCache) {
            mCache.clear();
        }
    }

    /**
     * Copies the title, icon and replaced flag into the given AppInfo; info is consulted only when
     * the component is not cached yet.
     */
    public void getTitleAndIcon(AppInfo application, ResolveInfo info
) {
        synchronized (mCache) {
            CacheEntry entry = cacheLocked(application, info
);

            application.title = entry.title;
            application.icon = entry.icon;
            application.mIsReplaced = entry.isIconReplaced;
        }
    }

    /**
     * The caller must hold mCache. On a miss this builds and stores the entry; on a hit it returns
     * the existing entry untouched, even if info differs.
     */
    private CacheEntry cacheLocked(AppInfo application, ResolveInfo info
) {
        CacheEntry entry = mCache.get(application.componentName);

        if (entry == null) {
            entry = new CacheEntry();

            entry.title = info.loadLabel(mPackageManager).toString();
            if (entry.title == null) {
                entry.title = info.activityInfo.name;
            }

            Drawable drawable = getFullResIcon(info);

            Bitmap bmp = null;

            // A drawable that is not a bitmap leaves bmp null, and the null is passed to the
            // filter as is.
            if (drawable != null && drawable instanceof BitmapDrawable) {
                bmp = ((BitmapDrawable)drawable).getBitmap();
            }

            // Use the filtered icon when one replaces the original, else build it from the drawable
            Bitmap bitmap = IconFilterUtil.filterIcon(mContext, application, bmp);
            // filterIcon sets application.mIsReplaced as a side effect, so the flag must be read
            // after that call.
            if (application.mIsReplaced && bitmap != null) {
                entry.icon = bitmap;
            } else {
                entry.icon = Utilities.createIconBitmap(getFullResIcon(info), mContext);
            }
            entry.isIconReplaced = application.mIsReplaced;

            mCache.put(application.componentName, entry);
        }

        return entry;
    }

    /**
     * Swaps a new icon into a component that is already cached, matching by flattened name, and
     * keeps its title and replaced flag. Returns false when either argument or the component is
     * null, or when the component is not cached, so it never creates an entry.
     */
    public boolean updateIconCache(AppInfo appInfo, Bitmap bitmap) {
        if (appInfo == null || bitmap == null) {
            return false;
        }

        ComponentName componentName = appInfo.componentName;
        if (componentName == null) {
            return false;
        }
        
        synchronized (mCache) {
        Iterator<ComponentName> iterator = mCache.keySet().iterator();
        while (iterator.hasNext()) {
            ComponentName componentName1 = (ComponentName) iterator.next();
            if (componentName.flattenToString()
                    .equals(componentName1.flattenToString())) {
                // The removal and re-insertion happen under the lock, and the method returns right
                // after, so the iterator is never advanced once the map has changed.
                CacheEntry oldIconCache = (CacheEntry)mCache.remove(componentName1);
                if(oldIconCache == null){
                    return false;
                }
                oldIconCache.icon = bitmap;
                mCache.put(componentName1, oldIconCache);
                
                LetvLog.d(TAG, "OperatingDesktopIconManager, updateIconCache true");

                return true;
            }
        }
        }

        return false;
    }
}
