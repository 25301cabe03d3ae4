/*
 * Gson target for search results: data_list holds the result items, geshou a singer block and
 * status the service status. Data falls back across fields so that callers get a title and poster
 * when some fields are blank.
 */
package com.altetro.video.search;

import com.google.gson.annotations.SerializedName;
import com.altetro.jlibs.MiscUtil;
import com.altetro.jlibs.utils.TextUtils;

import java.util.List;

public class SearchJson {

	public List<Data> data_list;
	public Singer geshou;
	public int status;

	public class PlatForm {
		/**
		 * Maps that JSON key onto tv, because the key is not a valid Java identifier.
		 */
		@SerializedName("141007")
		public String tv;

		@Override
		public String toString() {
			return " tv=" + tv;
		}

	}

	public class Singer {
		public String title;
		public String url;
		public String pic1;
	}

	public static class Data {
		public String name;
		public String subName;
		public String categoryName;
		/**
		 * These defaults survive when the JSON omits the field, because Gson keeps initialized
		 * values for absent keys.
		 */
		public String orgin = "letv";
		public String postS1 = "";
		public String poster20 = "";
		public String viewPic = "";
		public String videoPic = "";
		public PlatForm payPlatform;
		public String url;
		public String videoType;
		public String aid;
		public String vid;
		public String category;
		public int dataType;
		public String sid;
		public String pushFlag;
		public String src;
		public boolean is_local = false;

		@Override
		public String toString() {
			String content = "\r\n";
			content = content + "name: " + name + "\r\n" + "subName: "
					+ subName + "\r\n" + "origin: " + orgin + "\r\n" + "url: "
					+ url + "\r\n" + "poster: " + getPoster() + "\r\n";

			return MiscUtil.toString(Data.class, content);
		}

		public String getName() {
			// Prefers name, then subName, and returns null when both are empty.
			return !TextUtils.isEmpty(name) ? name
					: !TextUtils.isEmpty(subName) ? subName : null;
		}

		public String getPoster() {
			// The priority is poster20, then postS1, then viewPic; videoPic is not consulted. For
			// example, a blank poster20 and postS1 "p.jpg" give "p.jpg".
			return !TextUtils.isEmpty(poster20) ? poster20
					: (!TextUtils.isEmpty(postS1) ? postS1 : !TextUtils
							.isEmpty(viewPic) ? viewPic : null);
		}
	}

	@Override
	public String toString() {
		String content = "data_list" + data_list + "\r\n";
		return String.format("[%s]{%s}", SearchJson.class.getSimpleName(),
				content);
	}
}
