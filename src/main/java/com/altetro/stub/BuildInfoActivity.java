/*
 * Activity that loads the build_info layout and fills its one text view with the string from
 * SysUtils.getBuildInfo, once at creation.
 */
package com.altetro.stub;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.altetro.alibs.R;
import com.altetro.alibs.runtime.SysUtils;

public class BuildInfoActivity extends Activity {
    private TextView infoTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.build_info);
				
		infoTextView = (TextView) findViewById(R.id.textview_build_info);		
		infoTextView.setText(SysUtils.getBuildInfo());
	}
	
}
