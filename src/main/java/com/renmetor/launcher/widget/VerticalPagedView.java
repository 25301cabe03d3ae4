package com.renmetor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.renmetor.launcher.desktop.app.AppTipsView;
import com.renmetor.lib.alibs.AppInfo;

import java.util.ArrayList;

/**
 * A pager whose pages are stacked top to bottom. Every child is one page and is given the full
 * size of this view; page i starts at i times the view height. Paging is done by scrolling the
 * view vertically, animated by {@link #snapToPageY(int)} or at once by {@link #setCurrentPage(int)}.
 * <p>
 * Subclasses hold the icons of the app grid or of an open folder and supply the edit-mode hooks
 * that the app menu and the move controller call. They also handle the keys of their icons, so
 * a copied icon gets its pager as key listener.
 */
public abstract class VerticalPagedView extends ViewGroup implements View.OnKeyListener {

    /** Duration of one page snap in ms. */
    private static final int PAGE_SNAP_DURATION = 300;

    /**
     * Scrolls the pages. Read by the app desktop to ignore paging requests while a snap is still
     * running.
     */
    public Scroller mScroller;

    private int mCurrentPage = 0;
    /** Target page of the running snap, or -1 when no snap runs. */
    private int mNextPage = -1;

    private PageSwitchListener mPageSwitchListener;
    private PageMovingStateListener mPageMovingStateListener;

    /**
     * Told when another page becomes the current page.
     */
    public interface PageSwitchListener {
        void onPageSwitch(View newPage, int newPageIndex);
    }

    /**
     * Told when a page snap starts and when it has come to rest.
     */
    public interface PageMovingStateListener {
        void onMovingBegin();

        void onMovingEnd();
    }

    public VerticalPagedView(Context context) {
        this(context, null);
    }

    public VerticalPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Sets up the scroller. Called once from the constructor; subclasses that override it must
     * call through.
     */
    public void init() {
        mScroller = new Scroller(getContext(), new DecelerateInterpolator());
        mCurrentPage = 0;
        mNextPage = -1;
        setHapticFeedbackEnabled(false);
    }

    public void setPageSwitchListener(PageSwitchListener listener) {
        mPageSwitchListener = listener;
    }

    public void setPageMovingStateListener(PageMovingStateListener listener) {
        mPageMovingStateListener = listener;
    }

    public int getPageCount() {
        return getChildCount();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    /**
     * Pages are kept in child order, so a child index is its page index.
     */
    public int indexToPage(int index) {
        return index;
    }

    /**
     * Returns the page that holds the given view (the page itself or any view inside it), or -1
     * when the view is not in this pager.
     */
    public int getPageForView(View v) {
        View current = v;
        while (current != null) {
            Object parent = current.getParent();
            if (parent == this) {
                return indexToPage(indexOfChild(current));
            }
            if (!(parent instanceof View)) {
                break;
            }
            current = (View) parent;
        }
        return -1;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Shows the page at once, without animation. The index is clamped to the existing pages.
     */
    public void setCurrentPage(int currentPage) {
        boolean wasMoving = mNextPage != -1;
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        if (getPageCount() == 0) {
            return;
        }
        int page = Math.max(0, Math.min(currentPage, getPageCount() - 1));
        boolean changed = page != mCurrentPage;
        mCurrentPage = page;
        mNextPage = -1;
        scrollTo(0, page * getPageHeight());
        invalidate();
        if (wasMoving) {
            pageEndMoving();
        }
        if (changed) {
            notifyPageSwitchListener();
        }
    }

    /**
     * Scrolls to the page with an animation. The index is clamped to the existing pages. While the
     * pager is not on screen the page is shown at once; only the moving-state listener is told.
     */
    public void snapToPageY(int whichPage) {
        if (getPageCount() == 0) {
            return;
        }
        int page = Math.max(0, Math.min(whichPage, getPageCount() - 1));
        int pageHeight = getPageHeight();
        if (!isShown() || pageHeight == 0) {
            // Nothing to animate: show the page at once and only tell the moving-state listener.
            PageMovingStateListener l = mPageMovingStateListener;
            if (l != null) {
                l.onMovingBegin();
            }
            setCurrentPage(page);
            l = mPageMovingStateListener;
            if (l != null) {
                l.onMovingEnd();
            }
            return;
        }
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        boolean changed = page != mCurrentPage;
        mNextPage = page;
        mCurrentPage = page;
        pageBeginMoving();
        int startY = getScrollY();
        int delta = page * pageHeight - startY;
        mScroller.startScroll(0, startY, 0, delta, PAGE_SNAP_DURATION);
        if (changed) {
            notifyPageSwitchListener();
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else if (mNextPage != -1) {
            mNextPage = -1;
            pageEndMoving();
        }
    }

    private void pageBeginMoving() {
        onPageBeginMoving();
        PageMovingStateListener l = mPageMovingStateListener;
        if (l != null) {
            l.onMovingBegin();
        }
    }

    private void pageEndMoving() {
        onPageEndMoving();
        PageMovingStateListener l = mPageMovingStateListener;
        if (l != null) {
            l.onMovingEnd();
        }
    }

    /**
     * Called when a page snap starts.
     */
    protected void onPageBeginMoving() {
    }

    /**
     * Called when a page snap has come to rest.
     */
    protected void onPageEndMoving() {
    }

    private void notifyPageSwitchListener() {
        if (mPageSwitchListener != null) {
            mPageSwitchListener.onPageSwitch(getPageAt(mCurrentPage), mCurrentPage);
        }
    }

    private int getPageHeight() {
        return getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(
                Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(
                Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int pageHeight = b - t;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int top = i * pageHeight + getPaddingTop();
                child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
                        top + child.getMeasuredHeight());
            }
        }
        // Pages may have been removed or the size may have changed: keep the current page in
        // range and in view.
        if (count > 0 && mCurrentPage > count - 1) {
            mCurrentPage = count - 1;
        }
        if (mScroller.isFinished()) {
            scrollTo(0, mCurrentPage * pageHeight);
        }
    }

    /**
     * A child on another page taking focus brings that page into view.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int page = indexToPage(indexOfChild(child));
        if (page >= 0 && page != getCurrentPage() && !isInTouchMode()) {
            snapToPageY(page);
        }
    }

    /**
     * Returns the group that directly holds the icons of the page.
     */
    public abstract ViewGroup getAppsCustomizePage(int pageIndex);

    /**
     * Gives focus back to the icon that had it before the app menu was opened.
     */
    public abstract void requestLastFocus();

    public abstract void entryMoveIconMode();

    public abstract void entryUninstallIconMode();

    public abstract void entryAddIconToFolderMode();

    /**
     * Starts a new folder at the focused icon. Only the app grid can do this; elsewhere it does
     * nothing.
     */
    public void entryNewFolderMode() {
    }

    /**
     * Refreshes the page indicator after pages were added or removed. Does nothing here.
     */
    public void updateIndicatorView() {
    }

    public abstract ArrayList<AppInfo> getAppsList();

    public abstract AppTipsView getAppTipsView();

    public abstract FocusView getFocusView();

    public abstract MoveIndicator getMoveIndicator();

    public abstract int getMaxAppCellCountX();

    public abstract int getMaxAppCellCountY();
}
