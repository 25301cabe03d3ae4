/*
 * Keeps an in-memory list of launchable apps and folders, `mAllAppsArray`, in step with the
 * package manager and with the rows of the `AppItem` content provider. `startLoader` posts a
 * `LoaderTask` to one shared worker thread. The task queries launcher activities, builds `AppInfo`
 * objects through `AllAppsList`, and hands them to a `DeferredHandler`. That handler reconciles
 * them with the stored rows and calls the registered `Callbacks`. Package broadcasts are merged
 * into a single `PackageUpdatedTask` keyed by package name; it only applies its ops while
 * `MoveController` is in normal or uninstall mode, and otherwise flags pending work for
 * `executePendingUpdate`. Callbacks are held weakly, and each posted result is delivered only if
 * the same callbacks object is still registered.
 */
package com.renmetor.launcher.desktop.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.renmetor.launcher.AppsRecommend;
import com.renmetor.launcher.receiver.AppBadgeReceiver;
import com.renmetor.launcher.util.MoveController;
import com.renmetor.launcher.util.UmengUtil;
import com.renmetor.lib.alibs.AllAppsList;
import com.renmetor.lib.alibs.AppInfo;
import com.renmetor.lib.alibs.DeferredHandler;
import com.renmetor.lib.alibs.IconCache;
import com.altetro.alibs.debug.Logx;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton obtained through `getInstance`; as a `BroadcastReceiver`, it turns package and
 * external-storage broadcasts into queued package ops.
 */
public class T2LauncherDao extends BroadcastReceiver{
    private final Context mContext;
    /**
     * Guards only the `mCallbacks` reference; `setCallback` and `getCallback` take it.
     */
    private final Object mCallbackLock = new Object();
    /**
     * Held weakly so this singleton does not keep the callbacks object reachable; `getCallback`
     * returns null once it is collected, and most tasks then skip binding.
     */
    private WeakReference<Callbacks> mCallbacks;
    /**
     * Guards the `mLoaderTask` reference. Stopping an old task happens outside this lock, in
     * `stopLoaderLocked`.
     */
    private final Object mTaskLock = new Object();
    /**
     * The most recently started loader. A finished task clears it only if it is still the current
     * one.
     */
    private LoaderTask mLoaderTask;
    /**
     * One worker thread shared by every task here, started in the static block so its looper
     * exists when `sWorker` is built. Loader runs, package updates, badge updates and posted
     * database writes therefore run one at a time in posting order.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");
    static {
        sWorkerThread.start();
    }
    private static final Handler sWorker = new Handler(sWorkerThread.getLooper());
    /**
     * Receives the runnables that mutate or replace `mAllAppsArray` and call `Callbacks`. The
     * worker never binds directly.
     */
    private DeferredHandler mHandler = new DeferredHandler();
    /**
     * True after a full load finished without being stopped. While true, a new `LoaderTask` only
     * rebinds from `mAllAppsList.mData` instead of querying the package manager.
     */
    private boolean mAllAppsLoaded;
    /**
     * Top-level list, holding apps plus folder entries that carry their own `mAppsInFolder`. It is
     * reassigned by the loader and by `makeAllAppsListAccordDatabase`, not only mutated.
     */
    private ArrayList<AppInfo> mAllAppsArray = new ArrayList<AppInfo>();
    private IconCache mIconCache;
    private AllAppsList mAllAppsList;
    /**
     * A single instance reused for every broadcast, so ops accumulate in its map until a run
     * consumes them.
     */
    private PackageUpdatedTask mPackageUpdatedTask = new PackageUpdatedTask();
    private AppLoadUtil mAppLoadUtil;
    private static T2LauncherDao t2LauncherDao;

    /**
     * Returns the current list object itself, not a copy; a later reassignment of the field is not
     * seen through an earlier returned reference.
     */
    public ArrayList<AppInfo> getAllApps() {
        return mAllAppsArray;
    }

