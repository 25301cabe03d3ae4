/*
 * Shows the contents of a launcher folder as vertically paged grids of app icons and handles
 * remote-control keys inside it. show() takes the folder's AppInfo and its icon in the apps grid,
 * clears old pages and calls syncPages(), which lays the folder's apps out row by row into
 * PagedCellLayout pages of 8 columns by 3 rows, using mOccupied to track filled cells. Keys on
 * each icon reach onKey, which first lets the shared MoveController act in move, add-to-folder or
 * uninstall modes, then does plain left/right focus, Back to hide and Menu to open the app menu.
 * The entry*Mode methods switch the controller into those modes and setModeToNormal reverses them.
 * The helper views and the controller are looked up in onAttachedToWindow, so show() and key
 * handling need the view to be attached first.
 */
package com.renmetor.launcher.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renmetor.launcher.R;
import com.renmetor.launcher.desktop.app.AppTipsView;
import com.renmetor.launcher.desktop.app.AppsCustomizePagedView;
import com.renmetor.launcher.desktop.app.T2LauncherDao;
import com.renmetor.launcher.util.MoveController;
import com.renmetor.lib.alibs.AppInfo;
import com.renmetor.lib.alibs.BitmapUtil;
import com.renmetor.lib.alibs.SoundEffectUtil;
import com.altetro.alibs.debug.Logx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FolderPagedView extends VerticalPagedView implements View.OnKeyListener {
    /**
     * Read from a dimension resource when the view is built; it is the vertical shift passed to
     * setFolderOffset in new-folder, move and uninstall modes, and setModeToNormal sets the offset
     * back to 0.
     */
    private final float OFFSET_Y = this.getResources().getDimension(2131165604);
    /**
     * mOccupied is sized from these two values when the field is set up, so the grid size and the
     * occupancy array change together; getMaxAppCellCountX/Y report them.
     */
    private int mMaxAppCellCountX = 8;
    private int mMaxAppCellCountY = 3;

    // 记录被占用的cell的状态
    private int[][] mOccupied = new int[mMaxAppCellCountY][mMaxAppCellCountX];

    /**
     * After show() or bindAppChanged() this is the folder's own mAppsInFolder list, and syncPages
     * writes each item's cellX/cellY back into it.
     */
    private ArrayList<AppInfo> mAppList;
    private AppInfo mFolderInfo;
    private AppTipsView mAppTipsView;

    private Context mContext;
    private View.OnHoverListener mHoverListener;
    /**
     * Drawable ids handed out in turn by randomAppBackground, by the icon's position within its
     * page.
     */
    private int[] mBgArray = new int[]{2130837698, 2130837699, 2130837700, 2130837701, 2130837702,
            2130837703};
    /**
     * The folder icon in the apps grid whose contents are open; hide() clears it and
     * bindAppChanged() finds it again by tag.
     */
    private FolderPagedViewIcon mCurrentShow;
    private MoveController mMoveController;
    /**
     * Held weakly so the normal-mode background bitmap can be reclaimed; changeBackground rebuilds
     * it when the reference is empty.
     */
    private WeakReference<BitmapDrawable> mReference;
    /**
     * Set by the Menu key in onKey; requestLastFocus and the entry*Mode methods read it, and
     * show() resets it to null.
     */
    public PagedViewIcon mLastFocusView;
    private AppsCustomizePagedView mAppsCustomizePagedView;
    private MoveIndicator mMoveIndicator;
    private FocusView mFocusView;
    private AppMenuView mAppMenuView;

    public FolderPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = getContext();
    }

    public FolderPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderPagedView(Context context) {
        this(context, null);
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // All of these are found from the window root, so they must live in the same view
        // hierarchy as this folder view.
        mAppMenuView = (AppMenuView) getRootView().findViewById(R.id.app_menu_view);
        mMoveIndicator = (MoveIndicator) getRootView().findViewById(R.id.move_indicator);
        mFocusView = (FocusView) getRootView().findViewById(R.id.focus_view);
        // A shared controller whose mode decides how show, hide and onKey behave.
        mMoveController = MoveController.getMoveController();

        mAppTipsView = (AppTipsView) getRootView().findViewById(R.id.app_tips);
        mAppsCustomizePagedView = (AppsCustomizePagedView) getRootView().findViewById(R.id.vericalTabHost);
    }

    /**
     * 同步文件夹的View图标布局
     */
    public void syncPages() {
        Logx.d("FolderPagedView", "-syncPages--");
        // Cursor of the next cell to fill; starting at (0,0) makes the first item create the first
        // page.
        int indnexCellX = 0;
        int indnexCellY = 0;
        int indexInPage = 0;
        PagedCellLayout cellLyaout = null;
        for (AppInfo config : mAppList) {
            // The cursor is back at (0,0) only for the first item or after the last row of a page
            // was used up, so a new page is added and the occupancy grid cleared.
            if (indnexCellX == 0 && indnexCellY == 0) {
                // indexInPage restarts on each page, so icon.index is the position within its own
                // page, not within the folder.
                indexInPage = 0;
                cellLyaout = new PagedCellLayout(mContext);
                cellLyaout.setCellCountX(mMaxAppCellCountX);
                cellLyaout.setOnHoverListener(mHoverListener);
                addView(cellLyaout);

                // 清空标记
                removeAllOccupied();
            }
            BasedPagedViewIcon icon = new PagedViewIcon(mContext);
            icon.setTag(config);
            // 位置检查，如果当前位置被占用，就按顺序查找下一个可用的空位
            if (mOccupied[indnexCellY][indnexCellX] != 0) {
                Logx.d("FolderPagedView", "find new location.");
                for (int i = indnexCellY; i < mMaxAppCellCountY; i++) {
                    boolean scannedSpace = false;
                    for (int j = (i == indnexCellY ? indnexCellX : 0); j < mMaxAppCellCountX; j++) {
                        Logx.d("FolderPagedView", "i = " + i + ";j= " + j + ";mOccupied[i][j] = " + mOccupied[i][j]);
                        if (mOccupied[i][j] == 0) {
                            indnexCellY = i;
                            indnexCellX = j;
                            scannedSpace = true;
                            break;
                        }
                    }
                    if (scannedSpace) {
                        break;
                    }
                }
            }
            Logx.d("FolderPagedView", "indexY = " + indnexCellY + ";indexX = " + indnexCellX);

            // 超出列数时换行，超出行数时新建一页
            if ((indnexCellX + 1) > mMaxAppCellCountX) {
                indnexCellX = 0;
                indnexCellY = indnexCellY + 1;
                if (indnexCellY > mMaxAppCellCountY) {
                    indnexCellY = 0;
                    indexInPage = 0;

                    // 清空标记
                    removeAllOccupied();

                    cellLyaout = new PagedCellLayout(mContext);
                    cellLyaout.setOnHoverListener(mHoverListener);
                    addView(cellLyaout);
                }
            }
            Logx.d("FolderPagedView", "add view");
            // 设置View在表格中的位置
            config.cellX = indnexCellX;
            config.cellY = indnexCellY;
            icon.setLocation(indnexCellX, indnexCellY, config.spanX, config.spanY);
            Logx.d("FolderPagedView", "indexY = " + indnexCellY + ";indexX = " + indnexCellX + ";config.SpanY = " + config.spanY + ";config.spanX = " + config.spanX);

            // 标记被占用的格子
            int yLimit = Math.min(config.spanY + indnexCellY, mMaxAppCellCountY);
            int xLimit = Math.min(config.spanX + indnexCellX, mMaxAppCellCountX);
            for (int i = indnexCellY; i < yLimit; i++) {
                for (int j = indnexCellX; j < xLimit; j++) {
                    mOccupied[i][j] = 1;
                }
            }
            // Advance by the item's width and wrap to the next row; after row 2 the cursor returns
            // to (0,0), which opens a new page on the next item. With 1x1 items the 24th lands at
            // (7,2), the cursor wraps to row 3 and resets, so the 25th starts page two.
            indnexCellX = indnexCellX + config.spanX;
            if (indnexCellX >= mMaxAppCellCountX) {
                indnexCellX = 0;
                indnexCellY = indnexCellY + 1;
                if (indnexCellY >= mMaxAppCellCountY) {
                    indnexCellY = 0;
                }
            }

            // Items with mIsReplaced keep their own background; folders (itemType 2) get a fixed
            // folder background plus their children's icons; other apps get a background cycled by
            // position in the page.
            if (config.mIsReplaced) {
                icon.setBg(config.icon);
                if (config.iconResId != 0) {
                    icon.setIcon(config.iconResId);
                }
            } else {
                if (config.itemType == 2) {
                    icon.setBg(2130837594);
                    ((FolderPagedViewIcon) icon).setIcons(config.mAppsInFolder);
                } else {
                    icon.setBg(randomAppBackground(indexInPage));
                    icon.setIcon(config.icon);
                }
            }
            icon.setText(config.title, true);
            // The second argument tells the icon whether this folder view is visible at the
            // moment.
            icon.setPkgName(config.packageName, getVisibility() == View.VISIBLE ? true : false);
            icon.setLaunchIntent(config.intent);
            icon.setBadge(config);
            // bindAppChanged uses this to put focus back on the same slot, and the entry*Mode
            // methods use it to compute the moved icon's position.
            icon.index = indexInPage;
            // Routes each icon's keys into onKey below.
            icon.setOnKeyListener(this);
            cellLyaout.addAppItem(icon);
            indexInPage++;
        }
    }

    /**
     * Frees every cell of the occupancy grid; syncPages calls it each time a page starts.
     */
    public void removeAllOccupied() {
        for (int i = 0; i < mMaxAppCellCountY; i++) {
            for (int j = 0; j < mMaxAppCellCountX; j++) {
                mOccupied[i][j] = 0;
            }
        }
    }

    /**
     * Cycles through mBgArray rather than choosing at random: with six entries, position 7 gives
     * entry 1.
     */
    private int randomAppBackground(int position) {
        if (position >= mBgArray.length) {
            position = position % mBgArray.length;
        }
        return mBgArray[position];
    }

    /**
     * The folder name is made focusable only in normal mode; in other modes the tips bar must not
     * take focus.
     */
    public void show(AppInfo config, View v) {
        if (mMoveController.getMode() != MoveController.Mode.MODE_NORMAL) {
            mAppTipsView.setFolderNameFocusable(false);
        } else {
            mAppTipsView.setFolderNameFocusable(true);
        }
        mLastFocusView = null;
        mFocusView.tempHideFocus();
        changeBackground();
        mFolderInfo = config;
        mCurrentShow = (FolderPagedViewIcon) v;
        // Old pages must be removed first because syncPages only appends pages with addView.
        removeAllViews();
        mAppList = config.mAppsInFolder;
        syncPages();
        // Making the view visible also re-initialises MoveController through the setVisibility
        // override.
        setVisibility(View.VISIBLE);
        if (mAppList.size() > 0) {
            PagedCellLayout cellLayout = (PagedCellLayout) this.getChildAt(0);
            // Focus goes to the first icon of the first page, requested with a short delay through
            // postRequestChildFocus.
            BasedPagedViewIcon cell = (BasedPagedViewIcon) cellLayout.getChildInCell(0);
            PagedCellLayoutChildren cellLayouChildren = (PagedCellLayoutChildren) cell.getParent();
            postRequestChildFocus(cell);
            // While adding apps to a folder, delete marks are shown only if this is the folder
            // being edited, and the first page is shifted down by OFFSET_Y.
            if (mMoveController.getMode() == MoveController.Mode.MODE_NEW_FOLDER) {
                if (mCurrentShow == mMoveController.getCurEditFolder()) {
                    mMoveController.operateDeleteIconMark(true);
                }
                mMoveController.enableLayoutTransition(this, true);
                cellLayouChildren.setFolderOffset((int) OFFSET_Y);
                cellLayouChildren.requestLayout();
            }
        }
        hideTitleView();
        showAppTipsView(config.title);
        hideHomeIndicator();
        hideIndicatorView();
    }

    private void hideIndicatorView() {
        getRootView().findViewById(R.id.indicator_top_container).setVisibility(View.INVISIBLE);
    }

    /**
     * isRemoveFolder true skips giving focus back to the last item of the apps grid.
     */
    public void hide(boolean isRemoveFolder) {
        mFocusView.tempHideFocus();
        mAppsCustomizePagedView.setVisibility(View.VISIBLE);
        if (!isRemoveFolder) {
            mAppsCustomizePagedView.requestLastFocus();
        }
        this.setVisibility(GONE);
        // In new-folder or move mode the tips bar stays in that mode's layout; otherwise uninstall
        // mode is reset to normal and the desktop title comes back.
        if (mMoveController.getMode() == MoveController.Mode.MODE_NEW_FOLDER) {
            mAppTipsView.show(MoveController.Mode.MODE_NEW_FOLDER, false, mMoveController.getCurEditFolder().getText());
        } else if (mMoveController.getMode() == MoveController.Mode.MODE_MOVE) {
            mAppTipsView.show(MoveController.Mode.MODE_MOVE, false, null);
        } else {
            if (mMoveController.getMode() == MoveController.Mode.MODE_UNINSTALL) {
                mMoveController.setMode(MoveController.Mode.MODE_NORMAL);
            }
            hideAppTipsView();
            showTitleView();
        }
        mCurrentShow = null;
    }

    /**
     * Hides the indicator only when this view is shown, which is why onVisibilityChanged calls it
     * again after a delay.
     */
    private void hideHomeIndicator() {
        HomeIndicatorLayout indicatorLayout = (HomeIndicatorLayout) getRootView().findViewById(
                R.id.indicator_container);
        if (indicatorLayout != null && this.isShown()) {
            indicatorLayout.setVisibility(GONE);
            Logx.d("FolderPagedView", "hideHomeIndicator().");
        }
    }

    /**
     * Reads mFolderInfo, so it must run after the folder info is set; show() sets it before
     * calling this.
     */
    public void showAppTipsView(String title) {
        mAppTipsView.setVisibility(View.VISIBLE);
        mAppTipsView.setFolderName(title, android.R.color.transparent);
        // A folder whose mRecommend is -1 passes false here; the same value also blocks the Menu
        // key in onKey.
        if (-1 == mFolderInfo.mRecommend) {
            mAppTipsView.setRecomendFolderName(-1, false);
        } else {
            mAppTipsView.setRecomendFolderName(-1, true);
        }
        if (mMoveController.getMode() == MoveController.Mode.MODE_NEW_FOLDER) { // 添加app文件夹界面
            mAppTipsView.show(mMoveController.getMode(), true, mMoveController.getCurEditFolder().getText());
            // The extra left tip text is set only when the open folder is the one currently being
            // filled.
            if (mCurrentShow == mMoveController.getCurEditFolder()) {
                mAppTipsView.setLeftTipsText(getResources().getString(2131099928, mFolderInfo.title));
            }
        } else { // 普通
            mAppTipsView.show(mMoveController.getMode(), true, null);
        }
    }

    public void hideAppTipsView() {
        AppTipsView appTipsView = (AppTipsView) getRootView().findViewById(R.id.app_tips);
        appTipsView.setVisibility(View.GONE);
    }

    public void hideTitleView() {
        TitleView titleView = (TitleView) getRootView().findViewById(R.id.title_view);
        titleView.setVisibility(View.GONE);
    }

    /**
     * Swallows every key while the current page's icons are animating a layout change or the move
     * indicator is animating, so a new move can't start mid-animation.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        ViewGroup group = getAppsCustomizePage(getCurrentPage());
        LayoutTransition transition = group.getLayoutTransition();
        if ((transition != null && transition.isRunning()) || mMoveIndicator.isAnimationRunning()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Anything other than ACTION_UP counts as a press, so on key release every branch below is
        // skipped and false is returned.
        boolean handleEvent = (event.getAction() != KeyEvent.ACTION_UP ? true : false);
        boolean isEventHandled = false;

        PagedViewIcon icon = (PagedViewIcon) v;
        ViewGroup cellLayout = (ViewGroup) v.getParent();
        int currentIndex = cellLayout.indexOfChild(v);
        int childCount = cellLayout.getChildCount();
        // Move and add-to-folder modes (any mode except normal and uninstall): arrows ask
        // MoveController to move the icon, centre confirms, Back returns to normal mode only if
        // the controller accepted it. Unhandled keys fall through to the normal handling.
        if (handleEvent && (mMoveController.getMode() != MoveController.Mode.MODE_NORMAL
                && mMoveController.getMode() != MoveController.Mode.MODE_UNINSTALL)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    isEventHandled = mMoveController.moveIcon(this, mMoveIndicator, cellLayout, icon,
                            MoveController.Direct.UP);
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    isEventHandled = mMoveController.moveIcon(this, mMoveIndicator, cellLayout, icon,
                            MoveController.Direct.DOWN);
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    isEventHandled = mMoveController.moveIcon(this, mMoveIndicator, cellLayout, icon,
                            MoveController.Direct.LEFT);
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    isEventHandled = mMoveController.moveIcon(this, mMoveIndicator, cellLayout, icon,
                            MoveController.Direct.RIGHT);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    isEventHandled = mMoveController.handleOk(v);
                    break;

                case KeyEvent.KEYCODE_BACK:
                    isEventHandled = mMoveController.handleBack(v);
                    if (isEventHandled) {
                        setModeToNormal(v);
                    }
                    break;

                // Menu is always consumed in these modes so the app menu cannot open mid-move.
                case KeyEvent.KEYCODE_MENU:
                    isEventHandled = true;
                    return isEventHandled;

                default:
                    break;
            }
            if (isEventHandled)
                return isEventHandled;
        }

        // In uninstall mode Back, Enter and centre are always consumed, whatever the controller
        // returns.
        if (handleEvent && (mMoveController.getMode() == MoveController.Mode.MODE_UNINSTALL)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mMoveController.handleBack(v)) {
                        setModeToNormal(v);
                    }
                    isEventHandled = true;
                    return isEventHandled;

                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    mMoveController.handleOk(v);
                    isEventHandled = true;
                    return isEventHandled;
                default:
                    break;
            }
        }

        // Normal handling; up and down are not handled here and return false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (handleEvent) {
                    hide(false);
                    isEventHandled = true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (handleEvent) {
                    // Left and right step by child index within the current page only; at either
                    // end the key is still consumed, so focus does not leave the page. Index 0
                    // with Left does nothing and returns true.
                    if (currentIndex > 0) {
                        cellLayout.getChildAt(currentIndex - 1).requestFocus();
                        SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                    }
                    isEventHandled = true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (handleEvent) {
                    if (currentIndex < childCount - 1) {
                        cellLayout.getChildAt(currentIndex + 1).requestFocus();
                        SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                    }
                    isEventHandled = true;
                }
                break;

            case KeyEvent.KEYCODE_MENU:
                if (handleEvent) {
                    // The menu opens only when it is not already shown, not in uninstall mode, and
                    // the folder's mRecommend is not -1; the icon is kept as mLastFocusView for
                    // the menu's actions.
                    if (!mAppMenuView.isShown() && mMoveController.getMode() != MoveController.Mode.MODE_UNINSTALL
                            && -1 != mFolderInfo.mRecommend) {
                        mLastFocusView = (PagedViewIcon) v;
                        Logx.d("FolderPagedView", "--mLastFocusView " + mLastFocusView.mAppName + ";index="
                                + mLastFocusView.index);
                        mAppMenuView.show(this, true);
                    }
                    isEventHandled = true;
                }
                break;
            default:
                break;
        }
        return isEventHandled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void showTitleView() {
        TitleView titleView = (TitleView) getRootView().findViewById(R.id.title_view);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Defers the focus request by 50 ms through the view's message queue, holding the icon until
     * then.
     */
    private void postRequestChildFocus(final View icon) {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                icon.requestFocus();
            }
        }, 50);
    }

    @Override
    public void requestLastFocus() {
        // Needs mLastFocusView to be set; show() clears it and only the Menu key sets it.
        mLastFocusView.requestFocus();
    }

    /**
     * Non-normal modes use a fixed background resource; normal mode reuses the cached scaled
     * bitmap or decodes it again if it was collected.
     */
    private void changeBackground() {
        if (mMoveController.getMode() != MoveController.Mode.MODE_NORMAL) {
            setBackgroundResource(2130837993);
        } else {
            if (mReference == null || mReference.get() == null) {
                mReference = new WeakReference<BitmapDrawable>(BitmapUtil.narrowBitmap(getContext(),
                        2130837934));
            }
            setBackgroundDrawable(mReference.get());
        }
    }

    /**
     * For a PagedCellLayout page this returns its first child, the container that holds the icons;
     * other pages are returned unchanged.
     */
    @Override
    public ViewGroup getAppsCustomizePage(int pageIndex) {
        ViewGroup movePage = (ViewGroup) getPageAt(pageIndex);
        if (movePage instanceof PagedCellLayout) {
            movePage = (ViewGroup) movePage.getChildAt(0);
        }
        return movePage;
    }

    public AppInfo getFolderAppInfo() {
        return mFolderInfo;
    }

    /**
     * Runs only in normal or uninstall mode. The folder is looked up again by id in the apps list
     * so the view uses the latest AppInfo, and it closes if its icon is no longer in the apps
     * grid.
     */
    public void bindAppChanged() {
        if (mMoveController.getMode() == MoveController.Mode.MODE_NORMAL
                || mMoveController.getMode() == MoveController.Mode.MODE_UNINSTALL) {
            int id = mFolderInfo.id;
            ArrayList<AppInfo> list = mAppsCustomizePagedView.getAppsList();
            for (AppInfo appInfo : list) {
                if (appInfo.itemType == 2 && id == appInfo.id) {
                    mFolderInfo = appInfo;
                    break;
                }
            }
            mAppList = mFolderInfo.mAppsInFolder;
            mCurrentShow = (FolderPagedViewIcon) mAppsCustomizePagedView.findViewWithTag(mFolderInfo);
            if (mCurrentShow == null) {
                hide(false);
                return;
            }
            removeAllViews();
            syncPages();
            // Uninstall mode keeps the first page shifted, as entryUninstallIconMode set it.
            PagedCellLayoutChildren pageCellChilds = (PagedCellLayoutChildren) getAppsCustomizePage(0);
            if (mMoveController.getMode() == MoveController.Mode.MODE_UNINSTALL) {
                pageCellChilds.setFolderOffset((int) OFFSET_Y);
            }
            if (mFocusView.isShown() && mLastFocusView instanceof PagedViewIcon) {
                PagedCellLayout layout = (PagedCellLayout) getChildAt(0);
                int index = mLastFocusView.index;
                // If the list shrank past the remembered slot, focus steps back one: with 4 apps
                // left and index 4 remembered, focus goes to index 3. Only the first page is
                // searched.
                if (mAppList.size() != 0 && mAppList.size() <= index) {
                    index = index - 1;
                }
                if (mAppList.size() != 0) {
                    BasedPagedViewIcon cell = (BasedPagedViewIcon) layout.getChildInCell(index);
                    postRequestChildFocus(cell);
                }
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The null check covers calls made before onAttachedToWindow has fetched the controller.
        if (mMoveController != null && visibility == View.VISIBLE) {
            mMoveController.init(this);
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Badges on the first page are refreshed each time the folder appears, and the home
        // indicator is hidden again 300 ms later.
        if (visibility == VISIBLE) {
            updateAppsBadge();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideHomeIndicator();
                }
            }, 300);
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    private void updateAppsBadge() {
        // Only the icons of the first page get their badges refreshed.
        PagedCellLayoutChildren pageChilds = (PagedCellLayoutChildren) getAppsCustomizePage(0);
        if (pageChilds != null) {
            int size = pageChilds.getChildCount();
            for (int i = 0; i < size; i++) {
                BasedPagedViewIcon icon = (BasedPagedViewIcon) pageChilds.getChildAt(i);
                if (icon != null) {
                    AppInfo info = (AppInfo) icon.getTag();
                    icon.setBadge(info);
                }
            }
        }
    }

    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        Logx.d("FolderPagedView", "AppsCustomizedPagedView, onRequestFocusInDescendants(): return true;");
        return true;
    }

    @Override
    public void entryAddIconToFolderMode() {
        // The open folder is recorded as the edit target before the apps grid enters its add mode,
        // then this view hides and the grid is shown.
        mMoveController.setMode(MoveController.Mode.MODE_NEW_FOLDER);
        mMoveController.setCurEditFolder(mCurrentShow); // 设置当前的编辑文件夹
        mAppTipsView.show(MoveController.Mode.MODE_NEW_FOLDER, false, mFolderInfo.title);
        this.setVisibility(View.GONE);
        mAppsCustomizePagedView.setVisibility(View.VISIBLE);
        mAppsCustomizePagedView.entryAddIconToFolderMode();
    }

    @Override
    public void entryMoveIconMode() {
        PagedCellLayoutChildren pageChilds = (PagedCellLayoutChildren) getAppsCustomizePage(0);
        Resources resource = mContext.getResources();
        // Text shown in place of the folder name during move mode.
        String text = resource.getString(2131099692);
        mMoveController.setMode(MoveController.Mode.MODE_MOVE);
        pageChilds.setFolderOffset((int) OFFSET_Y);
        pageChilds.requestLayout();
        hideTitleView();
        changeBackground();
        mAppTipsView.setFolderNameFocusable(false);
        mAppTipsView.setFolderName(text, 2130837690);
        mAppTipsView.show(mMoveController.getMode(), true, null);
        mFocusView.enableFocusVisible(false);
        // Position from the focused icon's in-page index plus the current page times 12; index 5
        // on page 0 gives 5. Needs mLastFocusView set by the Menu key.
        int oldPos = mLastFocusView.index + getCurrentPage() * 12;
        mMoveController.setOldPos(oldPos);

        mMoveController.enableLayoutTransition(this, true);
        // The indicator is set up in a posted task, so it runs after this method has shifted the
        // page and requested layout.
        post(new Runnable() {
            @Override
            public void run() {
                mMoveIndicator.setupIndicator(mLastFocusView).updateIndicatorArrow(FolderPagedView.this, mLastFocusView)
                        .show();
            }
        });
    }

    @Override
    public void entryUninstallIconMode() {
        PagedCellLayoutChildren pageChilds = (PagedCellLayoutChildren) getAppsCustomizePage(0);
        mMoveController.setMode(MoveController.Mode.MODE_UNINSTALL);
        pageChilds.setFolderOffset((int) OFFSET_Y);
        hideTitleView();
        changeBackground();
        mAppTipsView.setFolderNameFocusable(false);
        mAppTipsView.show(mMoveController.getMode(), true, null);
        mFocusView.enableFocusVisible(false);
        // Same start position as in move mode, from mLastFocusView's index and the current page.
        mMoveController
                .setOldPos(mLastFocusView.index + getCurrentPage() * 12);
        mMoveController.enableLayoutTransition(this, true);
        mMoveController.operateUninstallIconMark(true);

        // Focus and the focus frame are restored on the remembered icon in a later task, after the
        // uninstall marks are turned on.
        post(new Runnable() {
            @Override
            public void run() {
                mLastFocusView.requestFocus();
                mFocusView.setAnthorView(mLastFocusView);
                mFocusView.enableFocusVisible(true);
            }
        });
    }

    /**
     * 设置模式到普通模式
     * */
    private void setModeToNormal(final View v) {
        PagedCellLayoutChildren pageChilds = (PagedCellLayoutChildren) getAppsCustomizePage(0);
        mMoveController.setMode(MoveController.Mode.MODE_NORMAL);
        mFocusView.tempHideFocus();
        pageChilds.setFolderOffset(0);
        pageChilds.requestLayout();
        mMoveIndicator.hide();
        changeBackground();
        mAppTipsView.setFolderName(mFolderInfo.title, 0);
        mAppTipsView.show(mMoveController.getMode(), true, null);

        // Focus goes back to the given icon in a posted task, and only then is the folder name
        // made focusable again.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                v.requestFocus();
                mFocusView.setAnthorView(v);
                mFocusView.enableFocusVisible(true);
                mAppTipsView.setFolderNameFocusable(true);
            }
        }, 0);

        // Both positions are reset to -1 before the controller runs any update it had deferred.
        mMoveController.setOldPos(-1);
        mMoveController.setNowPos(-1);
        mMoveController.doPendingUpdate();
    }

    @Override
    public AppTipsView getAppTipsView() {
        return mAppTipsView;
    }

    /**
     * Renames the shared folder AppInfo, updates the matching icon in the apps grid and saves the
     * change through the DAO.
     */
    public void handleFolderNameChange(String folderName) {
        mFolderInfo.title = folderName;
        mAppsCustomizePagedView.setLastFocusItem((PagedViewIcon) mAppsCustomizePagedView.findViewWithTag(mFolderInfo));
        mAppsCustomizePagedView.getLastFocusItem().setText(folderName, true);
        // An icon in row 2, the last of the three rows, also has its reflection rebuilt after the
        // label changes.
        if (mAppsCustomizePagedView.getLastFocusItem().mCellY == 2) {
            mAppsCustomizePagedView.createReflection();
        }

        T2LauncherDao.getInstance(mContext).updateAppInfoToDatabase(mFolderInfo);
    }

    @Override
    public MoveIndicator getMoveIndicator() {
        return mMoveIndicator;
    }

    @Override
    public FocusView getFocusView() {
        return mFocusView;
    }

    @Override
    public ArrayList<AppInfo> getAppsList() {
        return mAppList;
    }

    @Override
    public int getMaxAppCellCountX() {
        return mMaxAppCellCountX;
    }

    @Override
    public int getMaxAppCellCountY() {
        return mMaxAppCellCountY;
    }

    public AppsCustomizePagedView getAppsCustomizePagedView() {
        return mAppsCustomizePagedView;
    }

    public FolderPagedViewIcon getCurrentShow() {
        return mCurrentShow;
    }

    /**
     * Lets other code swap which folder icon this view treats as open.
     */
    public void setCurrentShow(FolderPagedViewIcon curShow) {
        mCurrentShow = curShow;
    }
}
