/*
 * Test screen with a single button that asks, in a confirmation dialog, whether to install
 * recommended apps. Confirming starts DownloadService for a recommended download; nothing else on
 * the screen does any work.
 */
package com.renmetor.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.renmetor.launcher.upgrade.DownloadService;
import com.renmetor.launcher.widget.DefinedDialog;

public class QSPTestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qsp_test);
        // Keeps the soft keyboard hidden when this window appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initViews();
    }
    
    private void initViews() {
        Button installButtonTest = (Button) findViewById(R.id.button_install_test);        
        // If the layout has no such button, no listener is set and the screen stays inert.
        if (installButtonTest != null) {
            installButtonTest.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    installRecommendApp(QSPTestActivity.this);
                }
            });
        }
    }

    private void installRecommendApp(final Context context) {
        // Held in a final local so both button listeners can dismiss the same dialog.
        final DefinedDialog mInstallDialog = new DefinedDialog(context, R.style.lib_dialog);
        mInstallDialog.setMessage(context.getResources().getString(R.string.better_apps_provided));
        // The positive button starts DownloadService with the percent view, start-download and
        // recommend flags set, then dismisses the dialog. The negative button only dismisses.
        mInstallDialog.setPositiveButton(R.string.ok_install, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra("show_percent_view", true);
                intent.putExtra("is_start_download", true);
                intent.putExtra("is_recommend", true);
                context.startService(intent);
                mInstallDialog.dismiss();
            }
        });
        mInstallDialog.setNegativeButton(R.string.cancel_install, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInstallDialog.dismiss();
            }
        });
        // Each click builds and shows a new dialog.
        mInstallDialog.show();
    }
}
