/*
 * Runs a row of four buttons (choose city, PM, life index, refresh) that is driven by
 * remote-control left and right keys. When a button gains focus, four flags record which one it
 * is, a shared focus-highlight view is placed on it, and the text colors change so only that
 * button uses the focus color. The host forwards keys through onKeyDown and gets clicks through a
 * ButtonsListener passed to setListener. The PM and life index buttons can be hidden: showPm and
 * showLifeIndex only store the wish, and updatePmButton and updateLifeIndexButton apply it.
 * onResume and a connectivity broadcast, registered in onCreate and unregistered in onDestroy,
 * reapply visibility and restore focus through InfoUnknowView or UpdateButtonsFocusView.
 */
package com.renmetor.weather;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.letv.widget.LetvFocusView;
import com.renmetor.weather.widget.RefreshButton;
import com.altetro.alibs.debug.Logx;
import com.altetro.alibs.util.ConnectivityUtil;

/**
 * One instance serves as the focus and click listener for all four buttons and tells them apart by
 * view id.
 */
public class ButtonsFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Read from resources in onCreate and again in onConfigurationChanged, so colors applied after
     * a configuration change use the new values.
     */
    private int color_focus, color_secondary_text;
    private RefreshButton mRefreshBtn;
    private Button mChooseCityBtn, mPmBtn, mLifeIndexBtn;
    /**
     * Null until onCreateView runs; moveFocus checks for that, but InfoUnknowView and
     * UpdateButtonsFocusView use it directly.
     */
    private LetvFocusView mFocusView = null;
    /**
     * While this is null, onClick drops every click without logging.
     */
    private ButtonsListener mListener = null;// 实现各按钮点击监听

    /**
     * Each time a button gains focus, onFocusChange makes exactly one of these four flags true.
     * They are not cleared when focus leaves, so they remember the last focused button for
     * UpdateButtonsFocusView. Before any focus event, choose city is the remembered button.
     */
    private boolean mChooseCityFocused = true;// 选择城市按钮默认是焦点
    private boolean mPmBtnFocused = false;
    private boolean mLifeIndexBtFocused = false;
    private boolean mRefreshBtnFocused = false;

    /**
     * Both default to true and only change through showPm and showLifeIndex.
     * UpdateButtonsFocusView reads them to decide whether the remembered button can still take
     * focus.
     */
    private boolean mShowPm = true;// pm按钮是否显示
    private boolean mShowLifeIndex = true;// lifeindex按钮是否显示

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册网络变化广播
        IntentFilter mButtonsFilter = new IntentFilter();
        mButtonsFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy, so the receiver stays registered from
        // creation to destruction and not only while the fragment is resumed.
        getActivity().registerReceiver(mButtonsReceiver, mButtonsFilter);

        color_focus = getActivity().getResources().getColor(R.color.weather_text_focused);
        color_secondary_text = getActivity().getResources().getColor(
                R.color.weather_secondary_text);
    }

    public interface ButtonsListener {
        void onRefreshBtClicked();

        void onPmBtnClicked();

        void onLifeIndexBtnClicked();

        void onChooseBtnClicked();
    }

    public void setListener(ButtonsListener listener) {
        this.mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        View fragmentView = inflater.inflate(R.layout.weather_buttons, container, false);
        mFocusView = (LetvFocusView) fragmentView.findViewById(R.id.focusview);

        mChooseCityBtn = (Button) fragmentView.findViewById(R.id.btn_choose_city);
        mChooseCityBtn.setOnFocusChangeListener(this);
        mChooseCityBtn.setOnClickListener(this);

        mPmBtn = (Button) fragmentView.findViewById(R.id.btn_pm);
        mPmBtn.setOnFocusChangeListener(this);
        mPmBtn.setOnClickListener(this);

        mLifeIndexBtn = (Button) fragmentView.findViewById(R.id.btn_life_index);
        mLifeIndexBtn.setOnFocusChangeListener(this);
        mLifeIndexBtn.setOnClickListener(this);

        // RefreshButton is the type that provides showProgress and hideProgress, used further
        // down.
        mRefreshBtn = (RefreshButton) fragmentView.findViewById(R.id.btn_refresh);
        mRefreshBtn.setOnFocusChangeListener(this);
        mRefreshBtn.setOnClickListener(this);

        return fragmentView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hiding the highlight makes moveFocus take its setAnthorView branch for the first
        // placement after resume.
        mFocusView.setVisibility(View.GONE);
        setFocusable(true);
        // Offline, PM and life index are hidden and choose city gets focus after 1000 ms. Online,
        // the stored visibility is reapplied and the remembered button is focused again.
        if (!ConnectivityUtil.isConnected(getActivity())) {
            InfoUnknowView();
        } else {
            UpdateButtonsFocusView(true, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mButtonsReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        color_focus = getActivity().getResources().getColor(R.color.weather_text_focused);
        color_secondary_text = getActivity().getResources().getColor(
                R.color.weather_secondary_text);
    }

    /**
     * Sets both touch-mode and normal focusability, so the buttons can take focus whether or not
     * the device is in touch mode.
     */
    private void setFocusable(boolean focus) {
        mChooseCityBtn.setFocusableInTouchMode(focus);
        mChooseCityBtn.setFocusable(focus);
        mPmBtn.setFocusableInTouchMode(focus);
        mPmBtn.setFocusable(focus);
        mLifeIndexBtn.setFocusableInTouchMode(focus);
        mLifeIndexBtn.setFocusable(focus);
        mRefreshBtn.setFocusableInTouchMode(focus);
        mRefreshBtn.setFocusable(focus);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The four checks use different ids, so at most one branch runs. Losing focus (hasFocus
        // false) does nothing.
        if (R.id.btn_choose_city == view.getId()) {
            if (hasFocus) {
                mChooseCityFocused = true;// 设置选择城市按钮获取焦点
                mPmBtnFocused = false;
                mLifeIndexBtFocused = false;
                mRefreshBtnFocused = false;

                // A width of 0 means layout has not happened yet. Posting defers the move until
                // after the layout pass, so the highlight is placed on a view that has been
                // measured.
                if (mChooseCityBtn.getWidth() != 0)// 宽度为0时等布局完成后再移动焦点
                {
                    moveFocus(mChooseCityBtn);
                    setTextColor(mChooseCityBtn);
                } else {
                    mChooseCityBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            moveFocus(mChooseCityBtn);
                            setTextColor(mChooseCityBtn);
                        }
                    });
                }
            }
        }
        if (R.id.btn_pm == view.getId()) {
            if (hasFocus) {
                mChooseCityFocused = false;
                mPmBtnFocused = true;// 设置pm按钮获取焦点
                mLifeIndexBtFocused = false;
                mRefreshBtnFocused = false;
                if (mPmBtn.getWidth() != 0) {
                    moveFocus(mPmBtn);
                    setTextColor(mPmBtn);
                } else {
                    mPmBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            moveFocus(mPmBtn);
                            setTextColor(mPmBtn);
                        }
                    });
                }
            }
        }
        if (R.id.btn_life_index == view.getId()) {
            if (hasFocus) {
                mChooseCityFocused = false;
                mPmBtnFocused = false;
                mLifeIndexBtFocused = true;// 设置life index按钮获取焦点
                mRefreshBtnFocused = false;
                if (mLifeIndexBtn.getWidth() != 0) {
                    moveFocus(mLifeIndexBtn);
                    setTextColor(mLifeIndexBtn);
                } else {
                    mLifeIndexBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            moveFocus(mLifeIndexBtn);
                            setTextColor(mLifeIndexBtn);
                        }
                    });
                }
            }
        }
        if (R.id.btn_refresh == view.getId()) {
            if (hasFocus) {
                mChooseCityFocused = false;
                mPmBtnFocused = false;
                mLifeIndexBtFocused = false;
                mRefreshBtnFocused = true;// 设置刷新按钮获取焦点
                if (mRefreshBtn.getWidth() != 0) {
                    moveFocus(mRefreshBtn);
                    setTextColor(mRefreshBtn);
                } else {
                    mRefreshBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            moveFocus(mRefreshBtn);
                            setTextColor(mRefreshBtn);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch calls the listener first and then logs. Ids other than the four buttons are
        // ignored.
        int viewId = v.getId();
        if (viewId == R.id.btn_choose_city) {
            if (mListener != null) {
                mListener.onChooseBtnClicked();
                Logx.d("ButtonsFragment", " choose city btn clicked, listener:" + mListener);
            }
        } else if (viewId == R.id.btn_pm) {
            if (mListener != null) {
                mListener.onPmBtnClicked();
                Logx.d("ButtonsFragment", "pm btn clicked, listener:" + mListener);
            }
        } else if (viewId == R.id.btn_life_index) {
            if (mListener != null) {
                mListener.onLifeIndexBtnClicked();
                Logx.d("ButtonsFragment", "life index btn clicked, listener:" + mListener);
            }
        } else if (viewId == R.id.btn_refresh) {
            if (mListener != null) {
                mListener.onRefreshBtClicked(); // 刷新按钮点击监听回调
                Logx.d("ButtonsFragment", " refresh btn clicked, listener:" + mListener);
            }
        }
    }

    /**
     * 控制PM按钮是否显示
     */
    public void showPm(boolean state) {
        // Only records the choice; nothing changes on screen until updatePmButton or
        // UpdateButtonsFocusView runs.
        mShowPm = state;
    }

    public void updatePmButton() {
        // The null check allows this to be called before onCreateView has created the button. GONE
        // also removes the button from the focus order that onKeyLeft and onKeyRight check with
        // isShown.
        if (mPmBtn != null) {
            if (mShowPm) {
                mPmBtn.setVisibility(View.VISIBLE);
            } else {
                mPmBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 控制生活指数按钮是否显示
     */
    public void showLifeIndex(boolean state) {
        // Like showPm, this has no visible effect until updateLifeIndexButton runs.
        mShowLifeIndex = state;
    }

    public void updateLifeIndexButton() {
        if (mLifeIndexBtn != null) {
            if (mShowLifeIndex) {
                mLifeIndexBtn.setVisibility(View.VISIBLE);
            } else {
                mLifeIndexBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 按钮切换时更换焦点标
     */
    private void moveFocus(View view) {
        // A highlight that is not shown gets the target through setAnthorView, and a shown one
        // through moveFocus. Because of this split, callers that set it GONE first make the next
        // placement go through setAnthorView.
        if (mFocusView != null) {
            if (!mFocusView.isShown()) {
                mFocusView.setAnthorView(view);
            } else {
                mFocusView.moveFocus(view);
            }
        }
    }

    public LetvFocusView getFocusView() {
        return mFocusView;
    }

    /**
     * 遥控左右键,切换按钮焦点
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only for D-pad left and right, even when the step changes nothing, so the
        // host can pass every other key to its default handling.
        boolean handled = true;
        Logx.d("ButtonsFragment", "======onKeyDown in ButtonsFragment, keyCode:" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                onKeyLeft();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                onKeyRight();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * The order from left to right is choose city, PM, life index, refresh. Left from choose city
     * does nothing. Left moves to the nearest shown button on the left, and choose city is the
     * last fallback. Example: with refresh focused, life index hidden and PM shown, focus goes to
     * PM.
     */
    private void onKeyLeft() {
        if (!mChooseCityBtn.isFocused()) {
            if (mPmBtn.isFocused()) {// 当PM按钮获取焦点,左键切换到选择城市按钮
                mChooseCityBtn.requestFocus();
            } else if (mLifeIndexBtn.isFocused()) {// 当生活指数按钮获取焦点,左键切换到PM按钮
                if (mPmBtn.isShown()) {
                    mPmBtn.requestFocus();
                } else {
                    mChooseCityBtn.requestFocus();
                }
            } else if (mRefreshBtn.isFocused()) {// 当刷新按钮获取焦点,左键切换到前一个显示的按钮
                if (mLifeIndexBtn.isShown()) {
                    mLifeIndexBtn.requestFocus();
                } else if (!mLifeIndexBtn.isShown() && mPmBtn.isShown()) {
                    mPmBtn.requestFocus();
                } else {
                    mChooseCityBtn.requestFocus();
                }
            }
        }
    }

    /**
     * Right moves to the nearest shown button on the right, with refresh as the last fallback.
     * Refresh is rightmost, so right from it does nothing. Example: with choose city focused, PM
     * hidden and life index shown, focus goes to life index.
     */
    private void onKeyRight() {
        if (mChooseCityBtn.isFocused()) {// 当选择城市按钮获取焦点,右键切换到PM/刷新按钮
            if (mPmBtn.isShown()) {
                mPmBtn.requestFocus();
            } else if (!mPmBtn.isShown() && mLifeIndexBtn.isShown()) {
                mLifeIndexBtn.requestFocus();
            } else {
                mRefreshBtn.requestFocus();
            }
        } else if (mPmBtn.isFocused()) {// 当PM按钮获取焦点,右键切换到生活指数/刷新按钮
            if (mLifeIndexBtn.isShown()) {// 有生活指数按钮,请求生活指数
                mLifeIndexBtn.requestFocus();
            } else {
                mRefreshBtn.requestFocus();
            }
        } else if (mLifeIndexBtn.isFocused()) { // 当生活指数按钮获取焦点,右键切换到刷新按钮
            mRefreshBtn.requestFocus();
        } else if (mRefreshBtn.isFocused()) {

        }
    }

    /**
     * After each call exactly one button uses color_focus and the other three use
     * color_secondary_text. A view that is not one of the four buttons changes nothing.
     */
    private void setTextColor(View v) {
        int id = v.getId();
        if (id == R.id.btn_choose_city) {
            mChooseCityBtn.setTextColor(color_focus);
            mPmBtn.setTextColor(color_secondary_text);
            mLifeIndexBtn.setTextColor(color_secondary_text);
            mRefreshBtn.setTextColor(color_secondary_text);
        }
        if (id == R.id.btn_pm) {
            mChooseCityBtn.setTextColor(color_secondary_text);
            mPmBtn.setTextColor(color_focus);
            mLifeIndexBtn.setTextColor(color_secondary_text);
            mRefreshBtn.setTextColor(color_secondary_text);
        }
        if (id == R.id.btn_life_index) {
            mChooseCityBtn.setTextColor(color_secondary_text);
            mPmBtn.setTextColor(color_secondary_text);
            mLifeIndexBtn.setTextColor(color_focus);
            mRefreshBtn.setTextColor(color_secondary_text);
        }
        if (id == R.id.btn_refresh) {
            mChooseCityBtn.setTextColor(color_secondary_text);
            mPmBtn.setTextColor(color_secondary_text);
            mLifeIndexBtn.setTextColor(color_secondary_text);
            mRefreshBtn.setTextColor(color_focus);
        }
    }

    /**
     * Also sets mShowPm and mShowLifeIndex to false, so later calls to UpdateButtonsFocusView keep
     * both buttons hidden until showPm or showLifeIndex set them true again.
     */
    public void InfoUnknowView() {
        showLifeIndex(false);// 生活指数按钮不显示
        showPm(false);// PM按钮不显示
        updatePmButton();
        updateLifeIndexButton();

        // 延时后让选择城市按钮获取焦点
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mChooseCityBtn.requestFocus();
                mFocusView.setAnthorView(mChooseCityBtn);
            }
        }, 1000);
    }

    /**
     * 当网络连通时, 需要重新设置焦点, 主要于涉及到按钮个数改变时
     */
    public void UpdateButtonsFocusView(boolean isChengeFocus, int dely) {
        // With isChengeFocus true the highlight is hidden, so the next placement uses
        // setAnthorView. dely is the delay in milliseconds for the two posted branches.
        if (isChengeFocus) {
            mFocusView.setVisibility(View.GONE);
        }
        updatePmButton();
        updateLifeIndexButton();
        // Choose city is used when it was the remembered button or when the remembered PM or life
        // index button is now hidden. Example: PM remembered and showPm(false) called, so PM
        // becomes GONE here and choose city gets focus after dely ms. The PM and life index
        // branches below run at once, and refresh is delayed like choose city.
        if (mChooseCityFocused || (mPmBtnFocused && !mShowPm)
                || (mLifeIndexBtFocused && !mShowLifeIndex)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mChooseCityBtn.requestFocus();
                    mFocusView.setAnthorView(mChooseCityBtn);
                }
            }, dely);
        } else if (mPmBtnFocused) {
            mPmBtn.requestFocus();
            mFocusView.setAnthorView(mPmBtn);
        } else if (mLifeIndexBtFocused) {
            mLifeIndexBtn.requestFocus();
            mFocusView.setAnthorView(mLifeIndexBtn);
        } else if (mRefreshBtnFocused) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshBtn.requestFocus();
                    mFocusView.setAnthorView(mRefreshBtn);
                }
            }, dely);
        }
    }

    public void showProgress() {
        // Delegates to the RefreshButton, so it needs onCreateView to have run; unlike the update
        // methods it has no null check.
        mRefreshBtn.showProgress();
    }

    public void hideProgress() {
        mRefreshBtn.hideProgress();
    }

    public void setRefreshBtnUnclickable() {
        // Also draws the text in the unfocused color; setRefreshBtnClickable restores clickability
        // and the focus color.
        mRefreshBtn.setClickable(false);
        mRefreshBtn.setTextColor(color_secondary_text);
    }

    public void setRefreshBtnClickable() {
        mRefreshBtn.setClickable(true);
        mRefreshBtn.setTextColor(color_focus);
    }

    /**
     * 当网络发生变化后,重新设置按钮焦点
     */
    private BroadcastReceiver mButtonsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logx.d("ButtonsFragment", "====ButtonsFragment===CONNECTIVITY_ACTION==========");
            // Runs on each connectivity change, whether connecting or disconnecting, and goes only
            // through UpdateButtonsFocusView, so it never calls InfoUnknowView. Button visibility
            // therefore follows the stored flags, and the delayed refocus happens 1100 ms later.
            UpdateButtonsFocusView(true, 1100);
        }
    };
}
