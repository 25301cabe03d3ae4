/*
 * Listener that receives a list of ProgramInfo entries through its single callback method.
 */
package com.renmetor.livetv.view;

import com.renmetor.launcher.model.ProgramList.ProgramInfo;

import java.util.List;

public abstract interface ChannelManager$OnProgramListChangedListener
{
  public abstract void onProgramChanged(List<ProgramInfo> programs);
}
