package com.renmetor.lib.alibs;

import android.content.Context;

public class ContextUtil {


    /**
     * 判断是否英文
     */
    public static boolean isEnglish(Context context) {
        String language = context.getResources().getConfiguration().locale.toString();
        // Locale string carries the country, so en_US does not match; only a bare en does.
        if ("en".equals(language)) {
            return true;
        }
        return false;
    }
}
