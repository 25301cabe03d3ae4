/*
 * Shows a message as a long-duration toast for the given context.
 */
package com.altetro.alibs.interaction;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
