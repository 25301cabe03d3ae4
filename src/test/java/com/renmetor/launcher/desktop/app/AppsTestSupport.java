package com.renmetor.launcher.desktop.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renmetor.launcher.R;
import com.renmetor.launcher.desktop.AppDesktop;
import com.renmetor.launcher.desktop.DesktopManager;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.HomeIndicatorLayout;
import com.renmetor.launcher.widget.TitleView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Shared set-up of the app desktop tests. */
final class AppsTestSupport {
    private AppsTestSupport() {
    }

    /**
     * The home screen's frame as far as the app desktop uses it: title bar, focus frame, home
     * indicator and desktop 3, joined to the app loader as T2LauncherActivity joins them.
     */
    public static class Home extends Activity implements T2LauncherDao.Callbacks {
        AppDesktop desktop;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            FrameLayout root = new FrameLayout(this);
            TitleView title = new TitleView(this);
            title.setId(R.id.title);
            root.addView(title, new FrameLayout.LayoutParams(-1, 60));
            desktop = new AppDesktop(this);
            desktop.setId(R.id.apps_desktop);
            desktop.setVisibility(View.GONE);
            root.addView(desktop, new FrameLayout.LayoutParams(-1, -1));
            HomeIndicatorLayout indicator = new HomeIndicatorLayout(this);
            indicator.setId(R.id.home_indicator);
            root.addView(indicator, new FrameLayout.LayoutParams(-2, -2));
            FocusView focus = new FocusView(this, null);
            focus.setId(R.id.focus_view);
            root.addView(focus, new FrameLayout.LayoutParams(-2, -2));
            setContentView(root);
            T2LauncherDao dao = T2LauncherDao.getInstance(this);
            dao.setCallback(this);
            DesktopManager.get(this).setCurrentDesktopIndex(3);
            desktop.setVisibility(View.VISIBLE);
            dao.startLoader(true);
        }

        @Override
        public void bindAllApplications() {
            desktop.bindAllApplications();
        }

        @Override
        public void bindAppsChanged() {
            desktop.bindAppsChanged();
        }

        @Override
        public void bindPackagesUpdated() {
            desktop.bindPackagesUpdated();
        }

        @Override
        public boolean setLoadOnResume() {
            return false;
        }
    }

    /** Installs a package with one MAIN/LAUNCHER activity. */
    static ComponentName install(String pkg, String cls, String label, boolean system) {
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

    /** Runs the main looper until the condition holds, giving the loader thread time (at most 10 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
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

    /** Starts the home frame on the app desktop and waits for the grid, focus on its first icon. */
    static Home start() throws InterruptedException {
        Home home = org.robolectric.Robolectric.buildActivity(Home.class).setup().get();
        AppsCustomizePagedView grid = home.findViewById(R.id.vericalTabHost);
        waitFor(() -> grid.getPageCount() > 0);
        layout(home);
        // Leaving desktop 3 and coming back, as the home screen does, puts focus on the first icon.
        home.desktop.setVisibility(View.GONE);
        home.desktop.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        layout(home);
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
