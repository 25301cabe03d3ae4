package com.renmetor.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;
import com.renmetor.launcher.upgrade.UpgradeManager;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Shared plumbing of the settings, upgrade and receiver tests. */
public final class SettingsTestSupport {

    private SettingsTestSupport() {
    }

    /** Singletons outlive a test (one class loader serves all) with the last test's context: drop them. */
    public static void freshProcess() throws Exception {
        field(Class.forName("com.renmetor.launcher.util.PreferenceHelper"), "mDefPref").set(null, null);
        field(UpgradeManager.class, "sInstance").set(null, null);
        field(Class.forName("com.renmetor.launcher.upgrade.FileDownloadManager"), "sInstance").set(null, null);
        UpgradeManager.aboutActivityIsActive = false;
        UpgradeManager.shouldShowFloatPrompt = false;
    }

    public static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the main looper, and real time for threads and the stand-in server, until cond holds. */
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

    public static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The next service start with this action; earlier other ones (the application's start) are passed over. */
    public static Intent startedService(String action) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("no service started with " + action);
    }

    public static Intent broadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            found = action.equals(i.getAction()) ? i : found;
        }
        return found;
    }

    /** Whether the program's one reused toast showed this text while the main looper ran task by task. */
    public static boolean toastShown(String text) {
        while (true) {
            Toast t = ShadowToast.getLatestToast();
            TextView v = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.tv_toast_msg);
            if (v != null && text.equals(v.getText().toString())) {
                return true;
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Another launcher is the device's default one. */
    public static void otherDefaultLauncher() {
        android.content.pm.ResolveInfo home = new android.content.pm.ResolveInfo();
        home.activityInfo = new android.content.pm.ActivityInfo();
        home.activityInfo.packageName = "com.android.launcher";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    /** All requests the stand-in server got, one a line: METHOD, host, path, query, body. */
    public static String received(File dataDir) throws Exception {
        StringBuilder all = new StringBuilder();
        File[] logs = new File(dataDir, "received").listFiles();
        for (File log : logs == null ? new File[0] : logs) {
            all.append(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        }
        return all.toString();
    }

    public static void write(File dir, String rel, String text) throws Exception {
        File f = new File(dir, rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
