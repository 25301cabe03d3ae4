/*
 * Reports the device's free and total memory in megabytes and kills background processes whose
 * packages fail the whitelist check. Free memory comes from ActivityManager; total memory is
 * parsed from the first line of /proc/meminfo. The kill step is static and walks every running
 * process's package list.
 */
package com.renmetor.memoryclean;

import android.app.ActivityManager;
import android.content.Context;

import com.altetro.alibs.debug.Logx;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class AppMeminfo {
	
	private static String TAG = "AppMemInfo";
	private Context context;
	public boolean finish = false;
	
	private String[] specialApp = {"com.media.tv.player","com.media.tv"};
	
	/**
	 * 构造函数
	 * @param context 上下文对象
	 */
	public AppMeminfo(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取系统剩余内存
	 * @return 返回系统剩余内存
	 */
	public float getAvailableMemory() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// The long is divided before the float conversion, so the result is whole megabytes with
		// the fraction truncated; 1 572 864 000 bytes gives 1500.
		return mi.availMem / (1024 * 1024);
	}
	
	/**
	 * 获取本机总内存
	 * @return 内存大小
	 */
	public float getTotalMemory() {
		String path = "/proc/meminfo";
		String firstLine = null;
		int totalRam = 0;
		BufferedReader br = null;
		try{
			br = new BufferedReader(new FileReader(path), 8);
			String line = br.readLine();
			if (line != null) {
				firstLine = line;
			}
		}catch (FileNotFoundException e){
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Takes the number between ':' and the first 'k' in a line such as "MemTotal: 2048000 kB",
		// giving 2048000 kB, which becomes 2000.0 MB.
		int beginIndex = firstLine.indexOf(':');
		int endIndex = firstLine.indexOf('k');
		totalRam = Integer.parseInt(firstLine.substring(beginIndex+1,endIndex).trim());
		return (float)totalRam / 1024;
	}
	
	/**
	 * 杀死白名单以外的后台进程
	 * @param context 上下文对象
	 */
	public static void killBgProcessByWhiteList(Context context){
		
		ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runPro = mAm.getRunningAppProcesses();
        // Each package of each process is checked on its own, so a process with several packages
        // can trigger several kill calls.
        for(ActivityManager.RunningAppProcessInfo info : runPro){
            String[] pkgList = info.pkgList;
            for(String pkg : pkgList) {
            	if (!WhiteListUtil.inWhiteList(pkg)) {
            		Logx.d(TAG, "kill pkg " + pkg + ", process " + info.processName);
            		mAm.killBackgroundProcesses(pkg);
            	}
            }
        }
		
	}
}
