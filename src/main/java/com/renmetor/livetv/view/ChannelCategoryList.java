/*
 * Shows the categories from ChannelCategoryManager as a vertical list and keeps three things in
 * step with the selected row: the shared FocusView frame, the SplitFocusTipView line and the
 * ChannelMenu's channel list. show creates the adapter, sets the initial selection and plays the
 * entry animation. setChannelMenu and setFocusView must be called before selections or key presses
 * reach the listeners. Selecting a new category reports its code to the ChannelMenu and stores it
 * in the manager. setPreviousSelection and setNextSelection move one row through
 * setSelectionWithoutJump, which scrolls by at most one row, and onKey consumes moves past either
 * end.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.launcher.model.ChannelCategory;
import com.renmetor.launcher.util.LetvLog;
import com.renmetor.launcher.widget.FocusView;

import java.util.List;

public class ChannelCategoryList extends ListView implements View.OnKeyListener {
	private static final String TAG = "ChannelCategoryList";
	Context mContext;
	CategoryAdapter mAdapter;
	List<ChannelCategory> mCategories;
	ChannelMenu mChannelMenu;
	ChannelCategoryManager mCategoryManager;
	/**
	 * Index of the category marked as current; it drives the row colors while the list has no
	 * focus.
	 */
	int mCurrentCategoryIndex;
	FocusView mFocusView;
	SplitFocusTipView mTipView;
	/**
	 * mHasFocus mirrors this view's focus and decides the row colors and whether the focus frame
	 * follows the selection; mIsShow makes the selection listener ignore selections while the list
	 * is hidden.
	 */
	boolean mHasFocus;
	boolean mIsShow;

	private Animation mNoMoreUpAnim;
	private Animation mNoMoreDownAnim;
	private final int MOVE_DURATION = 200;

	public ChannelCategoryList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	public ChannelCategoryList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public ChannelCategoryList(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	private void initView() {
		mCategoryManager = ChannelCategoryManager.getInstance(mContext);
		// The index and the list are read once at construction; show reloads the list only if it
		// is empty.
		mCurrentCategoryIndex = ChannelCategoryManager.getInstance(mContext)
				.getCurrentCategoryIndex();
		mCategories = mCategoryManager.getCategoryList();
		setOnKeyListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The tip view is looked up from the root, so the list must sit in a hierarchy that
		// contains R.id.split_focus_tip.
		mTipView = (SplitFocusTipView) getRootView().findViewById(
				R.id.split_focus_tip);
		setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (view != null && mIsShow) {
					// 让FocusView 跟着移动
					if (mHasFocus) {
						mFocusView.showChannelCategoryFocus();
						if (mFocusView.isShown()) {
							mFocusView.setAnthorView(view);
						} else {
							mFocusView.setAnthorView(view);
							mFocusView.setVisibility(View.VISIBLE);
						}

					}

					// 就把分割线放在选中的下方
					mTipView.setSplitView(view);

					ChannelCategory category = (ChannelCategory) mAdapter.getItem(position);
					// Reselecting the manager's current category, or one without a code, stops
					// here so the ChannelMenu is not notified again; only a different code is
					// passed on and saved as current.
					if (category == null || category.code == null
							|| category.code.equals(mCategoryManager
									.getCurrentCategoryCode())) {
						return;
					}
					// 选中不同频道 ,相应的列表会发生变化
					mChannelMenu.onCategorySelected(category.code);
					mCurrentCategoryIndex = position;
					mCategoryManager.setCurrentCategoryCode(category.code);
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Clicks act only in touch mode, because with keys the selection listener already
				// handles the move; a change made here also refreshes the adapter so the row
				// colors follow mCurrentCategoryIndex.
				if (isInTouchMode()) {
					// 让FocusView 跟着移动
					if (mHasFocus) {
						mFocusView.showChannelCategoryFocus();
						if (mFocusView.isShown()) {
							mFocusView.setAnthorView(view);
						} else {
							mFocusView.setAnthorView(view);
							mFocusView.setVisibility(View.VISIBLE);
						}

					}

					// 就把分割线放在选中的下方
					mTipView.setSplitView(view);

					ChannelCategory category = (ChannelCategory) mAdapter.getItem(position);
					if (category == null || category.code == null
							|| category.code.equals(mCategoryManager
									.getCurrentCategoryCode())) {
						return;
					}
					// 选中不同频道 ,相应的列表会发生变化
					mChannelMenu.onCategorySelected(category.code);
					mCurrentCategoryIndex = position;
					mCategoryManager.setCurrentCategoryCode(category.code);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}

			}

		});
	}

	public void notifyDataSetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setChannelMenu(ChannelMenu menu) {
		mChannelMenu = menu;
	}

	/**
	 * A null or empty list is ignored, and the previous categories are kept.
	 */
	public void setCategories(List<ChannelCategory> lists) {
		if (lists != null && lists.size() > 0) {
			mCategories = lists;
		}

	}

	/**
	 * Select the previous item in the list.
	 * 
	 * @return whether selection was moved to the previous item
	 */
	public boolean setPreviousSelection() {
		// Lowers the stored index and scrolls by -1 from the manager's current index; at the first
		// row it changes nothing and returns false.
		if (mCurrentCategoryIndex > 0) {
			mCurrentCategoryIndex = Math.max(--mCurrentCategoryIndex, 0);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			setSelectionWithoutJump(-1);
			return true;
		}
		return false;
	}

	/**
	 * Select the next item in the list.
	 * 
	 * @return whether selection was moved to the next item
	 */
	public boolean setNextSelection() {
		// At the last row nothing changes and false is returned; otherwise the index rises by one
		// and the list scrolls with inc 1.
		if (mCurrentCategoryIndex >= mCategories.size() - 1) {
			return false;
		} else {
			mCurrentCategoryIndex = Math.min(++mCurrentCategoryIndex,
					mCategories.size() - 1);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			setSelectionWithoutJump(1);
			return true;
		}
	}

	public void show(String categoryCode) {
		// mIsShow is set first so that the selection made below can reach the selection listener.
		mIsShow = true;
		// Only an empty list is reloaded from the manager; if it is still empty, the method
		// returns before the view is made visible and before any adapter is created.
		if (mCategories != null && mCategories.size() <= 0) {
			mCategories = mCategoryManager.getCategoryList();
			if (mCategories == null || mCategories.size() <= 0) {
				// 出现这种情况，就需要开发看看categoryList为什么不能正常获取呢
				LetvLog.d(TAG, "show but mCategories == null");
				return;
			}
		}

		setVisibility(View.VISIBLE);
		int nextCategoryIndex = mCategoryManager
				.getCategoryIndexByCode(categoryCode);

		// The first show builds and attaches the adapter and requests focus even in touch mode;
		// later shows reuse the adapter and notify the ChannelMenu directly, even when the code
		// equals the manager's current one, which the selection listener would skip.
		if (mAdapter == null) {
			mCurrentCategoryIndex = nextCategoryIndex;
			mAdapter = new CategoryAdapter(categoryCode);
			setAdapter(mAdapter);

			requestFocusFromTouch();
			setSelection(nextCategoryIndex);
		} else {
			setSelection(nextCategoryIndex);
			mCurrentCategoryIndex = nextCategoryIndex;
			mAdapter.notifyDataSetChanged();
			mChannelMenu.onCategorySelected(categoryCode);
		}

		// The entry animation is loaded once and replayed on every show.
		if (inAnim == null) {
			inAnim = AnimationUtils.loadAnimation(mContext, R.anim.left_in);
		}

		startAnimation(inAnim);
	}

	public void hide() {
		setVisibility(View.GONE);
		mIsShow = false;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		// Gaining focus realigns the selection with the manager's current index without moving it
		// (inc 0), and the refresh switches every row between focused and unfocused colors.
		if (gainFocus) {
			mHasFocus = true;
			setSelectionWithoutJump(0);
		} else {
			mHasFocus = false;
		}

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Moves the selection inc rows from the manager's current index (not from
	 * mCurrentCategoryIndex), clamped to the list, and keeps it on screen. If the target row is
	 * visible, it is placed one row higher when it touches the bottom padding, one row lower when
	 * it is at the top, or else at its current top. For example, with current 4, first visible 2
	 * and inc 1, child 3 is row 5, and if its bottom reaches the list bottom, row 5 goes one row
	 * height above its top.
	 */
	public void setSelectionWithoutJump(int inc) {
		if (mCategories != null && mCategories.size() > 0) {
			int selection = mCategoryManager.getCurrentCategoryIndex();
			if (selection >= 0) {
				// A stored index past the end falls back to the first row.
				selection = selection >= mCategories.size() ? 0 : selection;
				// positions before the selection is moved
				int firstVisible = getFirstVisiblePosition();
				int selectedPosition = getSelectedItemPosition();
				int childSelection = selection - firstVisible;
				if (inc > 0) {
					childSelection = Math.min(childSelection + inc,
							mCategories.size() - 1);
				} else if (inc < 0) {
					childSelection = Math.max(childSelection + inc, 0);
				}
				View targetChild = getChildAt(childSelection);
				if (targetChild != null) {
					int top = targetChild.getTop();
					int itemHeight = targetChild.getHeight();
					int bottom = targetChild.getBottom();
					int listBottom = getHeight() - getPaddingBottom();
					int listTop = getPaddingTop();
					selection = Math.max(0, Math.min(selection + inc,
							mCategories.size() - 1));
					if (bottom >= listBottom) {
						setSelectionFromTop(selection, top - itemHeight);
					} else if (top <= listTop) {
						setSelectionFromTop(selection, top + itemHeight);
					} else {
						setSelectionFromTop(selection, top);
					}
				} else {
					setSelection(Math.max(0, Math.min(selection + inc,
							mCategories.size() - 1)));
				}
				// The focus frame is anchored to the child of the position that was selected
				// before the move, and only while the list has focus and the ChannelMenu's
				// focusOnCategory is set.
				childSelection = selectedPosition - firstVisible;
				if (mHasFocus && mChannelMenu.focusOnCategory) {
					mFocusView.showChannelCategoryFocus();
					if (mFocusView.isShown()) {
						mFocusView.setAnthorView(getChildAt(childSelection));
					} else {
						mFocusView.setAnthorView(getChildAt(childSelection));
						mFocusView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Rows read mCategories live, so setCategories or a reload in show takes effect at the next
	 * refresh.
	 */
	class CategoryAdapter extends BaseAdapter {
		public String categoryCode;
		
		public CategoryAdapter(String code) {
			categoryCode = code;
		}

		class ViewHolder {
			TextView name;
		}

		public int getCount() {
			return mCategories.size();
		}

		public Object getItem(int position) {
			return mCategories.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_category_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ChannelCategory category = (ChannelCategory) mCategories
					.get(position);
			holder.name.setText(category.name);
			// With focus, every row uses the state-list color so the selected row styles itself;
			// without focus, the current category keeps a fixed highlight and the other rows use
			// the unfocused state list.
			if(mHasFocus){
				holder.name.setTextColor(mContext.getResources().getColorStateList(R.color.color_channel_item_textcolor));
			}else{
				if(mCurrentCategoryIndex==position){
					holder.name.setTextColor(mContext.getResources().getColor(R.color.color_tv_channel_cursor_background));
				}else{
					holder.name.setTextColor(mContext.getResources().getColorStateList(R.color.color_channel_item_textcolor_unfocus));
				}
			}
			return convertView;
		}

	}

	public void setFocusView(FocusView view) {
		mFocusView = view;
	}

	Animation inAnim = null;

	interface SelectedItemChangeListener {
		void onCategoryItemSelected(int position);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down is examined. Up at the first row and down at the last are consumed, and
		// the same lazily loaded animation plays on the list and on the focus frame; every other
		// key returns false so the ListView handles it. mAdapter must already exist from show
		// before a down key arrives.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				if (getSelectedItemPosition() == 0) {// 第一项不再向上移动
					if (mNoMoreUpAnim == null) {
						mNoMoreUpAnim = AnimationUtils.loadAnimation(
								getContext(), R.anim.no_more_up_translate);
					}
					startAnimation(mNoMoreUpAnim);
					mFocusView.startAnimation(mNoMoreUpAnim);
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (getSelectedItemPosition() >= mAdapter.getCount() - 1) {// 最后一项不再向下移动
					if (mNoMoreDownAnim == null) {
						mNoMoreDownAnim = AnimationUtils.loadAnimation(
								getContext(), R.anim.no_more_down_translate);
					}
					startAnimation(mNoMoreDownAnim);
					mFocusView.startAnimation(mNoMoreDownAnim);
					return true;
				}
				break;
			default:
				break;
			}
		}
		return false;
	}
}
