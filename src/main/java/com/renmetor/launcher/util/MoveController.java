package com.renmetor.launcher.util;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renmetor.launcher.desktop.app.AppsCustomizePagedView;
import com.renmetor.launcher.desktop.app.T2LauncherDao;
import com.renmetor.launcher.widget.DefinedDialog;
import com.renmetor.launcher.widget.FolderPagedView;
import com.renmetor.launcher.widget.FolderPagedViewIcon;
import com.renmetor.launcher.widget.MoveIndicator;
import com.renmetor.launcher.widget.PagedCellLayout;
import com.renmetor.launcher.widget.PagedCellLayoutChildren;
import com.renmetor.launcher.widget.PagedViewIcon;
import com.renmetor.launcher.widget.VerticalPagedView;
import com.renmetor.lib.alibs.AppInfo;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.altetro.alibs.aaf.PackageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls all move operations in the home screen view.
 */
public class MoveController implements LayoutTransition.TransitionListener {
    /** Number of cells one icon takes horizontally (cell count X is divided by it). */
    private static final int ICON_CELL_COUNT_X = 2;
    /** Width of one icon in cells. */
    private static final int ICON_CELL_SIZE = 2;
    /** Icons per row on the home screen. */
    private static final int ICON_COUNT_X = 5;
    /** Icon rows per page on the home screen. */
    private static final int ICON_COUNT_Y = 3;
    /** Icons per row in a folder. */
    private static final int FOLDER_APP_COUNT_X = 4;
    /** Icon rows per page in a folder. */
    private static final int FOLDER_APP_COUNT_Y = 3;
    /** Maximum number of apps a folder can hold. */
    private static final int FOLDER_MAX_COUNT = 12;

    /**
     * A single instance shared by the home screen and folder views. init switches which view all
     * state applies to.
     */
    private static MoveController sController;
    /** The view contain all of icons */
    private VerticalPagedView mPagedView;
    private Context mContext;
    private Mode mMode = Mode.MODE_NORMAL;
    private boolean isNeedUpdateDataBase = false;
    private boolean isInFolder = false;
    private boolean isMoveOutOfFolder = false;
    private boolean isMenuViewShown = false;
    private int mFocusPosition = -1;
    private int mOldPos = -1;
    private int mNowPos = -1;
    private Direct mMoveDirect = Direct.NONE;
    private FolderPagedViewIcon mCurEditFolder;
    private boolean isHasUpdateTask = false;
    
    public enum ReturnCode {
        SUCCESS, FAIL, OPEN_FOLDER
    }

    public enum Direct {
        UP, DOWN, LEFT, RIGHT, NONE, ALL
    }

    public enum Mode {
        MODE_MOVE, MODE_MOVE_INTO_FOLDER, MODE_NEW_FOLDER, MODE_REMOVE_FROM_FOLDER, MODE_NORMAL, MODE_EDIT, MODE_UNINSTALL
    }

    private MoveController() {
    };

    public static MoveController getMoveController() {
        if (sController == null) {
            sController = new MoveController();
        }
        return sController;
    }

