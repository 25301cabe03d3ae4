/*
 * Builds a vertically paged grid of app and folder icons from the app database and handles
 * remote-control keys on those icons. Once the view is attached, onAttachedToWindow looks up the
 * sibling views and initialises the shared MoveController singleton. After that,
 * bindAllApplications reloads the list and syncPages rebuilds every page, placing items cell by
 * cell through the mOccupied grid. Each icon gets this view as its key listener, so onKey routes
 * D-pad presses either to focus movement across pages or, in move, folder and uninstall modes, to
 * MoveController. The icon saved in mLastFocusItem when MENU is pressed is the one the mode-entry
 * methods then act on.
 */
package com.renmetor.launcher.widget;

import android.animation.LayoutTransition;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renmetor.launcher.R;
import com.renmetor.launcher.RecommendFolderManager;
import com.renmetor.launcher.T2LauncherActivity;
import com.renmetor.launcher.db.AppInfoDatabase;
import com.renmetor.launcher.model.AppInfo;
import com.renmetor.launcher.util.AppUtil;
import com.renmetor.launcher.util.LetvLog;
import com.renmetor.launcher.util.MoveController;
import com.renmetor.launcher.util.MoveController.Direct;
import com.renmetor.launcher.util.MoveController.Mode;
import com.renmetor.launcher.util.PreferenceHelper;
import com.renmetor.launcher.util.QSPToast;
import com.renmetor.launcher.util.SoundEffectUtil;
import com.renmetor.launcher.util.StringManager;
import com.renmetor.launcher.util.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements OnKeyListener because syncPages registers this view on every icon it creates, so each
 * icon's key events arrive in onKey.
 */
public class AppsCustomizePagedView extends VerticalPagedView implements View.OnKeyListener{
    private static final String TAG = "AppsCustomizePagedView";

    /**
     * Set when a page scroll starts and cleared 20 ms after it ends; while it is true,
     * dispatchKeyEvent swallows every key.
     */
    public boolean isMoving;
    /**
     * Holds the items in display order; syncPages may insert the recommend-folder entry into it,
     * and getAppsList hands out this same list object.
     */
    private ArrayList<AppInfo> mAppsList = new ArrayList<AppInfo>();
    
    /**
     * Kept so that pages created later in syncPages get the same hover listener that setOnHover
     * gave the existing pages.
     */
    private View.OnHoverListener mHoverListener;
   
    private FocusView mFocusView;
    private MoveIndicator mMoveIndicator;
    private AppTipsView mAppTipsView;
    private AppMenuView mAppMenuView;
    private TitleView mTitleView;
    
    IndicatorView mIndicatorView;
    Context mContext;
    /**
     * The icon that had focus when MENU was pressed; entryMoveIconMode, entryNewFolderMode and
     * requestLastFocus act on it.
     */
    private PagedViewIcon mLastFocusItem;
    MoveController mMoveController;
    /**
     * Each page is a grid of 10 columns by 3 rows; syncPages, the key handler and the occupancy
     * array all size themselves from these two values.
     */
    private int mMaxAppCellCountX = 10;
    private int mMaxAppCellCountY = 3;
    /**
     * Row-major [y][x] occupancy of the page being built, 1 where an item's span covers the cell;
     * cleared whenever syncPages starts a new page.
     */
    private int [][]mOccupied = new int[mMaxAppCellCountY][mMaxAppCellCountX];
    
    private FolderPagedView mFolderPagedView;
    /**
     * Background colours cycled by an item's position on its page through randomAppBackground.
     */
    private int[] mBgArray = new int[]{
            R.drawable.app_color_0,
            R.drawable.app_color_1,
            R.drawable.app_color_2,
            R.drawable.app_color_3,
            R.drawable.app_color_4,
            R.drawable.app_color_5};
    
