package com.altetro.live.channels.json;

import java.util.List;

/**
 * JSon model for user-defined channel list.
 */
public class CustomChannelListJson {
  /**
   * Each field is null when its key is absent from the response.
   */
  public Integer retCode;
  public String description;
  public List<CustomChannelListEntry> channels;
}