    /**
     * isInFolder is derived here; every later operation acts on this view until init is called
     * again.
     */
    public void init(VerticalPagedView pagedView) {
        mPagedView = pagedView;
        mContext = pagedView.getContext();
        isInFolder = pagedView instanceof FolderPagedView;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOldPos(int pos) {
        mOldPos = pos;
    }

    public void setNowPos(int pos) {
        mNowPos = pos;
    }
    
    public void setHasUpdateTask(boolean isHasUpdateTask) {
        this.isHasUpdateTask = isHasUpdateTask;
    }

    public FolderPagedViewIcon getCurEditFolder() {
        return mCurEditFolder;
    }

    public void setCurEditFolder(FolderPagedViewIcon folder) {
        mCurEditFolder = folder;
    }

    private ArrayList<AppInfo> getAppInfoList(VerticalPagedView pagedView) {
        return pagedView == null ? null : pagedView.getAppsList();
    }

    public boolean isInFolder() {
        return isInFolder;
    }

    public boolean isMenuViewShown() {
        return isMenuViewShown;
    }

    public void setMenuViewShown(boolean isMenuViewShown) {
        this.isMenuViewShown = isMenuViewShown;
    }

    /**
     * Disable/Enable the Animation when rearrange the Icon
     * 
     * @param pagedView The view contain all of icons
     * @param isEnable If true is enable the animation, otherwise is disable
     */
    public void enableLayoutTransition(VerticalPagedView pagedView, boolean isEnable) {
        // Only the current page animates. All other pages have no transition, so shifts off screen
        // happen at once.
        int currentPage = pagedView.getCurrentPage();
        for (int i = 0; i < pagedView.getPageCount(); i++) {
            ViewGroup page = pagedView.getAppsCustomizePage(i);
            if (isEnable && i == currentPage) {
                // A transition is only created when none is set, so this listener is never
                // registered twice.
                if (page.getLayoutTransition() == null) {
                    LayoutTransition transitioner = new LayoutTransition();
                    transitioner.addTransitionListener(this);
                    transitioner.setDuration(300);
                    // Removed icons vanish immediately while the others slide for 300 ms.
                    transitioner.setDuration(LayoutTransition.DISAPPEARING, 0);
                    // Set the delay for change animation.
                    transitioner.setStartDelay(LayoutTransition.DISAPPEARING, 0);
                    transitioner.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
                    transitioner.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
                    page.setLayoutTransition(transitioner);
                }
            } else {
                page.setLayoutTransition(null);
            }
        }
    }

    /**
     * Move the Icon one grid in the special direction.
     * 
     * @param pagedView The main view contain all of icons.
     * @param moveIndicator The indicator of move action;
     * @param curPage The layout contain the Icon will been move.
     * @param curItem The Icon will been move.
     * @param direct The direction of move action.
     * @return If move action is allowed, return true; otherwise return false;
     */
    public boolean moveIcon(VerticalPagedView pagedView, MoveIndicator moveIndicator,
            ViewGroup curPage, PagedViewIcon curItem, Direct direct) {
        boolean resault = false;
        // No arrow means the icon is at an edge. The key is then reported as handled, except in
        // MODE_NEW_FOLDER and MODE_EDIT, where false is returned.
        if (!moveIndicator.isArrowShown(direct)) {
            // If we in edit model, the Icon selected should keep in current
            // view.
            if (mMode != Mode.MODE_NEW_FOLDER
                    && mMode != Mode.MODE_EDIT) {
                resault = true;
            }
        } else {
            // Moving up from the first row of a folder takes the icon out of
            // the folder.
            if (curItem.mCellY == 0 && isInFolder && direct == Direct.UP) {
                resault = moveIconOutOfFolder(moveIndicator, curPage, curItem);
                return resault;
            }
            if (mMode == Mode.MODE_REMOVE_FROM_FOLDER && isInFolder && direct == Direct.DOWN) {
                resault = cancelIconOutOfFolder(moveIndicator, curPage, curItem);
                return resault;
            }
            int cellX = pagedView.getMaxAppCellCountX();
            int cellY = pagedView.getMaxAppCellCountY();
            // Each icon spans ICON_CELL_COUNT_X cells. For example, cellX 10 and cellY 3 give 10 *
            // 3 / 2 = 15 icons per page and 5 per row.
            int iconCountPerpage = cellX * cellY / ICON_CELL_COUNT_X;
            int curPageIndex = pagedView.getCurrentPage();
            // Global index across pages. For example, slot 3 on page 1 with 15 per page gives 18.
            int oldIndex = curItem.index + curPageIndex * iconCountPerpage;
            int newIndex = computeTargetIndex(getAppInfoList(pagedView), cellX, oldIndex, direct);

            // For example, global index 19 with 15 per page is page 1, slot 4.
            int newPageIndex = newIndex / iconCountPerpage;
            int iconIndex = newIndex % iconCountPerpage;
            ViewGroup newPage = pagedView.getAppsCustomizePage(newPageIndex);
            PagedViewIcon newIcon = (PagedViewIcon) newPage.getChildAt(iconIndex);

            boolean isNeedToMove = true;
            PagedViewIcon iconForUse = curItem;
            // If move icon into folder
            if (mMode == Mode.MODE_MOVE_INTO_FOLDER) {
                // Pressing the reverse of the direction that led onto the folder backs the icon
                // out and returns to MODE_MOVE without reordering.
                Direct reverseDirect = generateReverseDirect(mMoveDirect);
                // If rollback the icon move to the other one.
                if (direct == reverseDirect) {
                    iconForUse.setAlpha(1.0f);
                    moveIndicator.move(curItem, direct, true);
                    moveIndicator.updateIndicatorArrow(pagedView, iconForUse);

                    mMode = Mode.MODE_MOVE;
                    return true;
                } else if (direct != mMoveDirect) {
                    int index = computeTargetIndex(getAppInfoList(pagedView), cellX, oldIndex,
                            mMoveDirect);
                    newIndex = computeTargetIndex(getAppInfoList(pagedView), cellX, index,
                            direct);
                    newPageIndex = newIndex / iconCountPerpage;
                } else {
                    // Pressing the same direction again moves the icon past the folder. The
                    // indicator already sits over the folder, so it is not moved again.
                    isNeedToMove = false;
                }
                moveIndicator.scaleAnimation(1.0f);

                mMode = Mode.MODE_MOVE;
            } else if (FolderPagedViewIcon.class.isInstance(newIcon)
                    && !FolderPagedViewIcon.class.isInstance(curItem) && curPageIndex == newPageIndex
                    && -1 != ((AppInfo) (newIcon.getTag())).mRecommend) {
                mMode = Mode.MODE_MOVE_INTO_FOLDER;
                iconForUse.setAlpha(0.5f);
                moveIndicator.move(iconForUse, direct, false);
                moveIndicator.updateIndicatorArrow(pagedView, newIcon);
                moveIndicator.showArrow(direct);
                mCurEditFolder = (FolderPagedViewIcon)newIcon;
                mMoveDirect = direct;
                return true;
            }
            //Copy is needed when move icon to the other screen.
            if (newPageIndex != curPageIndex) {
                // The moved icon needs its own view on the target page, because the original is
                // still a child of the old page. The copy shares the same AppInfo tag.
                iconForUse = copyIcon(curItem, pagedView);
                // Hide indicator and show it after the scroll move is finish.
                moveIndicator.hide();
                final PagedViewIcon icon = iconForUse; 
                // Show it after scroll move is over.
                pagedView.setPageMovingStateListener(new VerticalPagedView.PageMovingStateListener() {
                    @Override
                    public void onMovingEnd() {
                        pagedView.getFocusView().setAppAnthorView(icon, false);
                        moveIndicator.computeLocation(icon);
                        moveIndicator.show();
                        //Reset the listener, otherwise it will be also call when use scroll bar.
                        pagedView.setPageMovingStateListener(null);
                    }

                    @Override
                    public void onMovingBegin() {
                    }
                });
                //Scroll move to new screen.
                pagedView.snapToPageY(newPageIndex);
            } else if (isNeedToMove) {
                moveIndicator.move(iconForUse, direct, false);
            }
            // Moving backwards: the icon is detached and placed at its new slot. The icons from
            // newIndex up to the old position shift forward, with oldIndex passed as the exclusive
            // limit. For example, moving from 7 to 2 turns 2..6 into 3..7.
            if (oldIndex > newIndex) {
                pagedView.getAppsCustomizePage(curPageIndex).removeView(curItem);
                iconForUse.index = newIndex % iconCountPerpage;
                // For example, index 7 with 5 per row gives mCellX 4 and mCellY 1.
                iconForUse.mCellX = iconForUse.index % (cellX / ICON_CELL_COUNT_X) * ICON_CELL_SIZE;
                iconForUse.mCellY = iconForUse.index / (cellX / ICON_CELL_COUNT_X);
                //Shift the icons in between to the next position by increasing their index.
                moveIconToNextPosition(iconForUse, oldIndex, newPageIndex);
            } else {
                //Shift the icons in between to the previous position by decreasing their index.
                moveIconToPreviousPosition(curItem, newIndex + 1, curPageIndex);
                iconForUse.index = newIndex % iconCountPerpage;
                iconForUse.mCellX = iconForUse.index % (cellX / ICON_CELL_COUNT_X) * ICON_CELL_SIZE;
                iconForUse.mCellY = iconForUse.index / (cellX / ICON_CELL_COUNT_X);
                pagedView.getAppsCustomizePage(newPageIndex).addView(iconForUse, iconForUse.index);
            }
            postRequestChildFocus(iconForUse);
            moveIndicator.updateIndicatorArrow(pagedView, iconForUse);
            // mOldPos and mNowPos let handleOk commit the reorder and handleBack roll it back.
            mNowPos = newIndex;
            resault = true;
        }
        return resault;
    }

    /**
     * UP and DOWN step by one row of icons (cell count X / ICON_CELL_COUNT_X); LEFT and RIGHT step
     * by one.
     */
    private int computeTargetIndex(ArrayList<AppInfo> appList, int appCellCountX, int curIndex,
            Direct direct) {
        int newIndex = -1;
        switch (direct) {
            case UP:
                newIndex = curIndex - appCellCountX / ICON_CELL_COUNT_X;
                break;
            case DOWN:
                newIndex = curIndex + appCellCountX / ICON_CELL_COUNT_X;
                break;
            case LEFT:
                newIndex = curIndex - 1;
                break;
            case RIGHT:
                newIndex = curIndex + 1;
                break;
            default:
                break;
        }
        // Only the upper end is clamped, to the last list index. For example, list size 17 and
        // index 14 moving DOWN with 5 per row gives 19, which becomes 16. moveIcon only calls here
        // when the indicator shows an arrow for that direction.
        newIndex = Math.min(newIndex, appList.size() - 1);
        return newIndex;
    }
    
    private boolean moveIconOutOfFolder(MoveIndicator moveIndicator, ViewGroup curPage,
            PagedViewIcon curItem) {
        // Only the DOWN arrow stays visible, so DOWN cancels the move out of the folder and OK
        // performs it.
        mMode = Mode.MODE_REMOVE_FROM_FOLDER;
        mPagedView.getAppTipsView().showBackToHomeTips();
        curItem.setAlpha(0.5f);

        moveIndicator.showAllArrow();
        moveIndicator.hideArrow(Direct.LEFT);
        moveIndicator.hideArrow(Direct.RIGHT);
        moveIndicator.hideArrow(Direct.UP);

        moveIndicator.moveToFolderName(curItem, true);
        return true;
    }

    private boolean cancelIconOutOfFolder(MoveIndicator moveIndicator, ViewGroup curPage,
            PagedViewIcon curItem) {
        mMode = Mode.MODE_MOVE;
        mPagedView.getAppTipsView().setFolderName(null, 2130837690);
        mPagedView.getAppTipsView().show(mMode, isInFolder, null);

        curItem.setAlpha(1.0f);

        moveIndicator.updateIndicatorArrow(mPagedView, curItem);

        moveIndicator.moveToFolderName(curItem, false);
        return true;
    }

    /**
     * Request focus delayed
     * 
     * @param view The view need the focus.
     */
    public void postRequestChildFocus(final View view) {
        // Posting defers the request until after the pending layout change, when the view is
        // attached at its new slot.
        mPagedView.post(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
            }
        });
    }

    /**
     * Create a new folder when one icon move into another one.
     * 
     * @param pagedView The main view contain all of icons;
     * @param curItem The Icon is been long press.
     */
    public void handleCreateNewFolder(AppsCustomizePagedView pagedView, PagedViewIcon curItem) {
        // The new folder takes curItem's slot and pushes curItem and every later icon one place
        // forward.
        FolderPagedViewIcon newFolder = new FolderPagedViewIcon(pagedView.getContext());
        int cellX = pagedView.getMaxAppCellCountX();
        int cellY = pagedView.getMaxAppCellCountY();
        int iconCountPerpage = cellX * cellY / ICON_CELL_COUNT_X;
        int curPage = pagedView.getCurrentPage();
        AppInfo newFolderInfo = new AppInfo();
        
        newFolder.index = curItem.index;
        newFolder.mCellX = curItem.mCellX;
        newFolder.mCellY = curItem.mCellY;
        newFolder.mSpanX = curItem.mSpanX;
        newFolder.mSpanY = curItem.mSpanY;
        newFolder.setText(generateNewFolderName(), true);
        newFolder.setOnKeyListener(pagedView);
        newFolder.setBg(2130837722);

        newFolderInfo.title = newFolder.getText();
        // Item type 2 marks a folder.
        newFolderInfo.itemType = 2;
        newFolderInfo.mIsReplaced = false;
        newFolderInfo.itemIndex = newFolder.index + curPage * iconCountPerpage;
        newFolderInfo.mAppsInFolder = new ArrayList<AppInfo>();
        newFolder.setTag(newFolderInfo);
        pagedView.getFocusView().tempHideFocus();
        // listSize 0 makes the shift use the list size before the folder entry is added, so all
        // existing icons are covered. This is why the list insert comes last.
        moveIconToNextPosition(newFolder, 0, curPage);
        pagedView.getAppTipsView().show(mMode, false, newFolderInfo.title);
        mCurEditFolder = newFolder;
        pagedView.setLastFocusItem(newFolder);
        operateAddIconMark(true);
        // Add the new folder to the app list.
        getAppInfoList(pagedView).add(newFolderInfo.itemIndex, newFolderInfo);
    }

    /**
     * Show or hide the "add" mark on every app icon; folders are left out.
     * 
     * @param isShow If true, show it; otherwise hide it.
     */
    public void operateAddIconMark(boolean isShow) {
        for (int i = 0; i < mPagedView.getPageCount(); i++) {
            PagedCellLayoutChildren cellLayout = (PagedCellLayoutChildren) mPagedView
                    .getAppsCustomizePage(i);
            int iconCount = cellLayout.getChildCount();
            for (int j = 0; j < iconCount; j++) {
                View view = cellLayout.getChildAt(j);
                if (view instanceof PagedViewIcon && !(view instanceof FolderPagedViewIcon)) {
                    PagedViewIcon tempIcon = (PagedViewIcon) view;
                    if (isShow) {
                        tempIcon.showAddIcon();
                    } else {
                        tempIcon.hideAddIcon();
                    }
                }
            }
        }
    }

    /**
     * Show/hide the uninstall icon in all the views.
     * 
     * @param isShow
     */
    public void operateUninstallIconMark(boolean isShow) {
        for (int i = 0; i < mPagedView.getPageCount(); i++) {
            PagedCellLayoutChildren cellLayout = (PagedCellLayoutChildren) mPagedView
                    .getAppsCustomizePage(i);
            int iconCount = cellLayout.getChildCount();
            for (int j = 0; j < iconCount; j++) {
                PagedViewIcon view = (PagedViewIcon) cellLayout.getChildAt(j);
                if (isShow) {
                    if (view instanceof FolderPagedViewIcon) {
                        ((FolderPagedViewIcon) view).showUninstallIcon(true);
                    } else {
                        view.showUninstallIcon(true, !PackageUtil.isSystemApp(mContext, view.getPkgName())
                                && !view.mPkgName.equals(mContext.getPackageName()));
                    }
                } else {
                    if (view instanceof FolderPagedViewIcon) {
                        ((FolderPagedViewIcon) view).showUninstallIcon(false);
                    } else {
                        view.showUninstallIcon(false, false);
                    }
                }
            }
        }
    }

    /**
     * Show/hide the delete icon in all the views.
     * 
     * @param isShow
     */
    public void operateDeleteIconMark(boolean isShow) {
        for (int i = 0; i < mPagedView.getPageCount(); i++) {
            PagedCellLayoutChildren cellLayout = (PagedCellLayoutChildren) mPagedView
                    .getAppsCustomizePage(i);
            int iconCount = cellLayout.getChildCount();
            for (int j = 0; j < iconCount; j++) {
                View view = cellLayout.getChildAt(j);
                if (view instanceof PagedViewIcon && !(view instanceof FolderPagedViewIcon)) {
                    PagedViewIcon tempIcon = (PagedViewIcon) view;
                    if (isShow) {
                        tempIcon.hideAddIcon();
                        tempIcon.showDeleteIcon();
                    } else {
                        tempIcon.hideDeleteIcon();
                    }
                }
            }
        }
    }

    /**
     * Generate a new folder name automatically.
     * 
     * @return The folder name.
     */
    private String generateNewFolderName() {
        int count = -1;
        String folderTitle = mContext.getResources().getString(2131099848);
        boolean sameFolderExist;
        String name;
        do {
            // The first try is the base title, then the base title with 1, 2, and so on. For
            // example, if titles "X" and "X1" exist, the result is "X2". Every list entry is
            // compared, not only folders.
            name = (++count == 0) ? "" : String.valueOf(count);
            sameFolderExist = false;
            for (int i = 0; i < getAppInfoList(mPagedView).size(); i++) {
                AppInfo item = getAppInfoList(mPagedView).get(i);
                if (item.title.equals(folderTitle + name)) {
                    sameFolderExist = true;
                    break;
                }
            }
        } while (sameFolderExist);
        return folderTitle + name;
    }

    /**
     * Handle "Ok" key pressed.
     * 
     * @param v The icon focus by the user.
     * @return True if the key has been handled, otherwise false.
     */
    public boolean handleOk(View v) {
        boolean resault = false;
        PagedViewIcon item = (PagedViewIcon) v;
        switch (mMode) {
            case MODE_EDIT:
                mMode = Mode.MODE_MOVE;
                mPagedView.getMoveIndicator()
                          .setupIndicator(item)
                          .updateIndicatorArrow(mPagedView, item)
                          .show();
                mPagedView.getFocusView().enableFocusVisible(false);
                mPagedView.getAppTipsView().show(mMode, isInFolder, null);

                // Uses a fixed 15 icons per page (ICON_COUNT_X * ICON_COUNT_Y). For example, slot
                // 4 on page 2 gives 34.
                mOldPos = item.index
                        + mPagedView.getCurrentPage() * ICON_COUNT_X * ICON_COUNT_Y;

                resault = true;
                break;
            case MODE_MOVE:
                mMode = Mode.MODE_EDIT;
                // Commits the reorder to the in-memory list. The database write is left to
                // handleBack through isNeedUpdateDataBase.
                updateDataAfterMove(item);
                mPagedView.getMoveIndicator().hide();
                mPagedView.getFocusView().enableFocusVisible(true);
                mPagedView.getAppTipsView().show(mMode, isInFolder, null);
                mNowPos = -1;
                mOldPos = -1;
                isNeedUpdateDataBase = true;
                resault = true;
                break;
            case MODE_NEW_FOLDER:
                // If the new folder is current show folder, remove the icon
                // from it.
                if (isCurShowFolderIsCurEdit()) {
                    handleRemoveIconFromFolder(v, (FolderPagedView) mPagedView, false);
                    isMoveOutOfFolder = true;
                    resault = true;
                } else {
                    // FAIL consumes the key. OPEN_FOLDER returns false so the caller can open the
                    // folder.
                    ReturnCode code = addItemToEditFolder(item, false);
                    if (code == ReturnCode.FAIL) {
                        resault = true;
                    } else if (code == ReturnCode.OPEN_FOLDER) {
                        resault = false;
                    } else if (code == ReturnCode.SUCCESS) {
                        isNeedUpdateDataBase = true;
                        resault = true;
                    }
                }
                break;
            case MODE_MOVE_INTO_FOLDER:
                // On success the folder's contents are written right away. The home list is only
                // resynced here and is written later through the flag.
                if (addItemToEditFolder(item, false) == ReturnCode.SUCCESS) {
                    mPagedView.getMoveIndicator().hide();
                    ArrayList<AppInfo> list = ((AppInfo) mCurEditFolder.getTag()).mAppsInFolder;
                    syncAppList(list);
                    
                    T2LauncherDao.getInstance(mContext).updateAppListToDatabase(list);
                    
                    syncAppList(getAppInfoList(mPagedView));
                    mMode = Mode.MODE_EDIT;
                    mNowPos = -1;
                    mOldPos = -1;
                    isNeedUpdateDataBase = true;
                } else {
                    // When the icon could not be added, it slides back the way it came.
                    handleFolderFullCondition(v);
                    //Execute the operation as in current model, otherwise move icon operation would be cancel.
                    mMode = Mode.MODE_MOVE;
                }
                resault = true;
                break;
            case MODE_UNINSTALL:
                item = (PagedViewIcon) v;
                if (item instanceof FolderPagedViewIcon) {
                    AppInfo info = (AppInfo) item.getTag();
                    // A folder whose mRecommend is -1 is only reported as handled; any other
                    // folder shows a toast.
                    if (-1 == info.mRecommend) {
                        resault = true;
                    } else {
                        ToastUtil.makeText(mContext, mContext.getResources().getString(
                                2131100036), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // System apps and this launcher's own package are never uninstalled; a toast
                    // is shown instead.
                    if (PackageUtil.isSystemApp(mContext, item.mPkgName)
                            || mContext.getPackageName().equals(item.mPkgName)) {
                        ToastUtil.makeText(mContext, mContext.getResources().getString(
                                2131100035), Toast.LENGTH_LONG).show();
                    } else {
                        // If this is the only icon in the folder, uninstalling
                        // it would leave an empty folder, so ask the user first.
                        if (isInFolder
                                && getAppInfoList((FolderPagedView) mPagedView).size() == 1) {
                            DefinedDialog dialog = initDialog(v, (FolderPagedView) mPagedView);
                            dialog.setTitle(2131100034);
                            dialog.setMessage(2131100033);
                            dialog.show();
                        } else {
                            PackageUtil.uninstall(mContext, item.mPkgName);
                        }
                    }
                }
                resault = true;
                break;
            case MODE_REMOVE_FROM_FOLDER:
                handleRemoveIconFromFolder(v, (FolderPagedView) mPagedView, false);
                mPagedView.getAppTipsView().show(mMode, isInFolder, null);
                mNowPos = -1;
                mOldPos = -1;
                isMoveOutOfFolder = true;
                isNeedUpdateDataBase = true;
                resault = true;
                break;
            case MODE_NORMAL:
                break;
            default:
                break;
        }
        return resault;
    }

    private void handleFolderFullCondition(View v) {
        Direct reverseDirect = null;
        switch (mMoveDirect) {
            case UP:
                reverseDirect = Direct.DOWN;
                break;
            case DOWN:
                reverseDirect = Direct.UP;
                break;
            case LEFT:
                reverseDirect = Direct.RIGHT;
                break;
            case RIGHT:
                reverseDirect = Direct.LEFT;
                break;
            default:
                break;
        }

        v.setAlpha(1.0f);
        mPagedView.getMoveIndicator().move(v, reverseDirect, true);
        mPagedView.getMoveIndicator()
                  .updateIndicatorArrow(mPagedView, ((PagedViewIcon) v));
    }

    private Direct generateReverseDirect(Direct direct) {
        Direct reverseDirect = Direct.NONE;
        switch (direct) {
            case UP:
                reverseDirect = Direct.DOWN;
                break;
            case DOWN:
                reverseDirect = Direct.UP;
                break;
            case LEFT:
                reverseDirect = Direct.RIGHT;
                break;
            case RIGHT:
                reverseDirect = Direct.LEFT;
                break;
            default:
                break;
        }
        return reverseDirect;
    }

    /**
     * Remove the special icon from current folder, if there is only one icon, a
     * dialog would appear to check rather deleted icon and folder or not.
     * 
     * @param v The icon view will be removed.
     * @param folderPage Current show folder
     * @param isCallFromDialog Whether the call comes from the confirm dialog;
     *                         if so, no dialog is shown again.
     */
    public void handleRemoveIconFromFolder(View v, FolderPagedView folderPage, boolean isCallFromDialog) {
        // The confirmation dialog only appears for the last icon in MODE_REMOVE_FROM_FOLDER when
        // not called from the dialog. Every other case removes the icon directly.
        if (getAppInfoList(folderPage).size() == 1 && !isCallFromDialog
                && mMode == Mode.MODE_REMOVE_FROM_FOLDER) {
            DefinedDialog dialog = initDialog(v, folderPage);
            dialog.setTitle(2131099945);
            dialog.setMessage(2131099944);
            dialog.show();
        } else {
            PagedViewIcon tempItem = (PagedViewIcon) v;
            AppInfo item = (AppInfo) v.getTag();
            FolderPagedViewIcon folder = folderPage.getCurrentShow();
            if (mMode == Mode.MODE_REMOVE_FROM_FOLDER) {
                folderPage.getAppTipsView().setFolderName(null, 2130837690);
                folderPage.getMoveIndicator().hide();
            }

            // A folder holds at most 12 = 4 * 3 icons, so it is a single page and page 0 is
            // passed. This runs before the list removal because the shift reads the list size.
            moveIconToPreviousPosition(tempItem, 0, 0);

            getAppInfoList(folderPage).remove(item);
            syncAppList(getAppInfoList(folderPage));

            folder.resetIcons();
            folder.updateEditIcons(getAppInfoList(folderPage));
            handleAddIconToAppPage(folderPage.getAppsCustomizePagedView(), v,
                    folderPage.getCurrentShow(), false);

            // If the folder in edit model is empty, then finish the edit
            // folder.
            if (mMode == Mode.MODE_NEW_FOLDER && getAppInfoList(folderPage).size() == 0) {
                folderPage.hide(false);
            }
        }
    }

    /**
     * Add the icon remove from folder or recommend folder to home screen;
     * 
     * @param appPage The home screen view.
     * @param v the icon remove from folder.
     * @param currentShowFolder remove the current folder.
     * @param isRemoveFolder More operation is needed if remove the complete
     *            folder.
     */
    public void handleAddIconToAppPage(AppsCustomizePagedView appPage, View v,
            FolderPagedViewIcon currentShowFolder, boolean isRemoveFolder) {
        PagedViewIcon item = (PagedViewIcon) v;
        AppInfo tempInfo = (AppInfo) v.getTag();
        AppInfo folderInfo = (AppInfo) currentShowFolder.getTag();
        PagedViewIcon newIcon = new PagedViewIcon(mContext);
        PagedCellLayoutChildren newPage = (PagedCellLayoutChildren) appPage
                .getAppsCustomizePage(appPage.getCurrentPage());
        if (mMode == Mode.MODE_REMOVE_FROM_FOLDER) {
            mMode = Mode.MODE_EDIT;
            appPage.getMoveIndicator().hide();
        }

        newIcon.copy(item);
        // -100 is the desktop container.
        tempInfo.container = -100;
        newIcon.setTag(tempInfo);
        newIcon.setOnKeyListener(appPage);

        if (isRemoveFolder) {
            newIcon.index = currentShowFolder.index;
            newIcon.mCellX = currentShowFolder.mCellX;
            newIcon.mCellY = currentShowFolder.mCellY;
            // The home list index of the icon: in place of the removed folder entry, or one after
            // it.
            tempInfo.itemIndex = getAppInfoList(appPage).indexOf(folderInfo);
        } else {
            // The slot after the folder, wrapping to 0 on the next page. For example, with 15 per
            // page, folder index 14 gives 0.
            newIcon.index = (currentShowFolder.index + 1)
                    % (appPage.getMaxAppCellCountX() * appPage.getMaxAppCellCountY() / ICON_CELL_COUNT_X);
            newIcon.mCellX = newIcon.index % (appPage.getMaxAppCellCountX() / ICON_CELL_COUNT_X) * ICON_CELL_SIZE;
            newIcon.mCellY = newIcon.index / (appPage.getMaxAppCellCountX() / ICON_CELL_COUNT_X);
            tempInfo.itemIndex = getAppInfoList(appPage).indexOf(folderInfo) + 1;
        }
        // Add icon to correct position: in place of the removed folder, or
        // right after the current show folder.
        if (isRemoveFolder) {
            newPage.removeView(currentShowFolder);
            newPage.addView(newIcon, newIcon.index);

            newIcon.requestFocus();
            appPage.getFocusView().enableFocusVisible(true);
            // The folder entry is removed before the new icon's entry is inserted at the folder's
            // former index.
            getAppInfoList(appPage).remove(folderInfo);

            // Delete folder in db.
            T2LauncherDao.getInstance(mContext).deleteAppInfoFromDatabase(folderInfo);
            appPage.setModeToNormal();
        } else {// Add the move out icon to next position of current show
                // folder.
            if (newIcon.index == 0) {
                // If current page is the end page, then new a page.
                if(appPage.getCurrentPage() == appPage.getPageCount()-1){
                    PagedCellLayout cellLayout1 = new PagedCellLayout(mContext);
                    appPage.addView(cellLayout1);
                    cellLayout1.addAppItem(newIcon);
                } else {
                    moveIconToNextPosition(appPage, newIcon, 0, appPage.getCurrentPage() + 1);
                }
            } else {
                moveIconToNextPosition(appPage, newIcon, 0, appPage.getCurrentPage());
            }
        }
        // Inserts the entry, then renumbers every itemIndex and cell.
        getAppInfoList(appPage).add(tempInfo.itemIndex, tempInfo);
        syncAppList(getAppInfoList(appPage));
        //If remove the complete folder, the data is written to the database
        //here, so the flags are cleared.
        if(isRemoveFolder){
            T2LauncherDao.getInstance(mContext).updateAppListToDatabase(getAppInfoList(appPage));
            isNeedUpdateDataBase = false;
            isMoveOutOfFolder = false;
        }
    }

    /**
     * Update data for move action in home screen.
     * 
     * @param v The moved icon.
     */
    private void updateDataAfterMove(View v) {
        // Moves the entry without touching others. For example, [A,B,C,D] with old 0 and now 2
        // becomes [B,C,A,D]. Nothing happens when either position is -1 or both are equal.
        if (mOldPos != mNowPos && mOldPos != -1 && mNowPos != -1) {
            getAppInfoList(mPagedView).add(mNowPos,
                    getAppInfoList(mPagedView).remove(mOldPos));
            syncAppList(getAppInfoList(mPagedView));
        }
    }

    /**
     * Handle "Back" key pressed.
     * 
     * @param v The icon focus by the user.
     * @return True if the key has been handled, otherwise false.
     */
    public boolean handleBack(View v) {
        List<AppInfo> updateList = null;
        boolean resault = false;
        switch (mMode) {
            case MODE_EDIT:
            case MODE_MOVE:
            case MODE_REMOVE_FROM_FOLDER:
                if(mMode == Mode.MODE_REMOVE_FROM_FOLDER){
                    v.setAlpha(1.0f);
                }
                // With mOldPos or mNowPos at -1, or both equal, this only restores focus and
                // animation state.
                restoreIconOrder(mOldPos, mNowPos);

                // A separate list so folder and home entries can be written together without
                // changing the view's own list.
                updateList = new ArrayList<AppInfo>();
                updateList.addAll(getAppInfoList(mPagedView));

                // If an icon has been moved out of the folder, the list
                // should include the items of the home screen view too.
                if (isInFolder && isMoveOutOfFolder) {
                    updateList.addAll(getAppInfoList(((FolderPagedView) mPagedView)
                            .getAppsCustomizePagedView()));
                    ((FolderPagedView) mPagedView).getAppsCustomizePagedView()
                                                  .createReflection();
                    
                    isMoveOutOfFolder = false;
                }

                // Rebuilds the folder icon's preview from the folder's current list.
                if (isInFolder) {
                    ((FolderPagedView) mPagedView).getCurrentShow().resetIcons();
                    ((FolderPagedView) mPagedView).getCurrentShow().setIcons(
                            getAppInfoList(mPagedView));
                }
                mNowPos = -1;
                mOldPos = -1;
                resault = true;
                break;
            case MODE_MOVE_INTO_FOLDER:
                v.setAlpha(1.0f);

                restoreIconOrder(mOldPos, mNowPos);
                mNowPos = -1;
                mOldPos = -1;
                // The list is written only if isNeedUpdateDataBase was already set.
                updateList = getAppInfoList(mPagedView);

                resault = true;
                break;
            case MODE_NEW_FOLDER:
                // An empty folder on the home screen is removed. Its database row is deleted only
                // when an icon was moved out of a folder.
                AppInfo info = (AppInfo) mCurEditFolder.getTag();
                //If there is no icon in current show folder, remove it.
                if (info.mAppsInFolder.size() == 0 && !isInFolder) {
                    removeFolder(mCurEditFolder, isMoveOutOfFolder);
                }
                
                //If icon has been removed from folder or current show folder is home screen,
                //then need update the database.
                if(isMoveOutOfFolder || !isInFolder){
                    isNeedUpdateDataBase = true;
                    isMoveOutOfFolder = false;
                }
                
                //If the folder is same as current show folder, then do nothing, because the folder
                //has been already update.
                if(isCurShowFolderIsCurEdit()){
                    isNeedUpdateDataBase = false;
                }

                if (isNeedUpdateDataBase) {
                    updateList = new ArrayList<AppInfo>();
                    syncAppList(getAppInfoList(mPagedView));
                    updateList.addAll(getAppInfoList(mPagedView));
                    if (!isInFolder) {
                        syncAppList(info.mAppsInFolder);
                        updateList.addAll(info.mAppsInFolder);
                        mCurEditFolder.setBg(2130837594);
                    }
               }
                
                if (isInFolder) {
                    resault = false;
                } else {
                    operateAddIconMark(false);
                    resault = true;
                }
                break;
            // Falls through to MODE_NORMAL, which only breaks.
            case MODE_UNINSTALL:
                operateUninstallIconMark(false);
                resault = true;
            case MODE_NORMAL:
                break;
            default:
                break;
        }
        // The database is written at most once per back press and the flag is cleared.
        if(isNeedUpdateDataBase){
            T2LauncherDao.getInstance(mContext).updateAppListToDatabase(updateList);
            isNeedUpdateDataBase = false;
        }
        return resault;
    }

    /**
     * Restore the icon to original position, this method should be call when
     * move action is cancel.
     * 
     * @param oldPos the original position.
     * @param nowPos the moved position.
     */
    private void restoreIconOrder(int oldPos, int nowPos) {
        int cellX = mPagedView.getMaxAppCellCountX();
        int cellY = mPagedView.getMaxAppCellCountY();
        int iconCountPerpage = cellX * cellY / ICON_CELL_COUNT_X;
        // This is the icon now at nowPos, the one that was moved. With nowPos -1, Java's -1 / n is
        // 0 and -1 % n is -1. The result is only used inside the guard below.
        PagedViewIcon oldIcon = (PagedViewIcon) mPagedView
                .getAppsCustomizePage(nowPos/iconCountPerpage)
                        .getChildAt(nowPos % iconCountPerpage);
        PagedViewIcon curMoveingIcon = oldIcon;
        int oldPageIndex = oldPos / iconCountPerpage;
        int nowPageIndex = nowPos / iconCountPerpage;
        
        if(isInFolder){
            enableLayoutTransition(mPagedView, false);    
        } else {
            mPagedView.getFocusView().enableFocusVisible(true);
        }
        if (oldPos != nowPos && oldPos != -1 && nowPos != -1) {
            if(oldPageIndex != nowPageIndex) {
                curMoveingIcon = copyIcon(oldIcon, mPagedView);
                mPagedView.snapToPageY(oldPageIndex);
            }
            //If the icon has been moved to a later (higher index) position, the
            //icons between the original and the new position are shifted to the
            //next position again.
            if (nowPos > oldPos) {
                curMoveingIcon.index = oldPos % iconCountPerpage;
                curMoveingIcon.mCellX = curMoveingIcon.index % (cellX / ICON_CELL_COUNT_X)
                        * ICON_CELL_SIZE;
                curMoveingIcon.mCellY = curMoveingIcon.index / (cellX / ICON_CELL_COUNT_X);
                mPagedView.getAppsCustomizePage(nowPageIndex).removeView(oldIcon);
                // Icons from the original position up to nowPos, exclusive, shift forward again.
                // For example, with old 2 and now 7, 2..6 become 3..7.
                moveIconToNextPosition(curMoveingIcon, nowPos, oldPageIndex);
            } else {
                //Otherwise the icons in between are shifted to the previous
                //position and the icon is put back at its original index.
                moveIconToPreviousPosition(oldIcon, oldPos + 1, nowPageIndex);
                curMoveingIcon.index = oldPos % iconCountPerpage;
                curMoveingIcon.mCellX = curMoveingIcon.index % (cellX / ICON_CELL_COUNT_X)
                        * ICON_CELL_SIZE;
                curMoveingIcon.mCellY = curMoveingIcon.index / (cellX / ICON_CELL_COUNT_X);
                mPagedView.getAppsCustomizePage(oldPageIndex).addView(curMoveingIcon,
                        curMoveingIcon.index);
            }

            mFocusPosition = -1;
            if(!isInFolder) {
                mPagedView.getFocusView().enableFocusVisible(true);
                postRequestChildFocus(curMoveingIcon);
             }
        }
    }
    /**
     * Remove the folder from home screen.
     * 
     * @param folder The folder want to be removed.
     * @param isUpdateDatabase If isUpdateDatabase is true, the folder would be
     *                         also removed in the database.   
     */
    public void removeFolder(FolderPagedViewIcon folder, boolean isUpdateDatabase) {
        AppInfo folderInfo = (AppInfo) folder.getTag();
        // Snaps to the folder's page before shifting so the changes are visible. The list entry is
        // removed only after the shift, which reads the list size.
        int page = mPagedView.getPageForView((View) folder.getParent());
        int curPage = mPagedView.getCurrentPage();
        if(curPage != page){
            mPagedView.snapToPageY(page);
        }
        mPagedView.getFocusView().tempHideFocus();
        moveIconToPreviousPosition(folder, 0, page);
        getAppInfoList(mPagedView).remove(folderInfo);
        if(isUpdateDatabase){
            T2LauncherDao.getInstance(mContext).deleteAppInfoFromDatabase(folderInfo);
        }
    }

    /**
     * Remove the icon and move the icons after it to the previous position.
     * 
     * @param pagedView
     * @param curItem
     * @param listSize
     * @param curPageIndex
     */
    public void moveIconToPreviousPosition(VerticalPagedView pagedView, PagedViewIcon curItem,
            int listSize, int curPageIndex) {
        // Removes curItem and shifts every later icon one place back, up to a global index given
        // by listSize, exclusive. A listSize of 0 means the whole list, so callers remove the list
        // entry only after this returns. The first icon of a page is copied to the last slot of
        // the page before it, because a View can have only one parent.
        PagedViewIcon iconCopy = curItem;
        int cellX = pagedView.getMaxAppCellCountX();
        int cellY = pagedView.getMaxAppCellCountY();
        int iconCountPerpage = cellX * cellY / ICON_CELL_COUNT_X;
        int pageCount = pagedView.getPageCount();
        int pageIndex = curPageIndex;
        ViewGroup curPage = pagedView.getAppsCustomizePage(pageIndex);
        ViewGroup previousPage = curPage;
        int appListSize = 0;
        if (listSize == 0) {
            appListSize = getAppInfoList(pagedView).size();
        } else {
            appListSize = listSize;
        }

        // In MODE_MOVE the moving icon keeps focus. In other modes the removed icon's global
        // position is kept so focus can be moved to a neighbour after the layout animation.
        if(mMode == Mode.MODE_MOVE){
            mFocusPosition = -1;
        } else {
            mFocusPosition = curItem.index+curPageIndex*iconCountPerpage;
        }
        if (mFocusPosition != -1) {
            //If the removed icon is the last one, the focus moves to the icon
            //before it.
            if (curItem.index + curPageIndex * iconCountPerpage == appListSize - 1) {
                mFocusPosition--;
                curPage.removeView(curItem);

                // When this removed the only icon of the last page, the view snaps back and drops
                // that page. With 5 icons per row the focus position then drops by a further 4.
                if (curPage.getChildCount() == 0 && pageCount > 1) {
                    pagedView.snapToPageY(curPageIndex - 1);
                    pagedView.removeViewAt(pageCount - 1);
                    pagedView.updateIndicatorView();
                    // The focus position need modified.
                    mFocusPosition = mFocusPosition - (cellX / ICON_CELL_COUNT_X - 1);
                    curPage = pagedView.getAppsCustomizePage(curPageIndex - 1);
                }

                if (curPage.getChildCount() > 0) {
                    mPagedView.getFocusView().enableFocusVisible(true);
                    postRequestChildFocus(pagedView.getAppsCustomizePage(
                            mFocusPosition / iconCountPerpage).getChildAt(
                            mFocusPosition % iconCountPerpage));

                    mFocusPosition = -1;
                }
            } else if(curItem.hasFocus()){
                pagedView.getFocusView().enableFocusVisible(false);
                // A focused icon hands focus to its right neighbour, or to its left one when it is
                // the last child.
                postRequestChildFocus(curPage.getChildAt(curItem.index == curPage.getChildCount()-1 ? curItem.index - 1 : curItem.index+1));
            }
        }

        for (int i = curItem.index + curPageIndex * iconCountPerpage + 1; i < appListSize; i++) {
            if (i % iconCountPerpage == 0 && iconCopy.index != 0) {
                previousPage = curPage;
                ++pageIndex;
                curPage = pagedView.getAppsCustomizePage(pageIndex);
            }
            iconCopy = (PagedViewIcon) curPage.getChildAt(i % iconCountPerpage);
            // Column 0 wraps to the last column of the row above. For example, with cellX 10 (5
            // icons per row), i = 10 becomes index 9, mCellX 8, and mCellY drops by 1.
            if (i % (cellX / ICON_CELL_COUNT_X) == 0) {
                iconCopy.index -= 1;
                iconCopy.mCellX = cellX - ICON_CELL_SIZE;
                iconCopy.mCellY -= 1;
            } else {
                iconCopy.index -= 1;
                iconCopy.mCellX -= ICON_CELL_SIZE;
            }

            // The index of first icon in page should changed.
            if (i % iconCountPerpage == 0) {
                iconCopy.index = iconCountPerpage - 1;
                iconCopy.mCellX = cellX - ICON_CELL_SIZE;
                iconCopy.mCellY = cellY - 1;

               PagedViewIcon newIcon = copyIcon(iconCopy, pagedView);

                //If curItem is on the previous page, remove it there before the
                //copy of the first icon is added to the end of that page.
                if (pageIndex - 1 == curPageIndex) {
                    previousPage.removeView(curItem);
                } else {
                    previousPage.removeViewAt(0);
                }
                previousPage.addView(newIcon, newIcon.index);
            }

            // After the last shifted icon, a last page left holding only that icon is removed
            // whole, except in MODE_MOVE. Otherwise curItem is removed if it is still on this
            // page. If not, the leftover child 0 goes, since its copy already sits on the previous
            // page.
            if (i == appListSize - 1) {
                if (i % iconCountPerpage == 0 && curPage.getChildCount() == 1 && mMode != Mode.MODE_MOVE) {
                    pagedView.removeViewAt(pageCount - 1);
                    pagedView.updateIndicatorView();
                } else {
                    if (curPageIndex == pageIndex) {
                        curPage.removeView(curItem);
                        // Ends the disappearing animation of curItem so the removed view is
                        // released immediately.
                        curPage.endViewTransition(curItem);
                    } else {
                            curPage.removeViewAt(0);
                    }
                }
            }
        }
    }

    /**
     * Overload of the method moveIconToPreviousPosition(). This method would be
     * called from out of this class.
     * 
     * @param curItem The Icon be long click.
     * @param listSize If Icon isn't in folder, this value can be set to 0; else
     *            set to number of icons in folder.
     * @param curPageIndex The index of page contain the long click icon, only
     *            home page is valid.
     */
    public void moveIconToPreviousPosition(PagedViewIcon curItem, int listSize, int curPageIndex) {
        moveIconToPreviousPosition(mPagedView, curItem, listSize, curPageIndex);
    }

    /**
     * Insert the icon and increase the index of the icons after it by 1.
     * 
     * @param curItem
     * @param listSize
     * @param curPageIndex
     */
    private void moveIconToNextPosition(PagedViewIcon curItem, int listSize, int curPageIndex) {
        moveIconToNextPosition(mPagedView, curItem, listSize, curPageIndex);
    }

    /**
     * Inserts curItem at its slot and shifts every later icon one place forward, up to a global
     * index given by listSize, exclusive. A listSize of 0 means the whole list, so the list must
     * not yet contain curItem's entry. An icon pushed out of a page's last slot is carried as a
     * copy to slot 0 of the next page, and a new page is added if the last page overflows.
     */
    private void moveIconToNextPosition(VerticalPagedView pagedView, PagedViewIcon curItem,
            int listSize, int curPageIndex) {
        PagedViewIcon iconCopy = null;
        PagedViewIcon preItem = null;
        int cellX = pagedView.getMaxAppCellCountX();
        int cellY = pagedView.getMaxAppCellCountY();
        int iconCountPerpage = cellX * cellY / ICON_CELL_COUNT_X;
        int pageIndex = curPageIndex;
        int pageCount = pagedView.getPageCount();
        boolean isJumpPage = false;
        ViewGroup curPage = pagedView.getAppsCustomizePage(pageIndex);
        int appListSize = 0;
        if (listSize == 0) {
            appListSize = getAppInfoList(pagedView).size();
        } else {
            appListSize = listSize;
        }

        // A slot just past the last child is appended to directly. On the last page the loop then
        // finds nothing to shift, because the index already equals the list size.
        if (curItem.index == curPage.getChildCount()) {
            curPage.addView(curItem);
        }

        for (int i = curItem.index + curPageIndex * iconCountPerpage; i < appListSize; i++) {
            if (isJumpPage) {
                pageIndex++;
                curPage = pagedView.getAppsCustomizePage(pageIndex);
                isJumpPage = false;
            }
            iconCopy = (PagedViewIcon) curPage.getChildAt(i % iconCountPerpage);
            // The last column wraps to column 0 of the next row. For example, with 5 icons per
            // row, i = 4 becomes index 5, mCellX 0 and mCellY + 1.
            if (i % (cellX / ICON_CELL_COUNT_X) == (cellX / ICON_CELL_COUNT_X) - 1) {
                iconCopy.index += 1;
                iconCopy.mCellX = 0;
                iconCopy.mCellY += 1;
            } else {
                iconCopy.index += 1;
                iconCopy.mCellX += ICON_CELL_SIZE;
            }

            // The last icon in page moves to the start of the next page.
            if (i % iconCountPerpage == iconCountPerpage - 1) {
                iconCopy.index = 0;
                iconCopy.mCellX = 0;
                iconCopy.mCellY = 0;

                curPage.removeView(iconCopy);

                if (pageIndex == curPageIndex) {
                    curPage.addView(curItem, curItem.index);
                } else {
                    curPage.addView(preItem, 0);
                }
                preItem = copyIcon(iconCopy, pagedView);
                isJumpPage = true;
            }

            // On the last shifted icon, any carried copy still has to be placed. If the overflow
            // happened on the last page, a new page is created for it. Otherwise curItem is added
            // if nothing was carried, or the carried copy goes to slot 0 of the next page.
            if (i == appListSize - 1) {
                if (isJumpPage && pageIndex == pageCount - 1) {
                    PagedCellLayout newPage = new PagedCellLayout(pagedView.getContext());
                    pagedView.addView(newPage);
                    newPage.addAppItem(preItem);
                    if (!isInFolder) {
                        pagedView.updateIndicatorView();
                    }
                } else {
                    if (!isJumpPage && curPageIndex == pageIndex) {
                        curPage.addView(curItem, curItem.index);
                    } else {
                        if (isJumpPage) {
                            // pageIndex has not advanced yet when the jump happens on the final
                            // iteration, so the next page is pageIndex + 1.
                            curPage = pagedView.getAppsCustomizePage(pageIndex + 1);
                        }
                        curPage.addView(preItem, 0);
                    }
                }
            }
        }
    }

    @Override
    public void startTransition(LayoutTransition transition, ViewGroup container, View view,
            int transitionType) {
    }

    @Override
    public void endTransition(LayoutTransition transition, ViewGroup container, View view,
            int transitionType) {
        // Focus is given only after the layout animation ends, so it lands on the icon at its
        // final slot.
        if (mFocusPosition != -1) {
            requestFocusWhenAnimationEnd(transition, container, view, transitionType,
                    mFocusPosition);
        }
    }

    /**
     * Request focus when the animation is end.
     * 
     * @param transition
     * @param container
     * @param view
     * @param transitionType
     * @param focusPos
     */
    private void requestFocusWhenAnimationEnd(LayoutTransition transition, ViewGroup container,
            View view, int transitionType, int focusPos) {
        int cellX = mPagedView.getMaxAppCellCountX();
        int cellY = mPagedView.getMaxAppCellCountY();
        int iconCountPerpage = cellX * cellY / ICON_CELL_COUNT_X;
        int pageIndex = focusPos / iconCountPerpage;
        View v = mPagedView.getAppsCustomizePage(pageIndex).getChildAt(
                focusPos % iconCountPerpage);

        // Only the transition of the view now at the focus position counts; other views'
        // transitions are ignored.
        if (v == view) {
            postRequestChildFocus(v);
            mPagedView.getFocusView().setAppAnthorView(v, false);
            mPagedView.getFocusView().enableFocusVisible(true);
            mFocusPosition = -1;
        }
    }

    /**
     * Add an icon to the folder in edit.
     * 
     * @param v The Icon will be add to the folder.
     * @param callFromDialog If this call comes from the confirm dialog, the
     *            icon is not moved and removed from the current view here.
     * @return SUCCESS if the icon has been added, OPEN_FOLDER if a folder
     *         should be opened instead, otherwise FAIL.
     */
    public ReturnCode addItemToEditFolder(View v, boolean callFromDialog) {
        PagedViewIcon iconFocus = (PagedViewIcon) v;
        AppInfo item = (AppInfo) v.getTag();
        AppInfo folderInfo = (AppInfo) mCurEditFolder.getTag();
        ReturnCode resault = ReturnCode.FAIL;

        // The full check skips the edit folder itself, so pressing it still yields OPEN_FOLDER or
        // FAIL.
        if (folderInfo.mAppsInFolder.size() == FOLDER_MAX_COUNT && v != mCurEditFolder) {
            ToastUtil.makeText(mContext, 2131099787, Toast.LENGTH_SHORT).show();
            resault = ReturnCode.FAIL;
        } else if (item.itemType == 2) {
            // If the icon is the empty folder in edit itself, nothing happens;
            // otherwise the folder is opened.
            if (v == mCurEditFolder && folderInfo.mAppsInFolder.size() == 0) {
                resault = ReturnCode.FAIL;
            } else {
                resault = ReturnCode.OPEN_FOLDER;
            }
        } else if(getAppInfoList(mPagedView).size() == 1 && isInFolder && !callFromDialog){
                
            DefinedDialog dialog = initDialog(v, (FolderPagedView)mPagedView);
            
            dialog.setTitle(2131099945);
            dialog.setMessage(2131099944);
            dialog.show();
            resault =  ReturnCode.FAIL;
        } else {
            // A folder that has been empty so far is stored in the database
            // first.
            if(folderInfo.mAppsInFolder.size() == 0){
                T2LauncherDao.getInstance(mContext).insertAppInfoToDatabase(folderInfo);
            }
            if (!callFromDialog) {
                mPagedView.getMoveIndicator()
                          .setupIndicator(v)
                          .hideArrow(Direct.ALL)
                          .show();

                mPagedView.getMoveIndicator().moveToFolder(v, mCurEditFolder, isInFolder);
                // View shift first, list removal after, because the shift reads the list size.
                moveIconToPreviousPosition(iconFocus, 0, mPagedView.getCurrentPage());
                getAppInfoList(mPagedView).remove(item);
            }

            mCurEditFolder.addNewIcon(item);
            // Setting the folder's id as container makes syncAppList place the item on the folder
            // grid.
            item.container = folderInfo.id;
            folderInfo.mAppsInFolder.add(item);

            if (isInFolder) {
                ((FolderPagedView) mPagedView).getCurrentShow().resetIcons();
                ((FolderPagedView) mPagedView).getCurrentShow().updateEditIcons(
                        getAppInfoList(mPagedView));
            }
            resault = ReturnCode.SUCCESS;
        }
        return resault;
    }

    /**
     * Renumbers itemIndex to list order and recomputes the cell within a page. On the desktop (5 x
     * 3), i = 17 gives cellX 4 and cellY 0. In a folder (4 x 3), i = 6 gives cellX 4 and cellY 1.
     */
    public void syncAppList(List<AppInfo> appList) {
        for (int i = 0; i < appList.size(); i++) {
            AppInfo item = appList.get(i);
            item.itemIndex = i;
            // -100 is the desktop container.
            if (item.container == -100) {
            item.cellX = i % ICON_COUNT_X * ICON_CELL_SIZE;
            item.cellY = i % (ICON_COUNT_X * ICON_COUNT_Y) / ICON_COUNT_X;
            } else {
                item.cellX = i % FOLDER_APP_COUNT_X * ICON_CELL_SIZE;
                item.cellY = i % (FOLDER_APP_COUNT_X * FOLDER_APP_COUNT_Y) / FOLDER_APP_COUNT_X;
            }
        }
    }

    private PagedViewIcon copyIcon(PagedViewIcon iconFrom, View.OnKeyListener l){
        PagedViewIcon iconTo;
        if (iconFrom instanceof FolderPagedViewIcon) {
            iconTo = new FolderPagedViewIcon(mContext);
            // mCurEditFolder is re-pointed so later folder operations act on the view now in the
            // layout.
            if(iconFrom == mCurEditFolder) {
                mCurEditFolder = (FolderPagedViewIcon) iconTo;
            }
        } else {
            iconTo = new PagedViewIcon(mContext);
        }
        iconTo.copy(iconFrom);
        iconTo.setTag(iconFrom.getTag());
        iconTo.setOnKeyListener(l);
        return iconTo;
    }

    /**
     * Generate new dialog.
     * 
     * @param v The icon the dialog is about.
     * @param folderPage The folder view currently shown.
     */
    private DefinedDialog initDialog(final View v, final FolderPagedView folderPage) {
        final DefinedDialog dialog = new DefinedDialog(mContext, 2131230901);

        dialog.setNegativeButton(2131099942, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(2131099943, new View.OnClickListener() {

            @Override
            public void onClick(View v1) {
                // Blocks repeated clicks until the dialog is dismissed.
                v1.setClickable(false);
                FolderPagedViewIcon folderIcon = folderPage.getCurrentShow();
                if (mMode == Mode.MODE_UNINSTALL) {
                    PackageUtil.uninstall(mContext, ((PagedViewIcon)v).mPkgName);
                } else {
                    folderPage.hide(true);
                }

                if (mMode == Mode.MODE_NEW_FOLDER){
                    // Child 0 of page 0 is the folder's only remaining icon. It is added without
                    // any view shifting, then the shown folder is deleted from the home screen and
                    // the database.
                    addItemToEditFolder(folderPage.getAppsCustomizePage(0).getChildAt(0), true);
                    removeFolder(folderIcon, true);
                }

                // The folder icon on the home screen is replaced by its last app and everything is
                // written to the database.
                if (mMode == Mode.MODE_REMOVE_FROM_FOLDER) {
                    handleAddIconToAppPage(folderPage.getAppsCustomizePagedView(), v, folderIcon,
                            true);
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * If current show folder(in folder view) is the folder in edit, then
     * return true, otherwise return false.
     * 
     * @return
     */
    private boolean isCurShowFolderIsCurEdit() {
        if (!isInFolder || !(mPagedView instanceof FolderPagedView)) {
            return false;
        } else {
            return mCurEditFolder == ((FolderPagedView) mPagedView).getCurrentShow();
        }
    }
    
    /**
     * Runs the deferred database work once; the flag is set through setHasUpdateTask.
     */
    public void doPendingUpdate() {
        if (isHasUpdateTask) {
            T2LauncherDao.getInstance(mContext).executePendingUpdate();
            isHasUpdateTask = false;
        }
    }
}
