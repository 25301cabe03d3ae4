/*
 * Holds parsed current and weekly weather groups and chooses a weather icon from week.weather1.
 * The text is matched against R.array.weathers, whose indexes must line up with the day and night
 * icon arrays passed in. The current time decides which array is used.
 */
package com.renmetor.launcher.model;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.renmetor.launcher.R;
import com.renmetor.launcher.util.LetvLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherDetail {

	public Current current;
	public Week week;

	private String[] mWeathers;
	
	public Drawable getWeatherIcon(Context context, int dayIconsResid, int nightIconsResid) {
		Drawable iconDrawable = null;
		Resources res = context.getResources();
		TypedArray dayDrawableArray = res.obtainTypedArray(dayIconsResid);
		TypedArray nightDrawableArray = res.obtainTypedArray(nightIconsResid);
		// Loaded on first call and reused afterwards.
		if (mWeathers == null) {
			mWeathers = res.getStringArray(R.array.weathers);
		}
		if (week != null && week.weather1 != null) {
			boolean isDay = isDay();
			// No break, so when several names are prefixes of weather1 the highest index wins.
			for (int i = 0; i < mWeathers.length; i++) {
				if (week.weather1.startsWith(mWeathers[i])) {					
					iconDrawable = isDay ? dayDrawableArray.getDrawable(i) : nightDrawableArray.getDrawable(i);
				}
			}
			if (iconDrawable == null) {
				// Runs only when no prefix matched; it walks downward without a break, so the
				// lowest index whose name appears anywhere in weather1 wins.
				for (int i = mWeathers.length - 1; i >= 0; i-- ) {
					if(week.weather1.contains(mWeathers[i])){ 
						iconDrawable = isDay ? dayDrawableArray.getDrawable(i) : nightDrawableArray.getDrawable(i);
					}
				}
			}
		}
		if(iconDrawable == null){
				// Fallback is the first day icon, even at night.
				iconDrawable = dayDrawableArray.getDrawable(0);	
		}
		dayDrawableArray.recycle();
		nightDrawableArray.recycle();
		return iconDrawable;
	}

	/**
	 * Compares zero-padded "kk:mm" text, which orders like times: 05:59 is night, 06:00 through
	 * 18:00 is day and 18:01 is night. kk shows midnight as 24:xx, which is after 18:00 and so
	 * counts as night.
	 */
	private boolean isDay() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("kk:mm"); 
        String date = sDateFormat.format(new Date());  
        boolean isDay = true;
        if (date.compareTo("06:00") < 0 || date.compareTo("18:00") > 0) {
        	isDay = false;
        	LetvLog.d("WeatherInfo: is night!");
        } else {
        	LetvLog.d("WeatherInfo: is day!");
        }
        return isDay;
	}

	public class Current {
		public String city, temp, wse, wd, cityid, time, ws, isRadar, sd, radar;
	}

	public class Week {
		public String city, cityid, temp1, temp2, temp3, temp4, temp5, temp6, 
			weather1,weather2,weather3,weather4,weather5,weather6,
			img1,img2,img3,img4,img5,img6,img7,img8,img9,
			city_en,date_y,week,fchh,index,index_d,
			index48,index48_d,index_ls,index_ag,index_cl,index_tr,tempF1,tempF2,tempF3,tempF4,
			tempF5,tempF6,wind1,wind2,wind3,wind4,wind5,wind6,img10,img11,img12,
			img_single,img_title1,img_title2,img_title3,img_title4,img_title5,img_title6,
			img_title7,img_title8,img_title9,img_title10,img_title11,img_title12,img_title_single,
			index_uv,index_xc,index_co,index48_uv,date, fl1, fl2, fl3, fl4, fl5, fl6, img,  
			st1,st2,st3,st4,st5,st6,fx1,fx2;
	}
}
