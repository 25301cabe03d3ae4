/*
 * A back button whose title text is painted with a vertical gradient from white to a grey-blue.
 * The title TextView is looked up on the first measure pass. The gradient is built right after
 * that pass, because it needs the text's measured height. A title set before the lookup is kept in
 * the title field and applied by init.
 */
package com.nortator.tvos.appstore.ranklistsdk.widget;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortator.tvos.appstore.ranklistsdk.R;

/**
 * 自定义view，返回按钮
 */
public class BackButton extends LinearLayout {


    private TextView backbutton_title;

    private String title;

    public BackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 软件绘制，以便使用着色器
    }

    public void init() {
        backbutton_title = (TextView) findViewById(R.id.backbutton_title);
        setTitle(title);
    }

    /**
     * 在测量后获取到宽度高度，用以设置着色器，实现文字变色
     * （需注意创建过程的执行顺序）
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // isInit limits the shader to the first measure pass, so later title changes keep the
        // gradient sized to the original measured height.
        boolean isInit = false;
        if (backbutton_title == null) {
            init();
            isInit = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isInit) {
            backbutton_title.getPaint().setShader(new LinearGradient(0, 0, 0,
                    backbutton_title.getMeasuredHeight(),
                    0xffffffff, 0xff929eb4, Shader.TileMode.CLAMP));
        }
    }

    public void setTitle(int stringId) {
        setTitle(getContext().getString(stringId));
    }

    /**
     * Storing the title even when the TextView is not yet found lets init apply it later.
     * requestLayout triggers the measure pass that performs that lookup.
     */
    public void setTitle(String title) {
        if (backbutton_title != null) {
            backbutton_title.setText(title);
        }
        this.title = title;
        requestLayout();
    }
}
