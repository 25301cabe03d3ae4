/*
 * Draws a folder tile that previews up to four of its member apps in fixed slots, with a title
 * view and a marker for entries that cannot be uninstalled. mAppList records the previewed apps.
 * addNewIcon, setIcons and updateEditIcons each choose which apps fill the slots, and setIconBg
 * paints each slot. A click bumps the app's click count, saves it, opens the folder view and hides
 * the apps pager. onLoadFinish swaps in a freshly loaded icon for a member app and redraws the
 * slots on the UI thread.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.launcher.desktop.app.AppIconsManager;
import com.renmetor.launcher.desktop.app.AppsCustomizePagedView;
import com.renmetor.launcher.desktop.app.T2LauncherDao;
import com.renmetor.launcher.util.MoveController;
import com.renmetor.lib.alibs.AppInfo;
import com.altetro.alibs.debug.Logx;

import java.util.ArrayList;
import java.util.LinkedList;

public class FolderPagedViewIcon extends PagedViewIcon implements View.OnClickListener{

    private String TAG = "FolderPagedViewIcon";

    /**
     * Slot text views, indexed in step with mIconImages; the constructor replaces this empty array
     * with four slots.
     */
    private TextView[] mIcons = new TextView[]{};
    private TextView mTitleView;
    private ImageView[] mIconImages = new ImageView[]{};
    /**
     * Apps currently previewed, in the order they were added; addNewIcon drops the oldest once the
     * list grows past the slot count.
     */
    private LinkedList<AppInfo> mAppList;
    private ImageView mCannotUninstallView;
    private Resources mResources;
    private FolderPagedView mFolderPagedView;

    public FolderPagedViewIcon(Context context) {
        this(context, null);
    }

    public FolderPagedViewIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logx.d(TAG, "init()");
        mResources = context.getResources();
        LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
        // Inflating into this view makes the layout's children reachable through findViewById in
        // the lines below.
        mLayoutInflater.inflate(R.layout.pagedviewicon_folder, this);
        mIcons = new TextView[4];
        mIcons[0] = (TextView) findViewById(R.id.onscreen1);
        mIcons[1] = (TextView) findViewById(R.id.onscreen2);
        mIcons[2] = (TextView) findViewById(R.id.onscreen3);
        mIcons[3] = (TextView) findViewById(R.id.onscreen4);
        mIconImages = new ImageView[4];
        mIconImages[0] = (ImageView) findViewById(R.id.imageon1);
        mIconImages[1] = (ImageView) findViewById(R.id.imageon2);
        mIconImages[2] = (ImageView) findViewById(R.id.imageon3);
        mIconImages[3] = (ImageView) findViewById(R.id.imageon4);
        mCannotUninstallView = (ImageView) findViewById(R.id.cannot_uninstall);
        mTitleView = (TextView) findViewById(R.id.title);
        mAppList = new LinkedList<AppInfo>();
        // Hides the mAddView and mAddViewBg fields inherited from PagedViewIcon for folder tiles.
        mAddView.setVisibility(View.INVISIBLE);
        mAddViewBg.setVisibility(View.INVISIBLE);
        setFocusable(true);
        setClickable(true);
        // This view is its own click listener, so onClick receives this tile as v and reads its
        // AppInfo tag.
        setOnClickListener(this);
    }

    public void showUninstallIcon(boolean cannotDelete) {
        if(cannotDelete){
            mCannotUninstallView.setVisibility(View.VISIBLE);
        }else{
            mCannotUninstallView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Looks the folder view up from the root on every click, so the tile must sit in a
        // hierarchy that contains folderpagerview.
        mFolderPagedView = (FolderPagedView) getRootView().findViewById(
                R.id.folderpagerview);
        AppInfo appInfo = (AppInfo) v.getTag();
        boolean isNormalMode = MoveController.getMoveController().getMode() == MoveController.Mode.MODE_NORMAL ? true
                : false;
        // In any other move mode, only entries whose mRecommend is not -1 react to a click.
        if (isNormalMode || appInfo.mRecommend != -1) {
            appInfo.mClickRepeatCount++;
            // update DB
            T2LauncherDao db = T2LauncherDao
                    .getInstance(getContext());
            // Writes the incremented click count to the database before the folder opens.
            db.updateAppInfoToDatabase(appInfo);

            AppsCustomizePagedView mAppsCustomizePagedView = null;
            mAppsCustomizePagedView = (AppsCustomizePagedView) getRootView()
                    .findViewById(R.id.vericalTabHost);
            mFolderPagedView.show(appInfo, v);
            // Records this tile as the pager's last focused item, then hides the pager while the
            // folder shows.
            mAppsCustomizePagedView.setLastFocusItem((PagedViewIcon) v);
            mAppsCustomizePagedView.setVisibility(View.GONE);
        }
    }

    public void addNewIcon(AppInfo appInfo) {
        // if appList size > 4, drop the first icon and show the last four,
        // otherwise show all icons and hide the unused slots
        if (!mAppList.contains(appInfo)) {
            mAppList.add(appInfo);
        }

        final int size = mAppList.size();
        final int iconsLength = mIcons.length;
        if (size <= iconsLength) {
            for (int i = 0; i < iconsLength; i++) {
                if (i < size) {
                    setIconBg(mAppList.get(i), mIcons[i], mIconImages[i]);
                    mIcons[i].setVisibility(View.VISIBLE);
                } else {
                    mIcons[i].setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Example: the list holds A, B, C, D and E is added, so the size is 5; A is dropped
            // and the slots show B, C, D, E. Re-adding an app already in the list only redraws the
            // slots.
            mAppList.removeFirst();
            for (int i = 0; i < iconsLength; i++) {
                setIconBg(mAppList.get(i), mIcons[i], mIconImages[i]);
                mIcons[i].setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Shows the first min(4, list size) entries and appends those not already present to mAppList. A null list changes
     * nothing. Slots past the list's size keep their current state.
     */
    public void setIcons(ArrayList<AppInfo> list) {
        if (list != null) {
            // Indexing runs over a snapshot of the caller's list.
            ArrayList<AppInfo> tList = new ArrayList<AppInfo>();
            tList.addAll(list);
            final int length = mIcons.length;
            int shownCount=length;
            shownCount=Math.min(shownCount, tList.size());
            for (int i = 0; i < shownCount; i++) {
                AppInfo appInfo = tList.get(i);
                setIconBg(appInfo, mIcons[i], mIconImages[i]);
                mIcons[i].setVisibility(View.VISIBLE);
                if (!mAppList.contains(appInfo)) {
                    mAppList.add(appInfo);
                }
            }
        }
    }

    public void updateEditIcons(ArrayList<AppInfo> list) {
        if (list != null) {
            ArrayList<AppInfo> tList = new ArrayList<AppInfo>();
            tList.addAll(list);
            int length = mIcons.length;
            int shownCount=length;
            shownCount=Math.min(shownCount, tList.size());
            for (int i = 0; i < shownCount; i++) {
                // Starts from the last four entries. With six apps the start is 6 − 4 = 2, so
                // items 2 to 5 are shown. With three apps the start clamps to 0, so items 0 to 2
                // fill the first three slots.
                AppInfo appInfo = tList.get((tList.size()-length< 0 ? 0:tList.size()-length) + i);
                setIconBg(appInfo, mIcons[i], mIconImages[i]);
                mIcons[i].setVisibility(View.VISIBLE);
                // Unlike setIcons, appends each shown entry without checking whether mAppList
                // already holds it.
                mAppList.add(appInfo);
            }
        }
    }

    public void setIconBg(AppInfo appInfo, TextView item, ImageView icon) {
        // A replaced icon becomes the whole slot background and the overlay image is hidden.
        // Otherwise the slot gets a fixed background and the bitmap goes into the overlay.
        if (appInfo.mIsReplaced) {
            // must new BitmapDrawable;
            BitmapDrawable drawable = new BitmapDrawable(mResources, appInfo.icon);
            item.setBackgroundDrawable(drawable);
            icon.setVisibility(View.INVISIBLE);
        } else {
            item.setBackgroundResource(R.drawable.qingsp_blue_icon_bg);
            icon.setImageBitmap(appInfo.icon);
            icon.setVisibility(View.VISIBLE);
        }
        item.setText(appInfo.title);
    }

    @Override
    public void setText(String text, boolean multiLine) {
        mTitleView.setText(text);
        mTitleView.setVisibility(View.VISIBLE);
    }

    public void setTextColor (int color){
        mTitleView.setTextColor(color);
    }

    @Override
    public String getText() {
        return mTitleView.getText().toString();
    }

    @Override
    public void copy(PagedViewIcon icon) {
        // Copies only from another folder tile; any other PagedViewIcon leaves this one unchanged.
        if (icon instanceof FolderPagedViewIcon) {
            FolderPagedViewIcon view = (FolderPagedViewIcon) icon;
            this.index = view.index;
            this.mSpanX = view.mSpanX;
            this.mSpanY = view.mSpanY;
            this.mCellY = view.mCellY;
            this.mCellX = view.mCellX;
            setBg(view.getBg());
            setText(view.mTitleView.getText().toString(), true);
            // Reads the source tile's AppInfo tag, so the source must be tagged with a folder
            // entry. Slots beyond the source's app count keep their previous contents.
            setIcons(((AppInfo) view.getTag()).mAppsInFolder);
            this.mIntent = view.mIntent;
            this.mAppName = view.mAppName;
            this.mPkgName = view.mPkgName;
            // Only sets the recommend tag; a source that is not recommended does not clear an
            // existing tag here.
            if (view.isRecommend) {
                this.setRecommendTag(true);
            }
        }
    }

    /**
     * Empties the list and hides every slot and overlay. setIconBg makes an overlay visible again
     * when it paints a non-replaced app.
     */
    public void resetIcons() {
        mAppList.clear();
        for (int i = 0; i < mIcons.length; i++) {
            mIcons[i].setVisibility(View.INVISIBLE);
            mIconImages[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * which is matched against each member's flattened component name, and only the first match is
     * handled. The icon is fetched on the calling thread. When none is found, the DAO is asked to
     * update that app's cache entry. The UI update is posted to this view. It stores the new
     * bitmap, marks the app replaced, updates the icon cache and redraws all slots from the
     * folder's member list.
     */
    @Override
    public void onLoadFinish(String which) {
        final AppInfo appInfo = (AppInfo) getTag();
        for (final AppInfo info : appInfo.mAppsInFolder) {
            if (info.componentName != null && which.equals(info.componentName.flattenToString())) {
                final Bitmap bg = AppIconsManager.getInstance(getContext()).getAppIcon(which,
                        getContext());
                if (bg == null) {
                    T2LauncherDao dao = T2LauncherDao.getInstance(getContext());
                    dao.updateIconsInCache(info);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (bg != null) {
                            info.icon = bg;
                            info.mIsReplaced = true;
                            T2LauncherDao dao = T2LauncherDao.getInstance(getContext());
                            dao.getIconCache().updateIconCache(info, bg);
                        }
                        setIcons(appInfo.mAppsInFolder);
                    }
                });
                break;
            }
        }
    }

}
