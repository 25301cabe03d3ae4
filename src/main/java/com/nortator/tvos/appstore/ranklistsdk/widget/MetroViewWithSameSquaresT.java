/*
 * Lays out column × row identical tiles from one layout, in a grid of fixed cell size and margins.
 * Each constructor stores the sizes, then calls addChildView, which reads those fields to build
 * the tiles and give them consecutive ids. onMeasure takes its size either from the parent or from
 * the grid formulas in getWidth and getHeight. onLayout then places each tile in its cell, centred
 * on the cell even when the tile is larger than it. Tiles fill the grid column by column by
 * default, or row by row in horizontal order.
 */
package com.nortator.tvos.appstore.ranklistsdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.widget.RelativeLayout;

/**
 *  多个相同大小的方形Item排成一个整体
 */
public class MetroViewWithSameSquaresT extends MetroView {

    /**水平排列**/
    public static final int ORDER_ORIENTATION_HORIZONTAL = 1;
    /**垂直排列**/
    public static final int ORDER_ORIENTATION_VERTICAL = 0;

    /**
     * column × row gives the tile count. A negative product makes the array allocation throw, and
     * zero builds no tiles.
     */
    private int column;
    private int row;

    private int childViewWidth;
    private int childViewHeight;
    private int childViewHornMargin;
    private int childViewVerMargin;
    /**
     * Added once to every tile's top, and added row times into the measured height.
     */
    private int marginToParent;

    /**
     * When true the view takes the parent's measure; otherwise its size comes from the grid
     * formulas.
     */
    private boolean isMatchParent = false;
    private int orderOrientation = ORDER_ORIENTATION_VERTICAL;

    public MetroViewWithSameSquaresT(Context context, int layoutId, int childViewWidth, int childViewHeight, int childViewHornMargin,
            int childViewVerMargin, int marginToParent, int column, int row, float foucsZoominOutAnimRate) {
        super(context);
        this.childViewWidth = childViewWidth;
        this.childViewHeight = childViewHeight;
        this.childViewHornMargin = childViewHornMargin;
        this.childViewVerMargin = childViewVerMargin;
        this.marginToParent = marginToParent;
        this.column = column;
        this.row = row;

        // Must run after the field assignments above, because addChildView reads column, row and
        // the child sizes.
        addChildView(context, layoutId, foucsZoominOutAnimRate);
    }

    public MetroViewWithSameSquaresT(Context context, int layoutId, int childViewWidth, int childViewHeight, int childViewHornMargin,
            int childViewVerMargin, int marginToParent, int column, int row, boolean isMatchParent, final float foucsZoominOutAnimRate,
            boolean shadow) {
        super(context);
        this.isMatchParent = isMatchParent;
        this.childViewWidth = childViewWidth;
        this.childViewHeight = childViewHeight;
        this.childViewHornMargin = childViewHornMargin;
        this.childViewVerMargin = childViewVerMargin;
        this.marginToParent = marginToParent;
        this.column = column;
        this.row = row;
        // Set before the tiles are built so getSquareItemView picks the matching container layout.
        this.shadow = shadow;

        addChildView(context, layoutId, foucsZoominOutAnimRate);
    }

    public MetroViewWithSameSquaresT(Context context, int layoutId, int childViewWidth, int childViewHeight, int childViewHornMargin,
            int childViewVerMargin, int marginToParent, int column, int row, boolean isMatchParent, boolean shadow,
            final float foucsZoominOutAnimRate) {
        super(context);
        this.isMatchParent = isMatchParent;
        this.childViewWidth = childViewWidth;
        this.childViewHeight = childViewHeight;
        this.childViewHornMargin = childViewHornMargin;
        this.childViewVerMargin = childViewVerMargin;
        this.marginToParent = marginToParent;
        this.column = column;
        this.row = row;

        // Here the shadow flag becomes the caption argument, so it only decides whether focus adds
        // the shadow background. The container layout still follows the shadow field, which keeps
        // its default of true.
        addChildView(context, layoutId, shadow, foucsZoominOutAnimRate);
    }

    public MetroViewWithSameSquaresT(boolean foreverShadow, Context context, int layoutId, int childViewWidth, int childViewHeight,
            int childViewHornMargin, int childViewVerMargin, int marginToParent, int column, int row, boolean isMatchParent,
            final float foucsZoominOutAnimRate) {
        super(context);
        this.isMatchParent = isMatchParent;
        this.childViewWidth = childViewWidth;
        this.childViewHeight = childViewHeight;
        this.childViewHornMargin = childViewHornMargin;
        this.childViewVerMargin = childViewVerMargin;
        this.marginToParent = marginToParent;
        this.column = column;
        this.row = row;

        // Set before building so each tile starts with the shadow background. The same flag is
        // also passed as caption.
        this.foreverShadow = foreverShadow;
        addChildView(context, layoutId, foreverShadow, foucsZoominOutAnimRate);
    }

