package com.altetro.alibs.persistence;

import android.content.Context;

import java.io.File;

public class FileUtil {
    private static String TAG = FileUtil.class.getSimpleName();

    /**
     * 返回缓存文件的path
     */
    public static String getCacheFileName(Context context, String fileName) {
        // The system may delete cache directory files when storage runs low.
        return context.getCacheDir().getPath() + File.separator + fileName;
    }
}
