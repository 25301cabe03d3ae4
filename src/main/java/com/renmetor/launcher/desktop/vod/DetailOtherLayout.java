/*
 * Shows the detail page for one video: title, category, director, area, rating and poster from a
 * VideoDetailJson, plus a list of its episodes that the user can play, and a picker to switch the
 * source site. Episodes are split into a short first page beside the detail block and a taller
 * second page. notifyLayout swaps between the two pages, and the visibility of detail_layout is
 * the page flag that the click, key, scroll and touch handlers read. updateUI must run before the
 * episode response because it sets detailInfo and mDefaultSubSrc, which episode matching and the
 * source picker depend on. Choosing a source either requests that site's episodes again behind the
 * progress view, or builds a one-item list at once.
 */
package com.renmetor.launcher.desktop.vod;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import com.androidquery.callback.ImageOptions;
import com.letv.widget.LetvFocusView;
import com.renmetor.gems.R;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.lib.alibs.BitmapUtil;
import com.renmetor.lib.alibs.http.flvcd.FLVCDTask;
import com.renmetor.lib.alibs.systemservice.ConnectivityUtil;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.renmetor.lib.vod.SearchManager;
import com.renmetor.lib.vod.VideoSourceDesc;
import com.altetro.alibs.debug.Logx;
import com.altetro.video.search.VideoDetailJson;

import java.util.ArrayList;
import java.util.List;

public class DetailOtherLayout extends DetailBaseClass{
    private final String TAG = "DetailMoveLayout";  
    private Context mCon;
    private AQuery mAQuery;
    private LinearLayout progressLayout;
    private TextView progressTxt; 
    
    /**
     * First page of episodes, at most three, shown while detail_layout is visible. It starts as an
     * empty list rather than null, so item clicks on the first page always have a list to index
     * into.
     */
    private List<VideoDetailJson.VideoBean> videoList1 = new ArrayList<VideoDetailJson.VideoBean>();
    /**
     * Episodes after the first three, shown as the second page. It is null when there are three or
     * fewer episodes, which keeps the down arrow hidden and blocks every route to the second page.
     */
    private List<VideoDetailJson.VideoBean> videoList2;
    private DetailOtherAdapter adapter;
    private SourceListAdapter mSourceListAdapter;
    
    /**
     * One entry per source site, each carrying its own videoList. It stays null until the first
     * episode response, and the source button reports that state as still loading.
     */
    private List<VideoDetailJson> episodeList;
    private TextView title,c_title,area,score,type,direct;
    private RatingBar bar;
    private ListView listView;
    private ImageView arrow_up,arrow_down;
    private FocusView focusView;
    private LinearLayout detail_layout;
    private FrameLayout mBackLayout ;
    private LinearLayout mConterLayout;
    private LinearLayout source_layout,source_focus_layout;
    private ImageView source_img;
    private TextView source_txt;
    private LetvFocusView source_focusview;
    
    private RelativeLayout mSourceListLayout;
    private ListView mSourceListView;
    private TextView mSourceListEmpty;
    private ImageView mSourceListArrowUp,mSourceListArrowDown;
      
    /**
     * Height last applied to listView by notifyLayout. It is 0 until the first page switch, and
     * onScroll uses it to choose how many rows count as a full page: 5 while it is 0, 7
     * afterwards.
     */
    private int listViewH = 0;
    /**
     * Site key of the source in use. It is matched against each entry's site when episodes arrive
     * and when the picker opens, so an entry is found only on an exact string match.
     */
    private String mDefaultSubSrc = "";
    /**
     * False only while a source switch waits for its episode response. When the response arrives,
     * onResponseVideoEpisode brings back the content panel and refreshes the source label.
     */
    private boolean mEpisodeUpdated = true;
    ArrayList<TextView> list = new ArrayList<TextView>();
     
    /**
     * Delegates with no attributes and style 0, so every view setup happens in the three-argument
     * constructor.
     */
    public DetailOtherLayout(Context context) {
        this(context, null, 0);
    }

    public DetailOtherLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCon = context;
        // AQuery is rooted at this view, so the id lookup used later for the poster searches
        // within this layout.
        mAQuery = new AQuery(this);
        // Inflating adds detail_layout's views as children of this layout, so every findViewById
        // call below depends on this line coming first.
        inflate(context, R.layout.detail_layout, this);
        
