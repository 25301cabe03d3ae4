package com.renmetor.launcher.desktop.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.renmetor.launcher.R;
import com.renmetor.launcher.T2LauncherActivity;
import com.renmetor.launcher.desktop.DesktopManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Shared set-up of the app desktop tests (and of the start command's other apps). */
public final class AppsTestSupport {
    private AppsTestSupport() {
    }

    /** Installs a package with one MAIN/LAUNCHER activity. */
    public static ComponentName install(String pkg, String cls, String label, boolean system) {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowPackageManager spm = shadowOf(ctx.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.nonLocalizedLabel = label;
        spm.installPackage(info);
        ComponentName cn = new ComponentName(pkg, cls);
        spm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        spm.addIntentFilterForActivity(cn, filter);
        return cn;
    }

    /** Runs the main looper until the condition holds, giving the loader thread time; after 500 passes (10 s) the test fails. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 500) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Forgets the process-wide singletons of the app desktop, as a new process would. */
    static void resetSingletons() throws Exception {
        clear(T2LauncherDao.class, "t2LauncherDao");
        clear(T2LauncherDBHelper.class, "sInstance");
        clear(AppBadgeManager.class, "sInstance");
        clear(AppIconsManager.class, "mInstance");
        clear(com.renmetor.launcher.util.MoveController.class, "sController");
        clear(DesktopManager.class, "sDesktopManager");
        // A desktop switch animation cut short by the end of a test would keep swallowing keys.
        Field freeze = T2LauncherActivity.class.getDeclaredField("sKeepFreeze");
        freeze.setAccessible(true);
        freeze.setBoolean(null, false);
    }

    private static void clear(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Presses and releases a key on the activity, moving focus on an arrow key that no view took
     * as the window's input pipeline does, then lets 300 ms of animations and posts run.
     */
    static void key(Activity a, int code) {
        boolean handled = a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
        int direction = code == android.view.KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == android.view.KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == android.view.KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : code == android.view.KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = a.getWindow().getDecorView().findFocus();
        if (!handled && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // Two frames: a page scroll finishes in the first and reports its end in the second.
        frame(a);
        frame(a);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    static void frame(Activity a) {
        layout(a);
        a.getWindow().getDecorView().draw(new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1280, 720, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /**
     * Starts the stand-in server on the given data and the home screen as the host does, waits for the app grid, then switches to the app
     * desktop (desktop 3) as a remote's key does, which puts focus on its first icon.
     */
    static Activity start(java.io.File data) throws InterruptedException {
        stubserver.StubServer.start(data);
        org.robolectric.android.controller.ActivityController<T2LauncherActivity> c =
                org.robolectric.Robolectric.buildActivity(T2LauncherActivity.class,
                        new android.content.Intent(android.content.Intent.ACTION_MAIN)).setup();
        Activity home = c.get();
        AppsCustomizePagedView grid = home.findViewById(R.id.vericalTabHost);
        waitFor(() -> grid.getPageCount() > 0);
        c.newIntent(new android.content.Intent(android.content.Intent.ACTION_MAIN).putExtra("toDesktopIndex", 3));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        frame(home);
        return home;
    }

    /** Titles of the grid, page by page. */
    static java.util.List<String> titles(AppsCustomizePagedView grid) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int p = 0; p < grid.getPageCount(); p++) {
            ViewGroup page = grid.getAppsCustomizePage(p);
            for (int i = 0; i < page.getChildCount(); i++) {
                out.add(((com.renmetor.launcher.widget.BasedPagedViewIcon) page.getChildAt(i)).getText());
            }
        }
        return out;
    }

    /** Activity class names of the grid's icons, page by page. */
    static java.util.List<String> classes(AppsCustomizePagedView grid) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int p = 0; p < grid.getPageCount(); p++) {
            ViewGroup page = grid.getAppsCustomizePage(p);
            for (int i = 0; i < page.getChildCount(); i++) {
                out.add(((com.renmetor.lib.alibs.AppInfo) page.getChildAt(i).getTag()).className);
            }
        }
        return out;
    }

    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
    }

    static ViewGroup page(AppsCustomizePagedView grid, int i) {
        return grid.getAppsCustomizePage(i);
    }
}
