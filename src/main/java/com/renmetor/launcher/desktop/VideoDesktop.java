/*
 * Runs a video search desktop page with a text field, a ranking list that shows while the field is
 * empty, and a search result grid that replaces it once text is typed. Typing slides the search
 * page up and hides the title and home indicator, while BACK steps back from the results to the
 * field and then clears the text. DPAD down from the field slides both the search page and the
 * result container to the top to enter the ranking list. The flags mIsAnimationEnd,
 * mIsShowingResult, mIsShowingRank and isMove are shared across the key, text, focus and animation
 * callbacks. A delayed message clears ranking data when the page stays hidden for 10 s, and
 * horizontal flings switch desktops.
 */
package com.renmetor.launcher.desktop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.badoo.mobile.util.WeakHandler;
import com.renmetor.launcher.R;
import com.renmetor.launcher.desktop.vod.RankingListTypeAndResultLayout;
import com.renmetor.launcher.desktop.vod.ResultGridView;
import com.renmetor.launcher.desktop.vod.SearchResultLayout;
import com.renmetor.launcher.util.StringManager;
import com.renmetor.launcher.widget.HomeIndicatorLayout;
import com.renmetor.launcher.widget.TitleView;
import com.renmetor.lib.alibs.systemservice.IMEUtil;
import com.renmetor.lib.alibs.systemservice.WindowUtil;
import com.renmetor.lib.alibs.widget.ToastUtil;
import com.renmetor.lib.vod.RankingListManager;
import com.altetro.alibs.debug.Logx;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The class itself is the handler callback for the delayed clear message, the text watcher and
 * focus listener for the search field, the focus listener for the result layout and the ranking
 * layout, and the selection listener for the result grid.
 */
public class VideoDesktop extends FrameLayout implements Handler.Callback, TextWatcher, View.OnFocusChangeListener, ResultGridView.SelectionChangedListener {
	public static final String TAG = VideoDesktop.class.getSimpleName();
	
	/**
	 * Sent with a 10000 ms delay by onVisibilityChanged when the view stops being shown, and
	 * removed there when it is shown again.
	 */
	private static final int MSG_CLEAR_RANK_DATA = 1;
	
	/**
	 * Read from dimension resources in init() and cast to int, so fractional pixels are truncated;
	 * used as animation targets and as top margins when the layout params are reset.
	 */
	private int mSearchResultTopMargin;
	private int mSearchResultGridTopMargin;
	private int mSearchPageTopMargin;
	
	private RankingListTypeAndResultLayout mRankingListTypeAndResultLayout; // 排行榜
	private EditText mSearchEdit;
	private SearchResultLayout mSearchResultLayout;
	private boolean mIsShowingResult = false;
	private boolean mIsShowingRank = false;//是否显示排行榜
	/**
	 * False from the start to the end of either slide animation; DPAD down is swallowed while it
	 * is false.
	 */
	private boolean mIsAnimationEnd = true;//动画是否执行结束
	private RankingListener mRankingListener = new RankingListener(); //搜索排行榜监听器
	private FrameLayout mSearchPage;
	private FrameLayout mResultLayout;//搜索排行榜内容容器
	
	private WeakHandler mHandler;
	
	private GestureDetector mGestureDetector;
	/**
	 * Saved from findFocus() when the view leaves VISIBLE and requested again when it returns; it
	 * is overwritten on each hide and never cleared.
	 */
	private View mFocusedView;
	
