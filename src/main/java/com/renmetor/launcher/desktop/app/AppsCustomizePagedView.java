/*
 * Builds and drives a vertically paged grid of app and folder icons for a key-driven launcher.
 * bindAllApplications loads the app list from T2LauncherDao and hands it to syncPages, which may
 * reorder it by click count and then lays each entry onto PagedCellLayout pages using a 3-row by
 * 10-column occupancy grid, starting a new page whenever the cursor wraps back to the top-left
 * cell. Key presses on icons go through handleAppsCustomizeKeyEvent, which first lets the shared
 * MoveController handle move and new-folder modes, then handles uninstall actions, and finally
 * moves focus across icons and pages. The entry methods and setModeToNormal switch the
 * controller's mode and update the move indicator, tips, title and background to match, with
 * mLastFocusItem, set when the menu key is pressed, naming the icon they act on. The root-view
 * lookups in onAttachedToWindow must run before key handling or mode changes, since those paths
 * use the found views without null checks.
 */
package com.renmetor.launcher.desktop.app;

import android.animation.LayoutTransition;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renmetor.launcher.R;
import com.renmetor.launcher.T2LauncherActivity;
import com.renmetor.launcher.util.MoveController;
import com.renmetor.launcher.util.MoveController.Direct;
import com.renmetor.launcher.util.MoveController.Mode;
import com.renmetor.launcher.util.PreferenceHelper;
import com.renmetor.launcher.util.StringManager;
import com.renmetor.launcher.widget.AppMenuView;
import com.renmetor.launcher.widget.BasedPagedViewIcon;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.FolderPagedView;
import com.renmetor.launcher.widget.FolderPagedViewIcon;
import com.renmetor.launcher.widget.HomeIndicatorItem;
import com.renmetor.launcher.widget.HomeIndicatorLayout;
import com.renmetor.launcher.widget.IndicatorView;
import com.renmetor.launcher.widget.MoveIndicator;
import com.renmetor.launcher.widget.PagedCellLayout;
import com.renmetor.launcher.widget.PagedViewIcon;
import com.renmetor.launcher.widget.TitleView;
import com.renmetor.launcher.widget.VerticalPagedView;
import com.renmetor.lib.alibs.AppInfo;
import com.renmetor.lib.alibs.BitmapUtil;
import com.renmetor.lib.alibs.SoundEffectUtil;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.altetro.alibs.aaf.PackageUtil;
import com.altetro.alibs.debug.Logx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppsCustomizePagedView extends VerticalPagedView implements View.OnKeyListener {
    private final static String TAG = AppsCustomizePagedView.class.getSimpleName();
    /**
     * Live list of entries loaded from T2LauncherDao; it is replaced on every bindAllApplications
     * and returned as-is by getAppsList, so the sorting and cell assignments made in syncPages are
     * visible to its callers.
     */
    private ArrayList<AppInfo> mAppsList = new ArrayList<AppInfo>();
    /**
     * Grid size in cells: 10 columns by 3 rows. Key navigation treats a row as mMaxAppCellCountX /
     * 2 = 5 icons, and entryMoveIconMode counts 5 * 3 = 15 positions per page.
     */
    private int mMaxAppCellCountX = 10;
    private int mMaxAppCellCountY = 3;
    /**
     * Occupancy of the page being filled by syncPages, indexed [row][column], where 1 marks a
     * taken cell. It is sized from the two counts above, which works because they are declared
     * first, and it is cleared each time a new page starts.
     */
    private int[][] mOccupied = new int[mMaxAppCellCountY][mMaxAppCellCountX];

    /**
     * Shared controller that holds the current mode (normal, move, uninstall, new folder) and
     * performs icon moves; its mode decides how key presses and the background are handled.
     */
    private MoveController mMoveController;

    /**
     * Icon the menu key was last pressed on; the mode entry methods and requestLastFocus act on
     * it, and entryMoveIconMode dereferences it without a null check.
     */
    private PagedViewIcon mLastFocusItem;
    /**
     * Kept so that pages syncPages builds after setOnHover still receive the listener.
     */
    private View.OnHoverListener mHoverListener;
    
    private FocusView mFocusView;
    private MoveIndicator mMoveIndicator;
    private IndicatorView mIndicatorView;
    private AppMenuView mAppMenuView;
    private AppTipsView mAppTipsView;
    private TitleView mTitleView;
    private FolderPagedView mFolderPagedView;
    
    private Context mContext;
    
    /**
     * Icon backgrounds cycled by randomAppBackground.
     */
    private int[] mBgArray = {R.drawable.c_bg1, R.drawable.c_bg2,R.drawable.c_bg3,R.drawable.c_bg4,R.drawable.c_bg5,R.drawable.c_bg6};
    
    /**
     * Weakly held scaled launcher background, so the bitmap can be reclaimed when unused;
     * changeBackground reloads it only after it has been collected.
     */
    private WeakReference<BitmapDrawable> mReference;
    
    public AppsCustomizePagedView(Context context) {
        this(context, null);
    }

    public AppsCustomizePagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppsCustomizePagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every instance shares the single controller returned by getMoveController; init binds it
        // to this view later, on attach and whenever the view becomes visible.
        mMoveController = MoveController.getMoveController();
        mContext = context;
    }

    /**
     * Rebuilds every page from scratch: reloads the list from the database, hides the search view,
     * drops all current pages and lays the list out again through addAllApps. It looks the search
     * view up through getRootView, so that view must be in the same window hierarchy.
     */
    public void bindAllApplications(){
        Logx.d(TAG, "bindAllApplications");
        mAppsList = T2LauncherDao.getInstance(mContext).getAllApps();
        getRootView().findViewById(R.id.search_root).setVisibility(View.GONE);
        removeAllViews();
        addAllApps();
    }
    
    /**
     * Finds the sibling views this class drives by id in the root view, then binds the shared
     * controller to this view and installs the page-switch listener. These fields stay null until
     * attach, and most key and mode paths use them without checks.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFocusView = (FocusView) getRootView().findViewById(R.id.focus_view);
        mIndicatorView = (IndicatorView) getRootView().findViewById(R.id.indicator_top_container);
        mAppMenuView = (AppMenuView) getRootView().findViewById(R.id.app_menu_view);
        mMoveIndicator = (MoveIndicator) getRootView().findViewById(R.id.move_indicator);
        mTitleView = (TitleView) getRootView().findViewById(R.id.title_view);
        mAppTipsView = (AppTipsView) getRootView().findViewById(R.id.app_tips);
        mFolderPagedView = (FolderPagedView) getRootView().findViewById(R.id.folderpagerview);
        mIndicatorView.setCount(getPageCount());
        mMoveController.init(this);
        setPageSwitchListener(mPageSwitchListener);
    }
    
    /**
     * On each page change, highlights the matching top indicator dot, refreshes the home arrows
     * while visible, and in any non-normal mode turns layout transitions back on for this view so
     * moved icons animate on the new page.
     */
    private PageSwitchListener mPageSwitchListener = new PageSwitchListener() {
        
        @Override
        public void onPageSwitch(View newPage, int newPageIndex) {
            if(null != mIndicatorView){
                mIndicatorView.setSelect(newPageIndex);
            }
            if(isShown()){
                updateHomeIndicator();
            }
            if(mMoveController.getMode() != Mode.MODE_NORMAL){
                mMoveController.enableLayoutTransition(AppsCustomizePagedView.this, true);
            }
        }
    };
    
    private class AppInfoByRepeatComparator implements Comparator<AppInfo> {
    	/**
    	 * Orders by mClickRepeatCount descending, then by itemIndex ascending. Example: counts 5
    	 * and 2 put the 5 first; two apps both at 3 with itemIndex 7 and 4 end up as 4 then 7.
    	 */
    	@Override
    	public final int compare(AppInfo a1, AppInfo a2) {
    		 int ret = 0;
    	        if (a1.mClickRepeatCount < a2.mClickRepeatCount) {
    	        	ret = 1;
    	        } else {
    	        	if (a1.mClickRepeatCount > a2.mClickRepeatCount) {
    	        		ret = -1;
    	        	} else {
    	        		if (a1.itemIndex > a2.itemIndex) {
    	        			ret = 1;
    	        		} else if (a1.itemIndex < a2.itemIndex) {
    	        			ret = -1;
    	        		} else {
    	        			ret = 0;
    	        		}
    	        	}
    	        }
    	        return ret;
    	}
    }
    
    /**
     * Sorts in place, then renumbers itemIndex from 0 in the new order and writes every item back
     * to the database, one update per app.
     */
    public void sortAppsAccordClickRepeat(List<AppInfo> appData) {
    	Collections.sort(appData, new AppInfoByRepeatComparator());
    	for (int i = 0; i < appData.size(); ++i) {
    		appData.get(i).itemIndex = i;
    		T2LauncherDao.getInstance(getContext()).updateAppInfoToDatabase(appData.get(i));
    	}
    }
    
    /**
     * Lays mAppsList out onto new pages appended after any existing ones, so callers clear the
     * pages first as bindAllApplications does. Each item goes to the cursor cell, or the next free
     * cell if that is taken, its spanned cells are marked, and the cursor then advances by spanX,
     * wrapping to the next row and, after the last row, back to the top-left, where the following
     * item opens a new page.
     */
    public synchronized void syncPages() {
        // The list is reordered, renumbered and persisted only when this preference reads 0.
        if (0 == PreferenceHelper.getAutoSortByClickRepeat(mContext)) {
        	sortAppsAccordClickRepeat(mAppsList);
        }
        
        int currentIndexY = 0;
        int currentIndexX = 0;
        int desktopIndex = 0;
        PagedCellLayout parentLayout = null;
        for (int i = 0; i < mAppsList.size(); i++) {
            AppInfo config = mAppsList.get(i);
            if (null == config) {
                continue;
            }
            // The cursor is at the top-left only before the first item or after the previous item
            // wrapped past the last row, so this is where each new page and its fresh occupancy
            // grid begin; desktopIndex restarts at 0 for every page.
            if (currentIndexX == 0 && currentIndexY == 0) {
                desktopIndex = 0;
                parentLayout = new PagedCellLayout(mContext);
                parentLayout.setOnHoverListener(mHoverListener);
                addView(parentLayout);
                removeAllOccupied();
            }
            BasedPagedViewIcon pagedViewIcon;
            // itemType 2 entries become folder icons, and folders whose mRecommend is -1 get white
            // text.
            if(config.itemType == 2){
                pagedViewIcon = new FolderPagedViewIcon(mContext);
                if(-1 ==config.mRecommend){
                    ((FolderPagedViewIcon)pagedViewIcon).setTextColor(Color.WHITE);
                }
            }else{
                pagedViewIcon = new PagedViewIcon(mContext);
            }
            pagedViewIcon.setTag(config);
            // When the cursor cell is taken, the scan checks each row from the cursor row down,
            // starting at the cursor column on that row and at column 0 on later rows. If nothing
            // is free, the cursor stays where it was.
            if(mOccupied[currentIndexY][currentIndexX] != 0){
                Logx.d(TAG, "find new location.");
                int row = currentIndexY;
                loop:// 如果被占用过，寻址
                for (; row < mMaxAppCellCountY; row++) {
                    for (int col = (row == currentIndexY ? currentIndexX : 0); col < mMaxAppCellCountX; col++) {
                        Logx.d(TAG, "row = " + row + ";col= " + col + ";mOccupied[row][col] = " + mOccupied[row][col]);
                        if (mOccupied[row][col] == 0) {
                            currentIndexX = col;
                            currentIndexY = row;
                            break loop;
                        }
                    }
                }
            }
            Logx.d(TAG, "indexY = " + currentIndexY + ";indexX = " + currentIndexX);
            if (currentIndexX + 1 > mMaxAppCellCountX) {
                currentIndexX = 0;
                currentIndexY++;
                if (currentIndexY > mMaxAppCellCountY) {
                    currentIndexX = 0;
                    currentIndexY = 0;
                    desktopIndex = 0;
                    removeAllOccupied();
                    parentLayout = new PagedCellLayout(mContext);
                    parentLayout.setOnHoverListener(mHoverListener);
                    addView(parentLayout);
                }
            }
            

            Logx.d(TAG, "add view");
            config.cellX = currentIndexX;
            config.cellY = currentIndexY;

            pagedViewIcon.setLocation(currentIndexX, currentIndexY, config.spanX, config.spanY);
            Logx.d(TAG, "indexY = " + currentIndexY + ";indexX = " + currentIndexX + ";config.SpanY = " + config.spanY
                    + ";config.spanX = " + config.spanX);

            // Spans are clipped to the grid, so an oversized item marks only cells that exist.
            // Example: cellX 8 with spanX 4 gives maxX = min(12, 10) = 10, marking columns 8 and
            // 9.
            int maxY = Math.min(currentIndexY + config.spanY, mMaxAppCellCountY);
            int maxX = Math.min(currentIndexX + config.spanX, mMaxAppCellCountX);
            for (int row = currentIndexY; row < maxY; row++) {
                for (int col = currentIndexX; col < maxX; col++) {
                    mOccupied[row][col] = 1;
                }
            }
            // Advancing uses the unclipped span: from cellX 8 with spanX 4 the cursor reaches 12,
            // wraps to column 0 of the next row, and from row 2 goes back to row 0 so the next
            // item starts a new page.
            currentIndexX += config.spanX;
            if (currentIndexX >= mMaxAppCellCountX) {
                currentIndexX = 0;
                currentIndexY++;
                if (currentIndexY >= mMaxAppCellCountY) {
                    currentIndexY = 0;
                }
            }
            // Replaced entries: the four listed activities keep a cycled background with their own
            // icon on top, while any other replaced entry uses its icon as the whole background; a
            // nonzero iconResId then overrides the icon in both cases.
            if(config.mIsReplaced){
                if(config.className.equals("com.renmetor.memoryclean.MemoryMainActivity")
                        ||config.className.equals("com.renmetor.weather.WeatherActivity")
                        ||config.className.equals("com.renmetor.calendar.CalendarActivity")
                        ||config.className.equals("com.renmetor.filemanager.FileExplorerTabActivity")
                        ){
                    
                    pagedViewIcon.setBg(randomAppBackground(desktopIndex));
                    pagedViewIcon.setIcon(config.icon);
                }else{
                    pagedViewIcon.setBg(config.icon);
                }
                if (0 != config.iconResId) {
                	pagedViewIcon.setIcon(config.iconResId);
                }
            }else{

                // Regular entries: folders show the favorite background with thumbnails of the
                // apps they contain, apps a cycled background under their icon.
                if(config.itemType == 2){
                    pagedViewIcon.setBg(R.drawable.favorite);
                    ((FolderPagedViewIcon)pagedViewIcon).setIcons(config.mAppsInFolder);
                }else{
                    pagedViewIcon.setBg(randomAppBackground(desktopIndex));
                    pagedViewIcon.setIcon(config.icon);
                }
            }
            pagedViewIcon.setText(config.title, true);
            pagedViewIcon.setPkgName(config.packageName, getVisibility() == View.VISIBLE);
            pagedViewIcon.setLaunchIntent(config.intent);
            pagedViewIcon.setBadge(config);
            // index is the item's position on its own page, counted from 0 per page;
            // requestItemFocus, bindAppChanged and entryMoveIconMode rely on it.
            pagedViewIcon.index = desktopIndex;
            // Every icon routes its keys to onKey, whose handler assumes the icon's parent's
            // parent is one of this view's pages.
            pagedViewIcon.setOnKeyListener(this);
            parentLayout.addAppItem(pagedViewIcon);
            desktopIndex++;
        }
        
        // The home arrows are left untouched while a folder is open.
        if(!mMoveController.isInFolder()){
            updateHomeIndicator();
        }
        if(null !=  mIndicatorView){
            mIndicatorView.setCount(getPageCount());
        }
        // While uninstall mode is active, reflections on the freshly built pages are hidden,
        // matching what entryUninstallIconMode does.
        if(mMoveController.getMode() == Mode.MODE_UNINSTALL){
            hideReflection();
        }
    }
    public void createReflection(){
        for (int i = 0; i < getPageCount(); i++) {
        }
    }
    /**
     * syncPages calls this for each new page so cells marked on one page never block placement on
     * the next.
     */
    public void removeAllOccupied() {
        for (int i = 0; i < mMaxAppCellCountY; i++) {
            for (int j = 0; j < mMaxAppCellCountX; j++) {
                mOccupied[i][j] = 0;
            }
        }
    }

    private void addAllApps() {
        Logx.d(TAG, "------------addAllApps------------");
        syncPages();
    }

    public boolean isMoving;
    /**
     * Set while a page scroll is in progress, with the focus highlight hidden meanwhile;
     * dispatchKeyEvent swallows keys while it is true.
     */
    @Override
    public void onPageBeginMoving() {
        isMoving = true;
        mFocusView.setVisibility(INVISIBLE);
    }
    @Override
    public void onPageEndMoving() {
        // The flag is cleared 20 ms after the scroll ends, so key events arriving right at the end
        // of the scroll are still dropped.
        postDelayed(new Runnable() {
            
            @Override
            public void run() {
                isMoving = false;
            }
        }, 20);
        super.onPageEndMoving();
    }
    /**
     * Consumes, without acting on, every key event while a page scroll runs or has just ended,
     * while the current page's layout transition runs, or while the move indicator animates, so
     * focus and icon moves cannot start mid-animation. It reads the current page's content group,
     * so at least one page must exist.
     */
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		final ViewGroup contentPage = getAppsCustomizePage(getCurrentPage());
		
		LayoutTransition layoutTransition = contentPage.getLayoutTransition();

		final boolean result;

		if (isMoving || (layoutTransition != null && layoutTransition.isRunning())
				|| mMoveIndicator.isAnimationRunning()) {
			Logx.d(TAG, "scrolling , block key event.");
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}
    
    /**
     * Rebuilds all pages after the app set changes, but only in normal or uninstall mode and after
     * attach; in other modes the call does nothing. When an icon had visible focus, its per-page
     * index is saved first and focus returns to that index on the current page, or the open folder
     * view is rebound instead.
     */
    public void bindAppChanged() {
        Logx.d(TAG, "bindAppChanged");
        if ((mMoveController.getMode() == Mode.MODE_NORMAL || mMoveController
                .getMode() == Mode.MODE_UNINSTALL) && mFocusView != null) {
            View focusView = mFocusView.getAnthorView();

            if (focusView instanceof BasedPagedViewIcon
                    && mFocusView.isShown()) {
                int index = ((BasedPagedViewIcon) focusView).index;
                // In uninstall mode, when the focused icon is at index 0 and the current page's
                // content holds a single child, index becomes 10, which requestItemFocus clamps to
                // the last icon on the page after the rebuild.
                if(index == 0 && mMoveController.getMode() == Mode.MODE_UNINSTALL){
                    if(getAppsCustomizePage(getCurrentPage()).getChildCount() == 1){
                        
                        index = 10;
                    }
                }
                bindAllApplications();
                if(mMoveController.isInFolder()){
                    mFolderPagedView.bindAppChanged();
                }else{
                    requestItemFocus(getCurrentPage(), index);
                }
            }else{
                bindAllApplications();
                if(mMoveController.isInFolder()){
                    mFolderPagedView.bindAppChanged();
                }
            }
        }
    }
    
    /**
     * Both indexes are clamped: a page past the end maps to the last page and an item index past
     * the end maps to the last icon. Example: page 3 with 3 pages becomes page 2, and index 10 on
     * a page of 4 icons becomes 3. Focus is applied in a posted runnable, so it runs after the
     * current pass, and the current page is switched before the icon is focused.
     */
    public void requestItemFocus(int pageIndex, int desktopIndex){
        final int index = Math.min(pageIndex, getPageCount()-1);
        final PagedCellLayout pageLayout = (PagedCellLayout)getPageAt(index);
        if(null != pageLayout){
            final BasedPagedViewIcon item = (BasedPagedViewIcon)pageLayout.getChildInCell(Math.min(desktopIndex, pageLayout.getItemCount()-1));
            if(item != null){
               post(new Runnable(){
                   public void run() {
                       clearFocus();
                       setCurrentPage(index);
                       // On TV builds the icon is made focusable in touch mode so requestFocus can
                       // take effect there too.
                       if(StringManager.isTv(mContext)){
                           item.setFocusableInTouchMode(true);
                       }
                       item.requestFocus();
                   }
               });
            }
        }
    }
    
    
    /**
     * Every icon's key events arrive here; returning false leaves the key to the framework's
     * default focus handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return handleAppsCustomizeKeyEvent(v, keyCode, event);
    }

    /**
     * Handles a key in three stages: move and new-folder modes go to the MoveController first,
     * uninstall mode handles back and confirm, and whatever is left falls to focus navigation
     * across icons and pages. A stage that does not consume the key passes it on to the next.
     */
    private boolean handleAppsCustomizeKeyEvent(View v, int keyCode, KeyEvent event){
        BasedPagedViewIcon item = (BasedPagedViewIcon) v;
        final ViewGroup parentView = (ViewGroup) v.getParent();
        final ViewGroup pagedCellLayout = (ViewGroup) parentView.getParent();//cell layout
        // Rows hold mMaxAppCellCountX / 2 = 5 icons and a page has 3 rows; the cross-page
        // navigation below uses these counts.
        final int horSpanSize = mMaxAppCellCountX / 2;
        final int verSpanSize = mMaxAppCellCountY;
        // Position among the icons of the same page; the navigation below treats it as reading
        // order.
        int iconIndexInPage = parentView.indexOfChild(v);
        int iconCountInPage = parentView.getChildCount();
        // Index of the page holding this icon, found from its PagedCellLayout's position among
        // this view's children.
        final int curIndex = indexToPage(indexOfChild(pagedCellLayout));
        final int pageCount = getChildCount();
        
   
        
        boolean hadResponse = false;
        
        // Anything other than ACTION_UP counts as a press, so repeats act too; key-up events reach
        // only the generic switch, where every case checks isKeyDown, so they return false.
        final boolean isKeyDown = event.getAction() != KeyEvent.ACTION_UP;
        // In move and new-folder modes arrow keys move the icon through the MoveController and
        // confirm goes to handleOk; back leaves the mode even when handleBack does not consume the
        // key, and the menu key is swallowed.
        if(isKeyDown && mMoveController.getMode() != Mode.MODE_NORMAL && mMoveController.getMode() != Mode.MODE_UNINSTALL){
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    hadResponse = mMoveController.handleBack(v);
                    setModeToNormal();
                } break;

                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    hadResponse = mMoveController.moveIcon(this, mMoveIndicator, parentView, (PagedViewIcon)item, Direct.DOWN);
                } break;

                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    hadResponse = mMoveController.moveIcon(this, mMoveIndicator, parentView, (PagedViewIcon)item, Direct.LEFT);
                } break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    hadResponse = mMoveController.moveIcon(this, mMoveIndicator, parentView, (PagedViewIcon)item, Direct.RIGHT);
                } break;
                case KeyEvent.KEYCODE_DPAD_UP: {
                    hadResponse = mMoveController.moveIcon(this, mMoveIndicator, parentView, (PagedViewIcon)item, Direct.UP);
                } break;
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    hadResponse = mMoveController.handleOk(v);
                } break;
                case KeyEvent.KEYCODE_MENU: {
                    hadResponse = true;
                } break;
                default:
                    break;
            }
            if(hadResponse){
                return true;
            }
        }
        
        if(isKeyDown && mMoveController.getMode() == Mode.MODE_UNINSTALL){
            switch (keyCode) {
            	case KeyEvent.KEYCODE_BACK: {
                        hadResponse = mMoveController.handleBack(v);
                        setModeToNormal();
                } break;
			// Confirm in uninstall mode never uninstalls a folder: folders with mRecommend -1
			// consume the key silently and others show a toast. Packages reported by
			// PackageUtil.isSystemApp, and this launcher's own package, only show a toast; any
			// other package goes to PackageUtil.uninstall. Confirm is always consumed here.
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER: {
				if (item instanceof FolderPagedViewIcon) {
					AppInfo tag = (AppInfo) item.getTag();
					if (-1 == tag.mRecommend) { 
						return true;
					}
					ToastUtil.makeText(getContext(), getResources().getString(R.string.can_not_uninstall_folder), Toast.LENGTH_LONG).show();
				} else {
					if (PackageUtil.isSystemApp(mContext, item.mPkgName)
							|| getContext().getPackageName().equals(item.mPkgName)) {
						ToastUtil.makeText(getContext(), getResources().getString(R.string.can_not_uninstall), Toast.LENGTH_LONG).show();
					} else {
						PackageUtil.uninstall(mContext, item.mPkgName);
					}
				}
			} return true;
				default:break;
            }
        }
        
        switch (keyCode) {
        
            case KeyEvent.KEYCODE_DPAD_UP: {
                if(isKeyDown){
                    // The icon counts as on the top row when (mCellY + 1) * mSpanY - 1 is 0, which
                    // for a one-row icon means mCellY 0. Elsewhere the key is not consumed and
                    // default focus search moves up within the page.
                    int currlocationY = (item.mCellY+1)*item.mSpanY-1;
                    if (currlocationY == 0) {
                        
                       
                        
                        if (curIndex > 0) {
                            hadResponse = true;
                            ViewGroup last = getAppsCustomizePage(curIndex - 1);
                            int lastcount = last.getChildCount();
                            snapToPageY(curIndex - 1);
                            // Targets the icon in the same column slot of the previous page's last
                            // row of 5. Example: 15 icons and mCellX 4 give 15 - 5 + 2 = 12.
                            int lastpos = lastcount - horSpanSize + item.mCellX/2;
                            BasedPagedViewIcon lastli = (BasedPagedViewIcon) last.getChildAt(lastpos);
                            // If that icon's cell range does not contain this icon's horizontal
                            // centre, focus falls back to child 0 when mCellX / 2 is 0, otherwise
                            // to child 1.
                            if (item.mCellX + item.mSpanX / 2.0f <= lastli.mCellX
                                    || item.mCellX + item.mSpanX / 2.0f >= lastli.mCellX + lastli.mSpanX) {
                                if (item.mCellX/2 == 0) {
                                    lastli = (BasedPagedViewIcon) last.getChildAt(0);
                                } else {
                                    lastli = (BasedPagedViewIcon) last.getChildAt(1);
                                }
                            }
                            if(lastli != null){
                                lastli.requestFocus();
                            }
                            SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                        }
                    }
                }
            } break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            	
                if(isKeyDown){
                    // Bottom row of the icon's span; only an icon reaching row 2 moves to the next
                    // page, landing on slot mCellX / 2 clamped to that page's count. Example:
                    // mCellX 6 gives slot 3, which becomes 1 on a page of 2 icons. Otherwise the
                    // key is left to default focus search.
                    int currlocationY = item.mCellY+item.mSpanY-1;
                    if (currlocationY == verSpanSize - 1) {
                        if(  curIndex < pageCount - 1){
                            ViewGroup child = getAppsCustomizePage(curIndex + 1);
                            int childCount = child.getChildCount();
                            snapToPageY(curIndex + 1);
                            int nextPagePos = item.mCellX/2;
                            nextPagePos = Math.min(nextPagePos, childCount-1);
                            BasedPagedViewIcon li = (BasedPagedViewIcon) child.getChildAt(nextPagePos);
                            if(null != li){
                                li.requestFocus();
                                hadResponse = true;
                                SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                            }
                        }
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if(isKeyDown){
                    // In any non-normal mode left always consumes the key: previous icon, else the
                    // last icon of the previous page, else only the click sound on the very first
                    // icon.
                    if(mMoveController.getMode() != Mode.MODE_NORMAL){
                        if (iconIndexInPage > 0) {
                            parentView.getChildAt(iconIndexInPage-1).requestFocus();
                            SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                        } else if (curIndex > 0 && iconIndexInPage == 0) {
                            ViewGroup group = getAppsCustomizePage(curIndex - 1);
                            if (null != group) {
                                snapToPageY(curIndex - 1);
                                final BasedPagedViewIcon li = (BasedPagedViewIcon) group.getChildAt(group.getChildCount() - 1);
                                if (null != li) {
                                       
                                    li.requestFocus();
                                    SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                                }
                            }
                        } else {
                                SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                        }
                        hadResponse = true;
                    }else{
                        // In normal mode focus moves left through FocusFinder within this view,
                        // but only while the app menu is hidden and no scroll is running;
                        // otherwise the key is left unconsumed.
                        if(!mAppMenuView.isShown()){
                            final View next = FocusFinder.getInstance().findNextFocus(this, v, View.FOCUS_LEFT);
                            if (next != null && mScroller.isFinished()) {
                                next.requestFocus();
                                SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                                hadResponse = true;
                            }
                        }
                    }
                }
            }break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if(isKeyDown){
                	// In normal mode with the partner launcher option on, right from the page's
                	// last icon or from every fifth icon (indexes 4, 9, 14) starts the partner
                	// launcher activity. The break leaves the switch with the key consumed; if no
                	// activity answers, the exception is logged and the ordinary right-key
                	// handling below runs.
                	if (StringManager.getInstance(mContext).getThirdLauncher() && 
                			mMoveController.getMode() == Mode.MODE_NORMAL &&
                			(iconIndexInPage == iconCountInPage - 1 || (iconIndexInPage + 1) % 5 == 0)) {
                		try {
                			Intent thirdLauncher = new Intent();
                			thirdLauncher.setAction("android.intent.action.LAUNCHER.PARTNER");
                			mContext.startActivity(thirdLauncher);
                			T2LauncherActivity.mActivity.overridePendingTransition(R.anim.alpha_fade_in_fast, R.anim.alpha_fade_out);
                			hadResponse = true;
                			break;
                		} catch (ActivityNotFoundException e) {
                			Logx.d(TAG, "--error-------ActivityNotFoundException------------");
                		}
                	}
                    // Right moves to the next icon, or from the page's last icon to the first icon
                    // of the next page; on the last icon of the last page the key is consumed with
                    // only a sound.
                    if(iconIndexInPage < iconCountInPage - 1 ){
                        parentView.getChildAt(iconIndexInPage + 1).requestFocus();
                        SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                        hadResponse = true;
                    } else if(  curIndex < pageCount - 1
                            && iconIndexInPage == iconCountInPage - 1){
                        ViewGroup child = getAppsCustomizePage(curIndex + 1);
                        if(null != child){
                            snapToPageY(curIndex + 1);
    
                            final BasedPagedViewIcon li = (BasedPagedViewIcon) child.getChildAt(0);
                            if(null != li){
                                li.requestFocus();
                                SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                                hadResponse = true;
                            }
                        }
                    } else{
                        hadResponse = true;
                        SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                    }
                }
            } break;
            case KeyEvent.KEYCODE_MENU: {
                // Outside uninstall mode the menu key remembers this icon as mLastFocusItem, which
                // the mode entry methods later act on, and opens the app menu.
                if (isKeyDown && mMoveController.getMode() != Mode.MODE_UNINSTALL) {
                    hadResponse = true;
                   
                    item = (PagedViewIcon) item;
                    mLastFocusItem = (PagedViewIcon) item;
                    mAppMenuView.show(this, false);
                    
                    
                }
            } break;
        }
        return hadResponse;
    }
    
    
    
    /**
     * Returns the group that directly holds a page's icons: for a PagedCellLayout its first child,
     * otherwise the page itself.
     */
    @Override
    public ViewGroup getAppsCustomizePage(int pageIndex){
        ViewGroup group = (ViewGroup)getPageAt(pageIndex);
        if(group instanceof PagedCellLayout){
            group = (ViewGroup) group.getChildAt(0);
        }
        return group;
    }
    
    /**
     * Stores the listener for pages that syncPages creates later and applies it to every existing
     * page; clearOnHover undoes both.
     */
    public void setOnHover(OnHoverListener listener) {
        mHoverListener = listener;
        for (int i = 0; i < getPageCount(); i++) {
            getPageAt(i).setOnHoverListener(listener);
        }
    }

    public void clearOnHover() {
        mHoverListener = null;
        for (int i = 0; i < getPageCount(); i++) {
            getPageAt(i).setOnHoverListener(null);
        }
    }
    
    /**
     * The background cycles through mBgArray by per-page index rather than at random. Example:
     * index 7 with 6 backgrounds gives 7 % 6 = 1, the second drawable.
     */
    public int randomAppBackground(int index){
        if (index >= mBgArray.length) {
            index = index % mBgArray.length;
        }
        return mBgArray[index];
    }
    
    /**
     * Uses only the remembered icon's per-page index, applied to whichever page is current.
     */
    @Override
    public void requestLastFocus() {
        if(null != mLastFocusItem){
            requestItemFocus(getCurrentPage(), mLastFocusItem.index);
        }
    }
    
    /**
     * Enters move mode for mLastFocusItem, which must be set: shows the move indicator on it,
     * hides the focus highlight and title, and turns on layout transitions. The old position is
     * stored as a page-wide index with 15 slots per page, so index 4 on page 2 gives 4 + 2 * 15 =
     * 34. The background changes after the mode is set so the move background is chosen.
     */
    @Override
    public void entryMoveIconMode() {
        mMoveController.setMode(Mode.MODE_MOVE);
        mMoveIndicator.setupIndicator(mLastFocusItem);
        mMoveIndicator.updateIndicatorArrow(this, mLastFocusItem);
        mMoveIndicator.show();
        mFocusView.enableFocusVisible(false);
        mTitleView.hide();
        mAppTipsView.show(mMoveController.getMode(), false, null);
        int index = mLastFocusItem.index;
        mMoveController.enableLayoutTransition(this, true);
        mMoveController.setOldPos(index + getCurrentPage() * (mMaxAppCellCountX / 2 * mMaxAppCellCountY));
        changeBackground();
        hideReflection();
    }
    
    /**
     * Enters uninstall mode: keeps the focus highlight visible, marks icons through the
     * controller, switches to the move background and takes focus.
     */
    @Override
    public void entryUninstallIconMode() {
        Logx.d(TAG, "entryUninstallIconMode");
        mMoveController.setMode(Mode.MODE_UNINSTALL);
        mFocusView.enableFocusVisible(true);
        mTitleView.hide();
        mAppTipsView.show(mMoveController.getMode(), false, null);
        mMoveController.operateUninstallIconMark(true);
        changeBackground();
        hideReflection();
        requestFocus();
    }
    
    /**
     * Leaves any mode: clears the controller's old and new positions and edit folder and restores
     * the normal background, and only then runs the controller's pending update, so it runs with
     * the mode already normal.
     */
    public void setModeToNormal(){
        mMoveController.setMode(Mode.MODE_NORMAL);
        mMoveIndicator.hide();
        mAppTipsView.hide();
        mTitleView.setVisibility(View.VISIBLE);
        mMoveController.setOldPos(-1);
        mMoveController.setNowPos(-1);
        mMoveController.setCurEditFolder(null);
        changeBackground();
        createReflection();
        mMoveController.doPendingUpdate();
    }
    
    /**
     * Enters new-folder mode and has the controller build a folder from mLastFocusItem.
     */
    @Override
    public void entryNewFolderMode() {
        mMoveController.setMode(Mode.MODE_NEW_FOLDER);
        mMoveController.enableLayoutTransition(this, true);
        mTitleView.hide();
        mMoveController.handleCreateNewFolder(this,mLastFocusItem);
        changeBackground();
        hideReflection();
    }
    
    /**
     * Adds icons to an existing folder, so the controller's current edit folder must be set. It
     * reuses MODE_NEW_FOLDER, shows the folder as open and marks icons for adding; focus goes to
     * index 1 when the folder is at index 0 and to index 0 otherwise, so on the folder's page
     * focus starts on another icon when there is one.
     */
    @Override
    public void entryAddIconToFolderMode() {
        final FolderPagedViewIcon curEditFolder = mMoveController.getCurEditFolder();
        mMoveController.setMode(Mode.MODE_NEW_FOLDER);
        mMoveController.enableLayoutTransition(this, true);
        mTitleView.hide();
        curEditFolder.setBg(R.drawable.bg_open_folder);
        mMoveController.operateAddIconMark(true);
        post(new Runnable() {
            public void run() {
                requestItemFocus(getCurrentPage(), curEditFolder.index == 0 ? 1 : 0);
            }
        });
        changeBackground();
        hideReflection();
    }
    
    /**
     * Every page must be a PagedCellLayout here, or the cast fails.
     */
    public void hideReflection(){
        for (int i = 0; i < getPageCount(); i++) {
            ((PagedCellLayout)getPageAt(i)).hideReflection();
        }
    }
    
    /**
     * Shows the page indicator if hidden and sets its dot count from the child count, then
     * refreshes the home arrows.
     */
    @Override
    public void updateIndicatorView() {
        if(!mIndicatorView.isShown()){
            mIndicatorView.setVisibility(View.VISIBLE);
        }
        mIndicatorView.setCount(getChildCount());
        updateHomeIndicator();
    }
    
    
    /**
     * Returns the live list, not a copy.
     */
    @Override
    public ArrayList<AppInfo> getAppsList() {
        return mAppsList;
    }

    @Override
    public AppTipsView getAppTipsView() {
        return mAppTipsView;
    }

    @Override
    public FocusView getFocusView() {
        return mFocusView;
    }
    
    @Override
    public MoveIndicator getMoveIndicator() {
        return mMoveIndicator;
    }
    
    @Override
    public int getMaxAppCellCountX() {
        return mMaxAppCellCountX;
    }

    @Override
    public int getMaxAppCellCountY() {
        return mMaxAppCellCountY;
    }
    
    public void setLastFocusItem(PagedViewIcon item) {
        mLastFocusItem = item;
    }
    
    public PagedViewIcon getLastFocusItem() {
        return mLastFocusItem;
    }
    
    
    
    /**
     * Reports focus as taken without passing it to any child, so requestFocus on this view does
     * not land on an icon; icons are focused directly, as requestItemFocus does.
     */
    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        
        return true;
    }
    
    /**
     * On becoming visible, rebinds the shared controller to this view and refreshes the indicators
     * 300 ms later. The null check covers calls made before the constructor has assigned the
     * controller.
     */
    @Override
    public void setVisibility(int visibility) {
        if(visibility == View.VISIBLE && null != mMoveController){
            mMoveController.init(this);
            postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    updateIndicatorView();
                }
            }, 300);
            
        }
        super.setVisibility(visibility);
    }
    
    /**
     * Both views are looked up by id on each call and may be absent. Both arrows are shown first,
     * then the up arrow is hidden on the first page and the down arrow on the last page or when
     * there are no pages.
     */
    public void updateHomeIndicator(){
        HomeIndicatorLayout homeIndicatorView = (HomeIndicatorLayout)getRootView().findViewById(R.id.home_indicator);
        if(null != homeIndicatorView){
            homeIndicatorView.updateHomeIndicator();
        }
        HomeIndicatorItem homeIndicatorItem = (HomeIndicatorItem)getRootView().findViewById(R.id.indicator_container_vertical);
        if(null != homeIndicatorItem){
            homeIndicatorItem.showUpImage();
            homeIndicatorItem.showDownImage();
            if(getCurrentPage() == 0){
                homeIndicatorItem.hideUpImage();
            }
            if(getCurrentPage() == getPageCount()-1 ||getChildCount() == 0){
                homeIndicatorItem.hideDownImage();
            }
        }
    }
    
    /**
     * Non-normal modes use the move background. In normal mode with the video background
     * preference off, the scaled launcher background is reused from the weak reference or loaded
     * again if it was collected; otherwise the view is made transparent.
     */
    private void changeBackground(){
        if(mMoveController.getMode() != Mode.MODE_NORMAL){
            setBackgroundResource(R.drawable.launcher_background_move);
        }else{
            if(PreferenceHelper.getVideoBackgroundStatus(mContext) == PreferenceHelper.VIDEO_BACKGROUND_OFF){
                if(mReference == null || mReference.get() == null){
                    mReference = new WeakReference<BitmapDrawable>(BitmapUtil.narrowBitmap(getContext(), R.drawable.launcher_background));
                }
                setBackgroundDrawable(mReference.get());
            }else{
                setBackgroundResource(android.R.color.transparent);
            }
        }
    }
}
