/*
 * Shows a detail page for an episodic video on a D-pad driven screen. It fills the title, cast,
 * rating, poster and progress text from a VideoDetailJson, and builds episode buttons that start
 * playback. Data arrives through the response hooks: onResponseVideoDetail gathers paged video
 * lists and then calls updateUI, which may request the per-source episode list; that reply reaches
 * onResponseVideoEpisode, which calls updateEpisode. The source picker (showSourceList, then
 * clickSourceList) swaps the scroll layout for a ListView and re-requests episodes for the chosen
 * site, sharing mDefaultSubSrc and mEpisodeUpdated across those steps. executionTask lets through
 * one play per two seconds, and openVideoNow then picks a URL and hands it to FLVCDTask or the web
 * player.
 */
package com.renmetor.launcher.desktop.vod;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.letv.widget.LetvFocusView;
import com.renmetor.gems.R;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.ScrollLayout;
import com.renmetor.lib.alibs.BitmapUtil;
import com.renmetor.lib.alibs.http.flvcd.FLVCDTask;
import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.renmetor.lib.vod.SearchManager;
import com.renmetor.lib.vod.VideoSourceDesc;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.utils.CharUtil;
import com.altetro.video.search.VideoDetailJson;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the parent's detailInfo, data, paging counters and request helpers; detailInfo must be
 * set (by updateUI) before episode building or playback uses it.
 */
public class DetailTeleplayLayout extends DetailBaseClass {
    
    private  static final String TAG = DetailTeleplayLayout.class.getSimpleName();
    /**
     * Range tab that currently owns the two episode rows; the marker image and returning focus
     * both go back to it.
     */
    TextView currentEpisodes;
    /**
     * Set when any episode button gains focus. The next range-tab focus then sends focus back to
     * currentEpisodes instead of loading another range, so moving up out of the rows never changes
     * the range by itself.
     */
    boolean episode;
    ArrayList<TextView> list = new ArrayList<>();
    
    private Context mCon;
    
    public DetailTeleplayLayout(Context context) {
        this(context, null, 0);
    }
    
    private LinearLayout progressLayout;
    private TextView progressTxt;
    private ProgressBar progress;
    
    private ScrollLayout scrollLayout;
    private Button  expand;
    private TextView title;
    private TextView c_title;
    private TextView area;
    private TextView score;
    private TextView type;
    private TextView length;
    private TextView length_view;
    private TextView direct;
    private TextView act;
    private TextView direct_view;
    private TextView act_view;
    private TextView about;
    private RatingBar bar;
    private TextView update;
    private ImageView locationImg;
    private HorizontalScrollView scrollView;
    private ImageView poster;
    private AQuery mAQuery;
    private RelativeLayout mMiddleLayout;
    
    private ImageView playImg;
    private LinearLayout episode_1;
    private LinearLayout episode_2;
    private LinearLayout episode_all;
    
    private LinearLayout episodeLay;
    private LinearLayout allEpisode;
    private FrameLayout offsetLay;
    /**
     * Pixels taken off a tab's window X when placing the marker image; read from a dimension
     * resource in the constructor.
     */
    private int episode_offset = 0;

    private FrameLayout mBackLayout;
    
// 选择切换源功能
    private LinearLayout source_layout;
    private LinearLayout source_focus_layout; //抢focus
    private ImageView source_img;
    private TextView source_txt;
    private LetvFocusView source_focusview;
    private RelativeLayout mSourceListLayout;
    private ListView mSourceListView;
    private TextView mSourceListEmpty;
    private ImageView mSourceListArrowUp, mSourceListArrowDown;
    /**
     * Created on the first showSourceList call and reused afterwards.
     */
    private DetailBaseClass.SourceListAdapter mSourceListAdapter;
    /**
     * One entry per source site from the last episode response. Null means no usable response yet,
     * and the source button then reports an error.
     */
    private List<VideoDetailJson> episodeList;
    /**
     * Videos for the selected source. onResponseVideoDetail appends to it page by page;
     * updateEpisode and onResponseVideoEpisode replace it.
     */
    private List<VideoDetailJson.VideoBean> videoList;
    /**
     * Lets only the first episode-1 button ever built take focus by itself; cleared once that
     * happens.
     */
    private boolean mFirstCreate = true;
    /**
     * Site name of the selected source, matched against each episodeList entry's site to choose
     * its videos.
     */
    private String mDefaultSubSrc = "";
    /**
     * False only while a source switch waits for its episode reply; onResponseVideoEpisode then
     * restores the main layout and sets it true again.
     */
    private boolean mEpisodeUpdated = true;
    private boolean isExpand = false;
    
    /**
     * Highlight frame that the source list moves onto its selected row.
     */
    private final FocusView focusView;
        
    /**
     * Inflates the page, looks up every view and wires the play area, background, source button
     * and source list listeners. Content arrives later through updateUI and the response hooks.
     */
    public DetailTeleplayLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mCon = context;
        // Bound to this view, so the id lookup in updateUI's poster load searches inside this
        // layout.
        mAQuery = new AQuery(this);
        inflate(context, R.layout.detail_page_teleplay, this);  
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        progressTxt = (TextView) findViewById(R.id.progressTxt);
        progress = (ProgressBar) findViewById(R.id.progress);
        
