/*
 * Drives a tip bar with a left hint, a right hint and an editable folder-name field for the
 * launcher's app grid. show picks the hint text from a MoveController mode and shows or hides the
 * name field, while hide removes the whole bar. When the name field loses focus, its text is
 * checked against mTempText, the text captured when it gained focus. Empty names are reverted,
 * names already used by another folder item are rejected, and accepted changes go to the folder
 * view. The sibling views it calls are looked up in onAttachedToWindow, so key and focus handling
 * depend on the bar being attached first.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.launcher.R;
import com.renmetor.launcher.model.AppInfo;
import com.renmetor.launcher.util.MoveController.Mode;
import com.renmetor.launcher.util.QSPToast;

import java.util.List;

public class AppTipsView extends LinearLayout implements View.OnFocusChangeListener,
		View.OnKeyListener {

	private LinearLayout mTitleLayout;
	private TextView mTipsLeft;
	private TextView mTipsRight;
	private EditText mFolderNameView;
	private FolderPagedView mFolderPagedView;
	private AppsCustomizePagedView mAppPagedView;

	private FocusView mFocusView;
	
	public static final int MAX_FOLDER_NAME_LENGTH = 12;

	public AppTipsView(Context context) {
		this(context, null);
	}

	public AppTipsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AppTipsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public EditText getFolderNameView() {
		return mFolderNameView;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// These views are looked up from the root view rather than this layout because they sit
		// outside the bar; before attachment all three stay null.
		mFocusView = (FocusView) getRootView().findViewById(R.id.app_focus);
		mFolderPagedView = (FolderPagedView) getRootView().findViewById(
				R.id.folder_paged_view);
		mAppPagedView = (AppsCustomizePagedView) getRootView().findViewById(
				R.id.app_paged_view);
	}

	private void init() {
		// Inflates into this layout itself, so the finds below search the inflated children.
		inflate(getContext(), R.layout.app_tips_view, this);
		mFolderNameView = (EditText) findViewById(R.id.folder_title);
		mTitleLayout = (LinearLayout) findViewById(R.id.tips_layout);
		mTipsLeft = (TextView) findViewById(R.id.tips_left);
		mTipsRight = (TextView) findViewById(R.id.tips_right);
		mFolderNameView.setOnFocusChangeListener(this);
		mFolderNameView.setOnKeyListener(this);
		// Typed characters pass through FolderNameFilter before reaching the field.
		mFolderNameView.setFilters(new FolderNameFilter[]{new FolderNameFilter(this)});
	}

	public void show(Mode mode, boolean isFolderShowing, String folderName) {
		this.setVisibility(View.VISIBLE);
		mTipsRight.setText(R.string.hide);
		// The right hint always reads the hide text. Only MODE_NORMAL hides the title row; any
		// mode not matched below leaves its visibility unchanged.
		if (Mode.MODE_MOVE == mode) {
			mTitleLayout.setVisibility(View.VISIBLE);
			mTipsLeft.setText(R.string.move_folder_name_bar_tips);
		} else if (mode == Mode.MODE_EDIT) {
			mTitleLayout.setVisibility(View.VISIBLE);
			mTipsLeft.setText(R.string.edit_folder_name_bar_tips);
		} else if (mode == Mode.MODE_UNINSTALL) {
			mTitleLayout.setVisibility(View.VISIBLE);
			mTipsLeft.setText(R.string.uninstall_folder_name_bar_tips);
		} else if (Mode.MODE_NEW_FOLDER == mode) {
			// The folder name is formatted into the hint string, so a name of "Games" fills its
			// placeholder.
			mTipsLeft.setText(getResources().getString(R.string.new_folder_name_bar_tips, folderName));
			mTitleLayout.setVisibility(View.VISIBLE);
		} else if (Mode.MODE_NORMAL == mode) {
			mTitleLayout.setVisibility(View.GONE);
		}

		if (isFolderShowing) {
			mFolderNameView.setVisibility(View.VISIBLE);
		} else {
			mFolderNameView.setVisibility(View.GONE);
		}
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Name text captured when the field gains focus; it is used to revert the field and to tell
	 * whether the name changed.
	 */
	private String mTempText = "";

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean processed = false;
		
		// A left press at cursor position 0 is consumed so focus does not move off the field;
		// other left presses keep normal cursor movement.
		if (event.getAction() == KeyEvent.ACTION_DOWN && v == mFolderNameView
				&& keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				&& ((EditText) v).getSelectionStart() == 0) {
			processed = true;
		}

		if (event.getAction() == KeyEvent.ACTION_DOWN && v == mFolderNameView && keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the folder view through hide(false) instead of going through normal back
			// handling.
			mFolderPagedView.hide(false);
			processed = true;
		}

		if (event.getAction() == KeyEvent.ACTION_DOWN && v == mFolderNameView && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// A name that still holds the default folder_name text is cleared on center so a new
			// name can be typed from scratch; center is consumed either way.
			if(mTempText.contains(getResources().getString(R.string.folder_name))) {
				mFolderNameView.setText("");
			}
			processed = true;
		}
		// Keys not matched above return false and get default handling.
		return processed;
	}

	public void setFolderNameFocusable(boolean isFocusable) {
		mFolderNameView.setFocusable(isFocusable);
	}

	public void setFolderName(String name, int drawableId) {
		if(name != null) {
			mFolderNameView.setText(name);
		}
		// The background is always applied, even when a null name keeps the current text.
		mFolderNameView.setBackgroundResource(drawableId);
	}

	public void showBackToHomeTips() {
		mFolderNameView.setText(R.string.click_backhome);
		mFolderNameView.setBackgroundResource(R.drawable.folder_title_bg_error);
		mTipsLeft.setText(R.string.back_home_folder_name_bar_tips);
	}

	public void setRecomendFolderName(int color, boolean focus) {
		mFolderNameView.setTextColor(color);
		mFolderNameView.setFocusable(focus);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String folderName = mFolderNameView.getText().toString(); 

		if (hasFocus) {

			mTempText = folderName;
			mFocusView.showFolderNameFocus();
			mFocusView.setAnthorView(mFolderNameView);

		} else {

			// For example, a snapshot of "Games" edited to "   " is reset to "Games" and a toast
			// is shown.
			if (folderName.trim().isEmpty()) {//文件夹名称为空
				// reset
				mFolderNameView.setText(mTempText);//恢复初始值
				QSPToast.makeText(getContext(), R.string.folder_is_empty, Toast.LENGTH_LONG).show();
				
			} else if (isFolderNameExist(folderName)) { // 重名
				
				QSPToast.makeText(getContext(),getResources().getString(R.string.illegal_foldername,folderName),Toast.LENGTH_LONG).show();
				
			} else if (!mTempText.equals(folderName)) { //文件夹名称被修改
				mFolderPagedView.handleFolderNameChange(folderName);
				
			}else{
				mFolderNameView.setText(mTempText);  
			}
			
		}

	}

	private boolean isFolderNameExist(String t) {
		boolean isFolderName = false;
		List<AppInfo> data = mAppPagedView.getAppsList();
		for (AppInfo info : data) {
			// folder items only
			if (info.itemType == 2) {
				// A title equal to the snapshot never counts, so keeping the folder's own name is
				// not a duplicate; an empty list gives false.
				if (t.equals(info.title) && !t.equals(mTempText)) {
					return true;
				}
			}
		}
		return isFolderName;
	}

    	
	public void setLeftTipsText(CharSequence text) {    	
    	// A null value leaves the current hint in place.
    	if(text != null) {		
    		mTipsLeft.setText(text);
    	} 
    } 


}
