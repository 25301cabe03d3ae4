package com.renmetor.gems;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.altetro.live.category.CategoryConfig;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.StreamData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects the channels of the customer's channel files (tv.txt, *.tv) to the GEMS cloud: each
 * file is parsed like the launcher does and every distinct name/stream pair is saved as one
 * AVObject of class {@link #CL_CLASS}. Runs on the IntentService's worker thread.
 */
public class ChannelCLService extends IntentService {
    private static final String TAG = ChannelCLService.class.getSimpleName();

    static final String ACTION_CHCL = "com.renmetor.gems.action.CHCL";
    static final String EXTRA_FILES = "com.renmetor.gems.extra.FILES";
    /** Cloud class the collected channels go to, with fields "name" and "stream". */
    static final String CL_CLASS = "customer_channel";

    public ChannelCLService() {
        super(TAG);
    }

    /** Starts the service to collect the channels of the given channel file paths. */
    public static void startActionCHCL(Context context, ArrayList<String> files) {
        Intent intent = new Intent(context, ChannelCLService.class);
        intent.setAction(ACTION_CHCL);
        intent.putStringArrayListExtra(EXTRA_FILES, files);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_CHCL.equals(intent.getAction())) {
            handleActionCHCL(intent.getStringArrayListExtra(EXTRA_FILES));
        }
    }

    /** Parses the files and saves each distinct channel stream; returns how many were saved. */
    int handleActionCHCL(List<String> files) {
        if (files == null || files.isEmpty()) {
            return 0;
        }
        Map<String, ChannelData> channels = new LinkedHashMap<String, ChannelData>();
        for (String file : files) {
            CategoryConfig.parseCustomChannels(file, channels);
        }
        Set<String> seen = new HashSet<String>();
        int saved = 0;
        for (ChannelData channel : channels.values()) {
            for (StreamData stream : channel.getStreamList()) {
                if (stream.tv == null || !seen.add(channel.title + "\n" + stream.tv)) {
                    continue;
                }
                AVObject obj = new AVObject(CL_CLASS);
                obj.put("name", channel.title);
                obj.put("stream", stream.tv);
                try {
                    obj.save();
                    saved++;
                } catch (AVException e) {
                    Log.w(TAG, "collect channel failed: " + channel.title, e);
                }
            }
        }
        Log.i(TAG, "collected " + saved + " channel streams from " + files.size() + " files");
        return saved;
    }
}
