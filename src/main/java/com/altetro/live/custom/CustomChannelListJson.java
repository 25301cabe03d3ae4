/*
 * Holds a parsed custom channel list: a description, a return code and the channel entries.
 */
package com.altetro.live.custom;

import java.util.List;

public class CustomChannelListJson {
    public String description;
    public Integer retCode;

    public List<CustomChannelListEntry> channels;

}
