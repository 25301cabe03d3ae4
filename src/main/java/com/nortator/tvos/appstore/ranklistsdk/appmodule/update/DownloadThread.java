/*
 * Downloads an update package over HTTP into a file on a background thread and shares progress
 * with the UpdateDialogFragment that created it. It writes byte counts and the target file into
 * the dialog's fields. It posts numbered messages to the dialog's handler: 0 for periodic
 * progress, 1 when the stream ends and 2 on failure. At the end of the stream it opens the system
 * package installer on the saved file and dismisses the dialog. StoreConfig.downloading is set
 * while run executes, and UpdateDialogFragment.onStart checks it before starting another download.
 */
package com.nortator.tvos.appstore.ranklistsdk.appmodule.update;

import android.content.Intent;
import android.net.Uri;

import com.nortator.tvos.appstore.ranklistsdk.NortatorStoreSDK;
import com.nortator.tvos.appstore.ranklistsdk.StoreConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadThread extends Thread {

    private String saveDir;
    private String fileName;
    private String downloadUrl;
    final UpdateDialogFragment  dialog;
    /** Set by the dialog's cancel button; the loop stops before the next read. */
    volatile boolean cancelled=false;

    public DownloadThread(UpdateDialogFragment updateDialogFragment, String saveDir, String fileName, String downloadUrl) {
    	super();
    	this.dialog = updateDialogFragment;
        this.fileName = fileName;
        this.downloadUrl = downloadUrl;
        this.saveDir = saveDir;
    }

    @Override
    public final void run() {
    	 InputStream inputStream = null;
         FileOutputStream outputStream = null;

         // 开始下载
         StoreConfig.downloading =true;
         try {
             File path = new File(saveDir);
             // The result of mkdirs is ignored; the canWrite check below decides whether to
             // proceed, and a failure there sends message 2.
             path.mkdirs();
             if (path.canWrite()) {
                 URL url = new URL(downloadUrl);
                 HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                 connection.setConnectTimeout(30000);
                 connection.setReadTimeout(30000);

                 inputStream = connection.getInputStream();

                 // getContentLength returns -1 when the server sends no length, and UpdateHandler
                 // then shows only the downloaded megabytes.
                 dialog.totalBytes = connection.getContentLength();
                 dialog.apkFile = new File(saveDir + "/" + fileName);
                 if (dialog.apkFile.exists()) {
                	 dialog.apkFile.delete();
                 }
                 outputStream = new FileOutputStream(dialog.apkFile);
                 long lastSendMessageTime = System.currentTimeMillis();
                 byte buffer[] = new byte[1024];
                 // The running total is kept as a double and narrowed to int each time it is
                 // published to the dialog.
                 double downloaded = 0.0;

                 // Cancellation is checked here and again before each read. A read that is already
                 // blocked still finishes, bounded by the 30-second read timeout.
                 while (!cancelled) {
                     // 读取数据并写入文件
                	 if(!cancelled){
                		 int bytesRead = inputStream.read(buffer);
                		 if (bytesRead != -1) {
                			 outputStream.write(buffer, 0, bytesRead);
                			 downloaded += bytesRead;
                			 dialog.downloadedBytes = (int) downloaded;

                			 // 每隔0.5秒更新UI
                			 if (System.currentTimeMillis() - lastSendMessageTime > 500) {
                				 // This is throttled to at most one progress message per 500 ms,
                				 // so many 1024-byte writes share a single UI update.
                				 dialog.handler.sendEmptyMessage(0);
                				 lastSendMessageTime = System.currentTimeMillis();
                			 }
                		 } else if (bytesRead == -1) {
                			 // At end of stream, message 1 shows the final size, and setting
                			 // cancelled ends the loop after this iteration.
                			 dialog.handler.sendEmptyMessage(1);
                			 cancelled = true;

                			 // 下载完毕后，通知系统弹出安装提示
                			 //保存后获得apk文件的Uri
	                		 outputStream.flush();
	                		 if(dialog.apkFile.exists()){
	                			 Uri installUri = Uri.fromFile(dialog.apkFile);
	                			 //转载apk包地址到安装器
	                			 Intent installIntent = new Intent(Intent.ACTION_VIEW);
	                			 // FLAG_ACTIVITY_NEW_TASK is required whenever the context passed
	                			 // to startActivity is not an Activity.
	                			 installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                			 installIntent.setDataAndType(installUri,"application/vnd.android.package-archive");
	                			 NortatorStoreSDK.nortatorPaycontext.startActivity(installIntent);

	                			 dialog.dismissAllowingStateLoss();
	                		 }
                		 }
                	 }

                 }
             } else {
                 dialog.handler.sendEmptyMessage(2);
             }
         } catch (Exception e) {
             e.printStackTrace();
             // Any failure, including connect and read timeouts, sends message 2, so the handler
             // shows an error toast and closes the dialog.
             dialog.handler.sendEmptyMessage(2);
         }finally {
             // The flag is cleared in finally, so a failed or cancelled download does not stop a
             // later onStart from starting a new one.
             StoreConfig.downloading =false;
             try {
                 if (inputStream != null) {
                     inputStream.close();
                 }
                 if (outputStream != null) {
                     outputStream.close();
                 }
			} catch (IOException e) {
				e.printStackTrace();
			}

         }

    }
}
