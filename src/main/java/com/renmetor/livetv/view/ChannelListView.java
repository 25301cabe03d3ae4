/*
 * Shows one category's channels from AChannelsManager in a ListView through ChannelListAdapter,
 * moves a shared FocusView over the selected row, and reports hovered and clicked channels to an
 * OnChannelChangedListener. Each selection change restarts a one-second message on a WeakHandler,
 * so only the row still selected after that second is reported as hovered. Up or down at either
 * end of the list asks ChannelMenu to switch category, and a TimeoutLocker swallows further
 * up/down keys for a short time after each move. setFocusView and setChannelMenu must be called
 * before the list gets keys or selections, since those paths use both without null checks.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.badoo.mobile.util.WeakHandler;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.lib.alibs.letv.ReportLogUtil;
import com.renmetor.lib.alibs.systemservice.WindowUtil;
import com.renmetor.livetv.adapter.ChannelListAdapter;
import com.altetro.alibs.debug.Logx;
import com.altetro.alibs.interaction.TimeoutLocker;
import com.altetro.live.category.CategoryManager;
import com.altetro.live.category.ChannelCategory;
import com.altetro.live.data.ChannelData;

import java.util.List;

/**
 * Acts as its own handler callback, key listener and item listeners, so every list event is routed
 * through this one object.
 */
public class ChannelListView extends FrameLayout implements Handler.Callback,View.OnKeyListener,AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener{
	private static String TAG = ChannelListView.class.getSimpleName();
	private ListView mChannelListView;
	private ChannelMenu mChannelMenu;
	private ChannelMenu.OnChannelChangedListener mChannelChangedListener;
	private ChannelListAdapter mChannelListAdapter;
	private AChannelsManager mChannelManager;
	private CategoryManager mCategoryManager;
	private LayoutAnimationController mController;
	private Animation mNoMoreUpAnim,mNoMoreDownAnim;
	private ImageView mNextIndicatorImage;
	private FocusView mFocusView;
	private TextView mCustomGuideView;
	/**
	 * Last row view passed to onItemSelected; handed to ChannelMenu.focusProgramlList as the
	 * anchor when the right key opens the programme list.
	 */
	private View mSelectedView;
	/**
	 * Raised whenever a delayed selection or focus update is posted and lowered when that runnable
	 * runs.
	 */
	private boolean mSmoothing = false;
	
