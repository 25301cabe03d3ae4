/*
 * Holds a video's detail record as parsed from JSON and derives lists and values from its packed
 * string fields. getEpisodes splits vidEpisode, or else vids, into episode beans and keeps the
 * result in episodeList. getListFromVideoPlayUrls builds a fresh list of playable URLs from
 * videoPlayUrls on each call. getYear takes the leading part of releaseDate.
 */
package com.renmetor.lib.vod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoDetailInfo {
    public int dataType;
    public String subCategoryName;
    public String aid;
    public String sid;
    public String name;
    public String category;
    public String url;
    public String src = "1";
    public String vid;
    public String subSrc;
    public String starring;
    public String nowEpisodes;
    public String starringName;
    public String episodes;
    /**
     * Stays -1 unless the parsed JSON supplies a value; length below works the same way.
     */
    public float rating = -1.0F;
    public String areaName;
    public String videoPlayUrls;
    public String vids;
    public String description;
    public String duration;
    public int length = -1;
    public String site;
    public String vidEpisode;
    public String postS1 = "";
    public String poster20 = "";
    public String viewPic = "";
    public String releaseDate;
    public List<VideoBean> videoList;
    public String directoryName;

    String[] array34 = new String[] { "600*800", "300*400", "150*200", "120*160", "96*128" };

    /**
     * Filled lazily by getEpisodes; once it is non-null it is returned as is, so later changes to
     * vidEpisode or vids are not reflected.
     */
    public ArrayList<EpisodeBean> episodeList;

    public ArrayList<EpisodeBean> getEpisodes() {
        if (episodeList == null) {
            episodeList = new ArrayList<EpisodeBean>();
            // vidEpisode takes priority and holds comma-separated id-name pairs: "101-1,102-2"
            // gives beans (101, 1) and (102, 2), while a piece with no '-' or with more than one,
            // such as "a-b-c", is skipped.
            if (vidEpisode != null && !vidEpisode.equals("")) {
                String[] epsArray = vidEpisode.split(",");
                if (epsArray != null && epsArray.length > 0) {
                    for (int i = 0; i < epsArray.length; i++) {
                        String[] eps = epsArray[i].split("-");
                        if (eps != null && eps.length == 2) {
                            episodeList.add(new EpisodeBean(eps[0], eps[1]));
                        }
                    }
                }
            } else if (vids != null && !vids.equals("")) {
                // Used only when vidEpisode is null or empty: each non-empty comma piece becomes a
                // bean with an empty id, so "v1,,v2" gives two beans.
                String[] epsArray = vids.split(",");
                if (epsArray != null && epsArray.length > 0) {
                    for (int i = 0; i < epsArray.length; i++) {
                        if (epsArray[i] != null && !epsArray[i].equals("")) {
                            episodeList.add(new EpisodeBean("", epsArray[i]));
                        }
                    }
                }
            }
        }
        return episodeList;
    }

    public static class EpisodeBean implements Serializable {
        public String id;
        public String name;

        public EpisodeBean(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public List<VideoBean> getListFromVideoPlayUrls() {
        List<VideoBean> tempList = new ArrayList<VideoBean>();
        // Entries are separated by ';', each entry holds URLs separated by '|'
        if (videoPlayUrls != null && videoPlayUrls.length() > 0) {
            // split drops trailing empty pieces, so a string made only of ';' characters gives an
            // empty array, and the method returns null.
            String[] episode = videoPlayUrls.split(";");
            if (episode != null && episode.length > 0) {
                for (int i = 0; i < episode.length; i++) {
                    VideoBean vb = new VideoBean();
                    // Each entry must hold at least one '|'; the second '|'-separated part is
                    // kept, so "a|u1|x" yields "u1", and an entry without '|' makes the index
                    // throw.
                    vb.url = episode[i].split("\\|")[1];
                    tempList.add(vb);
                }
                return tempList;
            } else {
                return null;
            }

        } else {
            return null;
        }
    }

    public static class VideoBean implements Serializable {
        public String aorder = "";
        public String category = "";
        public String dataType = "";
        public String name = "";
        public String pushFlag = "";
        public String src = "";
        public String url = "";
        public String vid = "";
        public String videoType = "";
        public String duration = "";

        @Override
        public String toString() {
            return "VideoBean [url=" + url
                    + "\n, vid=" + vid
                    + ", duration=" + duration
                    + ", pushFlag=" + pushFlag + "\n";
        }

    }

    public String getYear() {
        if (releaseDate != null && !releaseDate.equals("")) {
            // Returns the text before the first '-', or the whole string when it has no '-'.
            return releaseDate.split("-")[0];
        } else {
            return "";
        }
    }
}
