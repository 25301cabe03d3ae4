/*
 * When the pager reports a data change with data, posts message 0 to the activity's focusHandler
 * 20 ms later, giving the new pages a moment before FocusHandler looks for the focused item; with
 * no data it does nothing.
 */
package com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist;

import com.nortator.tvos.appstore.ranklistsdk.widget.RankDetailViewPager;

final class PageDataListener implements RankDetailViewPager.OnNotifyDataSetChangedListener {

    PageDataListener(RankListActivity activity) {
        this.activity = activity;
    }

    final RankListActivity activity;

    @Override
    public final void onchanged(boolean hasData) {
        if (hasData) {
            activity.focusHandler.sendEmptyMessageDelayed(0, 20);
        }
    }
}
