/*
 * Builds toasts with the launcher's own toast_view layout and reuses one shared Toast object for
 * every message.
 */
package com.renmetor.lib.alibs.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.launcher.R;

public class ToastUtil {
	/**
	 * Created from the first caller's Context and then reused, so each makeText call replaces the
	 * view and duration of the previous toast.
	 */
	private static Toast mToast = null;
	
    public static Toast makeText(Context context, int resId, int duration){
        return makeText(context, context.getResources().getText(resId), duration);
    }
	public static Toast makeText(Context context, CharSequence text, int duration){
		if(mToast == null)
			mToast = new Toast(context);
		View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.toast_view, null);
		TextView tv = (TextView)v.findViewById(R.id.tv_toast_msg);
		tv.setText(text);
		mToast.setView(v);
		mToast.setDuration(duration);
		return mToast;
	}
	
	public static void showImportChannels(Context context, int sumImported) {		
		String msgFormat = context.getString(R.string.import_channels_success);
		// The resource string takes the imported channel count as its format argument.
		String message = String.format(msgFormat, sumImported);
		ToastUtil.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
