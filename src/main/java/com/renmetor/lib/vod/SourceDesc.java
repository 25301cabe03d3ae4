/*
 * Maps a video source key to an icon drawable and a display label, and applies them to a pair of
 * views. The table is filled once in the static initializer. setSourceImgAndTxt looks a key up in
 * it and falls back to a generic icon and label when the key has no entry.
 */
package com.renmetor.lib.vod;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class SourceDesc {
    public int resId;
    public String description;
    /**
     * Keys are matched by exact string equality through HashMap.get, so a key that differs only in
     * case does not match.
     */
    static Map<String, SourceDesc> map = new HashMap<String, SourceDesc>();
    static {
        map.put("letv", new SourceDesc(R.drawable.search_source_letv, "乐视"));
        map.put("baofeng", new SourceDesc(R.drawable.search_source_baofeng, "暴风")); // 暴风
        map.put("youku", new SourceDesc(R.drawable.search_source_youku, "优酷")); // 优酷
        map.put("tudou", new SourceDesc(R.drawable.search_source_tudou, "土豆")); // 土豆
        map.put("qq", new SourceDesc(R.drawable.search_source_qq, "腾讯"));
        map.put("sohu", new SourceDesc(R.drawable.search_source_sohu, "搜狐")); // 搜狐
        map.put("pptv", new SourceDesc(R.drawable.search_source_pptv, "PPTV"));
        map.put("pps", new SourceDesc(R.drawable.search_source_pps, "PPS"));
        map.put("56", new SourceDesc(R.drawable.search_source_56, "56"));
        map.put("imgo", new SourceDesc(R.drawable.search_source_imgo, "芒果"));
        map.put("iqiyi", new SourceDesc(R.drawable.search_source_iqiyi, "爱奇艺"));
        map.put("xunlei", new SourceDesc(R.drawable.search_source_xunlei, "迅雷")); // 迅雷
        map.put("funshion", new SourceDesc(R.drawable.search_source_funshion, "风行")); // 风行
        map.put("cntv", new SourceDesc(R.drawable.search_source_cntv, "CNTV"));
        map.put("m1905", new SourceDesc(R.drawable.search_source_m1905, "M1905"));
        map.put("wasu", new SourceDesc(R.drawable.search_source_wasu, "华数")); // 华数

    }

    /**
     * Package-private, so only code in this package can create entries.
     */
    SourceDesc(int resId, String description) {
        this.resId = resId;
        this.description = description;
    }

    /**
     * 根据来源标识设置来源图标和描述文字
     * @param subSrc 来源标识
     */
    public static void setSourceImgAndTxt(Context context,
            ImageView sourceImg, TextView sourceText, String subSrc) {
        // A null subSrc makes HashMap.get return null and takes the fallback branch, as does any
        // key not put above, such as "LETV".
        SourceDesc desc = map.get(subSrc);
        if (desc != null) {
            sourceImg.setImageDrawable(context.getResources().getDrawable(
                    desc.resId));
            sourceText.setText(desc.description);
        } else {
            sourceImg.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.search_source_unknow));
            sourceText.setText("未知源");
        }
    }
}
