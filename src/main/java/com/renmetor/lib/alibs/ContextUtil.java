package com.renmetor.lib.alibs;

import android.content.Context;

public class ContextUtil {


    /**
     * 判断是否英文
     */
    public static boolean isEnglish(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // Language code only, so en_US and en_GB both match en.
        if ("en".equals(language)) {
            return true;
        }
        return false;
    }
}
