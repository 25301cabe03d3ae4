package com.renmetor.launcher.model;

import java.util.List;

public class PlayUrlList {
	
		/**
		 * Null until assigned.
		 */
		public List<PlayUrlList$PlayUrl> playUrl;
}
