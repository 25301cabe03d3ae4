/*
 * Full-screen rank list screen. onCreate inflates the layout, adds a hidden FocusViewOnDraw frame
 * with a transparent RelativeLayout overlay above it, swaps the pager's private scroller for a
 * FixedDurationScroller, wires the pager listeners, and requests the first entries.
 * RankListCallback then fills rankList and the adapter; PageDataListener posts to focusHandler,
 * which places the overlay copy and the focus frame. The package-visible fields are shared state
 * that these helper classes read and write. While keyBlocked is set, key-down events are
 * swallowed.
 */
package com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.nortator.tvos.appstore.ranklistsdk.NortatorStoreSDK;
import com.nortator.tvos.appstore.ranklistsdk.R;
import com.nortator.tvos.appstore.ranklistsdk.application.activity.BaseActivity;
import com.nortator.tvos.appstore.ranklistsdk.application.network.IRequest;
import com.nortator.tvos.appstore.ranklistsdk.application.network.RequestMaker;
import com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist.model.RankListModel;
import com.nortator.tvos.appstore.ranklistsdk.widget.BackButton;
import com.nortator.tvos.appstore.ranklistsdk.widget.FocusViewOnDraw;
import com.nortator.tvos.appstore.ranklistsdk.widget.RankDetailViewPager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class RankListActivity extends BaseActivity {
    private BackButton backButton;
    RankDetailViewPager viewPager;
    FocusViewOnDraw focusView;
    RelativeLayout container;
    private View leftArrow, rightArrow;
    int tickCount = 0;
    /**
     * Offset added to every id from getItemViewId.
     */
    final private int codeBase = 11200;
    HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
    RankListAdapter adapter;
    final private int firstTab = 0, secondTab = 1;
    /**
     * Built during field initialisation, before onCreate runs.
     */
    final private Interpolator scrollInterpolator = new EaseOutQuartInterpolator(this);
    private final String downloadUrl = "http://api.appstore.example/pangea/api/market/market_sdk_apk.apk";
    private final String appPackage = "com.nortator.tvos.appstore";
    private final int minVersionCode = 4022;
    /**
     * Set and cleared by ActionClickListener around showing the update dialog.
     */
    boolean updating = false;

    List<RankListModel> rankList;
    boolean keyBlocked = false;
    int pendingIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is why setContentView is the
        // last step of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup subView = (ViewGroup) View.inflate(this, R.layout.fragment_ranking_list, null);


        backButton = (BackButton) subView.findViewById(R.id.bb_backbutton);
        leftArrow = subView.findViewById(R.id.vw_rank_list_arrow_left);
        rightArrow = subView.findViewById(R.id.vw_rank_list_arrow_right);
        // The activity itself listens to both arrows and the back button.
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);

        // inner actionbar
        backButton.setTitle(getResources().getString(R.string.rank_list));
        backButton.setOnClickListener(this);

        // focus
        focusView = new FocusViewOnDraw(this);
        focusView.setDelta(5);
        // Starts hidden; FocusHandler and FocusMoveListener show it.
        focusView.setInvisible();
        subView.addView(focusView);
        focusView.setOnMoveListener(new FocusMoveListener(this, (byte) 0));

        // container
        container = new RelativeLayout(this);
        container.setBackgroundColor(Color.TRANSPARENT);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after focusView, so it draws above the frame; FocusHandler adds item copies here
        // and FocusMoveListener removes older ones.
        subView.addView(container);

        // pager
        viewPager = (RankDetailViewPager) subView.findViewById(R.id.vp_rank_list);


        // Reflection replaces ViewPager's private mScroller so page changes use the ease-out curve
        // and a 500 ms duration; if the field is missing or can't be set, the error is logged and
        // the default scroller stays.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedDurationScroller scroller;
            scroller = new FixedDurationScroller(this, viewPager.getContext(), scrollInterpolator);
            mScroller.set(viewPager, scroller);
            // Setting this after installing is enough, because the scroller reads its duration at
            // each startScroll.
            scroller.setDuration(500);
        } catch (Exception e) {
            Log.e("ViewPager", "", e);
        }


        viewPager.setOnPageChangeListener(new PageChangeListener(this, (byte) 0));
        viewPager.setOnNotifyDataSetChangedListener(new PageDataListener(this));
        // A total of 0 hides both arrows until data arrives.
        updateArrowVisibility(0, 0);

        // Asks for 3 entries from index 0 behind a loading dialog, which RankListCallback closes;
        // ReloadClickListener repeats this call.
        loadRankList(0, 3);
        setContentView(subView);
    }

    @Override
    public void onClickEvent(View v) {
    }

    // 由页、行、列计算条目的 view id
    final int getItemViewId(int page, int row, int column) {
        // Example: page 0, row 1, column 2 gives 100 + 11200 + 20 + 3 = 11323. Ids stay distinct
        // while row and column each stay within 0 to 9.
        return (page + 1) * 100 + codeBase + (row + 1) * 10 + column + 1;
    }

    final void loadRankList(int start, int length) {
        showLoadingDialog();
        IRequest<List<RankListModel>> request = RequestMaker.getInstance().getRankList(start, length);
        request.setOnNetworkCompleteListener(new RankListCallback(this));
        request.start();
    }

    final void updateArrowVisibility(int selectedIndex, int total) {
        // Example with 3 pages: index 0 shows only the right arrow, index 1 shows both, index 2
        // shows only the left.
        if (selectedIndex < total - 1)
            rightArrow.setVisibility(View.VISIBLE);
        else
            rightArrow.setVisibility(View.INVISIBLE);
        if (selectedIndex == 0 || total <= 1)
            leftArrow.setVisibility(View.INVISIBLE);
        else
            leftArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-down events are consumed before any view sees them; key-up events still pass
        // through.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyBlocked) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Created with the activity on the main thread, so its messages run on that thread's looper.
     */
    Handler focusHandler = new FocusHandler(this);

    @Override
    protected void onDestroy() {
        NortatorStoreSDK.quit();
        // Drops any pending message 0 so FocusHandler doesn't run after the activity is destroyed.
        focusHandler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
