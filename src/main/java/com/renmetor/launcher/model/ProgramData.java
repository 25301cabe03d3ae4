/*
 * Holds one program's title, its begin and end as epoch milliseconds, and derived duration and
 * HH:mm display strings.
 */
package com.renmetor.launcher.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProgramData {
	
	  public long beginTimeMs;
	  public String ename;
	  public long endTimeMs;
	  public String time;
	  public String title;
	  
	  public long getDuration()
	  {
	    // Result is in milliseconds. Example: begin 0 and end 1800000 give 1800000, which is 30
	    // minutes.
	    return this.endTimeMs - this.beginTimeMs;
	  }
	  
	  public String getBeginTime()
	  {
	    // A new formatter is built on each call and uses the device's default time zone.
	    return new SimpleDateFormat("HH:mm").format(new Date(this.beginTimeMs));
	  }
	  
	  public String getEndTime()
	  {
	    return new SimpleDateFormat("HH:mm").format(new Date(this.endTimeMs));
	  }
}
