/*
 * Activity that shows the environment dump from EnvUtils.dumpEnviroment in a single text view,
 * filled once at creation.
 */
package com.altetro.stub;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.altetro.alibs.EnvUtils;
import com.altetro.alibs.R;

public class EnvironmentActivity extends Activity
{
	private TextView envTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.environment);
 		
 		envTextView = (TextView) findViewById(R.id.textview_info);
		
 		envTextView.setText(EnvUtils.dumpEnviroment());	
	}
}
