/*
 * Hosts the launcher's app grid, folder pager and app menu, inflated from one layout, and manages
 * remote-control keys, mouse-wheel paging and focus restoration. The index of the focused icon on
 * its page is saved into mFocusIndex by setFocusIndex on key presses, app-list changes and the
 * close-system-dialogs broadcast. setFocus and handler message 1 later use it to focus the icon at
 * that index, clamped to the page's last cell. setVisibility stores the focused view when the
 * desktop is hidden and restores it when it is shown again. The broadcast receiver is registered
 * on attach and unregistered on detach.
 */
package com.renmetor.launcher.desktop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badoo.mobile.util.WeakHandler;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renmetor.launcher.R;
import com.renmetor.launcher.desktop.app.AppsCustomizePagedView;
import com.renmetor.launcher.desktop.app.T2LauncherDao;
import com.renmetor.launcher.util.MoveController;
import com.renmetor.launcher.widget.AppMenuView;
import com.renmetor.launcher.widget.BasedPagedViewIcon;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.FolderPagedView;
import com.renmetor.launcher.widget.PagedCellLayout;
import com.renmetor.launcher.widget.PagedViewIcon;
import com.renmetor.launcher.widget.VerticalPagedView;

public class AppDesktop extends FrameLayout implements Handler.Callback,
        T2LauncherDao.Callbacks {
    private AppsCustomizePagedView mAppPageView;
    private FolderPagedView mFolderPageView;
    private AppMenuView mAppMenuView;

    /**
     * Uses this view as its callback; message 1 is the only what value that handleMessage acts on.
     */
    private WeakHandler mHandler;
    private View mRootView;
    /**
     * Position of the last focused icon within its page, set only when a BasedPagedViewIcon held
     * focus.
     */
    private int mFocusIndex;
    private ExitEditModeReceiver mEditModeReceiver;
    /**
     * Set on the first accepted D-pad press and never cleared here, so from then on each D-pad
     * press is checked against the 200 ms interval.
     */
    private boolean isKeyRepeating = false;
    private final int mKeyRepeatInterval = 200;
    /**
     * Updated only for accepted D-pad presses. With presses at 0, 150 and 250 ms, the 150 ms press
     * is dropped (150 < 200) and the 250 ms press passes (250 - 0 = 250).
     */
    private long mLastKeyDownTime = -1;
    /**
     * View that had focus when the desktop was last hidden; setVisibility refocuses it on return,
     * and bindAppsChanged clears it.
     */
    private View mFocusedView;
    SimpleDraweeView draweeView;
    public AppDesktop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHandler = new WeakHandler(this);
        mRootView = View.inflate(context, R.layout.page_app_desktop, this);
        draweeView = (SimpleDraweeView) findViewById(R.id.draweeview_bg);
        
        mAppPageView = (AppsCustomizePagedView) mRootView.findViewById(R.id.vericalTabHost);
        mAppMenuView = (AppMenuView) mRootView.findViewById(R.id.app_menu_view);
        mFolderPageView = (FolderPagedView) mRootView.findViewById(R.id.folderpagerview);
        mEditModeReceiver = new ExitEditModeReceiver();

    }

    public AppDesktop(Context context) {
        this(context, null, 0);
    }

    public AppDesktop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setBackground() {
        Uri uri = Uri.parse("res://com.renmetor.launcher/" + R.drawable.bg_mainpage_tobe);
        draweeView.setImageURI(uri);
    }
    
    public void setAppPageViewBgNull(){
        mAppPageView.setBackgroundResource(android.R.color.transparent);
    }
    
    @Override
    public boolean setLoadOnResume() {
        return false;
    }

    

    @Override
    public void bindAllApplications() {
        mAppPageView.bindAllApplications();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered here and unregistered in onDetachedFromWindow so that each attach/detach
        // cycle registers exactly once.
        getContext().registerReceiver(mEditModeReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(mEditModeReceiver);
    }

    @Override
    public void bindAppsChanged() {
        // Saves the index before rebinding, then clears the stored view so that the next show
        // falls back to the first icon of the current page.
        setFocusIndex();
        mAppPageView.bindAppChanged();
        mFocusedView = null;
    }

    @Override
    public void bindPackagesUpdated() {
    }

    public void setOnHover(OnHoverListener onHoverListener) {
        mAppPageView.setOnHover(onHoverListener);
    }

    public void clearOnHover() {
        mAppPageView.clearOnHover();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The returned view is discarded.
            findFocus();
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    long currentKeyDownTime = SystemClock.uptimeMillis();
                    long interval = currentKeyDownTime - mLastKeyDownTime;
                    // A D-pad press arriving less than 200 ms after the last accepted one is
                    // consumed here and never reaches super, so focus does not move.
                    if (isKeyRepeating && interval < mKeyRepeatInterval) {
                        return ret;
                    }
                    mLastKeyDownTime = currentKeyDownTime;
                    // No break: accepted D-pad presses fall through so that the focus index is
                    // also saved before focus moves.
                    isKeyRepeating = true;

                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_MENU:
                    // Runs before super.dispatchKeyEvent, so the saved index belongs to the icon
                    // focused before this key takes effect.
                    setFocusIndex(); //不用判断，保存一下结果
                // Volume and home keys are not throttled and do not save the index.
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_HOME:
                    break;

                default:
                    break;
            }
        }
        ret = super.dispatchKeyEvent(event);
        return ret;
    }

    /**
     * Moves one page down or up if the page scroller has finished and a page exists in that
     * direction, then focuses the first cell of the new page. Going down, focus moves at once if
     * an icon already has focus and otherwise after 300 ms. Going up, focus always moves at once.
     */
    public void scrollToNextPage(boolean isDown) {
        int nextPage = 0;
        View child = null;
        if (isDown) {
            // Requiring a finished scroller makes wheel events during a page snap do nothing.
            if (mAppPageView.getCurrentPage() < mAppPageView.getPageCount() - 1
                    && mAppPageView.mScroller.isFinished()) {
                nextPage = mAppPageView.getCurrentPage() + 1;
                mAppPageView.snapToPageY(nextPage);
                PagedCellLayout pagedCellLayout =
                        (PagedCellLayout) mAppPageView.getPageAt(nextPage);
                child = pagedCellLayout.getChildAt(0);
                if (child != null) {
                    View focused = findFocus();
                    if (focused != null && focused instanceof BasedPagedViewIcon) {
                        child.requestFocus();
                    } else {
                        final View view = child;
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                view.requestFocus();
                            }
                        }, 300);

                    }
                }

            }
        } else {
            if (mAppPageView.getCurrentPage() > 0 && mAppPageView.mScroller.isFinished()) {
                nextPage = mAppPageView.getCurrentPage() - 1;
                mAppPageView.snapToPageY(nextPage);
                PagedCellLayout pagedCellLayout =
                        (PagedCellLayout) mAppPageView.getPageAt(nextPage);
                child = pagedCellLayout.getChildAt(0);
                if (child != null) {
                    child.requestFocus();
                }
            }
        }
    }

    public boolean shouldShowFocus() {
        // The instanceof test already fails for null, so the null check adds nothing to the
        // result.
        return mFocusedView != null && mFocusedView instanceof PagedViewIcon;
    }

    @Override
    public void setVisibility(int visibility) {
        int preVisibility = getVisibility();
        if (preVisibility != View.VISIBLE && visibility == View.VISIBLE) { //进入这个界面
            // The view is made visible first so that requestFocus below can succeed on it.
            super.setVisibility(visibility);
            mAppPageView.updateHomeIndicator();
            if (mFocusedView != null) {//有焦点
                mFocusedView.requestFocus();
            } else if (mAppPageView != null && mAppPageView.getChildCount() > 0) {
                PagedCellLayout pagedCellLayout =
                        (PagedCellLayout) mAppPageView.getPageAt(mAppPageView.getCurrentPage());
                View child = pagedCellLayout.getChildAt(0);
                if (child != null) {
                    child.requestFocus();
                }
            }
        } else if (preVisibility == View.VISIBLE && visibility != View.VISIBLE) { //离开
            // The focused view is saved before the view is hidden.
            mFocusedView = findFocus();
        } else if (preVisibility == View.VISIBLE && visibility == View.VISIBLE
                && mAppMenuView.getVisibility() != View.VISIBLE) {
            // A repeat VISIBLE call while the app menu is hidden refocuses the icon at
            // mFocusIndex.
            setFocus();
        }
        // Runs in every branch, so in the entering case visibility is set a second time to the
        // same value.
        super.setVisibility(visibility);
    }

    private class ExitEditModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                setFocusIndex();
            }
        }
    }

    private void setFocusIndex() {
        // The FocusView is found from the window's root view, not from this layout; without it
        // there is nothing to read.
        if (mRootView == null || (FocusView) mRootView.getRootView().findViewById(R.id.focus_view) == null) { //防空
            return;
        }
        if (((FocusView) mRootView.getRootView().findViewById(R.id.focus_view)).getAnthorView() != null) {
            View view = ((FocusView) mRootView.getRootView().findViewById(R.id.focus_view)).getAnthorView();//获取焦点下View
            if (view != null && view instanceof BasedPagedViewIcon) {
                // Only icons update the index; any other anchor view leaves the previous value.
                mFocusIndex = ((BasedPagedViewIcon) view).index;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        
            // Retries every 2500 ms until the current page holds an icon at mFocusIndex, clamped to
            // its last cell. Focus is then posted to it and pending retries are removed.
            case 1:
                if (mAppPageView.getChildCount() > 0
                        && mAppPageView.getAppsCustomizePage(mAppPageView.getCurrentPage()) != null) {
                    ViewGroup page = mAppPageView.getAppsCustomizePage(mAppPageView.getCurrentPage());
                    // With mFocusIndex 7 on a page of 5 cells, cell 4 is used. An empty page gives
                    // min(7, -1) = -1, getChildAt returns null, and the message is sent again.
                    View view = page.getChildAt(Math.min(mFocusIndex, page.getChildCount() - 1));
                    if (view == null || !(view instanceof BasedPagedViewIcon)) {
                        mHandler.sendEmptyMessageDelayed(1, 2500);
                    } else {
                        final View view1 = view;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                view1.requestFocus();
                            }
                        });
                        mHandler.removeMessages(1);
                    }
                } else {
                    mHandler.sendEmptyMessageDelayed(1, 2500);
                }
                break;
        }
        // Always returns false, whether or not the message was handled.
        return false;
    }

   
    /**
     * Without pages, sends message 1 so that handleMessage keeps retrying until icons exist.
     * Otherwise it picks the folder pager when MoveController reports being in a folder, clamps
     * page and cell indexes, and after 500 ms moves to that page and focuses the icon. It does
     * nothing when the target is not an icon or the folder-name field has focus.
     */
    public void setFocus() {
        
        if (mAppPageView.getChildCount() <= 0) {
            mHandler.sendEmptyMessageDelayed(1, 2500);
        } else {
            final VerticalPagedView pageToShow;
            final ViewGroup cellPage;

            if (MoveController.getMoveController().isInFolder()) {
                pageToShow = mFolderPageView;
            } else {
                pageToShow = mAppPageView;
            }

            // Keeps the page index inside the pager. With current page 3 and 3 pages it becomes 2.
            final int pageIndex = Math.min(pageToShow.getCurrentPage(), pageToShow.getPageCount() - 1);
            cellPage = pageToShow.getAppsCustomizePage(pageIndex);
            final View view = cellPage.getChildAt(Math.min(mFocusIndex, cellPage.getChildCount() - 1));

            if (view == null || !(view instanceof BasedPagedViewIcon)
                    || mAppPageView.getAppTipsView().getFolderNameView().hasFocus()) {
                
            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() { //防空
                        // Checked when the delayed task runs, because the pager may have been
                        // hidden during the 500 ms.
                        if (pageToShow.isShown()) {
                            pageToShow.setCurrentPage(pageIndex);
                            view.requestFocus();
                        }
                    }
                }, 500);
            }

        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        boolean handled = true;
        // Only pointer-class sources, such as a mouse, are treated as wheel scrolling; everything
        // else goes straight to super.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_SCROLL:
                    float vscroll;
                    float hscroll;
                    // With shift held, the vertical wheel axis is read as horizontal scroll and
                    // vertical scroll is zeroed.
                    if ((event.getMetaState() & KeyEvent.META_SHIFT_ON) != 0) {
                        vscroll = 0;
                        hscroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    } else {
                        // The vertical axis is negated, so turning the wheel toward the user
                        // (negative AXIS_VSCROLL) becomes positive and pages down.
                        vscroll = -event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                        hscroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                    }
                    if (hscroll != 0 || vscroll != 0) {
                        // Either axis being positive pages down. For example, hscroll 1 with
                        // vscroll -1 still pages down, and only when both are zero or below does
                        // it page up.
                        if (hscroll > 0 || vscroll > 0) {
                            scrollToNextPage(true);
                        } else {
                            scrollToNextPage(false);
                        }
                        // Consumed even when no page change was possible at the boundary.
                        return true;
                    }
            }
        }
        handled = super.onGenericMotionEvent(event);
        return handled;
    }

    // 返回当前页面
    public int getCurrentPage() {
        // Returns a 1-based number, so the first page reports 1.
        return mAppPageView.getCurrentPage() + 1;

    }

    // AppPageView重新绑定图标
    public void appPageViewRebindApps() {
        // Does the same as bindAllApplications.
        mAppPageView.bindAllApplications();
    }

}
