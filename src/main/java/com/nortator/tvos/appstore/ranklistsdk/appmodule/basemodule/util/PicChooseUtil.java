/*
 * Picks one icon URL from a list of size-tagged icons so that it fits a target box. getIndex scans
 * the list once and keeps the index whose width (type.get(0)) or height (type.get(1)) lies nearest
 * the target, replacing the markers -1 and -2 with fixed values first. getRightableIconUrl and
 * getRightableUrl wrap it: each returns null for a null or empty list and the only URL for a
 * one-element list. getRightableIconUrl also checks the other side of the chosen icon and falls
 * back to index 0 when that side is more than half too small. No state is kept; debug output
 * depends on StoreConfig.debug.
 */
package com.nortator.tvos.appstore.ranklistsdk.appmodule.basemodule.util;

import com.nortator.tvos.appstore.ranklistsdk.StoreConfig;
import com.nortator.tvos.appstore.ranklistsdk.appmodule.basemodule.model.AppDetailsModel;

import java.util.List;

/**
 * 按尺寸从 Icon 集合中选取合适图片的 util
 */
public class PicChooseUtil {

    /**
     * @param icons      url-size 集合
     * @param targetSize 盒子的 size
     * @param isSameSize true 按宽匹配, false 按高匹配
     * @return 与盒子 size 最接近的 Icon 下标
     */
    public static int getIndex(List<AppDetailsModel.Icon> icons, int targetSize, boolean isSameSize) {
        // The width branch compares type.get(0) and the height branch type.get(1), so every icon's
        // type list needs two entries for the height path.
        if (isSameSize) {
            int currentIndex = 0;
            // An icon is taken only when its distance is strictly below the running best, which
            // starts at 1920; if none is closer, index 0 comes back. Example: target 400 and
            // widths [1280, 480, 240] give distances 880, 80 and 160, so index 1 is returned.
            int distance = 1920;
            for (int i = 0; i < icons.size(); i++) {
                int size = icons.get(i).type.get(0);
                // The markers -1 and -2 are compared as 1920 and 3000.
                if (size == -1) {
                    size = 1920;
                } else if (size == -2) {
                    size = 3000;
                }
                // Strict less-than keeps the earlier index on a tie.
                if (Math.abs(size - targetSize) < distance) {
                    distance = Math.abs(size - targetSize);
                    currentIndex = i;
                }
            }
            return currentIndex;
        } else {
            int currentIndex = 0;
            // Same search over heights, with 1080 as the starting distance and the value for -1,
            // and 2000 for -2.
            int distance = 1080;
            for (int i = 0; i < icons.size(); i++) {
                int size = icons.get(i).type.get(1);
                if (size == -1) {
                    size = 1080;
                } else if (size == -2) {
                    size = 2000;
                }
                if (Math.abs(size - targetSize) < distance) {
                    distance = Math.abs(size - targetSize);
                    currentIndex = i;
                }
            }
            return currentIndex;

        }

    }


    /**
     * @return 按照指定的长宽 从集合中获取合适的
     */
    public static String getRightableIconUrl(List<AppDetailsModel.Icon> listSize, int width, int height, boolean isAspectRatio) {
        // Stays null when the list is null or empty.
        String url = null;

        if (listSize != null && listSize.size() != 0) {


            // A single icon is returned without any size check.
            if (listSize.size() == 1) {
                url = listSize.get(0).url;
                if (StoreConfig.debug)
                    System.out.println("width" + width + "height" + height + "侧重" + isAspectRatio + "在集合" + listSize + "中取得的index====" + (0));
            } else {
                // True means choose by width, then check the height; false means choose by height,
                // then check the width.
                if (isAspectRatio) {
                    int index = getIndex(listSize, width, isAspectRatio);
                    // 选中图的高度比目标小一半以上时退回第一张
                    float hw;
                    // Relative shortfall of the chosen icon's height, read raw so markers are not
                    // replaced: target 300 and icon height 120 give (120-300)/300 = -0.6, below
                    // -0.5, so index 0 is used.
                    hw = (listSize.get(index).type.get(1) - height) * 1.0f / height;
                    if (hw < -0.5) {
                        url = listSize.get(0).url;
                        if (StoreConfig.debug)
                            System.out.println("width" + width + "height" + height + "侧重" + isAspectRatio + "在集合" + listSize + "中取得的index====" + (0));

                    } else {
                        url = listSize.get(index).url;
                        if (StoreConfig.debug)
                            System.out.println("width" + width + "height" + height + "侧重" + isAspectRatio + "在集合" + listSize + "中取得的index====" + (index));
                    }
                } else {
                    int index = getIndex(listSize, height, isAspectRatio);
                    float wh;
                    // Same check on width: a chosen icon more than half narrower than the target
                    // sends the result back to index 0.
                    wh = (listSize.get(index).type.get(0) - width) * 1.0f / width;
                    if (wh < -0.5) {

                        url = listSize.get(0).url;
                        if (StoreConfig.debug)
                            System.out.println("width" + width + "height" + height + "侧重" + isAspectRatio + "在集合" + listSize + "中取得的index====" + (0));
                    } else {

                        url = listSize.get(index).url;
                        if (StoreConfig.debug)
                            System.out.println("width" + width + "height" + height + "侧重" + isAspectRatio + "在集合" + listSize + "中取得的index====" + (index));
                    }
                }


            }
        }
        return url;


    }

    /**
     * @param sizeAndRatio 宽度
     */
    public static String getRightableUrl(List<AppDetailsModel.Icon> listSize, int sizeAndRatio) {
        String url = null;

        if (listSize != null && listSize.size() > 0) {

            if (listSize.size() == 1) {
                url = listSize.get(0).url;
                if (StoreConfig.debug)
                    System.out.println("size" + sizeAndRatio + "在集合" + listSize + "中取得的index====" + (0));
            } else {
                // Always matches on width with sizeAndRatio as the target, and does no check on
                // the other side.
                int index = getIndex(listSize, sizeAndRatio, true);
                url = listSize.get(index).url;

                if (StoreConfig.debug)
                    System.out.println("size" + sizeAndRatio + "在集合" + listSize + "中取得的index====" + (index));


            }
        }

        return url;


    }


}
