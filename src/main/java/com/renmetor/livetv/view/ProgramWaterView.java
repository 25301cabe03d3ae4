/*
 * A FrameLayout overlay of watermark views: four corner logos, plus a status icon with a text tip.
 * updateWater clears currentProgram, hides every view, lays out the corners and the status pair,
 * then passes currentProgram to a WaterMarkUpdateTimer built with this view. isEffect always
 * returns false, so each corner logo is set INVISIBLE. The status pair is started only when
 * currentProgram has a waterMark whose live or playback entry has a non-empty tv value. Because
 * updateWater sets currentProgram to null first, the status pair ends up hidden on that path.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.letv.programs.LetvProgramListEntry;
import com.renmetor.launcher.desktop.live.WaterMarkInfo;
import com.renmetor.launcher.util.WaterMarkUpdateTimer;
import com.altetro.alibs.debug.Logx;

import java.util.ArrayList;
import java.util.List;

public class ProgramWaterView extends FrameLayout {
    public static String TAG = "ProgramWaterView";
    /**
     * Program whose watermark data drives the status icon and tip; null means both stay hidden.
     */
    private LetvProgramListEntry currentProgram;
    private WaterMarkUpdateTimer timer;
    private WatermarkDesc tvStatusTip;
    private WaterMarkView ivWaterLogoLT, ivWaterLogoRT, ivWaterLogoRB, ivWaterLogoLB; // 台标
    private WaterMarkView ivStatusIcon;

    public ProgramWaterView(Context context) {
        this(context, null);
    }

    public ProgramWaterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgramWaterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.activity_tvwater_view, this);
        ivWaterLogoLT = (WaterMarkView) findViewById(R.id.iv_tv_logo_left_top);
        ivWaterLogoRT = (WaterMarkView) findViewById(R.id.iv_tv_logo_right_top);
        ivWaterLogoRB = (WaterMarkView) findViewById(R.id.iv_tv_logo_right_bottom);
        ivWaterLogoLB = (WaterMarkView) findViewById(R.id.iv_tv_logo_left_bottom);
        ivStatusIcon = (WaterMarkView) findViewById(R.id.iv_tv_status_icon);
        ivStatusIcon.setisRightTop(true);
        tvStatusTip = (WatermarkDesc) findViewById(R.id.tv_tv_status_tip);
        // The timer is given the channel manager and this view. It is started from updateWater and
        // released in releaseView.
        timer = new WaterMarkUpdateTimer(context, AChannelsManager.getInstance(), this);
        updateWater();
    }

    public void updateWater() {
        Logx.d(TAG, "updateWater()");
        // Cleared before showCurrentWater runs, so the status views are hidden and the timer
        // receives null.
        currentProgram = null;
        showCurrentWater();
        timer.startUpdateTimer(currentProgram);
    }

    private void showCurrentWater() {
        // Hides everything first so marks from a previous program do not stay on screen if the new
        // data omits them.
        hideProgramWaterView(); // 先隐藏
        setLogoLocation(ivWaterLogoLT, Location.LEFT_TOP);
        setLogoLocation(ivWaterLogoRT, Location.RIGHT_TOP);
        setLogoLocation(ivWaterLogoRB, Location.RIGHT_BOTTOM);
        setLogoLocation(ivWaterLogoLB, Location.LEFT_BOTTOM);
        setStatusLocation();
    }

    public void hideProgramWaterView() {
        ivWaterLogoLT.hide();
        ivWaterLogoRT.hide();
        ivWaterLogoRB.hide();
        ivWaterLogoLB.hide();
        ivStatusIcon.hide();
        tvStatusTip.hide();
    }

    /**
     * All four corner cases load the list and start the view the same way. With isEffect returning
     * false, only the else branch runs, leaving each corner view INVISIBLE.
     */
    private void setLogoLocation(WaterMarkView imageView, Location location) {
        if (isEffect(location)) {
            List<WaterMarkInfo> list = translateFormat(location);
            switch (location) {
                case LEFT_TOP:
                    imageView.setPlayList(list);
                    imageView.start();
                    break;
                case RIGHT_TOP:
                    imageView.setPlayList(list);
                    imageView.start();
                    break;
                case RIGHT_BOTTOM:
                    imageView.setPlayList(list);
                    imageView.start();
                    break;
                case LEFT_BOTTOM:
                    imageView.setPlayList(list);
                    imageView.start();
                    break;
                default:
                    break;
            }
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    private void setStatusLocation() {
        // Live and playback branches are mutually exclusive by programType. A programType of "1"
        // needs a live entry with a non-empty tv, and "0" needs a playback entry with a non-empty
        // tv; anything else hides the pair.
        if (currentProgram != null && currentProgram.waterMark != null) {
            if ("1".equals(currentProgram.programType)
                    && currentProgram.waterMark.live != null && !TextUtils.isEmpty(currentProgram.waterMark.live.tv)) {
                ivStatusIcon.setPlayList(translateFormat(Location.LIVEING));
                ivStatusIcon.start();
                // The tip uses the same percentage string as the icon's WaterMarkInfo.
                tvStatusTip.setPercent(currentProgram.waterMark.live.percentage);
                tvStatusTip.startShow();
            } else if ("0".equals(currentProgram.programType)
                    && currentProgram.waterMark.playback != null && !TextUtils.isEmpty(currentProgram.waterMark.playback.tv)) {
                ivStatusIcon.setPlayList(translateFormat(Location.RECORDER));
                ivStatusIcon.start();
                tvStatusTip.setPercent(currentProgram.waterMark.playback.percentage);
                tvStatusTip.startShow();
            } else {
                ivStatusIcon.hide();
                tvStatusTip.hide();
            }
        } else {
            ivStatusIcon.hide();
            tvStatusTip.hide();
        }

    }

    // Corner logo watermarks are never shown.
    private boolean isEffect(Location location) {
        return false;
    }

    /**
     * Returns a one-element list for LIVEING (from waterMark.live) or RECORDER (from
     * waterMark.playback), and null for the corner locations. Callers must have checked that
     * currentProgram, its waterMark and the matching entry are non-null, as setStatusLocation
     * does.
     */
    private List<WaterMarkInfo> translateFormat(Location location) {
        List<WaterMarkInfo> list = new ArrayList<WaterMarkInfo>();
        switch (location) {
            case LIVEING:
                WaterMarkInfo mark = waterMarkInfo(currentProgram.waterMark.live.percentage,
                        currentProgram.waterMark.live.displayDuration, currentProgram.waterMark.live.hiddenDuration,
                        currentProgram.waterMark.live.tv);
                list.add(mark);
                break;
            case RECORDER:
                WaterMarkInfo mark2 = waterMarkInfo(currentProgram.waterMark.playback.percentage,
                        currentProgram.waterMark.playback.displayDuration,
                        currentProgram.waterMark.playback.hiddenDuration, currentProgram.waterMark.playback.tv);
                list.add(mark2);
                break;
            default:
                list = null;
                break;
        }
        return list;
    }

    enum Location {
        /**
         * The four corner positions plus the two status kinds used only by the status icon.
         */
        LEFT_TOP, RIGHT_TOP, RIGHT_BOTTOM, LEFT_BOTTOM,LIVEING,RECORDER;
    };

    /**
     * Copies the four strings into a new WaterMarkInfo unchanged; no parsing or validation is done
     * here.
     */
    private WaterMarkInfo waterMarkInfo(String percentage, String disPlayDuration, String hiddenDuration, String imageUrl) {
        WaterMarkInfo mark = new WaterMarkInfo();
        mark.percentage = percentage;
        mark.disPlayDuration = disPlayDuration;
        mark.hiddenDuration = hiddenDuration;
        mark.imageUrl = imageUrl;
        return mark;
    }

    public void releaseView() {
        // The timer is nulled after release, so a repeated call skips it; removeAllViews then
        // detaches all inflated children.
        if (timer != null) {
            timer.releaseTimer();
            timer = null;
        }
        removeAllViews();
    }
}
