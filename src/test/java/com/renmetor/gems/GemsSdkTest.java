package com.renmetor.gems;

import static org.junit.Assert.assertEquals;

import com.altetro.live.custom.CustomChannelListEntry;
import com.altetro.live.custom.CustomChannelListJson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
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

    @Test
    public void collectingAChannelFileSavesEveryLineWithASpacedTitlesLastWordAsItsStream() throws Exception {
        File list = data.newFile("channels.txt");
        Files.write(list.toPath(), "Phoenix Chinese HD http://a/1.m3u8\nSport,http://a/2.m3u8\n".getBytes("UTF-8"));
        StubServer.start(data.getRoot());
        GemsSdk.initGemsSDK(RuntimeEnvironment.getApplication());

        assertEquals(2, new ChannelCLService().handleActionCHCL(Arrays.asList(list.getPath())));

        List<String> saved = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data.getRoot(), "received/leancloud.log").toPath())) {
            JSONObject channel = new JSONObject(line.split("\t")[4].replace("\\\\", "\\"));
            saved.add(channel.getString("name") + " " + channel.getString("stream"));
        }
        assertEquals(Arrays.asList("PhoenixChineseHD http://a/1.m3u8", "Sport http://a/2.m3u8"), saved);
    }
}
