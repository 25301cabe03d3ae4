/*
 * Callback for search requests, receiving either a failure or parsed results.
 */
package com.altetro.video.search;

public interface OnResponseSearch {
	void onResponseSearch(Exception e, SearchJson json);
}
