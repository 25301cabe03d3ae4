/*
 * Models one video's detail record as public fields and derives display values from them. It picks
 * a poster by priority or from the images JSON, builds the episode list once from vidEpisode or
 * vids, splits play URLs out of videoPlayUrls and takes the year from releaseDate. EpisodeBean and
 * VideoBean are the serializable element types of those lists.
 */
package com.renmetor.launcher.model;

import android.text.TextUtils;

import com.renmetor.launcher.util.LetvLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailInfo {
	public String aid;
	public String sid;
	public String vid;
	public int dataType;
	public String name;
	public String url;
	public String category;
	public String vids;
	public String postS1 = "";
	public String viewPic = "";
	public String poster20 = "";
	public String src = "1";
	public String starring;
	public String videoPlayUrls;
	public String site;
	public String playStreams;
	public String vidEpisode;
	public String description;
	public List<VideoBean> videoList;
	public String images;
	public float rating = -1;
	public int length = -1;
	public ArrayList<EpisodeBean> episodeList;
	public String releaseDate;
	public String ar43;
	public String ar34;
	public ArrayList<String> vidsList;
	public String nowEpisodes;
	public String episodes;
	public String categoryName;
	public String subCategoryName;
	public String directoryName;
	public String starringName;
	public String areaName;
	public String duration;
	public HashMap<String, String> episodeMap;
	public String subSrc;

	/**
	 * Sizes ordered largest first, so getPoster2 returns the biggest one present.
	 */
	String array34[] = new String[] { "600*800", "300*400", "150*200", "120*160", "96*128" };
	
	/**
	 * Parses images, takes its ar34 object and returns the first array34 key it has; with no
	 * 600*800 key but a 300*400 key, the 300*400 value comes back. Null when images is empty, ar34
	 * is absent (getJSONObject throws and it is logged) or no size key exists.
	 */
	public String getPoster2() {
		if (images != null && !images.equals("")) {
			try {
				JSONObject imagesObj = new JSONObject(images);
				JSONObject ar34Obj = imagesObj.getJSONObject("ar34");
				for (int i = 0; i < array34.length; i++) {
					if (!isNull(ar34Obj, array34[i])) {
						LetvLog.d("PosterLog", array34[i] + ":" + ar34Obj.getString(array34[i]));
						return ar34Obj.getString(array34[i]);
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Built on the first call and cached, so later changes to vidEpisode or vids are not seen
	 * unless episodeList is reset to null; never returns null.
	 */
	public ArrayList<EpisodeBean> getEpisodes() {
		if (episodeList == null) {
			episodeList = new ArrayList<EpisodeBean>();
			// vidEpisode wins: comma-separated id-name pairs, e.g. "11-1,12-2" gives (11,"1") and
			// (12,"2"); a piece like "11-1-a" is skipped.
			if (vidEpisode != null && !vidEpisode.equals("")) {
				String[] episodes = vidEpisode.split(",");
				if (episodes == null || episodes.length <= 0) {
					return episodeList;
				}
				for (int i = 0; i < episodes.length; i++) {
					String[] episode = episodes[i].split("-");
					if (episode == null || episode.length != 2) {
						continue;
					}
					episodeList.add(new EpisodeBean(episode[0], episode[1]));
				}
			} else if (vids != null && !vids.equals("")) {
				String[] episodes = vids.split(",");
				if (episodes == null || episodes.length <= 0) {
					return episodeList;
				}
				for (int i = 0; i < episodes.length; i++) {
					if (episodes[i] == null || episodes[i].equals("")) {
						continue;
					}
					episodeList.add(new EpisodeBean("", episodes[i]));
				}
			}
		}
		return episodeList;
	}

	/**
	 * Each ';' entry is split on '|' and its second field becomes a url, e.g. "hd|u1;sd|u2" gives
	 * u1 and u2. Returns null when videoPlayUrls is null or empty.
	 */
	public List<VideoBean> getListFromVideoPlayUrls() {
		List<VideoBean> list = new ArrayList<VideoBean>();
		if (videoPlayUrls != null && videoPlayUrls.length() > 0) {
			String[] strVideos = videoPlayUrls.split(";");
			if (strVideos != null && strVideos.length > 0) {
				VideoBean videoBean = null;
				for (int i = 0; i < strVideos.length; i++) {
					videoBean = new VideoBean();
					// Escaped because split takes a regular expression.
					String[] videoInfo = strVideos[i].split("\\|");
					videoBean.url = videoInfo[1];
					list.add(videoBean);
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
		return list;
	}
	
	
	/**
	 * Text before the first hyphen, so YYYY-MM-DD gives YYYY; empty or null gives "".
	 */
	public String getYear(){
		if(releaseDate != null && !releaseDate.equals("")){
			return releaseDate.split("-")[0];			
		}
		return "";
	}
	public boolean isNull(JSONObject jsonObj, String key) throws JSONException {
		return !jsonObj.has(key) || jsonObj.getString(key) == null;
	}
	
	/**
	 * Priority poster20, postS1, viewPic; all start empty, so null until one is set.
	 */
	public String getPoster() {
		if(!TextUtils.isEmpty(poster20)){
			return poster20;
		}else if (!TextUtils.isEmpty(postS1)){
			return postS1;
		}else if (!TextUtils.isEmpty(viewPic)){
			return viewPic;
		}else {
			return null;
		}
	}

	public static class EpisodeBean implements Serializable {
		public String id;
		public String name;
		
		public EpisodeBean(String id, String name) {
			super();
			this.id = id;
			this.name = name;
		}
		
	}

	public static class VideoBean implements Serializable{
		public String url = "";
		public String vid="";// 视频ID
		public String videoType = "";
		public String duration = "";//视频时长
		public String pushFlag="";
		public String aorder="";
		public String category="";
		public String dataType="";
		public String name="";
		public String src="";
		@Override
		public String toString() {
			return "VideoBean [url=" + url + "\n, vid=" + vid + ", duration="
					+ duration + ", pushFlag=" + pushFlag + "\n";
		}
		
	}
}