        scrollLayout = (ScrollLayout) findViewById(R.id.scroll_layout);
        expand = (Button) findViewById(R.id.expand);
        title = (TextView) findViewById(R.id.title);
        c_title = (TextView) findViewById(R.id.c_title);
        area = (TextView) findViewById(R.id.area);
        score = (TextView) findViewById(R.id.score);
        type = (TextView) findViewById(R.id.type);
        length = (TextView) findViewById(R.id.length);
        length_view = (TextView) findViewById(R.id.length_view);
        direct = (TextView) findViewById(R.id.direct);
        act = (TextView) findViewById(R.id.act);
        direct_view = (TextView) findViewById(R.id.direct_view);
        act_view = (TextView) findViewById(R.id.act_view);
        
        about = (TextView) findViewById(R.id.about);
        bar = (RatingBar) findViewById(R.id.rating);
        update = (TextView) findViewById(R.id.update);
        locationImg = (ImageView) findViewById(R.id.location);
        // This id comes from a different package's R class than the other lookups.
        scrollView = (HorizontalScrollView) findViewById(com.renmetor.weather.R.id.scrollView);
        poster = (ImageView) findViewById(R.id.poster);
        mMiddleLayout = (RelativeLayout) findViewById(R.id.middle_play_layout);
        mMiddleLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Plays only while the loading panel is hidden, so a click during a load or a
                // source switch is ignored. Index 0 plays the first video or the first fallback
                // URL.
                if (progressLayout.getVisibility() == View.GONE) {
                    executionTask(0);
                }
            }
        });
        
        mMiddleLayout.setOnKeyListener(new OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    // Left from the play area moves focus to the source button. Returning false
                    // still lets the default key handling run.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        source_focus_layout.requestFocus();
                        break;
                    }
                }
                return false;
            }
        });
        
        playImg = (ImageView) findViewById(R.id.play_img);
        episode_1 = (LinearLayout) findViewById(R.id.episode_1);
        episode_2 = (LinearLayout) findViewById(R.id.episode_2);
        episode_all = (LinearLayout) findViewById(R.id.episode_all);
        episodeLay = (LinearLayout) findViewById(R.id.episodeLay);
        allEpisode = (LinearLayout) findViewById(R.id.allEpisode);
        offsetLay = (FrameLayout) findViewById(R.id.offsetLay);
        episode_offset = (int) getResources().getDimension(R.dimen.detail_offset);
        mBackLayout = (FrameLayout) findViewById(R.id.backLayout);
        mBackLayout.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the background closes the popup; returning false lets the touch
                // continue to other handlers.
                DetailPopupWindow.closeWindow();
                return false;
            }
        });
        
        
        source_layout = (LinearLayout) findViewById(R.id.source_list);
        source_focus_layout = (LinearLayout) findViewById(R.id.source_focus_list);
        source_img =  (ImageView) findViewById(R.id.source_img);
        source_txt = (TextView) findViewById(R.id.source_name);
        source_focusview = (LetvFocusView) findViewById(R.id.source_focusView);
        
        // Made focusable so the D-pad can reach it. The focus frame anchors to it and stays hidden
        // until the focus listener below shows it.
        source_focus_layout.setFocusable(true);
        source_focusview.setAnthorView(source_focus_layout);
        source_focusview.setVisibility(View.INVISIBLE);
        
        mSourceListLayout = (RelativeLayout) findViewById(R.id.private_substitute_layout);
        mSourceListView = (ListView) findViewById(R.id.private_substitute_select_listview);
        mSourceListEmpty = (TextView) findViewById(R.id.private_substitute_select_listEmpty);
        mSourceListArrowUp = (ImageView) findViewById(R.id.private_substitute_select_arr_up);
        mSourceListArrowDown = (ImageView) findViewById(R.id.private_substitute_select_arr_down);
        
        // Looked up through the root view rather than inside this layout.
        focusView = (FocusView) getRootView().findViewById(R.id.setting_focus_view);
        
        source_focus_layout.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                // Null list gives an error toast, more than one source opens the picker, and zero
                // or one source gives the no-source toast.
                if (episodeList == null) { // error
                    ToastUtil.makeText(getContext(), R.string.source_get_error, Toast.LENGTH_LONG).show();
                } else if (episodeList.size() > 1){ // loading source list
                    showSourceList();
                } else {
                    ToastUtil.makeText(getContext(), R.string.source_none, Toast.LENGTH_LONG).show();;
                }
            }
        });
        
        source_focus_layout.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    source_focusview.setVisibility(View.VISIBLE);
                } else {
                    source_focusview.setVisibility(View.INVISIBLE);
                }
            }
        });
        
        mSourceListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                // If the highlight is already visible it jumps to the new row at once. Otherwise
                // it appears after 500 ms, and only if the list is still shown then, so a list
                // closed in the meantime gets no stray highlight.
                if (focusView.isShown()) {
                    focusView.setAnthorView(view);
                } else {
                    postDelayed(new Runnable() {
                        
                        public void run() {
                            if (mSourceListLayout.isShown()) {
                                focusView.showSettingMenuProgramFocus();
                                focusView.setAnthorView(view);
                                focusView.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                }
                
                // Arrow hints follow the row id of the new selection.
                checkArrowImgVisibility((int) id);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                
            }
            
        });
        
        mSourceListView.setOnKeyListener(new OnKeyListener() {
            
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int position;
                    switch (keyCode) {
                    // Left and Right are consumed so focus cannot leave the list sideways.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // When the selection sits on the first visible row, Up moves the selection
                        // back one by hand and consumes the key, so the list scrolls to show the
                        // earlier row.
                        if(mSourceListView.getSelectedItemPosition() == mSourceListView.getFirstVisiblePosition()){
                            mSourceListView.setSelection(mSourceListView.getSelectedItemPosition() - 1);
                            return true;
                        }
                        break;
                    // Center applies the selected source, parks the highlight on the list and
                    // hides it. Returning false still lets the list handle the key.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        position = mSourceListView.getSelectedItemPosition();
                        clickSourceList(position);
                        focusView.moveFocus(v);
                        focusView.setVisibility(View.GONE);
                        return false;
                    }
                }
                return false;
            }
        });
    }
    
    /**
     * Replaces the loading text with the data-error string; the progress panel stays visible.
     */
    protected void updateError() {
        progressTxt.setText(getResources().getString(R.string.data_error));
    }

    /**
     * Stores every source from the episode response and rebuilds the buttons from the entry whose
     * site matches mDefaultSubSrc, stopping at the first match. If no site matches, videoList and
     * the buttons keep their earlier state.
     */
    protected void onResponseVideoEpisode(List<VideoDetailJson> videoDetailInfoList) {
        try{
            // Categories "2" and "5" show the episode area.
            if (detailInfo.category != null && (detailInfo.category.equals("2") || detailInfo.category.equals("5"))) {
                allEpisode.setVisibility(View.VISIBLE);
            }
            
            episodeList = videoDetailInfoList;
            if (episodeList != null) {
                for (int i = 0; i < episodeList.size(); i++) {
                    Logx.d(TAG, "i="+i + "subSrc=" + episodeList.get(i).site);
                    if (mDefaultSubSrc != null && mDefaultSubSrc.equals(episodeList.get(i).site)) {
                        videoList = episodeList.get(i).videoList;
                        updateEpisode(videoList, false);
                        break;
                    }
                }
            }
        }
        catch (ClassCastException e) {
            e.printStackTrace();
        }catch (Throwable e) {
            throw e;
        }
        
        // Runs only after a source switch, because clickSourceList clears the flag. On the first
        // load the flag is already true and the layout is left alone.
        if (!mEpisodeUpdated) {
            mEpisodeUpdated = true;
            progressLayout.setVisibility(View.GONE);
            scrollLayout.setFocusable(true);
            scrollLayout.setEnabled(true);
            scrollLayout.setVisibility(View.VISIBLE);
            VideoSourceDesc.setSourceImgAndTxt(mCon, source_img, source_txt, mDefaultSubSrc);
        }
    }

    /**
     * Handles one page of detail data: its videoList is appended to videoList. For source "1",
     * while the declared episode count is above mPs*mPn, mPn is raised and the next page is
     * fetched; otherwise the gathered detail goes to updateUI. For example, with episodes "45" and
     * mPs 20, mPn 2 gives 45 > 40 and fetches again, while mPn 3 gives 45 > 60 false and updateUI
     * runs.
     */
    protected void onResponseVideoDetail(VideoDetailJson vdi) {
        
        if (null != vdi) {
            if(vdi.videoList != null) {
                if (videoList == null) {
                    videoList = new ArrayList<VideoDetailJson.VideoBean>();
                }
                videoList.addAll(vdi.videoList);
            }
            
            int episodeMum = 0;
            // The count arrives as a decimal string and is rounded, so "12.0" becomes 12.
            if(vdi.episodes != null && !vdi.episodes.equals("")){
                episodeMum = Math.round(Float.valueOf(vdi.episodes));
            }
            //判断是否分页
            if (vdi.src != null && vdi.src.equals("1") && episodeMum > 0 && episodeMum > mPs*mPn) {
                mPn++;
                getDetail(data);
            } else {
                updateUI(vdi);
            }
        }
    }
    
    /**
     * With four or fewer sources both arrows hide. With more, the up arrow hides at the first
     * index and the down arrow at the last. For example, with 6 sources index 0 shows only down, 5
     * shows only up and 2 shows both.
     */
    private void checkArrowImgVisibility(int currentIndex) {
        if (episodeList != null) {
            int size = episodeList.size();
            if (episodeList.size() <= 4) {
                mSourceListArrowUp.setVisibility(View.INVISIBLE);
                mSourceListArrowDown.setVisibility(View.INVISIBLE);
            } else if (currentIndex == 0) {
                mSourceListArrowUp.setVisibility(View.INVISIBLE);
                mSourceListArrowDown.setVisibility(View.VISIBLE);
            } else if (currentIndex == size - 1) {
                mSourceListArrowUp.setVisibility(View.VISIBLE);
                mSourceListArrowDown.setVisibility(View.INVISIBLE);
            } else {
                mSourceListArrowUp.setVisibility(View.VISIBLE);
                mSourceListArrowDown.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Hides and disables the scroll layout so focus can land only in the source panel. It then
     * fills the adapter with each source's site, marks the current one and selects its row.
     */
    private void showSourceList() {
        scrollLayout.setFocusable(false);
        scrollLayout.setEnabled(false);
        scrollLayout.setVisibility(View.GONE);
        mSourceListLayout.setVisibility(View.VISIBLE);
        mSourceListLayout.setFocusable(true);
        mSourceListLayout.requestFocus();
        
        if (null == mSourceListAdapter) {
            mSourceListAdapter = new DetailBaseClass.SourceListAdapter(mCon);
        }
        // Stays 0 when no site matches; if several sites match, the last one wins.
        int currentPosition = 0;
        if (null != detailInfo) {
            List<String> sourceList = new ArrayList<String>();
            if (episodeList != null) {
                for (int i = 0; i < episodeList.size(); i++) {
                    sourceList.add(episodeList.get(i).site);
                    if (mDefaultSubSrc.equals(episodeList.get(i).site)) {
                        currentPosition = i;
                    }
                }
                mSourceListEmpty.setVisibility(View.GONE);
                mSourceListAdapter.setSourceList(sourceList);
                mSourceListAdapter.setCurrentSource(mDefaultSubSrc);
                mSourceListView.setAdapter(mSourceListAdapter);
                mSourceListAdapter.notifyDataSetChanged();
                mSourceListView.setVisibility(View.VISIBLE);
                mSourceListView.requestFocus();
                // Selection is set after the list takes focus, so onItemSelected places the
                // highlight on the current source.
                mSourceListView.setSelection(currentPosition);
            } else {
                mSourceListView.setVisibility(View.GONE);
                mSourceListEmpty.setVisibility(View.VISIBLE);
            }

        } else {
            // Without detail data the panel shows only the empty-list text.
            mSourceListView.setVisibility(View.GONE);
            mSourceListEmpty.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Switches to the source at position and records it in both mDefaultSubSrc and
     * detailInfo.subSrc. For dataType 1 it requests that source's episodes, shows the progress
     * panel and leaves mEpisodeUpdated false so the reply restores the layout. For other data
     * types nothing is requested and the scroll layout comes back at once.
     */
    private void clickSourceList(int position) {
        mDefaultSubSrc = episodeList.get(position).site;
        detailInfo.subSrc =mDefaultSubSrc;
        mEpisodeUpdated = true;
        if (detailInfo.dataType == 1) {
            String episode;
            // Source "1" with videos already loaded asks for the selected site. Source "1" without
            // videos falls back to the fixed default site name. Other sources use the other key
            // prefix with the selected site.
            if (detailInfo.src != null && detailInfo.src.equals("1")) {
                if(videoList != null && videoList.size() > 0){
                    if (detailInfo.category != null && (detailInfo.category.equals("2") || detailInfo.category.equals("5"))) {
                        allEpisode.setVisibility(View.VISIBLE);
                    }
                    episode = "http://open.api.letv.com/cbase/q/website?sk=vrs_a_" + detailInfo.aid + "_" + mDefaultSubSrc;
                }else{
                    episode = "http://open.api.letv.com/cbase/q/website?sk=vrs_a_" + detailInfo.aid + "_letv";
                }
            } else {
                episode = "http://open.api.letv.com/cbase/q/website?sk=leso_a_" + detailInfo.aid + "_" + mDefaultSubSrc; 
            }
            Logx.d(TAG, "clickSourceList episode=" + episode);
            requestEpisode(episode);
            // Cleared after sending the request, so the block below skips the immediate restore
            // and onResponseVideoEpisode does it instead.
            mEpisodeUpdated = false;
            mSourceListLayout.setFocusable(false);
            mSourceListLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
        if (mEpisodeUpdated) {
            mSourceListLayout.setFocusable(false);
            mSourceListLayout.setVisibility(View.GONE);
            scrollLayout.setFocusable(true);
            scrollLayout.setEnabled(true);
            scrollLayout.setVisibility(View.VISIBLE);
            VideoSourceDesc.setSourceImgAndTxt(mCon, source_img, source_txt, mDefaultSubSrc);
        } 
    }
    
    /**
     * Fills every field from info and sets the default source. A null info leaves the progress
     * panel in place and changes nothing.
     */
    public void updateUI(VideoDetailJson info)
    {
        detailInfo = info;
        if (null != detailInfo) {
            
            progressLayout.setVisibility(View.GONE);
            scrollLayout.setVisibility(View.VISIBLE);
            Logx.d(TAG, "updateUI detailInfo="+detailInfo);
            
            // The listener is replaced on every call; each click flips episodeLay between shown
            // and gone.
            expand.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    if (isExpand) {
                        episodeLay.setVisibility(View.GONE);
                        isExpand = false;
                    } else {
                        episodeLay.setVisibility(View.VISIBLE);
                        isExpand = true;
                    }
                    
                }
            });
            // String concatenation shows "null" when the name is missing.
            title.setText(""+detailInfo.name);
            title.setSelected(true);
            // With a year the subtitle reads "(year  category)", otherwise "(category)".
            if (detailInfo.getYear() != null && detailInfo.getYear().length()>0) {
                c_title.setText("("+detailInfo.getYear() + "  " + data.categoryName+")");
            }else {
                c_title.setText("("+data.categoryName+")");
            }
            
            // Director and actor rows show only for a non-null category other than "5". A missing
            // director or actor name shows the empty-value string; for source "2" the actor line
            // uses the raw starring field.
            if (detailInfo.category != null && !detailInfo.category.equals("5")) {
                direct_view.setVisibility(View.VISIBLE);
                act_view.setVisibility(View.VISIBLE);
                direct.setVisibility(View.VISIBLE);
                act.setVisibility(View.VISIBLE);
                
                if(detailInfo.directoryName!=null && !detailInfo.directoryName.equals("")){
                    direct.setText(detailInfo.directoryName);
                }else{
                    direct.setText(mCon.getResources().getString(R.string.data_v_empty));
                }
                if(detailInfo.starringName!=null && !detailInfo.starringName.equals("")){
                    act.setText(detailInfo.starringName);
                }else if ("2".equals(detailInfo.src)) {
                    act.setText(detailInfo.starring);
                }else{
                    act.setText(mCon.getResources().getString(R.string.data_v_empty));
                }
            }else{
                direct_view.setVisibility(View.INVISIBLE);
                act_view.setVisibility(View.INVISIBLE);
                direct.setVisibility(View.INVISIBLE);
                act.setVisibility(View.INVISIBLE);
            }
            
            
            if (detailInfo.areaName!=null && !detailInfo.areaName.equals("")) {
                area.setText(detailInfo.areaName);
            }else{
                area.setText(mCon.getResources().getString(R.string.data_v_empty));
            }
            if (detailInfo.subCategoryName!=null && !detailInfo.subCategoryName.equals("")) {
                type.setText(detailInfo.subCategoryName);
            }else{
                type.setText(mCon.getResources().getString(R.string.data_v_empty));
            }
            
            if (detailInfo.description !=null && !detailInfo.description.equals("")) {
                about.setText(CharUtil.formatString(detailInfo.description, 13));
            }else{
                about.setText(""+mCon.getResources().getString(R.string.data_v_empty));
            }
            
            // A rating of 0 or more shows the score and fills the bar at half scale, so 8.4 gives
            // 4.2 stars. A negative rating hides both.
            if (detailInfo.rating >= 0) {
                score.setText("  "+detailInfo.rating);
                bar.setRating(detailInfo.rating/2);
                score.setVisibility(View.VISIBLE);
                bar.setVisibility(View.VISIBLE);
            } else {
                score.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.INVISIBLE);
            }
            
            // Duration shows only for category "1" with a non-empty duration; otherwise the value
            // and its label are hidden.
            if (detailInfo.category != null && detailInfo.category.equals("1") && detailInfo.duration != null &&!detailInfo.duration.equals("")) {
                length.setText(detailInfo.duration+mCon.getResources().getString(R.string.minute));
            } else {
                length.setVisibility(View.INVISIBLE);
                length_view.setVisibility(View.INVISIBLE);
            }
            
            // Source "1" always starts on the fixed default site; other sources start on the
            // detail's own subSrc.
            if (detailInfo.src != null && detailInfo.src.equals("1")) {
                mDefaultSubSrc = "letv";
                detailInfo.subSrc = mDefaultSubSrc;
            } else {
                mDefaultSubSrc = detailInfo.subSrc;
            }
            VideoSourceDesc.setSourceImgAndTxt(mCon, source_img, source_txt, mDefaultSubSrc);
            source_layout.requestFocus();
            // The poster URL comes from data. AQuery loads it with memory and file caching, and
            // the callback scales it and rounds its corners with radius 10 before setting it.
            mAQuery.id(R.id.poster).image(data.poster20, true, true, 0, 0, new BitmapAjaxCallback(){
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    Bitmap bitmap = BitmapUtil.toRoundCorner(BitmapUtil.scaleBitmap(bm), 10);
                    iv.setImageBitmap(bitmap);
                }
            });
            
            Logx.d(TAG, "-------detailInfo.category="+detailInfo.category);
            // Overrides the earlier director and actor visibility using only whether the category
            // is "5".
            if ("5".equals(detailInfo.category)) {
                direct.setVisibility(View.INVISIBLE);
                act.setVisibility(View.INVISIBLE);
            }else {
                direct.setVisibility(View.VISIBLE);
                act.setVisibility(View.VISIBLE);
            }
            // Data type 1 requests the per-source episode list using the same address rules as
            // clickSourceList. For source "1" with videos already loaded, the buttons are also
            // built now, before the reply arrives.
            if (detailInfo.dataType == 1) {
                String episode;
                if (detailInfo.src != null && detailInfo.src.equals("1")) {
                    if(videoList != null && videoList.size() > 0){
                        if (detailInfo.category != null && (detailInfo.category.equals("2") || detailInfo.category.equals("5"))) {
                            allEpisode.setVisibility(View.VISIBLE);
                        }
                        updateEpisode(videoList, false);
                        episode = "http://open.api.letv.com/cbase/q/website?sk=vrs_a_" + detailInfo.aid + "_" + mDefaultSubSrc;
                    }else{
                        episode = "http://open.api.letv.com/cbase/q/website?sk=vrs_a_" + detailInfo.aid + "_letv";
                    }
                } else {
                    episode = "http://open.api.letv.com/cbase/q/website?sk=leso_a_" + detailInfo.aid + "_" + mDefaultSubSrc; 
                }
                Logx.d(TAG, "updateUI episode=" + episode);
                requestEpisode(episode);
            }
            
            // Category "1" hides all episode controls. For "2" and "5" the episode area hides only
            // for source "1" when there are neither videos nor episode entries.
            if ("1".equals(detailInfo.category)) {
                expand.setVisibility(View.GONE);
                update.setVisibility(View.GONE);
                episodeLay.setVisibility(View.GONE);
                allEpisode.setVisibility(View.GONE);
            } else if ("2".equals(detailInfo.category) || "5".equals(detailInfo.category)) {
                if (detailInfo.category != null && (detailInfo.category.equals("2") || detailInfo.category.equals("5"))) {
                    if (detailInfo.src != null && detailInfo.src.equals("1") && (videoList == null || videoList.size() < 1) && detailInfo.getEpisodes().size() < 1) {
                        allEpisode.setVisibility(View.GONE);
                    } else {
                        allEpisode.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
    
    /**
     * Rebuilds the episode buttons. A non-empty list sets count and replaces videoList. Otherwise
     * count comes from videoList, or from nowEpisodes parsed as an integer when that is set and
     * there are no videos. When request is true and no videos are stored, videoList is first
     * filled from detailInfo's play URLs.
     */
    public void updateEpisode(List<VideoDetailJson.VideoBean> list, boolean request) {
        Logx.d(TAG, "---updateEpisode---detailInfo=" + detailInfo);
        if (detailInfo != null) {
            Logx.d(TAG, "episodes" + detailInfo.episodes);
            
            int count = 0;
            if (list != null && list.size() > 0) {
                count = list.size();
                videoList = list;
            } else {
                if (request  && (videoList == null || videoList.size() < 1)) {
                    videoList = detailInfo.getListFromVideoPlayUrls();
                }
                if (detailInfo.nowEpisodes != null && !detailInfo.nowEpisodes.equals("")) {
                    if (videoList != null && videoList.size() > 0) {
                        count = videoList.size();
                    } else {
                        count = Integer.valueOf(detailInfo.nowEpisodes);
                    }
                } else {
                    if (videoList != null) {
                        count = videoList.size();
                    }
                }
            }
            Logx.d(TAG, "episodes count=" + count + ";videoList=" + videoList + ";detailInfo.episode=" + detailInfo.episodes +";detailInfo.nowEpisodes=" + detailInfo.nowEpisodes);
            if (request && count <= 0) {//没有视频
                allEpisode.setVisibility(View.GONE);
            }
            // All three rows are cleared first, so repeated calls do not stack buttons.
            episode_1.removeAllViews();
            episode_2.removeAllViews();
            episode_all.removeAllViews();
            if (videoList != null && videoList.size() > 0) {
                int episodeMum = 0;
                if(detailInfo.episodes!=null && !detailInfo.episodes.equals("")){
                    episodeMum = Math.round(Float.valueOf(detailInfo.episodes));
                }
                Logx.d(TAG, "episodes count videoList.size()="+videoList.size() + ";episodeMum=" + episodeMum);
                // The progress text shows loaded videos against a total, using R.string.list_top
                // as the unit suffix. If more videos are loaded than declared, the total becomes
                // the video count: 25 videos with episodes "20" shows 25/25, while 18 with "40"
                // shows 18/40.
                if (videoList.size() > episodeMum) {
                    update.setText(mCon.getResources().getString(com.renmetor.weather.R.string.update)+videoList.size() + mCon.getResources().getString(R.string.list_top) + "/" + videoList.size() + mCon.getResources().getString(R.string.list_top));
                }else {
                    update.setText(mCon.getResources().getString(com.renmetor.weather.R.string.update)+videoList.size() + mCon.getResources().getString(R.string.list_top) + "/" + detailInfo.episodes + mCon.getResources().getString(R.string.list_top));
                }
            }else if (detailInfo.nowEpisodes!=null) {
                update.setText(mCon.getResources().getString(com.renmetor.weather.R.string.update)+detailInfo.nowEpisodes + mCon.getResources().getString(R.string.list_top) + "/" + detailInfo.episodes + mCon.getResources().getString(R.string.list_top));
            }
            
            Logx.d(TAG, "episode_1.getWidth()=" + episode_1.getWidth() + ";episode_1.getHeigth()=" + episode_1.getHeight());
            // Above 30 episodes, range tabs of 20 are built instead of buttons. For example, count
            // 45 gives page 2 + 1 = 3 and the tabs "1-20", "21-40" and "41-45", while count 40
            // gives two tabs. The last tab always ends at count.
            if (count > 30) {
                offsetLay.setVisibility(View.VISIBLE);
                int page = count / 20 + (count % 20 == 0 ? 0 : 1);
                int begin;
                int end;
                for (int i = 0; i < page; i++) {
                    if (i == page-1) {
                        begin = (page-1)*20+1;
                        end = count;
                    }else {
                        begin = i*20+1;
                        end = (i+1)*20;
                    }
                    String text = begin +"-" + end;
                    // layout of an episode range item
                    View view = LayoutInflater.from(mCon).inflate(2130903106, null);
                    TextView textView = (TextView) view.findViewById(R.id.title);
                    textView.setText(text);
                    textView.setFocusable(true);
                    // The range bounds travel on the tab itself and are read back by its focus and
                    // click handlers.
                    textView.setTag(R.id.detail_begin, begin);
                    textView.setTag(R.id.detail_end, end);
                    textView.setOnFocusChangeListener(new OnFocusChangeListener() {
                        
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (hasFocus) {
                                // Focus arriving from an episode button goes back to the current
                                // tab instead of loading this tab's range, and the flag is
                                // cleared.
                                if(episode){
                                    episode = false;
                                    setEpisodeLocation(currentEpisodes);
                                    currentEpisodes.requestFocus();
                                }else {
                                    currentEpisodes = (TextView) view;
                                    setEpisodeLocation(view);
                                    setEpisode((Integer) view.getTag(R.id.detail_begin), (Integer) view.getTag(R.id.detail_end));
                                }
                            }
                        }
                    });
                    textView.setOnClickListener(new OnClickListener() {
                        
                        public void onClick(View v) {
                            setEpisodeLocation(v);
                            setEpisode((Integer) v.getTag(R.id.detail_begin), (Integer) v.getTag(R.id.detail_end));
                        }
                    });
                    episode_all.addView(view);
                    // The first tab becomes current and its range is built at once.
                    if (i == 0) {
                        currentEpisodes = textView;
                        setEpisode((Integer) textView.getTag(R.id.detail_begin), (Integer) textView.getTag(R.id.detail_end));
                    }
                }
                // Delayed so the current tab has been laid out and has a window position for the
                // marker.
                mHandler.postDelayed(new Runnable() {
                    
                    public void run() {
                        setEpisodeLocation(currentEpisodes);
                    }
                }, 500);
            }else {
                // At 30 or fewer episodes, buttons 1–10 go in the first row, 11–20 in the second
                // and the rest in episode_all. Each button's tag is its zero-based index, which
                // executionTask plays and setKeyListener uses to find neighbours.
                offsetLay.setVisibility(View.GONE);
                for (int i = 1; i <= count; i++) {
                    View view = LayoutInflater.from(mCon).inflate(R.layout.detail_episode_item, null);
                    TextView textView = (TextView) view.findViewById(R.id.title);
                    textView.setText(""+i);
                    textView.setFocusable(true);
                    textView.setTag(i-1);
                    // Takes focus by itself only for the first button of the first build, and only
                    // when the category is null, "2" or "5".
                    if (i == 1 && mFirstCreate && (detailInfo.category == null || detailInfo.category.equals("2") || detailInfo.category.equals("5"))) {
                        textView.requestFocus();
                        mFirstCreate = false;
                    }
                    textView.setOnClickListener(new OnClickListener() {
                        
                        public void onClick(View v) {
                            executionTask((Integer)v.getTag());
                        }
                    });
                    // Buttons 10 and 20 end a row, so Right jumps to the next index; buttons 11
                    // and 21 start a row, so Left jumps back. The D-pad can therefore cross from
                    // one row to the next.
                    if (i == 10) {
                        setKeyListener(textView, true);
                    }
                    if (i == 20) {
                        setKeyListener(textView, true);
                    }
                    if (i == 11) {
                        setKeyListener(textView, false);
                    }
                    if (i == 21) {
                        setKeyListener(textView, false);
                    }
                    textView.setVisibility(View.VISIBLE);
                    
                    if (i <= 10) {
                        episode_1.addView(view);
                    }else if(i <= 20){
                        episode_2.addView(view);
                    }else {
                        episode_all.addView(view);
                    }
                }
    
            }
            // The scroll view is focusable only when episode_all holds range tabs or buttons past
            // 20.
            if(episode_all.getChildCount() > 0){
                scrollView.setFocusable(true);
            }else {
                scrollView.setFocusable(false);
            }
        }
    }
    
    /**
     * Moves the marker to the view's window X minus episode_offset, but only when the result lies
     * strictly inside offsetLay's width. For example, X 300 with offset 40 gives 260, which is
     * applied when offsetLay is wider than 260.
     */
    public void setEpisodeLocation(View view){
        int[] location = new int[2];
        view.getLocationInWindow(location);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)locationImg.getLayoutParams();
        int tempX = location[0]-episode_offset;
        Logx.d(TAG, "---location[0]=" + location[0] + ";lp.leftMargin=" + lp.leftMargin );
        if (tempX > 0 && tempX < offsetLay.getWidth()) {
            locationImg.setX(location[0]-episode_offset);
        }
    }
    
    /**
     * Refills the two rows with buttons numbered begin to end, putting the first ten in episode_1
     * and the rest in episode_2. For example, 41-45 gives five buttons tagged 40 to 44, all in the
     * first row.
     */
    public void setEpisode(int begin, int end) {
        Logx.d(TAG, "--setEpisode-");
        episode_1.removeAllViews();
        episode_2.removeAllViews();
        int num = end-begin +1;
        for (int i = 0; i < num; i++) {
            View view = LayoutInflater.from(mCon).inflate(R.layout.detail_episode_item, null);
            TextView textView = (TextView) view.findViewById(R.id.title);
            textView.setText(""+(begin+i));
            textView.setFocusable(true);
            textView.setTag(begin+i-1);
            if (begin+i == 1 && mFirstCreate && (detailInfo.category == null || detailInfo.category.equals("2") || detailInfo.category.equals("5"))) {
                textView.requestFocus();
                mFirstCreate = false;
            }
            textView.setOnClickListener(new OnClickListener() {
                
                public void onClick(View v) {
                    executionTask((Integer)v.getTag());
                }
            });
            
            // The first button swallows Left and the last swallows Right, so focus stays inside
            // the range. A range of one gets only the Left guard.
            if (i==0) {
                textView.setOnKeyListener(new OnKeyListener() {

                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                return true;
                            }
                        }
                        return false;
                    }
                });
            } else if (i == num-1) {
                textView.setOnKeyListener(new OnKeyListener() {

                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
            // A view keeps a single key listener, so these calls replace any edge guard just set
            // on the same button. Button index 9 jumps Right to index 10 when that exists; index
            // 10 jumps Left to 9.
            if (i == 9) {
                setKeyListener(textView, true);
            }
            if (i == 10) {
                setKeyListener(textView, false);
            }
            if (i < 10) {
                episode_1.addView(view);
            }else {
                episode_2.addView(view);
            }
            
            // Focus on any episode button sets the flag that range tabs read.
            textView.setOnFocusChangeListener(new OnFocusChangeListener() {
                
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        episode = true;
                    }
                }
            });
        }
    }
    
    /**
     * Makes Right (when isRight) or Left move focus to the button in episodeLay tagged one index
     * higher or lower. If no such button exists, the key falls through to default handling.
     */
    public void setKeyListener(View view, final boolean isRight){
        view.setOnKeyListener(new OnKeyListener() {
            
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (isRight) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            View nextView = episodeLay.findViewWithTag((Integer)v.getTag()+1);
                            if (nextView != null) {
                                nextView.requestFocus();
                                return true;
                            }
                        }
                    } else {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                            View nextView = episodeLay.findViewWithTag((Integer)v.getTag()-1);
                            if (nextView != null) {
                                nextView.requestFocus();
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });
        
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    
    /**
     * Tries play sources in order: the video at index, data's URL, detailInfo's URL, the episode
     * entry at index turned into a play-page address, and finally the first id in vids for source
     * "1". SearchManager.parseUrl decides whether the URL goes to an FLVCDTask on mThreadPool or
     * straight to the web player.
     */
    private void openVideoNow(int index) {
        if(videoList != null && videoList.size() > 0) {
            // A blank URL at this index ends the call without trying the later sources or showing
            // a toast.
            if (!TextUtils.isEmpty(videoList.get(index).url)) {
                boolean isFLVCDUrl = SearchManager.getInstance(getContext()).parseUrl(videoList.get(index).url);
                webUrl = videoList.get(index).url;
                if (isFLVCDUrl) {
                    new FLVCDTask(index, videoList, format, this).executeOnExecutor(mThreadPool, (Void)null);

                } else {
                    openWebPlayer(webUrl);
                }
            }
        } else if (data != null && !TextUtils.isEmpty(data.url)) {
            boolean isFLVCDUrl = SearchManager.getInstance(getContext()).parseUrl(data.url);
            webUrl = data.url;
            if (isFLVCDUrl) {
                new FLVCDTask(webUrl, format, this).executeOnExecutor(mThreadPool, (Void)null);
            } else {
                openWebPlayer(webUrl);
            }
        } else if (detailInfo != null && !TextUtils.isEmpty(detailInfo.url)) {
            webUrl = detailInfo.url;
            boolean isFLVCDUrl = SearchManager.getInstance(getContext()).parseUrl(webUrl);
            if (isFLVCDUrl) {
                new FLVCDTask(webUrl, format, this).executeOnExecutor(mThreadPool, (Void)null);
            } else {
                openWebPlayer(webUrl);
            }
        } else if (detailInfo.getEpisodes().size() > 0) {
            VideoDetailJson.EpisodeBean eb = detailInfo.getEpisodes().get(index);
            Logx.d(TAG, "------detailInfo.getEpisodes().size()="+detailInfo.getEpisodes().size() + ";index=" + index + ";name=" + eb.name);
            String url = "http://www.letv.com/ptv/vplay/" + eb.name + ".html";
            boolean isFLVCDUrl = SearchManager.getInstance(getContext()).parseUrl(url);
            if (isFLVCDUrl) {
                new FLVCDTask(url, index, detailInfo.getEpisodes(), format, this).executeOnExecutor(mThreadPool, (Void)null);

            } else {
                openWebPlayer(url);
            }
        } else if (detailInfo.vids != null && detailInfo.vids.length() > 2) {
            String[] vidArray = detailInfo.vids.split(",");
            if (vidArray != null && vidArray.length > 0 && "1".equals(detailInfo.src)) {
                String url = "http://www.letv.com/ptv/vplay/" + vidArray[0] + ".html";
                boolean isFLVCDUrl = SearchManager.getInstance(getContext()).parseUrl(url);
                if (isFLVCDUrl) {
                    new FLVCDTask(url, format, this).executeOnExecutor(mThreadPool, (Void)null);
                } else {
                    openWebPlayer(url);
                }
            }
        } else {
            ToastUtil.makeText(getContext(), R.string.cannot_open_video, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Debounces plays. A call more than 2000 ms after the last accepted one plays, or shows the
     * no-network toast, and restarts the timer. Inside that window only the first extra call shows
     * the comming_soon toast, through clickFlags. For example, after a tap at t, taps at t+800
     * (toast) and t+1500 (silent) are dropped, and a tap at t+2100 plays again.
     */
    public void executionTask(int index){
        if (System.currentTimeMillis() - onClickTime > 2000) {
            if (ConnectivityUtil.isConnected(mCon)) {
                openVideoNow(index);
            } else {
                ToastUtil.makeText(getContext(), R.string.network_unavailable, Toast.LENGTH_LONG).show();
            }
            onClickTime = System.currentTimeMillis();
            clickFlags = true;
        } else if(clickFlags){
            ToastUtil.makeText(getContext(), R.string.comming_soon, Toast.LENGTH_LONG).show();
            clickFlags = false;
        }
    }
}
