package com.nortator.tvos.appstore.ranklistsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.renmetor.launcher.Start;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's example of the rank-list SDK, run by name like the start command (-Dtest=StoreSdkStart,
 * -Dkeys=... as there): the host program makes the SDK's public call with its context, and the
 * screen the call opens is run, shot and printed by the start command's runner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = {Start.Binding.class, Start.Processes.class})
public class StoreSdkStart {

    @BeforeClass
    public static void hosts() throws Exception {
        Start.hosts();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NortatorStoreSDK.initAndStartNortatorStoreSdk(app);
        Intent opened = shadowOf(app).getNextStartedActivity();
        System.setProperty("component", opened.getComponent().flattenToString());
        new Start().start();
    }
}
