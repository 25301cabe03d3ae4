/*
 * Shows a snapshot of a moving app icon with up, down, left and right arrows around it, and
 * animates that overlay as the icon moves. setupIndicator copies the target view's drawing cache
 * into the center image. It then calls computeLocation to place the overlay over the view and
 * reset its translation and scale. updateIndicatorArrow hides the arrows for directions blocked by
 * the row or page edges, and callers can check isArrowShown and isAnimationRunning before starting
 * the next 300 ms move, folder or scale animation.
 */
package com.renmetor.launcher.widget;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renmetor.gems.R;
import com.renmetor.launcher.util.MoveController;

public class MoveIndicator extends RelativeLayout implements Animator.AnimatorListener {

    private Context mContext;
    private ImageView mArrowUp;
    private ImageView mArrowDown;
    private ImageView mArrowLeft;
    private ImageView mArrowRight;
    private ImageView mCenterView;

    /**
     * Set true in onAnimationStart and false on end or cancel, so it reflects the last callback
     * from any animator that registered this object as its listener, including the center image's
     * animator in scaleAnimation.
     */
    private boolean isAnimationRunning = false;

    public MoveIndicator(Context context) {
        super(context);
        init();
    }

    public MoveIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoveIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public boolean isAnimationRunning(){
        return isAnimationRunning;
    }

    private void init() {
        mContext = getContext();
        // Inflates move_indicator into this layout so the five lookups below find its children.
        inflate(mContext, R.layout.move_indicator, this);

        mArrowDown = (ImageView) findViewById(R.id.app_move_arrow_down);
        mArrowUp = (ImageView) findViewById(R.id.app_move_arrow_up);
        mArrowLeft = (ImageView) findViewById(R.id.app_move_arrow_left);
        mArrowRight = (ImageView) findViewById(R.id.app_move_arrow_right);
        mCenterView = (ImageView) findViewById(R.id.app_move_center);
    }

    /**
     *  设置move目标View
     * @param v
     * @return
     */
    public MoveIndicator setupIndicator(View v) {
        // Enabling the cache lets getDrawingCache return v's current appearance; createBitmap
        // derives the displayed bitmap from it before caching is switched off again.
        v.setDrawingCacheEnabled(true);
        Bitmap drawingBitmap = v.getDrawingCache();
        Bitmap drawableBitmap = Bitmap.createBitmap(drawingBitmap);
        mCenterView.setImageBitmap(drawableBitmap);
        v.setDrawingCacheEnabled(false);
        
        // Re-anchors the overlay on v and clears earlier animation offsets and scales, so each new
        // target starts from a neutral state.
        computeLocation(v);
        return this;
    }
    
    /**
     *  根据当前页面和移动选中的icon更新arrow显示/隐藏
     * @param pagedView
     * @param item
     * @return
     */
    public MoveIndicator updateIndicatorArrow(VerticalPagedView pagedView, PagedViewIcon item) {
        // itemIndex is the item's position among the current page's children, and each row holds
        // lineItemNum = maxAppCellCountX / 2 items. maxAppCellCountX must be at least 2, because a
        // row width of zero makes the modulo below throw. Example: 10 gives 5 per row; with 12
        // items on the last page, index 10 loses LEFT (10 % 5 == 0) and DOWN (12 - 10 = 2 < 6),
        // and index 11 loses RIGHT as the last item.
        int pageCount = pagedView.getPageCount();
        int pageIndex = pagedView.getCurrentPage();
        ViewGroup page = pagedView.getAppsCustomizePage(pageIndex);
        int itemCount = page.getChildCount();
        int itemIndex = page.indexOfChild(item);
        
        int lineItemNum = pagedView.getMaxAppCellCountX() / 2;
        
        boolean isInfolder = (pagedView instanceof FolderPagedView);
        
        // Everything is made visible first so that only the directions blocked for this item stay
        // hidden from a previous call.
        showAllArrow();
        
        if (itemIndex % lineItemNum == 0) {
            hideArrow(MoveController.Direct.LEFT);
        }

        if (itemIndex % lineItemNum == lineItemNum - 1 || itemIndex == itemCount - 1) {
            hideArrow(MoveController.Direct.RIGHT);
        }
        
        // UP is blocked only in the first row of page 0 outside a folder; inside a FolderPagedView
        // the first row keeps its UP arrow.
        if (itemIndex < lineItemNum && pageIndex == 0 && !isInfolder) {
            hideArrow(MoveController.Direct.UP);
        }
        
        // DOWN is hidden on the last page when no item exists a full row below, i.e. itemIndex +
        // lineItemNum >= itemCount.
        if (pageIndex == pageCount - 1 && itemCount - itemIndex < lineItemNum + 1) {
            hideArrow(MoveController.Direct.DOWN);
        }
        return this;
    }
    
