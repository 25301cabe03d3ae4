package com.renmetor.gems;

import static org.junit.Assert.assertEquals;

import com.altetro.live.custom.CustomChannelListEntry;
import com.altetro.live.custom.CustomChannelListJson;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GemsSdkTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void queryChannelListGroupsTheStoredStreamsByName() throws Exception {
        File store = new File(data.newFolder("leancloud"), "channel_index.json");
        Files.write(store.toPath(), ("[{\"name\":\"News\",\"stream\":\"http://a/1.m3u8\"},"
                + "{\"name\":\"Sport\",\"stream\":\"http://a/2.m3u8\"},"
                + "{\"name\":\"News\",\"stream\":\"http://a/3.m3u8\"}]").getBytes("UTF-8"));
        StubServer.start(data.getRoot());
        GemsSdk.initGemsSDK(RuntimeEnvironment.getApplication());

        CustomChannelListJson json = GemsSdk.queryChannelList();

        assertEquals(Integer.valueOf(0), json.retCode);
        assertEquals(2, json.channels.size());
        CustomChannelListEntry news = json.channels.stream().filter(e -> "News".equals(e.title)).findFirst().get();
        assertEquals(Arrays.asList("http://a/1.m3u8", "http://a/3.m3u8"), news.streamList);
    }

    @Test
    public void queryChannelListReportsTheStoresError() {
        StubServer.start(data.getRoot());
        GemsSdk.initGemsSDK(RuntimeEnvironment.getApplication());

        CustomChannelListJson json = GemsSdk.queryChannelList();

        assertEquals(Integer.valueOf(101), json.retCode);
    }
}
