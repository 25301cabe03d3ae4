/*
 * Shows a video's details with a two-page episode list: title, year and category, director or
 * cast, area, type, rating and a rounded poster. updateUI fills the text from a VideoDetailInfo
 * and either builds the episode list at once or asks DataRequest for it. The reply comes back to
 * onSuccess and goes on to updateEpisode. updateEpisode puts the first three entries in videoList1
 * and the rest in videoList2. The visibility of txtLay marks the page on screen, visible meaning
 * the first; key presses, swipes and arrow clicks switch pages through notifyLayout, and a clicked
 * row opens that episode in a player.
 */
package com.renmetor.launcher.widget;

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
import com.renmetor.launcher.R;
import com.renmetor.launcher.adapter.EpisodeAdapter;
import com.renmetor.launcher.player.PlaySourceManager;
import com.renmetor.launcher.task.DataRequest;
import com.renmetor.launcher.task.play.VideoOpenTask;
import com.renmetor.launcher.model.VideoDetailInfo;
import com.renmetor.launcher.util.LetvLog;
import com.renmetor.launcher.util.NetworkCheckUtil;
import com.renmetor.launcher.util.QSPToast;
import com.renmetor.launcher.util.RoundCornerUtil;

import java.util.ArrayList;
import java.util.List;

public class DetailOtherLayout extends DetailBaseClass {
    private final String TAG = "DetailMoveLayout";
    /**
     * Bound to this view, so the id lookup in updateUI searches this layout's children.
     */
    private AQuery mAQuery;
    private TextView title, c_title, area, score, type, direct;
    private RatingBar bar;
    ListView listView;
    EpisodeAdapter adapter;
    /**
     * videoList1 is the first page, shown while txtLay is visible, and holds three entries when
     * there is a second page; videoList2 holds every later entry and stays null when the list has
     * three or fewer.
     */
    List<VideoDetailInfo.VideoBean> videoList1 = new ArrayList<VideoDetailInfo.VideoBean>(), videoList2;
    ImageView arrow_up, arrow_down;
    /**
     * Last episode reply received in onSuccess.
     */
    private List<VideoDetailInfo> episodeList;
    private FrameLayout mBackLayout;
    private LinearLayout mConterLayout;
    Context mCon;
    FocusView focusView;
    RelativeLayout txtLay;
    /**
     * List height in pixels set by notifyLayout; zero means no page switch has happened yet, and
     * onScroll then tests for five rows instead of seven.
     */
    int listViewH = 0;
    ArrayList<TextView> list = new ArrayList<TextView>();
    private LinearLayout progressLayout;
    private ProgressBar progress;
    private TextView progressTxt;

    public DetailOtherLayout(Context context) {
        this(context, null);
    }

