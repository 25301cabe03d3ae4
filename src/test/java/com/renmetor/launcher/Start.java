package com.renmetor.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.widget.TextView;

import com.renmetor.launcher.desktop.app.AppsTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The start command (see README): starts the program as the host does, under Robolectric, with the
 * stand-in web server up. Run by name only (-Dtest=Start); -Dcomponent=pkg/class (or a class of
 * the program alone) starts that activity instead of the MAIN/LAUNCHER one, -Dwait=SECONDS lets the
 * program run that long first, -Dintent=ACTION,... then sends those system intents,
 * -Dkeys=DPAD_RIGHT,ENTER then sends those keys in order (DPAD_CENTER+ holds one for a long press).
 * As the TV does (a Chinese one: zh-CN, on China's time, which pom.xml gives every test), it gives
 * surfaces, plays streams, binds and starts services, fires alarms, keeps the activity stack, runs
 * its other apps and hands keys to the window in front.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w1280dp-h720dp-land-mdpi", shadows = {Start.Binding.class, Start.Processes.class})
public class Start {

    /** The activities, top first: a finished one leaves and the one below comes back. */
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** The outside hosts answer before the program starts (the application is created before the test). */
    @BeforeClass
    public static void hosts() throws Exception {
        StubServer.start(copyOfExampleData());
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the program's log is printed as the device's logcat shows it
        ShadowLog.stream = System.out;
        // a TV has no touch screen: its keys move the focus from the start
        ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
        // view animations run as frames are drawn, as on the device
        ShadowView.setUseRealViewAnimations(true);
        // the device's player plays every stream it is handed; the device's memory and disk are this machine's
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        memory = memoryInfo();
        installApps(app);
        // the TV is on its cable: the active network is a connected Ethernet one
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        File disk = app.getFilesDir();
        ShadowStatFs.registerStats("/", (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        String component = System.getProperty("component", "");
        String pkg = app.getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(component.isEmpty()
                ? firstLauncherActivity(pkg) : component.contains("/")
                ? ComponentName.unflattenFromString(component) : new ComponentName(pkg, component));
        stack.push(launch(intent));
        // a viewer's first key comes while the first screen shows (a splash stays its time); without one the program settles
        if (System.getProperty("keys", "").trim().isEmpty()) {
            follow();
        } else {
            step(3000);
        }
        // each second of the wait passes on the program's clock and for its threads alike
        for (long second = 0; second < Long.getLong("wait", 0); second++) {
            Thread.sleep(1000);
            step(1000);
        }
        PackageManager pm = app.getPackageManager();
        for (String action : System.getProperty("intent", "").split(",")) {
            if (!action.trim().isEmpty()) {
                // as the system sends it: to the receivers that declare it, else to the service that does (am startservice -a)
                Intent sent = new Intent(action.trim());
                List<ResolveInfo> services = pm.queryIntentServices(new Intent(sent).setPackage(pkg), 0);
                if (pm.queryBroadcastReceivers(sent, 0).isEmpty() && !services.isEmpty()) {
                    app.startService(sent.setClassName(pkg, services.get(0).serviceInfo.name));
                } else {
                    app.sendBroadcast(sent);
                }
                follow();
            }
        }
        for (String key : System.getProperty("keys", "").split(",")) {
            if (!key.trim().isEmpty()) {
                boolean held = key.trim().endsWith("+");
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim().replace("+", ""));
                ViewRootImpl front = front();
                front.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                // a held key stays down for the long-press time
                ShadowLooper.idleMainLooper(held ? ViewConfiguration.getLongPressTimeout() + 100 : 0, TimeUnit.MILLISECONDS);
                front.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                follow();
            }
        }
        System.out.println("Screen of " + stack.peek().get().getClass().getName() + " saved to target/screen.png; its texts:");
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            frame(true).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Draws every window in front onto the screen in the order they stand, as the device draws a
     * frame (so animations run as the clock does), and prints their texts if asked.
     */
    private static Bitmap frame(boolean print) {
        Bitmap screen = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        Rect display = new Rect(0, 0, 1280, 720);
        for (View window : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(lp.dimAmount * 255), 0, 0, 0));
            }
            // placed on the screen by its gravity and kept inside it, as the window manager places it
            Rect at = new Rect();
            Gravity.apply(lp.gravity, window.getWidth(), window.getHeight(), display, lp.x, lp.y, at);
            if ((lp.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == 0) {
                Gravity.applyDisplay(lp.gravity, display, at);
            }
            canvas.save();
            canvas.translate(at.left, at.top);
            ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            window.draw(canvas);
            canvas.restore();
            if (print) {
                printTexts(window);
            }
        }
        return screen;
    }

    /** The first activity of the manifest that answers MAIN/LAUNCHER, as a host starts the program. */
    private static ComponentName firstLauncherActivity(String pkg) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ActivityInfo info : pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities) {
            if (pm.resolveActivity(new Intent(main).setClassName(pkg, info.name), 0) != null) {
                return new ComponentName(pkg, info.name);
            }
        }
        throw new IllegalStateException("no MAIN/LAUNCHER activity in " + pkg);
    }

    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Starting " + intent.getComponent().flattenToShortString());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The window that has the focus. */
    private static ViewRootImpl focused;

    /** The window in front that takes keys: it gets the focus when it comes in front, and the one it covers loses it. */
    private static ViewRootImpl front() {
        ViewRootImpl front = null;
        for (View window : windows()) {
            if ((((WindowManager.LayoutParams) window.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                front = window.getViewRootImpl();
            }
        }
        if (front != focused) {
            if (focused != null && focused.getView() != null) {
                ((ShadowViewRootImpl) Shadow.extract(focused)).callWindowFocusChanged(false);
            }
            ((ShadowViewRootImpl) Shadow.extract(front)).callWindowFocusChanged(true);
            focused = front;
        }
        return front;
    }

    /** The device's memory, less what the TV's other apps use. */
    private static ActivityManager.MemoryInfo memory;

    /**
     * The TV's other apps (stubs/data/tv/apps.json): each installed with a MAIN/LAUNCHER activity
     * and running in a process of its own that uses its memory.
     */
    private static void installApps(Context app) throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(am.getRunningAppProcesses());
        JSONArray apps = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/tv/apps.json")), "UTF-8"));
        for (int i = 0; i < apps.length(); i++) {
            JSONObject each = apps.getJSONObject(i);
            String pkg = each.getString("package");
            AppsTestSupport.install(pkg, pkg + ".MainActivity", each.getString("label"), false);
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = each.getString("version");
            int pid = 2000 + i;
            processes.add(new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] {pkg}));
            Processes.kbInUse.put(pid, each.getInt("memoryKb"));
            memory.availMem -= each.getInt("memoryKb") * 1024L;
        }
        shadowOf(am).setProcesses(processes);
        shadowOf(am).setMemoryInfo(memory);
    }

    /** The TV's processes: each uses its memory until it is ended, which gives the memory back. */
    @Implements(ActivityManager.class)
    public static class Processes extends ShadowActivityManager {
        /** Memory in use, in kB, by pid. */
        static final Map<Integer, Integer> kbInUse = new HashMap<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPrivateDirty = kbInUse.getOrDefault(pids[i], 0);
            }
            return infos;
        }

        /** Ends the package's process. */
        @Implementation
        protected void killBackgroundProcesses(String pkg) {
            List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>();
            for (ActivityManager.RunningAppProcessInfo process : getRunningAppProcesses()) {
                if (pkg.equals(process.processName) && kbInUse.containsKey(process.pid)) {
                    memory.availMem += kbInUse.remove(process.pid) * 1024L;
                } else {
                    left.add(process);
                }
            }
            setProcesses(left);
            setMemoryInfo(memory);
        }
    }

    /** The machine's memory (MemTotal and MemAvailable of /proc/meminfo), as the device reports its own. */
    private static ActivityManager.MemoryInfo memoryInfo() throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] f = line.split("\\s+");
            if (f[0].equals("MemTotal:")) {
                info.totalMem = Long.parseLong(f[1]) * 1024;
            } else if (f[0].equals("MemAvailable:")) {
                info.availMem = Long.parseLong(f[1]) * 1024;
            }
        }
        return info;
    }

    /** Runs the host until nothing more is started. */
    private static void follow() throws Exception {
        while (step(3000)) {
            // each pass started something: run again
        }
    }

    /**
     * One pass of the host: the main looper runs for millis with a frame drawn every 100 ms,
     * laid-out surface views get their surfaces, alarms that are due go off, started services run (one instance of each takes every
     * start), a started activity of this program comes on top (one that finished under it leaves),
     * and a finished activity that started none leaves for the one below. True when something was started or left.
     */
    private static boolean step(long millis) throws Exception {
        for (long run = 0; run < millis; run += 100) {
            ShadowLooper.idleMainLooper(Math.min(100, millis - run), TimeUnit.MILLISECONDS);
            frame(false);
            front();
        }
        for (View window : windows()) {
            giveSurfaces(window);
        }
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // the alarms' service intents resolved for sending, until the services took them
        List<Intent> resolved = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            long now = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP
                    ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.triggerAtTime <= now) {
                // as the system sends it, a service intent names its service once resolved
                Intent sent = shadowOf(alarm.operation).getSavedIntent();
                ResolveInfo service = sent.getComponent() == null && shadowOf(alarm.operation).isServiceIntent()
                        ? RuntimeEnvironment.getApplication().getPackageManager().resolveService(sent, 0) : null;
                if (service != null) {
                    sent.setComponent(new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name));
                    resolved.add(sent);
                }
                shadowOf(alarms).fireAlarm(alarm);
            }
        }
        boolean started = startServices();
        // the program's pending intent keeps the intent it was made with
        for (Intent sent : resolved) {
            sent.setComponent(null);
        }
        if (started) {
            Thread.sleep(2000);
            return true;
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(pkg)) {
                System.out.println("Starting " + next + " (outside the program)");
                if (Intent.ACTION_DELETE.equals(next.getAction())) {
                    // the system's uninstaller, once the viewer confirms: the package's process ends, the package goes
                    String gone = next.getData().getSchemeSpecificPart();
                    RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class).killBackgroundProcesses(gone);
                    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(gone);
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", gone, null)));
                    return true;
                }
                continue;
            }
            ActivityController<? extends Activity> below = stack.peek().pause();
            stack.push(launch(next));
            if (below.get().isFinishing()) {
                stack.remove(below);
                below.stop().destroy();
            } else {
                below.stop();
            }
            return true;
        }
        // a finished activity that started none leaves for the one below
        if (stack.peek().get().isFinishing() && stack.size() > 1) {
            stack.pop().pause().stop().destroy();
            stack.peek().restart().resume().topActivityResumed(true);
            return true;
        }
        return false;
    }

    /** The windows in front, in the order they stand: the top activity's, those above it, then system windows. */
    private static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> all = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        all.sort(Comparator.comparingInt(v -> Math.max(0, ((WindowManager.LayoutParams) v.getLayoutParams()).type
                - WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW + 1)));
        List<View> front = new ArrayList<>(all.subList(Math.max(0, all.indexOf(stack.peek().get().getWindow().getDecorView())), all.size()));
        front.removeIf(v -> v.getVisibility() != View.VISIBLE);
        return front;
    }

    private static final Set<SurfaceHolder.Callback> surfaced = Collections.newSetFromMap(new IdentityHashMap<>());

    /** The device gives each surface view its surface once it is laid out. */
    private static void giveSurfaces(View view) {
        if (view instanceof SurfaceView && view.isLaidOut()) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                if (surfaced.add(callback)) {
                    callback.surfaceCreated(holder);
                }
            }
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The running services, by class: as on the system, one instance each takes every start and bind. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private static ServiceController<? extends Service> service(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, service);
        }
        return service;
    }

    private static int starts;

    private static boolean startServices() throws ClassNotFoundException {
        boolean any = false;
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && pkg.equals(i.getComponent().getPackageName())) {
                System.out.println("Starting service " + i.getComponent().flattenToShortString() + (i.getAction() == null ? "" : " (" + i.getAction() + ")"));
                service(i).withIntent(i).startCommand(0, ++starts);
                any = true;
            }
        }
        return any;
    }

    /** As the system binds a service of the program: the running instance (created if need be) hands its binder over. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Binding extends ShadowContextImpl {
        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            if (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return super.bindService(intent, connection, flags);
            }
            try {
                System.out.println("Binding service " + intent.getComponent().flattenToShortString());
                IBinder binder = service(intent).get().onBind(intent);
                new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(intent.getComponent(), binder));
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The example data of stubs/data, copied so that what the server keeps stays out of the tree. */
    private static File copyOfExampleData() throws Exception {
        Path from = new File("stubs/data").toPath();
        Path to = new File("target/stubdata").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path dest = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(dest);
                } else {
                    Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return to.toFile();
    }
}
