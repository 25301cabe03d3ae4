/*
 * A horizontal row of six ranking-category titles sits above a result list, and this view drives
 * both from remote-control keys, clicks and focus changes. Key handling moves focus along the row,
 * swapping each title's left icon and text colour, while a delayed handler message loads the list
 * for the focused or clicked title. mFocusedView remembers the last chosen title so focus can
 * return to it after the list or touch mode took it away. The listener supplied through
 * setSearchRankingListener gates most actions on its animation having ended and is told when the
 * row should exit.
 */
package com.renmetor.launcher.desktop.vod;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renmetor.launcher.widget.FocusView;
import com.renmetor.lib.vod.RankingListManager;
import com.altetro.alibs.debug.Logx;

import java.lang.ref.WeakReference;

public class RankingListTypeAndResultLayout extends FrameLayout implements
		View.OnClickListener, View.OnFocusChangeListener,
		ResultGridView.SelectionChangedListener {
	private final static String TAG = RankingListTypeAndResultLayout.class
			.getSimpleName();
	private Context mContext;

	private TextView mTxtHotSearch;
	private TextView mTxtMovie;
	private TextView mTxtSoapOpera;
	private TextView mTxtAnime;
	private TextView mTxtVariety;
	private TextView mTxtYouLike;
	private FocusView mRankingFocusView;
	private RankingListResultLayout mRankingListResultLayout;
	/**
	 * Last title the user moved to, clicked or left with UP; null until first set, after which the
	 * focus helpers fall back to the hot-search title.
	 */
	private View mFocusedView = null;
	private SearchRankingListener mSearchRankingListener;
	/**
	 * Runs on the context's main looper, so its two message kinds execute on the UI thread in post
	 * order.
	 */
	private EventHandler mHandler;

	public RankingListTypeAndResultLayout(Context context) {
		this(context, null);
	}

	public RankingListTypeAndResultLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RankingListTypeAndResultLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater.from(getContext())
				.inflate(R.layout.rankinglist_layout, this);

		mTxtHotSearch = (TextView) findViewById(R.id.ranking_txt_hot_search);
		mTxtHotSearch.setOnClickListener(this);
		mTxtMovie = (TextView) findViewById(R.id.ranking_txt_movie);
		mTxtMovie.setOnClickListener(this);
		mTxtSoapOpera = (TextView) findViewById(R.id.ranking_txt_soap_opera);
		mTxtSoapOpera.setOnClickListener(this);
		mTxtAnime = (TextView) findViewById(R.id.ranking_txt_anime);
		mTxtAnime.setOnClickListener(this);
		mTxtVariety = (TextView) findViewById(R.id.ranking_txt_variety);
		mTxtVariety.setOnClickListener(this);
		mTxtYouLike = (TextView) findViewById(R.id.ranking_txt_you_like);
		mTxtYouLike.setOnClickListener(this);
		mRankingListResultLayout = (RankingListResultLayout) findViewById(R.id.ranking_listview_result_layout);
		mRankingListResultLayout.setListener(this);
		mRankingFocusView = (FocusView) findViewById(R.id.ranking_layout_focus);
		// Every title reports focus to this view, which schedules the delayed list load in
		// onFocusChange.
		setFocusListener(this);

		mRankingListResultLayout
				.setMoveListener(new RankingListResultLayout.MoveListener() {
					@Override
					public void move() {
						onKeyBack();
					}
				});
		mHandler = new EventHandler(mContext.getMainLooper(), mContext);
	}

	@Override
	public void setOnHoverListener(OnHoverListener l) {
		// Hover events are forwarded to the result list as well as this layout, so both react to
		// the same listener.
		mRankingListResultLayout.setOnHoverListener(l);
		super.setOnHoverListener(l);
	}

	public void setFocusListener(OnFocusChangeListener l) {
		mTxtHotSearch.setOnFocusChangeListener(l);
		mTxtMovie.setOnFocusChangeListener(l);
		mTxtSoapOpera.setOnFocusChangeListener(l);
		mTxtAnime.setOnFocusChangeListener(l);
		mTxtVariety.setOnFocusChangeListener(l);
		mTxtYouLike.setOnFocusChangeListener(l);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logx.d(TAG, "dispatchKeyEvent(" + event + ")");
		int keyCode = event.getKeyCode();
		// Every LEFT and RIGHT case that moves focus sets the leaving title's icon to the variant
		// clearTitleFocus uses and the entered title's icon to the variant setTitleFocus uses.
		// Keys not consumed here reach super, so normal focus search still applies.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return onKeyBack();
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// LEFT on the first title is consumed so focus cannot leave the row.
				if (mTxtHotSearch.hasFocus()) {
					return true;
				} else if (mTxtMovie.hasFocus()) {
					setViewDrawableLeft(mTxtMovie, R.drawable.vod_hots_img_8);
					handleMoveUI(mTxtMovie, mTxtHotSearch);
					setViewDrawableLeft(mTxtHotSearch, R.drawable.vod_hots_img_3);
					return true;
				} else if (mTxtSoapOpera.hasFocus()) {
					setViewDrawableLeft(mTxtSoapOpera, R.drawable.vod_hots_img_9);
					handleMoveUI(mTxtSoapOpera, mTxtMovie);
					setViewDrawableLeft(mTxtMovie, R.drawable.vod_hots_img_6);
					return true;
				} else if (mTxtAnime.hasFocus()) {
					setViewDrawableLeft(mTxtAnime, R.drawable.vod_hots_img_0);
					handleMoveUI(mTxtAnime, mTxtSoapOpera);
					setViewDrawableLeft(mTxtSoapOpera,
							R.drawable.vod_hots_img_10);
					return true;
				} else if (mTxtVariety.hasFocus()) {
					setViewDrawableLeft(mTxtVariety, R.drawable.vod_hots_img_4);
					handleMoveUI(mTxtVariety, mTxtAnime);
					setViewDrawableLeft(mTxtAnime, R.drawable.vod_hots_img_1);
					return true;
				} else if (mTxtYouLike.hasFocus()) {
					setViewDrawableLeft(mTxtYouLike, R.drawable.vod_hots_img_7);
					handleMoveUI(mTxtYouLike, mTxtVariety);
					setViewDrawableLeft(mTxtVariety, R.drawable.vod_hots_img_5);
					return true;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (mTxtHotSearch.hasFocus()) {
					setViewDrawableLeft(mTxtHotSearch, R.drawable.vod_hots_img_2);
					handleMoveUI(mTxtHotSearch, mTxtMovie);
					setViewDrawableLeft(mTxtMovie, R.drawable.vod_hots_img_6);
					return true;
				} else if (mTxtMovie.hasFocus()) {
					setViewDrawableLeft(mTxtMovie, R.drawable.vod_hots_img_8);
					handleMoveUI(mTxtMovie, mTxtSoapOpera);
					setViewDrawableLeft(mTxtSoapOpera,
							R.drawable.vod_hots_img_10);
					return true;
				} else if (mTxtSoapOpera.hasFocus()) {
					setViewDrawableLeft(mTxtSoapOpera, R.drawable.vod_hots_img_9);
					handleMoveUI(mTxtSoapOpera, mTxtAnime);
					setViewDrawableLeft(mTxtAnime, R.drawable.vod_hots_img_1);
					return true;
				} else if (mTxtAnime.hasFocus()) {
					setViewDrawableLeft(mTxtAnime, R.drawable.vod_hots_img_0);
					handleMoveUI(mTxtAnime, mTxtVariety);
					setViewDrawableLeft(mTxtVariety, R.drawable.vod_hots_img_5);
					return true;
				} else if (mTxtVariety.hasFocus()) {
					setViewDrawableLeft(mTxtVariety, R.drawable.vod_hots_img_4);
					handleMoveUI(mTxtVariety, mTxtYouLike);
					setViewDrawableLeft(mTxtYouLike, R.drawable.vod_hots_img_11);
					return true;
				} else if (mTxtYouLike.hasFocus()) {
					// RIGHT on the last title is consumed for the same reason.
					return true;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_UP:
				// While the listener's animation runs, UP is swallowed so the row cannot start
				// exiting mid-animation.
				if (mSearchRankingListener != null
						&& !mSearchRankingListener.isAnimationEnd()) {
					return true;
				}
				if (mTxtHotSearch.hasFocus()) {
					handleUPKeyDown(mTxtHotSearch);
					return true;
				} else if (mTxtMovie.hasFocus()) {
					handleUPKeyDown(mTxtMovie);
					return true;
				} else if (mTxtSoapOpera.hasFocus()) {
					handleUPKeyDown(mTxtSoapOpera);
					return true;
				} else if (mTxtAnime.hasFocus()) {
					handleUPKeyDown(mTxtAnime);
					return true;
				} else if (mTxtVariety.hasFocus()) {
					handleUPKeyDown(mTxtVariety);
					return true;
				} else if (mTxtYouLike.hasFocus()) {
					handleUPKeyDown(mTxtYouLike);
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// DOWN from any title only swaps the focus frame background and then breaks to
				// super, so the framework's own focus search carries focus into the result list.
				if (mTxtHotSearch.hasFocus() || mTxtMovie.hasFocus()
						|| mTxtSoapOpera.hasFocus() || mTxtAnime.hasFocus()
						|| mTxtVariety.hasFocus() || mTxtYouLike.hasFocus()) {
					mRankingFocusView
							.setBackgroundResource(R.drawable.rankinglist_move_bg);
				}
				break;
			}
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns true when back was consumed. For a title, the check also accepts the remembered
	 * title in touch mode, where the title may no longer hold focus. Back is still reported as
	 * consumed even when exitRankingList returns early because the animation has not ended.
	 */
	public boolean onKeyBack() {
		boolean onBack = true;
		if (mTxtHotSearch.hasFocus()
				|| (mFocusedView == mTxtHotSearch && isInTouchMode())) {
			exitRankingList();
		} else if (mTxtMovie.hasFocus()
				|| (mFocusedView == mTxtMovie && isInTouchMode())) {
			exitRankingList();
		} else if (mTxtSoapOpera.hasFocus()
				|| (mFocusedView == mTxtSoapOpera && isInTouchMode())) {
			exitRankingList();
		} else if (mTxtAnime.hasFocus()
				|| (mFocusedView == mTxtAnime && isInTouchMode())) {
			exitRankingList();
		} else if (mTxtVariety.hasFocus()
				|| (mFocusedView == mTxtVariety && isInTouchMode())) {
			exitRankingList();
		} else if (mTxtYouLike.hasFocus()
				|| (mFocusedView == mTxtYouLike && isInTouchMode())) {
			exitRankingList();
		} else if (mRankingListResultLayout.hasFocus()) {
			mRankingListResultLayout.resetSelection();
			if (mFocusedView != null)
				mFocusedView.requestFocus();
			mRankingFocusView
					.setBackgroundResource(R.drawable.rankinglist_item_bg);
		} else {
			onBack = false;
		}
		return onBack;
	}

	public void setSearchRankingListener(SearchRankingListener
			rankingListener) {
		mSearchRankingListener = rankingListener;
	}

	public interface SearchRankingListener {
		public void exitRankingList();

		public void updateUI();

		public boolean isAnimationEnd();
	}

	@Override
	public void onSelectionChanged(boolean selected, int position) {
	}

	@Override
	public void backToTitle(int titleType) {
		// Title types: 0 hot search, 1 movie, 2 soap opera, 3 anime, 4 variety, 5 you like
		switch (titleType) {
		case RankingListManager.TYPE_HOTSEARCH:
			mTxtHotSearch.requestFocus();
			break;
		case RankingListManager.TYPE_MOVIE:
			mTxtMovie.requestFocus();
			break;
		case RankingListManager.TYPE_SOAPOPERA:
			mTxtSoapOpera.requestFocus();
			break;
		case RankingListManager.TYPE_ANIME:
			mTxtAnime.requestFocus();
			break;
		case RankingListManager.TYPE_VARIETY:
			mTxtVariety.requestFocus();
			break;
		case RankingListManager.TYPE_YOULIKE:
			mTxtYouLike.requestFocus();
			break;
		}

		mRankingListResultLayout.resetSelection();
		mRankingFocusView.setBackgroundResource(R.drawable.rankinglist_item_bg);
	}

	/**
	 * Restores focus to the remembered title, defaulting to hot search on first use so later calls
	 * return to the same title.
	 */
	public void updateFouces() {
		if (mFocusedView == null) {
			mTxtHotSearch.requestFocus();
			mFocusedView = mTxtHotSearch;
		} else {
			mFocusedView.requestFocus();
		}
	}

	/**
	 * Never returns null: the first call fixes hot search as the remembered title.
	 */
	public View getFouces() {
		if (mFocusedView == null) {
			mFocusedView = mTxtHotSearch;
		}
		return mFocusedView;
	}

	/**
	 * Shows the focus frame anchored on the remembered title and highlights it. It passes false to
	 * updateDisplayNO5Row, where exitRankingList passes true.
	 */
	public void initFoucesView() {
		mRankingFocusView.showRankinglistFocus();
		if (mFocusedView == null) {
			mFocusedView = mTxtHotSearch;
		}
		mRankingFocusView.setRankingAnthorView(mFocusedView);
		mRankingFocusView.setVisibility(View.VISIBLE);
		updateDisplayNO5Row(false);
		setTitleFocus(mFocusedView);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Logx.d(TAG, "onFocusChange(" + v + ", " + hasFocus + ")");
		// Focus changes during the listener's animation schedule nothing.
		if (mSearchRankingListener != null
				&& !mSearchRankingListener.isAnimationEnd()) {
			return;
		}
		if (hasFocus) {
			// Message 1: load the result list of the focused title
			mHandler.removeMessages(1);
			Message mes = mHandler.obtainMessage(1, v.getId(), 0);
			mHandler.sendMessageDelayed(mes, 500);
		}
	}

	public void clearRankingFocus() {
		mRankingFocusView.setBackgroundResource(R.drawable.rankinglist_move_bg);
	}

	/**
	 * Reverts a title to its unfocused icon and colour and clears the list selection. A null view,
	 * as on the first click, does nothing.
	 */
	private void clearTitleFocus(View view) {
		if (view != null) {
			int viewId = view.getId();
			switch (viewId) {
			case R.id.ranking_txt_hot_search:
				setViewDrawableLeft((TextView) view, R.drawable.vod_hots_img_2);
				break;
			case R.id.ranking_txt_movie:
				setViewDrawableLeft((TextView) view, R.drawable.vod_hots_img_8);
				break;
			case R.id.ranking_txt_soap_opera:
				setViewDrawableLeft((TextView) view, R.drawable.vod_hots_img_9);
				break;
			case R.id.ranking_txt_anime:
				setViewDrawableLeft((TextView) view, R.drawable.vod_hots_img_0);
				break;
			case R.id.ranking_txt_variety:
				setViewDrawableLeft((TextView) view, R.drawable.vod_hots_img_4);
				break;
			case R.id.ranking_txt_you_like:
				setViewDrawableLeft((TextView) view, R.drawable.vod_hots_img_7);
				break;
			}
			mRankingListResultLayout.resetSelection();
			((TextView) view).setTextColor(getResources().getColor(
					R.color.movie_titles_color));
		}
	}

	/**
	 * The view must be one of the six titles: it is cast to TextView, and an unknown id changes
	 * only the text colour.
	 */
	private void setTitleFocus(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.ranking_txt_hot_search:
			setViewDrawableLeft((TextView) view, R.drawable.vod_hots_img_3);
			break;
		case R.id.ranking_txt_movie:
			setViewDrawableLeft((TextView) view, R.drawable.vod_hots_img_6);
			break;
		case R.id.ranking_txt_soap_opera:
			setViewDrawableLeft((TextView) view, R.drawable.vod_hots_img_10);
			break;
		case R.id.ranking_txt_anime:
			setViewDrawableLeft((TextView) view, R.drawable.vod_hots_img_1);
			break;
		case R.id.ranking_txt_variety:
			setViewDrawableLeft((TextView) view, R.drawable.vod_hots_img_5);
			break;
		case R.id.ranking_txt_you_like:
			setViewDrawableLeft((TextView) view, R.drawable.vod_hots_img_11);
			break;
		}
		((TextView) view).setTextColor(getResources().getColor(
				R.color.search_show_content_color));
	}

	/**
	 * The leaving title is recorded before exiting so updateFouces or initFoucesView can later
	 * bring focus back to it.
	 */
	private void handleUPKeyDown(View focusAnthorView) {
		mFocusedView = focusAnthorView;
		exitRankingList();
	}

	/**
	 * requestFocus comes first and fires onFocusChange, which schedules the list load for the new
	 * title. The frame is then re-anchored on it and the two colours are swapped.
	 */
	private void handleMoveUI(TextView moveFromTxt, TextView moveToTxt) {
		moveToTxt.requestFocus();
		moveFromTxt.setTextColor(getResources().getColor(
				R.color.movie_titles_color));
		mRankingFocusView.showRankinglistFocus();
		mFocusedView = moveToTxt;
		mRankingFocusView.setRankingAnthorView(mFocusedView);
		moveToTxt.setTextColor(getResources().getColor(
				R.color.search_show_content_color));
	}

	private void setViewDrawableLeft(TextView txtView, int resID) {
		Drawable drawable = getResources().getDrawable(resID);
		// setCompoundDrawables draws with the drawable's current bounds, so they are set to its
		// minimum size first; without this the icon would have empty bounds.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		txtView.setCompoundDrawables(drawable, null, null, null);
	}

	private void exitRankingList() {
		// Exiting is skipped entirely while the animation runs, leaving the frame background and
		// row display unchanged.
		if (mSearchRankingListener != null
				&& !mSearchRankingListener.isAnimationEnd()) {
			return;
		}
		clearRankingFocus();
		if (mSearchRankingListener != null) {
			mSearchRankingListener.exitRankingList();
		}
		updateDisplayNO5Row(true);
	}

	@Override
	public void onClick(View v) {
		// The old title is reverted before mFocusedView is replaced, so exactly the previously
		// chosen title loses its highlight.
		clearTitleFocus(mFocusedView);
		mFocusedView = v;
		if (mSearchRankingListener != null) {
			mSearchRankingListener.updateUI();
		}
		// Message 0: show the result and title focus of the clicked title
		mHandler.sendEmptyMessageDelayed(0, 50);
	}

	private class EventHandler extends Handler {
		/**
		 * Held weakly so a pending message does not keep the context alive. Once the context has
		 * been collected, queued messages are dropped.
		 */
		private WeakReference<Context> mContext;

		public EventHandler(Looper looper, Context context) {
			super(looper);
			mContext = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			Context context = mContext.get();
			if (context == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// Retry later while the animation is still running
				if (mSearchRankingListener != null
						&& !mSearchRankingListener.isAnimationEnd()) {
					// Polls every 250 ms until the animation ends, then runs the display steps
					// below once.
					mHandler.sendEmptyMessageDelayed(0, 250);
					break;
				}
				// Relies on onClick having set mFocusedView before posting this message.
				updateResultDisplay(mFocusedView.getId());
				setTitleFocus(mFocusedView);
				mRankingFocusView.showRankinglistFocus();
				mRankingFocusView.setRankingAnthorView(mFocusedView);
				mRankingFocusView.setVisibilityInTouchMode(View.VISIBLE);
				break;

			case 1:
				// arg1 carries the id of the title that gained focus, taken when the message was
				// posted in onFocusChange.
				updateResultDisplay(msg.arg1);
				break;
			}
		}
	}

	public void updateResultDisplay(int viewId) {
		// The list is made visible even for an id that matches no title, in which case nothing is
		// loaded into it.
		mRankingListResultLayout.setVisibility(View.VISIBLE);
		switch (viewId) {
		case R.id.ranking_txt_hot_search:
			mRankingListResultLayout.loadListView(RankingListManager.TYPE_HOTSEARCH);
			break;
		case R.id.ranking_txt_movie:
			mRankingListResultLayout.loadListView(RankingListManager.TYPE_MOVIE);
			break;
		case R.id.ranking_txt_soap_opera:
			mRankingListResultLayout.loadListView(RankingListManager.TYPE_SOAPOPERA);
			break;
		case R.id.ranking_txt_anime:
			mRankingListResultLayout.loadListView(RankingListManager.TYPE_ANIME);
			break;
		case R.id.ranking_txt_variety:
			mRankingListResultLayout.loadListView(RankingListManager.TYPE_VARIETY);
			break;
		case R.id.ranking_txt_you_like:
			mRankingListResultLayout.loadListView(RankingListManager.TYPE_YOULIKE);
			break;
		}
	}

	public void refresh() {
		// The null check covers calls before init has found the result layout.
		if (mRankingListResultLayout != null) {
			mRankingListResultLayout.refresh();
		}
	}

	public void updateDisplayNO5Row(boolean updateFlag) {
		// Passes the flag straight to the result list. exitRankingList passes true and
		// initFoucesView passes false.
		mRankingListResultLayout.updateDisplayNO5Row(updateFlag);
	}
}
