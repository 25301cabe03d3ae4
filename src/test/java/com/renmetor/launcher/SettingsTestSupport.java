package com.renmetor.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Shared plumbing of the settings, upgrade and receiver tests. */
public final class SettingsTestSupport {

    private SettingsTestSupport() {
    }

    /**
     * The program's singletons outlive a test (one class loader serves them all) and hold the
     * previous test's context and preferences: drop them, as a fresh process would.
     */
    public static void freshProcess() throws Exception {
        clear("com.renmetor.launcher.util.PreferenceHelper", "mDefPref");
        clear("com.renmetor.launcher.upgrade.UpgradeManager", "sInstance");
        clear("com.renmetor.launcher.upgrade.FileDownloadManager", "sInstance");
        com.renmetor.launcher.upgrade.UpgradeManager.aboutActivityIsActive = false;
        com.renmetor.launcher.upgrade.UpgradeManager.shouldShowFloatPrompt = false;
    }

    private static void clear(String cls, String field) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper (and real time, for threads and the stand-in server) until cond holds. */
    public static void until(BooleanSupplier cond) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets the main looper's clock run on by the given time. */
    public static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The next service start with this action (earlier ones, e.g. from the application's start, are passed over). */
    public static Intent startedService(String action) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("no service started with " + action);
    }

    /** The last broadcast sent with this action, or null. */
    public static Intent broadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    /**
     * Whether the program's toast (one reused Toast whose view is replaced) showed this text while
     * the main looper ran its queued tasks one by one.
     */
    public static boolean toastShown(String text) {
        for (int i = 0; i < 1000; i++) {
            android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
            android.view.View v = t == null || t.getView() == null ? null
                    : t.getView().findViewById(com.renmetor.launcher.R.id.tv_toast_msg);
            if (v != null && text.equals(((android.widget.TextView) v).getText().toString())) {
                return true;
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return false;
    }

    public static void write(File dir, String rel, String text) throws Exception {
        File f = new File(dir, rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
