/*
 * Screen that lists the logged activities: on creation it drops the title bar, inflates the
 * console layout and binds its list view to an ActivityLogAdapter.
 */
package com.renmetor.launcher;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

public class ConsoleActivity extends BaseActivity {

    ActivityLogAdapter mAdapter = new ActivityLogAdapter(this);;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, and it throws
        // otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_console);
        mActivityLogListView = (ListView) findViewById(R.id.activity_console_listView);
        mActivityLogListView.setAdapter(mAdapter);
    }

    ListView mActivityLogListView;

    @Override
    public void hideOtherView() {
    }
}
