/*
 * Custom dialog with a title, a message and two buttons whose focus highlight is drawn by a
 * FocusView inside the dialog's own layout. The constructor calls init(), which inflates the
 * layout and finds the views, so a subclass overriding init must keep those lookups. Each button
 * setter attaches its click handler and registers the dialog as focus listener, so the highlight
 * follows only buttons that were configured. On TV the OK button starts focusable in touch mode
 * and gives that up once it takes focus.
 */
package com.renmetor.launcher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renmetor.gems.R;
import com.renmetor.launcher.util.StringManager;

public class DefinedDialog extends Dialog implements View.OnFocusChangeListener {

	private TextView mTitle;
	private TextView mCannel;
	private TextView mOk;
	private TextView mMessage;
	private FocusView mFocusView; 
	private boolean focusableInTouchMode = false;

	public DefinedDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	protected void init() {
		setContentView(R.layout.defined_dialog);
		mTitle = (TextView) findViewById(R.id.title);
		mOk = (TextView) findViewById(R.id.ok);
		mCannel = (TextView) findViewById(R.id.cancle);
		mMessage = (TextView) findViewById(R.id.message);
		mFocusView = (FocusView) findViewById(R.id.qsp_focus_view);
		// Making OK focusable in touch mode lets it take focus even while the device is in touch
		// mode.
		if (StringManager.isTv(getContext())) {
			mOk.setFocusableInTouchMode(true);
			focusableInTouchMode = true;
		}
		
	}

	@Override
	public void setTitle(int resid) {
		mTitle.setText(resid);
		// The title becomes visible only once set, so the layout's own visibility holds until
		// then.
		mTitle.setVisibility(View.VISIBLE);
	}
	
	public void setMessage(int resid) {
		mMessage.setText(resid);
	}
	
	public void setMessage(String mes) {
		mMessage.setText(mes);
	}

	public void setPositiveButton(int resid, View.OnClickListener listener) {
		mOk.setText(resid);
		mOk.setOnClickListener(listener);
		mOk.setOnFocusChangeListener(this);
	}

	public void setNegativeButton(int resid, View.OnClickListener listener) {
		mCannel.setText(resid);
		mCannel.setOnClickListener(listener);
		mCannel.setOnFocusChangeListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// initDialog runs first; the highlight then slides to v if already showing, otherwise it
		// is anchored to v.
		if (hasFocus) {
			mFocusView.initDialog();
			if(mFocusView.isShown()){
				mFocusView.moveDialogFocus(v);
			}else{
				mFocusView.setDialogAnchorView(v);
			}
			
			// Touch-mode focusability is dropped the first time OK gains focus, and only when init
			// turned it on.
			if (v.getId() == R.id.ok && focusableInTouchMode) {
				mOk.setFocusableInTouchMode(false);
			}
		}
	}

}
