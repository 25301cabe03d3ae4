package com.renmetor.launcher.memoryclean;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView used for each process page; the overrides only call super.
 */
public class NewGridView extends GridView{
    /**
     * 构造函数
     * 
     * @param context
     *            Context 控件上下文
     * @param attrs
     *            AttributeSet 控件属性集
     * @param defStyle
     *            int 控件样式ID
     */
	public NewGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NewGridView(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     * 
     * @param context
     *            Context 控件上下文
     * @param attrs
     *            AttributeSet 控件属性集
     */
    public NewGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }
	
	@Override
	protected void onAttachedToWindow() {
	    super.onAttachedToWindow();
	}
	
	
	@Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
}
