/*
 * Title button built on an image-and-text button whose mNormalImage and mFocusImage come from the
 * superclass. When both images are null it hides the icon and removes the text padding; otherwise
 * it shows the icon and pads the text by 16 on the left. On focus change it swaps the icon between
 * the two drawables before the superclass handles the event.
 */
package com.letv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.R;

public class LetvTitleButton extends LetvImgTextButton {
	private Context mContext;

	public LetvTitleButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	@Override
	protected void setImgTextDisplay() {
		TextView text = (TextView)findViewById(R.id.title);
		ImageView iv = (ImageView)findViewById(R.id.image);
		// Expects the title's parent to be a LinearLayout, or the cast throws.
		LinearLayout layout = (LinearLayout)text.getParent();

		if ((mNormalImage == null) && (mFocusImage == null)) {
			layout.setGravity(Gravity.CENTER);
			iv.setVisibility(View.GONE);
			text.setPadding(0, 0, 0, 0);
		} else {
			layout.setGravity(Gravity.CENTER);
			iv.setVisibility(View.VISIBLE);
			// setPadding takes pixels, so the 16 gap does not scale with screen density.
			text.setPadding(16, 0, 0, 0);
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		ImageView iv = (ImageView)findViewById(R.id.image);

		if (gainFocus) {
			// A null focus image clears the icon while focused.
			iv.setImageDrawable(mFocusImage);
		} else {
			iv.setImageDrawable(mNormalImage);
		}

		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
}
