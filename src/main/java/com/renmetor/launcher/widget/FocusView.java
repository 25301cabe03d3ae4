/*
 * Draws a highlight frame over whichever view currently has focus and moves it when focus changes.
 * There are two kinds of placement. The set…AnthorView style methods snap the frame at once: they
 * end any running animator, then size and place the frame from the anchor's size and window or
 * screen location plus a per-screen inset, writing the result into margin layout params. The move…
 * methods animate the frame with an ObjectAnimator instead. moveFocus and moveAppDatailFocus run
 * one move at a time through the mMoveing flag and mQueue, and this class's own AnimatorListener
 * callbacks drain that queue. The show… methods pick the inset set and background that the generic
 * placement and move methods then use, so they are called before those methods. The xcoor, ycoor,
 * width and height property setters write into the cached mLayoutParams and do nothing until a
 * placement method that stores it has run.
 */
package com.renmetor.launcher.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.letv.R;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Acts as the listener on most of its own animators, so its animation callbacks drive the move
 * queue and the mMoveing flag.
 */
public class FocusView extends View implements Animator.AnimatorListener {
    /**
     * When the anchor or one of its descendants carries this tag, the frame is fitted to that
     * tagged view instead of the anchor as a whole.
     */
    private String focusTag = "focus";
    /**
     * offsetX and offsetY are subtracted from the anchor's position, and offsetWidth and
     * offsetHeight are added to its size, by setAnthorView, moveFocus and their variants. With the
     * defaults, a 100x50 anchor at (200,120) gets a 166x116 frame at (167,87). The show… methods
     * replace these values.
     */
    private int offsetX = 33;
    private int offsetY = 33;
    private int offsetWidth = 66;
    private int offsetHeight = 66;
    /**
     * Holds targets passed to moveFocus or moveAppDatailFocus while a move is still running.
     * onAnimationEnd takes them off in arrival order, one per finished animation.
     */
    private Queue<View> mQueue = new LinkedList<View>();
    /**
     * The one current animator. Snap placements end it, which applies its final values, before
     * overwriting the layout. Moves cancel it before replacing it.
     */
    private ObjectAnimator mObjectAnimator;
    /**
     * Set while a queued-style move runs and cleared by onAnimationEnd and onAnimationCancel.
     * Several move methods set it directly without checking it first.
     */
    private boolean mMoveing = false;
    /**
     * Set by startAnimation and cleared by finishAnimation. While it is set, setVodAnthorView and
     * setAppAnthorView update the layout but leave visibility alone.
     */
    private boolean mIsAnimating = false;

    /**
     * Cached params that the xcoor, ycoor, width and height setters mutate and reapply. Only the
     * vod, app, upgrade, dialog and setting placement methods assign it.
     */
    private ViewGroup.MarginLayoutParams mLayoutParams;
    /**
     * Each four-element inset array read below is used as [0] left inset, [1] top inset, [2] extra
     * width and [3] extra height, all in pixels taken from dimension resources.
     */
    private int[] mBreathLightOffset = new int[4];
    private int[] mGlobalMenuOffset = new int[4];

    private int[] mPosterOffset = new int[4];
    private int[] mSearchResultOffset = new int[4];

    /**
     * One symmetric inset per axis. It is applied on both sides, so the size grows by twice each
     * value.
     */
    private int[] mVodOffset = new int[2];
    private int[] mAppDesktopOffset = new int[4];

    /**
     * Entries 0 to 3 follow the four-value layout. Entries 4 and 5 are fallback left and top
     * margins that setChannelListAnthorView uses when the anchor sits closer to the window edge
     * than the inset.
     */
    private int[] mChannelListItemOffset = new int[6];
    private int[] mProgramListItemOffset = new int[2];

    /**
     * Two groups of four: entries 0 to 3 serve showSettingMenuFocus and entries 4 to 7 serve
     * showSettingMenuProgramFocus.
     */
    private int[] mMenuoffset = new int[8];
    private int[] mAppDetailOffset = new int[4];

    private int[] mProgramGalleryImageOffset = new int[4];
    private int[] mRankingListOffset = new int[4];
    private int[] mUpgradeButtonOffset = new int[4];
    private int[] mDialogButtonOffset = new int[4];
    private int[] mUpgradeDialogButtonOffset = new int[4];

    /**
     * [0] is the left inset, [2] and [3] are the extra size, [1] is the top inset for
     * moveDetailOther, [4] is the top inset for setDetailOtherAnthorView and [5] is the top inset
     * for setDetailOtherExpandAnthorView.
     */
    private int[] mDetailOtherOffset = new int[6];
    private int[] mEpisodeOffset = new int[4];

    private int[] mChannelCollectionOffset = new int[4];
    private int[] mChannelCategoryFocusOffset = new int[4];

    private int[] settingOffset = new int[4];

    private int[] desktopSetting = new int[4];

    /**
     * Symmetric left and top insets, doubled into the size by showAppMenuFocus.
     */
    private int[] mAppMenuFocusOffset = new int[2];

    /**
     * onAnimationEnd sends a queued target to moveAppDatailFocus with mTitleHeight when this is 1,
     * and to moveFocus otherwise. The constructor sets both fields to 0.
     */
    private int mWhichFocus;
    private int mTitleHeight;

    /**
     * The last anchor the frame was attached to. The end listener in moveAppFocus and
     * finishAnimation read it, and clearAnthorView, enableFocusVisible(false) and tempHideFocus
     * clear it.
     */
    private View mAnthorView;
    /**
     * When false, the desktop methods still position the frame but give it no background, so
     * nothing is drawn.
     */
    private boolean isFocusVisible = true;

    /**
     * The only constructor takes an AttributeSet, so the view is built from a layout. It is made
     * non-focusable so it never takes focus from the views it frames. Every dimension is read once
     * here and truncated to int.
     */
    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        mBreathLightOffset[0] = (int) getResources().getDimension(2131165262);
        mBreathLightOffset[1] = (int) getResources().getDimension(2131165263);
        mBreathLightOffset[2] = (int) getResources().getDimension(2131165261);
        mBreathLightOffset[3] = (int) getResources().getDimension(2131165260);
        
        mGlobalMenuOffset[0] = (int) getResources().getDimension(2131165630);
        mGlobalMenuOffset[1] = (int) getResources().getDimension(2131165631);
        mGlobalMenuOffset[2] = (int) getResources().getDimension(2131165629);
        mGlobalMenuOffset[3] = (int) getResources().getDimension(2131165628);

