/*
 * Runs the dialog's animation setup when message 0 arrives. It builds the animators first and then
 * starts them, because startAnimators uses the fields that initAnimators fills.
 */
package com.nortator.tvos.appstore.ranklistsdk.application.activity;

import android.os.Handler;
import android.os.Message;

final class LoadingHandler extends Handler {

    final LoadingDialog dialog;

    LoadingHandler(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            LoadingDialog.initAnimators(dialog);
            LoadingDialog.startAnimators(dialog);
        }
    }
}
