/*
 * Lays out BasedPagedViewIcon children on a grid using each icon's own cell position and span,
 * with cell sizes taken from resources. Its measured size comes from the column and row counts and
 * the offsets, whatever specs the parent passes in. setCellCountX and setFolderOffset change the
 * grid without requesting a new layout.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renmetor.gems.R;
import com.altetro.alibs.debug.Logx;

public class PagedCellLayoutChildren extends ViewGroup {

	/**
	 * The row count is fixed at 3; only the column count can be set, through setCellCountX.
	 */
	private int mRowCount = 3;
	private int mColumnCount = 10;

	private int mCellWidth;
	private int mCellHeight;
	private int mTopOffset;
	private int mLayoutWidthOffset;
	/**顶部预览文件夹标题所占的偏移*/
	private int mFolderOffset;

	public PagedCellLayoutChildren(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources r = context.getResources();

		mCellWidth = (int) r.getDimension(R.dimen.paged_cell_width);
		mCellHeight = (int) r.getDimension(R.dimen.paged_cell_height);
		mTopOffset = (int) r.getDimension(R.dimen.cell_layout_children_top_offset);
		mLayoutWidthOffset = (int) r.getDimension(R.dimen.cell_layout_children_width_offset);
		setDrawingCacheEnabled(false);
	}

	@Override
	protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {

		int childWidthMeasureSpec = MeasureSpec.EXACTLY;
		int childHeightMeasureSpec = MeasureSpec.EXACTLY;

		int count = getChildCount();
		for (int j = 0; j < count; j++) {
			View child = getChildAt(j);
			child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}

		// Example: 10 columns, cell width 100 and width offset 20 give 10 * 100 + 2 * 20 = 1040
		// pixels; the height adds the top, width and folder offsets to three rows.
		int measuredWidth = mColumnCount * mCellWidth + mLayoutWidthOffset * 2;
		int measuredHeight = (mRowCount * mCellHeight) + mTopOffset + mLayoutWidthOffset + mFolderOffset;
		Logx.d("PagedCellLayoutChildren", "cell layout width = "
				+ measuredWidth + ";height = " + measuredHeight);

		this.setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

		for (int j = 0; j < count; j++) {
			// Every child must be a BasedPagedViewIcon, or this cast throws.
			BasedPagedViewIcon child = (BasedPagedViewIcon) getChildAt(j);
			int cellTopOffset = mTopOffset;
			int fixWidth = 0;
			int cellBottomOffset = 0;
			// Icons with isSpecial == 1 start at the cell top without mTopOffset and end
			// mLayoutWidthOffset lower, since their bottom edge adds it. fixWidth is 0, so an icon
			// at cellX 2 with span 1, cell width 100 and offset 20 spans x 220 to 320.
			if (1 == child.isSpecial) {
				cellTopOffset = 0;
				cellBottomOffset = mLayoutWidthOffset;
			}
			child.layout(child.mCellX * mCellWidth - fixWidth + mLayoutWidthOffset,
				child.mCellY* mCellHeight + cellTopOffset + mFolderOffset,
				(child.mCellX + child.mSpanX) * mCellWidth + fixWidth + mLayoutWidthOffset,
				(child.mCellY + child.mSpanY) * mCellHeight + mTopOffset + cellBottomOffset + mFolderOffset);

			Logx.d("PagedCellLayoutChildren", "child.mCellX * mCellWidth = "
					+ (child.mCellX * mCellWidth) + ";child.mCellY * mCellHeight = "
					+ (child.mCellY * mCellHeight)
					+ ";(child.mCellX + child.mSpanX) * mCellWidth"
					+ ((child.mCellX + child.mSpanX) * mCellWidth)
					+ ";(child.mCellY + child.mSpanY)"
					+ ((child.mCellY + child.mSpanY) * mCellHeight));
		}
	}

	void addAppItem(BasedPagedViewIcon child) {
		super.addView(child);
	}

	public void setCellCountX(int countX) {
		mColumnCount = countX;
	}

	public void setFolderOffset(int height) {
		mFolderOffset = height;
	}

}
