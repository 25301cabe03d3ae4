/*
 * Gson target for one channel in the channel-list response, with a numeric tvId, an alias name and
 * a display name, plus a toString for logging.
 */
package com.altetro.live.channels.json;

import java.util.HashMap;
import java.util.Map;

public class CaboxChannelListEntry {

    private Integer tvId;

    private String aliasName;

    private String tvName;

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The tvId
     */
    public Integer getTvId() {
        return tvId;
    }

    /**
     * 
     * @return
     *     The aliasName
     */
    public String getAliasName() {
        return aliasName;
    }

    @Override
    public String toString() {
        // Fields are boxed or strings and printed with %s, so a missing tvId shows as tvId = null
        // instead of throwing.
        String str = String.format("[%s]{tvId = %s, name = %s, alias = %s}",
                getClass().getSimpleName(), tvId, tvName, aliasName);
        return str;
    }

}
