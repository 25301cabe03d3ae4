/*
 * Builds toasts that use the custom R.layout.toast view. One static Toast created on the
 * application context is reused. Each call inflates a new view, sets its text and the duration,
 * and returns that same shared Toast object.
 */
package com.renmetor.launcher.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.launcher.R;

public class QSPToast {
	private static Toast mToast = null;
	
    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

	public static Toast makeText(Context context, CharSequence text, int duration) {
		if (mToast == null) {
			// The application context keeps the static Toast from holding on to a caller's
			// Activity context.
			mToast = new Toast(context.getApplicationContext());
		}
		View  v;
		LayoutInflater inflate = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        v = inflate.inflate(R.layout.toast, null);

		TextView textView = (TextView) v.findViewById(R.id.text);
		textView.setText(text); //设置Toast显示内容

		mToast.setView(v); //设置为自定义Toast View
		mToast.setDuration(duration);//设置Toast显示时间
		return mToast;
	}
}
