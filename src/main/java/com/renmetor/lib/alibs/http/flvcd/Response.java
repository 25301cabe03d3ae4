/*
 * Holds the parsed result of one video-parse request: the source, title, format list and real
 * video addresses. For CUSTOM replies it also keeps the note URL and the ts/te markers used to
 * extract the address, along with an optional ad URL and the total duration. FLVCDTask fills it
 * through the setters and hands it to its callback. Fields missing from the reply keep their
 * defaults, null or 0.
 */
package com.renmetor.lib.alibs.http.flvcd;

public class Response {

	private String mSource;
	private String mTitle;
	private String mUrl;
	private String[] mFormatList;// 正常情况下下，url的视频格式
	private String mType;
	private String[] mVideoList;// url的真实地址
	private String mCnote;// 自定义url的备注
	private String mTs;
	private String mTe;
	private int mDuration;
	/**
	 * Stays null unless the ad lookup returns a non-empty ad_url.
	 */
	private String adUrl = null;

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getSource() {
		return mSource;
	}

	public void setSource(String source) {
		this.mSource = source;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setFormatList(String[] formatList) {
		this.mFormatList = formatList;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String[] getVideoList() {
		return mVideoList;
	}

	public void setVideoList(String[] videoList) {
		this.mVideoList = videoList;
	}

	public String getTs()
	{
		return mTs;
	}

	public void setTs(String ts)
	{
		mTs = ts;
	}

	public String getTe()
	{
		return mTe;
	}

	public void setTe(String te)
	{
		mTe = te;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		this.mDuration = duration;
	}

	public String getCnote() {
		return mCnote;
	}

	public void setCnote(String cnote) {
		this.mCnote = cnote;
	}
}