	/**
	 * Milliseconds to wait before applying posted selection and focus updates, because
	 * ListView.getSelectedView() returns null while a scroll animation is still running.
	 */
	private final int MOVE_DURATION     = 200;
	private final int WHAT_UPDATE_CHANNEL_HOVER = 0X01;
	private int     mScreenHeight       = 0;
	private WeakHandler mHandler;
	/**
	 * Locked for 72 ms after a move inside the list and for 380 ms after a category switch;
	 * dispatchKeyEvent drops up/down keys while it is locked.
	 */
	private TimeoutLocker mLocker;

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case WHAT_UPDATE_CHANNEL_HOVER:
			if(msg.arg1 != -1){
				updateChannelHovered(msg.arg1);
			}
			break;
		}
		return false;
	}

	public ChannelListView(Context context) {
		this(context, null);
	}
	
	public ChannelListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChannelListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mHandler = new WeakHandler(this);
		mLocker = new TimeoutLocker();
		// Must run before initChannelListView, which looks up the inflated child views.
		inflate(context, R.layout.channel_list_layout, this);
		initChannelListView();
		mNextIndicatorImage = (ImageView) findViewById(R.id.next_indicator_image);
		
		mChannelManager = AChannelsManager.getInstance();
		mCategoryManager = CategoryManager.getInstance();
		DisplayMetrics dm = WindowUtil.getMetrics(getContext());
        mScreenHeight = dm.heightPixels;
		// The cast requires anim_layout to have a set at its root; with a 0.2 delay each row
		// starts its animation one fifth of the animation length after the row before it.
		AnimationSet as = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.anim_layout);
		mController = new LayoutAnimationController(as, 0.2f);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private void initChannelListView() {
		mCustomGuideView = (TextView)findViewById(R.id.custom_guide_view);
		mChannelListView = (ListView) findViewById(R.id.channel_list);
		mChannelListView.setOnItemSelectedListener(this);
		mChannelListView.setOnItemClickListener(this);
		mChannelListView.setOnKeyListener(this);
		// On focus loss the pending hover is cancelled and the listener gets null, so no hovered
		// channel stays reported for a list that no longer has focus.
		OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mChannelListAdapter.setListHasFocus(true);
				}else{
					mChannelListAdapter.setListHasFocus(false);
					mHandler.removeMessages(WHAT_UPDATE_CHANNEL_HOVER);
					if(mChannelChangedListener != null){
						mChannelChangedListener.onChannelHovered(null);
					}
				}
			}
		};
		mChannelListView.setOnFocusChangeListener(mOnFocusChangeListener);
	}

	public void setChannelMenu(ChannelMenu menu){
		this.mChannelMenu = menu;
	}

	public void setOnChannelChangedListener(ChannelMenu.OnChannelChangedListener l) {
		mChannelChangedListener = l;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Moves the focus frame first, then remembers the view for the right key and restarts the
		// hover countdown.
		updateFocus(view);
		mSelectedView = view;
		sendChannelHoverMessage(position);
	}

	/**
	 * Acts only when there is a view, the panel is shown and the list holds focus; the first time,
	 * the frame is switched to its channel-list style before it is anchored and made visible.
	 */
	private void updateFocus(View view) {
		if(view != null && this.isShown() && mChannelListView.hasFocus()){
			if(mFocusView.isShown()){
				mFocusView.setAnthorView(view);
			}else{
				mFocusView.showChannelListFocus();
				mFocusView.setAnthorView(view);
				mFocusView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void sendChannelHoverMessage(int position) {
		if(this.isShown()){
			// Removing the pending message first means fast scrolling reports only where the user
			// stops, e.g. selecting rows 3, 4 and 5 within one second yields a single hover for
			// row 5.
			mHandler.removeMessages(WHAT_UPDATE_CHANNEL_HOVER);
			Message message = new Message();
			message.what = WHAT_UPDATE_CHANNEL_HOVER;
			message.arg1 = position;
			mHandler.sendMessageDelayed(message, 1000);
		}
	}

	/**
	 * In categories "2" and "5" row 0 is an extra leading entry with no channel, so it reports
	 * null; every other row resolves through getItem, an exception there is logged and nothing is
	 * reported, and a channel with an empty ename reports null.
	 */
	private void updateChannelHovered(int position) {
		if(mChannelListAdapter != null && mChannelChangedListener != null){
			if("2".equals(categoryCode) || "5".equals(categoryCode)){
				if(position == 0){//自定义频道(列表西的第一个元素)没有节目单
					mChannelChangedListener.onChannelHovered(null);
				}else{
					ChannelData channel = null;
					try{
						channel = mChannelListAdapter.getItem(position);
					}catch(Exception e){
						Logx.d(TAG,"updateChannelHovered",e);
						return;
					}
					if (channel != null && !TextUtils.isEmpty(channel.getEname())) {
						mChannelChangedListener.onChannelHovered(channel.getEname());
					}else{
						mChannelChangedListener.onChannelHovered(null);
					}
				}
			}else {
				ChannelData channel = null;
				try{
					channel = mChannelListAdapter.getItem(position);
				}catch(Exception e){
					Logx.d(TAG,"updateChannelHovered",e);
					return;
				}
				if (channel != null && !TextUtils.isEmpty(channel.getEname())) {
					mChannelChangedListener.onChannelHovered(channel.getEname());
				}else{
					mChannelChangedListener.onChannelHovered(null);
				}
			}
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Category "2" and "5" open their management views from row 0 by setting a ChannelMenu flag
	 * and calling the listener; other rows, and category "1", select the channel by ename; any
	 * other category only selects rows below getCount.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mChannelListAdapter != null && mChannelChangedListener != null){
			if("2".equals(categoryCode)){//特殊处理收藏频道
				if(position == 0){
					mChannelMenu.setShowFavoriteView(true);
					mChannelChangedListener.onShowCollectionMangeView();
				}else if(position <= mChannelListAdapter.getCount()){
					ChannelData channel = mChannelListAdapter.getItem(position);
					if (channel != null && !TextUtils.isEmpty(channel.getEname())) {
						mChannelChangedListener.onChannelSelected(channel.getEname());
						// Logged under "tvaction" with the channel id, e.g.
						// "action=chanFavoriteClick&chid=42" for a channel whose id is 42.
						String msg = "action=chanFavoriteClick&chid=" + channel.getId();
						ReportLogUtil.getInstance(getContext()).reportMsg(
								"tvaction", msg);
					}else{
						// An empty ename is still reported, as an empty string rather than null.
						mChannelChangedListener.onChannelSelected("");
					}
				}
			}else if("5".equals(categoryCode)){//特殊处理自定义频道
				if(position == 0){
					mChannelMenu.setShowCustomView(true);
					mChannelChangedListener.onShowCustomMangeView();
				}else if(position <= mChannelListAdapter.getCount()){
					ChannelData channel = mChannelListAdapter.getItem(position);
					if (channel != null && !TextUtils.isEmpty(channel.getEname())) {
						mChannelChangedListener.onChannelSelected(channel.getEname());
					}else{
						mChannelChangedListener.onChannelSelected("");
					}
					
				}
				
			}else if("1".equals(categoryCode)){//特殊处理历史记录
				ChannelData channel = mChannelListAdapter.getItem(position);
				if (channel != null && !TextUtils.isEmpty(channel.getEname())) {
					mChannelChangedListener.onChannelSelected(channel.getEname());
					String msg = "action=historyChanClick&chid=" + channel.getId();
					ReportLogUtil.getInstance(getContext()).reportMsg(
							"tvaction", msg);
				}else{
					mChannelChangedListener.onChannelSelected("");
				}
			}else{
				if(position < mChannelListAdapter.getCount()){
					ChannelData channel = mChannelListAdapter.getItem(position);
					if (channel != null && !TextUtils.isEmpty(channel.getEname())) {
						mChannelChangedListener.onChannelSelected(channel.getEname());
					}else{
						mChannelChangedListener.onChannelSelected("");
					}
				}
			}
		}
	}

	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		// While the panel is hidden keys pass through without throttling.
		if (!isShown()) {
            return super.dispatchKeyEvent(event);
        }
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Consuming up/down here while locked stops them from ever reaching the list,
				// which throttles held or repeated keys.
				if(mLocker.isLocked()){
					return true;
				}
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Set only by updateChannelList; decides the extra-row handling in hover, click, right-key and
	 * selection code.
	 */
	private String categoryCode;
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key events from the list are handled here; events from other views fall through to
		// the final return.
		if (v == mChannelListView) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Logx.d(TAG, "onKeyDown(" + keyCode + ", " + event + ")");
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					if(onKeyDownUpKey()){
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if(onKeyDownEventDownKey()){
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// Left always leaves the channel list for the category list.
					mChannelMenu.focusCategoryList();
					return true;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if(mChannelListView != null){
						// Right opens the programme list for the selected channel, except in
						// category "5" and on row 0 of category "2"; the key is consumed even when
						// nothing opens.
						if (mChannelListView.getSelectedItemPosition() >= 0 && !"5".equals(categoryCode)){
							//自定义频道没有节目单
							if(!"2".equals(categoryCode)
									|| mChannelListView.getSelectedItemPosition() > 0){
								ChannelData channel = mChannelListAdapter.getItem(mChannelListView.getSelectedItemPosition());
								mChannelMenu.focusProgramlList(channel,mSelectedView);
							}
						}
					}
					return true;
				}
			}
		}
		// Consumes the key whenever the focus frame reports it cannot move, holding back the
		// list's own navigation until the frame is free.
		return !mFocusView.canMove();
	}

	/**
	 * Returns false when not on the last row so the ListView moves on its own after a 72 ms lock;
	 * on the last row it either bounces or switches to the next category, and always consumes the
	 * key.
	 */
	private boolean onKeyDownEventDownKey() {
		updateFocusAnimStatus(false);
		// The bounce happens when the category index is the last or second to last, unless it is
		// second to last and list "5" is not empty; e.g. with 6 categories, index 5 bounces, index
		// 4 bounces only while list "5" is empty, and index 3 moves on.
		if (mChannelListView.getSelectedItemPosition() == mChannelListView.getCount() - 1) {
			//两种情况 1.最后一个是历史    2.最后一个是普通频道
			if (mCategoryManager.getCurrentIndex() >= mCategoryManager.getCategoryList().size() - 2
					&& !(mCategoryManager.getCurrentIndex() == mCategoryManager.getCategoryList().size() - 2 && mChannelManager.getChannelList("5").size()>0)) {
				if (mNoMoreDownAnim == null) {
					mNoMoreDownAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_no_more_down);
				}
				// The same animation runs on the list, the frame and, if visible, the indicator so
				// all three move together.
				mChannelListView.startAnimation(mNoMoreDownAnim);
				mFocusView.startAnimation(mNoMoreDownAnim);
				if (mNextIndicatorImage.isShown()) {
					mNextIndicatorImage.startAnimation(mNoMoreDownAnim);
				}
			}else{
			mChannelMenu.setSelectedNextCategory();
			playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN);
			mLocker.lock(380);
			}
		}else{
			mLocker.lock(72);
			return false;
		}
		return true;
	}

	/**
	 * At row 0 it moves to the previous category unless the category index is already 0, in which
	 * case it bounces; on other rows it lets the list move after a 72 ms lock.
	 */
	private boolean onKeyDownUpKey() {
		updateFocusAnimStatus(true);
		if (mChannelListView.getSelectedItemPosition() == 0) {
			if (mCategoryManager.getCurrentIndex() > 0) {
				mChannelMenu.setSelectedPreviousCategory();
				playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
				mLocker.lock(380);
			}else{
				if (mNoMoreUpAnim == null) {
					mNoMoreUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_no_more_up);
				}
				mChannelListView.startAnimation(mNoMoreUpAnim);
				mFocusView.startAnimation(mNoMoreUpAnim);
				if (mNextIndicatorImage.isShown()) {
					mNextIndicatorImage.startAnimation(mNoMoreUpAnim);
				}
			}
		}else{
			mLocker.lock(72);
			return false;
		}
		return true;
	}

	/**
	 * When the manager returns no list the adapter is left as it was, but categoryCode is still
	 * replaced and the guide view is still updated.
	 */
	public void updateChannelList(String categoryCode) {
		Logx.d(TAG, "updateChannelList(" + ChannelCategory.categoryMap.get(categoryCode) + ")");
		this.categoryCode = categoryCode;
		AChannelsManager cm = mChannelManager;
		List<ChannelData> channelList = cm.getChannelList(categoryCode);
		if (channelList != null) {
			// The adapter is created on the first call; later calls swap its data in place,
			// raising mSmoothing for 20 * 17 = 340 ms.
			if(mChannelListAdapter == null){
				mChannelListAdapter = new ChannelListAdapter(getContext(),channelList, cm.getCurrentChannel(),categoryCode);
				mChannelListView.setAdapter(mChannelListAdapter);
			}else{
				mChannelListAdapter.updateData(cm.getCurrentChannel(),categoryCode,channelList);
				if(!mSmoothing){
					mSmoothing = true;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mSmoothing = false;
						}
					}, 20 * 17);
				}
			}
		}
		updateCustomUI();
	}

	/**
	 * The guide text shows only when category "5" is current and its list is null or empty.
	 */
	private void updateCustomUI() {
		List<ChannelData> channelList = mChannelManager.getChannelList("5");
		if(categoryCode.equals("5")
				&& (channelList == null || channelList.size() == 0)){
			mCustomGuideView.setVisibility(VISIBLE);
		}else{
			mCustomGuideView.setVisibility(GONE);
		}
	}

	/**
	 * Finds the playing channel in this category, falls back to 0 when it is absent, and in "2" or
	 * "5" adds one for the leading row, e.g. index 3 becomes row 4.
	 */
	private void setSelectedCurrentChannel() {
		if(mChannelListAdapter != null){
			int index = mChannelManager.getIndexOfChannel(mChannelManager.getEname(),categoryCode);
			if(index < 0){//当前频道不在当前列表中，选中首个
				index = 0;
			}
			//考虑自定义收藏频道这种特殊情况，前面多一个元素
			final int position = (!"2".equals(categoryCode) && !"5".equals(categoryCode)) ? index : index + 1;
			mSmoothing = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mSmoothing = false;
					setSelection(position);
				}
			}, MOVE_DURATION);
			// Sent for the row selected now; the delayed setSelection reaches onItemSelected again
			// and the handler keeps only the latest hover.
			sendChannelHoverMessage(mChannelListView.getSelectedItemPosition());
		}else{
			mFocusView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides the frame first; it reappears through onItemSelected and updateFocus once the delayed
	 * selection is applied.
	 */
	public void setSelectLastChannel(){
		if(mChannelListAdapter != null && mChannelListAdapter.getCount() > 0){
			resetFocus();
			mSmoothing = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mSmoothing = false;
					setSelection(mChannelListAdapter.getCount()-1);
				}
			}, MOVE_DURATION);
		}
	}
	
	public void setSelectFirstChannel(){
		if(mChannelListAdapter != null && mChannelListAdapter.getCount() > 0){
			resetFocus();
			mSmoothing = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mSmoothing = false;
					setSelection(0);
				}
			}, MOVE_DURATION);
		}
	}
	
	/**
	 * ListView reports no selection event when the position does not change, so onItemSelected is
	 * called directly to refresh the frame and the hover.
	 */
	private void setSelection(int position){
		int selectedPosition = mChannelListView.getSelectedItemPosition();
		if(selectedPosition == position){
			onItemSelected(mChannelListView, mChannelListView.getSelectedView(), position, 0);
		}else{
			mChannelListView.setSelection(position);
		}
	}
	
	private void resetFocus(){
		mFocusView.setVisibility(View.GONE);
	}
	
	/**
	 * Keeps the selected row at its current height on screen instead of scrolling it to the top;
	 * an empty list just hides the frame, and preview set to false centres on the playing channel.
	 */
	public void setSelectionWithoutJumpToTop(boolean preview) {
		if(mChannelListView.getCount() == 0){
			mFocusView.setVisibility(View.GONE);
			mSmoothing = false;
			return;
		}
		if (!preview) {//直接回到当前播放的频道使用居中动画
			mSmoothing = false;//取消可能存在的平滑动画，防止与居中动画一起
			setSelectedCurrentChannel();
			return;
		}
		int firstPosition = mChannelListView.getFirstVisiblePosition();
		int selectPosition = mChannelListView.getSelectedItemPosition();
		int relativePosition = selectPosition - firstPosition;
		// A negative offset means nothing is selected or the row lies above the first visible one,
		// so nothing is moved.
		if(relativePosition <= -1){
			mSmoothing = false;
			return;
		}
		//在鼠标hover一个元素后跳到该频道，由于居中有距离时较大，会去掉focus,元素从靠上位置突然跳到中间，
		//之后恢复focus又从中间滑动到当前元素所在位置，显示不协调
		//发现在鼠标hover位置开启居中动画，居中会滑动到中间，效果协调点
		View selectedView = mChannelListView.getChildAt(relativePosition);
		int top = mChannelListView.getTop();
		if(selectedView != null){
			top = selectedView.getTop();
		}else{
			int itemHeight = getContext().getResources().getDimensionPixelOffset(
                    R.dimen.live_item_height);
			// Without a child view the offset is estimated from the row height, e.g. relative row
			// 3 with 80 px rows gives 240.
			top = relativePosition * itemHeight;
		}
		mChannelListView.setSelectionFromTop(firstPosition + relativePosition, top);
		sendChannelHoverMessage(selectPosition);
		//需要延机，执行动画过程中更新 ListView.getSelectedView()返回为null
		mSmoothing = true;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSmoothing = false;
				updateFocus(mChannelListView.getSelectedView());
			}
		}, MOVE_DURATION);
	}
	
	private void updateFocusAnimStatus(boolean isUp) {
		View view = mChannelListView.getSelectedView();
		if (view != null) {
			int height = view.getHeight();
			if (isUp) {
				int top = view.getTop();
				int relative = top - height;
			}else{
				Rect r = new Rect();
                view.getGlobalVisibleRect(r);
                int bt = r.top + height;
				int leftSpace = mScreenHeight - bt;
			}
		}
	}
	
    /**
     * A null type does nothing; changed with the current category only re-anchors the frame after
     * the delay; changed with another category jumps to row 0 and reloads; not changed reloads,
     * plays the layout animation, focuses the list and selects the playing channel.
     */
    public void show(String type,boolean cheanged) {
    	Logx.d(TAG, "show(" + ChannelCategory.categoryMap.get(type) + ", " + cheanged + ")");
        if (type != null) {
            show();
            if(cheanged && type.equals(categoryCode)){
            	mSmoothing = true;
            	mHandler.postDelayed(new Runnable() {
        			@Override
        			public void run() {
        				mSmoothing = false;
        				updateFocus(mChannelListView.getSelectedView());
        			}
        		}, MOVE_DURATION);
            }else if(cheanged){
            	mChannelListView.setSelection(0);
            	if (type.equals(categoryCode)) {
            		//列表无变化，主要是更新当前播放动画状态
            		if(mChannelListAdapter == null){
            			updateChannelList(type);
            		}else{
            			mChannelListAdapter.updateCurrentChannel();
            		}
                } else {
                	updateChannelList(type);
                	
                }
            	updateCustomUI();
            }else{
            	updateChannelList(type);
            	mChannelListView.setLayoutAnimation(mController);
            	mChannelListView.requestFocus();
            	setSelectedCurrentChannel();
            }
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
    
    /**
     * Holds the shared focus frame that selection, key and show paths move and hide.
     */
    public void setFocusView(FocusView fv){
    	mFocusView = fv;
    }
}
