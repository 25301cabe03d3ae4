/*
 * A vertical list of channel categories for a TV menu, steered with the D-pad. The category list
 * and current position come from the CategoryManager singleton. Selecting a row (by moving the
 * selection, or by clicking in touch mode) updates the manager's current code and tells the
 * ChannelMenu. While the list has focus, a FocusView frame is anchored on the selected row, and a
 * SplitFocusTipView found in the root view follows it. setChannelMenu and setFocusView must be
 * called before the list is used, because the listeners and key handling call through both without
 * checks.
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

import com.renmetor.launcher.widget.FocusView;
import com.altetro.alibs.debug.Logx;
import com.altetro.live.category.CategoryManager;
import com.altetro.live.category.ChannelCategory;

import java.util.List;

public class CategoryListView extends ListView implements View.OnKeyListener {

    private static final String TAG = CategoryListView.class.getSimpleName();
    private Context mContext;
    private FocusView mFocusView;
    private CategoryListAdapter mAdapter;
    private ChannelMenu mChannelMenu;
    /**
     * The row the adapter highlights when the list lacks focus. Selection and click handlers keep
     * it equal to the manager's index, but setPreviousSelection and setNextSelection change only
     * this field.
     */
    private int mCurrentCategoryIndex;
    private List<ChannelCategory> mCategories;
    /**
     * Set by onFocusChanged. It decides whether the focus frame is drawn and which text colours
     * rows get.
     */
    private boolean mHasFocus;
    private SplitFocusTipView mTipView;
    /**
     * Set by show and cleared by hide. Item-selection events are ignored while it is false.
     */
    private boolean mIsShow;

    private CategoryManager categoryManager;
    private Animation mNoMoreDownAnim;
    private Animation mNoMoreUpAnim;

    public CategoryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public CategoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public CategoryListView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * Takes the list and index from the manager at construction. The list may later be replaced by
     * setCategories or reloaded by show.
     */
    private void initView() {
        categoryManager = CategoryManager.getInstance();
        mCurrentCategoryIndex = categoryManager.getCurrentIndex();
        mCategories = categoryManager.getCategoryList();
        setOnKeyListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Looked up from the root view on each attach, so the tip view must be in the same window
        // hierarchy as this list.
        mTipView = (SplitFocusTipView) getRootView().findViewById(2131558972);
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (view == null || !mIsShow) {
                    return;
                }
                if (mHasFocus) {
                    mFocusView.showChannelCategoryFocus();
                    if (mFocusView.isShown()) {
                        mFocusView.setAnthorView(view);
                    } else {
                        mFocusView.setAnthorView(view);
                        mFocusView.setVisibility(VISIBLE);
                    }
                }
                mTipView.setSplitView(view);
                ChannelCategory cc = (ChannelCategory) mAdapter.getItem(position);
                // Only a change to a different category code notifies the menu and the manager.
                // Reselecting the current category only moves the focus frame and tip.
                if (cc != null && cc.code != null && !cc.code.equals(categoryManager.getCurrentCode())) {
                    mChannelMenu.onCategorySelected(cc.code);
                    mCurrentCategoryIndex = position;
                    categoryManager.setCurrentCode(cc.code);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks act only in touch mode, where selection events do not follow the pointer.
                // The adapter is refreshed so the highlighted row recolours.
                if (isInTouchMode()) {
                    if (mHasFocus) {
                        mFocusView.showChannelCategoryFocus();
                        if (mFocusView.isShown()) {
                            mFocusView.setAnthorView(view);
                        } else {
                            mFocusView.setAnthorView(view);
                            mFocusView.setVisibility(VISIBLE);
                        }
                    }
                    mTipView.setSplitView(view);
                    ChannelCategory cc = (ChannelCategory) mAdapter.getItem(position);
                    if (cc != null && cc.code != null && !cc.code.equals(categoryManager.getCurrentCode())) {
                        mChannelMenu.onCategorySelected(cc.code);
                        mCurrentCategoryIndex = position;
                        categoryManager.setCurrentCode(cc.code);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    public void setChannelMenu(ChannelMenu menu) {
        mChannelMenu = menu;
    }

    /**
     * A null or empty list is ignored and the previous one kept. The adapter reads mCategories
     * directly, so a new list appears on the next refresh.
     */
    public void setCategories(List<ChannelCategory> cs) {
        if (cs != null && cs.size() > 0) {
            mCategories = cs;
        }
    }

    /**
     * Returns true only when the index was above 0. For example, index 3 becomes 2 and the list
     * moves one row up from the manager's current index. At index 0 nothing changes and false is
     * returned.
     */
    public boolean setPreviousSelection() {
        boolean needShow = false;
        if (mCurrentCategoryIndex > 0) {
            mCurrentCategoryIndex = Math.max(--mCurrentCategoryIndex, 0);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            setSelectionWithoutJump(-1);
            needShow = true;
        }
        return needShow;
    }

    /**
     * Returns false when already on the last row. For example, with 5 categories index 4 stays 4,
     * while index 2 becomes 3 and the list moves one row down.
     */
    public boolean setNextSelection() {
        boolean needShow = true;
        if (mCurrentCategoryIndex < mCategories.size() - 1) {
            mCurrentCategoryIndex = Math.min(++mCurrentCategoryIndex, mCategories.size() - 1);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            setSelectionWithoutJump(1);
        } else {
            needShow = false;
        }
        return needShow;
    }

    /**
     * Does nothing if the view is already visible. Otherwise it shows the manager's current
     * category.
     */
    public void show() {
        if (!isShown()) {
            show(categoryManager.getCurrentCode());

        }
    }

    public void show(String categoryCode) {
        Logx.d(TAG, "Show("+ ChannelCategory.categoryMap.get(categoryCode) + ")");
        mIsShow = true;
        // An empty list is reloaded from the manager. If it is still empty, the view is left as it
        // was.
        if (mCategories == null || mCategories.size() <= 0) {
            mCategories = categoryManager.getCategoryList();
            if (mCategories == null || mCategories.size() <= 0) {
                Logx.d(TAG, "show but mCategories == null");
                return;
            }
        }
        setVisibility(VISIBLE);
        int index = categoryManager.getIndex(categoryCode);
        // The first show creates the adapter, takes focus from touch mode and selects the row.
        // Later shows reselect, refresh colours and tell ChannelMenu of the category directly.
        if (mAdapter == null) {
            mCurrentCategoryIndex = index;
            mAdapter = new CategoryListAdapter(categoryCode);
            setAdapter(mAdapter);
            requestFocusFromTouch();
            setSelection(index);
        } else {
            setSelection(index);
            mCurrentCategoryIndex = index;
            mAdapter.notifyDataSetChanged();
            mChannelMenu.onCategorySelected(categoryCode);
        }
        // The enter animation is loaded once and reused on every show.
        if (inAnim == null) {
            inAnim = AnimationUtils.loadAnimation(mContext, 2130968598);
        }
        startAnimation(inAnim);
    }

    Animation inAnim = null;
    public void hide() {
        Logx.d(TAG, "hide()");
        setVisibility(GONE);
        mIsShow = false;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // On gaining focus, the current row is repositioned without a step so the frame lands on
        // it. The refresh switches every row to the focused colour list, or back again on focus
        // loss.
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
     * step is -1, 0 or +1 from CategoryManager's current index. The target row is moved
     * one row height away from an edge it touches. For example, with a row at top 400, height 60,
     * touching the bottom, the target is placed at 340.
     */
    public void setSelectionWithoutJump(int step) {
        if (mCategories == null || mCategories.size() <= 0) {
            return;
        }
        // Uses the manager's index, not mCurrentCategoryIndex. A negative index aborts, and one
        // past the end falls back to 0.
        int curPos = categoryManager.getCurrentIndex();
        if (curPos < 0) {
            return;
        }
        if (curPos >= mCategories.size()) {
            curPos = 0;
        }
        int pos = this.getFirstVisiblePosition();
        int selecPos = getSelectedItemPosition();
        // Converts the adapter position to a child index among the visible rows. For example, with
        // first visible 2, current 5 and step +1, the child index is 3 + 1 = 4.
        int childPos = curPos - pos;
        if (step > 0) {
            childPos = Math.min(childPos + step, mCategories.size() - 1);
        } else if (step < 0) {
            childPos = Math.max(childPos + step, 0);
        }
        View viewChild = getChildAt(childPos);
        if (viewChild != null) {
            int top = viewChild.getTop();
            int h = viewChild.getHeight();
            int bottom = viewChild.getBottom();
            int listViewBottom = getHeight() - getPaddingBottom();
            int listViewTop = getPaddingTop();
            // The target adapter position is clamped to the list, so with 5 rows, current 4 and
            // step +1 it stays 4.
            curPos = Math.max(0, Math.min(curPos + step, mCategories.size() - 1));

            if (bottom >= listViewBottom) {
                setSelectionFromTop(curPos, top - h);
            } else if (top <= listViewTop) {
                setSelectionFromTop(curPos, top + h);
            } else {
                setSelectionFromTop(curPos, top);
            }
        } else {
            setSelection(Math.max(0, Math.min(curPos + step, mCategories.size() - 1)));
        }
        // The frame is anchored using the selection taken before the move. For example, a selected
        // position 4 with first visible 2 gives child 2.
        childPos = selecPos - pos;
        if (mHasFocus) {
            mFocusView.showChannelCategoryFocus();
            if (mFocusView.isShown()) {
                mFocusView.setAnthorView(getChildAt(childPos));
            } else {
                mFocusView.setAnthorView(getChildAt(childPos));
                mFocusView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Logx.d(TAG, "onKey(v, "+keyCode+", "+event+")");
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (getSelectedItemPosition() >= mAdapter.getCount() - 1) {
                        if (mNoMoreDownAnim == null) {
                            mNoMoreDownAnim = AnimationUtils.loadAnimation(getContext(), 2130968610);
                        }
                        startAnimation(mNoMoreDownAnim);
                        mFocusView.startAnimation(mNoMoreDownAnim);
                        return true;
                    } else {
                        return false;
                    }
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (getSelectedItemPosition() == 0) {
                        if (mNoMoreUpAnim == null) {
                            mNoMoreUpAnim = AnimationUtils.loadAnimation(getContext(), 2130968611);
                        }
                        startAnimation(mNoMoreUpAnim);
                        mFocusView.startAnimation(mNoMoreUpAnim);
                        return true;
                    } else {
                        return false;
                    }
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    this.mChannelMenu.focusChannelList();
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Reads the outer mCategories on every call, so replacing that list changes what it shows.
     */
    class CategoryListAdapter extends BaseAdapter {
        public String categoryCode;
        public CategoryListAdapter(String code) {
            this.categoryCode = code;
        }
        @Override
        public int getCount() {
            return mCategories.size();
        }
        @Override
        public Object getItem(int position) {
            return mCategories.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once with a holder in their tag. Recycled rows reuse that
            // holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(2130903125, null);
                holder.name = (TextView) convertView.findViewById(2131558870);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ChannelCategory cc = mCategories.get(position);
            holder.name.setText(cc.title);
            // With focus, every row uses one colour state list. Without focus, the current row
            // gets a fixed colour and the other rows a different state list.
            if (mHasFocus) {
                holder.name.setTextColor(mContext.getResources().getColorStateList(2131493013));
            } else if (mCurrentCategoryIndex == position) {
                holder.name.setTextColor(mContext.getResources().getColor(2131492906));
            } else {
                holder.name.setTextColor(mContext.getResources().getColorStateList(2131492934));
            }
            return convertView;
        }

        class ViewHolder {
            TextView name;
        }
    }

    public void setFocusView(FocusView focusView) {
        this.mFocusView = focusView;
    }
}
