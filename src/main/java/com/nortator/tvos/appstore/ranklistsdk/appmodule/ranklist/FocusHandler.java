/*
 * Places the focus frame after pager data changes, on message 0 posted by PageDataListener. When
 * rankList has entries and the activity isn't in normal control mode, it takes the view focused
 * inside the pager, copies that item's background into a new view at the item's window position
 * inside the container overlay, and moves focusView onto the item in page mode. When no
 * ItemViewHolder holds focus, or the list is empty, the frame is hidden. It shares container,
 * focusView and rankList with FocusMoveListener and RankListCallback.
 */
package com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.nortator.tvos.appstore.ranklistsdk.widget.FocusViewOnDraw;

final class FocusHandler extends Handler {
    final RankListActivity activity;

    FocusHandler(RankListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Other message codes are ignored.
        if (msg.what == 0) {

            if (activity.rankList != null && activity.rankList.size() > 0) {

                if (!activity.isControlModeNormal()) {
                    activity.focusView.setVisible();
                }


                // Null when nothing inside the pager holds focus; that case hides the frame below.
                View viewHandle = activity.viewPager.findFocus();

                if (viewHandle != null && viewHandle.getTag() != null && viewHandle.getTag() instanceof ItemViewHolder) {


                    ItemViewHolder holder = (ItemViewHolder) viewHandle.getTag();

                    if (holder != null && !activity.isControlModeNormal()) {
                        int[] location = new int[2];

                        RelativeLayout.LayoutParams lp =
                                new RelativeLayout.LayoutParams(
                                        holder.itemView.getWidth(),
                                        holder.itemView.getHeight());
                        View view = new View(activity);

                        // The copy reuses the same Drawable object as the item.
                        Drawable drawable = holder.itemView.getBackground();

                        view.setBackgroundDrawable(drawable);
                        holder.itemView.getLocationInWindow(location);
                        // The margins are window coordinates, so the copy sits over the item only
                        // while the container's top-left coincides with the window's.
                        lp.setMargins(location[0], location[1], 0, 0);
                        view.setLayoutParams(lp);
                        // FocusMoveListener.endMove takes off the one before, but a move cut short
                        // by the next never ends: only the overlay of the move under way stays.
                        while (activity.container.getChildCount() > 1) {
                            activity.container.removeViewAt(0);
                        }
                        activity.container.addView(view);
                    }
                    if (!activity.isControlModeNormal()) {
                        activity.focusView.moveToDestin(viewHandle, FocusViewOnDraw.MODE_PAGE);

                    }
                } else {
                    if (!activity.isControlModeNormal()) {
                        activity.focusView.setInvisible();
                    }
                }
                // Counts only messages handled while the list has entries.
                activity.tickCount++;
            } else {
                if (!activity.isControlModeNormal()) {
                    activity.focusView.setInvisible();
                }
            }
        }
    }
}
