/*
 * Overlay menu for live TV that coordinates three lists: categories, the channels of the chosen
 * category, and the programs of one channel. show() picks the category code to open with from the
 * current channel and the category manager's current code, fills the category and channel lists,
 * focuses the channel list and reports an action log. hide() notifies the listener and hides every
 * part. The focus methods switch which column is active, and showProgramListView widens or narrows
 * a background frame that belongs to the root view. That frame and the shared FocusView are looked
 * up only on attach, so show, hide and setVisibility rely on the menu being attached first.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renmetor.launcher.util.ProductUtil;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.lib.alibs.letv.ReportLogUtil;
import com.renmetor.lib.entity.ActionReportInfo;
import com.renmetor.livetv.R;
import com.altetro.alibs.debug.Logx;
import com.altetro.live.FavoriteManager;
import com.altetro.live.category.CategoryManager;
import com.altetro.live.data.ChannelData;

public class ChannelMenu extends RelativeLayout {
	public static String TAG = ChannelMenu.class.getSimpleName();

	private CategoryListView mCategoryListView;
	private ChannelListView mChannelListView;
	private MenuProgramListView mProgramListView;

	private CategoryManager mCategoryManager;
	private FavoriteManager mFavoriteManager;
	private AChannelsManager mChannelManager;
	private SplitFocusTipView mSplitFocusTipView;
	private SplitFocusTipView mSplitFocusTipView2;
	private ReportLogUtil mReportLogUtil;
	private LinearLayout mRightProgramListTipView;

	private OnChannelChangedListener mChannelChangeListener;

	/**
	 * Background frame in the root view, not in this layout; its width switches between two
	 * dimensions and its visibility follows this menu's. It stays null until onAttachedToWindow
	 * runs.
	 */
	private FrameLayout mChannelBG;
	private FocusView mFocusView;
	/**
	 * Read once in init; when true, hide() plays a slide-to-left animation.
	 */
	private boolean mShowLeftSlip;
	/**
	 * One-shot flags set by callers before show(); show() reads and resets them, so each affects
	 * only the next opening.
	 */
	private boolean showFavoriteView = false;
	private boolean showCustomView = false;

	public ChannelMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Children must be inflated before init(), which looks them up by id.
		inflate(context, R.layout.channel_menu, this);
		init();
	}

	public ChannelMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChannelMenu(Context context) {
		this(context, null);
	}

	private void init() {
		mShowLeftSlip = ProductUtil.showLeftSlip(getContext()
				.getApplicationContext());
		mReportLogUtil = ReportLogUtil.getInstance(getContext()
				.getApplicationContext());
		mChannelManager = AChannelsManager.getInstance();
		mCategoryManager = CategoryManager.getInstance();
		mFavoriteManager = FavoriteManager.getInstance();
		mSplitFocusTipView = (SplitFocusTipView) findViewById(R.id.iv_split_line);
		mSplitFocusTipView2 = (SplitFocusTipView) findViewById(R.id.iv_split_line_2);
		mRightProgramListTipView=(LinearLayout) findViewById(R.id.right_tip_layout);
		mCategoryListView = (CategoryListView) findViewById(R.id.category_lv);
		mCategoryListView.setChannelMenu(this);
		// The view with id program_lv is used as the channel list, and channel_lv as the program
		// list.
		mChannelListView = (ChannelListView) findViewById(R.id.program_lv);
		mChannelListView.setChannelMenu(this);
		mProgramListView = (MenuProgramListView) findViewById(R.id.channel_lv);
		mProgramListView.setChannelMenu(this);
	}

	public void setOnChannelChangedListener(OnChannelChangedListener changeListener) {
		mChannelChangeListener = changeListener;
		// Stored here for onChannelDismiss in hide(), and also handed to the channel list.
		mChannelListView.setOnChannelChangedListener(changeListener);
	}
	
	public void setSelectedPreviousCategory(){
		// The channel list moves to its last channel only when the category list reports the move
		// succeeded.
		boolean success = mCategoryListView.setPreviousSelection();
		if(success){
			mChannelListView.setSelectLastChannel();
		}
	}

	public void setSelectedNextCategory(){
		// On success the channel list starts at the first channel of the newly selected category.
		boolean success = mCategoryListView.setNextSelection();
		if(success){
			mChannelListView.setSelectFirstChannel();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Both views are looked up from the root view because they sit outside this layout.
		mChannelBG = (FrameLayout) getRootView().findViewById(R.id.channel_bg);
		mFocusView = (FocusView) getRootView().findViewById(R.id.focus);
		mCategoryListView.setFocusView(mFocusView);
		mChannelListView.setFocusView(mFocusView);
		mProgramListView.setFocusView(mFocusView);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Keeps the shared background in step with the menu; mChannelBG is set only after attach.
		mChannelBG.setVisibility(visibility);
	}
	
	public void bindControlView(LiveTvView liveTvView) {
		mProgramListView.bindControlView(liveTvView);
	}

	public void setShowFavoriteView(boolean value){
		showFavoriteView = value;
	}
	
	public void setShowCustomView(boolean value){
		showCustomView = value;
	}
	
	public void show() {
		// isShown is false if this view or any ancestor is not visible, so a menu already on
		// screen is left alone.
		if (!this.isShown()){
			setVisibility(View.VISIBLE);
			// Default choice: the category the current channel belongs to.
			String code =CategoryManager.getInstance().getCategory(mChannelManager.getCurrentChannel());
			String currentCode = mCategoryManager.getCurrentCode();
			// For codes "1" and "2", the current code is kept if the favorite flag was set (the
			// flag is then cleared) or if the current channel exists in that category; otherwise
			// the channel's own category opens without updating the manager.
			if("1".equals(currentCode) || "2".equals(currentCode)){
				if(showFavoriteView){
					setShowFavoriteView(false);
					code = currentCode;
				}else{
					ChannelData channel = mChannelManager.getCurrentChannel();
					if(mChannelManager.isExist(currentCode, channel)){
						code = currentCode;
					}
				}
			}else if( "5".equals(currentCode)){
				// For code "5" the current code is always kept; the custom flag is only reset.
				if(showCustomView){
					setShowCustomView(false);
				}
				code = currentCode;
			}else{
				// Any other code is overwritten, e.g. a current code of "3" with a channel in
				// category "7" opens "7" and stores it.
				mCategoryManager.setCurrentCode(code);
			}

			mCategoryListView.show(code);
			mSplitFocusTipView.show();

			// Focus goes to the channel list before it is filled; collapsing the program column
			// then resets the background width and the right tip.
			mChannelListView.requestFocus();
			mChannelListView.show(code, false);
			showProgramListView(false);
			
			// Reports action code "15" with the channel manager's current index.
			ActionReportInfo log = mReportLogUtil.createActionReportInfo("15", -1, -1, mChannelManager.getIndex());
			mReportLogUtil.reportActionLog(log);
		}
	}

	public void hide(){
		if(getVisibility() == View.VISIBLE){
			if (mShowLeftSlip) {
				// The animation starts before the children are hidden and the view is set to GONE.
				Animation animation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.hide_slide_to_left);
				this.startAnimation(animation);
			}
			// The listener is told before anything is hidden.
			if(mChannelChangeListener != null){
				mChannelChangeListener.onChannelDismiss();
			}
			mFocusView.setVisibility(View.GONE);
			mFocusView.clearFocus();
			mCategoryListView.hide();
			mChannelListView.hide();
			mSplitFocusTipView.hide();
			mSplitFocusTipView2.hide();
			mRightProgramListTipView.setVisibility(View.GONE);
			mProgramListView.hide();
			setVisibility(View.GONE);
		}
	}

	public void refreshChannelList(String category) {
		mChannelListView.updateChannelList(category);
	}

	// update channel layout when selected category
	void onCategorySelected(String category) {
		if (category != null) {
			if (!category.equals(mCategoryManager.getCurrentCode())) {
				mChannelListView.show(category, true);
				showRightProgramListTipView(category);
			}
		}
		if (!mSplitFocusTipView.isShown()) {
			mSplitFocusTipView.showFocusTip();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Logs and returns false, so no key is consumed here.
		Logx.d(TAG, "onKeyDown(" + keyCode + ", " + event + ")");
		return false;
	}

	public void focusCategoryList() {
		// Collapses the program column and shows both lists before moving focus to categories.
		showProgramListView(false);
		mChannelListView.show();
		mCategoryListView.show();
		mCategoryListView.requestFocus();
	}

	public void focusChannelList() {
		// Uses getVisibility, so only this view's own state is checked; the focus frame is hidden
		// while focus returns to the channel list.
		if(getVisibility() == VISIBLE){
			showProgramListView(false);
			mFocusView.setVisibility(View.GONE);
			mChannelListView.show();
			mChannelListView.requestFocus();
			mChannelListView.setSelectionWithoutJumpToTop(true);
		}
	}

	public void focusProgramlList(ChannelData ch, View view) {
		if(getVisibility() == VISIBLE){
			mFocusView.setVisibility(View.GONE);
			// The second split line is anchored to the given view and the program list is filled
			// with the channel before the column widens.
			mSplitFocusTipView2.setSplitView(view);
			mProgramListView.setChannelData(ch);
			showProgramListView(true);
		}
	}

	private void showProgramListView(boolean show) {
		// Assumes the background sits in a FrameLayout; the existing params are changed and set
		// again so the new width is laid out.
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mChannelBG.getLayoutParams();
		if (show) {
			// Wide width while programs show, and the right tip is hidden.
			p.width = getResources().getDimensionPixelSize(R.dimen.channel_menu_width_2);
			mRightProgramListTipView.setVisibility(View.GONE);
			mSplitFocusTipView2.show();
			mProgramListView.show();
		} else {
			// Narrow width, and the tip visibility is recomputed for the manager's current
			// category.
			p.width = getResources().getDimensionPixelSize(R.dimen.channel_menu_width_1);
			showRightProgramListTipView(mCategoryManager.getCurrentCode());
			mSplitFocusTipView2.hide();
			mProgramListView.hide();
		}
		mChannelBG.setLayoutParams(p);
	}
	
	private void showRightProgramListTipView(String categoryCode){
		// Tip rules: hidden for "5"; for "2", shown only when the favorite list is non-null and
		// non-empty; shown for any other code.
		if("5".equals(categoryCode)){
			mRightProgramListTipView.setVisibility(View.GONE);
		}else if("2".equals(categoryCode)){
			if(mFavoriteManager.getFavoriteList() == null || mFavoriteManager.getFavoriteList().size() <= 0){
				mRightProgramListTipView.setVisibility(View.GONE);
			}else{
				mRightProgramListTipView.setVisibility(View.VISIBLE);
			}
		}else{
			if(mRightProgramListTipView.getVisibility() != View.VISIBLE){
				mRightProgramListTipView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only onChannelDismiss is called in this class; the same listener is also given to the
	 * channel list.
	 */
	public interface OnChannelChangedListener {
		public void onChannelHovered(String channelEname);
		public void onChannelSelected(String channelEname);
		public void onChannelDismiss();
		public void onShowCustomMangeView();
		public void onShowCollectionMangeView();
	}
}
