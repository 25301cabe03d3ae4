/*
 * A panel with a row of six category titles above a result area, where choosing a title makes
 * ResultLayout load that category's ranking list at index 0 to 5, in title order. Left and Right
 * moves between titles are handled by hand: each move swaps the titles' left icons and text
 * colours and points the shared FocusView at the new title. mFocusedView remembers the last chosen
 * title even after focus leaves the row. List loads are deferred through EventHandler on the main
 * looper, and Back and Up hand control to SearchRankingListener through exitRankingList.
 */
package com.renmetor.launcher.desktop.vod;

import android.annotation.SuppressLint;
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

import com.renmetor.launcher.R;
import com.renmetor.launcher.widget.FocusView;
import com.altetro.alibs.debug.Logx;

import java.lang.ref.WeakReference;

/**
 * The instance registers itself in init as the click listener, the focus listener and the
 * ResultLayout selection listener, so all three callbacks share the fields below.
 */
public class RankingListAndResultView extends FrameLayout implements
		View.OnClickListener, View.OnFocusChangeListener,
		RankingListResultGridView.SelectionChangedListener {
	private final static String TAG = RankingListAndResultView.class.getSimpleName();
	/**
	 * Kept so init can take the main looper, and EventHandler a weak reference, from it.
	 */
	private Context mContext;

	private TextView mTxtHotSearch;
	private TextView mTxtMovie;
	private TextView mTxtSoapOpera;
	private TextView mTxtAnime;
	private TextView mTxtVariety;
	private TextView mTxtYouLike;
	private FocusView mRankingFocusView;
	private ResultLayout mResultLayout;

	/**
	 * Holds the last title chosen by click, D-pad move or Up, or null until first set; getFouces,
	 * updateFouces and initFoucesView default it to mTxtHotSearch. It keeps its value when focus
	 * moves into the results, so Back can return to it.
	 */
	private View mFocusedView;

	private SearchRankingListener mSearchRankingListener;

	/**
	 * Message 0 refreshes the results for mFocusedView after a click, and message 1 loads the list
	 * for the title id carried in arg1 after a focus gain.
	 */
	private EventHandler mHandler;

	public RankingListAndResultView(Context context) {
		this(context, null);
	}

	public RankingListAndResultView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RankingListAndResultView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mFocusedView = null;
		this.mContext = context;
		init();
	}

	private void init() {
		// Inflating with this as root attaches the layout's children directly to this FrameLayout,
		// which lets the findViewById calls below find them.
		LayoutInflater.from(getContext()).inflate(
				R.layout.ranking_lists_and_result_view, this);

		mTxtHotSearch = (TextView) findViewById(R.id.hot_search);
		mTxtHotSearch.setOnClickListener(this);

		mTxtMovie = (TextView) findViewById(R.id.movie);
		mTxtMovie.setOnClickListener(this);

		mTxtSoapOpera = (TextView) findViewById(R.id.soapopera);
		mTxtSoapOpera.setOnClickListener(this);

		mTxtAnime = (TextView) findViewById(R.id.anime);
		mTxtAnime.setOnClickListener(this);

		mTxtVariety = (TextView) findViewById(R.id.variety);
		mTxtVariety.setOnClickListener(this);

		mTxtYouLike = (TextView) findViewById(R.id.you_like);
		mTxtYouLike.setOnClickListener(this);

		mResultLayout = (ResultLayout) findViewById(R.id.result_layout);
		mResultLayout.setListener(this);

		mRankingFocusView = (FocusView) findViewById(R.id.ranking_focus_view);
		// Only the six titles get onFocusChange; ResultLayout's focus changes never schedule
		// loads.
		setFocusListener(this);
		
		// A move request from the result layout takes the same path as the Back key.
		mResultLayout.setMoveListener(new ResultLayout.MoveListener() {
			@Override
			public void move() {
				onKeyBack();
			}
		});
		// Bound to the main looper so delayed loads touch views on the UI thread.
		mHandler = new EventHandler(mContext.getMainLooper(), mContext);
	}

	@Override
	public void setOnHoverListener(OnHoverListener l) {
		// Forwarded so hovering over the result area reaches the same listener as hovering over
		// the panel.
		mResultLayout.setOnHoverListener(l);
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

	@SuppressLint("NewApi")
	@Override
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {
		Logx.d(TAG, "dispatchKeyEvent("+event+")");
		int keyCode = event.getKeyCode();
		boolean ret = false;
		// Only key-down events are inspected; key-up events and keys left with ret false go on to
		// the normal dispatch at the end.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return onKeyBack();

			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Down from a title only marks the FocusView as selected and leaves ret false, so
				// the framework's own focus search moves focus into the results.
				if (mTxtHotSearch.hasFocus() || mTxtMovie.hasFocus()
						|| mTxtSoapOpera.hasFocus() || mTxtAnime.hasFocus()
						|| mTxtVariety.hasFocus() || mTxtYouLike.hasFocus()) {
					mRankingFocusView.setBackgroundResource(R.drawable.rankinglist_focus_view_selected);
					ret = false;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Each branch gives the current title its pressed icon, moves focus one title
				// right through handleMoveUI and gives the neighbour its normal icon; for example,
				// from movie, soap opera gains focus and becomes mFocusedView. On the rightmost
				// title the key is consumed, so focus cannot leave the row.
				if (mTxtHotSearch.hasFocus()) {
					setViewDrawableLeft(mTxtHotSearch,
							R.drawable.drawable_hotreommend_pressed);
					handleMoveUI(mTxtHotSearch, mTxtMovie);
					setViewDrawableLeft(mTxtMovie,
							R.drawable.ranking_listview_icon_movie_normal);
					ret = true;
				} else if (mTxtMovie.hasFocus()) {
					setViewDrawableLeft(mTxtMovie,
							R.drawable.drawable_movie_pressed);
					handleMoveUI(mTxtMovie, mTxtSoapOpera);
					setViewDrawableLeft(mTxtSoapOpera,
							R.drawable.ranking_listview_icon_soap_opera_normal);
					ret = true;
				} else if (mTxtSoapOpera.hasFocus()) {
					setViewDrawableLeft(mTxtSoapOpera,
							R.drawable.drawable_notv_pressed);
					handleMoveUI(mTxtSoapOpera, mTxtAnime);
					setViewDrawableLeft(mTxtAnime,
							R.drawable.ranking_listview_icon_anime_normal);
					ret = true;
				} else if (mTxtAnime.hasFocus()) {
					setViewDrawableLeft(mTxtAnime,
							R.drawable.drawable_anime_pressed);
					handleMoveUI(mTxtAnime, mTxtVariety);
					setViewDrawableLeft(mTxtVariety,
							R.drawable.ranking_listview_icon_variety_normal);
					ret = true;
				} else if (mTxtVariety.hasFocus()) {
					setViewDrawableLeft(mTxtVariety,
							R.drawable.drawable_variety_pressed);
					handleMoveUI(mTxtVariety, mTxtYouLike);
					setViewDrawableLeft(mTxtYouLike,
							R.drawable.ranking_listview_icon_malegenius_normal);
					ret = true;
				} else if (mTxtYouLike.hasFocus()) {
					ret = true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// This mirrors Right, and the leftmost title consumes the key.
				if (mTxtHotSearch.hasFocus()) {
					ret = true;
				} else if (mTxtMovie.hasFocus()) {
					setViewDrawableLeft(mTxtMovie,
							R.drawable.drawable_movie_pressed);
					handleMoveUI(mTxtMovie, mTxtHotSearch);
					setViewDrawableLeft(mTxtHotSearch,
							R.drawable.ranking_listview_icon_hotrecommend_normal);
					ret = true;
				} else if (mTxtSoapOpera.hasFocus()) {
					setViewDrawableLeft(mTxtSoapOpera,
							R.drawable.drawable_notv_pressed);
					handleMoveUI(mTxtSoapOpera, mTxtMovie);
					setViewDrawableLeft(mTxtMovie,
							R.drawable.ranking_listview_icon_movie_normal);
					ret = true;
				} else if (mTxtAnime.hasFocus()) {
					setViewDrawableLeft(mTxtAnime,
							R.drawable.drawable_anime_pressed);
					handleMoveUI(mTxtAnime, mTxtSoapOpera);
					setViewDrawableLeft(mTxtSoapOpera,
							R.drawable.ranking_listview_icon_soap_opera_normal);
					ret = true;
				} else if (mTxtVariety.hasFocus()) {
					setViewDrawableLeft(mTxtVariety,
							R.drawable.drawable_variety_pressed);
					handleMoveUI(mTxtVariety, mTxtAnime);
					setViewDrawableLeft(mTxtAnime,
							R.drawable.ranking_listview_icon_anime_normal);
					ret = true;
				} else if (mTxtYouLike.hasFocus()) {
					setViewDrawableLeft(mTxtYouLike,
							R.drawable.ranking_listview_icon_you_like_normal);
					handleMoveUI(mTxtYouLike, mTxtVariety);
					setViewDrawableLeft(mTxtVariety,
							R.drawable.ranking_listview_icon_variety_normal);
					ret = true;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_UP:
				// Up from a title records that title and exits the row. Up from anywhere else
				// falls through to the default dispatch.
				if (mSearchRankingListener != null
						&& !mSearchRankingListener.isAnimationEnd()) {
					// swallow the key while the animation is still running
					ret = true;
				} else if (mTxtHotSearch.hasFocus()) {
					handleUPKeyDown(mTxtHotSearch);
					ret = true;
				} else if (mTxtMovie.hasFocus()) {
					handleUPKeyDown(mTxtMovie);
					ret = true;
				} else if (mTxtSoapOpera.hasFocus()) {
					handleUPKeyDown(mTxtSoapOpera);
					ret = true;
				} else if (mTxtAnime.hasFocus()) {
					handleUPKeyDown(mTxtAnime);
					ret = true;
				} else if (mTxtVariety.hasFocus()) {
					handleUPKeyDown(mTxtVariety);
					ret = true;
				} else if (mTxtYouLike.hasFocus()) {
					handleUPKeyDown(mTxtYouLike);
					ret = true;
				}
				break;
			}
		}
		// The default FrameLayout dispatch delivers unconsumed keys to the focused child.
		if (!ret) {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	/**
	 * Returns true when Back was handled. A title counts as current if it has focus or, in touch
	 * mode, if it is mFocusedView. A current title exits the row; focus inside the results clears
	 * their selection and returns focus to the remembered title. Otherwise it returns false so
	 * Back propagates.
	 */
	public boolean onKeyBack() {
		boolean ret = true;
		if (mTxtHotSearch.hasFocus()
				|| mFocusedView == mTxtHotSearch && isInTouchMode()) {
			exitRankingList();
		} else if (mTxtMovie.hasFocus()
				|| mFocusedView == mTxtMovie && isInTouchMode()) {
			exitRankingList();
		} else if (mTxtSoapOpera.hasFocus()
				|| mFocusedView == mTxtSoapOpera && isInTouchMode()) {
			exitRankingList();
		} else if (mTxtAnime.hasFocus()
				|| mFocusedView == mTxtAnime && isInTouchMode()) {
			exitRankingList();
		} else if (mTxtVariety.hasFocus()
				|| mFocusedView == mTxtVariety && isInTouchMode()) {
			exitRankingList();
		} else if (mTxtYouLike.hasFocus()
				|| mFocusedView == mTxtYouLike && isInTouchMode()) {
			exitRankingList();
		} else if (this.mResultLayout.hasFocus()) {
			this.mResultLayout.resetSelection();
			if (this.mFocusedView != null) {
				this.mFocusedView.requestFocus();
			}
			this.mRankingFocusView.setBackgroundResource(R.drawable.rankinglist_focus_view_unselected);
		} else {
			ret = false;
		}
		return ret;
	}

	public void setSearchRankingListener(SearchRankingListener listener) {
		mSearchRankingListener = listener;
	}

	/**
	 * isAnimationEnd gates focus-driven loads, Up, exits and the deferred refresh after a click.
	 * updateUI is called on every click, and exitRankingList is called whenever the row is left.
	 */
	public interface SearchRankingListener {
		public void updateUI();

		public void exitRankingList();

		public boolean isAnimationEnd();
	}

	/**
	 * Maps a title id to its list index in the same order backToTitle uses; for example,
	 * R.id.anime loads list 3. An unknown id shows the layout but loads nothing.
	 */
	public void updateResultDisplay(int id) {
		this.mResultLayout.setVisibility(View.VISIBLE);
		switch (id) {
		case R.id.hot_search:
			this.mResultLayout.loadListView(0);
			break;
		case R.id.movie:
			this.mResultLayout.loadListView(1);
			break;
		case R.id.soapopera:
			this.mResultLayout.loadListView(2);
			break;
		case R.id.anime:
			this.mResultLayout.loadListView(3);
			break;
		case R.id.variety:
			this.mResultLayout.loadListView(4);
			break;
		case R.id.you_like:
			this.mResultLayout.loadListView(5);
			break;
		}
	}

	@Override
	public void onSelectionChanged(boolean isFocused, int position) {
	}

	/**
	 * Inverse of updateResultDisplay's mapping: position 3 focuses anime. Any other position
	 * focuses nothing but still clears the selection and unmarks the FocusView.
	 */
	@Override
	public void backToTitle(int position) {
		switch (position) {
		case 0:
			this.mTxtHotSearch.requestFocus();
			break;
		case 1:
			this.mTxtMovie.requestFocus();
			break;
		case 2:
			this.mTxtSoapOpera.requestFocus();
			break;
		case 3:
			this.mTxtAnime.requestFocus();
			break;
		case 4:
			this.mTxtVariety.requestFocus();
			break;
		case 5:
			this.mTxtYouLike.requestFocus();
			break;
		}
		this.mResultLayout.resetSelection();
		this.mRankingFocusView.setBackgroundResource(R.drawable.rankinglist_focus_view_unselected);
	}

	/**
	 * Restores focus to the remembered title, first defaulting to and recording the hot search
	 * title.
	 */
	public void updateFouces() {
		if (this.mFocusedView == null) {
			this.mTxtHotSearch.requestFocus();
			this.mFocusedView = this.mTxtHotSearch;
		} else {
			this.mFocusedView.requestFocus();
		}
	}

	/**
	 * This getter can write mFocusedView: it stores the hot search default when nothing was chosen
	 * yet.
	 */
	public View getFouces() {
		if (this.mFocusedView == null) {
			this.mFocusedView = this.mTxtHotSearch;
		}

		return this.mFocusedView;
	}

	/**
	 * 初始化
	 * 
	 */
	public void initFoucesView() {
		// Shows the focus frame on the remembered title, calls updateDisplayNO5Row(false) and
		// gives the title its selected look. The default set just above keeps setTitleFocus from
		// receiving null.
		this.mRankingFocusView.showRankinglistFocus();
		if (this.mFocusedView == null) {
			this.mFocusedView = this.mTxtHotSearch;
		}
		this.mRankingFocusView.setRankingAnthorView(this.mFocusedView);
		this.mRankingFocusView.setVisibility(View.VISIBLE);
		updateDisplayNO5Row(false);
		this.setTitleFocus(mFocusedView);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Logx.d(TAG, "onFocusChange("+v+", "+ hasFocus+")");
		// No loads are scheduled while the listener's animation runs. Removing pending message 1
		// first means rapid moves load only the last title: moving movie, soap opera, anime within
		// 500 ms loads only list 3. Losing focus schedules nothing.
		if (mSearchRankingListener == null
				|| mSearchRankingListener.isAnimationEnd()) {
			if (hasFocus) {
				mHandler.removeMessages(1);

				Message mes = mHandler.obtainMessage(1, v.getId(),0);
				mHandler.sendMessageDelayed(mes, 500);
			}
		}

	}

	public void clearRankingFocus() {
		this.mRankingFocusView.setBackgroundResource(R.drawable.rankinglist_focus_view_selected);
	}

	/**
	 * Gives the previously chosen title its unselected look and clears the result selection. A
	 * null view is ignored, which covers the first click.
	 */
	private void clearTitleFocus(View focusedView) {
		if (focusedView != null) {
			int id = focusedView.getId();
			switch (id) {
			case R.id.hot_search:
				setViewDrawableLeft((TextView) focusedView,
						R.drawable.drawable_hotreommend_pressed);
				break;
			case R.id.movie:
				setViewDrawableLeft((TextView) focusedView,
						R.drawable.drawable_movie_pressed);
				break;
			case R.id.soapopera:
				setViewDrawableLeft((TextView) focusedView,
						R.drawable.drawable_notv_pressed);
				break;
			case R.id.anime:
				setViewDrawableLeft((TextView) focusedView,
						R.drawable.drawable_anime_pressed);
				break;
			case R.id.variety:
				setViewDrawableLeft((TextView) focusedView,
						R.drawable.drawable_variety_pressed);
				break;
			case R.id.you_like:
				setViewDrawableLeft((TextView) focusedView,
						R.drawable.ranking_listview_icon_you_like_normal);
				break;
			}
			this.mResultLayout.resetSelection();
			((TextView) focusedView).setTextColor(getResources().getColor(
					R.color.rankinglist_text_unselected));
		}
	}

	/**
	 * The view is cast to TextView, so only the six titles may be passed; an id outside the switch
	 * still gets the selected text colour.
	 */
	private void setTitleFocus(View focusedView) {
		int id = focusedView.getId();
		switch (id) {
		case R.id.hot_search:
			setViewDrawableLeft((TextView) focusedView,
					R.drawable.ranking_listview_icon_hotrecommend_normal);
			break;
		case R.id.movie:
			setViewDrawableLeft((TextView) focusedView,
					R.drawable.ranking_listview_icon_movie_normal);
			break;
		case R.id.soapopera:
			setViewDrawableLeft((TextView) focusedView,
					R.drawable.ranking_listview_icon_soap_opera_normal);
			break;
		case R.id.anime:
			setViewDrawableLeft((TextView) focusedView,
					R.drawable.ranking_listview_icon_anime_normal);
			break;
		case R.id.variety:
			setViewDrawableLeft((TextView) focusedView,
					R.drawable.ranking_listview_icon_variety_normal);
			break;
		case R.id.you_like:
			setViewDrawableLeft((TextView) focusedView,
					R.drawable.ranking_listview_icon_malegenius_normal);
			break;
		}
		((TextView) focusedView).setTextColor(getResources().getColor(
				R.color.rankinglist_text_select));
	}

	/**
	 * Up remembers the title before exiting, so a later updateFouces or initFoucesView returns to
	 * it.
	 */
	private void handleUPKeyDown(View v) {
		mFocusedView = v;
		exitRankingList();
	}

	/**
	 * Focus is requested before the styles change. mFocusedView is updated so a later click, Back
	 * or initFoucesView uses the new title.
	 */
	private void handleMoveUI(TextView beforeView, TextView currentView) {
		currentView.requestFocus();
		beforeView.setTextColor(getResources().getColor(
				R.color.rankinglist_text_unselected));

		this.mRankingFocusView.showRankinglistFocus();
		this.mFocusedView = currentView;
		this.mRankingFocusView.setRankingAnthorView(this.mFocusedView);

		currentView.setTextColor(getResources().getColor(
				R.color.rankinglist_text_select));
	}

	/**
	 * setCompoundDrawables draws with the drawable's own bounds, so they are set here to its
	 * minimum size.
	 */
	private void setViewDrawableLeft(TextView v, int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		v.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * Does nothing while the animation runs. Otherwise it marks the FocusView as selected,
	 * notifies the listener if one is set and calls updateDisplayNO5Row(true).
	 */
	private void exitRankingList() {
		if (mSearchRankingListener == null
				|| mSearchRankingListener.isAnimationEnd()) {
			clearRankingFocus();
			if (mSearchRankingListener != null)
				mSearchRankingListener.exitRankingList();
			updateDisplayNO5Row(true);
		}
	}

	@Override
	public void onClick(View v) {
		clearTitleFocus(mFocusedView);
		mFocusedView = v;
		if (mSearchRankingListener != null)
			mSearchRankingListener.updateUI();
		mHandler.sendEmptyMessageDelayed(0, 50);
	}

	public void refresh() {
		if(null != mResultLayout)
			mResultLayout.refresh();
	}

	@SuppressLint("HandlerLeak")
	private class EventHandler extends Handler {
		private WeakReference<Context> mContext;

		public EventHandler(Looper looper, Context activity) {
			super(looper);
			mContext = new WeakReference<Context>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Context context = mContext.get();
			if (context == null) {
				return;
			}
			switch (msg.what) {
			// Checks again every 250 ms until the animation ends, then loads the list for
			// mFocusedView, which onClick set before posting, styles that title and shows the
			// focus frame in touch mode.
			case 0:
				if (mSearchRankingListener != null
						&& !mSearchRankingListener.isAnimationEnd()) {
					mHandler.sendEmptyMessageDelayed(0, 250);
				} else {
					updateResultDisplay(mFocusedView.getId());
					setTitleFocus(mFocusedView);
					mRankingFocusView.showRankinglistFocus();
					mRankingFocusView.setRankingAnthorView(mFocusedView);
					mRankingFocusView.setVisibilityInTouchMode(View.VISIBLE);
				}
				break;

			case 1:
				// arg1 holds the id of the title that gained focus, put there by onFocusChange.
				updateResultDisplay(msg.arg1);
				break;
			}
		}
	};

	/**
	 * Passes the flag straight through: exitRankingList sends true and initFoucesView sends false.
	 */
	public void updateDisplayNO5Row(boolean flag) {
		this.mResultLayout.updateDisplayNO5Row(flag);
	}
}
