/*
 * Keeps launcher icon images on disk in step with an icon list supplied from outside.
 * setAppIconList compares the new list with the copy saved in appicons/appicons.json. It deletes
 * icons whose package is gone or not installed, and queues those whose update time for the
 * resolution changed or whose file is missing. The queue is walked one entry at a time: a success,
 * an error or a missing resolution variant posts message 1 to a main-looper handler, which
 * advances mDownloadIndex. Icon files are named by the URL-encoded package name, and registered
 * callbacks hear of each change or removal.
 */
package com.renmetor.launcher.desktop.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmetor.launcher.R;
import com.renmetor.lib.alibs.AppIcon;
import com.renmetor.lib.alibs.AppInfo;
import com.renmetor.lib.alibs.IconInfo;
import com.renmetor.lib.alibs.http.HttpRequestCallback;
import com.renmetor.lib.alibs.http.HttpRequestFactory;
import com.renmetor.lib.alibs.http.QspHttpRequest;
import com.renmetor.lib.alibs.systemservice.WindowUtil;
import com.altetro.alibs.debug.Logx;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理桌面应用图标
 */
public class AppIconsManager implements HttpRequestCallback {
    private static final String TAG = AppIconsManager.class.getSimpleName();
    private ArrayList<AppIcon> mAppIconList;
    /**
     * Position in mDownloadList of the icon being handled; reset to 0 by checkUpdate and advanced
     * only by the handler on message 1.
     */
    private int mDownloadIndex;
    /**
     * Icons to fetch in the current check; cleared and rebuilt by each checkUpdate.
     */
    private ArrayList<AppIcon> mDownloadList = new ArrayList<>();
    /**
     * Created lazily by getInstance; the first Context passed fixes the icon size, files directory
     * and resolution used from then on.
     */
    private static AppIconsManager mInstance;
    private Handler mHandler;
    private int mIconWidth;
    private int mIconHeight;
    private File mFile;
    /**
     * Screen resolution string matched against IconInfo.resolution to choose which image variant
     * downloadAppIcon requests.
     */
    private final String mResolution;
    /**
     * Icons register from the main thread while the download threads walk the list, so a
     * copy-on-write list is used.
     */
    private List<LoadAppIconCallBack> mLoadCallBackList = new CopyOnWriteArrayList<>();

