/*
 * Receives the rank list request result. On success it stores the returned list in
 * activity.rankList, then creates and attaches a RankListAdapter the first time or notifies the
 * existing one after that. It updates the arrows from the pager's current page and the adapter's
 * count, then closes the loading dialog. On failure it closes the loading dialog and shows a
 * reload dialog whose buttons are handled by ReloadClickListener.
 */
package com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist;

import com.nortator.tvos.appstore.ranklistsdk.application.network.IRequest;
import com.nortator.tvos.appstore.ranklistsdk.application.network.OnNetworkCompleteListener;
import com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist.model.RankListModel;
import com.nortator.tvos.appstore.ranklistsdk.widget.DialogView;

import java.util.List;

final class RankListCallback implements OnNetworkCompleteListener<List<RankListModel>> {

    RankListCallback(RankListActivity activity) {
        this.activity = activity;
    }

    final RankListActivity activity;

    @Override
    public final void onNetworkCompleteFailed(IRequest<List<RankListModel>> request, String result) {
        activity.dismissLoadingDialog();
        if (activity != null) {
            DialogView dialog = DialogView.createReloadDialog(activity, new ReloadClickListener(this));

            try {
                // Any exception from show is printed, and the screen is left without a dialog.
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onNetworkCompleteSuccess(IRequest<List<RankListModel>> request, String result) {
        // FocusHandler reads this list once PageDataListener fires.
        activity.rankList = request.getResponseObject().getEntity();
        if (activity.adapter == null) {

            activity.adapter = new RankListAdapter(activity, (byte) 0);
            activity.viewPager.setAdapter(activity.adapter);
        } else {
            activity.adapter.notifyDataSetChanged();
        }
        // Uses the count the adapter reports after the new data.
        activity.updateArrowVisibility(activity.viewPager.getCurrentItem(), activity.adapter.getCount());
        activity.dismissLoadingDialog();
    }
}
