/*
 * Hosts a PagedCellLayoutChildren grid of app icons, inflated from paged_view_cell_layout and
 * centered, together with five reflection images. Adding icons, counting them, looking them up,
 * and setting the column count and folder offset all pass straight through to the grid. onMeasure
 * takes the size the parent offers and falls back to 500 pixels when no size is given. onLayout
 * lets FrameLayout place every child and then repositions the visible reflection images in a row;
 * hideReflection sets all five to GONE so that step skips them.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renmetor.gems.R;
import com.altetro.alibs.debug.Logx;

public class PagedCellLayout extends FrameLayout {

    private Context mContext;

    private PagedCellLayoutChildren mCellLayoutChildren;

    private int mMaxAppCellCountX = 10;
    private int mMaxAppCellCountY = 3;

    private ImageView mImage1;
    private ImageView mImage2;
    private ImageView mImage3;
    private ImageView mImage4;
    private ImageView mImage5;

    public PagedCellLayout(Context context) {
        this(context, null);
    }

    public PagedCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        init();
    }

    private void init() {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.paged_view_cell_layout, this);
        mCellLayoutChildren = (PagedCellLayoutChildren) findViewById(R.id.cell_layout_children);
        LayoutParams childParams = (LayoutParams) mCellLayoutChildren.getLayoutParams();
        childParams.gravity = Gravity.CENTER;
        mCellLayoutChildren.setLayoutParams(childParams);

        setDrawingCacheEnabled(false);

        mImage1 = (ImageView) findViewById(R.id.reflect_image1);
        mImage2 = (ImageView) findViewById(R.id.reflect_image2);
        mImage3 = (ImageView) findViewById(R.id.reflect_image3);
        mImage4 = (ImageView) findViewById(R.id.reflect_image4);
        mImage5 = (ImageView) findViewById(R.id.reflect_image5);

    }

    public void addAppItem(BasedPagedViewIcon child) {
        mCellLayoutChildren.addAppItem(child);
    }

    protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
        int childCount = getChildCount();

        // The mode constants are passed as whole specs, i.e. with size zero;
        // PagedCellLayoutChildren.onMeasure ignores its specs and derives its size from its cell
        // counts.
        for (int j = 0; j < childCount; j++) {
            View child = this.getChildAt(j);
            if (child instanceof PagedCellLayoutChildren) {
                child.measure(MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
            }else{
                child.measure(MeasureSpec.AT_MOST, MeasureSpec.AT_MOST);
            }
        }

        // This layout's own size comes only from its specs, never from the children's measured
        // sizes.
        int measuredHeight = measureHeight(hMeasureSpec);
        int measuredWidth = measureWidth(wMeasureSpec);
        Logx.d("PagedCellLayout", "PageContainer.onMeasure() "
                + "------ measuredWidth = " + measuredWidth + ";measuredHeight = "
                + measuredHeight);

        this.setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measureHeight(int hMeasureSpec) {
        int specMode = MeasureSpec.getMode(hMeasureSpec);
        int specSize = MeasureSpec.getSize(hMeasureSpec);
        // 500 is returned only for UNSPECIFIED, because AT_MOST and EXACTLY both return the spec
        // size.
        int result = 500;
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    private int measureWidth(int wMeasureSpec) {
        int specMode = MeasureSpec.getMode(wMeasureSpec);
        int specSize = MeasureSpec.getSize(wMeasureSpec);
        int result = 500;
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }

        return result;
    }

    public int getItemCount() {
        return mCellLayoutChildren.getChildCount();
    }

    public View getChildInCell(int cellIndex){
        return mCellLayoutChildren.getChildAt(cellIndex);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The default FrameLayout pass places all children first; the reflection images shown
        // below are then laid out again, overriding their positions.
        super.onLayout(changed, l, t, r, b);

        /**载入reflectImage使用的资源*/
        int reflectIconTotalWidth = (int) mContext.getResources().getDimension(
            R.dimen.paged_view_reflect_total_width);
        int reflectIconWidth = (int) mContext.getResources().getDimension(
            R.dimen.paged_view_reflect_width);
        int reflectIconHeight = (int) mContext.getResources().getDimension(
            R.dimen.paged_view_reflect_height);
        int reflectIconTop = (int) mContext.getResources().getDimension(
            R.dimen.paged_view_reflect_margin_top);
        int reflectIconLeft = 0;

        int itemMarginWidth = (int) mContext.getResources().getDimension(
            R.dimen.paged_view_icon_margin_width);
        int itemMarginHeight = (int) mContext.getResources().getDimension(
            R.dimen.paged_view_icon_margin_height);

        int itemGap = (int) mContext.getResources().getDimension(
            R.dimen.paged_view_icon_gap);

        // Each visible image gets reflectIconWidth by reflectIconHeight at reflectIconTop, placed
        // after the previous one plus itemGap. The left margin is applied only when mImage1 is
        // shown; otherwise the next visible image starts at x 0. Example: margin 30, width 100 and
        // gap 20 put the first three at x 30, 150 and 270.
        int bottom = reflectIconTop + reflectIconHeight;

        // isShown is false when this layout itself is not visible, and then no image is
        // repositioned.
        if (mImage1.isShown()) {

            reflectIconLeft = (int) mContext.getResources().getDimension(
                R.dimen.paged_view_reflect_margin_left);

            mImage1.layout(reflectIconLeft, reflectIconTop, reflectIconLeft
                    + reflectIconWidth, bottom);
            reflectIconLeft += reflectIconWidth + itemGap;
        }
        if (mImage2.isShown()) {
            mImage2.layout(reflectIconLeft, reflectIconTop, reflectIconLeft
                    + reflectIconWidth, bottom);
            reflectIconLeft += reflectIconWidth + itemGap;
        }
        if (mImage3.isShown()) {
            mImage3.layout(reflectIconLeft, reflectIconTop, reflectIconLeft
                    + reflectIconWidth, bottom);
            reflectIconLeft += reflectIconWidth + itemGap;
        }
        if (mImage4.isShown()) {
            mImage4.layout(reflectIconLeft, reflectIconTop, reflectIconLeft
                    + reflectIconWidth, bottom);
            reflectIconLeft += reflectIconWidth + itemGap;
        }
        if (mImage5.isShown()) {
            mImage5.layout(reflectIconLeft, reflectIconTop, reflectIconLeft
                    + reflectIconWidth, bottom);
        }
    }

    public void setCellCountX(int countX){
        this.mCellLayoutChildren.setCellCountX(countX);
    }

    /**
     * Neither setter requests a layout, so the new value takes effect on the next measure and
     * layout pass.
     */
    public void setFolderOffset(int height){
        this.mCellLayoutChildren.setFolderOffset(height);
    }

    public void hideReflection() {
        mImage1.setVisibility(View.GONE);
        mImage2.setVisibility(View.GONE);
        mImage3.setVisibility(View.GONE);
        mImage4.setVisibility(View.GONE);
        mImage5.setVisibility(View.GONE);
    }
}
