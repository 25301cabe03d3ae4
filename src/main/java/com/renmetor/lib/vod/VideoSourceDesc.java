/*
 * Maps a video source key to its site logo drawable and display name, and fills an image view and
 * text view from that map. Keys are matched exactly as given, so lookup is case-sensitive, and any
 * key not in the table, including null, gets the default logo and a fixed fallback label.
 */
package com.renmetor.lib.vod;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.launcher.R;

import java.util.HashMap;
import java.util.Map;

public class VideoSourceDesc {

	/**
	 * Package-visible and mutable, so code in this package can add sources at runtime; the static
	 * block fills the built-in sources once at class load.
	 */
	static Map<String, VideoSourceDesc> map = new HashMap<String, VideoSourceDesc>();

	static {
		map.put("letv", new VideoSourceDesc(R.drawable.site_letv, "乐视"));
		map.put("baofeng", new VideoSourceDesc(R.drawable.site_baofeng, "暴风"));
		map.put("youku", new VideoSourceDesc(R.drawable.site_youku, "优酷"));
		map.put("tudou", new VideoSourceDesc(R.drawable.site_tudou, "土豆"));
		map.put("qq", new VideoSourceDesc(R.drawable.site_qq, "腾讯"));
		map.put("sohu", new VideoSourceDesc(R.drawable.site_sohu, "搜狐"));
		map.put("pptv", new VideoSourceDesc(R.drawable.site_pptv, "PPTV"));
		map.put("pps", new VideoSourceDesc(R.drawable.site_pps, "PPS"));
		map.put("56", new VideoSourceDesc(R.drawable.site_56, "56"));
		map.put("imgo", new VideoSourceDesc(R.drawable.site_imgo, "芒果"));
		// Keys need not match resource names: iqiyi uses site_aiqiyi and funshion uses
		// site_fengxing.
		map.put("iqiyi", new VideoSourceDesc(R.drawable.site_aiqiyi, "爱奇艺"));
		map.put("xunlei", new VideoSourceDesc(R.drawable.site_xunlei, "迅雷"));
		map.put("funshion", new VideoSourceDesc(R.drawable.site_fengxing, "风行"));
		map.put("cntv", new VideoSourceDesc(R.drawable.site_cntv, "CNTV"));
		map.put("m1905", new VideoSourceDesc(R.drawable.site_1905, "M1905"));
		map.put("wasu", new VideoSourceDesc(R.drawable.site_wasu, "华数"));
	}

	public int resId;
	public String description;

	VideoSourceDesc(int resId, String description) {
		this.resId = resId;
		this.description = description;
	}

	public static void setSourceImgAndTxt(Context context, ImageView sourceImg, TextView sourceText, String subSrc) {
		VideoSourceDesc desc = map.get(subSrc);
		if (desc != null) {
			sourceImg.setImageDrawable(context.getResources().getDrawable(desc.resId));
			sourceText.setText(desc.description);
		} else {
			sourceImg.setImageDrawable(context.getResources().getDrawable(R.drawable.site_default));
			sourceText.setText("未知源");
		}

	}
}