        mPosterOffset[0] = (int) getResources().getDimension(2131165958);
        mPosterOffset[1] = (int) getResources().getDimension(2131165959);
        mPosterOffset[2] = (int) getResources().getDimension(2131165957);
        mPosterOffset[3] = (int) getResources().getDimension(2131165956);

        mSearchResultOffset[0] = (int) getResources().getDimension(2131166072);
        mSearchResultOffset[1] = (int) getResources().getDimension(2131166073);
        mSearchResultOffset[2] = (int) getResources().getDimension(2131166071);
        mSearchResultOffset[3] = (int) getResources().getDimension(2131166070);

        // The per-axis inset is the difference of two dimensions. For example, 40 and 10 give 30
        // px on each side.
        mVodOffset[0] = (int) (getResources().getDimension(2131166239) - getResources().getDimension(2131166241) );
        mVodOffset[1] = (int) (getResources().getDimension(2131166240) - getResources().getDimension(2131166242)  );

        // The desktop inset is a shared offset minus the icon's own offset per axis. For example,
        // 20 minus 8 gives 12, so the frame extends 12 px beyond the icon on each side.
        int desktopOffset = (int) getResources().getDimension(2131165223);
        int desktopIconOffsetWidth = (int) getResources().getDimension(2131165952);
        int desktopIconOffsetHeight = (int) getResources().getDimension(2131165953);
        mAppDesktopOffset[0] = desktopOffset - desktopIconOffsetWidth;
        mAppDesktopOffset[1] = desktopOffset - desktopIconOffsetHeight;

        setDrawingCacheEnabled(false);
        // Zero means queued moves are replayed through moveFocus unless this is changed.
        mWhichFocus = 0;
        mTitleHeight = 0;

        mChannelListItemOffset[0] = (int) getResources().getDimension(2131165397);
        mChannelListItemOffset[1] = (int) getResources().getDimension(2131165398);
        mChannelListItemOffset[2] = (int) getResources().getDimension(2131165396);
        mChannelListItemOffset[3] = (int) getResources().getDimension(2131165395);
        mChannelListItemOffset[4] = (int) getResources().getDimension(2131165393);
        mChannelListItemOffset[5] = (int) getResources().getDimension(2131165394);

        mProgramListItemOffset[0] = (int) getResources().getDimension(2131165979);
        mProgramListItemOffset[1] = (int) getResources().getDimension(2131165978);

        mMenuoffset[0] = (int) getResources().getDimension(2131165807);
        mMenuoffset[1] = (int) getResources().getDimension(2131165808);
        mMenuoffset[2] = (int) getResources().getDimension(2131165806);
        mMenuoffset[3] = (int) getResources().getDimension(2131165805);

        mMenuoffset[4] = (int) getResources().getDimension(2131165822);
        mMenuoffset[5] = (int) getResources().getDimension(2131165823);
        mMenuoffset[6] = (int) getResources().getDimension(2131165821);
        mMenuoffset[7] = (int) getResources().getDimension(2131165820);

        mAppDetailOffset[0] = (int) getResources().getDimension(2131165229);
        mAppDetailOffset[1] = (int) getResources().getDimension(2131165230);
        mAppDetailOffset[2] = (int) getResources().getDimension(2131165228);
        mAppDetailOffset[3] = (int) getResources().getDimension(2131165227);

        mProgramGalleryImageOffset[0] = (int) getResources().getDimension(2131165976);
        mProgramGalleryImageOffset[1] = (int) getResources().getDimension(2131165977);
        mProgramGalleryImageOffset[2] = (int) getResources().getDimension(2131165975);
        mProgramGalleryImageOffset[3] = (int) getResources().getDimension(2131165974);

        mRankingListOffset[0] = (int) getResources().getDimension(2131166063);
        mRankingListOffset[1] = (int) getResources().getDimension(2131166064);
        mRankingListOffset[2] = (int) getResources().getDimension(2131166062);
        mRankingListOffset[3] = (int) getResources().getDimension(2131166061);

        mUpgradeButtonOffset[0] = (int) getResources().getDimension(2131166201);
        mUpgradeButtonOffset[1] = (int) getResources().getDimension(2131166202);
        mUpgradeButtonOffset[2] = (int) getResources().getDimension(2131166200);
        mUpgradeButtonOffset[3] = (int) getResources().getDimension(2131166199);

        mDialogButtonOffset[0] = (int) getResources().getDimension(2131165560);
        mDialogButtonOffset[1] = (int) getResources().getDimension(2131165561);
        mDialogButtonOffset[2] = (int) getResources().getDimension(2131165559);
        mDialogButtonOffset[3] = (int) getResources().getDimension(2131165558);
        
        mUpgradeDialogButtonOffset[0] = (int) getResources().getDimension(2131166168);
        mUpgradeDialogButtonOffset[1] = (int) getResources().getDimension(2131166169);
        mUpgradeDialogButtonOffset[2] = (int) getResources().getDimension(2131166167);
        mUpgradeDialogButtonOffset[3] = (int) getResources().getDimension(2131166166);

        mDetailOtherOffset[0] = (int) getResources().getDimension(2131165457);
        mDetailOtherOffset[1] = (int) getResources().getDimension(2131165458);
        mDetailOtherOffset[2] = (int) getResources().getDimension(2131165456);
        mDetailOtherOffset[3] = (int) getResources().getDimension(2131165454);
        mDetailOtherOffset[4] = (int) getResources().getDimension(2131165455);
        mDetailOtherOffset[5] = (int) getResources().getDimension(2131165453);

        mEpisodeOffset[0] = (int) getResources().getDimension(2131165584);
        mEpisodeOffset[1] = (int) getResources().getDimension(2131165585);
        mEpisodeOffset[2] = (int) getResources().getDimension(2131165583);
        mEpisodeOffset[3] = (int) getResources().getDimension(2131165582);

        mChannelCollectionOffset[0] = (int) getResources().getDimension(2131165353);
        mChannelCollectionOffset[1] = (int) getResources().getDimension(2131165354);
        mChannelCollectionOffset[2] = (int) getResources().getDimension(2131165352);
        mChannelCollectionOffset[3] = (int) getResources().getDimension(2131165351);

        mChannelCategoryFocusOffset[0] = (int) getResources().getDimension(2131165347);
        mChannelCategoryFocusOffset[1] = (int) getResources().getDimension(2131165348);
        mChannelCategoryFocusOffset[2] = (int) getResources().getDimension(2131165346);
        mChannelCategoryFocusOffset[3] = (int) getResources().getDimension(2131165345);
        
