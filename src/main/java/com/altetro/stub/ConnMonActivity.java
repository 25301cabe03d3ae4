/*
 * Activity that shows network connectivity state and interface addresses. onCreate builds the
 * intent filter and receiver, inflates the layout, looks up the views, then lists interfaces once.
 * The receiver is registered in onResume and unregistered in onPause, so connectivity broadcasts
 * refresh the active and full network lists only while the activity is in the foreground. The
 * ifconfig button reruns the interface listing on demand.
 */
package com.altetro.stub;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.altetro.alibs.R;
import com.altetro.alibs.debug.Logx;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class ConnMonActivity extends Activity {

    private static final String TAG = "ConnMonActivity";

    private ConnectivityManager mConnMan;
    private IntentFilter mConnFilter;
    private BroadcastReceiver mConnReceiver;

    private TextView mActiveNWInfoTextView;
    private ViewGroup mNWInfosViewGroup;

    private Button mIfButton = null;
    private TextView mIfTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConnMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // The filter and receiver must exist before onResume registers them.
        initFilter();
        initReceiver();

        setContentView(R.layout.connectivity);
        // Views must be looked up before getNHostAddresses, which writes to mIfTextView.
        initViews();

        getNHostAddresses();
    }

    /**
     * Builds one line per network interface, followed by one tab-indented line per address, each
     * ending in CRLF. Any exception silently stops the walk, and the text gathered up to that
     * point is still shown.
     */
    private void getNHostAddresses() {
        String ifInfos = "";
        try {
            for (Enumeration<NetworkInterface> nwIfEnum = NetworkInterface.getNetworkInterfaces(); nwIfEnum
                    .hasMoreElements();) {
                NetworkInterface nwIf = nwIfEnum.nextElement();
                Logx.d(TAG, nwIf.toString());
                ifInfos += nwIf + "\r\n";
                for (Enumeration<InetAddress> inetAddrEnum = nwIf.getInetAddresses(); inetAddrEnum
                        .hasMoreElements();) {
                    InetAddress inetAddr = inetAddrEnum.nextElement();
                    ifInfos += "\t{" + inetAddr + "}\r\n";
                }
            }
        } catch (Exception ex) {
        }
        mIfTextView.setText(ifInfos);
    }

    private void initViews() {
        mActiveNWInfoTextView = (TextView) findViewById(R.id.active_network_info_value);
        mNWInfosViewGroup = (ViewGroup) findViewById(R.id.all_network_info_layout);
        mIfButton = (Button) findViewById(R.id.button_id_ifconfig);
        mIfTextView = (TextView) findViewById(R.id.textview_id_ifconfig_result);

        mIfButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getNHostAddresses();

            }
        });
    }

    private void initReceiver() {
        mConnReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Logx.d(TAG, "onReceive(context, intent:" + intent + ")");
                // Only connectivity-change broadcasts trigger a refresh, matching the single
                // action in mConnFilter.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    onConnectivityChanged(context, intent);
                }
            }
        };
    }

    /**
     * Protected hook run on each connectivity broadcast; it ignores the context and intent and
     * rereads all state.
     */
    protected void onConnectivityChanged(Context context, Intent intent) {
        updateConnectivity();
    }

    private void updateConnectivity() {
        NetworkInfo nwInfo = mConnMan.getActiveNetworkInfo();
        // Concatenating with an empty string shows "null" instead of throwing when no network is
        // active.
        mActiveNWInfoTextView.setText("" + nwInfo);

        NetworkInfo[] networkInfos = mConnMan.getAllNetworkInfo();
        // One line per network in the list view, built anew on each update.
        mNWInfosViewGroup.removeAllViews();
        for (int i = 0; i < networkInfos.length; i++) {
            // Each line starts with its index, e.g. "0: " followed by that NetworkInfo's text.
            String txt = String.format("%d: %s", i, networkInfos[i].toString());
            TextView line = new TextView(this);
            line.setText(txt);
            mNWInfosViewGroup.addView(line);
        }
    }

    private void initFilter() {
        mConnFilter = new IntentFilter();
        mConnFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so the receiver is not left registered while
        // paused.
        unregisterReceiver(mConnReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mConnReceiver, mConnFilter);

        // Refreshes at once, because changes made while paused produced no broadcast here.
        updateConnectivity();
    }

    @Override
    protected void onStop() {
        Logx.d(TAG, "onStop()");
        super.onStop();
    }
}
