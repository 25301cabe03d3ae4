/*
 * Handles the reload dialog's buttons. Left repeats the first request (start 0, length 3) through
 * the activity; right and back both finish it. The activity is reached through the callback's
 * field.
 */
package com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist;

import com.nortator.tvos.appstore.ranklistsdk.widget.DialogView;

final class ReloadClickListener implements DialogView.OnReloadingClickListener {
    ReloadClickListener(RankListCallback callback) {
        this.callback = callback;
    }

    final RankListCallback callback;

    @Override
    public final void onLeftClickListenEvent() {
        callback.activity.loadRankList(0, 3);
    }

    @Override
    public final void onRightClickListenEvent() {
        callback.activity.finish();
    }

    @Override
    public final void onBackPress() {
        callback.activity.finish();
    }
}
