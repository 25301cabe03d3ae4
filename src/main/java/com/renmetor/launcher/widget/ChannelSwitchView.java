/*
 * Prompt view that inflates its own layout into itself and shows a formatted channel-switch
 * message above a fixed tip line. Every constructor chains to the three-argument one, so the
 * layout and tip are set up however the view is created. showTitle fills in the message and makes
 * the view visible, while setChannelTitle only updates the text.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmetor.gems.R;
import com.renmetor.launcher.util.StringManager;

public class ChannelSwitchView extends LinearLayout {

    private TextView mPromptTextView;
    private TextView mPromptTipsTextView;

	public ChannelSwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.channel_switch_view, this);
		mPromptTextView = (TextView) findViewById(R.id.channel_switch_view_msg);
		mPromptTipsTextView = (TextView) findViewById(R.id.channel_switch_view_msg_tips);
		// The tip is looked up by key through StringManager rather than by resource id.
		mPromptTipsTextView.setText(StringManager.getText(getContext(), "channel_switch_prompt_demand"));
	}

	public ChannelSwitchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChannelSwitchView(Context context) {
		this(context, null);
	}
	

    public void setChannelTitle(String title) {
    	// Concatenating with an empty string turns a null title into the text null instead of
    	// passing null to the format; channelswitch_msg supplies the pattern.
    	String info = String.format(getContext().getString(R.string.channelswitch_msg), "" + title);
        mPromptTextView.setText(info);
    }

    
    public void showTitle(String title) {
    	setChannelTitle(title);
    	setVisibility(View.VISIBLE);
    }


}
