/*
 * Callback contract that BroadReceiverHub implements and forwards broadcasts to.
 */
package com.renmetor.lib.alibs.receiver;

import android.content.Context;
import android.content.Intent;

public interface IBroadcastReceiver {
    public void onReceive(Context context, Intent intent);
}
