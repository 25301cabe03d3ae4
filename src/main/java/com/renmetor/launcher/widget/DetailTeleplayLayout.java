/*
 * Shows a video's detail page with its metadata, a grid of focusable episode buttons and playback
 * on click. Data comes in through onSuccess: request code 22 collects pages of video beans and
 * then calls updateUI. updateUI either draws episodes from the cached videoList or asks
 * DetailDataLoader for an episode list, which returns as code 23. Code 23 picks the matching
 * source, filters it with sortTVEclipse and draws it through updateEpisode. Up to 30 episodes go
 * straight into rows; more get range tabs whose focus refills the rows through setEpisode. Every
 * click goes through executionTask, which throttles repeats before openVideoNow tries each URL
 * source in turn.
 */
package com.renmetor.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.renmetor.launcher.R;
import com.renmetor.launcher.data.task.VideoOpenTask;
import com.renmetor.launcher.data.DetailDataLoader;
import com.renmetor.launcher.player.PlayModeManager;
import com.renmetor.launcher.model.VideoDetailInfo;
import com.renmetor.launcher.model.VideoDetailInfo.EpisodeBean;
import com.renmetor.launcher.model.VideoDetailInfo.VideoBean;
import com.renmetor.launcher.util.AppUtil;
import com.altetro.jlibs.utils.CharUtil;
import com.renmetor.launcher.util.LetvLog;
import com.renmetor.launcher.util.NetworkCheckUtil;
import com.renmetor.launcher.util.QSPToast;
import com.renmetor.launcher.util.RoundCornerUtil;

import java.util.ArrayList;
import java.util.List;

public class DetailTeleplayLayout extends DetailBaseClass {
	private final String TAG = "DetailMoveLayout";
	/**
	 * Result of request code 23, with one entry per site; onSuccess searches it by site to choose
	 * which videoList to show.
	 */
	private List<VideoDetailInfo> episodeList;
	/**
	 * Episodes being shown and played; a button's tag (episode number minus one) indexes into it.
	 * Case 22 appends to it; updateEpisode, case 23 and sortTVEclipse replace it.
	 */
	private List<VideoBean> videoList;

	LinearLayout progressLayout;
	private TextView progressTxt;
	private ProgressBar progress;
	private Context mCon;
	private AQuery mAQuery;

	private ScrollLayout scrollLayout;
	private Button expand;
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
	private RelativeLayout mMiddleLayout;
	private ImageView playImg;
	private LinearLayout episode_1;
	private LinearLayout episode_2;
	private LinearLayout episode_all;
	LinearLayout episodeLay;
	private LinearLayout allEpisode;

	/**
	 * Tracks whether episodeLay is shown; flipped only by the expand button's listener set in
	 * updateUI.
	 */
	boolean isExpand = false;


	private FrameLayout offsetLay;
	/**
	 * Pixel amount subtracted from a range tab's window x to place locationImg; read once from a
	 * dimension resource.
	 */
	private int episode_offset = 0;

	ArrayList<TextView> list = new ArrayList<TextView>();

	private FrameLayout mBackLayout;

	public DetailTeleplayLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCon = context;
		mAQuery = new AQuery(this);
		// The layout must be inflated into this view before the findViewById calls below, or they
		// find nothing.
		inflate(context, 2130903061, this);
		progressLayout = ((LinearLayout) findViewById(R.id.progress_layout));
		progressTxt = ((TextView) findViewById(R.id.progress_txt));
		progress = ((ProgressBar) findViewById(R.id.progress));

