/*
 * Holds one process's name, label, icon, memory size, packages and ids. compareTo negates the size
 * comparison, so sorting puts the largest memory users first.
 */
package com.renmetor.memoryclean;

import android.graphics.drawable.Drawable;

public class ProcessInfo implements Comparable<ProcessInfo>{
	
	public String mProcessName ,mLabel;
	public Drawable mIcon;
	public long lMemSize;
	public String[] mPkgList;
	public int mPid;
	public int mUid;
	public boolean mFlag = false;
	

	@Override
	public int compareTo(ProcessInfo another) {
		return -Long.valueOf(lMemSize).compareTo(Long.valueOf(another.lMemSize));
	}
}