    /**
     * addChildView
     * @param context                    context
     * @param layoutId                   layoutId
     * @param foucsZoominOutAnimRate    zoominOut
     */
    public void addChildView(Context context, final int layoutId, final float foucsZoominOutAnimRate) {
        int childviewCount = column * row;
        // Replaces the array with one tile per cell. For example, 3 columns × 2 rows gives 6
        // tiles.
        childLayouts = new RelativeLayout[childviewCount];
        for(int i = 0; i < childviewCount; i++) {
            RelativeLayout squareItemView = getSquareItemView(context, i, layoutId, childViewWidth, childViewHeight, foucsZoominOutAnimRate);
            // Ids run from METRO_VIEW_BASE_ID to METRO_VIEW_BASE_ID + count − 1, so a tile can be
            // found by its index.
            squareItemView.setId(METRO_VIEW_BASE_ID + i);
            childLayouts[i] = squareItemView;
            addView(squareItemView);
        }
    }

    /**
     * addChildView
     * @param context                    context
     * @param layoutId                   layoutId
     * @param foucsZoominOutAnimRate    zoominOut
     */
    public void addChildView(Context context, final int layoutId, boolean shadow, final float foucsZoominOutAnimRate) {
        int childviewCount = column * row;
        childLayouts = new RelativeLayout[childviewCount];
        for(int i = 0; i < childviewCount; i++) {
            RelativeLayout squareItemView = getSquareItemView(context, i, layoutId, childViewWidth, childViewHeight, foucsZoominOutAnimRate,
                    shadow);
            squareItemView.setId(METRO_VIEW_BASE_ID + i);
            childLayouts[i] = squareItemView;
            addView(squareItemView);
        }
    }

    /**
     * 获得高
     */
    public int getHeight(int childViewHeight, int marginToParent, int childViewVerMargin) {
        // For example, 2 rows of 300 with a margin of 20 and marginToParent 10 give 600 + 20 + 20
        // = 640.
        int height = row * childViewHeight + (row - 1) * childViewVerMargin + row * marginToParent;
        return height;
    }

    public int getOrderOrientation() {
        return orderOrientation;
    }

    /**
     * 获得宽
     */
    public int getWidth(int childViewWidth, int childViewHornMargin) {
        // For example, 3 columns of 200 with a margin of 20 give 600 + 40 = 640.
        int width = column * childViewWidth + (column - 1) * childViewHornMargin;
        return width;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // FrameLayout places the children first, and the loop below then moves each tile to its
        // grid cell.
        super.onLayout(changed, l, t, r, b);

        int childviewCount = childLayouts.length;

        Rect childRect = new Rect();

        int columnCount = column;

        // Centres the grid horizontally. When isMatchParent is false, the measured width equals
        // the grid width and this is 0.
        int leftPadding = (getMeasuredWidth() - (childViewWidth * columnCount + childViewHornMargin * (columnCount - 1))) / 2;
        for(int i = 0; i < childviewCount; i++) {
            // 计算childview的行和列数
            int measureWidth = childLayouts[i].getMeasuredWidth();
            int measureHeight = childLayouts[i].getMeasuredHeight();

            int rowIndex;// 所在行
            int columnIndex;// 所在列

            // 垂直排列时按列依次填充，否则按行依次填充
            if(orderOrientation == ORDER_ORIENTATION_VERTICAL) {
                // Vertical order fills down each column. With 2 rows, i = 3 goes to row 1, column
                // 1. Horizontal order with 3 columns puts i = 4 at row 1, column 1.
                rowIndex = (i) % row;
                columnIndex = (i) / row;
            } else {
                rowIndex = (i) / column;
                columnIndex = (i) % column;
            }

            // Shifts a tile that is wider than its cell left by half the overflow so it stays
            // centred. A measured width of 240 in a 200 cell moves it 20 px left.
            childRect.left = (columnIndex) * (childViewWidth + childViewHornMargin) + leftPadding - (measureWidth - childViewWidth) / 2;
            // Centres vertically in the same way, then offsets every tile down by marginToParent.
            childRect.top = (rowIndex) * (childViewHeight + childViewVerMargin) - (measureHeight - childViewHeight) / 2 + marginToParent;
            childRect.right = childRect.left + measureWidth;
            childRect.bottom = childRect.top + measureHeight;

            childLayouts[i].layout(childRect.left, childRect.top, childRect.right, childRect.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if(isMatchParent) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // super.onMeasure still runs so the tiles are measured, because onLayout reads their
            // measured sizes. After that, the view's own size is replaced.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getWidth(childViewWidth, childViewHornMargin),
                    getHeight(childViewHeight, marginToParent, childViewVerMargin));
        }
    }

    public void setOrderOrientation(int orderOrientation) {
        // Only 0 (vertical) and 1 (horizontal) are accepted. The new order takes effect at the
        // next layout pass.
        if((orderOrientation > 1 || orderOrientation < 0)) {
            throw new IllegalArgumentException("这他蜡笔的是蛋啊 不支持！！！");
        }
        this.orderOrientation = orderOrientation;
    }
}