    public DetailOtherLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailOtherLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCon = context;
        mAQuery = new AQuery(this);
        inflate(context, R.layout.detail_other, this);
        progressLayout = (LinearLayout) findViewById(R.id.videodetail_layout_progress);
        progressTxt = (TextView) findViewById(R.id.videodetail_txt_progress);
        progress = (ProgressBar) findViewById(R.id.progress);
        focusView = (FocusView) findViewById(R.id.focus);
        title = (TextView) findViewById(R.id.title);
        c_title = (TextView) findViewById(R.id.c_title);
        area = (TextView) findViewById(R.id.area);
        score = (TextView) findViewById(R.id.score);
        type = (TextView) findViewById(R.id.type);
        direct = (TextView) findViewById(R.id.direct);
        bar = (RatingBar) findViewById(R.id.rb_score);
        listView = (ListView) findViewById(R.id.relate_listview);
        arrow_up = (ImageView) findViewById(R.id.small_arrows_up);
        arrow_down = (ImageView) findViewById(R.id.small_arrows_down);
        txtLay = (RelativeLayout) findViewById(R.id.other_title_lay);
        mBackLayout = (FrameLayout) findViewById(R.id.detail_other_layout_back);
        mConterLayout = (LinearLayout) findViewById(R.id.detail_other_layout_conter);
        // Swallow touches on the content so they don't reach the background
        mConterLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Touching the area outside the content closes DetailPopupWindow; returning false lets the
        // touch go on to other handlers.
        mBackLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DetailPopupWindow.closeWindow();
                return false;
            }
        });
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Clicks less than 2000 ms after the last accepted one are dropped; the too-fast
                // toast shows once per burst, because only an accepted click sets clickFlage back
                // to true.
                if (System.currentTimeMillis() - onClickTime > 2000) {
                    VideoDetailInfo.VideoBean data;
                    // position counts from the top of the page on screen, so it indexes videoList1
                    // on the first page and videoList2 on the second.
                    if (txtLay.getVisibility() == View.VISIBLE) {
                        data = videoList1.get(position);
                    } else {
                        data = videoList2.get(position);
                    }
                    if (NetworkCheckUtil.checkNetWork(mCon)) {
                        if (data != null && !TextUtils.isEmpty(data.url)) {
                            // Both pages are joined into one list, so the player gets the whole
                            // series and not only the page on screen.
                            List<VideoDetailInfo.VideoBean> videoList = new ArrayList<VideoDetailInfo.VideoBean>();
                            if (videoList1 != null && videoList1.size() > 0) {
                                videoList.addAll(videoList1);
                            }
                            if (videoList2 != null && videoList2.size() > 0) {
                                videoList.addAll(videoList2);
                            }

                            // The second page lists the episodes that follow the first three
                            if (txtLay.getVisibility() == View.VISIBLE) {
                                // PlaySourceManager decides per URL whether VideoOpenTask resolves
                                // it on mThreadPool or the web player opens it directly.
                                if (PlaySourceManager.getInstance().shouldUseOpenTask(videoList.get(position).url)) {
                                    new VideoOpenTask(position, videoList, format, DetailOtherLayout.this).executeOnExecutor(mThreadPool, new Void[]{null});
                                } else {
                                    openWebPlayer(videoList.get(position).url);
                                }
                            } else {
                                // The three first-page entries come before this page in the joined
                                // list, so row 2 here becomes index 5.
                                if (PlaySourceManager.getInstance().shouldUseOpenTask(videoList.get(position + 3).url)) {
                                    new VideoOpenTask(position + 3, videoList, format, DetailOtherLayout.this).executeOnExecutor(mThreadPool, new Void[]{null});
                                } else {
                                    openWebPlayer(videoList.get(position + 3).url);
                                }
                            }

                        } else {
                            QSPToast.makeText(getContext(), R.string.detail_no_url, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        QSPToast.makeText(getContext(), R.string.net_error_toast, Toast.LENGTH_LONG).show();
                    }

                    // The time stamp is updated even when the network or URL check failed, so
                    // those clicks also start the 2000 ms window.
                    onClickTime = System.currentTimeMillis();
                    clickFlage = true;
                } else {
                    if (clickFlage) {
                        QSPToast.makeText(getContext(), R.string.click_too_fast, Toast.LENGTH_LONG).show();
                        clickFlage = false;
                    }
                }
            }
        });
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                LetvLog.d(TAG, "onItemSelected arg2=" + arg2);
                if (arg2 == 0) {
                    // Restart the marquee of the first item's title
                    View tv = arg1.findViewById(R.id.title);
                    tv.setSelected(false);
                    tv.setSelected(true);
                }
                // The focus frame follows every selection change, including the ones notifyLayout
                // makes with setSelection.
                showFocusView(arg1);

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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LetvLog.d(TAG, "----firstVisibleItem=" + firstVisibleItem + ";visibleItemCount=" + visibleItemCount + ";totalItemCount=" + totalItemCount);
                // First page: the up arrow is hidden, and the down arrow shows only if a second
                // page has entries.
                if (txtLay.getVisibility() == View.VISIBLE) {
                    arrow_up.setVisibility(INVISIBLE);
                    if (videoList2 == null || videoList2.size() <= 0) {
                        arrow_down.setVisibility(INVISIBLE);
                        return;
                    }
                } else {
                    // Second page: the up arrow always shows, and the down arrow hides once the
                    // last row is visible in a short list. The limit is five visible rows before
                    // any notifyLayout call and seven after, so six visible rows ending on the
                    // last one hide it after a switch.
                    arrow_up.setVisibility(VISIBLE);
                    if (listViewH == 0) {
                        if (visibleItemCount + firstVisibleItem == totalItemCount && visibleItemCount < 5) {
                            arrow_down.setVisibility(INVISIBLE);
                            return;
                        } else {
                            arrow_down.setVisibility(VISIBLE);
                            return;
                        }
                    } else {
                        if (visibleItemCount + firstVisibleItem == totalItemCount && visibleItemCount < 7) {
                            arrow_down.setVisibility(INVISIBLE);
                            return;
                        }
                    }

                }
                arrow_down.setVisibility(VISIBLE);
            }
        });
        listView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Up on the top row of the second page goes back to the first page; down on the
                // third row of the first page moves to the second page if it has entries. Only
                // ACTION_DOWN acts, and false is returned so the list still moves its own
                // selection.
                if (listView.getSelectedItemPosition() == 0 && txtLay.getVisibility() != View.VISIBLE) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                                notifyLayout(true);
                                break;
                            default:
                                break;
                        }
                    }
                } else if (txtLay.getVisibility() == View.VISIBLE && listView.getSelectedItemPosition() == 2) {
                    if (videoList2 != null && videoList2.size() > 0) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                    notifyLayout(false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                return false;
            }
        });
        listView.setOnTouchListener(new OnTouchListener() {
            private float startEventY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Start point of the gesture, the reference for the 80 px swipe thresholds
                        // below.
                        startEventY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A hidden up arrow means the first page, where an upward swipe of more
                        // than 80 px opens the second page. With the up arrow shown and the list
                        // at its top, a downward swipe of more than 80 px returns to the first
                        // page.
                        if (!arrow_up.isShown()) {
                            if ((startEventY - event.getY()) > 80 && videoList2 != null && videoList2.size() > 0) {
                                notifyLayout(false);
                                break;
                            }
                        } else if (arrow_up.isShown() && listView.getFirstVisiblePosition() == 0 && (event.getY() - startEventY) > 80) {
                            notifyLayout(true);
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                }
                // Returning false leaves normal scrolling to the list.
                return false;
            }
        });
        arrow_up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the top of the second page the up arrow returns to the first page. Otherwise
                // it scrolls up five rows, sized by the first child's height, or straight to row 0
                // when fewer remain: first visible 3 gives 3 - 5 = -2, so it scrolls to 0.
                if (listView.getFirstVisiblePosition() == 0) {
                    notifyLayout(true);
                } else {
                    if (listView.getFirstVisiblePosition() - 5 <= 0) {
                        listView.smoothScrollToPosition(0);
                    } else {
                        listView.smoothScrollBy(-5 * listView.getChildAt(0).getHeight(), 500);
                    }
                }

            }
        });
        arrow_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden up arrow means the first page, so the down arrow opens the second page.
                // Otherwise it scrolls down five rows or straight to the last one: last visible 10
                // of 14 rows gives 15 >= 13, so it scrolls to row 13.
                if (!arrow_up.isShown()) {
                    notifyLayout(false);
                } else {
                    if (listView.getLastVisiblePosition() + 5 >= adapter.getCount() - 1) {
                        listView.smoothScrollToPosition(adapter.getCount() - 1);
                    } else {
                        listView.smoothScrollBy(5 * listView.getChildAt(0).getHeight(), 500);
                    }
                }
            }
        });

    }

    /**
     * Switches the list between the pages. true shows txtLay, clears the up arrow's margins,
     * applies height detail_other_listview_h1 and loads videoList1. false hides txtLay, sets the
     * arrow margins from dimens, applies detail_other_listview_h and loads videoList2. adapter
     * must already exist, so updateEpisode has to run first.
     */
    final void notifyLayout(boolean isShowTxt) {
        if (isShowTxt) {
            txtLay.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams arrowUpLp = (RelativeLayout.LayoutParams) arrow_up.getLayoutParams();
            arrowUpLp.topMargin = 0;
            arrowUpLp.bottomMargin = 0;
            arrow_up.setLayoutParams(arrowUpLp);
            listViewH = (int) getResources().getDimension(R.dimen.detail_other_listview_h1);
            ViewGroup.LayoutParams lp = listView.getLayoutParams();
            lp.height = listViewH;
            listView.setLayoutParams(lp);
            adapter.setData(videoList1);
            adapter.notifyDataSetChanged();
            // Only outside touch mode: the third row, the last of the first page, gets the
            // selection and the focus frame. The 100 ms delay lets the list lay out its new rows
            // before getChildAt reads them.
            if (!listView.isInTouchMode()) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LetvLog.d(TAG, "--------listView.setSelection(2);-------");
                        listView.setSelection(2);
                        focusView.setDetailOtherAnthorView(listView.getChildAt(2));
                    }
                }, 100);
            }
        } else {
            txtLay.setVisibility(GONE);
            RelativeLayout.LayoutParams arrowUpLp = (RelativeLayout.LayoutParams) arrow_up.getLayoutParams();
            arrowUpLp.topMargin = (int) getResources().getDimension(R.dimen.detail_other_arrow_up_topmargin);
            arrowUpLp.bottomMargin = (int) getResources().getDimension(R.dimen.detail_other_arrow_up_bottommargin);
            arrow_up.setLayoutParams(arrowUpLp);
            listViewH = (int) getResources().getDimension(R.dimen.detail_other_listview_h);
            ViewGroup.LayoutParams lp = listView.getLayoutParams();
            lp.height = listViewH;
            listView.setLayoutParams(lp);
            adapter.setData(videoList2);
            adapter.notifyDataSetChanged();
            // On the second page the first row gets the selection and the focus frame.
            if (!listView.isInTouchMode()) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LetvLog.d(TAG, "--------listView.setSelection(1);-------");
                        listView.setSelection(0);
                        focusView.setDetailOtherAnthorView(listView.getChildAt(0));
                    }
                }, 100);
            }
        }
    }

    /**
     * If the focus frame is already on screen it moves to v. Otherwise post waits for v's layout
     * pass, then the frame gets its background and is attached to v.
     */
    final void showFocusView(final View v) {
        if (focusView.isShown()) {
            focusView.moveDetailOther(v);
        } else {
            v.post(new Runnable() {

                @Override
                public void run() {
                    focusView.setBackgroundResource(R.drawable.bg_focus_up_down);

                    focusView.setDetailOtherAnthorView(v);
                }
            });
        }
    }


    /**
     * Fills the detail text from t and starts the episode loading; t is kept in detailInfo, which
     * onSuccess reads when episode data arrives. A null t leaves the view and the progress layout
     * unchanged.
     */
    public void updateUI(VideoDetailInfo t) {
        detailInfo = t;
        if (detailInfo != null) {
            progressLayout.setVisibility(View.GONE);
            title.setText("" + detailInfo.name);
            title.setSelected(true);
            if (detailInfo.getYear() != null && detailInfo.getYear().length() > 0) {
                // The category comes from data, not from t: year 2010 and category Movie give
                // "(2010  Movie)".
                c_title.setText("(" + detailInfo.getYear() + "  " + data.categoryName + ")");
            } else {
                c_title.setText("(" + data.categoryName + ")");
            }
            // The director falls back to the starring names, then to the detail_nothing string.
            if (detailInfo.directoryName != null && !detailInfo.directoryName.equals("")) {
                direct.setText(detailInfo.directoryName);
            } else if (detailInfo.starringName != null && !detailInfo.starringName.equals("")) {
                direct.setText(detailInfo.starringName);
            } else {
                direct.setText(mCon.getResources().getString(R.string.detail_nothing));
            }

            if (detailInfo.areaName != null && !detailInfo.areaName.equals("")) {
                area.setText(detailInfo.areaName);
            } else {
                area.setText(mCon.getResources().getString(R.string.detail_nothing));
            }
            if (detailInfo.subCategoryName != null && !detailInfo.subCategoryName.equals("")) {
                type.setText((detailInfo.subCategoryName));
            } else {
                type.setText(mCon.getResources().getString(R.string.detail_nothing));
            }
            // Any rating of zero or more is shown, the bar getting half the value, so a rating of
            // 8 sets the bar to 4; a negative rating hides both the score and the bar.
            if (t.rating >= 0) {
                score.setText("  " + detailInfo.rating);
                bar.setRating(detailInfo.rating / 2);
                score.setVisibility(VISIBLE);
                bar.setVisibility(VISIBLE);
            } else {
                score.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.INVISIBLE);
            }

            final ImageOptions opts = new ImageOptions();
            opts.round = 10;
            ((AQuery) mAQuery.id(R.id.detail_other_poster)).image(data.poster20, true, true, 0, 0, new BitmapAjaxCallback() {

                @Override
                protected void callback(String url, ImageView v, Bitmap bm, AjaxStatus status) {
                    v.setImageBitmap(RoundCornerUtil.toRoundCorner(RoundCornerUtil.scaleBitmap(bm), 10));
                }
            });

            LetvLog.d(TAG, "-------detailInfo.category=" + detailInfo.category);
            // dataType 1 has several episodes. With src 1 an existing videoList is used as it is,
            // otherwise a request URL is built from aid; for other sources the URL uses aid and
            // subSrc. DataRequest.load reports back to this view, whose onSuccess handles the
            // reply.
            if (detailInfo.dataType == 1) {
                String episode = "";
                if (detailInfo.src != null && detailInfo.src.equals("1")) {
                    if (detailInfo.videoList != null && detailInfo.videoList.size() > 0) {
                        LetvLog.d(TAG, "detailInfo.videoList.size()=" + detailInfo.videoList.size() + ";episodes=" + detailInfo.episodes);
                        updateEpisode(detailInfo.videoList);
                    } else {
                        episode = "http://open.api.letv.com/cbase/q/website?sk=vrs_a_" + detailInfo.aid + "_letv&vls=10&pn=1&ps=500";
                    }
                } else {
                    episode = "http://open.api.letv.com/cbase/q/website?sk=leso_a_" + detailInfo.aid + "_" + detailInfo.subSrc;
                }
                LetvLog.d(TAG, "episode=" + episode);
                DataRequest.load(this, episode);
            } else {
                // Other data types with src 1 become a single entry, its page URL built from vid
                // for dataType 2 and from sid otherwise; other sources get no list.
                if (detailInfo.src != null && detailInfo.src.equals("1")) {
                    List<VideoDetailInfo.VideoBean> videoList = new ArrayList<VideoDetailInfo.VideoBean>();
                    VideoDetailInfo.VideoBean video = new VideoDetailInfo.VideoBean();
                    video.name = detailInfo.name;
                    if (detailInfo.dataType == 2) {
                        video.url = "http://www.letv.com/ptv/vplay/" + detailInfo.vid + ".html";
                    } else {
                        video.url = "http://www.letv.com/ptv/vplay/" + detailInfo.sid + ".html";
                    }
                    videoList.add(video);
                    updateEpisode(videoList);
                }
            }
        }
    }

    /**
     * Splits videoList into pages. With more than three entries videoList2 becomes the passed list
     * itself and its first three are moved into videoList1, so the caller's list is shortened: 10
     * entries leave 3 and 7. A new EpisodeAdapter always opens on the first page, and a null list
     * changes nothing.
     */
    public void updateEpisode(List<VideoDetailInfo.VideoBean> videoList) {
        if (videoList != null) {
            // The first three episodes go on the first page, the rest on the second
            if (videoList.size() > 3) {
                videoList2 = videoList;
                videoList1.add(videoList2.remove(0));
                videoList1.add(videoList2.remove(0));
                videoList1.add(videoList2.remove(0));
            } else {
                videoList1 = videoList;
            }
            adapter = new EpisodeAdapter(mCon);
            adapter.setData(videoList1);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Only logs the index.
     */
    public void playVideo(int index) {
        LetvLog.d(TAG, "playVideo index=" + index);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    public void onSuccess(int requestCode, String url, Object data) {
        // Request code 22 carries the detail object and 23 the episode list. A reply of the wrong
        // type is caught and only printed, so the view stays as it was.
        switch (requestCode) {
            case 22:
                try {
                    updateUI((VideoDetailInfo) data);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;
            case 23:
                try {
                    episodeList = (ArrayList<VideoDetailInfo>) data;
                    // For src 1 the first result's videoList is used. For other sources it is the
                    // videoList of the first result whose site equals detailInfo.subSrc.
                    if (detailInfo.src != null && detailInfo.src.equals("1")) {
                        if (episodeList != null && episodeList.size() > 0) {
                            updateEpisode(episodeList.get(0).videoList);
                        }
                    } else {
                        String orign = detailInfo.subSrc;
                        LetvLog.d(TAG, "orign=" + orign);
                        if (episodeList != null) {
                            for (int i = 0; i < episodeList.size(); i++) {
                                LetvLog.d(TAG, "i=" + i + "subSrc=" + episodeList.get(i).site);
                                if (orign.equals(episodeList.get(i).site)) {
                                    updateEpisode(episodeList.get(i).videoList);
                                    break;
                                }
                            }
                        }
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int requestCode, int errorNo) {
        LetvLog.d(TAG, "requestCode=" + requestCode + ";errorCode=" + errorNo);
        // The progress layout stays visible, and its text becomes the no_data string.
        progressTxt.setText(getResources().getString(R.string.no_data));
    }
}
