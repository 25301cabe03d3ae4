/*
 * Base for the SDK's screens. It sends clicks to the abstract onClickEvent and keeps at most one
 * loading dialog per activity. That dialog is dismissed when the activity stops. The static
 * activity list is shared by all subclasses and is read by NortatorStoreSDK.quit. It is changed
 * only in lifecycle callbacks, which run on the main thread.
 */
package com.nortator.tvos.appstore.ranklistsdk.application.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Every subclass sits in activityStack from onCreate to onDestroy, so NortatorStoreSDK.quit can
 * finish them all.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Static and shared across all instances. Entries stay here until onDestroy, or until quit
     * clears the list.
     */
    public static List<Activity> activityStack = new ArrayList<Activity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityStack.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this exact instance. Activity does not override equals, so other entries are
        // left in place.
        activityStack.remove(this);
    }
    @Override
    public void onClick(View v) {
        // Views that set this activity as their click listener end up in the subclass's
        // onClickEvent.
        onClickEvent(v);
    }

    private DialogFragment loadingDialog;

    /**
     * Any earlier dialog is dismissed first, so only one is ever held. If show throws because the
     * window is gone or the state is already saved, the exception is only printed. The new dialog
     * is still stored and returned.
     */
    public final DialogFragment showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = LoadingDialog.newInstance();
        try {
            loadingDialog.show(getFragmentManager(), "");
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return loadingDialog;
    }

    public final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                // The state-loss variant works even after onSaveInstanceState, which can already
                // have run when onStop calls this method.
                loadingDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog = null;
        }
    }

    public static interface OnControlModeChangListener {
        public void onControlModeChang(int mode);
    }

    private static int DEFAULT_MODE = 1;

    /**
     * isControlModeNormal is true only for 0. With the default of 1, it returns false.
     */
    private int controlMode = DEFAULT_MODE;

    private List<OnControlModeChangListener> controlModeListeners = new LinkedList<OnControlModeChangListener>();

    public final boolean isControlModeNormal() {
        return controlMode == 0;
    }

    public abstract void onClickEvent(View v);

    @Override
    protected void onStop() {
        // Dismisses before super.onStop, so the dialog never outlives a stopped activity.
        dismissLoadingDialog();
        super.onStop();
    }

}
