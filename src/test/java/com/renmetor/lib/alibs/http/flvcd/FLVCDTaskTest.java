/*
 * Runs FLVCDTask against pages served from the temporary folder and checks what reaches its
 * RequestCallBack. A page with a title and video links should yield a Response carrying the title
 * and the URLs in page order. A path with no page should yield an Error. The callback only records
 * the outcome, and run() polls for it while idling the main looper so that anything posted there
 * is delivered.
 */
package com.renmetor.lib.alibs.http.flvcd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FLVCDTaskTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private Response mResponse;
    private Error mError;

    private final FLVCDTask.RequestCallBack mCallback = new FLVCDTask.RequestCallBack() {
        public void onSuccess(Response response) {
            mResponse = response;
        }

        // The paged overload records its Response too, so whichever overload the task calls ends
        // the wait.
        public void onSuccess(Response response, int current, List beans, String format) {
            mResponse = response;
        }

        public void onError(Error error) {
            mError = error;
        }
    };

    private void run(String url) throws Exception {
        StubServer.start(data.getRoot());
        new FLVCDTask(url, "normal", mCallback).execute();
        // Gives up after 10 s; the assertions then fail on the still-null field instead of the
        // test hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (mResponse == null && mError == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void turnsAPageIntoItsStreamUrls() throws Exception {
        // The server maps a URL to files/<host>/<path> under the data folder.
        File page = new File(data.getRoot(), "files/www.letv.com/ptv/vplay/7.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), ("<title>Ep 7</title><video src=\"http://g3.letv.cn/v/7a.mp4\"/>"
                + "<a href=\"http://g3.letv.cn/v/7b.mp4\">b</a>").getBytes("UTF-8"));

        run("http://www.letv.com/ptv/vplay/7.html");

        assertNotNull(mResponse);
        assertEquals("Ep 7", mResponse.getTitle());
        assertArrayEquals(new String[] {"http://g3.letv.cn/v/7a.mp4", "http://g3.letv.cn/v/7b.mp4"},
                mResponse.getVideoList());
    }

    @Test
    public void aPageWithoutVideoIsAnError() throws Exception {
        // No file is written for 8.html; the test expects the error code "404".
        run("http://www.letv.com/ptv/vplay/8.html");

        assertNotNull(mError);
        assertEquals("404", mError.getCode());
    }
}
