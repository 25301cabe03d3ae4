/*
 * Resolves a dimension resource id to whole pixels with getDimensionPixelOffset, which truncates
 * the value.
 */
package com.renmetor.calendar.utils;

import android.content.Context;

public class DensityUtil {
	
    public static int getDpFromDimen(Context context, int id) {
        return context.getResources().getDimensionPixelOffset(id);
    }

}
