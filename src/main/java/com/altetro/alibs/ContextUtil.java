package com.altetro.alibs;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.util.List;

public class ContextUtil {
    @SuppressWarnings("unused")
	private static final String TAG = ContextUtil.class.getSimpleName();

    /**
     * 获取缓存目录下指定文件的完整路径
     * 
     * @param ctx        - 上下文
     * @param fileName   - 不带路径的文件名
     * @return 完整路径
     */
    public static String getCacheFileName(Context ctx, String fileName) {
        // There is no check on fileName: "a.txt" becomes the cache directory path plus the
        // separator and "a.txt".
        return ctx.getCacheDir().getPath() + File.separator + fileName;
    }
    
    /****
	功能：判断当前的语言和地区是否为英语
	参数：Context 类型的上下文信息
	返回：语言和地区的字符串为 en 时返回 true
	****/
    public static boolean isEnglish(Context ctx) {
		// Compares only the language code, so a locale such as "en_US" also returns true.
		String currentLanguage=ctx.getResources().getConfiguration().locale.getLanguage();
		if ("en".equals(currentLanguage)) {
			return true;
		}
		return false;
	}
	
    /**
     * 根据进程的id，获得进程名. 
     * @param cxt
     * @param pid
     * @return process name
     */
	public static String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		// Null comes back both when the list is null and when no running process has the given
		// pid.
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}
}