    private AppIconsManager(Context context) {
        // Target size that getAppIcon scales every decoded icon to.
        mIconWidth = context.getResources().getDimensionPixelSize(R.dimen.app_icon_width);
        mIconHeight = context.getResources().getDimensionPixelSize(R.dimen.app_icon_height);
        mFile = context.getFilesDir();
        mResolution = WindowUtil.getScreenResolution(context);
        // Bound to the main looper, so the queue always advances on the main thread, even when
        // message 1 comes from onSuccess's worker thread.
        mHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 1 means the current icon is finished, whatever the outcome, so the
                    // walk moves to the next entry.
                    case 1:
                        mDownloadIndex++;
                        downloadNextAppIcon();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    public static AppIconsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppIconsManager(context);
        }
        return mInstance;
    }

    public void setAppIconList(ArrayList<AppIcon> jsonAppsList, Context context, String resolution) {
        mAppIconList = jsonAppsList;
        // checkUpdate must run before the save, because it diffs against the previously saved
        // JSON; saving first would make every icon look unchanged apart from missing files.
        checkUpdate(context, resolution);
        saveAppIconsListJson(mAppIconList, context);
    }

    /**
     * Needs mAppIconList to be set already. Example: a new entry with the same package and id as a
     * local one, update time 200 against local 100 at this resolution, is queued if installed and
     * otherwise has its file deleted.
     */
    public void checkUpdate(Context context, String resolution) {
        Logx.d(TAG, "checkUpdate(): resolution = " + resolution);
        ArrayList<AppIcon> localAppIcons = getAppIconsFromFile(context);
        //删除新列表中没有但是在本地文件中有的图标
        removeDeletedIcons(localAppIcons);
        mDownloadList.clear();
        if (localAppIcons != null) {
            for (int i = 0; i < mAppIconList.size(); i++) {
                AppIcon newIcon = mAppIconList.get(i);
                // Entries with no image variants are never queued; their stale file is removed
                // instead.
                if (newIcon.file == null || newIcon.file.size() == 0) {
                    //没有图标文件信息，清理对应的图标文件
                    deleteUnusedIcon(newIcon);
                    continue;
                }
                String packageName = newIcon.packageName;
                long updateTime = getAppIconUpdateTime(newIcon, resolution);
                // Stays true only if no saved entry matches both package name and id.
                boolean isNewAdd = true;
                for (int j = 0; j < localAppIcons.size(); j++) {
                    AppIcon localIcon = localAppIcons.get(j);
                    long localUpdateTime = getAppIconUpdateTime(localIcon, resolution);

                    // A saved entry with the same package but a different id does not count as a
                    // match, so the icon is treated as newly added.
                    if (packageName.equals(localIcon.packageName) && newIcon.id == localIcon.id) {
                        if (updateTime != localUpdateTime) {
                            if (isInstalled(context, newIcon)) {
                                mDownloadList.add(newIcon);
                            } else {
                                deleteUnusedIcon(newIcon);
                            }
                        } else if (!isIconFileExists(packageName)) {
                            if (isInstalled(context, newIcon)) {
                                mDownloadList.add(newIcon);
                            } else {
                                deleteUnusedIcon(newIcon);
                            }
                        }
                        isNewAdd = false;
                    }
                }

                //当前包名在已经下载的图标列表中不存在，表明是新添加的图标
                if (isNewAdd) {
                    if (isInstalled(context, newIcon)) {
                        mDownloadList.add(newIcon);
                    } else {
                        deleteUnusedIcon(newIcon);
                    }
                }
            }
        } else {//首次下载icons文件，下载全部图标
            Logx.d(TAG, "first download appicons json.");
            for (int i = 0; i < mAppIconList.size(); i++) {
                AppIcon newIcon = mAppIconList.get(i);
                if (isInstalled(context, newIcon)) {
                    mDownloadList.add(newIcon);
                } else {
                    deleteUnusedIcon(newIcon);
                }
            }
        }

        // Starts the walk at the head of the rebuilt queue.
        mDownloadIndex = 0;
        downloadNextAppIcon();
    }

    /**
     * 如果之前下载过相应的图标文件，但是在新的mAppIconList中却找不到相应的包名信息，则说明相应的图标需要删除
     */
    private void removeDeletedIcons(ArrayList<AppIcon> localAppIcons) {
        // Matching here uses package name only, ignoring id; a null saved list removes nothing.
        if (localAppIcons != null) {
            for (int i = 0; i < localAppIcons.size(); i++) {
                AppIcon localIconInfo = localAppIcons.get(i);
                boolean isNeedRemove = true;
                for (int j = 0; j < mAppIconList.size(); j++) {
                    AppIcon iconInfo = mAppIconList.get(j);
                    if (localIconInfo.packageName != null && iconInfo.packageName != null && localIconInfo.packageName.equals(iconInfo.packageName)) {
                        isNeedRemove = false;
                    }
                }
                if (isNeedRemove) {
                    deleteUnusedIcon(localIconInfo);
                }
            }
        }
    }

    /**
     * 只下载已经安装的app的icon
     */
    private boolean isInstalled(Context context, AppIcon iconInfo) {
        // Reads every app from the database on each call, and checkUpdate calls this once per
        // queued or deleted icon.
        ArrayList<AppInfo> dbAppItems = T2LauncherDao.getInstance(context).getAllApps();
        for (int i = 0; i < dbAppItems.size(); i++) {
            AppInfo appInfo = dbAppItems.get(i);
            //itemType 2 为文件夹
            if (appInfo.itemType == 2) {
                ArrayList<AppInfo> appsInFolder = appInfo.mAppsInFolder;
                for (int j = 0; j < appsInFolder.size(); j++) {
                    AppInfo subAppInfo = appsInFolder.get(j);
                    // The icon's packageName is compared with the flattened ComponentName
                    // ("package/class" form), not a bare package name.
                    if (subAppInfo.componentName != null && iconInfo.packageName != null && subAppInfo.componentName.flattenToString().equals(iconInfo.packageName)) {
                        return true;
                    }
                }
            } else {
                if (appInfo.componentName != null && iconInfo.packageName != null && appInfo.componentName.flattenToString().equals(iconInfo.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 删除当前不需要的图标文件，可能原因有：
     * 1. icons中当前图标信息对应的包名已经卸载了
     * 2. 当前包名为空或者对应的icon为空
     */
    private void deleteUnusedIcon(final AppIcon appIcon) {
        //在线程中操作可以防止在主线程中进行的文件读写的ANR
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Callbacks are told only when a file really existed, and they run on this
                    // worker thread rather than the main thread.
                    File fileIcon = new File(mFile, "appicons" + File.separator + URLEncoder.encode(appIcon.packageName, "utf-8"));
                    if (fileIcon.exists()) {
                        fileIcon.delete();
                        notifyDataSetChanged(appIcon.packageName);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    private boolean isIconFileExists(String packageName) {
        try {
            // Same naming as downloadAppIcon and getAppIcon: URL encoding turns the "/" of a
            // flattened component name into %2F, keeping it a single file name.
            File fileIcon = new File(mFile, "appicons" + File.separator + URLEncoder.encode(packageName, "utf-8"));
            return fileIcon.exists();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void downloadNextAppIcon() {
        if (mDownloadList.size() > 0) {
            // An index past the end ends the walk; nothing further happens until the next
            // checkUpdate.
            if (mDownloadIndex < mDownloadList.size()) {
                AppIcon appIcon = mDownloadList.get(mDownloadIndex);
                if (appIcon != null) {
                    downloadAppIcon(appIcon, appIcon.packageName, appIcon.name);
                }
            }
        }
    }

    private void downloadAppIcon(AppIcon appIcon, String packageName, String name) {
        File file = new File(mFile, "appicons");
        try {
            String encodeUrl = URLEncoder.encode(packageName, "utf-8");
            File fileIcon = new File(file, encodeUrl);
            // Uses mResolution from construction, not the resolution argument given to
            // checkUpdate.
            IconInfo iconInfo = getIconInfo(appIcon, mResolution);
            Logx.d(TAG, "down app icon = " + fileIcon.getAbsolutePath());
            if (iconInfo != null) {
                QspHttpRequest request = HttpRequestFactory.createImageHttpRequest(this, iconInfo.url, fileIcon.getAbsolutePath());
                // Tags the request with the package name so completions can be matched to an icon.
                request.setIdentifier(packageName);
                downloadAppIcon(iconInfo.url, fileIcon.getAbsolutePath());
            } else {
                // No variant for this screen: skip ahead through the handler so the queue keeps
                // moving.
                mHandler.sendEmptyMessage(1);
            }
        } catch (UnsupportedEncodingException e) {
            Logx.d(TAG, "encoding icon file name failed.");
            e.printStackTrace();
        }
    }


    private void downloadAppIcon(String url, String path) {
    }

    /**
     * Overwrites appicons/appicons.json with the whole list as a JSON array; a null list writes
     * nothing.
     */
    public void saveAppIconsListJson(ArrayList<AppIcon> iconLinkInfos, Context context) {
        if (iconLinkInfos != null) {//没有必要判断mAppIcons的大小
            Logx.d(TAG, "saveAppIconsListJson(): " + iconLinkInfos.size());
            String jsonArray = new Gson().toJson(iconLinkInfos);
            FileOutputStream fos = null;
            try {
                File iconDir = new File(context.getFilesDir(), "appicons");
                if (!iconDir.exists()) {
                    iconDir.mkdirs();
                }
                File file = new File(iconDir, "appicons.json");
                fos = new FileOutputStream(file.getAbsolutePath());
                fos.write(jsonArray.getBytes());
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write can leave a zero-length file; deleting it makes the next read see
                // no file and fall back to a full download rather than parsing empty content.
                File appiconsFile = new File(context.getFilesDir(), "appicons" + File.separator + "appicons.json");
                if (appiconsFile.exists()) {
                    if (appiconsFile.length() == 0) {
                        appiconsFile.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                File appiconsFile = new File(context.getFilesDir(), "appicons" + File.separator + "appicons.json");
                if (appiconsFile.exists()) {
                    if (appiconsFile.length() == 0) {
                        appiconsFile.delete();
                    }
                }
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when the icon has no variants or none for this resolution. Two entries both
     * missing the resolution therefore compare equal (0 == 0) and are not queued for a time
     * change.
     */
    private long getAppIconUpdateTime(AppIcon appIcon, String resolution) {
        ArrayList<IconInfo> file = appIcon.file;
        for (int i = 0; file != null && i < file.size(); i++) {
            IconInfo iconInfo = file.get(i);
            // Each variant's resolution must be non-null or this throws.
            if (iconInfo.resolution.equals(resolution)) {
                return iconInfo.updateTime;
            }
        }
        return 0;
    }

    /**
     * Returns the first variant whose resolution matches exactly, or null when none does or the
     * list is null.
     */
    private IconInfo getIconInfo(AppIcon appIcon, String resolution) {
        ArrayList<IconInfo> file = appIcon.file;

        for (int i = 0; file != null && i < file.size(); i++) {
            IconInfo iconInfo = file.get(i);
            if (iconInfo.resolution.equals(resolution)) {
                return iconInfo;
            }
        }
        return null;
    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onSuccess(int requestCode, final String identifier, Object object) {
        Logx.d(TAG, "onSuccess(): " + identifier);

        //以最高优先级的线程通知刷新并继续下载下一个图标
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged(identifier);
                mHandler.sendEmptyMessage(1);
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * 通知回调图标已更新
     */
    private void notifyDataSetChanged(final String packageName) {
        // Iterates a copy-on-write snapshot, so a callback may add or remove listeners during
        // notification without a ConcurrentModificationException.
        for (LoadAppIconCallBack callBack : mLoadCallBackList) {
            callBack.onLoadFinish(packageName);
        }
    }

    @Override
    public void onError(int requestCode, int errorCode) {
        // A failed icon is skipped, not retried; the walk moves on.
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void onCancel(int requestCode) {

    }

    /**
     * Implemented by views that redraw an icon; the argument is the identifier or package name
     * whose file changed or was deleted.
     */
    public static interface LoadAppIconCallBack {
        public void onLoadFinish(String packageName);
    }

    /**
     * Creates the appicons directory as a side effect. Returns null when no saved list exists;
     * malformed JSON deletes the file and also returns null, so checkUpdate then treats the run as
     * a first download.
     */
    private ArrayList<AppIcon> getAppIconsFromFile(Context context) {
        File iconDir = new File(context.getFilesDir(), "appicons");
        if (!iconDir.exists()) {
            iconDir.mkdirs();
        }
        File appiconsFile = new File(iconDir, "appicons.json");
        if (appiconsFile.exists()) {
            ArrayList<AppIcon> iconInfos = null;
            Reader reader = null;
            try {
                reader = new FileReader(appiconsFile);
                iconInfos = new Gson().fromJson(reader, new TypeToken<ArrayList<AppIcon>>() {
                }.getType());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                appiconsFile.delete();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return iconInfos;
        }
        return null;
    }

    public void addLoadAppIconCallBack(LoadAppIconCallBack callback) {
        mLoadCallBackList.add(callback);
    }

    public void removeLoadAppIconCallBack(LoadAppIconCallBack callback) {
        mLoadCallBackList.remove(callback);
    }

    /**
     * Reads and decodes from disk on every call, with no caching; returns null when the file is
     * missing or cannot be decoded, otherwise a copy scaled to the dimension-resource size.
     */
    public Bitmap getAppIcon(String packageName, Context context) {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        Bitmap bitmap = null;
        try {
            String url = URLEncoder.encode(packageName, "utf-8");
            File file = new File(context.getFilesDir() + File.separator + "appicons", url);
            Logx.d(TAG, "getAppIcon(): path = " + file.getAbsolutePath());
            if (file.exists()) {
                try {
                    fis = new FileInputStream(file.getAbsolutePath());
                    bis = new BufferedInputStream(fis);
                    Bitmap bm = BitmapFactory.decodeStream(bis);
                    bitmap = null;
                    if (bm != null) {
                        bitmap = Bitmap.createScaledBitmap(bm, mIconWidth, mIconHeight, true);
                    }
                } catch (FileNotFoundException ex) {
                    Logx.d(TAG, "file not found");
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logx.d(TAG, "getAppIcon(): encoding filename failed.");
        }
        return bitmap;
    }

    /**
     * 判断给定的包名是不是待下载列表中的最后一个包名
     */
    public boolean isLastIcon(String packageName) {
        // An empty queue returns false instead of throwing.
        if (mDownloadList.size() == 0) {
            return false;
        }
        // Compares only against the final queue entry, whatever mDownloadIndex currently is.
        AppIcon appIcon = mDownloadList.get(mDownloadList.size() - 1);
        return packageName.equals(appIcon.packageName);
    }
}
