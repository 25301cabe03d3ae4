/*
 * Mirrors a search response for Gson: a status code, a list of result entries and an optional
 * singer block read from the key geshou. Entries offer fallback getters for their display name and
 * poster, and their pay platform value is read from a numeric JSON key.
 */
package com.renmetor.lib.vod;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResult {

    public int status;
    public List<Data> data_list;
    public Singer geshou;

    public class Data {

        public String orgin = "letv";
        public int dataType;
        public String category;
        public String categoryName;
        public String pushFlag;
        public String videoType;
        public String src;
        public String name;

        public String subName;
        public String aid;
        public String sid;
        public String vid;
        public String postS1 = "";
        public String poster20 = "";
        public String viewPic = "";
        public String videoPic = "";
        public PlatForm payPlatform;

        public String url;

        public boolean is_local = false;

        // 目前用sub name和name取代判断，切记注意
        public String getName() {
            // TextUtils.isEmpty treats null and "" alike, so an empty name falls through to
            // subName, and null is returned when both are empty.
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
            if (!TextUtils.isEmpty(subName)) {
                return subName;
            }
            return null;
        }

        public String getPoster() {
            // 依次取 poster20、postS1、viewPic 中第一个非空的
            if (!TextUtils.isEmpty(poster20)) {
                return poster20;
            }
            if (!TextUtils.isEmpty(postS1)) {
                return postS1;
            }
            if (!TextUtils.isEmpty(viewPic)) {
                return viewPic;
            }
            // videoPic is never checked; callers get null when the three checked fields are all
            // empty.
            return null;
        }

    }

    public class PlatForm {
        /**
         * Gson fills tv from the JSON key given here instead of from the field name.
         */
        @SerializedName("141007")
        public String tv;

        public String toString() {
            return " tv=" + tv;
        }
    }

    public class Singer {
        public String pic1;
        public String title;
        public String url;
    }
}
