package com.renmetor.lib.alibs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The launchable activities known to the launcher, kept up to date with package changes. Every
 * change is also recorded in mAdded, mRemoved or mModified; the loader drains those lists (it
 * replaces them with new ones) to tell the desktop what changed.
 */
public class AllAppsList {
    /** Initial capacity of the lists. */
    private static final int DEFAULT_APPLICATIONS_NUMBER = 42;

    /** All the activities, one AppInfo per component. */
    public ArrayList<AppInfo> mData = new ArrayList<AppInfo>(DEFAULT_APPLICATIONS_NUMBER);
    /** Activities added since the list was last drained. */
    public ArrayList<AppInfo> mAdded = new ArrayList<AppInfo>(DEFAULT_APPLICATIONS_NUMBER);
    /** Activities removed since the list was last drained. */
    public ArrayList<AppInfo> mRemoved = new ArrayList<AppInfo>();
    /** Activities whose title or icon was reloaded since the list was last drained. */
    public ArrayList<AppInfo> mModified = new ArrayList<AppInfo>();

    private final IconCache mIconCache;

    public AllAppsList(IconCache iconCache) {
        mIconCache = iconCache;
    }

    /**
     * Adds the app unless its component is already in the list. An app without a component (e.g.
     * a folder) is always added.
     */
    public void add(AppInfo info) {
        if (info.componentName != null && findActivity(mData, info.componentName)) {
            return;
        }
        mData.add(info);
        mAdded.add(info);
    }

    public void clear() {
        mData.clear();
        mAdded.clear();
        mRemoved.clear();
        mModified.clear();
    }

    public int size() {
        return mData.size();
    }

    public AppInfo get(int index) {
        return mData.get(index);
    }

    /**
     * Adds every launchable activity of the package.
     */
    public void addPackage(Context context, String packageName) {
        final List<ResolveInfo> matches = findActivitiesForPackage(context, packageName);
        if (matches.size() > 0) {
            PackageManager pm = context.getPackageManager();
            for (ResolveInfo info : matches) {
                add(new AppInfo(pm, info, mIconCache, context));
            }
        }
    }

    /**
     * Removes every activity of the package.
     */
    public void removePackage(String packageName) {
        final List<AppInfo> data = mData;
        for (int i = data.size() - 1; i >= 0; i--) {
            AppInfo info = data.get(i);
            if (info.componentName != null && packageName.equals(info.componentName.getPackageName())) {
                mRemoved.add(info);
                data.remove(i);
            }
        }
        // The cached icons may belong to the removed package.
        mIconCache.flush();
    }

    /**
     * Brings the package's activities up to date: activities that are gone are removed, new ones
     * are added and the others have their title and icon reloaded.
     */
    public void updatePackage(Context context, String packageName) {
        final List<ResolveInfo> matches = findActivitiesForPackage(context, packageName);
        if (matches.size() > 0) {
            // Remove the activities that the package no longer has.
            for (int i = mData.size() - 1; i >= 0; i--) {
                final AppInfo applicationInfo = mData.get(i);
                final ComponentName component = applicationInfo.componentName;
                if (component != null && packageName.equals(component.getPackageName())) {
                    if (!findActivity(matches, component)) {
                        mRemoved.add(applicationInfo);
                        mIconCache.remove(component);
                        mData.remove(i);
                    }
                }
            }

            // Add the new activities and reload the ones that are still there.
            PackageManager pm = context.getPackageManager();
            for (ResolveInfo info : matches) {
                AppInfo applicationInfo = findApplicationInfoLocked(
                        info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                if (applicationInfo == null) {
                    add(new AppInfo(pm, info, mIconCache, context));
                } else {
                    mIconCache.remove(applicationInfo.componentName);
                    mIconCache.getTitleAndIcon(applicationInfo, info);
                    mModified.add(applicationInfo);
                }
            }
        } else {
            // The package has no launchable activity any more: remove them all.
            for (int i = mData.size() - 1; i >= 0; i--) {
                final AppInfo applicationInfo = mData.get(i);
                final ComponentName component = applicationInfo.componentName;
                if (component != null && packageName.equals(component.getPackageName())) {
                    mRemoved.add(applicationInfo);
                    mIconCache.remove(component);
                    mData.remove(i);
                }
            }
        }
    }

    /**
     * Queries the launchable (MAIN/LAUNCHER) activities of the package.
     */
    private static List<ResolveInfo> findActivitiesForPackage(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();

        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);

        final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        return apps != null ? apps : new ArrayList<ResolveInfo>();
    }

    /**
     * Returns whether the resolved activities contain the component.
     */
    private static boolean findActivity(List<ResolveInfo> apps, ComponentName component) {
        final String className = component.getClassName();
        for (ResolveInfo info : apps) {
            if (info.activityInfo.name.equals(className)
                    && info.activityInfo.packageName.equals(component.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether the apps contain the component.
     */
    private static boolean findActivity(ArrayList<AppInfo> apps, ComponentName component) {
        final int count = apps.size();
        for (int i = 0; i < count; i++) {
            final AppInfo info = apps.get(i);
            if (component.equals(info.componentName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the app of the given component, or null.
     */
    private AppInfo findApplicationInfoLocked(String packageName, String className) {
        for (AppInfo info : mData) {
            final ComponentName component = info.componentName;
            if (component != null && packageName.equals(component.getPackageName())
                    && className.equals(component.getClassName())) {
                return info;
            }
        }
        return null;
    }
}