    /**
     * 显示所有箭头
     */
    public void showAllArrow() {
        mArrowDown.setVisibility(View.VISIBLE);
        mArrowUp.setVisibility(View.VISIBLE);
        mArrowLeft.setVisibility(View.VISIBLE);
        mArrowRight.setVisibility(View.VISIBLE);
    }
    
    /**
     * 显示箭头
     * @param direct
     * @return
     */
    public MoveIndicator showArrow(MoveController.Direct direct) {
        // Any Direct value other than the four named ones shows every arrow.
        switch (direct) {
        case UP:
            mArrowUp.setVisibility(View.VISIBLE);
            break;
        case DOWN:
            mArrowDown.setVisibility(View.VISIBLE);
            break;
        case LEFT:
            mArrowLeft.setVisibility(View.VISIBLE);
            break;
        case RIGHT:
            mArrowRight.setVisibility(View.VISIBLE);
            break;
        default:
            mArrowUp.setVisibility(View.VISIBLE);
            mArrowDown.setVisibility(View.VISIBLE);
            mArrowLeft.setVisibility(View.VISIBLE);
            mArrowRight.setVisibility(View.VISIBLE);
            break;
        }
        return this;

    }
    /**
     *  隐藏指定方向的arrow
     * @param direct
     * @return
     */
    public MoveIndicator hideArrow(MoveController.Direct direct) {
        // INVISIBLE rather than GONE keeps each arrow's space in the RelativeLayout, so the center
        // image does not shift when arrows hide.
        switch (direct) {
        case UP:
            mArrowUp.setVisibility(View.INVISIBLE);
            break;
        case DOWN:
            mArrowDown.setVisibility(View.INVISIBLE);
            break;
        case LEFT:
            mArrowLeft.setVisibility(View.INVISIBLE);
            break;
        case RIGHT:
            mArrowRight.setVisibility(View.INVISIBLE);
            break;
        default:
            mArrowUp.setVisibility(View.INVISIBLE);
            mArrowDown.setVisibility(View.INVISIBLE);
            mArrowLeft.setVisibility(View.INVISIBLE);
            mArrowRight.setVisibility(View.INVISIBLE);
            break;
        }
        return this;
    }

    /**
     * 判断指定的方向的arrow是否显示
     * @param directType
     * @return
     */
    public boolean isArrowShown(MoveController.Direct directType){
        // isShown is also false when this overlay or an ancestor is not visible, so after hide()
        // every direction reports false; other Direct values always give false.
        boolean result = false;
        switch (directType){
            case UP:
                result = mArrowUp.isShown();
                break;
            case DOWN:
                result = mArrowDown.isShown();
                break;
            case LEFT:
                result = mArrowLeft.isShown();
                break;
            case RIGHT:
                result = mArrowRight.isShown();
                break;
            default:

                break;
        }
        return result;
    }

    /**
     *  发起向指定方向移动操作的动画
     * @param item
     * @param direct
     */
    public void move(View item, MoveController.Direct direct, boolean isBack) {
        // One step is a cell plus its padding on both sides; the (int) casts truncate the pixel
        // sizes. Example: cell width 100 and padding 10 make a RIGHT move of 120 pixels.
        int itemHeight = (int) getContext().getResources().getDimension(
                R.dimen.apps_customize_cell_height);
        int itemWidth = (int) getContext().getResources().getDimension(
                R.dimen.apps_customize_cell_width);
        
        int cellBorderPaddingX = (int) getContext().getResources().getDimension(
                R.dimen.apps_paged_cell_width_padding);
        
        int cellBorderPaddingY = (int) getContext().getResources().getDimension(
                R.dimen.apps_paged_cell_height_padding);
        
        int distanceX = 0;
        int distanceY = 0;
        switch (direct) {
        case UP:
            distanceY = -itemHeight - cellBorderPaddingY*2;
            break;
        case DOWN:
            distanceY = itemHeight + cellBorderPaddingY*2;
            break;
        case LEFT:
            distanceX = -itemWidth - cellBorderPaddingX * 2;
            break;
        case RIGHT:
            distanceX = itemWidth + cellBorderPaddingX * 2;
            break;
        default:
            break;
        }

        ViewPropertyAnimator vpa = this.animate();
        // Registering this object makes the move toggle isAnimationRunning.
        vpa.setListener(this);

        // In move-into-folder mode the center image shrinks to 0.6 while the overlay moves, and
        // returns to 1 when isBack is set.
        if (MoveController.getMoveController().getMode() == MoveController.Mode.MODE_MOVE_INTO_FOLDER) {
            // 移入文件夹模式下对中间图标进行缩放动画
            ViewPropertyAnimator viewAnimator_center = mCenterView.animate();
            if (isBack) {
                viewAnimator_center.scaleX(1f);
                viewAnimator_center.scaleY(1f);
            } else {
                viewAnimator_center.scaleX(0.6f);
                viewAnimator_center.scaleY(0.6f);
            }
            viewAnimator_center.setDuration(300);
            viewAnimator_center.start();
        }

        // xBy and yBy animate relative to the current position, so successive moves add up from
        // wherever the previous animation left the overlay.
        vpa.yBy(distanceY);
        vpa.xBy(distanceX);

        vpa.setDuration(300);
        vpa.start();
    }


