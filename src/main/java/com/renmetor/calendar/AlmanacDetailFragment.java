/*
 * Shows one day's almanac in a fragment: onCreateView looks up every text view once, then
 * setAlmanacText reads each field by key from the JSON string in mJContent and writes it to its
 * view, while clear blanks them all. The yi and ji lists pass through getCanSolveString and
 * getTotalText, which turn list separators into spaces and wrap the text into at most three lines
 * near a 12-character width. Arrow keys and arrow-image clicks are forwarded to an
 * OnAlmanacSwitchListener. onInternetLoad and onAlmanacLoadEnd show and hide the progress bar, and
 * while it is visible, repeated key presses are throttled through the shared mLastClickTime.
 */
package com.renmetor.calendar;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.calendar.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AlmanacDetailFragment extends Fragment implements View.OnClickListener {
	/**
	 * onClick checks this for null only on the center case; the arrow clicks and arrow keys call
	 * it directly, so it must be set before they can happen.
	 */
	private OnAlmanacSwitchListener mOnAlmanacSwitchListener;
	public void setOnAlmanacSwitchListener(
			OnAlmanacSwitchListener mOnAlmanacSwitchListener) {
		this.mOnAlmanacSwitchListener = mOnAlmanacSwitchListener;
	}

	private RelativeLayout mDetail;
	private RelativeLayout mDetailLayout;

	private TextView mTaishen;
	private TextView mPengzu;
	private TextView mJiOld;
	private TextView mCong;
	private TextView mXingxiu;
	private TextView mWuxing;
	private TextView mYiOld;

	private TextView mFangweiCS;
	private TextView mFangweiXS;
	private TextView mFangweiFS;
	private TextView mFangweiGS1;
	private TextView mFangwei_GS2;
	private TextView mFangweiWG;
	private TextView mFangweiM1;
	private TextView mFangweiM2;

	private ImageView mImageLeft;
	private ImageView mImageRight;

	/**
	 * Its visibility doubles as the loading flag: onKeyDown throttles only while it is visible.
	 */
	private ProgressBar mProgressBar;
	
	/**
	 * Static, so all instances share one timestamp; it is reset in each onCreateView and moved
	 * only when a key press is accepted during a load.
	 */
	private static long mLastClickTime;
	
	/**
	 * Raw JSON for the day; it must be set before setAlmanacText, and getContentByKey parses it
	 * again for every key.
	 */
	public String mJContent;
	/**
	 * Result handed to onAlmanacLoadEnd; null or empty means the load failed, and only then does a
	 * center click reach onCenter.
	 */
	public String mContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment returns the view and the framework adds it to
		// the container.
		View detailFragmentView = inflater.inflate(R.layout.almanac_detail,
				container, false);
		mProgressBar = (ProgressBar) detailFragmentView.findViewById(R.id.almanac_detail_pb);
		mDetailLayout = (RelativeLayout) detailFragmentView
				.findViewById(R.id.almanac_layout);
		mDetail = (RelativeLayout) detailFragmentView
				.findViewById(R.id.almanac_rl_function_name);
		mImageLeft = (ImageView) detailFragmentView
				.findViewById(R.id.almanac_detail_left);
		mImageRight = (ImageView) detailFragmentView
				.findViewById(R.id.almanac_detail_right);
		mJiOld = (TextView) detailFragmentView
				.findViewById(R.id.almanac_function_ji_name);
		mCong = (TextView) detailFragmentView
				.findViewById(R.id.almanac_function_cong_name);
		mWuxing = (TextView) detailFragmentView
				.findViewById(R.id.almanac_function_wuxing_name);
		mYiOld = (TextView) detailFragmentView
				.findViewById(R.id.almanac_function_yi_name);
		mTaishen = (TextView) detailFragmentView
				.findViewById(R.id.almanac_function_taishen_name);
		mPengzu = (TextView) detailFragmentView
				.findViewById(R.id.almanac_function_pengzu_name);
		mXingxiu = (TextView) detailFragmentView
				.findViewById(R.id.almanac_function_xingxiu_name);

		mFangweiCS = (TextView) detailFragmentView
				.findViewById(R.id.almanac_function_caishen_name);
		mFangweiXS = (TextView) detailFragmentView
				.findViewById(R.id.almanac_function_xishen_name);
		mFangweiFS = (TextView) detailFragmentView
				.findViewById(R.id.almanac_function_sishen_name);
		mFangweiGS1 = (TextView) detailFragmentView
				.findViewById(R.id.almanac_function_yanggui_name);
		mFangwei_GS2 = (TextView) detailFragmentView
				.findViewById(R.id.almanac_function_yingui_name);
		mFangweiWG = (TextView) detailFragmentView
				.findViewById(R.id.almanac_function_wugui_name);
		mFangweiM1 = (TextView) detailFragmentView
				.findViewById(R.id.almanac_function_shengmen_name);
		mFangweiM2 = (TextView) detailFragmentView
				.findViewById(R.id.almanac_function_simen_name);

		mDetail.setOnClickListener(this);
		mImageLeft.setOnClickListener(this);
		mImageRight.setOnClickListener(this);
		
		// Starts the throttle window at view creation, so onKeyDown measures from here until an
		// accepted press moves it.
		mLastClickTime=System.currentTimeMillis();

		return detailFragmentView;
	}

	public void setCaishenText(String fangwei_cs) {
		mFangweiCS.setText(fangwei_cs);
	}

	public void setXishenText(String fangwei_xs) {
		mFangweiXS.setText(fangwei_xs);
	}

	public void setFushenText(String fangwei_fs) {
		mFangweiFS.setText(fangwei_fs);
	}

	public void setYangguiText(String fangwei_gs1) {
		mFangweiGS1.setText(fangwei_gs1);
	}

	public void setYinguiText(String fangwei_gs2) {
		mFangwei_GS2.setText(fangwei_gs2);
	}

	public void setWuguiText(String fangwei_wg) {
		mFangweiWG.setText(fangwei_wg);
	}

	public void setShengmenText(String fangwei_m1) {
		mFangweiM1.setText(fangwei_m1);
	}

	public void setSimenText(String fangwei_m2) {
		mFangweiM2.setText(fangwei_m2);
	}

	/**
	 * The text gets spaces for its separators and is wrapped into lines before display; null or
	 * empty input leaves the view with null text.
	 */
	public void setYiOldEext(String yi_old) {
		mJiOld.setText(getTotalText(getCanSolveString(yi_old)));
	}

	public void setcongText(String cong) {
		mCong.setText(cong);
	}

	public void setWuXingText(String wuxing) {
		mWuxing.setText(wuxing);
	}

	public void setJiOldText(String ji_old) {
		mYiOld.setText(getTotalText(getCanSolveString(ji_old)));
	}

	public void setTaiShenText(String taishen) {
		mTaishen.setText(taishen);
	}

	public void setPengZuText(String pengzu) {
		mPengzu.setText(pengzu);
	}

	public void setXingXiuText(String xingxiu) {
		mXingxiu.setText(xingxiu);
	}

	public void setLeftBackGround(Drawable drawable) {
		mImageLeft.setBackgroundDrawable(drawable);
	}

	public void setRightBackGround(Drawable drawable) {
		mImageRight.setBackgroundDrawable(drawable);
	}

	/**
	 * 将黄历里面的文字进行处理，把不好解决的字符进行格式化输出
	 * @param old 待处理的字符串
	 */
	public static String getCanSolveString(String old) {
		String newString = null;
		
		// Null or empty input returns null, so getTotalText also returns null and the view is
		// blanked.
		if (TextUtils.isEmpty(old)) {
			newString = null;
		} else {
			// For example "a、b、c" becomes "a b c "; the added trailing space is what getString's
			// short branch removes.
			old = old.replace("、", " ");
			newString = old + " ";
		}
		
		return newString;
	}
	
	/**
	 * 调用getString方法，解决黄历中字符串过多的问题
	 * @param text 待处理的字符串 
	 * @return 处理后的字符串
	 */
	public static String getTotalText(String text) {
		String total = null;
		if (TextUtils.isEmpty(text)) {
			total = null;
			return total;
		} else {
			StringBuilder sb = new StringBuilder();
			
			// The text from getCanSolveString always ends in a space, so it has at least 2 chars
			// whenever it is non-empty.
			if (text.length() >= 2) {
				// Trace with "ab cd ef gh ij kl " (18 chars): one is "ab cd ef gh" (11), rest
				// starts at 12 as "ij kl ", two is "ij kl", and the next start is min(5+11+2, 18)
				// = 18, leaving nothing, so the result is "ab cd ef gh\nij kl".
				String one = getString(text);
				sb.append(one);

				// Skips the separator space at the cut. getString cuts just before a space, drops
				// the trailing space when the text is 12 chars or fewer, or returns the whole text
				// when no space falls before index 12, so the start is capped at the length.
				String rest = text.substring(Math.min(one.length() + 1, text.length()), text.length());
				if (rest.length() >= 2) {
					String two = getString(rest);
					sb.append("\n" + two);

					// The +2 skips the two separator spaces that were dropped after one and after
					// two.
					rest = text.substring(Math.min(two.length() + one.length() + 2, text.length()),
							text.length());
					if (rest.length() >= 2) {
						String three = getString(rest);
						// The third line is the last; any text left after it is not shown.
						if (three.length() >= 1) {
							sb.append("\n" + three);
						}
					}
				}
			}
			total = sb.toString();
		}
		return total;
	}

	/**
	 * 用于解决黄历中字符串过多的问题
	 * @param old 待处理的字符串
	 * @return 处理后的字符串 
	 */
	
	public static String getString(String old) {
		if (TextUtils.isEmpty(old)) {
			old = "";
			return old;
		} else {
			String newString = old;
			// Short text is taken to end with the trailing space, so only the last char is
			// dropped: "ab cd " gives "ab cd".
			if (old.length() <= 12) {
				newString = old.substring(0, old.length() - 1);
				return newString;
			} else {
				// Indices of every space, in ascending order.
				ArrayList<Integer> arr = new ArrayList<Integer>();
				for (int i = 0; i < old.length(); i++) {
					String string = "" + old.charAt(i);
					if (string.equals(" ")) {
						arr.add(i);
					}
				}
				
				// Because the indices ascend, this stops at the last space before index 12, so the
				// cut keeps the line under 12 chars; with spaces at 2,5,8,11,14 it cuts at 11. If
				// no space lies before 12, newString stays the whole string.
				for (int i = 0; i < arr.size(); i++) {
					if (arr.get(i) < 12 && arr.get(i + 1) >= 12) {
						newString = old.substring(0, arr.get(i));
						break;
					}
				}
				return newString;
			}
		}
	}

	/**
	 * Not a framework override; the host calls it and it puts back the drawable without the _s
	 * suffix.
	 */
	public void onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			setLeftBackGround(getDrawable(R.drawable.almanac_page_turning_left));
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			setRightBackGround(getDrawable(R.drawable.almanac_page_turning_right));
			break;
		default:
			break;
		}
	}

	/**
	 * The _s drawable is set before the throttle check, so the arrow changes even when the press
	 * is ignored. When no load is showing, there is no throttling and mLastClickTime stays
	 * unchanged.
	 */
	public void onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			setLeftBackGround(getDrawable(R.drawable.almanac_page_turning_left_s));
			if (mProgressBar.getVisibility() == View.VISIBLE) {
				// A press during a load is dropped when Utils.isFastDoubleClick, given
				// mLastClickTime and a 5000 ms window, returns true; otherwise the window restarts
				// from now.
				if (Utils.isFastDoubleClick(mLastClickTime, 5 * 1000)) {
					return;
				}else{
					mLastClickTime=System.currentTimeMillis();
				}
			}
			onKeyLeft();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			setRightBackGround(getDrawable(R.drawable.almanac_page_turning_right_s));
			if (mProgressBar.getVisibility() == View.VISIBLE) {
				if (Utils.isFastDoubleClick(mLastClickTime, 5 * 1000)) {
					return;
				}else{
					mLastClickTime=System.currentTimeMillis();
				}
			}
			onKeyRight();
			break;
		default:
			break;
		}
	}

	/**
	 * Forwards only while mDetail holds focus, so arrow keys do nothing when focus is elsewhere.
	 */
	private void onKeyLeft() {
		if (mDetail.isFocused()) {
			mOnAlmanacSwitchListener.onSwitchLeft();
		}
	}

	private void onKeyRight() {
		if(mDetail.isFocused()){
			mOnAlmanacSwitchListener.onSwitchRight();
		}
	}

	@Override
	public void onResume() {
		Utils.showNetNotConnect(getActivity());
		
		// mDetail must be focusable for onClick's requestFocus, and for the isFocused checks in
		// onKeyLeft and onKeyRight, to succeed.
		setFoucus(true);
		mDetailLayout.requestFocus();
		super.onResume();
	}

	public void setFoucus(boolean foucus) {
		mDetail.setFocusableInTouchMode(foucus);
		mDetail.setFocusable(foucus);
	}

	public Drawable getDrawable(int id) {
		// Works only while the fragment is attached, since it goes through getActivity.
		return getActivity().getResources().getDrawable(id);
	}
	
	/**
	 * A missing key or malformed JSON is caught, logged and yields null, which the setters show as
	 * empty text.
	 */
	private String getContentByKey(String key){
		String value = null;
		JSONObject jb;
		try {
			jb = new JSONObject(mJContent);
			value = jb .getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Touches views, so it must run on the UI thread after onCreateView; all fifteen values are
	 * read before any view is written.
	 */
	public void setAlmanacText(){
		
		String mPengzu =getContentByKey("pengzu");
		String mTaishen =getContentByKey("taishen");
		String mYiOld =getContentByKey("yi_old");
		String mJiOld = getContentByKey("ji_old");
		String mCong = getContentByKey("cong");
		String mXingxiu = getContentByKey("xingxiu");
		String mWuxing =getContentByKey("wuxing");
		
		String mFangweiCS =getContentByKey("fangwei_cs");
		String mFangweiXS =getContentByKey("fangwei_xs");
		String mFangweiFS =getContentByKey("fangwei_fs");
		String mFangweiGS1 =getContentByKey("fangwei_gs1");
		String mFangwei_GS2 =getContentByKey("fangwei_gs2");
		String mFangweiWG =getContentByKey("fangwei_wg");
		String mFangweiM1 =getContentByKey("fangwei_m1");
		String mFangweiM2 =getContentByKey("fangwei_m2");
		
		setTaiShenText(mTaishen);
		setPengZuText(mPengzu);
		setYiOldEext(mYiOld);
		setJiOldText(mJiOld);
		setcongText(mCong);
		setXingXiuText(mXingxiu);
		setWuXingText(mWuxing);
		
		setCaishenText(mFangweiCS);
		setXishenText(mFangweiXS);
		setFushenText(mFangweiFS);
		setYangguiText(mFangweiGS1);
		setYinguiText(mFangwei_GS2);
		setWuguiText(mFangweiWG);
		setShengmenText(mFangweiM1);
		setSimenText(mFangweiM2);
	}

	@Override
	public void onClick(View view) {
		// Each click moves focus to mDetail first, so later arrow keys pass the isFocused check in
		// onKeyLeft and onKeyRight.
		switch (view.getId()) {
			case R.id.almanac_rl_function_name:
				mDetail.requestFocus();
				// mContent is null until a load ends, so onCenter also fires before the first
				// result arrives.
				if (mOnAlmanacSwitchListener != null&&TextUtils.isEmpty(mContent)) {
					mOnAlmanacSwitchListener.onCenter();
				}
				break;
			case R.id.almanac_detail_left:
				mDetail.requestFocus();
				mOnAlmanacSwitchListener.onSwitchLeft();
				break;
			case R.id.almanac_detail_right:
				mDetail.requestFocus();
				mOnAlmanacSwitchListener.onSwitchRight();
				break;
			default:
				break;
		}
	}

	/**
	 * Hiding the bar also ends the key throttling in onKeyDown.
	 */
	public void onAlmanacLoadEnd(String msg) {
		mContent=msg;
		if (TextUtils.isEmpty(mContent)) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.almanac_loaddata_fail), Toast.LENGTH_SHORT).show();
		} 
		if (mProgressBar!=null&&mProgressBar.getVisibility()==View.VISIBLE) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only an invisible bar is switched on; a GONE bar stays hidden.
	 */
	public void onInternetLoad() {
		if (mProgressBar!=null&&mProgressBar.getVisibility()==View.INVISIBLE) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Uses the same setters with null; the wrapping helpers return null for null, so the yi and ji
	 * views are blanked too.
	 */
	public void clear() {
		setTaiShenText(null);
		setPengZuText(null);
		setYiOldEext(null);
		setJiOldText(null);
		setcongText(null);
		setXingXiuText(null);
		setWuXingText(null);
		
		setCaishenText(null);
		setXishenText(null);
		setFushenText(null);
		setYangguiText(null);
		setYinguiText(null);
		setWuguiText(null);
		setShengmenText(null);
		setSimenText(null);
		
	}
	
	/**
	 * Implemented by the host to change the shown day or handle a center click.
	 */
	public interface OnAlmanacSwitchListener {
		void onSwitchRight();

		void onSwitchLeft();
		
		void onCenter();
	}
}
