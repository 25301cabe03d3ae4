/*
 * Contract for a keyword search whose outcome is reported through OnResponseSearch.
 */
package com.altetro.video.search;

public interface SearchClient {
	void search(final String keyword, int pageSize, String mac,
			final OnResponseSearch cb);

}
