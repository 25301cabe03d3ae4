package com.renmetor.launcher.desktop.app;

import static com.renmetor.launcher.desktop.app.AppsTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.renmetor.launcher.R;
import com.renmetor.launcher.service.UpdateService;
import com.renmetor.launcher.widget.PagedViewIcon;
import com.renmetor.lib.alibs.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Replacement icons listed by the server are downloaded and shown on the grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi-notouch-dpad")
public class AppIconsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        AppsTestSupport.resetSingletons();
    }

    @Test
    public void listedIconIsDownloadedAndShown() throws Exception {
        File data = tmp.getRoot();
        new File(data, "apps").mkdirs();
        Files.write(new File(data, "apps/appdeskicons.json").toPath(), ("[{\"id\":7,\"packageName\":"
                + "\"com.example.video/com.example.video.Main\",\"name\":\"Video\",\"file\":["
                + "{\"id\":1,\"updateTime\":5,\"resolution\":\"1080P\",\"url\":\"http://tvapi.example/i/v1080.png\"},"
                + "{\"id\":2,\"updateTime\":5,\"resolution\":\"720P\",\"url\":\"http://tvapi.example/i/v720.png\"}]}]")
                .getBytes(StandardCharsets.UTF_8));
        File png = new File(data, "files/tvapi.example/i/v720.png");
        png.getParentFile().mkdirs();
        Bitmap red = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        AppsTestSupport.install("com.example.video", "com.example.video.Main", "Video", false);
        android.app.Activity home = AppsTestSupport.start(tmp.getRoot());
        AppsCustomizePagedView grid = home.findViewById(R.id.vericalTabHost);
        PagedViewIcon video = (PagedViewIcon) grid.getAppsCustomizePage(0).getChildAt(titles(grid).indexOf("Video"));

        Intent update = new Intent("qsp.intent.action.UPDATE_APP_ICON_LIST").setClass(home, UpdateService.class);
        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        AppsTestSupport.waitFor(() -> ((AppInfo) video.getTag()).mIsReplaced);

        assertTrue(((AppInfo) video.getTag()).mIsReplaced);
        Bitmap shown = video.getBg();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertTrue(new File(home.getFilesDir(), "appicons/com.example.video%2Fcom.example.video.Main").isFile());
        String log = new String(Files.readAllBytes(new File(data, "received/appicons.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("resolution=720P"));
    }
}
