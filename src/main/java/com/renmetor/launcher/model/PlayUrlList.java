/*
 * Holds a list of play URLs, each with a name, area name, code, state and ua string, and a
 * back-reference to the owning list.
 */
package com.renmetor.launcher.model;

import java.util.List;

public class PlayUrlList {
	
		public List<PlayUrl> playUrl;

	public static class PlayUrl {
		public String name;
		public String areaName;
		public String code;
		public String state;
		public String ua;
		/**
		 * Set once by the constructor to the owning PlayUrlList.
		 */
		final PlayUrlList playUrlList;

		public PlayUrl(PlayUrlList playUrlList) {
			this.playUrlList = playUrlList;
		}

		@Override
		public String toString() {
			// Appends each field in a fixed order. A null field is printed as "null" by
			// StringBuilder.append.
			StringBuilder builder = new StringBuilder();
			builder.append("PlayUrl [name=");
			builder.append(this.name);
			builder.append(", areaName=");
			builder.append(this.areaName);
			builder.append(", code=");
			builder.append(this.code);
			builder.append(", state=");
			builder.append(this.state);
			builder.append(", ua=");
			builder.append(this.ua);
			builder.append("]");
			return builder.toString();
		}
	}
}