        settingOffset[0] = (int) getResources().getDimension(2131166088);
        settingOffset[1] = (int) getResources().getDimension(2131166089);
        settingOffset[2] = (int) getResources().getDimension(2131166087);
        settingOffset[3] = (int) getResources().getDimension(2131166086);

        desktopSetting[0] = (int) getResources().getDimension(2131165433);
        desktopSetting[1] = (int) getResources().getDimension(2131165434);
        desktopSetting[2] = (int) getResources().getDimension(2131165432);
        desktopSetting[3] = (int) getResources().getDimension(2131165428);

        mAppMenuFocusOffset[0] = (int) getResources()
                .getDimension(2131165234);
        mAppMenuFocusOffset[1] = (int) getResources()
                .getDimension(2131165235);
    }

    public View getAnthorView() {
        return mAnthorView;
    }
    /**
     * Snaps the frame onto v with the current offsetX, offsetY, offsetWidth and offsetHeight,
     * using window coordinates. v itself is stored as the anchor even when a tagged descendant
     * supplies the bounds. The frame is hidden while its params change. The final
     * setVisibility(VISIBLE) has no effect in touch mode, because of the override below.
     */
    public synchronized void setAnthorView(View v) {
        View anthor = v;
        if (anthor == null)
            return;
        // end() rather than cancel() lets a running move apply its final values before they are
        // overwritten below.
        if (mObjectAnimator != null) {
            mObjectAnimator.end();
        }
        setVisibility(View.GONE);
        mAnthorView = v;
        if (anthor.findViewWithTag(focusTag) != null) {
            anthor = anthor.findViewWithTag(focusTag);
        }

        // The cast requires the parent to give this view MarginLayoutParams; any other kind throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int w = anthor.getWidth();
        int h = anthor.getHeight();
        int l[] = new int[2];
        anthor.getLocationInWindow(l);
        lp.width = w + offsetWidth;
        lp.height = h + offsetHeight;
        lp.leftMargin = l[0] - offsetX;
        lp.topMargin = l[1] - offsetY;
        // setX and setY followed by zero translation leave no translation behind. The position
        // therefore comes only from the new margins once layout runs.
        setX(lp.leftMargin);
        setY(lp.topMargin);
        setTranslationX(0);
        setTranslationY(0);
        super.setLayoutParams(lp);
        setVisibility(View.VISIBLE);
    }

    /**
     * Same as setAnthorView, except that each margin is clamped. If the anchor's window x is less
     * than offsetX, the left margin becomes mChannelListItemOffset[4] instead of going negative.
     * For example, with offsetX 20 and an anchor at x 10, it is not -10. The top margin uses entry
     * 5 in the same way.
     */
    public synchronized void setChannelListAnthorView(View v) {
        View anthor = v;
        if (anthor == null)
            return;
        if (mObjectAnimator != null) {
            mObjectAnimator.end();
        }
        setVisibility(View.GONE);
        mAnthorView = v;
        if (anthor.findViewWithTag(focusTag) != null) {
            anthor = anthor.findViewWithTag(focusTag);
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int w = anthor.getWidth();
        int h = anthor.getHeight();
        int l[] = new int[2];
        anthor.getLocationInWindow(l);
        lp.width = w + offsetWidth;
        lp.height = h + offsetHeight;
        if (l[0] < offsetX) {
            lp.leftMargin = mChannelListItemOffset[4];
        } else {
            lp.leftMargin = l[0] - offsetX;
        }
        if (l[1] < offsetY) {
            lp.topMargin = mChannelListItemOffset[5];
        } else {
            lp.topMargin = l[1] - offsetY;
        }
        setX(lp.leftMargin);
        setY(lp.topMargin);
        setTranslationX(0);
        setTranslationY(0);
        super.setLayoutParams(lp);
        setVisibility(View.VISIBLE);
    }

    /**
     * Same as setAnthorView but uses screen coordinates. These differ from window coordinates when
     * the window does not start at the screen origin.
     */
    public synchronized void setRankingAnthorView(View v) {
        View anthor = v;
        if (anthor == null)
            return;
        if (mObjectAnimator != null) {
            mObjectAnimator.end();
        }
        setVisibility(View.GONE);
        mAnthorView = v;
        if (anthor.findViewWithTag(focusTag) != null) {
            anthor = anthor.findViewWithTag(focusTag);
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int w = anthor.getWidth();
        int h = anthor.getHeight();
        int l[] = new int[2];
        anthor.getLocationOnScreen(l);
        lp.width = w + offsetWidth;
        lp.height = h + offsetHeight;
        lp.leftMargin = l[0] - offsetX;
        lp.topMargin = l[1] - offsetY;
        setX(lp.leftMargin);
        setY(lp.topMargin);
        setTranslationX(0);
        setTranslationY(0);
        super.setLayoutParams(lp);
        setVisibility(View.VISIBLE);
    }

    /**
     * Uses the mDetailOtherOffset insets, with [4] as the top inset, and screen coordinates. It
     * neither looks for a tagged child nor updates mAnthorView.
     */
    public synchronized void setDetailOtherAnthorView(View v) {
        View anthor = v;
        if (anthor == null)
            return;
        if (mObjectAnimator != null) {
            mObjectAnimator.end();
        }
        setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int w = anthor.getWidth();
        int h = anthor.getHeight();
        int l[] = new int[2];
        anthor.getLocationOnScreen(l);
        lp.width = w + mDetailOtherOffset[2];
        lp.height = h + mDetailOtherOffset[3];
        lp.leftMargin = l[0] - mDetailOtherOffset[0];
        lp.topMargin = l[1] - mDetailOtherOffset[4];
        setX(lp.leftMargin);
        setY(lp.topMargin);
        setTranslationX(0);
        setTranslationY(0);
        super.setLayoutParams(lp);
        setVisibility(View.VISIBLE);
    }

    /**
     * Snaps to v with the mEpisodeOffset insets in window coordinates. Like the detail variants,
     * it skips the tag lookup and leaves mAnthorView unchanged.
     */
    public synchronized void setEpisodeAnthorView(View v) {
        View anthor = v;
        if (anthor == null)
            return;
        if (mObjectAnimator != null) {
            mObjectAnimator.end();
        }
        setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int w = anthor.getWidth();
        int h = anthor.getHeight();
        int l[] = new int[2];
        anthor.getLocationInWindow(l);
        lp.width = w + mEpisodeOffset[2];
        lp.height = h + mEpisodeOffset[3];
        lp.leftMargin = l[0] - mEpisodeOffset[0];
        lp.topMargin = l[1] - mEpisodeOffset[1];
        setX(lp.leftMargin);
        setY(lp.topMargin);
        setTranslationX(0);
        setTranslationY(0);
        super.setLayoutParams(lp);
        setVisibility(View.VISIBLE);
    }

    /**
     * Identical to setDetailOtherAnthorView except that the top inset is mDetailOtherOffset[5].
     */
    public synchronized void setDetailOtherExpandAnthorView(View v) {
        View anthor = v;
        if (anthor == null)
            return;
        if (mObjectAnimator != null) {
            mObjectAnimator.end();
        }
        setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int w = anthor.getWidth();
        int h = anthor.getHeight();
        int l[] = new int[2];
        anthor.getLocationOnScreen(l);
        lp.width = w + mDetailOtherOffset[2];
        lp.height = h + mDetailOtherOffset[3];
        lp.leftMargin = l[0] - mDetailOtherOffset[0];
        lp.topMargin = l[1] - mDetailOtherOffset[5];
        setX(lp.leftMargin);
        setY(lp.topMargin);
        setTranslationX(0);
        setTranslationY(0);
        super.setLayoutParams(lp);
        setVisibility(View.VISIBLE);
    }

    /**
     * Places the frame on v like setAnthorView, but lifted by titleHeight, the same lift that
     * moveAppDatailFocus applies. Used for the first placement on the app detail screen.
     */
    public synchronized void setAppDetailAnthorView(View v, int titleHeight) {
        View anthor = v;
        if (anthor == null)
            return;
        if (mObjectAnimator != null) {
            mObjectAnimator.end();
        }
        setVisibility(View.GONE);
        mAnthorView = v;
        if (anthor.findViewWithTag(focusTag) != null) {
            anthor = anthor.findViewWithTag(focusTag);
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int w = anthor.getWidth();
        int h = anthor.getHeight();
        int l[] = new int[2];
        anthor.getLocationInWindow(l);
        lp.width = w + offsetWidth;
        lp.height = h + offsetHeight;
        lp.leftMargin = l[0] - offsetX;
        lp.topMargin = l[1] - offsetY - titleHeight;
        setX(lp.leftMargin);
        setY(lp.topMargin);
        setTranslationX(0);
        setTranslationY(0);
        super.setLayoutParams(lp);
        setVisibility(View.VISIBLE);
    }

    /**
     * Animated counterpart of setAppDetailAnthorView. If a move is still running, v is queued.
     * Otherwise only x and y animate, over 200 ms, so the frame keeps the size from its last snap
     * placement.
     */
    public synchronized void moveAppDatailFocus(View v, int titleHeight) {
        View targetView = v;
        if (targetView == null) {
            return;
        }

        // A queued target does not keep its titleHeight; it is replayed later with mTitleHeight.
        if (mMoveing) {
            mQueue.offer(v);
        } else {
            mMoveing = true;
            if (mObjectAnimator != null) {
                mObjectAnimator.cancel();
            }
            mAnthorView = v;
            if (targetView.findViewWithTag(focusTag) != null) {
                targetView = targetView.findViewWithTag(focusTag);
            }
            // Has no effect in touch mode, so there the frame moves while staying hidden.
            setVisibility(View.VISIBLE);
            int[] coor = new int[2];
            targetView.getLocationInWindow(coor);
            // With a single value, ObjectAnimator starts from the current x, read through getX,
            // and ends at the target.
            PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat("x", coor[0]
                    - offsetX);
            PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("y", coor[1]
                    - offsetY - titleHeight);
            mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhx, pvhy);
            mObjectAnimator.setDuration(200);
            mObjectAnimator.addListener(this);
            mObjectAnimator.start();
        }
    }
    /**
     * Animates the frame's position to v with the current offsets, leaving its size unchanged.
     * With the defaults, a target at (300,200) moves the frame to (267,167). Calls made while a
     * move is running are queued and replayed by onAnimationEnd.
     */
    public synchronized void moveFocus(View v) {
        View targetView = v;
        if (targetView == null) {
            return;
        }

        if (mMoveing) {
            mQueue.offer(v);
        } else {
            mMoveing = true;
            if (mObjectAnimator != null) {
                mObjectAnimator.cancel();
            }
            mAnthorView = v;
            if (targetView.findViewWithTag(focusTag) != null) {
                targetView = targetView.findViewWithTag(focusTag);
            }
            setVisibility(View.VISIBLE);
            int[] coor = new int[2];
            targetView.getLocationInWindow(coor);
            PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat("x", coor[0]
                    - offsetX);
            PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("y", coor[1]
                    - offsetY);
            mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhx, pvhy);
            mObjectAnimator.setDuration(200);
            mObjectAnimator.addListener(this);
            mObjectAnimator.start();
        }
    }

    /**
     * Symmetric insets: the size grows by twice the inset, so the frame stays centred. For
     * example, an inset of 10 adds 20 to the width.
     */
    public void showSearchFocus() {
        offsetX = mSearchResultOffset[0];
        offsetY = mSearchResultOffset[1];
        offsetWidth = mSearchResultOffset[0] * 2;
        offsetHeight = mSearchResultOffset[1] * 2;
        setBackgroundResource(R.drawable.focus_highlight_icon);
    }

    /**
     * Uses four independent values, so the frame can extend further on one side than the other.
     */
    public void showAppDetailFocus() {
        offsetX = mAppDetailOffset[0];
        offsetY = mAppDetailOffset[1];
        offsetWidth = mAppDetailOffset[2];
        offsetHeight = mAppDetailOffset[3];
        setBackgroundResource(R.drawable.focus_highlight);
    }

    /**
     * Also keeps the background in step with isFocusVisible, so a hidden desktop frame stays
     * undrawn.
     */
    public void showAppDesktopFocus() {
        offsetX = mAppDesktopOffset[0];
        offsetY = mAppDesktopOffset[1];
        offsetWidth = mAppDesktopOffset[0] * 2;
        offsetHeight = mAppDesktopOffset[1] * 2;
        if (isFocusVisible) {
            setBackgroundResource(R.drawable.focus_highlight_icon);
        } else {
            setBackgroundResource(0);
        }
    }
    
    /**
     * Selects the channel list insets. setChannelListAnthorView additionally uses entries 4 and 5
     * of the same array as edge fallbacks.
     */
    public void showChannelListFocus() {
        offsetX = mChannelListItemOffset[0];
        offsetY = mChannelListItemOffset[1];
        offsetWidth = mChannelListItemOffset[2];
        offsetHeight = mChannelListItemOffset[3];
        setBackgroundResource(2130837939);
    }

    public void showSettingMenuFocus() {
        offsetX = mMenuoffset[0];
        offsetY = mMenuoffset[1];
        offsetWidth = mMenuoffset[2];
        offsetHeight = mMenuoffset[3];
        setBackgroundResource(R.drawable.focus_highlight);
    }

    public void showSettingMenuProgramFocus() {
        offsetX = mMenuoffset[4];
        offsetY = mMenuoffset[5];
        offsetWidth = mMenuoffset[6];
        offsetHeight = mMenuoffset[7];
        setBackgroundResource(R.drawable.focus_highlight);
    }

    /**
     * Combines the channel list left and top insets with the program list size additions.
     */
    public void showMenuProgramFocus() {
        offsetX = mChannelListItemOffset[0];
        offsetY = mChannelListItemOffset[1];
        offsetWidth = mProgramListItemOffset[0];
        offsetHeight = mProgramListItemOffset[1];
        setBackgroundResource(2130837939);
    }

    public void showProgramGalleryFocus() {
        offsetX = mProgramGalleryImageOffset[0];
        offsetY = mProgramGalleryImageOffset[1];
        offsetWidth = mProgramGalleryImageOffset[2];
        offsetHeight = mProgramGalleryImageOffset[3];
        setBackgroundResource(R.drawable.focus_highlight_icon);
    }

    public void showRankinglistFocus() {
        offsetX = mRankingListOffset[0];
        offsetY = mRankingListOffset[1];
        offsetWidth = mRankingListOffset[2];
        offsetHeight = mRankingListOffset[3];
        setBackgroundResource(2130837813);
    }

    public void showCollectionFocus() {
        offsetX = mChannelCollectionOffset[0];
        offsetY = mChannelCollectionOffset[1];
        offsetWidth = mChannelCollectionOffset[2];
        offsetHeight = mChannelCollectionOffset[3];
        setBackgroundResource(R.drawable.focus_highlight);
    }
    
    public void showChannelCategoryFocus() {
        offsetX = mChannelCategoryFocusOffset[0];
        offsetY = mChannelCategoryFocusOffset[1];
        offsetWidth = mChannelCategoryFocusOffset[2];
        offsetHeight = mChannelCategoryFocusOffset[3];
        setBackgroundResource(2130837939);
    }

    /**
     * Reports only whether the queue is empty. It does not read mMoveing, so it returns true while
     * an unqueued move is still running.
     */
    public boolean canMove() {
        if (mQueue.size() < 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reasserts the flag for every animator that has this object as its listener, including the
     * upgrade, dialog and setting moves.
     */
    public void onAnimationStart(Animator arg0) {
        mMoveing = true;
    }

    public void onAnimationEnd(Animator arg0) {
        // run the next queued move, if any
        mMoveing = false;
        if (!mQueue.isEmpty()) {
            View anthor = mQueue.poll();
            if (mWhichFocus == 1) {
                moveAppDatailFocus(anthor, mTitleHeight);
            } else {
                moveFocus(anthor);
            }
        }
    }

    /**
     * Cancelling clears the flag but leaves queued targets in place.
     */
    public void onAnimationCancel(Animator arg0) {
        mMoveing = false;
    }

    public void onAnimationRepeat(Animator arg0) {
    }

    /**
     * Requests to show the frame are ignored in touch mode, while hiding always goes through. The
     * frame therefore appears only during key-driven navigation unless setVisibilityInTouchMode is
     * used.
     */
    @Override
    public void setVisibility(int visibility) {

        if (visibility == View.VISIBLE) {
            if (this.isInTouchMode()) {
                return;
            } else {
                super.setVisibility(visibility);
            }
        } else {
            super.setVisibility(visibility);
        }
    }
    /**
     * Skips the touch-mode check. The dialog placements use it so their frame shows in any input
     * mode.
     */
    public void setVisibilityInTouchMode(int visibility) {
        super.setVisibility(visibility);
    }
    /*===vod focus area ===*/
    public synchronized void setVodAnthorView(View v) {
        // Snaps the frame with symmetric mVodOffset padding and caches the params for later
        // property animation. It sets its own background and does not change mAnthorView.
        View anthor = v;
        if (anthor == null) {
            return;
        }
        setBackgroundResource(R.drawable.focus_highlight_icon);
        if (mObjectAnimator != null) {
            mObjectAnimator.end();
        }
        mLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int w = anthor.getWidth();
        int h = anthor.getHeight();
        int l[] = new int[2];
        anthor.getLocationInWindow(l);
        mLayoutParams.width = w + mVodOffset[0]*2;
        mLayoutParams.height = h + mVodOffset[1]*2;
        mLayoutParams.leftMargin = l[0] - mVodOffset[0];
        mLayoutParams.topMargin = l[1] - mVodOffset[1];
        setX(mLayoutParams.leftMargin);
        setY(mLayoutParams.topMargin);
        setTranslationX(0);
        setTranslationY(0);

        super.setLayoutParams(mLayoutParams);
        // While an external animation is marked, the frame is placed but not revealed.
        if (!mIsAnimating) {
            setVisibility(View.VISIBLE);
        }
    }

    /*===application desktop focus area ==*/
    public synchronized void setAppAnthorView(View v, boolean isSpecial) {
        // Snaps the desktop frame onto an icon and records it as the anchor. isSpecial shrinks the
        // frame. For a 100x100 icon at (x,y) with a 12 px inset, the normal frame is 124x124 at
        // (x-12,y-12). The special frame is width 100+24-32=92 and height 100+24-34-16=74, placed
        // at (x+4,y+22).
        View anthor = v;
        if (anthor == null) {
            return;
        }
        if (isFocusVisible) {
            setBackgroundResource(R.drawable.focus_highlight_icon);
        } else {
            setBackgroundResource(0);
        }
        if (mObjectAnimator != null) {
            mObjectAnimator.end();
        }
        int offsetW = 0;
        int offsetH = 0;
        if (isSpecial) {
            offsetW = 16;
            offsetH = 34;
        }
        mAnthorView = v;
        mLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int w = anthor.getWidth();
        int h = anthor.getHeight();
        int l[] = new int[2];
        anthor.getLocationInWindow(l);
        mLayoutParams.width = w + mAppDesktopOffset[0]*2 - offsetW*2;
        mLayoutParams.height = h + mAppDesktopOffset[1]*2 - offsetH - offsetW;
        mLayoutParams.leftMargin = l[0] - mAppDesktopOffset[0] + offsetW;
        mLayoutParams.topMargin = l[1] - mAppDesktopOffset[1] + offsetH;
        setX(mLayoutParams.leftMargin);
        setY(mLayoutParams.topMargin);
        setTranslationX(0);
        setTranslationY(0);

        super.setLayoutParams(mLayoutParams);
        if (!mIsAnimating) {
            setVisibility(View.VISIBLE);
        }
    }

    /*=== move detail other left right event  ==*/
    public synchronized void moveDetailOther(View v) {
        // Cancels any current move and animates without queueing. Over 150 ms, x and y move to the
        // anchor minus mDetailOtherOffset[0] and [1], and the size changes from its current value
        // to the anchor plus [2] and [3]. The size goes through setWidth(float) and
        // setHeight(float), which do nothing until mLayoutParams is set.
        View targetView = v;
        if (targetView == null) {
            return;
        }
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
        }
        int w = targetView.getWidth();
        int h = targetView.getHeight();
        int l[] = new int[2];
        targetView.getLocationInWindow(l);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", l[0]
                - mDetailOtherOffset[0]);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", l[1]
                - mDetailOtherOffset[1]);

        PropertyValuesHolder pvhW = PropertyValuesHolder.ofFloat("width",
                getWidth(), w + mDetailOtherOffset[2]);
        PropertyValuesHolder pvhH = PropertyValuesHolder.ofFloat("height",
                getHeight(), h + mDetailOtherOffset[3]);

        mObjectAnimator = ObjectAnimator
                .ofPropertyValuesHolder(this,pvhW,pvhH, pvhX, pvhY);
        mObjectAnimator.setDuration(150);
        mObjectAnimator.addListener(this);
        mObjectAnimator.start();
    }

    /*=== move application desktop focus ==*/
    public synchronized void moveAppFocus(View v, final View view, int duration) {
        // Animates the desktop frame's margins through xcoor and ycoor, and its size, from the
        // current values to the icon plus the symmetric inset, over a duration the caller gives.
        // It registers its own listener instead of this, so it neither uses nor drains the move
        // queue.
        View targetView = v;
        if (targetView == null) {
            return;
        }
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
        }
        mAnthorView = v;
        int w = targetView.getWidth();
        int h = targetView.getHeight();
        int l[] = new int[2];
        targetView.getLocationInWindow(l);
        // getX and getY include translation, which the snap placements reset to zero, so the start
        // values match the current margins after layout.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("xcoor", getX(),
                l[0] - mAppDesktopOffset[0]);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("ycoor", getY(),
                l[1] - mAppDesktopOffset[1]);
        PropertyValuesHolder pvhW = PropertyValuesHolder.ofFloat("width",
                getWidth(), w + mAppDesktopOffset[0]*2);
        PropertyValuesHolder pvhH = PropertyValuesHolder.ofFloat("height",
                getHeight(), h + mAppDesktopOffset[1]*2);
        mObjectAnimator = ObjectAnimator
                .ofPropertyValuesHolder(this, pvhW, pvhH, pvhX, pvhY);
        mObjectAnimator.setDuration(duration);
        mObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reads mAnthorView at the end of the animation, so a later placement changes
                // which icon is checked. With no companion view, the frame is shown only if the
                // focused anchor is a BasedPagedViewIcon. Otherwise the companion view is shown
                // and the frame is made invisible.
                if(view == null){
                    if(mAnthorView instanceof BasedPagedViewIcon && mAnthorView.isFocused()){
                        setVisibility(View.VISIBLE);
                    }
                }else{
                    if(mAnthorView instanceof BasedPagedViewIcon && mAnthorView.isFocused()){
                        view.setVisibility(View.VISIBLE);
                        setVisibility(View.INVISIBLE);
                    }
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mObjectAnimator.start();
    }

    /**
     * Target of the "xcoor" animated property. Each frame writes the left margin and reapplies the
     * params, which requests a new layout. The float is truncated toward zero, and nothing happens
     * until mLayoutParams is set.
     */
    public void setXcoor(float v) {
        if (mLayoutParams != null) {
            mLayoutParams.leftMargin = (int)v;
            super.setLayoutParams(mLayoutParams);
        }
    }
    public void setYcoor(float v) {
        if (mLayoutParams != null) {
            mLayoutParams.topMargin = (int)v;
            super.setLayoutParams(mLayoutParams);
        }
    }

    /**
     * Target of the "width" animated property. ObjectAnimator finds it by the name setWidth with a
     * float argument; it resizes the frame through the cached params.
     */
    public void setWidth(float v) {
        if (mLayoutParams != null) {
            mLayoutParams.width = (int)v;
            super.setLayoutParams(mLayoutParams);
        }
    }
    public void setHeight(float v) {
        if (mLayoutParams != null) {
            mLayoutParams.height = (int)v;
            super.setLayoutParams(mLayoutParams);
        }
    }
    /**
     * Together with finishAnimation, this brackets an outside animation. Placements made in
     * between update the layout but leave the frame hidden until finishAnimation runs.
     */
    public void startAnimation() {
        mIsAnimating = true;
    }

    public void finishAnimation() {
        mIsAnimating = false;
        // Reveals the frame only when the recorded anchor is a PagedViewIcon; a null anchor fails
        // the instanceof check.
        if (mAnthorView != null && mAnthorView instanceof PagedViewIcon) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes only the background. It does not change the insets.
     */
    public void showUpgradeFocusView() {
        setBackgroundResource(R.drawable.focus_highlight_icon);
    }

    /**
     * Snaps the frame onto v with mUpgradeButtonOffset in window coordinates and caches the params
     * so moveUpgradeFocus can animate them. Its own background replaces the one set by
     * showUpgradeFocusView.
     */
    public void setUpgradeFocusAnthorView(View v) {
        View anthor = v;
        if (anthor == null) {
            return;
        }
        setBackgroundResource(R.drawable.focus_highlight);
        if (mObjectAnimator != null) {
            mObjectAnimator.end();
        }
        mAnthorView = v;
        mLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int w = anthor.getWidth();
        int h = anthor.getHeight();
        int l[] = new int[2];
        anthor.getLocationInWindow(l);
        mLayoutParams.width = w + mUpgradeButtonOffset[2];
        mLayoutParams.height = h + mUpgradeButtonOffset[3];
        mLayoutParams.leftMargin = l[0] - mUpgradeButtonOffset[0];
        mLayoutParams.topMargin = l[1] - mUpgradeButtonOffset[1];
        setX(mLayoutParams.leftMargin);
        setY(mLayoutParams.topMargin);
        setTranslationX(0);
        setTranslationY(0);
        super.setLayoutParams(mLayoutParams);
        setVisibility(View.VISIBLE);
    }

    /**
     * Marks a move as running without checking or queueing. It then animates margins and size from
     * the current values toward v plus mUpgradeButtonOffset over 200 ms. Its end callback goes to
     * this object, so it also replays anything queued by moveFocus.
     */
    public synchronized void moveUpgradeFocus(View v) {
        View targetView = v;
        if (targetView == null) {
            return;
        }
        mMoveing = true;
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
        }
        int w = targetView.getWidth();
        int h = targetView.getHeight();
        int l[] = new int[2];
        targetView.getLocationInWindow(l);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("xcoor", getX(),
                l[0] - mUpgradeButtonOffset[0]);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("ycoor", getY(),
                l[1] - mUpgradeButtonOffset[1]);
        PropertyValuesHolder pvhW = PropertyValuesHolder.ofFloat("width",
                getWidth(), w + mUpgradeButtonOffset[2]);
        PropertyValuesHolder pvhH = PropertyValuesHolder.ofFloat("height",
                getHeight(), h + mUpgradeButtonOffset[3]);
        mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhW, pvhH, pvhX, pvhY);
        mObjectAnimator.setDuration(200);
        mObjectAnimator.addListener(this);
        mObjectAnimator.start();
    }
    
    /**
     * initRateDialog and initDialog overwrite the first two entries of mDialogButtonOffset.
     * initDialog restores the values the constructor loaded.
     */
    public void initRateDialog() {
        mDialogButtonOffset[0] = (int) getResources().getDimension(2131166002);
        mDialogButtonOffset[1] = (int) getResources().getDimension(2131166003);
    }
    public void initDialog() {
        mDialogButtonOffset[0] = (int) getResources().getDimension(2131165560);
        mDialogButtonOffset[1] = (int) getResources().getDimension(2131165561);
    }
    /**
     * Snaps the frame onto a dialog button using the proportional rectangle from
     * calcDialogOffsetRect, and shows it even in touch mode.
     */
    public void setDialogAnchorView(View anchorView) {
        if (anchorView == null) {
            return;
        }
        setBackgroundResource(R.drawable.focus_highlight);
        if (mObjectAnimator != null) {
            mObjectAnimator.end();
        }
        mAnthorView = anchorView;
        mLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();

        Rect offsetRect = new Rect();
        calcDialogOffsetRect(offsetRect, anchorView);

        mLayoutParams.width = offsetRect.width();
        mLayoutParams.height = offsetRect.height();
        mLayoutParams.leftMargin = offsetRect.left;
        mLayoutParams.topMargin = offsetRect.top;

        setX(mLayoutParams.leftMargin);
        setY(mLayoutParams.topMargin);
        setTranslationX(0);
        setTranslationY(0);

        super.setLayoutParams(mLayoutParams);
        setVisibilityInTouchMode(View.VISIBLE);
    }
    
    /**
     * Builds a frame rectangle relative to this view's parent that scales with the anchor's size
     * instead of using fixed insets. For an anchor of 200x50 at window (400,300), with the parent
     * at (100,100), the relative offset is (300,200). That gives tw=250, th=101,
     * tl=(int)(300-26.0)=274 and tt=(int)(200-24.45)=175, so the rect is (274,175,524,276).
     */
    private void calcDialogOffsetRect(Rect rect, View anchorView) {
        int w = anchorView.getWidth();
        int h = anchorView.getHeight();

        int l[] = new int[2];
        anchorView.getLocationInWindow(l);
        
        int posParent[] = new int[2];
        // The parent must be a View for this cast to succeed. Its window position turns the
        // anchor's window coordinates into the parent-relative values that margins use.
        View parentView = (View) getParent();
        parentView.getLocationInWindow(posParent);
        
        int[] offset = new int[]{ l[0] - posParent[0], l[1] - posParent[1] };
        
        final double scaleW = 1.254;
        final double scaleH = 2.022;
        final double offsetL = 0.13;
        final double offsetT = 0.489;
        
        int tw = (int) (w * scaleW);
        int th = (int) (h * scaleH);
        int tl = (int) (offset[0] - w * offsetL);
        int tt = (int) (offset[1] - h * offsetT);
        
        rect.set(tl, tt, tl + tw, tt + th);
    }
    
    /**
     * Animates the frame from its current margins and size to the calcDialogOffsetRect rectangle
     * for v over 200 ms, without queueing. The x and y start values come from getX and getY, which
     * are parent-relative like the margins.
     */
    public synchronized void moveDialogFocus(View v) {
        View targetView = v;
        if (targetView == null) {
            return;
        }
        setBackgroundResource(R.drawable.focus_highlight);
        mMoveing = true;
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
        }
        
        Rect offsetRect = new Rect();
        calcDialogOffsetRect(offsetRect, targetView);

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("xcoor", getX(), offsetRect.left);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("ycoor", getY(), offsetRect.top);
        PropertyValuesHolder pvhW = PropertyValuesHolder.ofFloat("width", getWidth(), offsetRect.width());
        PropertyValuesHolder pvhH = PropertyValuesHolder.ofFloat("height", getHeight(), offsetRect.height());
        mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhW, pvhH, pvhX, pvhY);
        mObjectAnimator.setDuration(200);
        mObjectAnimator.addListener(this);
        mObjectAnimator.start();
    }

    /**
     * Snaps the frame onto v with mUpgradeDialogButtonOffset in window coordinates, uses the icon
     * background, and shows it even in touch mode.
     */
    public void setUpgradeDialogFocusAnthorView(View v) {
        View anthor = v;
        if (anthor == null) {
            return;
        }
        setBackgroundResource(R.drawable.focus_highlight_icon);
        if (mObjectAnimator != null) {
            mObjectAnimator.end();
        }
        mAnthorView = v;
        mLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int w = anthor.getWidth();
        int h = anthor.getHeight();
        int l[] = new int[2];
        anthor.getLocationInWindow(l);
        mLayoutParams.width = w + mUpgradeDialogButtonOffset[2];
        mLayoutParams.height = h + mUpgradeDialogButtonOffset[3];
        mLayoutParams.leftMargin = l[0] - mUpgradeDialogButtonOffset[0];
        mLayoutParams.topMargin = l[1] - mUpgradeDialogButtonOffset[1];
        setX(mLayoutParams.leftMargin);
        setY(mLayoutParams.topMargin);
        setTranslationX(0);
        setTranslationY(0);
        super.setLayoutParams(mLayoutParams);
        setVisibilityInTouchMode(View.VISIBLE);
    }

    /**
     * Afterwards, neither moveAppFocus's end listener nor finishAnimation will reveal the frame.
     */
    public void clearAnthorView(){
        mAnthorView = null;
    }

    /**
     * Moves position through View x and y, which are translation-based, while size goes through
     * the cached layout params. Both animate toward v plus settingOffset over 200 ms.
     */
    public synchronized void moveDesktopSettingFocus(View v) {
        View targetView = v;
        if (targetView == null) {
            return;
        }
        
        mMoveing = true;
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
        }
        int w = targetView.getWidth();
        int h = targetView.getHeight();
        int l[] = new int[2];
        targetView.getLocationInWindow(l);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", l[0] - settingOffset[0]);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", l[1] - settingOffset[1]);
        PropertyValuesHolder pvhW = PropertyValuesHolder.ofFloat("width", getWidth(), w + settingOffset[2]);
        PropertyValuesHolder pvhH = PropertyValuesHolder.ofFloat("height", getHeight(), h + settingOffset[3]);
        mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhW, pvhH, pvhX, pvhY);
        mObjectAnimator.setDuration(200);
        mObjectAnimator.addListener(this);
        mObjectAnimator.start();
    }

    /**
     * Snap counterpart of moveDesktopSettingFocus with the same settingOffset insets. It caches
     * the params the move method's size animation needs.
     */
    public void setDesktopSettingFocusAnthorView(View v) {
        View anthor = v;
        if (anthor == null) {
            return;
        }
        setBackgroundResource(R.drawable.focus_highlight);
        if (mObjectAnimator != null) {
            mObjectAnimator.end();
        }
        mAnthorView = v;
        mLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int w = anthor.getWidth();
        int h = anthor.getHeight();
        int l[] = new int[2];
        anthor.getLocationInWindow(l);
        mLayoutParams.width = w + settingOffset[2];
        mLayoutParams.height = h + settingOffset[3];
        mLayoutParams.leftMargin = l[0] - settingOffset[0];
        mLayoutParams.topMargin = l[1] - settingOffset[1];
        setX(mLayoutParams.leftMargin);
        setY(mLayoutParams.topMargin);
        setTranslationX(0);
        setTranslationY(0);
        super.setLayoutParams(mLayoutParams);
        setVisibility(View.VISIBLE);
    }

    /**
     * Snap counterpart of moveSettingButton, using the desktopSetting insets and the icon
     * background.
     */
    public void setSettingButton(View v) {
        View anthor = v;
        if (anthor == null) {
            return;
        }
        setBackgroundResource(R.drawable.focus_highlight_icon);
        if (mObjectAnimator != null) {
            mObjectAnimator.end();
        }
        mAnthorView = v;
        mLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int w = anthor.getWidth();
        int h = anthor.getHeight();
        int l[] = new int[2];
        anthor.getLocationInWindow(l);
        mLayoutParams.width = w + desktopSetting[2];
        mLayoutParams.height = h + desktopSetting[3];
        mLayoutParams.leftMargin = l[0] - desktopSetting[0];
        mLayoutParams.topMargin = l[1] - desktopSetting[1];
        setX(mLayoutParams.leftMargin);
        setY(mLayoutParams.topMargin);
        setTranslationX(0);
        setTranslationY(0);
        super.setLayoutParams(mLayoutParams);
        setVisibility(View.VISIBLE);
    }

    /**
     * Animates toward v plus the desktopSetting insets: position through x and y, size through the
     * cached params. It sets mMoveing without consulting the queue.
     */
    public synchronized void moveSettingButton(View v) {
        View targetView = v;
        if (targetView == null) {
            return;
        }
        
        mMoveing = true;
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
        }
        int w = targetView.getWidth();
        int h = targetView.getHeight();
        int l[] = new int[2];
        targetView.getLocationInWindow(l);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", l[0] - desktopSetting[0]);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", l[1] - desktopSetting[1]);
        PropertyValuesHolder pvhW = PropertyValuesHolder.ofFloat("width", getWidth(), w + desktopSetting[2]);
        PropertyValuesHolder pvhH = PropertyValuesHolder.ofFloat("height", getHeight(), h + desktopSetting[3]);
        mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhW, pvhH, pvhX, pvhY);
        mObjectAnimator.setDuration(200);
        mObjectAnimator.addListener(this);
        mObjectAnimator.start();
    }

    /**
     * Symmetric insets: the size grows by twice each inset.
     */
    public void showAppMenuFocus() {
        offsetX = mAppMenuFocusOffset[0];
        offsetY = mAppMenuFocusOffset[1];
        offsetWidth = mAppMenuFocusOffset[0] * 2;
        offsetHeight = mAppMenuFocusOffset[1] * 2;
        setBackgroundResource(R.drawable.focus_highlight);
    }

    /**
     * Hiding also clears the anchor, so later end-of-animation checks will not reveal the frame.
     * The flag keeps the desktop placements drawing nothing until it is enabled again.
     */
    public void enableFocusVisible(boolean isVisible) {
        this.isFocusVisible = isVisible;
        if (isVisible) {
            setBackgroundResource(R.drawable.focus_highlight_icon);
        } else {
            mAnthorView = null;
            setBackgroundResource(0);
        }
    }

    /**
     * Unlike enableFocusVisible(false), this leaves isFocusVisible set, so the next desktop
     * placement restores the icon background.
     */
    public void tempHideFocus(){
        mAnthorView = null;
        setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Zero insets make the frame exactly the anchor's bounds.
     */
    public void showFolderNameFocus(){
        offsetX = 0;
        offsetY = 0;
        offsetWidth = 0;
        offsetHeight = 0;
        setBackgroundResource(2130837691);
    }
}
