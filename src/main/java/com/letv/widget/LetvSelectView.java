/*
 * Shows one entry at a time from a list of texts, as a ViewFlipper that holds one TextView item
 * per entry. A click, when enabled, steps the index forward or backward with wrap-around, and
 * setSelectedPosition shows that child and tells the OnSelectListener. Text color follows focus
 * (highlight or normal) and enabled state (grey), with mColor remembering the focus color so that
 * re-enabling can restore it. onFinishInflate finds mViewFlipper and must run before any other
 * method, since nearly all of them use it; it can also build the items straight from XML
 * attributes.
 */
package com.letv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.letv.R;

public class LetvSelectView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	/**
	 * Index of the shown child, which starts from the selectPostion attribute (default 0) and is
	 * kept only when it is in range.
	 */
	private int mSelectPosition = 0;
	private ViewFlipper mViewFlipper;
	private boolean mSelectViewAuto = true;
	private int mArrayId;
	private CharSequence[] mContentArray;
	private OnSelectListener mListener;
	private TextView mItem = null;
	private boolean mEnabled = true;
	/**
	 * The color setEnable(true) puts back: focusChanged sets it to highlight or normal, and
	 * rebuilding the items resets it to normal.
	 */
	private int mColor = 0;
	/**
	 * Animations used by clicks; the in-animation also decides the click direction in onClick.
	 */
	private int mAnimationIn = R.anim.keep_pos_in;
	private int mAnimationOut = R.anim.keep_pos_out;
	private int sHighLightColor;
	private int sNormalColor;
	private int sDisableColor;

	public LetvSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// Attributes must be read before recycle(); a missing content id gives -1, which keeps
		// onFinishInflate from building items.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.LetvSelectView);
		mArrayId = mTypedArray.getResourceId(R.styleable.LetvSelectView_selectviewcontentid, -1);
		mSelectPosition = mTypedArray.getInt(R.styleable.LetvSelectView_selectPostion, 0);
		mSelectViewAuto = mTypedArray.getBoolean(R.styleable.LetvSelectView_selectviewauto, true);
		mContentArray = mTypedArray.getTextArray(R.styleable.LetvSelectView_selectEntries);
		mTypedArray.recycle();

		LayoutInflater Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// attachToRoot is true, so the layout's views become children of this LinearLayout;
		// mViewFlipper is looked up later in onFinishInflate.
		Inflater.inflate(R.layout.letv_selectview, this, true);
		sHighLightColor = mContext.getResources().getColor(R.color.primary_holo_letv_focused); 
		sNormalColor = mContext.getResources().getColor(R.color.primary_holo_letv_normal);
		sDisableColor = mContext.getResources().getColor(R.color.primary_holo_letv_disable);
	}

	public void setContentArray(CharSequence[] contentArray, int selectId) {
		mContentArray = contentArray;
		setChildsId(selectId);
	}

	/**
	 * Rebuilds every item from mContentArray, which must be non-null, and then selects selectId.
	 * This fires the listener when selectId is in range; an out-of-range index, such as 5 with 3
	 * entries, leaves mSelectPosition unchanged.
	 */
	public void setChildsId(int selectId) {
		mViewFlipper.removeAllViews();

		int count = mContentArray.length;
		View view;

		for (int i = 0; i < count; i++) {
			view = LayoutInflater.from(mContext).inflate(R.layout.letvselectview_item, null);
			mItem = (TextView)view.findViewById(R.id.testview_item);
			mItem.setText(mContentArray[i]);
			mItem.setTextColor(sNormalColor);
			// Each rebuild drops any focus highlight until focusChanged(true) is called again.
			mColor = sNormalColor;
			mViewFlipper.addView(view);
		}

		setSelectedPositionNoAnimation(selectId);
	}

	/**
	 * Out-of-range positions are ignored with no listener call; an in-range position notifies even
	 * when it equals the current one.
	 */
	public void setSelectedPosition(int position) {
		Log.d("LetvSelectView", "setSelectedPosition 222222222222");
		int count = mViewFlipper.getChildCount();

		if ((position >= 0) && (position < count)) {
			mSelectPosition = position;
			mViewFlipper.setDisplayedChild(position);

			if (mListener != null) {
				mListener.viewChange(this, mSelectPosition);
			}
		}
	}

	public void setAnimationType(int in, int out) {
		mAnimationIn = in;
		mAnimationOut = out;
	}

	/**
	 * Resets the flipper to the keep_pos animations, which stay set until the next click, then
	 * selects with listener notification.
	 */
	public void setSelectedPositionNoAnimation(int position) {
		//动画效果默认定义至这里
		mViewFlipper.setInAnimation(mContext, R.anim.keep_pos_in);
		mViewFlipper.setOutAnimation(mContext, R.anim.keep_pos_out);
		setSelectedPosition(position);
	}

	/**
	 * Same range check and animation reset as above, but the listener is never told.
	 */
	public void setSelectedPositionNotValidate(int position) {
		int count = mViewFlipper.getChildCount();

		//动画效果默认定义至这里
		mViewFlipper.setInAnimation(mContext, R.anim.keep_pos_in);
		mViewFlipper.setOutAnimation(mContext, R.anim.keep_pos_out);

		if ((position >= 0) && (position < count)) {
			mSelectPosition = position;
			mViewFlipper.setDisplayedChild(position);
		}
	}

	public int getSelectPosition() {
		return mSelectPosition;
	}

	/**
	 * Only repaints items and sets their selected state; clicks are blocked through mEnabled in
	 * onClick, not through View.setEnabled.
	 */
	public void setEnable(boolean enabled) {
		mEnabled = enabled;

		if (enabled) {
			for (int i = 0; i < mViewFlipper.getChildCount(); i++) {
				View view = mViewFlipper.getChildAt(i);

				if (null != view) {
					TextView tv = (TextView)view.findViewById(R.id.testview_item);
					tv.setTextColor(mColor);
					tv.setSelected(true);
				}
			}
		} else {
			for (int i = 0; i < mViewFlipper.getChildCount(); i++) {
				View view = mViewFlipper.getChildAt(i);

				if (null != view) {
					TextView tv = (TextView)view.findViewById(R.id.testview_item);
					tv.setTextColor(sDisableColor);
					tv.setSelected(false);
				}
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mViewFlipper = (ViewFlipper)findViewById(R.id.myview);

		if ((mArrayId != -1) && (mSelectViewAuto)) {
			setChildsId(mSelectPosition);
		}

		// The click listener sits on the flipper, so clicks on the flipper area drive onClick.
		mViewFlipper.setOnClickListener(this);
	}

	public OnSelectListener getOnSelectListener() {
		return mListener;
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mListener = listener;
	}
	
	/**
	 * A plain public method, not the View focus callback, so the owner must call it. mColor is
	 * updated even while disabled, and the items are repainted only when enabled.
	 */
	public void focusChanged(boolean gainFocus) {
		Log.d("LetvSelectView", "onFocusChanged "+gainFocus);
		if(gainFocus)
		{
			for (int i = 0; i < mViewFlipper.getChildCount(); i++) {
				View view = mViewFlipper.getChildAt(i);

				if (null != view) {
					TextView tv = (TextView)view.findViewById(R.id.testview_item);
					// mColor is updated even while disabled, so a later setEnable(true) restores
					// the color that matches the current focus.
					mColor = sHighLightColor;
					if(mEnabled){
						tv.setTextColor(sHighLightColor);
						tv.setSelected(true);
					}
				}
			}
		}else{
			for (int i = 0; i < mViewFlipper.getChildCount(); i++) {
				View view = mViewFlipper.getChildAt(i);

				if (null != view) {
					TextView tv = (TextView)view.findViewById(R.id.testview_item);
					mColor = sNormalColor;
					if(mEnabled){
						tv.setTextColor(sNormalColor);
						tv.setSelected(false);
					}
				}
			}
		}
	}

	/**
	 * With 3 items and slide_in_right set, position 0 steps to 2; with any other in-animation,
	 * position 2 steps to 0.
	 */
	public void onClick(View view) {
		if (mEnabled) {
			int count = mViewFlipper.getChildCount();

			// Sets the configured animations for this step; the select methods that reset to
			// keep_pos undo this for later changes.
			mViewFlipper.setInAnimation(mContext, mAnimationIn);
			mViewFlipper.setOutAnimation(mContext, mAnimationOut);

			// slide_in_right steps backwards, anything else steps forwards, wrapping around
			if (mAnimationIn == R.anim.slide_in_right) {
				mSelectPosition -= 1;

				if (mSelectPosition < 0) {
					mSelectPosition = count - 1;
				}
			} else {
				mSelectPosition += 1;

				if (mSelectPosition >= count) {
					mSelectPosition = 0;
				}
			}
			setSelected(true);
			setSelectedPosition(mSelectPosition);
		}
	}

	/**
	 * Only 1 (highlight) and 0 (normal) are acted on; other values do nothing. Only 0 updates
	 * mColor, so a highlight set here is not what setEnable(true) restores.
	 */
	public void setTextColor(int color) {
		if (color == 1) {
			for (int i = 0; i < mViewFlipper.getChildCount(); i++) {
				View view = mViewFlipper.getChildAt(i);

				if (null != view) {
					TextView tv = (TextView)view.findViewById(R.id.testview_item);
					tv.setTextColor(sHighLightColor);
				}
			}
		} else if (color == 0) {
			for (int i = 0; i < mViewFlipper.getChildCount(); i++) {
				View view = mViewFlipper.getChildAt(i);

				if (null != view) {
					TextView tv = (TextView)view.findViewById(R.id.testview_item);
					tv.setTextColor(sNormalColor);
					mColor = sNormalColor;
				}
			}
		}
	}

	/**
	 * Receives the view and the newly shown index after each accepted selection.
	 */
	public interface OnSelectListener {
		void viewChange(LetvSelectView view, int postion);
	}
}
