/*
 * Queries a content provider for its current-weather row, reads its columns by name, prints any
 * exception and closes the cursor in a finally block. Also classifies an hour of the day as night
 * or day.
 */
package com.renmetor.launcher.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renmetor.launcher.model.Weather;

public class WeatherUtil {
	public static Weather getWeather(Context ctx) {
		final Uri CONTENT_URI = Uri.parse("content://com.letv.weather/current");
		ContentResolver resolver = ctx.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(CONTENT_URI, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String city = cursor.getString(cursor.getColumnIndex("city"));
				String temperature = cursor.getString(cursor
						.getColumnIndex("temperature"));
				String weather = cursor.getString(cursor
						.getColumnIndex("weather"));
				String imageTitle = cursor.getString(cursor
						.getColumnIndex("image_title"));
				String imageIcon = cursor.getString(cursor
						.getColumnIndex("image_icon"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}
	
	/**
	 * 根据小时判断是否为夜间
	 *
	 * @param hour
	 *            小时（0-24）
	 * @return 是否为夜间
	 */

	public static boolean isNight(int hour){

		if (hour < 0 || hour > 24) {
			throw new IllegalArgumentException();
		}

		// Night covers 18 to 24 and 0 to 6 inclusive, so 6 and 18 both count as night while 7 and
		// 17 do not.
		return hour >= 18 || hour <= 6;
	}
}
