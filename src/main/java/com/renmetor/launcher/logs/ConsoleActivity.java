/*
 * Shows the activity log in a list without a title bar; the adapter, built with this activity, is
 * attached once the layout is inflated.
 */
package com.renmetor.launcher.logs;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.renmetor.launcher.ActivityLogAdapter;
import com.renmetor.launcher.BaseActivity;
import com.renmetor.weather.R;

public class ConsoleActivity extends BaseActivity {
	
	ActivityLogAdapter mAdapter = new ActivityLogAdapter(this);
	ListView mActivityLogListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_console);
		
		mActivityLogListView = (ListView)findViewById(R.id.console_activity_list);
		mActivityLogListView.setAdapter(mAdapter);
	}
	
	@Override
	public void hideOtherView() {
	}
}