    /**
     * Makes the next `LoaderTask` take the full-query path in `loadAndBindAllApps`.
     */
    public void changeTagForReload() {
        mAllAppsLoaded = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logx.d("T2LauncherDao","onReceive intent="+intent);
        // Package actions map to the op codes listed below; the external-storage actions carry a
        // list of packages instead of a data URI.
        String action = intent.getAction();

        if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // Package broadcasts carry a `package:` URI, whose scheme-specific part is the package
            // name.
            final String packageName = intent.getData().getSchemeSpecificPart();
            final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

            // 0 = none, 1 = add, 2 = update, 3 = remove, 4 = unavailable
            int op = 0;

            if (packageName == null || packageName.length() == 0) {
                // they sent us a bad intent
                return;
            }

            // Op choice: CHANGED gives 2. REMOVED gives 3 only when not replacing. ADDED gives 1,
            // or 2 when replacing. An app update arrives as REMOVED with replacing=true, which
            // leaves op 0 and is ignored, followed by ADDED with replacing=true, which becomes
            // update.
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                op = 2;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                if (!replacing) {
                    op = 3;
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    if (!replacing) {
                        op = 1;
                    } else {
                        op = 2;
                    }
            }
            
            if (op != 0) {
                // `pendingOps` is a map keyed by package, so a later op replaces an earlier one
                // for the same package. For example, add followed by remove before any run leaves
                // only 3.
                mPackageUpdatedTask.add(packageName, op);
				
				//if mode is normal or unistall,then enqueuePackageUpdated
                if(MoveController.getMoveController().getMode()==MoveController.Mode.MODE_NORMAL 
				|| MoveController.getMoveController().getMode()==MoveController.Mode.MODE_UNINSTALL  ) {
                    enqueuePackageUpdated(mPackageUpdatedTask);
                } else {
                    MoveController.getMoveController().setHasUpdateTask(true);
                }
            }
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
            // Every package in the list is queued as an add (1). Unlike the package-action branch
            // above, only `MODE_NORMAL` enqueues here.
            final String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            for (int i = 0; i < packages.length; i++) {
                mPackageUpdatedTask.add(packages[i], 1);
            }
            if(MoveController.getMoveController().getMode()==MoveController.Mode.MODE_NORMAL) {
                enqueuePackageUpdated(mPackageUpdatedTask);
            } else {
                MoveController.getMoveController().setHasUpdateTask(true);
            }
            
            // Also restarts the loader, which only happens when callbacks exist and
            // `setLoadOnResume` returns false.
            startLoaderFromBackground();
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            // Unavailable packages are queued as op 4; `PackageUpdatedTask` removes them exactly
            // like op 3.
            final String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            if (packages != null) {
                for (int i = 0; i < packages.length; i++) {
                    mPackageUpdatedTask.add(packages[i], 4);
                }
            }

            if(MoveController.getMoveController().getMode()==MoveController.Mode.MODE_NORMAL) {
                enqueuePackageUpdated(mPackageUpdatedTask);
            } else {
                MoveController.getMoveController().setHasUpdateTask(true);
            }
        }
    }

    /**
     * Runs on `sWorker`. It stores the badge in `AppBadgeManager`, then copies type and count onto
     * the first top-level non-folder entry with the same package and class. Apps inside folders
     * are not searched.
     */
    private class AppBadgeMsgUpdatedTask implements Runnable {
        private AppBadgeReceiver.AppBadgeMessage mBadgeMsg;

        public AppBadgeMsgUpdatedTask(AppBadgeReceiver.AppBadgeMessage badgeMsg) {
            mBadgeMsg = badgeMsg;
        }

        public void run() {
            if (mBadgeMsg == null || TextUtils.isEmpty(mBadgeMsg.packageName)
                    || TextUtils.isEmpty(mBadgeMsg.className) ) {
                return;
            }
             AppBadgeManager.getInstance(mContext).updateAppBadgeMsg(mBadgeMsg);
            // With an empty list, the badge is still stored in the manager but nothing is bound.
            if (mAllAppsArray.size() > 0) {
                boolean updated = false;
                for (int i = 0; i < mAllAppsArray.size(); i++) {
                    AppInfo appInfo = mAllAppsArray.get(i);
                    if ((appInfo.itemType != 2)
                            && appInfo.packageName.equals(mBadgeMsg.packageName)
                            && appInfo.className.equals(mBadgeMsg.className)) {
                        appInfo.badgeMsgType = mBadgeMsg.msgType;
                        appInfo.badgeMsgCount = mBadgeMsg.msgCount;
                        updated = true;
                        break;
                    }
                }
                final Callbacks callbacks = getCallback();
                if (callbacks == null) {
                    Logx.w("T2LauncherDao", "Nobody to tell about the new app, Launcher is probably loading.");
                    return;
                }
                // A bind is posted only when an entry changed. The posted runnable rechecks that
                // the callbacks captured here are still the registered ones.
                if (updated)
                    mHandler.post(new Runnable() {
                        public void run() {
                            Callbacks cb = getCallback();
                            if (callbacks == cb && cb != null) {
                                callbacks.bindAppsChanged();
                            }
                        }
                    });
            }
        }
    }

    public void onAppBadgeUpdated(AppBadgeReceiver.AppBadgeMessage msg) {
        // The same checks as in the task, so messages without a package or class never reach the
        // worker.
        if (msg != null && !TextUtils.isEmpty(msg.packageName) && !TextUtils.isEmpty(msg.className)) {
            sWorker.post(new AppBadgeMsgUpdatedTask(msg));
        }
    }

    /**
     * Interface the UI registers through `setCallback`. If `setLoadOnResume` returns true,
     * `startLoaderFromBackground` does not start a loader.
     */
    public interface Callbacks {
        void bindAllApplications();

        void bindAppsChanged();
        
        void bindPackagesUpdated();
        
        boolean setLoadOnResume();
    }

    public void setCallback(Callbacks callbacks) {
        synchronized (mCallbackLock) {
            // Replaces any earlier registration. Results already posted for the old callbacks are
            // dropped by their identity checks.
            mCallbacks = new WeakReference<Callbacks>(callbacks);
        }
    }
    
    public Callbacks getCallback() {
        synchronized (mCallbackLock) {
            return mCallbacks != null ? mCallbacks.get() : null;
        }
    }

    /**
     * Private; instances come only from `getInstance`. The icon cache is shared with
     * `mAllAppsList` and handed out by `getIconCache`.
     */
    private T2LauncherDao(Context app) {
        mContext = app;
        mIconCache = new IconCache(app);
        mAllAppsList = new AllAppsList(mIconCache);
        mAppLoadUtil = AppLoadUtil.getInstance();
    }

    /**
     * Synchronized lazy singleton. The context from the first call is kept for the life of the
     * process, and later arguments are ignored.
     */
    public static synchronized T2LauncherDao getInstance(Context context){
        if(t2LauncherDao == null){
            t2LauncherDao = new T2LauncherDao(context);
        }
        return t2LauncherDao;
    }

    /**
     * Does nothing while no callbacks are registered. A running task is stopped, and its launching
     * flag carries over, so restarting during launch keeps default priority. For example, if a
     * launching task is running, `startLoader(false)` creates a task with `isLaunching` true.
     */
    public void startLoader(boolean isLaunching) {
        Logx.d("T2LauncherDao","startLoader isLaunching="+isLaunching);
        Callbacks callbacks = getCallback();
        if (callbacks != null) {
            isLaunching = isLaunching || stopLoaderLocked();
            synchronized (mTaskLock) {
                mLoaderTask = new LoaderTask(isLaunching);
            }
            // Because the worker is single-threaded, the new task starts only after the stopped
            // task's `run` returns.
            sWorker.post(mLoaderTask);
        }
    }

    /**
     * Reads the current task under `mTaskLock` but stops it outside the lock. It returns true only
     * if that task was launching.
     */
    private boolean stopLoaderLocked() {
        boolean isLaunching = false;
        LoaderTask oldTask;
        synchronized (mTaskLock) {
            oldTask = mLoaderTask;
        }
        if (oldTask != null) {
            if (oldTask.isLaunching()) {
                isLaunching = true;
            }
            oldTask.stopLocked();
        }
        return isLaunching;
    }

    /**
     * The same task object may be posted several times; each run consumes whatever ops are pending
     * at that moment.
     */
    void enqueuePackageUpdated(PackageUpdatedTask task) {
        sWorker.post(task);
    }
	
	public void executePendingUpdate() {
        // Reposts the shared task after 3000 ms, for ops that were left waiting while the mode
        // blocked them.
        sWorker.postDelayed(mPackageUpdatedTask, 3000);
    }


    private class PackageUpdatedTask implements Runnable {
    	/**
    	 * Package name to op code (1 add, 2 update, 3 remove, 4 unavailable). It is locked on the
    	 * map itself, since `add` is called from `onReceive` while `run` reads on the worker.
    	 */
    	HashMap<String,Integer> pendingOps = new HashMap<String,Integer>();

        public void add(String key,Integer value) {
            synchronized (pendingOps) {
                pendingOps.put(key,value);
            }
        }
        
        public void run() {
            final Context context = mContext;
            boolean isExecute = false;
            final Set<Map.Entry<String,Integer>>pkgs;
            synchronized (pendingOps) {
                // Works on a copy so the loop runs without holding the lock. The copy's entries
                // are later used to remove exactly the pairs that were handled.
                pkgs = new HashMap<String,Integer>(pendingOps).entrySet();
            }
			// Outside these modes nothing is applied; the ops stay queued and the controller is
			// flagged again.
			if(MoveController.getMoveController().getMode()==MoveController.Mode.MODE_NORMAL 
			|| MoveController.getMoveController().getMode()==MoveController.Mode.MODE_UNINSTALL  ) {
	            for (Map.Entry<String, Integer> entry : pkgs) {
	            	int op = entry.getValue();
	            	switch (op) {
	                case 1:
	                            Logx.d("T2LauncherDao","mAllAppsList.addPackage "+entry.getKey());
	                            mAllAppsList.addPackage(context, entry.getKey());
							break;
	                case 2:
	                            Logx.d("T2LauncherDao","mAllAppsList.updatePackage "+entry.getKey());
	                            // Updates for the package named by this literal are not applied to
	                            // `mAllAppsList`.
	                            if(!entry.getKey().equals("com.renmetor.launcher")) {
	                                mAllAppsList.updatePackage(context, entry.getKey());
	                            }
	                            break;
	                case 3:
	                case 4:
	                            Logx.d("T2LauncherDao","mAllAppsList.removePackage "+entry.getKey());
	                            mAllAppsList.removePackage(entry.getKey());
	                            break;
            		}
	            }

	            // `AllAppsList` collects changes in `mAdded`, `mRemoved` and `mModified`. Swapping
	            // in new empty lists hands the filled ones to the runnables below, so later
	            // package calls cannot alter them.
	            ArrayList<AppInfo> added = null;
	            ArrayList<AppInfo> removed = null;
	            ArrayList<AppInfo> modified = null;

	            if (mAllAppsList.mAdded.size() > 0) {
	                added = mAllAppsList.mAdded;
	                mAllAppsList.mAdded = new ArrayList<AppInfo>();
	            }
	            if (mAllAppsList.mRemoved.size() > 0) {
	                removed = mAllAppsList.mRemoved;
	                mAllAppsList.mRemoved = new ArrayList<AppInfo>();
	            }
	            if (mAllAppsList.mModified.size() > 0) {
	                modified = mAllAppsList.mModified;
	                mAllAppsList.mModified = new ArrayList<AppInfo>();
	            }

	            final Callbacks callbacks = getCallback();
	            // Without callbacks, the drained lists are dropped, mAllAppsArray is unchanged and
	            // the ops stay in pendingOps.
	            if (callbacks == null) {
	                Logx.w("T2LauncherDao", "Nobody to tell about the new app.  Launcher is probably loading.");
	                
	            }else{
	                // The list changes are posted in the order add, modify, remove, followed by
	                // the reconciliation runnable, so reconciliation sees all three applied.
	                if (added != null) {
	                    final ArrayList<AppInfo> addedFinal = added;
	                    mHandler.post(new Runnable() {
	                        public void run() {
	                            mAllAppsArray.addAll(addedFinal);
	                        }
	                    });
	                    isExecute = true;
	                }
	                if (modified != null) {
	                    final ArrayList<AppInfo> modifiedFinal = modified;
	                    mHandler.post(new Runnable() {
	                        public void run() {
	                            updateApps(modifiedFinal);
	                        }
	                    });
	                    isExecute = true;
	                }
	                if (removed != null) {
	                    final ArrayList<AppInfo> removedFinal = removed;
	                    mHandler.post(new Runnable() {
	                        public void run() {
	                            removeApps(removedFinal);
	                        }
	                    });
	                    // Badge messages for removed apps are deleted right away on the worker,
	                    // not through `mHandler`.
	                    removeAppBadgeMsg(removedFinal);
	                    isExecute = true;
	                }
	                // Ops are cleared only when at least one list changed; otherwise they stay
	                // queued for the next run.
	                if(isExecute){
	                	synchronized (pendingOps) {
	                	    // `entrySet().removeAll` matches both key and value, so an op that
	                	    // changed meanwhile survives. For example, with snapshot {a=1} and
	                	    // `onReceive` setting a=3 during the run, the entry a=3 is not equal
	                	    // to a=1 and stays queued.
	                	    pendingOps.entrySet().removeAll(pkgs);
	                	}
	                    mHandler.post(new Runnable() {
	                            public void run() {
	                                Callbacks cb = getCallback();
	                                if (callbacks == cb && cb != null) {
	                                    // Reconciles the updated list with the stored rows,
	                                    // assigning ids, indices and folder placement, before the
	                                    // UI is told to rebind.
	                                    makeAllAppsListAccordDatabase(mAllAppsArray);
	                                    callbacks.bindAppsChanged();
	                                }
	                            }
	                        });
	                }
	                
	                // Posted whenever callbacks exist, even when no list changed.
	                mHandler.post(new Runnable() {
                            public void run() {
                                Callbacks cb = getCallback();
                                if (callbacks == cb && cb != null) {
                                    callbacks.bindPackagesUpdated();
                                }
                            }
                        });
	                
	            }
			}else{
				MoveController.getMoveController().setHasUpdateTask(true);
			}
        }
    }

    /**
     * Reconciles `appsList` with the `AppItem` rows: it inserts rows for new apps, copies id,
     * index and container from existing rows, moves apps into their stored folders, deletes rows
     * for vanished apps and empty folders, and renumbers when anything was deleted. The result
     * replaces `mAllAppsArray`. Inserts run synchronously, while updates and deletes go through
     * `runOnWorkerThread`.
     */
    protected void makeAllAppsListAccordDatabase(List<AppInfo> appsList) {

        ContentResolver contentResolver = mContext.getContentResolver();
        SparseArray<AppInfo> folderList = new SparseArray<AppInfo>();
        HashMap<ComponentName, AppInfo> appsLisMapInDatabase = new HashMap<ComponentName, AppInfo>();
        List<AppInfo> dateList = new ArrayList<AppInfo>();
        boolean isDeleteItem = false;
        int countAppAdded = 0;
        int countAppAdded1 = 0;
        Cursor c = contentResolver.query(AppItem.CONTENT_URI, null, null, null, null);

        // Flatten the list: folders other than the recommend folder contribute their apps
        for (AppInfo appInfo : appsList) {
            // Entries with `mRecommend` -2 are left out entirely, so they get no row and are
            // absent from the result.
            if(-2!=appInfo.mRecommend){
	            if (appInfo.itemType == 2) {
	                   if(-1==appInfo.mRecommend){
	                       dateList.add(appInfo);
	                   }else{
	                       dateList.addAll(appInfo.mAppsInFolder);
	                   }
	               } else {
	                   dateList.add(appInfo);
	               }
            }
        }

        if ( c != null) {
            c.moveToFirst();
            do {
                AppInfo appInfo = createAppInfoFromCursor(c);
                // Stored folders (except `mRecommend` -1) are indexed by row id so apps can be
                // placed back into them; every other row with a component is indexed by component.
                // `countAppAdded1` counts top-level rows (container -100) and becomes the next
                // free top-level index.
                if (appInfo.itemType == 2
                      && -1!=appInfo.mRecommend) {
                    folderList.put(appInfo.id, appInfo);
                } else if(appInfo.componentName != null){
                    appsLisMapInDatabase.put(appInfo.componentName, appInfo);
                }

                if(appInfo.container == -100)
                    countAppAdded1++;
            } while (c.moveToNext());

            // Apps with no stored row are inserted first and numbered 0, 1, 2… through
            // `countAppAdded`. The insert sets their id synchronously. The map is not updated, so
            // the next loop does not treat them as stored.
            for (int i = 0; i < dateList.size(); i++) {
                AppInfo appInfo = dateList.get(i);
                AppInfo appInfoInDatabase = appsLisMapInDatabase.get(appInfo.componentName);
                if (appInfoInDatabase == null) {
                    appInfo.itemIndex = countAppAdded++;
                    insertAppInfoToDatabase(appInfo);
                }
            }

            
            for (int i = 0; i < dateList.size(); i++) {
                AppInfo appInfo = dateList.get(i);
                AppInfo appInfoInDatabase = appsLisMapInDatabase.get(appInfo.componentName);

                if (appInfoInDatabase != null) {
                    appInfo.id = appInfoInDatabase.id;
                    // Known top-level apps are shifted past the new ones; apps in folders keep
                    // their index. With 2 new apps and stored indices
                    // 0..2, the new apps get 0 and 1 and the known ones get 2..4.
                    appInfo.itemIndex = appInfoInDatabase.itemIndex
                            + (appInfoInDatabase.container == -100 ? countAppAdded : 0);
                    appInfo.container = appInfoInDatabase.container;
                    // Removing matched rows leaves in the map only rows whose app is no longer in
                    // the list; those are deleted below.
                    appsLisMapInDatabase.remove(appInfoInDatabase.componentName);
                    updateAppInfoToDatabase(appInfo);
                }

                // An app outside the top level either joins its stored folder or, if that folder
                // is not among the loaded folders, moves to the end of the top level. For example,
                // with 5 top-level rows it gets index 5. When it joins a folder it is removed from
                // `dateList`, and `i--` keeps the next element from being skipped.
                if (appInfo.container != -100) {
                    AppInfo info = folderList.get(appInfo.container);
                    if (info == null) {
                        appInfo.container = -100;
                        appInfo.itemIndex = countAppAdded1++;
                        updateAppInfoToDatabase(appInfo);
                    } else {
                        folderList.get(appInfo.container).mAppsInFolder.add(appInfo);
                        dateList.remove(appInfo);
                        i--;
                    }
                }
            }

            // Each leftover row is deleted, and `isDeleteItem` triggers renumbering below.
            if (!appsLisMapInDatabase.isEmpty()) {
                for (AppInfo val : appsLisMapInDatabase.values()) {
                    deleteAppInfoFromDatabase(val);
                    isDeleteItem = true;
                }
            }

            // Empty folders lose their row. Non-empty folders become top-level entries with their
            // apps sorted. Apps inside are renumbered 0..n-1 only if some row was deleted.
            for (int i = 0; i < folderList.size(); i++) {
                AppInfo appInfo = folderList.get(folderList.keyAt(i));
                if (appInfo.mAppsInFolder.size() == 0) {
                    deleteAppInfoFromDatabase(appInfo);
                    isDeleteItem = true;
                } else {
                    dateList.add(appInfo);
                    mAppLoadUtil.sort(appInfo.mAppsInFolder, false);
                    if(isDeleteItem){
                        for (int j = 0; j < appInfo.mAppsInFolder.size(); j++) {
                            appInfo.mAppsInFolder.get(j).itemIndex = j;
                        }
                        updateAppListToDatabase(appInfo.mAppsInFolder);
                    }
                }
            }

            // After deletions, top-level indices are made contiguous from 0 in sorted order and
            // written back in one batch.
            mAppLoadUtil.sort(dateList, false);

            if(isDeleteItem){
                for (int i = 0; i < dateList.size(); i++) {
                    dateList.get(i).itemIndex = i;
                }
                updateAppListToDatabase(dateList);
            }
            // Replaces the field rather than `appsList`. With a null cursor this branch is skipped
            // and `mAllAppsArray` keeps its previous value.
            mAllAppsArray = (ArrayList<AppInfo>)dateList;
            c.close();
        }
    }
    /**
     * Builds an `AppInfo` from one row by column name, where `cellIndex` becomes `itemIndex` and
     * `isReplaced`==1 becomes true. The `packageName` and `className` fields are not set; the
     * names only go into `componentName`, which exists only when both are non-null. Folder rows
     * get an empty `mAppsInFolder` for reconciliation to fill.
     */
    private AppInfo createAppInfoFromCursor(Cursor c) {
        int cellX = c.getInt(c.getColumnIndex("cellX"));
        int cellY = c.getInt(c.getColumnIndex("cellY"));
        int spanX = c.getInt(c.getColumnIndex("spanX"));
        int spanY = c.getInt(c.getColumnIndex("spanY"));
        int itemType = c.getInt(c.getColumnIndex("itemType"));
        int itemIndex = c.getInt(c.getColumnIndex("cellIndex"));
        int isReplaced = c.getInt(c.getColumnIndex("isReplaced"));
        int clickRepeatCount = c.getInt(c.getColumnIndex("click_repeat"));
        int recommendType = c.getInt(c.getColumnIndex("recommend_type"));
        int id = c.getInt(c.getColumnIndex("_id"));
        int container = c.getInt(c.getColumnIndex("container"));
        String packageName = c.getString(c.getColumnIndex("packageName"));
        String className = c.getString(c.getColumnIndex("className"));
        String intentStr = c.getString(c.getColumnIndex("launcherIntent"));
        String title = c.getString(c.getColumnIndex("title"));
        Intent intent = null;
        try {
            // An unparsable stored intent is logged and leaves `intent` null.
            intent = Intent.parseUri(intentStr, 0);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        Bitmap icon = null;
        int iconIndex = c.getColumnIndex("itemIcon");
        icon = getIconFromCursor(c, iconIndex,mContext);
        AppInfo appInfo = new AppInfo();
        appInfo.cellX = cellX;
        appInfo.cellY = cellY;
        appInfo.spanX = spanX;
        appInfo.spanY = spanY;
        appInfo.title = title;
        appInfo.icon = icon;
        appInfo.itemType = itemType;
        appInfo.itemIndex = itemIndex;
        appInfo.intent = intent;
        appInfo.container = container;
        appInfo.mIsReplaced = (isReplaced==1);
        appInfo.mClickRepeatCount = clickRepeatCount;
        appInfo.mRecommend = recommendType;

        if (packageName != null && className != null) {
            appInfo.componentName = new ComponentName(packageName, className);
        }
        if(itemType == 2){
            appInfo.mAppsInFolder = new ArrayList<AppInfo>();
        }
        appInfo.id = id;

        return appInfo;
    }

    /**
     * Returns null for a null blob, or when decoding throws.
     */
    private Bitmap getIconFromCursor(Cursor c, int iconIndex, Context context) {
        byte[] data = c.getBlob(iconIndex);
        Bitmap bitmap = null;
        try {
            if (data != null) {
                  bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Deletes the row whose id is appended to `CONTENT_ID_URI_BASE`, on the worker thread.
     */
    public void deleteAppInfoFromDatabase(final AppInfo info) {
        runOnWorkerThread(new Runnable() {
            public void run() {
                Uri uri = Uri.parse(AppItem.CONTENT_ID_URI_BASE+String.valueOf(info.id));
        
                ContentResolver contentResolver = mContext.getContentResolver();
                contentResolver.delete(uri, null, null);
            }
        });
    }

    /**
     * Runs on the calling thread, unlike update and delete, because the new row id is needed at
     * once. The id is read from the last path segment of the returned URI, and later updates build
     * their URI from it.
     */
    public void insertAppInfoToDatabase(AppInfo appInfo) {
        ContentValues values = convertAppinfoToValues(appInfo);
        Uri uri = mContext.getContentResolver().insert(AppItem.CONTENT_URI, values);
        if( uri != null) {
            String id = uri.getLastPathSegment();
            appInfo.id = Integer.parseInt(id);
        }
    }

    /**
     * Used when the table is empty. Entries with `mRecommend` -2 are skipped and the rest get
     * contiguous indices; for example, [a, (-2), b] gives a=0 and b=1.
     */
    private void insertAllAppsToDatabase(ArrayList<AppInfo> allAppsArray) {
        int nextScreenItemIndex = 0;
        for (int i = 0; i < allAppsArray.size(); i++) {
            AppInfo appInfo = allAppsArray.get(i);
            if(-2!=appInfo.mRecommend){
                appInfo.itemIndex = nextScreenItemIndex++;
                insertAppInfoToDatabase(appInfo);
            }
        }
    }

    /**
     * Column names match those read in `createAppInfoFromCursor`. Neither `_id` nor the icon is
     * written. A null intent is stored as an empty string; otherwise it is stored as `toUri(0)`,
     * the form `Intent.parseUri(…, 0)` reads back.
     */
    private ContentValues convertAppinfoToValues(AppInfo appInfo) {
        ContentValues values = new ContentValues();
        values.put("cellIndex", appInfo.itemIndex);
        values.put("spanX", appInfo.spanX);
        values.put("spanY", appInfo.spanY);
        values.put("packageName", appInfo.packageName);
        values.put("className", appInfo.className);
        values.put("itemType", appInfo.itemType);
        values.put("isReplaced", appInfo.mIsReplaced?1:0 );
        values.put("container", appInfo.container);
        values.put("click_repeat", appInfo.mClickRepeatCount);
        values.put("recommend_type", appInfo.mRecommend);
        String launcherStr = "";
        if(appInfo.intent!=null){
            launcherStr = appInfo.intent.toUri(0);
        }
        values.put("launcherIntent", launcherStr);
        values.put("title", appInfo.title);
        values.put("cellX", appInfo.cellX);
        values.put("cellY", appInfo.cellY);

        return values;
    }

    /**
     * Only the row count matters; the sort order given has no effect on the result.
     */
    private boolean isDatabaseEmpty() {
        boolean isEmpty = true;
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor c = contentResolver.query(AppItem.CONTENT_URI, null, null, null, "cellIndex ASC");
        if (c != null) {
            if (c.getCount() > 0) {
                isEmpty = false;
            }
            c.close();
        }
        return isEmpty;
    }

    /**
     * Deletes stored badge messages by the package and class of each non-null removed app.
     */
    private void removeAppBadgeMsg(ArrayList<AppInfo> removed) {
        if (removed != null && removed.size() > 0) {
             AppBadgeManager appBadgeManager = AppBadgeManager.getInstance(mContext);

            for (int i = 0; i < removed.size(); i++) {
                AppInfo appInfo = removed.get(i);
                if (appInfo != null) {
                    appBadgeManager.deleteAppBadgeMsg(appInfo.packageName, appInfo.className);
                }
            }
        }
    }

    /**
     * For each removed app, drops the first entry with the same component, at top level or inside
     * a folder, and the labeled break ends the search. A folder emptied here keeps its entry; the
     * reconciliation posted after it deletes empty folders.
     */
    private void removeApps(ArrayList<AppInfo> apps) {
        for (int i = 0; i < apps.size(); i++) {
            AppInfo appInfo1 = apps.get(i);
            appMatch:
            for (int j = 0; j < mAllAppsArray.size(); j++) {
                AppInfo appInfo2 = mAllAppsArray.get(j);
                if (appInfo2.itemType == 2) {
                    for (int k = 0; k < appInfo2.mAppsInFolder.size(); k++) {
                        AppInfo appInfo3 = appInfo2.mAppsInFolder.get(k);
                        if (appInfo1.componentName.equals(appInfo3.componentName)) {
                            appInfo2.mAppsInFolder.remove(appInfo3);
                            break appMatch;
                        }
                    }
                } else {
                    if (appInfo1.componentName.equals(appInfo2.componentName)) {
                        mAllAppsArray.remove(appInfo2);
                        break appMatch;
                    }
                }
            }
        }
    }

    /**
     * Replaces the first matching entry with the updated `AppInfo`, copying its id, index and
     * container. The entry is reinserted at `itemIndex` (its stored index) rather than at its old
     * list position; for example, an entry with `itemIndex` 3 goes back to position 3.
     */
    private void updateApps(ArrayList<AppInfo> apps) {

        for (int i = 0; i < apps.size(); i++){
            AppInfo appInfo1 = apps.get(i);
            appMatch:
            for (int j = 0; j < mAllAppsArray.size(); j++) {
                AppInfo appInfo2 = mAllAppsArray.get(j);
                if (appInfo2.itemType == 2) {
                    for (int k = 0; k < appInfo2.mAppsInFolder.size(); k++) {
                        AppInfo appInfo3 = appInfo2.mAppsInFolder.get(k);
                        if (appInfo1.componentName.equals(appInfo3.componentName)) {
                            appInfo1.id = appInfo3.id;
                            appInfo1.itemIndex = appInfo3.itemIndex;
                            appInfo1.container = appInfo3.container;
                            appInfo2.mAppsInFolder.remove(appInfo3);
                            appInfo2.mAppsInFolder.add(appInfo1.itemIndex, appInfo1);
                            break appMatch;
                        }
                    }
                } else {
                    if (appInfo1.componentName.equals(appInfo2.componentName)) {
                        appInfo1.id = appInfo2.id;
                        appInfo1.itemIndex = appInfo2.itemIndex;
                        appInfo1.container = appInfo2.container;
                        mAllAppsArray.remove(appInfo2);
                        mAllAppsArray.add(appInfo1.itemIndex, appInfo1);
                        break appMatch;
                    }
                }
            }
        }
    }

    /**
     * Starts a non-launching load only when callbacks exist and `setLoadOnResume` returns false.
     */
    public void startLoaderFromBackground() {
        boolean runLoader = false;
        Callbacks callbacks = getCallback();
        if (callbacks != null) {
            // Only actually run the loader if they're not paused.
            if (!callbacks.setLoadOnResume()) {
                runLoader = true;
            }
        }
        if (runLoader) {
            startLoader(false);
        }
    }

     /**
      * A single load or rebind. `mStopped` is set from another thread by `stopLocked` and checked
      * between batches and before the load is marked complete.
      */
     private class LoaderTask implements Runnable {
        private boolean mStopped;
        private boolean mIsLaunching;

        LoaderTask(boolean isLaunching) {
            mIsLaunching = isLaunching;
        }

        boolean isLaunching() {
            return mIsLaunching;

		}

        /**
         * Returns null if this task was stopped or the registered callbacks changed since it
         * began, so results are not bound to a different receiver.
         */
        Callbacks tryGetCallbacks(Callbacks oldCallbacks) {
            if (mStopped) {
                return null;
            }

            Callbacks callbacks = getCallback();
            if (callbacks != oldCallbacks) {
                return null;
            }

            return callbacks;
        }

        public void run() {
            // Default priority while launching, background otherwise; a completed launching load
            // drops to background afterwards.
            android.os.Process.setThreadPriority(mIsLaunching ? android.os.Process.THREAD_PRIORITY_DEFAULT : android.os.Process.THREAD_PRIORITY_BACKGROUND);

            loadAndBindAllApps();
            if (!mStopped && mIsLaunching) {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            }
            // Clears the field only if no newer task replaced it, since `startLoader` may already
            // have installed another.
            synchronized (mTaskLock) {
                if (mLoaderTask == this) {
                    mLoaderTask = null;
                }
            }
        }

        /**
         * Full load first, then marks the apps as loaded unless stopped, so a stopped load is
         * redone next time. An early return inside the batch load, when callbacks or results are
         * missing, still marks it loaded.
         */
        private void loadAndBindAllApps() {
            Logx.d("T2LauncherDao","loadAndBindAllApps mAllAppsLoaded="+mAllAppsLoaded);
            if (!mAllAppsLoaded) {
                loadAllAppsByBatch();
                synchronized (LoaderTask.this) {
                    if (mStopped) {
                        return;
                    }
                    mAllAppsLoaded = true;
                }
            } else {
                onlyBindAllApps();
            }
        }

        /**
         * Sets the flag under the task's own monitor; `notify` wakes a thread waiting on that
         * monitor.
         */
        public void stopLocked() {
            synchronized (LoaderTask.this) {
                mStopped = true;
                notify();
            }
        }

        /**
         * Takes a shallow copy of the cached `mData` on the worker. On the handler it replaces
         * `mAllAppsArray`, reconciles it with the database, then binds the whole list.
         */
        private void onlyBindAllApps() {
            final Callbacks oldCallbacks = getCallback();
            if (oldCallbacks == null) {
                Logx.w("T2LauncherDao", "LoaderTask running with no launcher (onlyBindAllApps)");
                return;
            }

            final ArrayList<AppInfo> list = (ArrayList<AppInfo>)mAllAppsList.mData.clone();
            Runnable r = new Runnable() {
                public void run() {
                    final long t = SystemClock.uptimeMillis();
                    final Callbacks callbacks = tryGetCallbacks(oldCallbacks);
                    if (callbacks != null) {
                        mAllAppsArray = list;
                        makeAllAppsListAccordDatabase( mAllAppsArray);
                        callbacks.bindAllApplications();
                    }
                    Logx.d("T2LauncherDao", "bound all " + list.size() + " apps from cache in "
                           + (SystemClock.uptimeMillis()-t) + "ms");
                }
            };
            mHandler.post(r);
        }

        /**
         * `N` starts at `Integer.MAX_VALUE` so the loop is entered, then the first pass queries
         * and sets `N` and `batchSize` to the result count. With `batchSize` equal to `N`, that
         * pass processes all `N` entries, `i` reaches `N` and the loop ends.
         */
        private void loadAllAppsByBatch() {
            final Callbacks oldCallbacks = getCallback();
            if (oldCallbacks == null) {
                Logx.w("T2LauncherDao", "LoaderTask running with no launcher (loadAllAppsByBatch)");
                return;
            }

            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            final Intent aboutIntent = new Intent("com.renmetor.launcher.action.ABOUT_T2LAUNCHER", null);
            aboutIntent.addCategory("com.renmetor.launcher.category.ABOUT_T2LAUNCHER");

            final PackageManager packageManager = mContext.getPackageManager();
            List<ResolveInfo> apps = null;
            
            int N = Integer.MAX_VALUE;

            int startIndex;
            int i=0;
            int batchSize = -1;
            while (i < N && !mStopped) {
                if (i == 0) {
                    // The list and icon cache are emptied before querying, so every entry is
                    // rebuilt from the fresh results.
                    mAllAppsList.clear();
                    mIconCache.flush();
                    final long qiaTime = SystemClock.uptimeMillis();
                    apps = packageManager.queryIntentActivities(mainIntent, 0);
                    // Activities matching the about action and category are appended to the
                    // launcher activities.
                    List<ResolveInfo> abouts = packageManager.queryIntentActivities(aboutIntent, 0);
                    Logx.d("T2LauncherDao", "queryIntentActivities took " + (SystemClock.uptimeMillis()-qiaTime) + "ms");
                    if (apps == null) {
                        return;
                    }
                    if(abouts != null){
                        apps.addAll(abouts);
                    }
                    N = apps.size();
                    Logx.d("T2LauncherDao", "queryIntentActivities got " + N + " apps");
                    if (N == 0) {
                        return;
                    }
                    // Generate the batchSize as N is updated
                    batchSize = N;
                }
                long t2 = SystemClock.uptimeMillis();
				// The channel name decides below whether the recommend slot activity and the
				// recommend folder are added.
				String umengChannel = UmengUtil.getDeliverChannel(mContext);
                startIndex = i;
                for (int j=0; i<N && j<batchSize; j++) {
                    AppInfo app = new AppInfo(packageManager, apps.get(i), mIconCache, mContext);
                    // The activity class with this literal name is kept only when it belongs to
                    // another package. The own `.RecommendAppSlot` activity is kept only for the
                    // listed channels. Every other activity is added.
                    if (!app.className.equals("com.renmetor.launcher.T2LauncherActivity")) {
                        if (app.className.equals(mContext.getPackageName() + ".RecommendAppSlot") ) {
							if (umengChannel.equalsIgnoreCase("store-letv") || umengChannel.equalsIgnoreCase("online") || umengChannel.equalsIgnoreCase("website") || umengChannel.equalsIgnoreCase("store-duohappy")) {
							mAllAppsList.add(app);
							}							
                        } else {
                            mAllAppsList.add(app);
                        }
                    } else {
                        if (!app.packageName.equals(mContext.getPackageName())) {
                            mAllAppsList.add(app);
                        }
                    }
                    i++;
                }

                // The recommend folder from `AppsRecommend` is added after each batch unless the
                // channel equals one value; its `componentName` is rebuilt from its names first.
                AppInfo appinfo  = AppsRecommend.getAppsRecommend(mContext).getRecommendFolder();
                appinfo.componentName = new ComponentName(appinfo.packageName, appinfo.className);
				if (!umengChannel.equalsIgnoreCase("store-letv")) {
                mAllAppsList.add(appinfo);
				}

                // True when no more than one batch has been processed, which holds for the single
                // full batch above.
                final boolean first = i <= batchSize;
                final Callbacks callbacks = tryGetCallbacks(oldCallbacks);
                final ArrayList<AppInfo> added = mAllAppsList.mAdded;
                // Checked on the worker before posting, so the handler can choose between writing
                // every row fresh and reconciling.
                final boolean isEmpty = isDatabaseEmpty();
                mAllAppsList.mAdded = new ArrayList<AppInfo>();

                mHandler.post(new Runnable() {
                    public void run() {
                        long t = SystemClock.uptimeMillis();
                        if (callbacks != null) {
                            if (first) {
                                // The first batch replaces the list, sorts it, and then either
                                // inserts all rows (empty table) or reconciles. Later batches
                                // would append and reconcile, then call `bindAppsChanged`.
                                mAllAppsArray = added;
                                mAppLoadUtil.sort(mAllAppsArray, true);
                                if (isEmpty)
                                    insertAllAppsToDatabase(mAllAppsArray);
                                else {
                                    makeAllAppsListAccordDatabase(mAllAppsArray);
                                }
                                callbacks.bindAllApplications();
                            } else {
                                mAllAppsArray.addAll(added);
                                makeAllAppsListAccordDatabase(mAllAppsArray);
                                callbacks.bindAppsChanged();
                            }
                            Logx.d("T2LauncherDao", "bound " + added.size() + " apps in "
                                   + (SystemClock.uptimeMillis() - t) + "ms");
                        } else {
                            Logx.i("T2LauncherDao", "not binding apps: no Launcher activity");
                        }
                    }
                });
                Logx.d("T2LauncherDao", "batch of " + (i-startIndex) + " icons processed in "
					 + (SystemClock.uptimeMillis()-t2) + "ms");
            }
        }
    }

    /**
     * On the worker, writes only index, container, `cellX` and `cellY` for each entry not marked
     * -2, in a single `applyBatch` call. Failures are printed and otherwise ignored.
     */
    public void updateAppListToDatabase( final List<AppInfo> mAppsList) {
        runOnWorkerThread(new Runnable() {
            public void run() {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                for (int i = 0; i < mAppsList.size(); i++) {
                    AppInfo appInfo = mAppsList.get(i);
                    if (appInfo.mRecommend != -2) {
                        ContentProviderOperation operation = ContentProviderOperation.newUpdate(
                                    Uri.parse(AppItem.CONTENT_ID_URI_BASE+String.valueOf(appInfo.id)))
                                    .withValue("cellIndex", appInfo.itemIndex)
                                    .withValue("container", appInfo.container)
                                    .withValue("cellX", appInfo.cellX)
                                    .withValue("cellY", appInfo.cellY)
                                    .build();
                        operations.add(operation);
                    }
                }
                try {
                    mContext.getContentResolver().applyBatch("com.renmetor.launcher.AppItem", operations);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException oe) {
                    oe.printStackTrace();
                }

            }
        });
    }

    /**
     * Rewrites the whole row from `convertAppinfoToValues`, addressed by `appInfo.id`, on the
     * worker.
     */
    public void updateAppInfoToDatabase(final AppInfo appInfo) {
        runOnWorkerThread(new Runnable() {

            public void run() {
                ContentValues values;
                values = convertAppinfoToValues(appInfo);
                ContentResolver contentResolver = mContext.getContentResolver();
                Uri uri = Uri.parse(AppItem.CONTENT_ID_URI_BASE+String.valueOf(appInfo.id));
                contentResolver.update(uri, values, null, null);
            }
        });
    }

    /**
     * Increments the click count of the first top-level entry with the same package name and saves
     * that row. Apps inside folders are not searched.
     */
    public void updateAppClickRepeatCountToDatabase(AppInfo appInfo) {
        for (int i = 0; i < mAllAppsArray.size(); i++) {
            AppInfo appInfoHas = mAllAppsArray.get(i);
            if (appInfo.packageName.equals(appInfoHas.packageName)) {
                appInfoHas.mClickRepeatCount++;
                updateAppInfoToDatabase(appInfoHas);
                break;
            }
        }
    }

    /**
     * Runs inline when already on the worker, so writes made during a worker task keep their order
     * relative to it; from any other thread the runnable is posted.
     */
    private void runOnWorkerThread(Runnable r) {
        if (sWorkerThread.getThreadId() == android.os.Process.myTid()) {
            r.run();
        } else {
            sWorker.post(r);
        }
    }

    /**
     * Flushes the entire cache, then reloads this entry's title and icon from the first activity
     * resolving its intent. With no match, the entry is left unchanged.
     */
    public void updateIconsInCache(AppInfo appInfo) {
        mIconCache.flush();
        List<ResolveInfo> apps = mContext.getPackageManager().queryIntentActivities(appInfo.intent, 0);
        if (apps.size() > 0) {
            ResolveInfo resolveInfo = apps.get(0);
            mIconCache.getTitleAndIcon(appInfo, resolveInfo);
        }
    }

    /**
     * The same cache that `mAllAppsList` uses.
     */
    public IconCache getIconCache() {
        return mIconCache;
    }
}
