/*
 * Makes sure native player libraries matching the device CPU are unpacked into the app's files
 * directory. checkCPU asks VersionManager for the CPU type. Its callback reads the stored type,
 * and if it is still the default "cpu_name" it requests a download URL. That URL's callback
 * downloads cpu.zip on a new thread and unzips it on another. After unpacking, the native library
 * directory is set to the files directory and the CPU type is saved, so later checks skip the
 * download. All state is in static fields, so checkCPU must run before unzipFile reads mCon.
 */
package com.renmetor.launcher.baidu;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.utils.VersionManager;
import com.renmetor.launcher.T2LauncherApplication;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.utils.CryptUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BaiduCpuSoChecker {


	
	public static void checkCPU(Context con) {
		// Kept because unzipFile later reads mCon to find the files directory.
		mCon=con;
		VersionManager.getInstance().getCurrentSystemCpuTypeAndFeature(5000,"BAIDU_AK_PLACEHOLDER","BAIDU_SK_PLACEHOLDER", mCpuTypeCallBack);
	}
	private static Context mCon = null;
	private static VersionManager.RequestCpuTypeAndFeatureCallback mCpuTypeCallBack = new VersionManager.RequestCpuTypeAndFeatureCallback() {
		@Override
		public void onComplete(VersionManager.CPU_TYPE arg0, int arg1) {
			mCurrentCpuType = arg0;
			Logx.d("BaiduCpuSoChecker", "arg0:" +arg0.name());
			String current=getCurrentCpuTye();
			Logx.d("BaiduCpuSoChecker", "current:" +current);
			
			// "cpu_name" is the default returned when no type has been saved, so the download runs
			// only until a type is stored. Any saved value skips it, even one that differs from
			// arg0.
			if ("cpu_name".equals(current)) {
				Logx.d("BaiduCpuSoChecker", "downloadCPUSO");
				downloadCPUSO();
			}else{
				Logx.d("BaiduCpuSoChecker", " so exist ==== ");
			}
		}
	};
	private static VersionManager.RequestDownloadUrlForCurrentVersionCallback mDownloadCallBack=new VersionManager.RequestDownloadUrlForCurrentVersionCallback() {
		@Override
		public void onComplete(final  String downloadUrl, int statusCode) {
			
			new Thread(){
				public void run() {
					// One retry: if the first attempt returns false, downloadSO runs once more and
					// that result is ignored.
					if (!downloadSO()) {
						downloadSO();
					}
				};
				
				
				private boolean downloadSO() {
					try {
						if(downloadFile("cpu.zip", downloadUrl)){
							Logx.d("BaiduCpuSoChecker", " unzip ==== ");
							unzipFile(T2LauncherApplication.mCon.getFilesDir().getAbsolutePath(), new File(T2LauncherApplication.mCon.getFilesDir().getAbsolutePath()+"/cpu.zip"));
							// True here means the zip was verified and extraction was started.
							// Extraction runs on its own thread and can still fail after this
							// returns.
							return true;
						}
					
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
				
			}.start();
			
		}
	};

	private static VersionManager.CPU_TYPE mCurrentCpuType;
	private static void downloadCPUSO(){
		VersionManager.getInstance().getDownloadUrlForCurrentVersion(5000, mCurrentCpuType,"BAIDU_AK_PLACEHOLDER", "BAIDU_SK_PLACEHOLDER", mDownloadCallBack);
	}
	/**
	 * Compares the saved type with the type from the last CPU callback. It is false until that
	 * callback has run, since mCurrentCpuType starts null.
	 */
	public static boolean checkCpuName(){
			boolean result = false;
			if (mCurrentCpuType != null) {
				String current = getCurrentCpuTye();
				if (current != null) {
					if (current.equals(mCurrentCpuType.name())) {
						result = true;
					}
				}
			}
			Logx.d("BaiduCpuSoChecker","checkCpuName result="+result);
			return result;
	}
	private static String getCurrentCpuTye(){
		SharedPreferences mSharedPreferences = T2LauncherApplication.mCon.getSharedPreferences("cpu_sf", Context.MODE_PRIVATE);
		return mSharedPreferences.getString("cpu_type", "cpu_name");
	}
	private static void saveCurrentCpuType(String type){
		SharedPreferences mPre =  T2LauncherApplication.mCon.getSharedPreferences("cpu_sf", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPre.edit();
		mEditor.putString("cpu_type", type);
		mEditor.commit();
		
	}
	/**
	 * Writes the body to the files directory under name, replacing any existing file. Returns true
	 * only on HTTP 200 when the Content-MD5 header exists and equals CryptUtil's MD5 of the
	 * written file. A missing header therefore counts as failure even if the body arrived.
	 */
	public static boolean downloadFile(String name, String downLoadurl) {
		boolean isSuccess = false;
		if (name != null && downLoadurl != null) {
				URL url;
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
						url = new URL(downLoadurl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(3000);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					// 获得连接
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						String httpMD5 = conn.getHeaderField("Content-MD5");
						Logx.d("BaiduCpuSoChecker", "md5 "+ httpMD5);
						String path = T2LauncherApplication.mCon.getFilesDir().getAbsolutePath();
						is = conn.getInputStream();
						File dir = new File(path);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						File zipFile = new File(path + "/" + name);
						if (!zipFile.exists()) {
							zipFile.createNewFile();
						} else {
							zipFile.delete();
							zipFile.createNewFile();
						}
						fos = new FileOutputStream(zipFile);
						byte[] buffer = new byte[2048];
						int len = 0;
						while ((len = is.read(buffer, 0, buffer.length)) != -1) {
							fos.write(buffer, 0, len);

						}
						// Both streams are closed before hashing, so every byte is on disk when
						// the MD5 is computed.
						is.close();
						fos.close();
						String fileMD5 = CryptUtil.getMd5ByFile(zipFile);
						Logx.d("BaiduCpuSoChecker", "md5 xxx "+ fileMD5);
						if (httpMD5 != null && httpMD5.equals(fileMD5)) {
							isSuccess = true;
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					closeQuietly(fos);
					closeQuietly(is);
					if (conn != null) {
						conn.disconnect();
					}
				}
			
		}
		return isSuccess;
	}
	public static void unzipFile( final String directory, final File zip) {
		new Thread() {
			public void run() {
				ZipInputStream zis = null;
				FileOutputStream output = null;
				try {
					zis = new ZipInputStream(new FileInputStream(zip));
					ZipEntry ze = zis.getNextEntry();
					File destinationDir = new File(directory);
					while (ze != null) {

						String name = ze.getName();
						File file = new File(destinationDir, name);
						// Entries whose canonical path falls outside the target directory, such as
						// "../x.so", are skipped rather than written.
						if (!isInsideDirectory(destinationDir, file)) {
							ze = zis.getNextEntry();
							continue;
						}
						output = new FileOutputStream(file);
						byte[] buffer = new byte[10240];
						int numRead = 0;
						while ((numRead = zis.read(buffer)) > 0) {
							output.write(buffer, 0, numRead);
						}
						output.flush();
						output.close();
						ze = zis.getNextEntry();
						Logx.d("BaiduCpuSoChecker",  "file:"+file);
					}
					zis.close();
					Logx.d("BaiduCpuSoChecker", "finish unzip");
					Logx.d("BaiduCpuSoChecker", "---load so ="+ mCon.getFilesDir().getAbsolutePath());
					 // Reached only after every entry is written, so the player loads libraries
					 // from the files directory. An IOException skips both this and saving the
					 // type, leaving "cpu_name" so a later checkCPU downloads again.
					 BVideoView.setNativeLibsDirectory(mCon.getFilesDir().getAbsolutePath());
					 if (mCurrentCpuType != null) {
						 saveCurrentCpuType(mCurrentCpuType.name());
					 }
					 // The zip is deleted only after a successful extraction.
					 zip.delete();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					closeQuietly(output);
					closeQuietly(zis);
				}
			};

		}.start();

	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// A trailing separator is added so a sibling such as /data/files2 does not pass as inside
		// /data/files.
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}



}