   public AppsCustomizePagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // MoveController is a process-wide singleton, so mode and folder state are shared with
        // every other user of it; init(this) binds it to this view on attach and when the view
        // becomes visible.
        mMoveController = MoveController.getMoveController();
        
    }

   public AppsCustomizePagedView(Context context, AttributeSet attrs) {
       this(context, attrs, 0);
   }

   public AppsCustomizePagedView(Context context) {
       this(context, null);
     }
   
   
   /**
    * Replaces the list with a fresh database read, hides the loading view, drops every page and
    * rebuilds. bindAppChanged calls it after any app change.
    */
   public void bindAllApplications() {
       LetvLog.d(TAG, "bindAllApp");
         mAppsList = AppInfoDatabase.getInstance(mContext).getAllAppInfos();
         ((View) getRootView().findViewById(R.id.page_loading)).setVisibility(View.GONE);
        // syncPages only ever adds pages, so the old ones must be removed first or the rebuilt
        // pages would be appended after them.
        removeAllViews();
        addAllApps();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setFocusView((View) getRootView().findViewById(R.id.focusView));
        mIndicatorView = (IndicatorView) getRootView().findViewById(R.id.indicator_view);
        mAppMenuView = (AppMenuView) getRootView().findViewById(R.id.app_menu);
        mMoveIndicator = (MoveIndicator) getRootView().findViewById(R.id.move_indicator);
        mTitleView = (TitleView) getRootView().findViewById(R.id.title_view);
        mAppTipsView = (AppTipsView) getRootView().findViewById(R.id.app_tips);
        mFolderPagedView = (FolderPagedView) getRootView().findViewById(R.id.folder_paged_view);
        // The count reflects the pages that exist at attach time; syncPages and
        // updateIndicatorView set it again once pages are built.
        mIndicatorView.setCount(getPageCount());
        mMoveController.init(this);
        setPageSwitchListener(mPageSwitchListener);
    }
    
    public void setFocusView(View view){
        mFocusView = (FocusView) view;
    }
   
    /**
     * Rebuilds all pages from mAppsList. Items are walked in order with a cursor (x1, y1). Each
     * item goes at the cursor or at the next free cell, its span is marked in mOccupied, and its
     * cell is written back into the AppInfo. An icon view is then built for it and added to the
     * current page.
     */
    @Override
    public synchronized void syncPages() {
        LetvLog.d(TAG,"------------addAllApps------------");
    
        PagedCellLayout layout = null ;
        
        SharedPreferences sp = getContext().getSharedPreferences("configuration", Context.MODE_PRIVATE);
        // The stored insertion index for the recommend folder. If it exceeds the list size, it is
        // clamped to the size and saved. Example: 7 apps and a stored 9 gives insertion at 7, and
        // 7 is written back. An index equal to the size is kept, because add(size, x) appends.
        int defaultValue = sp.getInt("recommend_folder_index", 0);
        RecommendFolderManager manager = RecommendFolderManager.getInstance(getContext());
        
        AppInfo config = manager.getRecommendFolderInfo();
        // Depends on AppInfo equality; if the entry is already in the list, as when syncPages runs
        // again without a reload, it is not inserted twice.
        if(!mAppsList.contains(config)){
            int size = mAppsList.size();
            int index;
           
            if(defaultValue > size)
            {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("recommend_folder_index", size);
                editor.commit();
                index = size;
            }else{
                index = defaultValue;
            }
            mAppsList.add(index, config);
        }
        
        // The origin cell (0, 0); the cursor returning here is what opens a new page.
        final int indexX = 0;
        final int indexY = 0;
        int x = 0;
        int y = 0;
        int x1 = 0;
        int y1 = 0;
        // Counts items on the current page and resets on each new page; it picks the background
        // colour and becomes icon.index, which requestItemFocus and the mode methods use as the
        // position within a page.
        int i=0;
        for (AppInfo config1 : mAppsList) {
            // a new page starts whenever the cursor is back at the first cell
            if((x1 == indexX && y1 == indexY)){                       
                        // For the first item this creates page one. Later it fires after the
                        // advance step has wrapped y back to 0. The occupancy grid is cleared so
                        // the new page starts empty.
                        layout = new PagedCellLayout(mContext);
                        layout.setOnHoverListener(mHoverListener);
                        addView(layout);
                        removeAllOccupied();
                        i = 0;
            }
           
                            BasedPagedViewIcon icon;
                            // itemType 2 builds a folder icon. An entry with id -1 gets text
                            // colour -1, which as an ARGB int is opaque white.
                            if(config1.itemType == 2){
                                icon = new FolderPagedViewIcon(mContext);
                                if(-1 == config1.id){
                                    ((FolderPagedViewIcon)icon).setTextColor(-1);
                                }
                            }else{
                                icon = new PagedViewIcon(mContext);
                            }
                            icon.setTag(config1);
                            
                            int tempX;
                            int tempY;
                            
                            // The cursor cell can already be taken by a taller item placed
                            // earlier. The scan then walks rows from y1, starting row y1 at
                            // column x1 and later rows at column 0, and takes the first free cell.
                            if(mOccupied[y1][x1]!=0){
                                LetvLog.d(TAG,"find new location.");
                                // Example: an item with spanY 2 placed at (3,0) also marks (3,1).
                                // When the cursor later reaches (3,1) on row 1, that cell is
                                // taken, so the scan picks (4,1).
                                for(tempY = y1; tempY < mMaxAppCellCountY; tempY++){
                                    for(tempX = (tempY == y1 ? x1 : 0); tempX < mMaxAppCellCountX; tempX++){
                                        LetvLog.d(TAG,"i = " + tempY + ";j= " + tempX + ";mOccupied[i][j] = " + mOccupied[tempY][tempX]);
                                        if(mOccupied[tempY][tempX] == 0){
                                            x = tempX;
                                            y = tempY;
                                            break;
                                        }
                                    }
                                    // The inner loop stops early only when it finds a free cell,
                                    // so tempX below the column count means a cell was chosen and
                                    // the row loop can stop too.
                                    if(tempX < mMaxAppCellCountX){
                                        break;
                                    }
                                }
                            }else{
                                x = x1;
                                y = y1;
                            }
                            LetvLog.d(TAG,"indexY = " + y + ";indexX = " + x);
                            if((x) + 1 > mMaxAppCellCountX){
                                x = indexX;
                                y++;
                                if(y > mMaxAppCellCountY){
                                    y = indexY;
                                    i = 0;
                                    
                                    removeAllOccupied();
                                    
                                    layout = new PagedCellLayout(mContext);
                                    layout.setOnHoverListener(mHoverListener);
                                    addView(layout);
                                }
                            }
                            LetvLog.d(TAG,"add view");
                            config1.cellX = x;
                            config1.cellY = y;
                            icon.setLocation(x, y, config1.spanX, config1.spanY);
                            LetvLog.d(TAG,"indexY = " + y + ";indexX = " + x+ ";config.SpanY = " + config1.spanY + ";config.spanX = " + config1.spanX);
                            // Spans are clamped to the grid so marking never indexes outside
                            // mOccupied; for example spanX 2 at x 9 marks only column 9.
                            final int _xEnd = Math.min(config1.spanX + x, mMaxAppCellCountX);
                            final int _yEnd = Math.min(config1.spanY + y, mMaxAppCellCountY);
                            for(int j = x; j < _xEnd; j++){
                                for(int k = y; k < _yEnd; k++){
                                    mOccupied[k][j] = 1;
                                }
                            }
                            
                            // advance to the next cell
                            x += config1.spanX;
                            // The cursor advances only by spanX; rows covered by taller items are
                            // handled through the occupancy check. Example: x 8 with spanX 3 gives
                            // 11, so x becomes 0 and y moves on. Once y reaches 3 it becomes 0,
                            // and the next item opens a new page.
                            if(x >= mMaxAppCellCountX){
                                x = indexX;
                                y++;
                                if(y >= mMaxAppCellCountY){
                                    y = indexY;
                                }
                            }
                            
                            // Replaced entries take their icon as the whole background. The
                            // memory-clean activity is the exception: it keeps a cycled colour
                            // with its icon on top. A non-zero iconResId then overrides the
                            // foreground icon.
                            if(config1.mIsReplaced){
                                
                                if(config1.className.equals("com.renmetor.launcher.memoryclean.MemoryMainActivity")){
                                    icon.setBg(randomAppBackground(i));
                                    icon.setIcon(config1.icon);
                                }else{
                                    icon.setBg(config1.icon);
                                }
                                if(config1.iconResId!=0){
                                    icon.setIcon(config1.iconResId);
                                }
                            }else{
                                // Folders get the folder background plus thumbnails of the apps
                                // they contain; plain apps get a colour chosen by their position
                                // on the page.
                                if(config1.itemType == 2){
                                icon.setBg(R.drawable.applications_folder_icon);
                                ((FolderPagedViewIcon)icon).setIcons(config1.mAppsInFolder);
                                }else{
                                    icon.setBg(randomAppBackground(i));
                                    icon.setIcon(config1.icon);
                                }
                            }
                            icon.setText(config1.title,true);
                            // The flag passed is whether this paged view is visible at the moment
                            // the icon is built.
                            icon.setPkgName(config1.packageName,getVisibility() == View.VISIBLE);
                            icon.setLaunchIntent(config1.intent);
                            icon.setBadge(config1);
                            icon.index = i;
                            icon.setOnKeyListener(this);
                            layout.addAppItem(icon);
                x1 = x;
                y1 = y;
                i++;
        }
        
        // The home indicator arrows are refreshed only when no folder is open.
        if(!mMoveController.isInFolder()){
            updateHomeIndicator();
        }
       
        if(mIndicatorView != null){
            mIndicatorView.setCount(getPageCount());
        }
        
        // Pages rebuilt during uninstall mode are new layouts, so their reflections must be hidden
        // again to match the mode.
        if(mMoveController.getMode()==MoveController.Mode.MODE_UNINSTALL){
            hideReflection();
        }
    }
    
    
   public void createReflection(){
      for(int i=0;i<getPageCount();i++){
    }
   }
   
    public void removeAllOccupied(){
        for(int i = 0; i < mMaxAppCellCountY; i++){
            for(int j= 0; j < mMaxAppCellCountX; j++){
                mOccupied[i][j] = 0;
            }
        }
    }
    
    @Override
    public void syncPageItems(int page, boolean immediate) {
      
    }

    private void addAllApps() {
       
        syncPages();
    }

   
    /**
     * Hides the focus frame for the duration of the scroll, since it would otherwise sit over the
     * old page's position.
     */
    @Override
    public void onPageBeginMoving() {
        isMoving = true;
        mFocusView.setVisibility(View.INVISIBLE);
    }
    
    
    @Override
    public void onPageEndMoving() {
        // The 20 ms delay keeps keys blocked briefly after the scroll ends, until the new page has
        // settled.
        postDelayed(new Runnable() {
            
            @Override
            public void run() {
                isMoving = false;
            }
        }, 20);
        super.onPageEndMoving();
    }
  
    /**
     * True when the focus frame is shown on an icon whose column equals that of the first item on
     * the current page.
     */
    public boolean isLeftBound(){
      
    if((mFocusView.isShown() && mFocusView.getAnthorView() instanceof BasedPagedViewIcon && ((BasedPagedViewIcon)mFocusView.getAnthorView()).mCellX == (((BasedPagedViewIcon)((PagedCellLayout)getPageAt(getCurrentPage())).getChildInCell(0)).mCellX)))
        return  true;
    else
        return false;
    }
    
    public boolean isRightBound(){
        return false;
    }
   
    public boolean isTopBound(){
        // True when the focus frame is shown on an icon whose row equals that of the first item on
        // the current page.
        if((mFocusView.isShown() && mFocusView.getAnthorView() instanceof BasedPagedViewIcon && ((BasedPagedViewIcon)mFocusView.getAnthorView()).mCellY == (((BasedPagedViewIcon)((PagedCellLayout)getPageAt(getCurrentPage())).getChildInCell(0)).mCellY))){
            return true;
        }
        else{
            return false;
        }
    }
    
    public boolean isBottomBound(){
        if(mFocusView.getAnthorView() instanceof BasedPagedViewIcon){
            /**
             * if focused icon is the last row icon in current page,yes return true;
             */
            BasedPagedViewIcon icon = (BasedPagedViewIcon)mFocusView.getAnthorView();
             // Compares the focused icon's computed bottom row, spanY*(cellY+1)-1, with
             // spanY*cellY of the page's last item. Example: both single-height in row 2 gives 2
             // == 2, so true. The current page must hold at least one item.
             final int bottomBoundOfIcon = icon.mSpanY * (1 +icon.mCellY) -1;
             final PagedCellLayout currentScreen = ((PagedCellLayout)getPageAt(getCurrentPage()));
             
            final View lastViewOfCurrentScreen = currentScreen.getChildInCell(currentScreen.getItemCount()-1);
            BasedPagedViewIcon lastIconOfCurrentScreen = (BasedPagedViewIcon)lastViewOfCurrentScreen;
           final int lastRow = lastIconOfCurrentScreen.mCellY;
            if(bottomBoundOfIcon==(lastIconOfCurrentScreen.mSpanY*lastRow)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns true without dispatching while a page scroll, the current page's layout transition
     * or the move-indicator animation is running, so focus cannot change mid-animation.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LayoutTransition layoutTransition = getAppsCustomizePage(getCurrentPage())
                .getLayoutTransition();
        boolean ret = false;
        if (isMoving || (layoutTransition != null && layoutTransition.isRunning())
                || mMoveIndicator.isAnimationRunning()) {
            LetvLog.d(TAG, "scrolling , block key event.");
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    public void bindAppChanged(){
       
        LetvLog.d(TAG,"bindAppChanged");
        // Acts only in normal or uninstall mode; in move and folder modes nothing is rebuilt here.
        // It remembers the focused icon's index, rebuilds, then restores focus at that index or
        // lets the open folder view refresh itself.
        if(mMoveController.getMode() == MoveController.Mode.MODE_NORMAL || mMoveController.getMode() == MoveController.Mode.MODE_UNINSTALL){
            View view = mFocusView.getAnthorView();
            if(view instanceof BasedPagedViewIcon && mFocusView.isShown()){
                BasedPagedViewIcon icon = (BasedPagedViewIcon)view;
                int index = icon.index;
                // In uninstall mode, with the first item focused on a page that has one child, the
                // index becomes 10. requestItemFocus clamps it to the last item of whatever page
                // ends up current.
                if(index == 0 && mMoveController.getMode() == MoveController.Mode.MODE_UNINSTALL){
                    int realIndex = getAppsCustomizePage(getCurrentPage()).getChildCount();
                    if(realIndex==1){
                        index=10;
                    }
                }
                this.bindAllApplications();
               
                if(mMoveController.isInFolder()){
                    mFolderPagedView.bindAppChanged();
                }else{
                    requestItemFocus(getCurrentPage(), index);
                }
               
               
            }else{
                this.bindAllApplications();
                
                if(mMoveController.isInFolder()){
                    mFolderPagedView.bindAppChanged();
                }
            }
            
        }
        
    }
    
    /**
     * Clamps the page to the last page and the item to the last item on it; for example page 5
     * with 3 pages gives page 2. The focus change is posted so it runs after the current layout
     * pass.
     */
    public void requestItemFocus(int pageIndexToRequest, final int itemIndexToRequest) {   
        final int pageIndex = Math.min(pageIndexToRequest, getPageCount() -1);
        PagedCellLayout appsPageRoot = (PagedCellLayout)getPageAt(pageIndex);
        if(appsPageRoot != null){
            final BasedPagedViewIcon childInCell = (BasedPagedViewIcon)appsPageRoot.getChildInCell(Math.min(itemIndexToRequest, appsPageRoot.getItemCount() -1));
            if (childInCell != null) {
                post (new Runnable() {
                    @Override
                    public void run() {
                        // Focus is cleared and the page switched before the icon requests focus.
                        // On TV, focusableInTouchMode is set because requestFocus fails for a view
                        // that is not focusable in touch mode while the device is in touch mode.
                        clearFocus();
                        setCurrentPage(pageIndex);
                        if(StringManager.isTv(mContext)){
                            childInCell.setFocusableInTouchMode(true);
                        }
                        childInCell.requestFocus();
                    }
                });
            }
        }
        
    }

   @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = handleAppsCustomizeKeyEvent(v, keyCode, event);   
        return ret;
    }

    /**
     * Works in three stages. Move and folder modes are tried first and return only when a key was
     * consumed. Uninstall mode comes next, without an early return. The navigation switch runs
     * last in every mode, and on key-up isDown is false, so only the later stages can act.
     */
    private boolean handleAppsCustomizeKeyEvent(View view, int keyCode, KeyEvent event) {
        KeyEvent e = event; 
        boolean consumed = false;
        BasedPagedViewIcon icon = (BasedPagedViewIcon) view;
        // v is the grid that holds the icon and p is the page holding that grid; the page index
        // comes from p's position among this view's children.
        ViewGroup v = ((ViewGroup)(view.getParent()));
        ViewGroup p = (ViewGroup)((ViewGroup)(view.getParent())).getParent();
        int pageMiddle = mMaxAppCellCountX / 2;
        int totalRowOfCurrentPage = mMaxAppCellCountY;
        
        int iconAtPage = v.indexOfChild(view);
        int totalChildCountOfCurrentPage = v.getChildCount();
        int currentPage = indexToPage(indexOfChild(p));
        int maxPage = getChildCount();
        
        boolean isDown = (e.getAction() != KeyEvent.ACTION_UP);
        // In move and new-folder modes the D-pad moves the icon itself through MoveController
        // instead of moving focus. BACK also returns to normal mode, and MENU is swallowed.
        if(isDown && (mMoveController.getMode() != MoveController.Mode.MODE_NORMAL && mMoveController.getMode() != MoveController.Mode.MODE_UNINSTALL)){
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                consumed = mMoveController.handleBack(view);
                setModeToNormal();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                consumed = mMoveController.moveIcon(this, mMoveIndicator, v, (PagedViewIcon)icon, Direct.UP);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                consumed = mMoveController.moveIcon(this, mMoveIndicator, v, (PagedViewIcon)icon, Direct.DOWN);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                consumed = mMoveController.moveIcon(this, mMoveIndicator, v, (PagedViewIcon)icon, Direct.LEFT);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                consumed = mMoveController.moveIcon(this, mMoveIndicator, v, (PagedViewIcon)icon, Direct.RIGHT);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                consumed = mMoveController.handleOk(view);
                break;
            case KeyEvent.KEYCODE_MENU:
                consumed = true;
                break;
            default:
                break;
            }
            if(consumed) return consumed;
        }
        
        if(isDown && (mMoveController.getMode() == MoveController.Mode.MODE_UNINSTALL)){
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                consumed = mMoveController.handleBack(view);
                setModeToNormal();
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Folders cannot be uninstalled. The entry with id -1 is consumed silently; other
                // folders show a toast.
                if(icon instanceof FolderPagedViewIcon){

                    AppInfo config = (AppInfo)icon.getTag();
                    if(-1 == config.id){
                        consumed = true;
                        break;
                    }
                    
                    QSPToast.makeText(getContext(),
                              getResources().getString(R.string.folder_can_not_be_uninstalled),
                              Toast.LENGTH_LONG).show();
                    consumed = true;
                    break;
                }
                // System apps and this launcher's own package refuse to uninstall and show a toast
                // instead.
                if(AppUtil.isSystemApp(mContext, icon.mPkgName) || getContext().getPackageName().equals(icon.mPkgName)){
                 QSPToast.makeText(getContext(),
                               getResources().getString(R.string.can_not_be_uninstalled),
                               Toast.LENGTH_LONG).show();
                 consumed = true;
                 break;
                 }
                AppUtil.uninstallApp(mContext,icon.mPkgName);
                consumed = true;
                break;
            default:
                break;
            }
        }
          
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            if(isDown){
                // (cellY+1)*spanY-1 is 0 only for a single-height icon in row 0. The target on the
                // previous page is child count - 5 + cellX/2, so 15 children and cellX 4 gives
                // child 12.
                if((icon.mCellY + 1) * icon.mSpanY - 1 == 0){
                    if(currentPage>0){
                        ViewGroup appPage = (ViewGroup)getAppsCustomizePage(currentPage-1);
                        int childCountOfPage = appPage.getChildCount();
                        BasedPagedViewIcon newIcon;
                        final int _pageMiddle = pageMiddle;
                        snapToPageY(currentPage-1);
                        newIcon = (BasedPagedViewIcon)appPage.getChildAt(childCountOfPage - _pageMiddle + icon.mCellX/2);
                        // If the icon's horizontal centre does not fall strictly inside the
                        // target's columns, focus falls back to child 0 for cellX 0 or 1, and to
                        // child 1 otherwise. Example: cellX 4 with spanX 2 has centre 5.0, which
                        // lies inside a target at cellX 4 with spanX 2.
                        if (!(icon.mCellX+(float)icon.mSpanX/2 > newIcon.mCellX 
                                && icon.mCellX+(float)icon.mSpanX/2 < newIcon.mCellX + newIcon.mSpanX)) {
                            if(icon.mCellX/2 == 0){
                                newIcon = (BasedPagedViewIcon)appPage.getChildAt(0);
                            }else{
                                newIcon = (BasedPagedViewIcon)appPage.getChildAt(1);
                            }
                        }
                        if(newIcon!=null){
                            newIcon.requestFocus();
                        }
                        consumed = true;
                        SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                    }
                }
            }
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            if(isDown){
                // An icon whose span reaches the last row moves to the next page at child
                // min(cellX/2, count-1); for example cellX 6 gives child 3.
                if(icon.mCellY + icon.mSpanY - 1 ==  totalRowOfCurrentPage-1){
                    if(currentPage< maxPage-1 ){
                        ViewGroup appPage = (ViewGroup)getAppsCustomizePage(currentPage+1);
                        int childCountOfPage = appPage.getChildCount();
                        BasedPagedViewIcon newIcon;
                        snapToPageY(currentPage+1);
                        newIcon = (BasedPagedViewIcon)appPage.getChildAt(Math.min(icon.mCellX/2, childCountOfPage-1));
                        if(newIcon!=null){
                            newIcon.requestFocus();
                            consumed = true;
                            SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                        }
                    }
                }
            }
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            if(isDown){
                // Outside normal mode, LEFT walks the child order: the previous child, else the
                // last child of the previous page. On the very first item the key is consumed with
                // a sound, so focus stays put.
                if(mMoveController.getMode() != MoveController.Mode.MODE_NORMAL){
                    if(iconAtPage>0){
                        v.getChildAt(iconAtPage-1).requestFocus();
                        consumed = true;
                        SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                    }else if(currentPage>0 && iconAtPage == 0){
                        ViewGroup appPage = (ViewGroup)getAppsCustomizePage(currentPage-1);
                        if(appPage!=null){
                            snapToPageY(currentPage-1);
                            View iconInPage = appPage.getChildAt(appPage.getChildCount()-1);
                            if(iconInPage!=null){
                                iconInPage.requestFocus();
                                SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                            }
                        }
                        consumed = true;
                    }else{
                        SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                        consumed = true;
                    }
                }else{
                    // In normal mode focus moves geometrically through FocusFinder, but only when
                    // the app menu is hidden and the scroller has finished.
                    if(!mAppMenuView.isShown()){
                        View startFocus = view;
                        View leftFocus = FocusFinder.getInstance().findNextFocus(this, startFocus,  View.FOCUS_LEFT);
                        if(leftFocus != null && mScroller.isFinished()){
                            leftFocus.requestFocus();
                            consumed = true;
                            SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                        }
                    }
                }
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if(isDown){
                // With the third-launcher setting in normal mode, RIGHT on the page's last child
                // or on every fifth child (index 4, 9, 14) opens the partner activity. If no
                // activity handles the intent, the error is logged and the ordinary RIGHT move
                // follows.
                if (StringManager.getInstance(mContext).getThirdLauncher()
                        && mMoveController.getMode() == MoveController.Mode.MODE_NORMAL
                        && (iconAtPage == (totalChildCountOfCurrentPage - 1) || (iconAtPage + 1) % 5 == 0)) {
                    try {
                        Intent mPartnerIntent = new Intent();
                        mPartnerIntent.setAction("android.intent.action.LAUNCHER.PARTNER");
                        mContext.startActivity(mPartnerIntent);
                        T2LauncherActivity.launcherActivity.overridePendingTransition(R.anim.firsetscreenin, R.anim.hommecenter_scale_out);
                        consumed = true;
                        break;
                    } catch (ActivityNotFoundException e11) {
                        LetvLog.d(TAG, "--error-------ActivityNotFoundException------------");
                    }
                }
                // RIGHT walks the child order: the next child, else the first child of the next
                // page. On the last item of the last page the key is consumed with a sound.
                if(iconAtPage<totalChildCountOfCurrentPage-1){
                    v.getChildAt(iconAtPage+1).requestFocus();
                    consumed = true;
                    SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                }else if(currentPage<maxPage-1 && iconAtPage==totalChildCountOfCurrentPage-1){
                    ViewGroup appPage = (ViewGroup)getAppsCustomizePage(currentPage+1);
                    if(appPage!=null){
                        snapToPageY(currentPage+1);
                        View iconInPage = appPage.getChildAt(0);
                        if(iconInPage!=null){
                            iconInPage.requestFocus();
                            consumed = true;
                            SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                        }
                    }
                }else{
                    consumed = true;
                    SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                }
            }
            break;
            case KeyEvent.KEYCODE_MENU:
                 // Saves the focused icon as mLastFocusItem before showing the menu, because the
                 // menu's mode-entry calls act on it; the menu does not open in uninstall mode.
                 if(isDown){
                     if(mMoveController.getMode() != MoveController.Mode.MODE_UNINSTALL){
                         mLastFocusItem = (PagedViewIcon)icon;
                         mAppMenuView.show(this,false);
                         consumed = true;
                     }
                 }
                 break;
        default:
            break;
        }
       return consumed;
    }

   
    /**
     * Returns the inner grid of a PagedCellLayout page; layout transitions and child counts for
     * pages are read from that grid.
     */
    @Override
    public ViewGroup getAppsCustomizePage(int index) {
        ViewGroup page = (ViewGroup) getPageAt(index);
        if(page instanceof PagedCellLayout)
            page = (ViewGroup) ((PagedCellLayout) page).getChildAt(0);
        return page;
    }
    
    /**
     * Stores the listener for pages built later and applies it to every existing page.
     */
    public void setOnHover(View.OnHoverListener hoverListener){
        mHoverListener = hoverListener;
        for(int i = 0; i < getPageCount(); i++){
            getPageAt(i).setOnHoverListener(hoverListener);
        }
    }
    
    public void clearOnHover(){
        mHoverListener = null;
        for(int i = 0; i < getPageCount(); i++){
            getPageAt(i).setOnHoverListener(null);
        }
    }
    
    /**
     * Cycles the colours by position rather than choosing randomly: index 8 with 6 colours gives
     * colour 2.
     */
    public int randomAppBackground(int index){
        if(index >= mBgArray.length) index = index % mBgArray.length;
        return mBgArray[index];
    }
    /**
     * Restores focus to the same position on the current page; does nothing if MENU was never
     * pressed.
     */
    @Override
    public void requestLastFocus() {
        if(mLastFocusItem!=null)
        requestItemFocus(getCurrentPage(), mLastFocusItem.index);
    }
    
    /**
     * Requires mLastFocusItem to be set. The old position is encoded as index + currentPage*15,
     * and MoveController reads it as the move's starting point.
     */
    @Override
    public void entryMoveIconMode() {
        mMoveController.setMode(MoveController.Mode.MODE_MOVE);
        mMoveIndicator.setupIndicator(mLastFocusItem);
        mMoveIndicator.updateIndicatorArrow(this, mLastFocusItem);
        mMoveIndicator.show();
        mFocusView.enableFocusVisible(false);
        mTitleView.hide();
        mAppTipsView.show(mMoveController.getMode(), false, null);
        mMoveController.enableLayoutTransition(this,true);
        mMoveController.setOldPos(mLastFocusItem.index+getCurrentPage()*15);
        changeBackground();
        hideReflection();
    }
    
    /**
     * Unlike move mode, the focus frame stays visible, uninstall marks are shown on the icons, and
     * this view takes focus.
     */
    @Override
    public void entryUninstallIconMode() {
        LetvLog.d(TAG,"entryUninstallIconMode");
        mMoveController.setMode(MoveController.Mode.MODE_UNINSTALL);
        mFocusView.enableFocusVisible(true);
        mTitleView.hide();
        mAppTipsView.show(mMoveController.getMode(), false,null);
        mMoveController.operateUninstallIconMark(true);
        changeBackground(); 
        hideReflection();
        requestFocus();
    }
    
    /**
     * The mode is set to normal before changeBackground runs, because changeBackground picks the
     * background from the current mode. Positions reset to -1, the edited folder is cleared, and
     * MoveController's pending update runs last.
     */
    public void setModeToNormal(){
        mMoveController.setMode(MoveController.Mode.MODE_NORMAL);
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
     * Starts a new folder from mLastFocusItem in MoveController with layout transitions on, then
     * darkens the background and hides reflections.
     */
    @Override
    public void entryNewFolderMode() {
        mMoveController.setMode(MoveController.Mode.MODE_NEW_FOLDER);
        mMoveController.enableLayoutTransition(this,true);
        mTitleView.hide();
        mMoveController.handleCreateNewFolder(this,mLastFocusItem);
        changeBackground(); 
        hideReflection();
    }
    
    /**
     * Requires a folder already being edited. This reuses the new-folder mode, and focus is posted
     * to index 1 when the folder sits at index 0, otherwise to index 0, so focus starts on an item
     * other than the folder.
     */
    @Override
    public void entryAddIconToFolderMode() {
        final FolderPagedViewIcon curEditFolder = mMoveController.getCurEditFolder();
        mMoveController.setMode(MoveController.Mode.MODE_NEW_FOLDER);
        mMoveController.enableLayoutTransition(this,true);
        mTitleView.hide();
        curEditFolder.setBg(R.drawable.app_add_icon_folder_bg);
        mMoveController.operateAddIconMark(true);
        post(new Runnable() {
            @Override
            public void run() {
                requestItemFocus(getCurrentPage(), curEditFolder.index == 0 ? 1:0);
            }
        });
        changeBackground(); 
        hideReflection();
    }
    
    /**
     * Every page is cast to PagedCellLayout, which holds for pages built by syncPages.
     */
    public void hideReflection(){
        for(int i=0;i<getPageCount();i++){
            PagedCellLayout layout = (PagedCellLayout)getPageAt(i);
            layout.hideReflection();
    }
   }
    
    /**
     * Makes the page indicator visible and sets its count from the number of child pages, then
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
    
    @Override
    public ArrayList<AppInfo> getAppsList() {
        return mAppsList;
    }

    @Override
    public AppTipsView getAppTipsView() {
        return mAppTipsView;
    }
    
    @Override
    public FocusView getFocusView(){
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

    public void setLastFocusItem(PagedViewIcon lastFocusItem) {
        this.mLastFocusItem = lastFocusItem;
    }

    public PagedViewIcon getLastFocusItem() {
        return mLastFocusItem;
    }

    /**
     * Reports a focus request as handled without passing it to any child; icons receive focus
     * explicitly, as in requestItemFocus.
     */
    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return true;
    }
    
    @Override
    public void setVisibility(int visibility) {
        // On becoming visible, rebinds MoveController to this view and refreshes the indicators
        // 300 ms later. The null check covers calls made before the constructor has set
        // mMoveController.
        if(visibility == View.VISIBLE && mMoveController != null){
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
     * Shows both arrows, then hides the up arrow on the first page and the down arrow on the last
     * page or when there are no pages.
     */
    public void updateHomeIndicator(){
        HomeIndicatorLayout homeIndicatorLayout = (HomeIndicatorLayout) getRootView().findViewById(
                R.id.home_indicator_layout);
        if (homeIndicatorLayout != null) {
            homeIndicatorLayout.updateHomeIndicator();
        }

        HomeIndicatorItem indicatorView = (HomeIndicatorItem) getRootView().findViewById(
                R.id.indicator_item_2);
        if (indicatorView != null) {
            indicatorView.showUpImage();
            indicatorView.showDownImage();
            if (getCurrentPage() == 0)
                indicatorView.hideUpImage();
            if (getCurrentPage() == getPageCount()-1 || getChildCount() == 0)
                indicatorView.hideDownImage();
        }
    }
    
    /**
     * On each page switch, selects the page in the indicator and refreshes the home arrows if the
     * view is shown. Outside normal mode it re-enables layout transitions for the new page.
     */
    private PageSwitchListener mPageSwitchListener = new PageSwitchListener() {
        @Override
        public void onPageSwitch(View newPage, int newPageIndex) {
            if (mIndicatorView != null) {
                mIndicatorView.setSelect(newPageIndex);
            }
            if (isShown()) {
                updateHomeIndicator();
            }
            if (mMoveController.getMode() != Mode.MODE_NORMAL) {
                mMoveController.enableLayoutTransition(AppsCustomizePagedView.this, true);
            }
        }
    };
    /**
     * Weak reference to the scaled background bitmap, so it can be reclaimed and is rebuilt on the
     * next use.
     */
    private WeakReference<BitmapDrawable> mReference;
    
    /**
     * Outside normal mode the background is a translucent dark drawable. In normal mode it is the
     * scaled bitmap when the video-background setting is 1, and transparent otherwise.
     */
    private void changeBackground() {
        if (mMoveController.getMode() != Mode.MODE_NORMAL) {
            setBackgroundResource(R.drawable.bg_full_black_transparency_3d);
        } else {
            if (PreferenceHelper.getVideoBackgroundStatus(mContext) == 1) {
                if (mReference == null || mReference.get() == null) {
                    mReference = new WeakReference<BitmapDrawable>(Utilities.narrowBitmap(getContext(), R.drawable.sub_mainpage_bg));
                }
                setBackgroundDrawable(mReference.get());
            } else {
                setBackgroundResource(android.R.color.transparent);
            }
        }
    }
 }
