/*
 * Activity that sends an HTTP form POST to a URL typed by the user and shows the response body.
 * The post button handler starts a thread that runs the post Runnable; it reads both edit texts,
 * calls HTTPPOST off the main thread, then hands the result to the response view through
 * View.post. onCreate installs StrictMode policies that log disk and network access on the main
 * thread and kill the process on leaked closeable or SQLite objects.
 */
package com.altetro.stub.http;

import android.app.Activity;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altetro.alibs.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class POST extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskWrites().detectDiskReads().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
				.detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Splits postdata such as "a=1&b=x=y" on "&" and then on the first "=", giving a=1 and
	 * b="x=y"; a piece with no "=" becomes a name with an empty value. Returns an empty string on
	 * a non-200 status or any exception.
	 */
	public String HTTPPOST(String url, String postdata) {
		String result = "";
		HttpPost postReq = new HttpPost(url);  
		List<NameValuePair> params = new ArrayList<NameValuePair>();  
		String[] post = postdata.split("&");  
		for (int i=0;i < post.length; i++)  
		{
		    String[] pairs = post[i].split("=", 2);  
		        params.add(new BasicNameValuePair(pairs[0], pairs.length > 1 ? pairs[1] : ""));                     
		
		}
		//url [post=1&get=2] format
		HttpClient httpclient = new DefaultHttpClient();  
		try {  
			HttpEntity entity = new UrlEncodedFormEntity(params, "gb2312");  
		    postReq.setEntity(entity);  
		    HttpResponse resp = httpclient.execute(postReq);  
		    if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
		        // A charset declared in the content type is used; otherwise the body
		        // is decoded as GBK.
		        result = EntityUtils.toString(resp.getEntity(), "gbk");  
		    }  
		} catch (Exception e) {  
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager releases the connection whether or not the
			// request succeeded.
			httpclient.getConnectionManager().shutdown();
		}  
	  return result;
	}

	Runnable post = new Runnable() {

		@Override
		public void run() {
			EditText apiEditText = (EditText) findViewById(R.id.edittext_id_post_api);
			EditText paramEditText = (EditText) findViewById(R.id.edittext_id_post_param);
			final TextView respTextView = (TextView) findViewById(R.id.textview_id_post_response);
			final String url = apiEditText.getText().toString();
			final String param = paramEditText.getText().toString();
			final String resp = HTTPPOST(url, param);
			respTextView.post(new Runnable(){
				@Override
				public void run() {
					respTextView.setText(resp);
				}			
				
			});
		}

	};
	
	/**
	 * Each call starts a new thread, so several requests can run at the same time.
	 */
	public void post(View v) {
		Thread thread = new Thread(post);
		thread.start();
	}

}
