/*
 * Callback that TimeoutLocker runs when its lock period ends.
 */
package com.altetro.alibs.interaction;

public interface TimeoutListener {
	void onTimeout();
}
