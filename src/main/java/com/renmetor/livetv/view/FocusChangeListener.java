/*
 * Reacts to focus moving onto or off the settings menu's rows. The delete and delete-all rows swap
 * their label colour between the focus colour and white. Any view gaining focus gets the shared
 * FocusView highlight moved onto it, or, when the highlight is hidden, shown on it later.
 */
package com.renmetor.livetv.view;

import android.annotation.SuppressLint;
import android.view.View;

import com.renmetor.launcher.widget.FocusView;

@SuppressLint("ResourceAsColor")
class FocusChangeListener implements View.OnFocusChangeListener{
	final SettingView settingView;
	FocusChangeListener(SettingView view) {
		this.settingView = view;
	}
	 @Override
		public void onFocusChange(final View view, boolean hasFocus) {
		 final FocusView focusView  = (FocusView) settingView.getRootView().findViewById(R.id.focus_view);
		 if (view.getId() == R.id.define_delete) {
			if(hasFocus){
				settingView.mDeleteText.setTextColor(settingView.getResources().getColor(R.color.textfocus_color));
			}else{
				settingView.mDeleteText.setTextColor(settingView.getResources().getColor(R.color.textcolor_white));
			}
		}else if(view.getId() == R.id.define_delete_all ) {
			if(hasFocus){
				settingView.mDeleteAllText.setTextColor(settingView.getResources().getColor(R.color.textfocus_color));
			}else{
				settingView.mDeleteAllText.setTextColor(settingView.getResources().getColor(R.color.textcolor_white));
			}
		}
		if (hasFocus) {
			if (focusView.isShown()) {
				focusView.moveFocus(view);
			} else {
				final View view2 = view;
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if (settingView.isShown()) {
							focusView.showSettingMenuFocus();
							focusView.setAnthorView(view2);
						}
					}
				};
				// The runnable runs 500 ms later and does nothing if the menu was hidden in the
				// meantime.
				settingView.postDelayed(runnable, 500);
			}
		}
	}
}
