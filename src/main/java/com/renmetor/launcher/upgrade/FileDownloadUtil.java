/*
 * Downloads one URL into "<apk path>.tmp", resuming from the existing file length with an HTTP
 * Range header, then renames the result to the final APK path. Progress and the reason for
 * stopping are reported back through the DownloadTask passed in, and toasts for low space or
 * connect failure are posted through mHandler. getApkPath picks the target directory: a saved
 * preference first, otherwise external storage or the app's private directory.
 */
package com.renmetor.launcher.upgrade;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import com.renmetor.launcher.R;
import com.renmetor.launcher.util.PreferenceHelper;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.altetro.alibs.debug.Logx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

public class FileDownloadUtil {

	public static final String TAG = FileDownloadUtil.class.getSimpleName();
	private Context mContext;
	private boolean mDownloadCanceled;
	/**
	 * Counts bytes now in the .tmp file, starting at the resume offset.
	 */
	private long mDownloadedSize = 0;
	/**
	 * Built where DownloadTask's constructor runs (startDownload, on the service's thread), so
	 * toasts appear there although downloadFile runs in the background; what=1 means low space, 2
	 * connect failure.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.makeText(mContext, R.string.space_is_not_enough_msg,Toast.LENGTH_LONG).show();
				break;
			case 2:
				ToastUtil.makeText(mContext, R.string.connect_fail_msg,Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	public FileDownloadUtil(Context context) {
		mContext = context;
	}
	public void cancelDownload() {
		mDownloadCanceled = true;
	}
	
	public boolean downloadFile(String httpUrl, DownloadService.DownloadTask downloadStatusListener) {
        // Cleared before every attempt; DownloadTask sets it to true again only after a successful
        // non-recommend download.
        PreferenceHelper.setDownLoadIsSuccess(mContext,false);
    	String apkPath = getApkPath(httpUrl);
    	File fileTmp = new File(apkPath+".tmp");
    	
    	long rangeStartByte = 0;
    	long rangeEndByte = 0;
    	// An existing partial file sets the start offset; 300000 bytes already present gives
    	// "Range: bytes=300000-".
    	if (fileTmp.exists()) {
			rangeStartByte = fileTmp.length();
		}
		InputStream is = null;
		RandomAccessFile fileOut = null;
		
		try {
			URL url = new URL(httpUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("GET");
			
			conn.setRequestProperty("Range", "bytes=" + rangeStartByte + "-");
			conn.connect();
			is = conn.getInputStream();
			// A status other than 206 means the whole body follows, so the offset goes back to 0
			// and the file is truncated below.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				rangeStartByte = 0;
			}
			
			// For a 206 the length covers only the remaining bytes: 700000 remaining plus offset
			// 300000 gives a total of 1000000. An unknown length of -1 with offset 0 makes the
			// total negative and ends the attempt below.
			rangeEndByte = conn.getContentLength();
			long mFileTotalSize = rangeEndByte + rangeStartByte;
			
			// Free space is measured on the grandparent directory of the .tmp file and compared
			// only with the remaining bytes.
			long freeSpace = getAvailableStore(fileTmp.getParentFile().getParent());
			if (freeSpace < (rangeEndByte)) {
				mHandler.sendEmptyMessage(1);
				return false;
			}
			
			if (mFileTotalSize <= 0) {
				Logx.d(TAG, "DOWNLOAD CANCEL DUTO mFileTotalSize <= 0");
				return false;
			}
			
			fileOut = new RandomAccessFile(fileTmp, "rwd");
			// Truncating to the offset drops stale bytes from an earlier attempt when the server
			// restarted from 0.
			fileOut.setLength(rangeStartByte);
			fileOut.seek(rangeStartByte);
			// Saving the directory makes later getApkPath calls reuse it, so a resume finds the
			// same .tmp file.
			PreferenceHelper.setApkDir(mContext, fileTmp.getParent());
			byte[] buff = new byte[2048];
			int len = 0;
			mDownloadedSize = rangeStartByte;
			int percentProgress = 0;
			len = is.read(buff, 0, buff.length);
			while (len > 0) {
				// A cancel through cancelDownload marks isStopDownload true, while AsyncTask
				// cancellation marks it false. Both keep the partial file for a later resume.
				if (mDownloadCanceled) {
					setStopDownload(downloadStatusListener,true);
					return false;
				}
				if (downloadStatusListener != null && downloadStatusListener.isCancelled()) {
					setStopDownload(downloadStatusListener,false);
					return false;
				}
				
				fileOut.write(buff, 0, len);
				mDownloadedSize += len;
				long percent = (mDownloadedSize * 100) / mFileTotalSize;
				// The counter rises by one per notification, and a notification needs percent of
				// at least the counter, so each download notifies at most 101 times. With a total
				// of 1000000 and offset 0, percent 0 fires on the first chunk, then percent 1
				// fires once 10000 bytes are in.
				if (percent >= percentProgress) {
					percentProgress ++;
					if (downloadStatusListener != null) {
						downloadStatusListener.notifyProgress((int) percent);
					}
				}
				len = is.read(buff, 0, buff.length);
			}
			// A stream that ends short of the total counts as a failure and keeps the .tmp file
			// for resuming.
			if (mDownloadedSize < mFileTotalSize) {
				setStopDownload(downloadStatusListener,false);
				return false;
			}
		} catch (ConnectTimeoutException e) {
			mHandler.sendEmptyMessage(2);
			Logx.d(TAG, "ConnectTimeoutException", e);
			setStopDownload(downloadStatusListener,false);
		}catch (MalformedURLException e) {
			Logx.d(TAG, "MalformedURLException", e);
			setStopDownload(downloadStatusListener,false);
			return false;
		} catch (IOException e) {
			Logx.d(TAG, "IOException", e);
			setStopDownload(downloadStatusListener,false);
			//下载网络错误并导致假死，则删除.tmp文件
            if(fileTmp.exists())
         	{
         		fileTmp.delete();
         	}
			return false;
		} finally {
			// Both streams are closed whatever the outcome, and errors while closing are ignored.
			try {
				if (fileOut != null) {
					fileOut.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		// Any existing APK at the final path is replaced, and the outcome of the rename becomes
		// the return value.
		File newFile = new File(apkPath);
		if (newFile.exists()) {
			newFile.delete();
		}
		return fileTmp.renameTo(newFile);
	}

	private void setStopDownload(DownloadService.DownloadTask downloadStatusListener,boolean stopped) {
		if (downloadStatusListener != null)
		{
			downloadStatusListener.isStopDownload = stopped;
		}
	}

    
	public String getApkPath(String httpUrl) {
		String apkName;
		if (httpUrl.indexOf('?') > 0) {
			String url = httpUrl.substring(0, httpUrl.indexOf('?'));//去掉带参数的形式
			apkName = url.substring(url.lastIndexOf('/'));//得到/download.do
		}else {
			apkName = httpUrl.substring(httpUrl.lastIndexOf('/'));//.../[versionName].apk
		}
		
    	String apkDir = PreferenceHelper.getApkDir(mContext);
    	if (TextUtils.isEmpty(apkDir)) {
    		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && getAvailableStore(Environment.getExternalStorageDirectory().getPath()) >= 20 * 1024 * 1024) {
    			apkDir = getApkDir();
    		}else {
    			apkDir = getDataApkDir();
    		}
		}
    	
    	String apkPath = apkDir + apkName;
		try {
			if (new File(apkPath).exists()) {
				String command = "chmod 644 " + apkPath;
				Runtime runtime = Runtime.getRuntime();
				runtime.exec(command).waitFor();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return apkPath;
	}

	private String getDataApkDir() {
		File file = mContext.getDir("launcher_apks", Context.MODE_PRIVATE);
		if(!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	private String getApkDir() {
		File file = new File(Environment.getExternalStorageDirectory(), "launcher_apks");
		if(!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}
	
	public long getAvailableStore(String filePath) {
        StatFs statFs = new StatFs(filePath);
        // Block的size
        long blocSize = statFs.getBlockSize();
        // 可使用的Block的数量
        long availaBlock = statFs.getAvailableBlocks();
        // For example, 1000 available blocks of 4096 bytes give 4096000 free bytes.
        return availaBlock * blocSize;
    }
	

}