	public VideoDesktop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The handler is built before init() so the inflated children can already see it; this
		// view receives its messages through handleMessage.
		mHandler = new WeakHandler(this);
		init();
	}

	public VideoDesktop(Context context) {
		this(context, null);
	}

	public VideoDesktop(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_CLEAR_RANK_DATA:
			// Drops any further queued copies so a single clear runs.
			mHandler.removeMessages(MSG_CLEAR_RANK_DATA);
			// Checked again here because the view may be shown without the message having been
			// removed.
			if (!isShown()) {
				// 退到后台10s后清空排行榜数据，再次显示时重新加载
				RankingListManager.getInstance(getContext()).clearData();
			}
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * 释放视频点播用到的资源
	 */
	public void releaseView() {
		// Listeners are detached before each reference is dropped so the children stop calling
		// back into this view.
		if (null != mRankingListTypeAndResultLayout) {
			mRankingListTypeAndResultLayout.setSearchRankingListener(null);
			mRankingListTypeAndResultLayout.removeAllViews();
			mRankingListTypeAndResultLayout.setVisibility(View.GONE);
			mRankingListTypeAndResultLayout = null;
		}
		if (null != mSearchResultLayout) {
			mSearchResultLayout.setSelectionChangedListener(null);
			mSearchResultLayout.removeAllViews();
			mSearchResultLayout.setVisibility(View.GONE);
			mSearchResultLayout = null;
		}
		if (null != mSearchEdit) {
			mSearchEdit.removeTextChangedListener(this);
			mSearchEdit.setOnFocusChangeListener(null);
			mSearchEdit.setOnEditorActionListener(null);
    		mSearchEdit = null;
    	}
		
		// The hide goes through the setVisibility override below; with the ranking layout already
		// nulled, that override skips its refresh.
		removeAllViews();
		setVisibility(GONE);
	}
	
	private void init() {
		// Inflates into this view, so every id looked up below must exist in this layout.
		LayoutInflater.from(getContext()).inflate(R.layout.type_search, this);

		mRankingListTypeAndResultLayout = (RankingListTypeAndResultLayout) findViewById(R.id.ranking_list);
		mRankingListTypeAndResultLayout.setSearchRankingListener(mRankingListener);
		mRankingListTypeAndResultLayout.setFocusListener(this);
		
		mSearchResultLayout = (SearchResultLayout) findViewById(R.id.search_result_page);
		mSearchResultLayout.setSelectionChangedListener(this);
		mSearchResultLayout.setOnFocusChangeListener(this);
		
		// 输入框
		mSearchEdit = (EditText) findViewById(R.id.search_edit);
		mSearchEdit.addTextChangedListener(this);
		mSearchEdit.setOnFocusChangeListener(this);
		// The action is only logged; returning false keeps the field's default enter key handling.
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Logx.d(TAG, "onEditorAction(" + v + ", " + actionId + ", " + event + ")");
				
				//不拦截，因为拦截后，edit失去了默认回车键搜索的功能
				return false;
			}
		});
		
		mSearchPage = (FrameLayout) findViewById(R.id.search_page);
		mResultLayout = (FrameLayout) findViewById(R.id.search_or_ranking_result);
		mSearchResultTopMargin = 
				(int) getContext().getResources().getDimension(R.dimen.search_result_layout_top_margin);
		mSearchPageTopMargin = (int) getContext().getResources().getDimension(R.dimen.search_page_layout_top_margin);
		mSearchResultGridTopMargin = (int) getContext().getResources().getDimension(R.dimen.search_or_result_layout_top_margin);
		
		//左右滑动由dispatchTouchEvent中的mGestureDetector消耗，用于切换桌面
		mGestureDetector = new GestureDetector(getContext(), mSimpleOnGestureListener);
	}

	/**
	 * 隐藏输入法
	 */
	public void hideIME() {
		IMEUtil.hideSoftInput(getContext(), mSearchEdit);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// With empty text, the ranking list comes back, the results are hidden and their observer
		// is unregistered; isMove is reset so the next non-empty text slides the page again.
		if (TextUtils.isEmpty(s)) {
			isMove = false;
			mRankingListTypeAndResultLayout.setVisibility(View.VISIBLE);
			mSearchResultLayout.setVisibility(View.GONE);
			mIsShowingResult = false;
			
			mSearchResultLayout.unregisterObserver();
		} else {
			mRankingListTypeAndResultLayout.setVisibility(View.GONE);
			mSearchResultLayout.setVisibility(View.VISIBLE);
			mSearchResultLayout.registerObserver();
			// Every text change starts a new search with the whole current text; when a search
			// finishes, focus returns to the field after 1500 ms.
			mSearchResultLayout.startSearch(s.toString(), new OnSearchFinish() {
				@Override
				public void onSearchFinish() {
					backFocusToEdit();
				}
			}); //执行搜索
			mIsShowingResult = true;
		}
		// isMove limits the title hide and slide-up to once until something resets it. Setting the
		// text to empty resets it within the same call, but that call skips this block.
		if (!isMove && !TextUtils.isEmpty(s)) {
			isMove = true;
			
			TitleView titleView = (TitleView) getRootView().findViewById(R.id.title);
	        titleView.hide();
	        
			// Uses a negative target, so the search page slides above its parent's top edge by the
			// grid margin.
			showUpDownAnimation(mSearchPage, -mSearchResultGridTopMargin);
			setHomeIndicatorShow(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public void setVisibility(int visibility) {
		// The previous visibility is read before super.setVisibility so that only real transitions
		// into or out of VISIBLE are acted on.
		int preVisibility = getVisibility();
		Logx.d(TAG, "setVisibility(" + String.format("%d->%d", preVisibility, visibility) + ")");
		Logx.d(TAG, "mFocusedView: " + mFocusedView);
		
		if (preVisibility != View.VISIBLE && visibility == View.VISIBLE) {
			Logx.d(TAG, "to visible");
			
			isMove = false;
			// A view that held focus at the last hide gets focus back; otherwise the page resets
			// to the ranking list and the field gets focus 1500 ms later.
			if (mFocusedView != null) {
				mFocusedView.requestFocus();
			} else {
				backFocusToEdit();
				mRankingListTypeAndResultLayout.setVisibility(View.VISIBLE);
				mSearchResultLayout.setVisibility(View.GONE);
				mIsShowingResult = false;
				
				mSearchResultLayout.unregisterObserver();
			}
		} else if (preVisibility == View.VISIBLE && visibility != View.VISIBLE) {
			Logx.d(TAG, "to NOT visible");
			
			mFocusedView = findFocus();
			Logx.d(TAG, "mFocusedView: " + mFocusedView);
		}
		
		// Runs on every call while the ranking layout is visible, even if the visibility does not
		// change.
		if (null != mRankingListTypeAndResultLayout && mRankingListTypeAndResultLayout.getVisibility() == View.VISIBLE) {
			mRankingListTypeAndResultLayout.refresh();
		}
		
		super.setVisibility(visibility);
	}

	/**
	 * 1500ms后将焦点给输入框
	 */
	private void backFocusToEdit() {
		Logx.d(TAG, "backFocusToEdit()");
		// Posted on this view; the runnable checks mSearchEdit because releaseView may have nulled
		// it before the delay ends.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				if (null != mSearchEdit) {
					mSearchEdit.requestFocus();
					Logx.d(TAG, "mSearchEdit.requestFocus()");
				}
				
			}
		}, 1500L);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		Logx.d(TAG, "onVisibilityChanged(" + changedView + ", " + visibility + ")");
		
		super.onVisibilityChanged(changedView, visibility);
		
		// isShown() also looks at ancestors, so hiding a parent schedules the clear as well;
		// showing again within 10000 ms removes the message and keeps the data.
		if (isShown()) {
			if (null != mHandler) {
				mHandler.removeMessages(MSG_CLEAR_RANK_DATA);
			}
		} else {
			if (null != mHandler) {
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_RANK_DATA, 10000L);
			}
		}
	}

	/**
	 * 下面两个成员主要是为了在用户左右滑动时，让用户动作能够响应到VideoDesktop，
	 * 而不是被TitleView消耗
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// If the detector reports the event as handled, as it does for every fling, the children
		// never get it, so the title view cannot consume the swipe.
		return mGestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
	}
	
	private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		/**
		 * 左右滑动时切换桌面
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Flings during a desktop switch are consumed but ignored.
			if (DesktopManager.get(getContext()).isSwitching()) {
				return true;
			}
			if (null == e1 || null == e2) {
				return true;
			}
			// Example: a touch down at x=500 and up at x=700 gives 500-700=-200, below -120, so
			// with a horizontal speed above 100 it switches to the left desktop; moves of 120 px
			// or less do nothing.
			if ((e1.getX() - e2.getX()) < -120 && Math.abs(velocityX) > 100) {
				toLeftDesktop();
			} else if ((e1.getX() - e2.getX()) > 120 && Math.abs(velocityX) > 100) {
				toRightDesktop();
			}
			return true;
		}
		
		private void toRightDesktop() {
			DesktopManager.get(getContext()).switchToRightDesktop();
		}
		
		private void toLeftDesktop() {
			DesktopManager.get(getContext()).switchToLeftDesktop();
		}
	};
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		
		Logx.d(TAG, "onFocusChanged(" + gainFocus + ", " + direction + ", " + previouslyFocusedRect + ")");
		
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logx.d(TAG, "dispatchKeyEvent(" + event + ")");
		
		int keyCode = event.getKeyCode();
		// Only key-down events are examined; key-up and all other keys fall through to the default
		// dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// 焦点在搜索结果或有输入内容时拦截返回键，否则会直接退出
			if (keyCode == KeyEvent.KEYCODE_BACK && mSearchResultLayout.hasFocus()) {
				mSearchEdit.requestFocus();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK && mSearchEdit.hasFocus() && !TextUtils.isEmpty(mSearchEdit.getText().toString())) {
				// setText fires onTextChanged synchronously, which already hides the results and
				// resets isMove; the following lines restore the title, the indicator and the
				// search page position.
				mSearchEdit.setText("");
				mSearchResultLayout.setVisibility(View.GONE);
				mRankingListTypeAndResultLayout.setVisibility(View.VISIBLE);
				showTitle(true);
				setHomeIndicatorShow(true);
				showUpDownAnimation(mSearchPage, mSearchPageTopMargin);
				mSearchEdit.setHint(R.string.search_hint);
				mIsShowingResult = false;
				return true;
			} else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				// If the key is not used to enter the ranking list, it goes on to normal focus
				// navigation.
				if(updateSearchUI())
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * 动画未结束时也视为已处理
	 */
	private boolean updateSearchUI(){
		// Returns true while an animation is running, swallowing the key; returns false only when
		// the field lacks focus or the ranking list is not shown.
		boolean isHandle = true;
		if(mIsAnimationEnd){
			if(mSearchEdit.hasFocus() && mRankingListTypeAndResultLayout.isShown()){
				showTitle(false);
				showRankingUpDownAnimation(true);
				setHomeIndicatorShow(false);
				mRankingListTypeAndResultLayout.updateFouces();
				mIsShowingRank = true;
			} else {
				isHandle = false;
			}
		} 
		
		return isHandle;
	}
	
	public boolean isShowingResult(){
		return mIsShowingResult;
	}
	public boolean isShowingRank() {
		return mIsShowingRank;
	}
	/**
	 * 显示或隐藏标题栏
	 */
	private void showTitle(boolean isShow) {
		TitleView titleView = (TitleView) getRootView().findViewById(R.id.title);
		// Hiding always animates, while showing animates only if the title is not already shown;
		// showing also resets isMove.
		if (!titleView.isShown() || !isShow) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), isShow ? R.anim.in_from_top : R.anim.out_from_top);
			titleView.startAnimation(animation);
			if (isShow) {
				isMove = false;
				titleView.shouldShowTemporary(false);
			} else {
				titleView.hide();
			}
		}
	}
	
	/**
	 * Receives callbacks from the ranking layout: leaving the list slides the pages back down and
	 * restores the title and indicator, and updateUI reuses the DPAD-down path.
	 */
	private class RankingListener implements RankingListTypeAndResultLayout.SearchRankingListener {

		@Override
		public void exitRankingList() {
			showTitle(true);
			showRankingUpDownAnimation(false);
			setHomeIndicatorShow(true);
			mIsShowingRank = false;
		}


		@Override
		public boolean isAnimationEnd() {
			return mIsAnimationEnd;
		}


		@Override
		public void updateUI() {
			updateSearchUI();
		}
	}

	@Override
	public void onSelectionChanged(boolean isFocused, int selected) {
		Logx.d(TAG, "onSelectionChanged(" + isFocused + ", " + selected + ")");
		
        if (mSearchResultLayout.hasFocus()) {
            int columns = getResources().getInteger(R.integer.searchGridColumns);
            if (selected / columns < 1) {
            }
        }
	}

	/**
	 * 执行View上下移动动画
	 */
	private void showUpDownAnimation(final View animatorView, final int topMargin) {
		// Animates the view's "top" property, which the next layout pass would undo, so the end
		// listener writes the same value into the layout params.
		PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", topMargin);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(animatorView, pvhTop);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.play(objectAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            	mIsAnimationEnd = false;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
            	// The view gets fresh screen-sized layout params with this top margin, replacing
            	// its previous params.
            	setSearchPageLayout(topMargin, animatorView);//显示正确位置
            	mIsAnimationEnd = true;
            }
        });
        animatorSet.start();
	}
	
	/**
	 * 在搜索和排行榜之间切换
	 * @param isUp true代表到排行榜
	 */
	private void showRankingUpDownAnimation(final boolean isUp) {
		Collection<Animator> mAnimList = new ArrayList<Animator>();
		//设置的有先后顺序不行，所有用Collection
        AnimatorSet mAnimSet = new AnimatorSet();
        // Going up moves both the search page and the result container to top 0 and hides the
        // field at the start; going down restores both margins and gives the field back its
        // visibility and focus at the end.
        if (isUp) {
        	PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", 0);
        	ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mSearchPage, pvhTop);
        	objectAnimator.setDuration(300);
        	mAnimList.add(objectAnimator);
        	
        	PropertyValuesHolder pvhRankingTop = PropertyValuesHolder.ofInt("top", 0);
        	ObjectAnimator objectAnimatorRanking = 
					ObjectAnimator.ofPropertyValuesHolder(mResultLayout, pvhRankingTop);
        	objectAnimatorRanking.setDuration(300);
        	mAnimList.add(objectAnimatorRanking);
		} else {
			PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", mSearchPageTopMargin);
	        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mSearchPage, pvhTop);       
	        objectAnimator.setDuration(300);
	        mAnimList.add(objectAnimator);
	        
	        PropertyValuesHolder pvhRankingTop = PropertyValuesHolder.ofInt("top", mSearchResultTopMargin);
        	ObjectAnimator objectAnimatorRanking = 
        			ObjectAnimator.ofPropertyValuesHolder(mResultLayout, pvhRankingTop);
        	objectAnimatorRanking.setDuration(300);
        	mAnimList.add(objectAnimatorRanking);
		}

        // Both 300 ms animators run together, so the two views move in step.
        mAnimSet.playTogether(mAnimList);
        mAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
            	setRankingPageLayout(isUp);//设置View的高度为正确高度
            	mIsAnimationEnd = true;
            	if (isUp) {
            		// After sliding up, the ranking layout places its initial focus.
            		mRankingListTypeAndResultLayout.initFoucesView();
            	} else {
					mSearchEdit.setVisibility(VISIBLE);
					mSearchEdit.requestFocus();
				}
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationStart(android.animation.Animator animation) {
            	mIsAnimationEnd = false;
            	if (isUp) {
            		mSearchEdit.setVisibility(GONE);
            	}
            }
        });
        mAnimSet.start();
	}
	
	/**
	 * Set once a non-empty query has hidden the title and slid the search page up; reset by empty
	 * text, by the view becoming visible, and by showTitle(true).
	 */
	boolean isMove = false;
	/**
	 * 设置排行榜View的高度为正确高度
	 */
	private void setRankingPageLayout(boolean isUp) {
        DisplayMetrics dm = WindowUtil.getMetrics(getContext());
        int deviceWidth = dm.widthPixels;
        int deviceHeight = dm.heightPixels;
        // The result container gets new screen-sized params, while the search page keeps its
        // existing params with only the top margin changed.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(deviceWidth, deviceHeight);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSearchPage.getLayoutParams();
        if (isUp) {
        	layoutParams.topMargin = 0;
        	params.topMargin = 0;
		} else {
			layoutParams.topMargin = mSearchResultTopMargin;
        	params.topMargin = mSearchPageTopMargin;
		}
        mSearchPage.setLayoutParams(params);
        mResultLayout.setLayoutParams(layoutParams);
	}
	
	/**
	 * 设置搜索View的高度为正确高度
	 */
	@SuppressLint("NewApi")
	private void setSearchPageLayout(int topMargin, View view) {
        DisplayMetrics dm = WindowUtil.getMetrics(getContext());
        int deviceWidth = dm.widthPixels;
        int deviceHeight = dm.heightPixels;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(deviceWidth, deviceHeight);
       	layoutParams.topMargin = topMargin;
        view.setLayoutParams(layoutParams);
	}
	
	/**
	 * @return 隐藏时保存的拥有焦点的View
	 */
	public View getCurrentFocusedView() {
		return mFocusedView;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Logx.d(TAG, "onFocusChange(" + v + ", " + hasFocus + ")");
		
		// Any focus change on the field, the result layout or the ranking layout hides the title
		// toast view if it exists.
		View view = getRootView().findViewById(R.id.titletoast);
        if (null!=view) {
        	view.setVisibility(View.GONE);    
        }
        
		switch (v.getId()) {
		case R.id.search_edit:
			// Focus leaving the field for the results shows a 3000 ms hint toast.
			if (!hasFocus && mSearchResultLayout.hasFocus()) {
				ToastUtil.makeText(getContext(), StringManager.getText(getContext(), "search_toast_hint"), 3000).show();
            }
            // When the field regains focus with empty text, the title, the search page position
            // and the indicator are restored.
            if (hasFocus && mSearchEdit.hasFocus() && TextUtils.isEmpty(mSearchEdit.getText().toString())) {
				showTitle(true);
				showUpDownAnimation(mSearchPage, mSearchPageTopMargin);
				setHomeIndicatorShow(true);
           }
			break;

		default:
			break;
		}
	}

	@Override
	public void setOnHoverListener(OnHoverListener l) {
		// Forwarded so the ranking layout gets the same hover listener as this view.
		mRankingListTypeAndResultLayout.setOnHoverListener(l);
		super.setOnHoverListener(l);
	}
	
	/**
     * 设置首页指示器是否显示
     * 
     * @param show
     */
    private void setHomeIndicatorShow(boolean show) {
    	HomeIndicatorLayout indicator = (HomeIndicatorLayout) getRootView().findViewById(R.id.home_indicator);
        if (show) {
            indicator.show();
        } else {
            indicator.hide();
        }
    }

	@Override
	public void backToTitle(int type) {
		mSearchEdit.requestFocus();
	}

	/**
	 * 是否可以直接退出
	 */
	public boolean canBack() {
		// True only while the field holds focus, meaning no result or ranking item is focused.
		return mSearchEdit.hasFocus();
	}

	/**
	 * 获取排行榜布局
	 */
	public RankingListTypeAndResultLayout getRankingListView() {
		return mRankingListTypeAndResultLayout;
	}
	
	public void setSearchEdit(String key){
		// Null or whitespace-only keys are ignored; for example, "  " trims to length 0. Any other
		// key is set as the text, which starts a search through onTextChanged.
		if(null != key && key.trim().length()>0){
			mSearchEdit.setText(key);
		}
	}
	
}
