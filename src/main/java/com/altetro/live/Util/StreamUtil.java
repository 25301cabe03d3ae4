/*
 * Converts a stream entry into StreamData with its rate fields and tv, phone and pc URLs; it
 * returns null when the rate is 350 or the tv URL is empty, so callers must handle null.
 * entry.platform must be non-null.
 */
package com.altetro.live.Util;

import com.letv.channels.v0.StreamEntry;
import com.altetro.jlibs.utils.TextUtils;
import com.altetro.live.data.StreamData;

public class StreamUtil {
    public static StreamData toStream(StreamEntry entry) {
        StreamData stream = null;
        if (!"350".equals(entry.rate) && !TextUtils.isEmpty(entry.platform.tv)) {
            stream = new StreamData();
            stream.rate = entry.rate;
            stream.rate_type = entry.rate_type;
            stream.stream_name = entry.stream_name;
            stream.shield = entry.shield;
            stream.tv = entry.platform.tv;
            stream.phone = entry.platform.phone;
            stream.pc = entry.platform.pc;
        }
        return stream;
    }
}
