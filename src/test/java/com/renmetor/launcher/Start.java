package com.renmetor.launcher;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The start command (see README): starts the program as the host does, under Robolectric, with the
 * stand-in web server up. Run by name only (-Dtest=Start); -Dcomponent=pkg/class (or a class of
 * the program alone) starts that activity instead of the MAIN/LAUNCHER one, -Dkeys=DPAD_RIGHT,ENTER
 * sends those keys in order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start(copyOfExampleData());
        // a TV has no touch screen: its keys move the focus from the start
        ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
        String component = System.getProperty("component", "");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(component.isEmpty()
                ? firstLauncherActivity(pkg) : component.contains("/")
                ? ComponentName.unflattenFromString(component) : new ComponentName(pkg, component));
        Activity activity = follow(launch(intent));
        for (String key : System.getProperty("keys", "").split(",")) {
            if (!key.trim().isEmpty()) {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim());
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                activity = follow(activity);
            }
        }
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap shot = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getName() + " saved to target/screen.png; its texts:");
        printTexts(root);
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

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Starting " + intent.getComponent().flattenToShortString());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Lets the main looper run and the services the program starts run as the system runs them
     * (each intent once), then goes on to each activity the current one starts in this program.
     */
    private static Activity follow(Activity activity) throws Exception {
        while (true) {
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            if (startServices()) {
                Thread.sleep(2000);
                continue;
            }
            Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return activity;
            }
            activity = launch(next);
        }
    }

    private static final java.util.Set<String> startedServices = new java.util.HashSet<>();
    /** The running services, by class: as on the system, one instance each takes every start. */
    private static final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();

    private static boolean startServices() throws ClassNotFoundException {
        boolean any = false;
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (Intent i; (i = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && pkg.equals(i.getComponent().getPackageName()) && startedServices.add(i.toUri(0))) {
                System.out.println("Starting service " + i.getComponent().flattenToShortString());
                String name = i.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
                    services.put(name, service);
                }
                service.withIntent(i).startCommand(0, startedServices.size());
                any = true;
            }
        }
        return any;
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
