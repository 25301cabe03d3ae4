/*
 * Sets up the cloud storage client, then reads the channel index table and groups its rows into a
 * channel list result. initGemsSDK must run before queryChannelList, which reports success with
 * retCode 0 or failure with the exception's code and message.
 */
package com.renmetor.gems;

import android.content.Context;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.altetro.live.custom.CustomChannelListEntry;
import com.altetro.live.custom.CustomChannelListJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class GemsSdk {
    public static String SERVER = "http://gems-server.example:8586";
    private static final String TAG = GemsSdk.class.getSimpleName();

    public static void initGemsSDK(Context ctx) {
        AVOSCloud.initialize(ctx, "YOUR_APP_ID", "YOUR_APP_KEY");
        Log.i(TAG, "gem sdk inited");
    }

    public static CustomChannelListJson queryChannelList() {
        AVQuery<AVObject> query = new AVQuery<>("channel_index");
        CustomChannelListJson json = new CustomChannelListJson();
        try {
            // Rows beyond the first 1000 are not fetched, so larger tables are cut short.
            query.limit(1000);
            // Blocks the calling thread until the server answers.
            List<AVObject> rows = query.find();

            // Group stream URLs by channel name
            HashMap<String, List<String>> streamsByTitle = new HashMap<>(rows.size());
            for(AVObject obj : rows) {
                String title = obj.getString("name");
                // Rows sharing a name merge into one entry, for example two rows named "A" give
                // one entry with two streams.
                List<String> streamList = streamsByTitle.get(title);
                if(streamList == null){
                    streamList = new ArrayList<>();
                    streamsByTitle.put(title, streamList);
                }
                streamList.add(obj.getString("stream"));
            }

            json.channels = new ArrayList<>();
            // Entry order follows the map's iteration, not the order of the query rows.
            for(String title : streamsByTitle.keySet()){
                CustomChannelListEntry entry = new CustomChannelListEntry();
                entry.title = title;
                entry.streamList = streamsByTitle.get(title);
                json.channels.add(entry);
            }
            json.retCode = 0;
        } catch (AVException e) {
            Log.d(TAG, "query channel failed", e);
            json.retCode = e.getCode();
            json.description = e.getMessage();
        }
        return json;
    }

    public static void collectCustomerChannels(Context ctx, ArrayList<String> list){
        ChannelCLService.startActionCHCL(ctx, list);
    }
}
