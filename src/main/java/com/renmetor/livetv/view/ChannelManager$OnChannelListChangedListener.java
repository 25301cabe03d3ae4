/*
 * Listener told of channel changes, as an event code with data, and of emptiness.
 */
package com.renmetor.livetv.view;

public abstract interface ChannelManager$OnChannelListChangedListener
{
  public abstract void onChannelChanged(int event, Object data);
  
  public abstract void onChannelEmpty(boolean empty);
}
