package com.renmetor.lib.jlibs;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TimeSyncTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void takesTheServersTime() throws Exception {
        StubServer.start(data.getRoot());
        TimeSync.calendar.setTimeInMillis(0);
        TimeSync.syncServerTime(RuntimeEnvironment.getApplication());
        long deadline = System.currentTimeMillis() + 10000;
        while (TimeSync.calendar.getTimeInMillis() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // The server's Date header has whole seconds.
        assertTrue(Math.abs(TimeSync.calendar.getTimeInMillis() - System.currentTimeMillis()) < 5000);
    }
}