        progressLayout = (LinearLayout) findViewById(R.id.progress);
        progressTxt = (TextView) findViewById(R.id.text); 
    
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar);
        focusView = (FocusView) findViewById(R.id.focusView);
        title = (TextView) findViewById(R.id.title);
        c_title = (TextView) findViewById(R.id.c_title);
        area = (TextView) findViewById(R.id.area);
        score = (TextView) findViewById(R.id.score);
        type = (TextView) findViewById(R.id.type);
        direct = (TextView) findViewById(R.id.direct);
        bar = (RatingBar) findViewById(R.id.bar);
        listView = (ListView) findViewById(R.id.listView);
        arrow_up = (ImageView) findViewById(R.id.arrow_up);
        arrow_down = (ImageView) findViewById(R.id.arrow_down);
        detail_layout = (LinearLayout) findViewById(R.id.detail_layout);
        mBackLayout = (FrameLayout) findViewById(R.id.detail_view);
        mConterLayout = (LinearLayout) findViewById(R.id.counter_view);
        source_layout = (LinearLayout) findViewById(R.id.source_layout);
        source_focus_layout = (LinearLayout) findViewById(R.id.source_focus_layout);
        source_img = (ImageView)findViewById(R.id.source_img);
        source_txt = (TextView)findViewById(R.id.source_txt);
        source_focusview = (LetvFocusView) findViewById(R.id.source_focusview);
        // The source button must be focusable for the D-pad to reach it. Its own LetvFocusView is
        // anchored to it through setAnthorView and stays hidden until the button gains focus.
        source_focus_layout.setFocusable(true);
        source_focusview.setAnthorView(source_focus_layout);
        source_focusview.setVisibility(View.INVISIBLE);
        
        source_focus_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three outcomes: a null list means the episode response has not arrived
                // yet, two or more entries open the picker, and a single entry leaves no other
                // source to switch to.
                if(episodeList == null)
                    ToastUtil.makeText(getContext(), R.string.episode_loading, Toast.LENGTH_LONG).show();
                else if (episodeList.size() > 1) 
                    showSourceList();
                else
                    ToastUtil.makeText(getContext(), R.string.no_change_source, Toast.LENGTH_LONG).show();
            }
        });
        
        source_focus_layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {     
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only one highlight should show at a time. Gaining focus hides the list's
                // focusView. Losing focus brings focusView back only if the button is still on
                // screen, so hiding the whole panel does not revive the list highlight.
                if(hasFocus) {   
                    source_focusview.setVisibility(View.VISIBLE);
                    focusView.setVisibility(View.INVISIBLE);
                } else {
                    source_focusview.setVisibility(View.INVISIBLE);
                    if (source_focus_layout.isShown())
                        focusView.setVisibility(View.VISIBLE);
                }
               
            }
        });
        
        // Returning true consumes every touch on the content panel, so those touches are never
        // passed on as unhandled.
        mConterLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        mBackLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Any touch on the backing frame closes the popup. Returning false lets the event
                // carry on to other handling.
                DetailPopupWindow.closeWindow();
                return false;
            }
        });
        
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                    // A click less than 2000 ms after the last handled click is dropped. Only the
                    // first dropped click shows the warning toast, because clickFlags stays false
                    // until the next handled click sets it again.
                    if ((System.currentTimeMillis() - onClickTime) > 2000)
                    {
                        VideoDetailJson.VideoBean vb ;
                        // The page flag decides which page's list the clicked position refers to.
                        if(detail_layout.getVisibility()==View.VISIBLE) 
                            vb = videoList1.get(position);
                        else
                            vb = videoList2.get(position);
                        if (ConnectivityUtil.isConnected(mCon)) {
                            if (vb!=null && !TextUtils.isEmpty(vb.url)) {  
                                // The two pages are joined into one list. First-page positions map
                                // to it unchanged, and second-page positions shift by 3, the size
                                // of the first page. For example, row 2 on the second page is
                                // index 5, the sixth episode. FLVCDTask receives the whole joined
                                // list together with that index.
                                List<VideoDetailJson.VideoBean> video = new ArrayList<VideoDetailJson.VideoBean>();
                                if (videoList1 != null && videoList1.size() > 0)
                                    video.addAll(videoList1);
                                if (videoList2 != null && videoList2.size() > 0)
                                    video.addAll(videoList2);
                                if(detail_layout.getVisibility()==View.VISIBLE) { 
                                    // parseUrl decides the route. URLs it accepts are stored in
                                    // webUrl and resolved by an FLVCDTask on the shared thread
                                    // pool; any other URL goes straight to the web player.
                                    boolean isFLVCDUrl =SearchManager.getInstance(getContext()).parseUrl(video.get(position).url);
                                    if(isFLVCDUrl){ 
                                        webUrl=video.get(position).url;
                                        new FLVCDTask(position,video,format,DetailOtherLayout.this)
                                        .executeOnExecutor(DetailBaseClass.mThreadPool, (Void) null);
                                    }else{
                                        openWebPlayer(video.get(position).url);
                                    }
                                 }else{
                                     boolean isFLVCDUrl =SearchManager.getInstance(getContext()).parseUrl(video.get(position+3).url);
                                     if(isFLVCDUrl){   
                                    	 webUrl=video.get(position+3).url;
                                         new FLVCDTask(position+3,video,format,DetailOtherLayout.this).executeOnExecutor(DetailBaseClass.mThreadPool, (Void) null);
                                     }else {
                                        openWebPlayer(video.get(position+3).url);
                                    }
                                }
                            } else  ToastUtil.makeText(getContext(), R.string.no_video_source, Toast.LENGTH_LONG).show();
                        }
                        else    ToastUtil.makeText(getContext(), R.string.no_network, Toast.LENGTH_LONG).show();
                        
                        // The timestamp is set after every handled click, including ones that only
                        // showed the no-network or no-source toast, so those clicks also start the
                        // 2000 ms window.
                        onClickTime = System.currentTimeMillis();
                        clickFlags = true;
                    } else {
                        if(clickFlags) {
                            ToastUtil.makeText(getContext(), R.string.warm_tips, Toast.LENGTH_LONG).show();
                            clickFlags = false;
                        }
                    }
                }
            });

        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                Logx.d(TAG, "onItemSelected arg2=" + position);
                // On row 0, the row's title view is set unselected and then selected again, which
                // re-applies its selected state even when it was already selected.
                if (position == 0) {
                    View body = view.findViewById(R.id.title);
                    body.setSelected(false);
                    body.setSelected(true);
                }  
                showFocusView(view);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
         
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                Logx.d(TAG,"----firstVisibleItem="+firstVisibleItem+";visibleItemCount=" +
                        visibleItemCount+";totalItemCount="+totalItemCount);
                
                
                // First page: there is nothing above, so the up arrow is hidden. The down arrow
                // appears only when a second page exists to move to.
                if(detail_layout.getVisibility()==View.VISIBLE){
                    arrow_up.setVisibility(View.INVISIBLE);
                    if(videoList2!=null&&videoList2.size()>0)
                        arrow_down.setVisibility(View.VISIBLE);
                    else 
                        arrow_down.setVisibility(View.INVISIBLE);
                }else {
                    // On the second page the up arrow always shows as the way back. The down arrow
                    // hides only when the last item is visible and fewer rows than a full page are
                    // on screen. For example, with listViewH at 0 and 4 of 4 items visible from
                    // offset 0, it is hidden. With listViewH set and 7 rows visible ending at the
                    // last item, it still shows.
                    arrow_up.setVisibility(View.VISIBLE);
                    if (listViewH == 0) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && visibleItemCount<5){ 
                            arrow_down.setVisibility(View.INVISIBLE);
                        } else {
                            arrow_down.setVisibility(View.VISIBLE);
                        }                        
                    } else {                        
                        if (firstVisibleItem + visibleItemCount == totalItemCount && visibleItemCount<7) {
                            arrow_down.setVisibility(View.INVISIBLE);
                        } else {
                            arrow_down.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
          
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // D-pad up on the top row of the second page returns to the first page. D-pad down
                // on row 2, the last row of the first page, moves to the second page when one
                // exists. Returning false lets the list still process the key.
                if (listView.getSelectedItemPosition()==0 && detail_layout.getVisibility()!=View.VISIBLE) {
                    if (event.getAction()==KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        notifyLayout(true); 
                    }
                } else if (detail_layout.getVisibility()==View.VISIBLE && listView.getSelectedItemPosition()==2) {
                    if(videoList2!=null&&videoList2.size()>0) 
                    if (event.getAction()==KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) 
                        notifyLayout(false);
                }
                return false;
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            // Y position of the last ACTION_DOWN, which later move events compare against.
            float startEventY = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startEventY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag of more than 80 pixels switches pages. Dragging up on the first page,
                    // where the up arrow is hidden, opens the second page if it exists. Dragging
                    // down on the second page while its first item is at the top returns to the
                    // first page. Returning false keeps normal list scrolling.
                    if(!arrow_up.isShown() && ((startEventY-event.getY())>80)) {
                        if(videoList2!=null&&videoList2.size()>0)
                        notifyLayout(false);
                    } else if (arrow_up.isShown() && listView.getFirstVisiblePosition() == 0) {
                        if(event.getY()-startEventY > 80)
                            notifyLayout(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                }
                return false;
            }
        });
        
       arrow_up.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // At the top of the list, the up arrow goes back to the first page. Otherwise it
               // scrolls up five rows: to position 0 when within five of it, or else by five times
               // the first child's height over 500 ms. For example, a first visible position of 3
               // gives 3-5 ≤ 0, so the list scrolls to 0.
               if(listView.getFirstVisiblePosition() == 0) {
                 notifyLayout(true);
               }else {
                   if(listView.getFirstVisiblePosition()-5<=0)
                       listView.smoothScrollToPosition(0);
                   else
                       listView.smoothScrollBy(listView.getChildAt(0).getHeight()*-5,500);
               }
           }
       });
       arrow_down.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // On the first page, where the up arrow is hidden, the down arrow switches pages.
               // On the second page it scrolls down five rows, or to the last item when within
               // five of it. For example, with last visible 10 and a count of 14, 10+5 ≥ 13, so
               // the list scrolls to 13.
               if(!arrow_up.isShown()) {
                 notifyLayout(false);
               }else {
                   if((listView.getLastVisiblePosition()+5)>=adapter.getCount()-1)
                       listView.smoothScrollToPosition(adapter.getCount()-1);
                   else
                       listView.smoothScrollBy(listView.getChildAt(0).getHeight()*5,500);
               }
           }
       }); 
        
        /** Load Source Layout start */
        mSourceListLayout = (RelativeLayout)findViewById(R.id.detail_source_list_layout);
        // The source picker shares the screen with the content panel; showSourceList hides the
        // panel and shows the picker in its place.
        mSourceListView = (ListView)findViewById(R.id.detail_source_list);
        mSourceListEmpty = (TextView)findViewById(R.id.detail_source_empty);
        mSourceListArrowUp = (ImageView)findViewById(R.id.detail_source_list_arrow_up);
        mSourceListArrowDown = (ImageView)findViewById(R.id.detail_source_list_arrow_down);
        mSourceListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view,
                    int position, long id) {
                // If the highlight is already on screen, it simply moves to the selected row.
                // Otherwise it waits 500 ms for the picker to lay out and appears only if the
                // picker is still shown by then. The row id is then passed as the current index
                // for the arrows.
                if (focusView.isShown()) 
                    focusView.setAnthorView(view);
                else{
                    postDelayed(new Runnable() {
                        public void run() {
                            if(mSourceListLayout.isShown()){
                            focusView.showSettingMenuProgramFocus();
                            focusView.setAnthorView(view);
                            focusView.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500L);
                }
                checkArrowImgVisibility((int)id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        
        mSourceListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // D-pad up on the first visible row selects the row above and consumes the
                    // key. Center applies the selected source, moves the highlight to the list and
                    // hides it, then returns false. Left and right are consumed so focus cannot
                    // leave the picker sideways.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            if (mSourceListView.getSelectedItemPosition() == mSourceListView.getFirstVisiblePosition()) {
                                mSourceListView.setSelection(mSourceListView.getSelectedItemPosition() - 1);
                                return true;
                            }
                        }  else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            int position = mSourceListView.getSelectedItemPosition();
                            clickSourceList(position);
                            focusView.moveFocus(v);
                            focusView.setVisibility(View.GONE);
                            return false;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                                keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) return true;
                    }
                return false;
            }
        });
       
    }

    @Override
    protected void updateError() {
        // Only the progress text changes to the retry message; the progress layout keeps its
        // current visibility.
        progressTxt.setText(getResources().getString(R.string.retry_text));
    }

    @Override
    protected void onFinishInflate() { 
        super.onFinishInflate();
    }

    @Override
    protected void onResponseVideoDetail(VideoDetailJson data) { 
        // A detail response fills the whole view through updateUI.
        updateUI(data);
    }

    @Override
    protected void onResponseVideoEpisode(List<VideoDetailJson> data) {
        try {
            // The list is stored even when null. The first entry whose site equals mDefaultSubSrc
            // supplies the episodes, and with no match the current episodes stay. A
            // ClassCastException is caught and logged so that the panel restore below still runs.
            episodeList = data;
            if(episodeList!=null) {
                for(int i = 0;i < episodeList.size();i++)
                {
                    Logx.d(TAG, "i="+i+"subSrc="+episodeList.get(i).site);
                    if(mDefaultSubSrc.equals(episodeList.get(i).site))
                    {
                        updateEpisode(episodeList.get(i).videoList);
                        break;
                    }
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // This runs only after a source switch that sent a request. It brings the content panel
        // back in place of the progress view.
        if(!mEpisodeUpdated)
        {
            mEpisodeUpdated = true;
            progressLayout.setVisibility(View.GONE);
            mConterLayout.setFocusable(true);
            mConterLayout.setEnabled(true);
            mConterLayout.setVisibility(View.VISIBLE);
            /** Set source image */
            VideoSourceDesc.setSourceImgAndTxt(mCon, source_img,source_txt,mDefaultSubSrc);
        }
    } 
    
    /**
     * Four or fewer sources fit without arrows. Otherwise index 0 shows only the down arrow, the
     * last index shows only the up arrow, and any middle index shows both. For example, with 6
     * sources, index 5 shows up only. With no episode list, the arrows are left unchanged.
     */
    private void checkArrowImgVisibility(int currentIndex)
    {
        if(episodeList != null)
        {
            int sourceCount = episodeList.size();
            if(episodeList.size() <= 4){
                mSourceListArrowUp.setVisibility(View.INVISIBLE);
                mSourceListArrowDown.setVisibility(View.INVISIBLE);
            } else if(currentIndex == 0){
                mSourceListArrowUp.setVisibility(View.INVISIBLE);
                mSourceListArrowDown.setVisibility(View.VISIBLE);
            } else if(currentIndex == (sourceCount - 1)){
                mSourceListArrowUp.setVisibility(View.VISIBLE);
                mSourceListArrowDown.setVisibility(View.INVISIBLE);
            } else {
                mSourceListArrowUp.setVisibility(View.VISIBLE);
                mSourceListArrowDown.setVisibility(View.VISIBLE);
            }
        } 
    }
    
    /**
     * Swaps the content panel for the picker. The adapter is created once and reused on later
     * openings. The list is filled only when both the detail and the episodes exist, with the
     * cursor on the entry matching mDefaultSubSrc, or on 0 if none matches. Otherwise the empty
     * message shows instead.
     */
    private void showSourceList() {
        mConterLayout.setFocusable(false);
        mConterLayout.setEnabled(false);
        mConterLayout.setVisibility(View.GONE);
        mSourceListLayout.setVisibility(View.VISIBLE);
        mSourceListLayout.setFocusable(true);
        mSourceListLayout.requestFocus();
        mSourceListLayout.requestLayout();
        if(mSourceListAdapter == null){
            mSourceListAdapter = new SourceListAdapter(mCon);
        }
        if(detailInfo != null && episodeList != null) {
            List<String> sourceNames = new ArrayList<String>();
            int currentPosition = 0;
            for(int i = 0;i < episodeList.size();i++){
                sourceNames.add(episodeList.get(i).site);
                if(mDefaultSubSrc.equals(episodeList.get(i).site))
                    currentPosition = i;
            }
            mSourceListEmpty.setVisibility(View.GONE);
            mSourceListAdapter.setSourceList(sourceNames);
            mSourceListAdapter.setCurrentSource(mDefaultSubSrc);
            mSourceListView.setAdapter(mSourceListAdapter);
            mSourceListAdapter.notifyDataSetChanged();
            mSourceListView.setVisibility(View.VISIBLE);
            mSourceListView.requestFocus();
            mSourceListView.setSelection(currentPosition);
        }else{
            mSourceListView.setVisibility(View.GONE);
            mSourceListEmpty.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Records the chosen site in both the field and detailInfo. For dataType 1, it builds an
     * episode query for that site in one of three forms, chosen by src and by whether the detail
     * carries its own videoList. It then sends the request and shows the progress view until the
     * response arrives. For other types with src "1", it builds a one-item list directly. In every
     * non-request case the panel is restored at the end of this method.
     */
    private void clickSourceList(int position){
    	mDefaultSubSrc = episodeList.get(position).site;
    	detailInfo.subSrc = mDefaultSubSrc;
    	mEpisodeUpdated = true;
    	if(detailInfo.dataType == 1) {
    		String episode = null;
    		if(detailInfo.src != null && detailInfo.src.equals("1")) {
    			if(detailInfo.videoList != null && detailInfo.videoList.size() >0)
    				episode = "http://open.api.letv.com/cbase/q/website?sk=vrs_a_" + detailInfo.aid + "_" + mDefaultSubSrc;
    			else
    				episode = "http://open.api.letv.com/cbase/q/website?sk=vrs_a_" + detailInfo.aid + "_letv&vls=10&pn=1&ps=500";
    		} else {
    			episode = "http://open.api.letv.com/cbase/q/website?sk=leso_a_" + detailInfo.aid + "_" + mDefaultSubSrc;
    		}
    		requestEpisode(episode);
    		// This is cleared only after requestEpisode is called, so the response handler knows
    		// to restore the panel and the block at the end of this method is skipped.
    		mEpisodeUpdated = false;
   			mSourceListLayout.setFocusable(false);
   			mSourceListLayout.setVisibility(View.GONE);
    		progressLayout.setVisibility(View.VISIBLE);
        } else {
            if(detailInfo.src != null && detailInfo.src.equals("1")) {
                ArrayList<VideoDetailJson.VideoBean> temp = new ArrayList<VideoDetailJson.VideoBean>();
                VideoDetailJson.VideoBean bean = new VideoDetailJson.VideoBean();
                bean.name = detailInfo.name;
                // dataType 2 builds the play page from vid; every other type builds it from sid.
                if(detailInfo.dataType == 2)
                    bean.url = "http://www.letv.com/ptv/vplay/"+detailInfo.vid+".html";
                else 
                    bean.url = "http://www.letv.com/ptv/vplay/"+detailInfo.sid+".html";
                temp.add(bean);
                updateEpisode(temp);
            }
        }
    	
    	// For paths that sent no request, the picker is closed and the content panel and source
    	// label come back straight away.
    	if (mEpisodeUpdated) {
        	mSourceListLayout.setFocusable(false);
        	mSourceListLayout.setVisibility(View.GONE);
        	mConterLayout.setFocusable(true);
            mConterLayout.setEnabled(true);
        	mConterLayout.setVisibility(View.VISIBLE);
        	/* set source image */
            VideoSourceDesc.setSourceImgAndTxt(mCon, source_img, source_txt,mDefaultSubSrc);
    	}
    
    
    }
    
    
    
    
    
    /**
     * A null detail changes nothing, so the progress view stays up. Empty or null area and
     * subcategory fall back to the unknown string. The director falls back to the starring names,
     * and then to the unknown string.
     */
    public void updateUI(VideoDetailJson info) {
        detailInfo = info;
        if(detailInfo != null) {  
            progressLayout.setVisibility(View.GONE);
            mConterLayout.setVisibility(View.VISIBLE);
            title.setText(""+detailInfo.name);
            title.setSelected(true);
            if (detailInfo.getYear()!=null && detailInfo.getYear().length()>0) 
                c_title.setText("("+detailInfo.getYear()+"  "+data.categoryName + ")");
            else 
                c_title.setText("("+data.categoryName+ ")");
            if(detailInfo.directoryName!=null && !detailInfo.directoryName.equals("")) 
                direct.setText(detailInfo.directoryName);
            else if(detailInfo.starringName!=null && !detailInfo.starringName.equals("")) 
            	direct.setText(detailInfo.starringName);
            else 
                direct.setText(mCon.getResources().getString(R.string.unknow));
            
            if(detailInfo.areaName!=null && !detailInfo.areaName.equals(""))
                area.setText(detailInfo.areaName);
            else 
                area.setText(mCon.getResources().getString(R.string.unknow));
            if(detailInfo.subCategoryName!=null && !detailInfo.subCategoryName.equals(""))
                type.setText(detailInfo.subCategoryName);
            else 
                type.setText(mCon.getResources().getString(R.string.unknow));
            
            // The score shows on a ten-point scale, and the star bar gets half of it; for example,
            // 7.6 gives 3.8 stars. A negative rating hides both the score and the bar.
            if(detailInfo.rating >= 0.f){
                score.setText("  "+detailInfo.rating); 
                bar.setRating(detailInfo.rating/2);
                score.setVisibility(View.VISIBLE);
                bar.setVisibility(View.VISIBLE);
            }else{
                score.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.INVISIBLE);
            }
            // When src is "1", a fixed site key is forced and written back to detailInfo.subSrc.
            // Otherwise the detail's own subSrc becomes the current source.
            if(detailInfo.src != null && detailInfo.src.equals("1")){
            	mDefaultSubSrc = "letv";
            	detailInfo.subSrc = mDefaultSubSrc;		
            }
            else
            	mDefaultSubSrc = detailInfo.subSrc;
            /**set source image*/
            VideoSourceDesc.setSourceImgAndTxt(mCon, source_img, source_txt,mDefaultSubSrc);
            // Initial focus goes to the source area rather than the episode list.
            source_layout.requestFocus();
            
            ImageOptions options = new ImageOptions();
            options.round=10;
            // The poster loads with both cache flags on and a target width of 0. The callback
            // scales the bitmap and rounds its corners with radius 10 before setting it on the
            // view.
            mAQuery.id(R.id.detail_poster).image(data.poster20,true,true,0,0, new BitmapAjaxCallback(){
                @Override
                protected void callback(String url, ImageView iv,
                        Bitmap bm, AjaxStatus status) {
                          bm = BitmapUtil.scaleBitmap(bm);
                          bm = BitmapUtil.toRoundCorner(bm,10);
                          iv.setImageBitmap(bm);
                }
            });
            
            Logx.d(TAG, "-------detailInfo.category="+detailInfo.category);
            
			// For dataType 1, episodes come from a per-site query. With src "1" and a videoList
			// already present, those episodes show at once and the query still runs. Without a
			// videoList, a longer query form is used. Any other src queries by mDefaultSubSrc.
			if(detailInfo.dataType == 1) {
				String episode = null;
				if(detailInfo.src != null && detailInfo.src.equals("1")) {
					if(detailInfo.videoList != null && detailInfo.videoList.size() > 0) {
						Logx.d(TAG, "detailInfo.videoList.size()="+detailInfo.videoList.size()+";episodes="+detailInfo.episodes);
						updateEpisode(detailInfo.videoList);
						episode = "http://open.api.letv.com/cbase/q/website?sk=vrs_a_" + detailInfo.aid + "_" + "letv";
					} else {
						episode = "http://open.api.letv.com/cbase/q/website?sk=vrs_a_" + detailInfo.aid + "_" + "letv&vls=10&pn=1&ps=500";
					}
				} else {
					episode = "http://open.api.letv.com/cbase/q/website?sk=leso_a_" + detailInfo.aid + "_" + mDefaultSubSrc;
				}
				Logx.d(TAG, "episode="+episode);
				requestEpisode(episode);
			}else {
			    // Other data types make no request. With src "1", a single play-page entry is
			    // built from vid for dataType 2, or from sid otherwise. For any other src, no
			    // episodes are set.
			    if(detailInfo.src != null && detailInfo.src.equals("1")){
			        ArrayList<VideoDetailJson.VideoBean> temp = new ArrayList<VideoDetailJson.VideoBean>();
			        VideoDetailJson.VideoBean bean = new VideoDetailJson.VideoBean();
			        bean.name = detailInfo.name;
			        if(detailInfo.dataType == 2)
			            bean.url = "http://www.letv.com/ptv/vplay/"+detailInfo.vid+".html";
			        else 
			            bean.url = "http://www.letv.com/ptv/vplay/"+detailInfo.sid+".html";
			        temp.add(bean);
			        updateEpisode(temp);
			    }
			}
        }
    }
    
    /**
     * Splits the episodes into two pages. With more than three items the first three move into
     * videoList1 and the rest stay in videoList2. For example, 10 items give 3 on the first page
     * and 7 on the second. videoList2 is a copy, so the passed list keeps its entries. With three
     * or fewer items, data becomes videoList1 and videoList2 is set to null. A
     * null list changes nothing.
     */
    public void updateEpisode(List<VideoDetailJson.VideoBean> data){
        if (data != null) {
            videoList1 = new ArrayList<VideoDetailJson.VideoBean>();
            if (data.size() > 3) {
                videoList2 = new ArrayList<VideoDetailJson.VideoBean>(data);
                videoList1.add(videoList2.remove(0));
                videoList1.add(videoList2.remove(0));
                videoList1.add(videoList2.remove(0));
            } else {
                videoList1 = data;
                videoList2 = null;
            } 
            // The adapter is created once and always reset to the first page. detail_layout
            // visibility is not changed here, so page state is left to notifyLayout.
            if (adapter == null) 
                adapter = new DetailOtherAdapter(mCon);
            adapter.setList(videoList1);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True shows the detail block with the shorter list and clears the up arrow's margins. False
     * hides the detail block, pushes the arrow down with dimension margins and uses the taller
     * list. Outside touch mode, the selection is applied 100 ms later so the rows exist by then.
     * The first page selects row 2, its last row, and the second page selects row 0, placing the
     * cursor next to the page just left.
     */
    private void notifyLayout(boolean showFirstPage){ 
        if(showFirstPage){ 
            detail_layout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrow_up.getLayoutParams();
            lp.topMargin = 0;
            lp.bottomMargin = 0;
            arrow_up.setLayoutParams(lp);
            
            listViewH = (int) getResources().getDimension(R.dimen.h_detail_listview1);
            ViewGroup.LayoutParams params = listView.getLayoutParams();  
            params.height = listViewH; 
            listView.setLayoutParams(params);
            adapter.setList(videoList1);
            adapter.notifyDataSetChanged();
                
            if (!listView.isInTouchMode()){  
                listView.postDelayed(new Runnable() {
                    public void run() { 
                        Logx.d(TAG, "--------listView.setSelection(2);-------");
                        listView.setSelection(2);
                        focusView.setDetailOtherAnthorView(listView.getChildAt(2));
                    }
                }, 100L); 
            }
        }else{
            detail_layout.setVisibility(View.GONE); 
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrow_up.getLayoutParams();
            lp.topMargin = (int) getResources().getDimension(R.dimen.h_detail_arrow_up_tm2);
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.h_detail_arrow_up_bm2);
            arrow_up.setLayoutParams(lp);
            
            listViewH = (int) getResources().getDimension(R.dimen.h_detail_listview2);
            ViewGroup.LayoutParams params = listView.getLayoutParams(); 
            params.height = listViewH;
            listView.setLayoutParams(params); 
            adapter.setList(videoList2); 
            adapter.notifyDataSetChanged();
            if (!listView.isInTouchMode()){  
                listView.postDelayed( new Runnable() {
                    public void run() { 
                        Logx.d(TAG, "--------listView.setSelection(1);-------");
                        listView.setSelection(0);
                        focusView.setDetailOtherAnthorView(listView.getChildAt(0));
                    }
                }, 100L); 
            }
        } 
    }
    
    /**
     * If the highlight is visible, it moves to the selected row. Otherwise, after the view's next
     * layout pass, it gets its background and anchor but stays invisible while the source button
     * is on screen. The source button's focus listener shows it again once the button loses focus.
     */
    private void showFocusView(final View view) { 
        if (focusView.isShown()) {  
            focusView.moveDetailOther(view); 
        } else {
            view.post(new Runnable() {
                public void run() {
                    focusView.setBackgroundResource(com.letv.R.drawable.focus_highlight);
                    focusView.setDetailOtherAnthorView(view);
                    if(source_focus_layout.isShown())
                    focusView.setVisibility(View.INVISIBLE);
                }
            }); 
        }
    }
    
    
}
