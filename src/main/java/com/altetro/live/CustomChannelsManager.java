/*
 * Stores custom channels in a text file named custom.tv, inside the directory given to setPath.
 * save writes one "title,tv" line for each stream of each channel. load reads the file back
 * through CategoryConfig.parseCustomChannels into an insertion-ordered map. setPath must be called
 * before either method, because both use mPath.
 */
package com.altetro.live;

import com.altetro.jlibs.log.ActivityLog;
import com.altetro.jlibs.log.JLog;
import com.altetro.live.category.CategoryConfig;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.CustomChannel;
import com.altetro.live.data.StreamData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CustomChannelsManager {

    private static CustomChannelsManager instance;

    private static final String TAG = CustomChannelsManager.class.getSimpleName();

    private String mPath;

    private CustomChannelsManager(){

    }

    public static CustomChannelsManager getInstance(){
        if(instance==null){
            instance = new CustomChannelsManager();
        }
        return instance;
    }

    private final String CUSTOM_CHANNELS = "custom.tv";

    /**
     * Every map value must be a CustomChannel, or the cast throws ClassCastException. A channel
     * with three streams produces three lines that share its title. The file is overwritten, not
     * appended to.
     */
    public void save(Map<String, ChannelData> channelsMap, OnChannelsSave callback){

        final ActivityLog aLog = new ActivityLog("save()");

        List<String> lines = new ArrayList<>();
        //TV Stations
        for(String ename : channelsMap.keySet()){
            CustomChannel channel = (CustomChannel)channelsMap.get(ename);
            List<StreamData> streamDatas = channel.getStreamList();
            for (StreamData stream : streamDatas) {
                String line = String.format("%s,%s",channel.title, stream.tv);
                lines.add(line);
            }
        }

        try (FileOutputStream fos = new FileOutputStream(mPath);
             OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
             BufferedWriter bw = new BufferedWriter(osw)) {
            for(String line : lines){
                bw.write(line);
                bw.newLine();
            }
            bw.close();
            osw.close();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        JLog.d(TAG, aLog.toString());

        // The callback also runs after an IOException, which is only printed, so onSaved does not
        // mean the write succeeded.
        if(callback!=null){
            callback.onSaved();
        }
    }

    public HashMap<String, ChannelData> load(){
        final ActivityLog aLog = new ActivityLog("load()");

        // A LinkedHashMap, so channels keep the order in which the file lists them.
        HashMap<String, ChannelData> customChannelsMap = new LinkedHashMap<>();
        CategoryConfig.parseCustomChannels(mPath, customChannelsMap);

        JLog.d(TAG, aLog.toString());

        return customChannelsMap;
    }

    public void setPath(String path) {
        // With path "/data" on a system whose separator is '/', mPath becomes "/data/custom.tv".
        mPath = path+ File.separatorChar+CUSTOM_CHANNELS;
    }
}
