/*
 * Background thread that scans a folder for custom channel files, parses them into an ordered map
 * and delivers the map to an OnLoadCustomChannels callback. run calls parseCustomChannels and then
 * the callback. Another thread can call setHasStop to end the scan between files, and the callback
 * still fires with whatever was parsed so far.
 */
package com.renmetor.lib.channels;

import android.content.Context;

import com.renmetor.gems.GemsSdk;
import com.renmetor.launcher.receiver.OnLoadCustomChannels;
import com.altetro.alibs.debug.Logx;
import com.altetro.live.category.CategoryConfig;
import com.altetro.live.data.ChannelData;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoadCustomChannelsThread extends Thread {
	private final static String TAG = LoadCustomChannelsThread.class
			.getSimpleName();

	private String mPath;
	private Context mContext;
	/**
	 * Volatile so that a stop request made from another thread is seen by the scan loop.
	 */
	private volatile boolean mHasStop = false;
	private OnLoadCustomChannels mCallback;

	public LoadCustomChannelsThread(Context context, String path,
			OnLoadCustomChannels callback) {
		mContext = context;
		mPath = path;
		this.mCallback = callback;

	}

	public void setHasStop(boolean hasStop) {
		this.mHasStop = hasStop;
	}

	public void run() {
		// LinkedHashMap keeps the channels in the order the files and their entries were parsed.
		Map<String, ChannelData> customChannelsMap = new LinkedHashMap<String, ChannelData>();
		parseCustomChannels(mContext, mPath, customChannelsMap);
		if(mCallback != null){
			mCallback.onLoadCustomChannels(customChannelsMap);
		}
		super.run();
	}

	/**
	 * 读取指定目录（若其中只有一个子目录，则读取该子目录）下的 tv.txt 和 .tv 频道文件，
	 * 解析到 customChannelsMap 中，并上报找到的频道文件列表。
	 * */
	private void parseCustomChannels(Context context, String customChannelsPath,
			Map<String, ChannelData> customChannelsMap) {
		if (customChannelsPath.contains("file:///")) {
			customChannelsPath = customChannelsPath.replace("file:///", "/");
		}
		File channelsDir = new File(customChannelsPath);
		final File[] list = channelsDir.listFiles();
		File[] files = null;

		// A folder holding just one entry that is a subfolder is treated as a wrapper, so the
		// subfolder's contents are scanned instead.
		if (list != null && list.length == 1 && list[0].isDirectory()) {
			files = list[0].listFiles();
		} else {
			files = list;
		}
		Logx.d(TAG, "LoadCustomChannelsThread mPath : " + customChannelsPath);
		if (files != null && files.length > 0) {
			ArrayList<String> customChannelFileList = null;
			for (File file : files) {
				if (mHasStop)
					break;
				if (!file.isFile())
					continue;

				String fileName = file.getPath();
				// Only a file named exactly tv.txt or any name ending in .tv is parsed and
				// recorded.
				if (file.getName().equals("tv.txt")
						|| file.getName().endsWith(".tv")) {
					if (customChannelFileList == null) {
						customChannelFileList = new ArrayList<String>();
					}
					customChannelFileList.add(fileName);
					CategoryConfig
							.parseCustomChannels(fileName, customChannelsMap);
				}
			}

			// The list of found channel files is reported only when at least one file matched.
			if (customChannelFileList != null) {
				GemsSdk.collectCustomerChannels(context, customChannelFileList);
			}
		}
	}

}
