/*
 * Switcher built from the desktop_select_switcher layout that moves the window's shared FocusView
 * highlight onto itself when it gains focus. Losing focus changes nothing here.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.renmetor.gems.R;

public class DesktopSelectSwitcher extends QSPSwitcher {

	public DesktopSelectSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context, attrs, R.layout.desktop_select_switcher);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Looked up from the root on each focus change, so the window must contain qsp_focus_view
		// whenever focus is gained.
		final FocusView focusView = (FocusView) getRootView().findViewById(R.id.qsp_focus_view);
		if(gainFocus){
			if(focusView.isShown()){
				focusView.moveDesktopSettingFocus(this);
			}else{
				// A hidden highlight is shown 500 ms later and only if this view is still on
				// screen, so a switcher hidden in the meantime does not claim it.
				postDelayed(new Runnable() {
					public void run() {
						if(isShown()){
							focusView.showUpgradeFocusView();
							focusView.setDesktopSettingFocusAnthorView(DesktopSelectSwitcher.this);
						}
					}
				}, 500);
			}
		}
		
	}

}