		scrollLayout = (ScrollLayout) findViewById(R.id.scroll);
		expand = (Button) findViewById(R.id.expand);
		title = (TextView) findViewById(R.id.title);
		c_title = (TextView) findViewById(R.id.c_title);
		area = (TextView) findViewById(R.id.area);
		score = (TextView) findViewById(R.id.score);
		type = (TextView) findViewById(R.id.type);
		length = (TextView) findViewById(R.id.length);
		length_view = (TextView) findViewById(R.id.length_view);
		direct = (TextView) findViewById(R.id.director);
		act = (TextView) findViewById(R.id.actors);
		direct_view = (TextView) findViewById(R.id.director_label);
		act_view = (TextView) findViewById(R.id.actors_label);
		about = (TextView) findViewById(R.id.desc);
		bar = (RatingBar) findViewById(R.id.defRatBar);
		update = (TextView) findViewById(R.id.is_end);
		locationImg = (ImageView) findViewById(R.id.location_img);
		scrollView = (HorizontalScrollView) findViewById(R.id.epis_scroll);
		poster = (ImageView) findViewById(R.id.poster);
		mMiddleLayout = (RelativeLayout) findViewById(R.id.p_s_f_layout);
		mMiddleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// progressLayout is hidden only once updateUI receives a detail, so clicks on the
				// poster area before then do nothing; afterwards they play index 0.
				if (progressLayout.getVisibility() == View.GONE)
					executionTask(0);
			}
		});
		playImg = (ImageView) findViewById(R.id.play_img);
		episode_1 = (LinearLayout) findViewById(R.id.episode_1);
		episode_2 = (LinearLayout) findViewById(R.id.episode_2);
		episode_all = (LinearLayout) findViewById(R.id.episode_all);
		episodeLay = (LinearLayout) findViewById(R.id.episode_lay);
		allEpisode = (LinearLayout) findViewById(R.id.all_episode);
		offsetLay = (FrameLayout) findViewById(R.id.offset_lay);
		episode_offset = (int) getResources().getDimension(2131230866);
		mBackLayout = ((FrameLayout) findViewById(R.id.back_layout));
		mBackLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the background closes the popup; returning false lets the touch
				// still reach other handlers.
				DetailPopupWindow.closeWindow();
				return false;
			}
		});
	}

	public DetailTeleplayLayout(Context context) {
		// Chains to the three-argument constructor with defStyle 0.
		this(context, null);
	}

	public DetailTeleplayLayout(Context context, AttributeSet attrSet) {
		this(context, attrSet, 0);
	}

	/**
	 * Stores info as detailInfo and reads the inherited data for the category name and poster; a
	 * null info changes nothing, so the progress area stays visible. Empty text fields all fall
	 * back to the same string resource.
	 */
	public void updateUI(VideoDetailInfo info) {
		detailInfo = info;
		if (detailInfo != null) {
			progressLayout.setVisibility(View.GONE);
			LetvLog.d("devtrace", "updateUI detailInfo=" + detailInfo);
			// A fresh listener is attached on every call; each tap toggles episodeLay between GONE
			// and VISIBLE.
			expand.setOnClickListener(new OnClickListener() {
				@Override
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

			title.setText(detailInfo.name + "");
			title.setSelected(true);
			// For example, year "2010" gives "(2010  " followed by the category name and ")"; with
			// no year only the category name sits inside the brackets.
			if (detailInfo.getYear() != null && detailInfo.getYear().length() > 0)
				c_title.setText("(" + detailInfo.getYear() + "  " + data.categoryName + ")");
			else
				c_title.setText("(" + data.categoryName + ")");
			// A null category or category "5" hides both the director and actor labels and their
			// values.
			if (detailInfo.category != null && !detailInfo.category.equals("5")) {
				direct_view.setVisibility(View.VISIBLE);
				act_view.setVisibility(View.VISIBLE);
				direct.setVisibility(View.VISIBLE);
				act.setVisibility(View.VISIBLE);
				if (detailInfo.directoryName != null && !detailInfo.directoryName.equals("")) {
					direct.setText(detailInfo.directoryName);
				} else {
					direct.setText(mCon.getResources().getString(2131427582));
				}
				if (detailInfo.starringName != null && !detailInfo.starringName.equals("")) {
					act.setText(detailInfo.starringName);
				} else {
					// Only for src "2" does an empty starringName fall back to the plain starring
					// field.
					if ("2".equals(detailInfo.src)) {
						act.setText(detailInfo.starring);
					} else
						act.setText(mCon.getResources().getString(2131427582));
				}
			} else {
				direct_view.setVisibility(View.INVISIBLE);
				act_view.setVisibility(View.INVISIBLE);
				direct.setVisibility(View.INVISIBLE);
				act.setVisibility(View.INVISIBLE);
			}
			if (detailInfo.areaName != null && !detailInfo.areaName.equals("")) {
				area.setText(detailInfo.areaName);
			} else {
				area.setText(mCon.getResources().getString(2131427582));
			}
			if (detailInfo.subCategoryName != null && !detailInfo.subCategoryName.equals("")) {
				type.setText(detailInfo.subCategoryName);
			} else {
				type.setText(mCon.getResources().getString(2131427582));
			}
			if (detailInfo.description != null && !detailInfo.description.equals("")) {
				about.setText(CharUtil.formatString(detailInfo.description, 13));
			} else {
				about.setText(mCon.getResources().getString(2131427582) + "");
			}
			// A negative rating hides both the score and the bar. Otherwise the bar gets half the
			// score, so a rating of 8.4 fills 4.2 stars.
			if (detailInfo.rating >= 0) {
				score.setText("  " + detailInfo.rating);
				bar.setRating(detailInfo.rating / 2);
				score.setVisibility(View.VISIBLE);
				bar.setVisibility(View.VISIBLE);
			} else {
				score.setVisibility(View.INVISIBLE);
				bar.setVisibility(View.INVISIBLE);
			}
			if (detailInfo.category != null && detailInfo.category.equals("1") && detailInfo.duration != null
					&& !detailInfo.duration.equals("")) {
				// Only category "1" with a non-empty duration shows the length, with a unit string
				// appended; every other case hides both the value and its label.
				length.setText(detailInfo.duration + mCon.getResources().getString(2131427450));
			} else {
				length.setVisibility(View.INVISIBLE);
				length_view.setVisibility(View.INVISIBLE);
			}
			((AQuery) mAQuery.id(R.id.poster)).image(data.poster20, true, true, 0, 0, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					// Scales the downloaded bitmap and rounds its corners with radius 10 before
					// showing it.
					iv.setImageBitmap(RoundCornerUtil.toRoundCorner(RoundCornerUtil.scaleBitmap(bm), 10));
				}
			});
			LetvLog.d("devtrace", "-------detailInfo.category=" + detailInfo.category);
			// Visibility is set again from category alone: only "5" hides the values. A null
			// category, hidden above, therefore ends with the values shown and the labels hidden.
			if ("5".equals(detailInfo.category)) {
				direct.setVisibility(View.INVISIBLE);
				act.setVisibility(View.INVISIBLE);
			} else {
				direct.setVisibility(View.VISIBLE);
				act.setVisibility(View.VISIBLE);
			}
			// Episodes are loaded only for dataType 1. For src "1" with videos already cached, the
			// list is filtered and drawn at once. In every other case an episode query keyed by
			// aid is sent, and its answer arrives in onSuccess as code 23.
			if (detailInfo.dataType == 1) {
				if (detailInfo.src != null && detailInfo.src.equals("1")) {
					if (videoList != null && videoList.size() > 0) {
						if (detailInfo.category != null
								&& (detailInfo.category.equals("2") || detailInfo.category.equals("5"))) {
							allEpisode.setVisibility(View.VISIBLE);
						}
						// Filtering must run first: it replaces videoList, and the filtered field
						// is what updateEpisode then receives.
						sortTVEclipse(videoList);
						updateEpisode(videoList, false);
					} else {
						String episode = "http://open.api.letv.com/cbase/q/website?sk=vrs_a_" + detailInfo.aid + "_letv";
						LetvLog.d("devtrace", "episode=" + episode);
						DetailDataLoader.requestEpisodes(this, episode);
					}
				} else {
					String episode = "http://open.api.letv.com/cbase/q/website?sk=leso_a_" + detailInfo.aid + "_"
							+ detailInfo.subSrc;
					LetvLog.d("devtrace", "episode=" + episode);
					DetailDataLoader.requestEpisodes(this, episode);
				}
			}
			// Category "1" hides every episode control. For "2" and "5", the all-episode area
			// stays hidden only when src is "1" and there are neither videos nor episodes.
			if ("1".equals(detailInfo.category)) {
				expand.setVisibility(View.GONE);
				update.setVisibility(View.GONE);
				episodeLay.setVisibility(View.GONE);
				allEpisode.setVisibility(View.GONE);

			} else if ("2".equals(detailInfo.category) || "5".equals(detailInfo.category)) {
				if (detailInfo.category != null && (detailInfo.category.equals("2") || detailInfo.category.equals("5"))) {
					if (detailInfo.src == null || !detailInfo.src.equals("1")
							|| ((videoList != null && videoList.size() > 0) || detailInfo.getEpisodes().size() > 0)) {
						allEpisode.setVisibility(View.VISIBLE);
					} else {
						allEpisode.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Takes the episode count from vbList when it is non-empty, adopting vbList as videoList.
	 * Otherwise it uses videoList's size, or the parsed nowEpisodes when no videos exist; a
	 * non-numeric nowEpisodes makes Integer.valueOf throw. With isDoubleApi true, an empty
	 * videoList is first filled from the detail's play URLs.
	 */
	public void updateEpisode(List<VideoBean> vbList, boolean isDoubleApi) {
		LetvLog.d("devtrace", "---updateEpisode---detailInfo=" + detailInfo);
		if (detailInfo != null) {
			LetvLog.d("devtrace", "episodes" + detailInfo.episodes);
			int episodeMum = 00;
			if (vbList != null && vbList.size() > 0) {
				episodeMum = vbList.size();
				videoList = vbList;
			} else {
				if (isDoubleApi && (videoList == null || videoList.size() <= 0))
					videoList = detailInfo.getListFromVideoPlayUrls();
				if (detailInfo.nowEpisodes != null && !detailInfo.nowEpisodes.equals("")) {
					if (videoList != null && videoList.size() > 0)
						episodeMum = videoList.size();
					else
						episodeMum = Integer.valueOf(detailInfo.nowEpisodes);
				} else {
					if (videoList != null)
						episodeMum = videoList.size();
				}
			}
			LetvLog.d("devtrace", "episodes count=" + episodeMum + ";videoList=" + videoList
					+ ";detailInfo.episode=" + detailInfo.episodes + ";detailInfo.nowEpisodes="
					+ detailInfo.nowEpisodes);
			// After the fallback, zero episodes from the second request hides the whole episode
			// section.
			if (isDoubleApi && episodeMum <= 0) {
				allEpisode.setVisibility(View.GONE);
			}

			// All three containers are emptied so that a repeated call rebuilds the buttons
			// instead of adding duplicates.
			episode_1.removeAllViews();
			episode_2.removeAllViews();
			episode_all.removeAllViews();
			if (videoList != null && videoList.size() > 0) {
				int totalMum = 0;// 电视剧总集数
				if (detailInfo.episodes != null && !detailInfo.episodes.equals("")) {
					totalMum = Math.round(Float.valueOf(detailInfo.episodes));
				}
				LetvLog.d("devtrace", "episodes count videoList.size()=" + videoList.size() + ";episodeMum="
						+ totalMum);
				// The status line reads prefix, count, unit, "/", total, unit. With 25 videos and
				// episodes "20", the list size is used on both sides (25/25); with 18 videos it
				// reads 18/20, using the raw episodes string.
				if (videoList.size() > totalMum) {
					update.setText(mCon.getResources().getString(2131427583) + videoList.size()
							+ mCon.getResources().getString(2131427407) + "/" + videoList.size()
							+ mCon.getResources().getString(2131427407));
				} else {
					update.setText(mCon.getResources().getString(2131427583) + videoList.size()
							+ mCon.getResources().getString(2131427407) + "/" + detailInfo.episodes
							+ mCon.getResources().getString(2131427407));
				}
			} else if (detailInfo.nowEpisodes != null) {
				// Without videos, the status line uses the nowEpisodes and episodes strings
				// exactly as given.
				update.setText(mCon.getResources().getString(2131427583) + detailInfo.nowEpisodes
						+ mCon.getResources().getString(2131427407) + "/" + detailInfo.episodes
						+ mCon.getResources().getString(2131427407));
			}
			final int perFiveteeen = 20;
			LetvLog.d("devtrace",
					"episode_1.getWidth()=" + episode_1.getWidth() + ";episode_1.getHeigth()="
							+ episode_1.getHeight());
			// More than 30 episodes switches to range tabs of perFiveteeen (20). For example, 45
			// episodes gives 45/20 = 2 with a remainder, so 3 tabs: "1-20", "21-40" and "41-45";
			// only the last tab ends at the true count.
			if (episodeMum > perFiveteeen + 10) {
				offsetLay.setVisibility(View.VISIBLE);
				int nodeCount = episodeMum / perFiveteeen;
				if (episodeMum % perFiveteeen != 0)
					nodeCount += 1;
				for (int i = 0; i < nodeCount; i++) {
					int start = 0;
					int end = 0;
					if (i == nodeCount - 1) {
						end = episodeMum;
						start = (nodeCount - 1) * perFiveteeen + 1;// 加1是因为集数从1算起，而不是从0算起
					} else {
						start = i * perFiveteeen + 1;
						end = (i + 1) * perFiveteeen;
					}
					String perRange = start + "-" + end;
					View v = LayoutInflater.from(mCon).inflate(2130903060, null);
					final TextView t = (TextView) v.findViewById(R.id.title);
					t.setText(perRange);
					t.setFocusable(true);
					t.setTag(R.id.episode_start, start);
					t.setTag(R.id.episode_end, end);
					t.setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// When focus comes back up from an episode button (episode set), it is
							// sent to the tab of the range currently shown instead of the nearest
							// tab. Otherwise the newly focused tab becomes current and refills the
							// rows.
							if (hasFocus) {
								if (episode) {// 焦点从集数按键回到分段时，把焦点指定到上次所在的集数分段
									episode = false;
									setEpisodeLocation(currentEpisodes);
									currentEpisodes.requestFocus();
								} else {
									currentEpisodes = (TextView) v;
									setEpisodeLocation(v);
									setEpisode((Integer) v.getTag(R.id.episode_start),
											(Integer) v.getTag(R.id.episode_end));
								}
							}
						}
					});
					t.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							setEpisodeLocation(v);
							setEpisode((Integer) v.getTag(R.id.episode_start),
									(Integer) v.getTag(R.id.episode_end));
						}
					});
					episode_all.addView(v);
					// The first tab becomes current and fills the rows with episodes 1 to 20 right
					// away.
					if (i == 0) {
						currentEpisodes = t;
						setEpisode((Integer) t.getTag(R.id.episode_start),
								(Integer) t.getTag(R.id.episode_end));
					}
				}
				// The indicator is placed after 500 ms, once the newly added tab has been laid out
				// and has a position in the window.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setEpisodeLocation(currentEpisodes);
					}
				}, 500);
			} else {
				// 30 or fewer episodes: buttons 1–10 go in episode_1, 11–20 in episode_2 and 21–30
				// in episode_all.
				offsetLay.setVisibility(View.GONE);
				for (int i = 1; i <= episodeMum; i++) {
					View v = LayoutInflater.from(mCon).inflate(2130903059, null);
					TextView t = (TextView) v.findViewById(R.id.title);
					t.setText(i + "");
					t.setFocusable(true);
					t.setTag(i - 1);// 前面集数从1开始，后面从0开始，设置Tag为集数减1，用作对应集数的查找key
					// Only the first build for a series category (null, "2" or "5") focuses
					// episode 1, and mFirstCreate, shared with setEpisode, stops it from happening
					// again.
					if (i == 1 && mFirstCreate
							&& (detailInfo.category == null || detailInfo.category.equals("2") || detailInfo.category.equals("5"))) {// 第一次创建时且为电视剧，得到焦点
						t.requestFocus();
						mFirstCreate = false;
					}
					t.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							executionTask((Integer) v.getTag());
						}
					});
					// Buttons 10 and 20 end a row and step right to the next tag; 11 and 21 start
					// a row and step left to the previous one, so D-pad moves cross between rows.
					if (i == 10)
						setKeyListener(t, true);
					if (i == 20)
						setKeyListener(t, true);
					if (i == 11)
						setKeyListener(t, false);
					if (i == 21)
						setKeyListener(t, false);
					t.setVisibility(View.VISIBLE);
					if (i <= 10) {
						episode_1.addView(v);
					} else if (i <= 20) {
						episode_2.addView(v);
					} else {
						episode_all.addView(v);
					}
				}
			}
			// The scroll view takes focus only when the overflow row or the tab strip has
			// children.
			if (episode_all.getChildCount() > 0)
				scrollView.setFocusable(true);
			else
				scrollView.setFocusable(false);
		}
	}

	/**
	 * True until one episode-1 button has been auto-focused.
	 */
	private boolean mFirstCreate = true;
	/**
	 * Range tab whose episodes are shown in the rows; the tab focus listener returns focus to it.
	 */
	TextView currentEpisodes;
	/**
	 * Set when an episode button gains focus, and cleared by the next tab focus so that focus goes
	 * back to currentEpisodes.
	 */
	boolean episode;

	/**
	 * Moves locationImg to the view's window x minus episode_offset, but only when that lands
	 * strictly between 0 and the width of offsetLay. For example, x 300 with offset 40 places it
	 * at 260; otherwise it stays where it was.
	 */
	public void setEpisodeLocation(View v) {
		int[] location = new int[2];
		v.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) locationImg.getLayoutParams();
		int left = location[0] - episode_offset;
		LetvLog.d("devtrace", "---location[0]=" + location[0] + ";lp.leftMargin=" + lp.leftMargin);
		if (left > 0 && left < offsetLay.getWidth())
			locationImg.setX(location[0] - episode_offset);
	}

	/**
	 * Rebuilds the two rows for episodes start to end inclusive, leaving the tabs in episode_all
	 * alone. For example, 21–40 gives 20 buttons, ten per row.
	 */
	public void setEpisode(int start, int end) {
		LetvLog.d("devtrace", "--setEpisode-");
		episode_1.removeAllViews();
		episode_2.removeAllViews();
		int episode_mum = end - start + 1;
		for (int i = 0; i < episode_mum; i++) {
			View v = LayoutInflater.from(mCon).inflate(2130903059, null);
			TextView t = (TextView) v.findViewById(R.id.title);
			t.setText((start + i) + "");
			t.setFocusable(true);
			t.setTag(start + i - 1);// 前面集数从1开始，后面从0开始，设置Tag为集数减1，用作对应集数的查找key
			if (start + i == 1 && mFirstCreate
					&& (detailInfo.category == null || detailInfo.category.equals("2") || detailInfo.category
							.equals("5"))) {// 第一次创建时且为电视剧，得到焦点
				t.requestFocus();
				mFirstCreate = false;
			}
			t.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					executionTask((Integer) v.getTag());
				}
			});
			if (i == 0) {
				// The first button swallows left presses and the last swallows right presses, so
				// focus stays inside the range. A view keeps one key listener, so for buttons 9
				// and 10 the setKeyListener calls below replace these.
				t.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {// 集数列表从左向最左移动时，焦点停止在最左侧
								return true;
							}
						}
						return false;
					}
				});
			} else if (i == episode_mum - 1) {
				t.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {// 集数列表从右向最右移动时，焦点停止在最右侧
								return true;
							}
						}
						return false;
					}
				});
			}

			if (i == 9)
				setKeyListener(t, true);
			if (i == 10)
				setKeyListener(t, false);
			if (i < 10) {
				episode_1.addView(v);
			} else {
				episode_2.addView(v);
			}
			// Marks that focus is among the episode buttons, which the tab listener reads when
			// focus moves back up.
			t.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
						episode = true;
				}
			});
		}
	}

	/**
	 * On a D-pad key-down it looks in episodeLay for the view tagged with this tag plus one
	 * (right) or minus one (left) and focuses it, consuming the key. If no such view exists it
	 * returns false, so the normal focus search goes on; tags must be Integers.
	 */
	public void setKeyListener(View v, final boolean isRight) {
		v.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View vv, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (isRight) {
						if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
							View nextView = episodeLay.findViewWithTag((Integer) vv.getTag() + 1);
							if (nextView != null) {
								nextView.requestFocus();
								return true;
							}
						}
					} else {
						if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
							View nextView = episodeLay.findViewWithTag((Integer) vv.getTag() - 1);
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

	public void playVideo(int index) {
		if (videoList != null && videoList.size() > 0) {
			LetvLog.d("devtrace", "playVideo index=" + index + ";size=" + videoList.size());
			// An index inside videoList opens that episode's URL in the browser; an index outside
			// it, or no videos at all, falls back to playVidUrl.
			if (videoList.size() > index)
				AppUtil.openDefaultBrower(mCon, videoList.get(index).url);
			else
				playVidUrl();
		} else {
			playVidUrl();
		}
	}

	private void playVidUrl() {
		// Uses the first comma-separated id in vids, and only when vids is longer than 2
		// characters and src is "1"; otherwise nothing opens.
		if (detailInfo.vids != null && detailInfo.vids.length() > 2) {
			String[] kanqiuyuan = detailInfo.vids.split(",");
			if (kanqiuyuan != null && kanqiuyuan.length > 0) {
				if (detailInfo.src.equals("1")) {
					String vidUrl = "http://www.letv.com/ptv/vplay/" + kanqiuyuan[0] + ".html";
					AppUtil.openDefaultBrower(mCon, vidUrl);
				}
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void onSuccess(int requestCode, String url, Object obj) {
		switch (requestCode) {

		case 22:
			try {
				VideoDetailInfo info = (VideoDetailInfo) obj;
				if (info != null) {
					// Each page's videos are appended, so videoList collects every page before it
					// is drawn.
					if (info.videoList != null) {
						if (videoList == null)
							videoList = new ArrayList<VideoBean>();
						videoList.addAll(info.videoList);
					}
					int epMum = 0;
					if (info.episodes != null && !info.episodes.equals("")) {
						epMum = Math.round(Float.valueOf(info.episodes));
					}

					// 总集数超过已请求的数量时，继续请求下一页
					if (info.src != null && info.src.equals("1") && epMum > 0 && epMum > mPs * mPn) {

						// Asks for the next page and returns without drawing, so updateUI runs
						// only once, after the last page. With mPs 50 and 120 episodes, pages 2
						// and 3 are requested, and then 120 > 150 fails and the UI is drawn.
						mPn += 1;
						getDetail(data);
						return;
					}
					updateUI(info);
				}
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
			break;
		case 23:
			try {
				// For series categories the episode area is shown before the list is parsed.
				if (detailInfo.category != null && (detailInfo.category.equals("2") || detailInfo.category.equals("5")))
					allEpisode.setVisibility(View.VISIBLE);
				episodeList = (ArrayList<VideoDetailInfo>) obj;
				// For src "1" the first entry's list is taken and filtered. The return still goes
				// through finally, so updateEpisode runs there too.
				if (detailInfo.src != null && detailInfo.src.equals("1")) {
					if (episodeList != null && episodeList.size() > 0)
						videoList = episodeList.get(0).videoList;
					sortTVEclipse(videoList);
					return;
				}
				String orign = detailInfo.subSrc;
				LetvLog.d("devtrace", "orign=" + orign);
				if (episodeList != null) {
					for (int i = 0; i < episodeList.size(); i++) {
						LetvLog.d("devtrace", "i=" + i + "subSrc=" + episodeList.get(i).site);
						// For other sources the first entry whose site equals subSrc is used and
						// filtered; if none matches, videoList stays as it was.
						if (orign.equals(episodeList.get(i).site)) {
							videoList = episodeList.get(i).videoList;
							sortTVEclipse(videoList);
							break;
						}
					}
				}
			} catch (ClassCastException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early return and a ClassCastException, so the
				// episodes are always drawn with the play-URL fallback allowed.
				updateEpisode(null, true);
			}

			break;
		}
	}

	/**
	 * 按videoType从所有集数中筛选出需要的集数
	 */
	public void sortTVEclipse(List<VideoBean> vbList) {
		// Runs only for src "1" with at least two beans; it keeps beans of one videoType and
		// stores them in videoList instead of returning them. If nothing matches, videoList
		// becomes empty; when it is skipped, videoList is left untouched.
		if (vbList != null && vbList.size() > 1 && detailInfo.src != null && detailInfo.src.equals("1")) {
			List<VideoBean> foramatList = new ArrayList<VideoBean>();
			int listCount = vbList.size();
			for (int i = 0; i < listCount; i++) {
				VideoBean vb = vbList.get(i);
				if (vb.videoType != null && vb.videoType.equals("180001")) {
					foramatList.add(vbList.get(i));
				}
			}

			videoList = foramatList;
		}
	}

	@Override
	public void onError(int requestCode, int resultCode) {
		LetvLog.d(TAG, "requestCode=" + requestCode + ";errorCode=" + resultCode);
		// Only the progress text changes; the progress area stays in whatever state it was.
		progressTxt.setText(getResources().getString(2131427510));
	}

	private void openVideoNow(final int index) {
		// Sources are tried in order: videoList at index (which must be below its size), data.url,
		// detailInfo.url, detail episode at index, then the first vid. Each URL runs in
		// VideoOpenTask on mThreadPool when it can play natively, and in the web player otherwise;
		// with no source a toast is shown.
		if (videoList != null && videoList.size() > 0) {
			if (!TextUtils.isEmpty(videoList.get(index).url)) {
				if (PlayModeManager.getInstance().isNativePlayable(videoList.get(index).url)) {
					new VideoOpenTask(index, videoList, format, this).executeOnExecutor(mThreadPool, new Void[] { null });
				} else {
					openWebPlayer(videoList.get(index).url);
				}
			}
		} else if (data != null && !TextUtils.isEmpty(data.url)) {
			if (PlayModeManager.getInstance().isNativePlayable(data.url)) {
				new VideoOpenTask(data.url, format, this).executeOnExecutor(mThreadPool, new Void[] { null });
			} else {
				openWebPlayer(data.url);
			}
		} else if (detailInfo != null && !TextUtils.isEmpty(detailInfo.url)) {
			if (PlayModeManager.getInstance().isNativePlayable(detailInfo.url)) {
				new VideoOpenTask(detailInfo.url, format, this).executeOnExecutor(mThreadPool, new Void[] { null });
			} else {
				openWebPlayer(detailInfo.url);
			}
		} else if (detailInfo.getEpisodes().size() > index) {
			EpisodeBean eb = (EpisodeBean) detailInfo.getEpisodes().get(index);
			LetvLog.d(TAG, "------detailInfo.getEpisodes().size()=" + detailInfo.getEpisodes().size() + ";index="
					+ index + ";name=" + eb.name);
			// The episode's name is used as the id in the page URL.
			String videoUrl = "http://www.letv.com/ptv/vplay/" + eb.name + ".html";
			if (PlayModeManager.getInstance().isNativePlayable(videoUrl)) {
				new VideoOpenTask(videoUrl, index, detailInfo.getEpisodes(), format, this).executeOnExecutor(mThreadPool,
						new Void[] { null });
			} else {
				openWebPlayer(videoUrl);
			}

		} else if (detailInfo.vids != null && detailInfo.vids.length() > 2) {
			String[] kanqiuyuan = detailInfo.vids.split(",");
			if (kanqiuyuan != null && kanqiuyuan.length > 0) {
				if (detailInfo.src.equals("1")) {
					String vidUrl = "http://www.letv.com/ptv/vplay/" + kanqiuyuan[0] + ".html";
					if (PlayModeManager.getInstance().isNativePlayable(vidUrl)) {
						new VideoOpenTask(vidUrl, format, this).executeOnExecutor(mThreadPool, new Void[] { null });
					} else {
						openWebPlayer(vidUrl);
					}
				}
			}
		} else {
			QSPToast.makeText(getContext(), 2131427469, 1).show();
		}
	}

	public void executionTask(final int index) {
		// A click is accepted only if more than 2000 ms have passed since the last accepted click,
		// because onClickTime is updated only then. clickFlage limits a burst to one warning
		// toast. For example, a click at 0 s plays, 1.0 s shows the toast, 1.5 s does nothing and
		// 2.5 s plays again.
		if (System.currentTimeMillis() - onClickTime > 2000) {// 限制连续点击播放
			if (NetworkCheckUtil.checkNetWork(mCon))
				openVideoNow(index);
			else {
				QSPToast.makeText(getContext(), 2131427521, 1).show();
			}
			onClickTime = System.currentTimeMillis();
			clickFlage = true;
		} else {
			if (clickFlage) {
				QSPToast.makeText(getContext(), 2131427402, 1).show();
				clickFlage = false;
			}
		}

	}
}
