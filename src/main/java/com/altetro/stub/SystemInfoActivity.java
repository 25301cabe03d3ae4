/*
 * Activity that fills one text view with system information, built once at creation. The text is
 * the SysUtils.check0radix output, then each external volume's text, then a used/free/total
 * summary of internal storage under /data.
 */
package com.altetro.stub;

import android.app.Activity;
import android.os.Bundle;
import android.os.StatFs;
import android.text.format.Formatter;
import android.widget.TextView;

import com.altetro.alibs.R;
import com.altetro.alibs.debug.Logx;
import com.altetro.alibs.runtime.SysUtils;
import com.altetro.alibs.storage.VolumeInfo;

import java.util.List;

public class SystemInfoActivity extends Activity {
	
	private String TAG = this.getClass().getSimpleName();
    private TextView infoTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logx.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_info);
				
		infoTextView = (TextView) findViewById(R.id.textview_info);		
	
		initViews();
	}

	private void initViews() {		
		infoTextView.setText(SysUtils.check0radix());
		
		//get external volume informations
		String txt = (String) infoTextView.getText();
		List<VolumeInfo> miList = SysUtils.getExternalVolumes();
		if (miList.size() > 0) {
			for (VolumeInfo mi : miList) {
				txt += mi;
			}
		}
		
		//get internal storage
		txt += internalStorage();

		infoTextView.setText(txt);	 
	}
	
	/**
	 * Reads block counts of the /data file system and returns a "u:..., f:..., t:..." string of
	 * formatted sizes. If a getter inside the try throws IllegalArgumentException, it returns an
	 * empty string.
	 */
	private String internalStorage() {
	    String info = "";
	    StatFs statfs = new StatFs("/data");
	    try {
	        int total = statfs.getBlockCount();
	        int free = statfs.getFreeBlocks();
	        int used = total - free;
	        
	        // Casting to long before multiplying avoids int overflow: 1,000,000 blocks of 4096
	        // bytes is 4,096,000,000 bytes, beyond the int range.
	        long mTotalStorage  = ((long) statfs.getBlockCount() * (long) statfs.getBlockSize());
            // Free counts the blocks available to the app, so the shown used value differs from
            // the used block count logged below.
            long mFreeStorage   = ((long) statfs.getAvailableBlocks() * (long) statfs.getBlockSize());
            long mUsedStorage   = mTotalStorage - mFreeStorage;
            
            Logx.d(TAG, String.format("blockSize = %d, used: %d(blocks), free: %d(blocks), total: %d(blocks)",
                    statfs.getBlockSize(), used, free, total));
            
            info = String.format("u:%s, f:%s, t:%s",
                    Formatter.formatFileSize(this, mUsedStorage),
                    Formatter.formatFileSize(this, mFreeStorage),
                    Formatter.formatFileSize(this, mTotalStorage));

	    } catch (IllegalArgumentException e) {
	    }
	    return info;
	  }	
}
