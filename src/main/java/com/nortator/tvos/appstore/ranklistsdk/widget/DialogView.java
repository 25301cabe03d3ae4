/*
 * A dialog with a title, message, icon and up to two focusable buttons, where a FocusViewOnDraw
 * highlight follows the focused button. Constructors only store the texts and icon, and onCreate
 * reads them once to fill the inflated layout, so they must be set before the dialog is first
 * shown. Button clicks go to the optional OnClickInterface. In a dialog made by
 * createReloadDialog, clicks also go to the reload listener after dismissing, and the back key
 * notifies that listener too.
 */
package com.nortator.tvos.appstore.ranklistsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortator.tvos.appstore.ranklistsdk.R;

public class DialogView extends Dialog implements View.OnClickListener,
		View.OnFocusChangeListener {
	private String title, message, negativeButtonText, positiveButtonText,
			iconString;
	private FocusViewOnDraw dialog_focusview;
	private LinearLayout ll_dialog_positiveButton, ll_dialog_negativeButton;
	private OnClickInterface onClickInterface;
	/**
	 * Set by createReloadDialog and applies only to the dialog it returns.
	 */
	private OnReloadingClickListener onReloadingClickListener;
	private View contentView;
	private Drawable iconDrawble;
	private int iconInt = 0;
	private Boolean isShowbtTwo;

	private Context context;

	public DialogView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Leaves every text and icon field unset, so onCreate shows empty text and sets a null icon
	 * background.
	 */
	public DialogView(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 
	 * @param context
	 * @param icon
	 *            图标
	 * @param title
	 *            标题
	 * @param message
	 *            提示内容
	 * @param positiveButtonText
	 *            确认按钮
	 * @param negativeButtonText
	 *            取消按钮
	 */
	public DialogView(Context context, Boolean isShowbtTwo, int icon,
			String title, String message, String positiveButtonText,
			String negativeButtonText) {
		super(context, R.style.Transparent);
		this.iconInt = icon;
		this.title = title;
		this.message = message;
		this.positiveButtonText = positiveButtonText;
		this.negativeButtonText = negativeButtonText;
		this.isShowbtTwo = isShowbtTwo;

	}

	public DialogView(Context context, Boolean isShowbtTwo, Drawable icon,
			String title, String message, String positiveButtonText,
			String negativeButtonText) {
		super(context, R.style.Transparent);
		this.iconDrawble = icon;
		this.title = title;
		this.message = message;
		this.positiveButtonText = positiveButtonText;
		this.negativeButtonText = negativeButtonText;
		this.isShowbtTwo = isShowbtTwo;
	}

	public DialogView(Context context, Boolean isShowbtTwo, String iconURL,
			String title, String message, String positiveButtonText,
			String negativeButtonText) {
		super(context, R.style.Transparent);
		this.iconString = iconURL;
		this.title = title;
		this.message = message;
		this.positiveButtonText = positiveButtonText;
		this.negativeButtonText = negativeButtonText;
		this.isShowbtTwo = isShowbtTwo;
	}

	/* 生成一个 点我重新加载 的dialog */
	public static DialogView createReloadDialog(Context context,
			OnReloadingClickListener listener) {

		// A null context returns null, so callers must check the result before showing it.
		if (context != null) {
			// Passing false for isShowbtTwo hides the negative button, so only the positive button
			// with the reload text is shown.
			DialogView dialog = new DialogView(context, false,
					R.drawable.dialog_icon,
					context.getString(R.string.letvstore_reload_title),
					context.getString(R.string.letvstore_reload_msg),
					context.getString(R.string.letvstore_reload_sure), "");

			dialog.onReloadingClickListener = listener;
			return dialog;
		}
		return null;
	}

	/* 返回键全局控制reload的返回事件 */
	@Override
	public void onBackPressed() {

		// The listener is told before super.onBackPressed, which runs the dialog's default back
		// handling.
		if (onReloadingClickListener != null) {
			onReloadingClickListener.onBackPress();
		}
		super.onBackPressed();

	}

	/**
	 * The positive button maps to the "left" callbacks and the negative button to the "right"
	 * ones. OnClickInterface is called without dismissing, while the reload listener path
	 * dismisses first. If both are set, both fire, the general one first.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.ll_dialog_positiveButton) {
			if (onClickInterface != null) {
				onClickInterface.onLeftClickListenEvent();
			}
			if (onReloadingClickListener != null) {
				dismiss();
				onReloadingClickListener.onLeftClickListenEvent();
			}
		} else if (v.getId() == R.id.ll_dialog_negativeButton) {
			if (onClickInterface != null) {
				onClickInterface.onRightClickListenEvent();
			}
			if (onReloadingClickListener != null) {
				dismiss();
				onReloadingClickListener.onRightClickListenEvent();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_dialog);
		TextView dialogTitleTextView = (TextView) findViewById(R.id.tv_dialog_reminder);
		TextView dialogmessTextView = (TextView) findViewById(R.id.tv_dialog_reminder_content);
		AsyncImageView iconImageView = (AsyncImageView)findViewById(R.id.img_dialog_reminder);
		ll_dialog_positiveButton = (LinearLayout) findViewById(R.id.ll_dialog_positiveButton);
		ll_dialog_negativeButton = (LinearLayout) findViewById(R.id.ll_dialog_negativeButton);
		TextView tx_positiveButtonText = (TextView) findViewById(R.id.tx_positiveButtonText);
		TextView tx_negativeButtonText = (TextView) findViewById(R.id.tx_negativeButtonText);
		dialog_focusview = (FocusViewOnDraw) findViewById(R.id.dialog_focusview);

		// Focusable in touch mode as well, so either button can take focus and drive
		// onFocusChange, which moves the highlight.
		ll_dialog_positiveButton.setFocusable(true);
		ll_dialog_positiveButton.setFocusableInTouchMode(true);
		ll_dialog_positiveButton.setOnFocusChangeListener(this);
		ll_dialog_positiveButton.setOnClickListener(this);

		ll_dialog_negativeButton.setFocusable(true);
		ll_dialog_negativeButton.setFocusableInTouchMode(true);
		ll_dialog_negativeButton.setOnClickListener(this);
		ll_dialog_negativeButton.setOnFocusChangeListener(this);

		// isShowbtTwo is a Boolean and may be null, as only the constructors taking it set it.
		// The negative button is hidden only when it is false.
		if (Boolean.FALSE.equals(isShowbtTwo)) {
			ll_dialog_negativeButton.setVisibility(View.GONE);
		}

		dialogTitleTextView.setText(title);
		dialogmessTextView.setText(message);
		tx_positiveButtonText.setText(positiveButtonText);
		tx_negativeButtonText.setText(negativeButtonText);

		// Icon priority: a URL loads into the image with dialog_icon as placeholder, then a
		// non-zero resource id, then the Drawable. The last two are set as the view's background,
		// not its image.
		if (iconString != null) {
			iconImageView.setUrl(iconString, R.drawable.dialog_icon);
		} else if (iconInt != 0) {
			iconImageView.setBackgroundResource(iconInt);
		} else {
			iconImageView.setBackgroundDrawable(iconDrawble);
		}
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// MODE_MOVE is passed only once the highlight is already visible; the very first focus
			// uses MODE_JUMP.
			dialog_focusview
					.moveToDestin(
							v,
							dialog_focusview.getVisibility() == View.VISIBLE ? FocusViewOnDraw.MODE_MOVE
									: FocusViewOnDraw.MODE_JUMP,
							R.drawable.btn_detail_focus, 20);
		}
		// Making the highlight visible here, after the first moveToDestin, is what makes every
		// later focus change pass MODE_MOVE.
		if (dialog_focusview.getVisibility() != View.VISIBLE) {
			dialog_focusview.setVisibility(View.VISIBLE);
		}
	}

	public void setOnClickInterfaceListener(OnClickInterface onClickInterface) {
		this.onClickInterface = onClickInterface;
	}

	public interface OnClickInterface {
		void onLeftClickListenEvent();

		void onRightClickListenEvent();
	}

	/**
	 * Adds a back-key callback to the two button callbacks; DialogView uses it only through
	 * createReloadDialog.
	 */
	public interface OnReloadingClickListener extends OnClickInterface {
		void onBackPress();
	}
}