    /**
     * 向文件夹图标移动的动画效果
     * @param item
     * @param folderIcon
     * @param isInFolder
     */
    public void moveToFolder(View item, View folderIcon, boolean isInFolder) {

        // Both positions are in window coordinates, so their difference is the distance from item
        // to folderIcon.
        int[] vLocation = new int[2];
        int[] fLocation = new int[2];

        item.getLocationInWindow(vLocation);
        folderIcon.getLocationInWindow(fLocation);

        ViewPropertyAnimator vpa = this.animate();
        vpa.setListener(this);

        // translationX/Y set absolute offsets from the layout position computeLocation assigned,
        // unlike move's relative steps. In a folder the target is minus the item's window
        // position; otherwise the overlay travels by the item-to-folder delta while shrinking to
        // scale 0.
        if (isInFolder) {
            vpa.translationX(-vLocation[0]);
            vpa.translationY(-vLocation[1]);
        } else {
            vpa.translationX(fLocation[0]-vLocation[0]);
            vpa.translationY(fLocation[1]-vLocation[1]);
        }
        vpa.scaleX(0);
        vpa.scaleY(0);

        vpa.setDuration(300);
        vpa.start();

    }
    
    /**
     *  对中间的图标发起缩放动画
     * @param scale
     */
    public void scaleAnimation(float scale) {
        
        // Scales only the center image, but still reports to this listener so isAnimationRunning
        // covers it.
        ViewPropertyAnimator vpa = mCenterView.animate();
        vpa.setListener(this);
        
        vpa.scaleX(scale);
        vpa.scaleY(scale);
        
        vpa.setDuration(300);
        vpa.start();
    }

    /**
     *  向文件夹名称移动的动画效果
     * @param item
     * @param isUp
     */
    public void moveToFolderName(View item, boolean isUp) {
        
        // Going up shifts x by folderNameWidth minus the item's window x and y by
        // -folderNameHeight, shrinking to 0.36. Going down negates both shifts and restores scale
        // 1. Example: width 300 and item x 100 give +200 up and -200 down, so the down move
        // reverses the up move only while the item's window x is unchanged.
        float folderNameWidth = getResources().getDimension(
                R.dimen.apps_customize_paged_folder_name_width);
        
        float folderNameHeight = getResources().getDimension(
                R.dimen.apps_customize_paged_folder_name_height);
        
        int position[] = new int[2];
        item.getLocationInWindow(position);
        
        float folderNameX = folderNameWidth - position[0];
        float folderNameY = -folderNameHeight;
        
        if (!isUp) {
            folderNameX = -folderNameX;
            folderNameY = -folderNameY;
        }
        
        ViewPropertyAnimator vpa = this.animate();
        vpa.setListener(this);
        
        if (isUp) {
            vpa.scaleX(0.36f);
            vpa.scaleY(0.36f);
        } else {
            vpa.scaleX(1f);
            vpa.scaleY(1f);
        }
        
        vpa.xBy(folderNameX);
        vpa.yBy(folderNameY);
        
        vpa.setDuration(300);
        vpa.start();
    }
    
    /**
     *  设置MoveIndexView左上角为目标view的坐标
     * @param v
     */
    public void computeLocation(View v) {
        // The parent must supply RelativeLayout.LayoutParams or this cast throws. The margins put
        // the overlay's top-left dim pixels above and left of v's window position to leave room
        // for the arrows. Example: v at (200, 150) with dim 40 gives leftMargin 160 and topMargin
        // 110.
        RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        int dim = (int) getResources().getDimension(R.dimen.move_indicator_width);
        
        int[] location = new int[2];
        v.getLocationInWindow(location);
        
        params.topMargin = location[1] - dim;
        params.leftMargin = location[0] - dim;
        // Translation is cleared so offsets from move or moveToFolder do not carry over to the new
        // anchor.
        setTranslationX(0);
        setTranslationY(0);
        setLayoutParams(params);
        // 更新所有view的初始尺寸
        setScaleX(1.0f);
        setScaleY(1.0f);
        mCenterView.setScaleX(1f);
        mCenterView.setScaleY(1f);
    }

    /**
     *  显示该view
     */
    public void show() {
        setVisibility(View.VISIBLE);
    }
    
    /**
     *  隐藏这个view
     */
    public void hide() {
        // GONE also removes the overlay from layout, and isArrowShown then reports false for every
        // direction.
        setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        isAnimationRunning = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        isAnimationRunning = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancelled animation never reaches onAnimationEnd, so the flag must be cleared here
        // too.
        isAnimationRunning = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        
    }
}
