/*
 * Gson target for a video's detail record, plus helpers that unpack its packed string fields.
 * Episodes come from vidEpisode or, failing that, vids, and are cached in episodeList. Play URLs
 * are unpacked from videoPlayUrls on each call, and the year is cut from releaseDate.
 */
package com.altetro.video.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoDetailJson {

	public String aid;
	public String name;
	public String category;
	public String subCategoryName;
	public String subSrc;
	public int dataType;

	public List<VideoBean> videoList;

	public String videoPlayUrls;

	public String vid;
	public String postS1 = "";
	public String poster20 = "";
	public String viewPic = "";

	public String duration;
	public String description;
	public String episodes;
	public String nowEpisodes;
	public String vids;
	public String starringName;
	public String url;
	public String site;

	public String areaName;
	public String starring;
	public String releaseDate;

	public String src = "1";

	/**
	 * -1 marks a rating or length absent from the JSON, because Gson leaves missing fields at
	 * these defaults.
	 */
	public float rating = -1;
	public int length = -1;

	public String sid;
	public String vidEpisode;

	public String directoryName;

	public ArrayList<EpisodeBean> getEpisodes() {
		// The list is built once and cached. Later changes to vidEpisode or vids are not
		// reflected, and a list that Gson filled directly is returned as is.
		if (episodeList == null) {
			episodeList = new ArrayList<VideoDetailJson.EpisodeBean>();
			if (vidEpisode != null && !vidEpisode.equals("")) {
				String[] epsArray = vidEpisode.split(",");
				if (epsArray != null && epsArray.length > 0) {
					for (int i = 0; i < epsArray.length; i++) {
						// Each entry must be "id-name" with exactly one hyphen. "7-Pilot,8-Finale"
						// gives two episodes, while "9-Part-2" splits into three parts and is
						// skipped.
						String[] eps = epsArray[i].split("-");
						if (eps != null && eps.length == 2) {
							episodeList.add(new EpisodeBean(eps[0], eps[1]));
						}
					}
				}
			} else if (vids != null && !vids.equals("")) {
				String[] epsArray = vids.split(",");
				if (epsArray != null && epsArray.length > 0) {
					for (int i = 0; i < epsArray.length; i++) {
						if (epsArray[i] != null && !epsArray[i].equals("")) {
							// vids carries ids only, so each becomes an episode whose id is empty
							// and whose name holds the vid.
							episodeList.add(new EpisodeBean("", epsArray[i]));
						}
					}
				}
			}
		}
		return episodeList;
	}

	public ArrayList<EpisodeBean> episodeList;
	String[] array34 = { "600*800", "300*400", "150*200", "120*160", "96*128" };

	public static class EpisodeBean implements Serializable {

		public String id;
		public String name;

		public EpisodeBean(String tid, String tname) {
			this.id = tid;
			this.name = tname;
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
			return "VideoBean [url=" + url + "\n, vid=" + vid + ", duration="
					+ duration + ", pushFlag=" + pushFlag + "\n";
		}

	}

	public String getYear() {
		// Returns the text before the first hyphen, the whole value when there is no hyphen, and
		// "" when releaseDate is null or empty.
		return (releaseDate != null && !releaseDate.equals("")) ? releaseDate
				.split("-")[0] : "";
	}

	public List<VideoBean> getListFromVideoPlayUrls() {
		List<VideoBean> tempList = new ArrayList<VideoDetailJson.VideoBean>();
		if (videoPlayUrls != null && videoPlayUrls.length() > 0) {
			// Only url is filled in each VideoBean. A value made only of separators, such as ";;",
			// splits to nothing and yields null.
			String[] episode = videoPlayUrls.split(";");
			if (episode != null && episode.length > 0) {
				for (int i = 0; i < episode.length; i++) {
					VideoBean vb = new VideoBean();
					// each entry is "name|url"; the pipe must be escaped for the regex
					String[] parts = episode[i].split("\\|");
					vb.url = parts.length > 1 ? parts[1] : "";
					tempList.add(vb);
				}
				return tempList;
			}
		}
		return null;
	}

}
