/*
 * Stores custom channels in a UTF-8 text file named custom.tv inside the directory passed to
 * setPath. save writes one "title,stream" line for each stream of each channel, and load hands the
 * same file to CategoryConfig for parsing. setPath must be called before save or load because both
 * use mPath. A single shared instance is created on first getInstance.
 */
package com.altetro.live.channels;

import com.altetro.jlibs.log.ActivityLog;
import com.altetro.jlibs.log.JLog;
import com.altetro.live.channels.category.CategoryConfig;
import com.altetro.live.channels.data.ChannelData;
import com.altetro.live.channels.data.CustomChannel;
import com.altetro.live.channels.stream.StreamData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomChannelsManager {
    private static final String TAG = CustomChannelsManager.class.getSimpleName();
    private final String CUSTOM_CHANNELS = "custom.tv";
    private String mPath;
    
    private CustomChannelsManager() {}
    
    private static CustomChannelsManager instance = null;
    public static CustomChannelsManager getInstance() {
        if (instance == null) {
            instance = new CustomChannelsManager();
        }
        return instance;
    }
    
    /**
     * Every map value is cast to CustomChannel. A channel with two streams yields two lines with
     * the same title, for example "News,<stream1>" and "News,<stream2>". The file is overwritten
     * each time.
     */
    public void save(Map<String, ChannelData> channelsMap, OnChannelsSave callback) {
      ActivityLog aLog = new ActivityLog("save()");
      
      List<String> lines = new ArrayList<String>();
      for (String ename : channelsMap.keySet()) {
          CustomChannel channel = (CustomChannel) channelsMap.get(ename);
          for (StreamData stream : channel.getStreamList()) {
              String line = String.format("%s,%s", channel.title, stream.tv);
              lines.add(line);
          }
      }
      
      // write to file!
      FileOutputStream fos = null;
      try {
          // 打开文件
          fos = new FileOutputStream(mPath);
          OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
          BufferedWriter bw = new BufferedWriter(osw);
          
          for (String line : lines) {
              bw.write(line);
              bw.newLine();
          }
          // 保存该文件
          bw.close();
          osw.close();
          fos.close();
      } catch (IOException e) {
          e.printStackTrace();
      } finally {
          if (fos != null) {
              try {
                  fos.close();
              } catch (IOException ignored) {
              }
          }
      }
      
      JLog.d(TAG, aLog.toString());
      
      if (callback != null)
      callback.onSaved();
    }
    
    public HashMap<String, ChannelData> load() {
        ActivityLog aLog = new ActivityLog("load()");
        HashMap<String, ChannelData> customChannelsMap = new HashMap<String, ChannelData>();
        // Each call returns a new map filled by CategoryConfig from the file at mPath.
        CategoryConfig.parseCustomChannels(mPath, customChannelsMap);
        JLog.d(TAG, aLog.toString());
        return customChannelsMap;
    }
    
    public void setPath(String path) {
        // For example, "/data/x" becomes "/data/x/custom.tv".
        mPath= path + File.separatorChar + CUSTOM_CHANNELS;
    }
}
