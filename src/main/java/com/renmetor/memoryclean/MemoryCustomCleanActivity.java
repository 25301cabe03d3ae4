package com.renmetor.memoryclean;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnHoverListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.R;
import com.letv.widget.LetvFocusView;
import com.renmetor.memoryclean.VerticalViewPager.OnPageScrollListener;
import com.altetro.alibs.aaf.PackageUtil;
import com.altetro.alibs.debug.Logx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class MemoryCustomCleanActivity extends Activity implements OnKeyListener
{
	/**
	 * This is static, so the list outlives a single activity instance. ProcessSearchTask clears
	 * and refills it on each run.
	 */
	private static ArrayList<ProcessInfo> mProcessInfos;
	private VerticalFragementPagerAdapter vPagerAdapter;
	private View mEmptyView = null;
	private LetvFocusView mFocusView = null;
	private Handler mHandler = new Handler();
	private static int iPagesCount = 0;
	private static int iNumPerPage = 10;
	private static int iRemainder = 0;
	private TextView mCleanAndReturnBt;
	private boolean bPageMoving = false;
	private boolean mNeedUpdate = false;
	private long total = 0L;
	// view
	public VerticalViewPager mPager;
	public VerticalCirclePageIndicator mIndicator;
	public ArrayList<View> mArrayPagers;
	private View rootView;
	private TextView totalramtake;
	private TextView processcount;
	private TextView content;
	private TextView run_process;
	private TextView unit;
	private boolean bCleanOver = false;
	private boolean mLoading = false;
	private GridFocusListener mGridFocusListener = new GridFocusListener();

	private SelectListener selectLL = null;

	private class SelectListener implements OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			if (view != null && getCurrentGridView() != null) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
							moveFocusInGridView();
						}
					}, 30);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			 if ( getCurrentGridView().isInTouchMode()) {
				 mFocusView.setVisibility(View.INVISIBLE);
			 }
		}
	}

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The inflated layout is reused if rootView is already set.
		if (rootView == null) {
			rootView = LayoutInflater.from(this).inflate(R.layout.memorycustomclean, null);
		}
		setContentView(rootView);
		bCleanOver = false;
		initView();
		initButton();
		new ProcessSearchTask(this).execute();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		if ( mNeedUpdate )
		{
			mNeedUpdate = false;
			new ProcessSearchTask(this).execute();
		}
	}	
 
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// On regaining window focus, the frame is re-anchored to the button if the button still
		// has focus.
		if(hasFocus && mCleanAndReturnBt.isFocused()){
			mFocusView.setBackgroundResource(R.drawable.focus_highlight);
			mFocusView.setAnthorView(mCleanAndReturnBt);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause() 
	{
		mNeedUpdate = false;
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		Logx.d("MemoryCustomCleanActivity", "onDestroy");
		super.onDestroy();
		vPagerAdapter = null;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Keys are dropped while the focus frame reports that it cannot move.
		if (mFocusView != null && !mFocusView.canMove()) {
			Logx.d("MemoryCustomCleanActivity", "dispatchkeyEvent missed event." + event);
			return true;
		}
		// Key repeats and any key arriving during a page scroll are swallowed, so holding a D-pad
		// key cannot skip several pages or fire against a grid that is still moving.
		if (bPageMoving || event.getRepeatCount() > 0) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Up from the button returns focus to the current grid page.
		if( keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == event.ACTION_DOWN && mCleanAndReturnBt.isFocused() ){
			if(getCurrentGridView() != null ){
				getCurrentGridView().requestFocus();
			}
		}
		if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&  event.getAction() == event.ACTION_DOWN ){
			// Down from anywhere except the button hands focus to the current grid and is reported
			// as unhandled. Down on the button keeps the focus frame on it.
			if(!mCleanAndReturnBt.isFocused()){
				if(getCurrentGridView() != null ){
					getCurrentGridView().requestFocus();
				}
				return false;
			}
			mCleanAndReturnBt.requestFocus();
			mFocusView.setVisibility(View.VISIBLE);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		mFocusView = (LetvFocusView) findViewById(R.id.focus_view);
		totalramtake = (TextView) findViewById(R.id.totalramtake);
		processcount = (TextView) findViewById(R.id.processcount);
		content = (TextView) findViewById(R.id.content);
		run_process = (TextView) findViewById(R.id.run_process);
		unit = (TextView) findViewById(R.id.unit);
		mPager = (VerticalViewPager) findViewById(R.id.vViewPager);
		mIndicator = (VerticalCirclePageIndicator) findViewById(R.id.ccpIndicator);

	}

	private void initButton() {
		mCleanAndReturnBt = (TextView) findViewById(R.id.cleanbt);
		mCleanAndReturnBt.setOnFocusChangeListener(new ButtonFocusListener());
		mCleanAndReturnBt.setVisibility(View.VISIBLE);
		mCleanAndReturnBt.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The first successful press cleans and turns the button into "return". Once
				// bCleanOver is set, the next press finishes the activity.
				if (bCleanOver) {
					finish();
				}else{
					if(!isExistChecked()){
						Toast.makeText(getApplicationContext(), getString(R.string.selectprocess), Toast.LENGTH_SHORT).show();
						return;
					}
					// The amount shown is the checked total taken before killing, because the kill
					// removes those entries from mProcessInfos.
					total = getRamUsed();
					String cleanedSize = Formatter.formatFileSize(
							MemoryCustomCleanActivity.this, total);
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.hasclean) + " " + cleanedSize,
							Toast.LENGTH_SHORT).show();
					killSelectedProcess(MemoryCustomCleanActivity.this);
					mCleanAndReturnBt.setText(getResources().getString(
							R.string.reback));
					mCleanAndReturnBt.setClickable(true);
					mCleanAndReturnBt.setFocusable(true);
					bCleanOver = true;
				}
			}
		});
	}

	private  void updateButtonText(){
			for( int i = 0; i < mProcessInfos.size(); i++ ){
				if( mProcessInfos.get( i ).mFlag ){
					mCleanAndReturnBt.setClickable(true);
					mCleanAndReturnBt.setFocusable(true);
					mCleanAndReturnBt.setText(getResources().getString(R.string.cleanmemory));
					bCleanOver = false;
					return ;
				}
			}

			// With nothing checked, a focused button keeps its focus and shows "return". Otherwise
			// it becomes unfocusable so the D-pad cannot land on it.
			if(mCleanAndReturnBt.isFocused()){
				mCleanAndReturnBt.setText(getResources().getString(
						R.string.reback));
			}else{
				mCleanAndReturnBt.setClickable(false);
				mCleanAndReturnBt.setFocusable(false);
			}
	}
	private boolean  isExistChecked(){
		boolean bChecked = false;
		if (mLoading || mProcessInfos == null) {
			return bChecked;
		}
		for( int i = 0; i < mProcessInfos.size(); i++ ){
			if( mProcessInfos.get( i ).mFlag ){
				bChecked = true;
				break;
			}
		}
		return bChecked;
	}

	private class ButtonFocusListener implements OnFocusChangeListener {
		public void onFocusChange(View view, boolean isFoucns) {
			if (isFoucns) {
				if (view instanceof TextView) {
					mFocusView.setBackgroundResource(R.drawable.focus_highlight);
					mFocusView.setAnthorView(mCleanAndReturnBt);
				}
			}else {
				mFocusView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void updateView() {
		// Pages hold iNumPerPage (10) processes each, and a partial last page adds one more. For
		// example, 23 processes give a remainder of 3 and 3 pages, and 20 processes give 2 pages.
		// An empty list gives no pages, so getCurrentGridView returns null.
		iRemainder = mProcessInfos.size() % iNumPerPage;
		if (iRemainder > 0) {
			iPagesCount = mProcessInfos.size() / iNumPerPage + 1;
		} else {
			iPagesCount = mProcessInfos.size() / iNumPerPage;
		}
		if (mArrayPagers == null)
			mArrayPagers = new ArrayList<View>();
		mArrayPagers.clear();

		if( selectLL == null){
			selectLL = new SelectListener();
		}
		for (int i = 0; i < iPagesCount; i++) {
			int start = i * iNumPerPage;
			int end = start + iNumPerPage - 1;
			if (i == iPagesCount - 1) {
				if (iRemainder > 0) {
					end = (i + 1) * iNumPerPage - 1;
					if (end >= mProcessInfos.size()) {
						end = start + iRemainder - 1;
					}
				} else {
					// With no remainder the last page ends at iPagesCount * iNumPerPage - 1, for
					// example 19 for 20 processes.
					end = iPagesCount * iNumPerPage - 1;
				}
			}
			NewGridView gView = (NewGridView) View.inflate(getApplicationContext(), 
					R.layout.memorycustomcleanlistview, null);
			gView.setOnKeyListener(this);
			gView.setOnFocusChangeListener(mGridFocusListener);
			gView.setOnItemSelectedListener(selectLL);
			gView.setOnItemClickListener( new GridItemClickListener() );
			gView.setOnHoverListener(new OnHoverListener() {
				@Override
				public boolean onHover(View v, MotionEvent event) {
					mFocusView.setVisibility(View.INVISIBLE);
					return false;
				}
			});
			mArrayPagers.add(gView);
			// subList is a view over mProcessInfos, so each adapter shares the same ProcessInfo
			// objects and toggling mFlag in a grid updates the master list. These views stay valid
			// only until the list changes structurally, which is why the pages are rebuilt after
			// every removal. For example, with 23 processes the last page is start 20, end 22.
			List<ProcessInfo> pageProcesses = mProcessInfos.subList(start, end + 1);
			MemoryCustomCleanAdapter adapter = new MemoryCustomCleanAdapter(this,
					pageProcesses, true);
			gView.setAdapter(adapter);
		}
		vPagerAdapter = new VerticalFragementPagerAdapter();
		mPager.setAdapter(vPagerAdapter);
		mPager.setOnPageScrollListener(new OnPageScrollListener() {
					
					@Override
					public void onScrollEnd() {
						mHandler.postDelayed(new Runnable() {
							
							public void run() {
								bPageMoving = false;
								focusMoveBehaviour();
							    getCurrentGridView().setOnItemSelectedListener(selectLL);
							}
						},0);
														
					}
					
					@Override
					public void onScrollBegin() {
						bPageMoving = true;
					}
				});
		mIndicator.setViewPager(mPager);
		mIndicator.setOnPageChangeListener(null);
	}
	
	private void resetFocusView(){
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				moveFocusInGridView();				
			}
		}, 50);
	}
	
	private void moveFocusInGridView() {
		GridView rGridView = getCurrentGridView();
		// The focus frame is shown only while the grid itself holds focus. Otherwise it is hidden.
		if( rGridView != null ){
			if(rGridView.isFocused()){
				mFocusView.setBackgroundResource(R.drawable.focus_highlight_icon);
				View view = rGridView.getSelectedView();
				if (view != null) {
					moveFocusDelay(view, 10);
				}
			}else{
				mFocusView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * If the frame is visible it moves to v. If not, it is only re-anchored by setAnthorView.
	 */
	private void moveFocusDelay(final View v, int delayTime) {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (mFocusView.isShown()) {
					mFocusView.moveFocus(v);
				} else {
					mFocusView.setAnthorView(v);
				}
			}
		}, delayTime);
	}
	
	public void focusMoveBehaviour() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				GridView gridView = getCurrentGridView();
				View view = gridView.getSelectedView();
				if (view != null && getCurrentGridView().isFocused()) {
					moveFocusInGridView();
				}				
			}
		}, 10);
	}

	public void setTotalRamTake(String text) {
		content.setText(text);
		totalramtake.setText(getString(R.string.activity_menu));
	}

	public void setProcessCount(String count) {
		run_process.setText(getString(R.string.process));
		processcount.setText(count);
		unit.setText(getString(R.string.allprocess));
	}

	/**
	 * Checked entries are removed from the list even when some of their packages are whitelisted
	 * and so are not killed. The pages, button and summary are then rebuilt from what is left.
	 */
	public void killSelectedProcess(Context context) {
		ActivityManager mAm = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if ( mProcessInfos != null && mProcessInfos.size() > 0) {
			ListIterator<ProcessInfo> lIter = mProcessInfos.listIterator();
			synchronized (lIter) {
				while (lIter.hasNext()) {
					ProcessInfo pInfo = lIter.next();
					if (pInfo.mFlag) {
						String[] pkgList = pInfo.mPkgList;
						for (String pkg : pkgList) {
							// check whitelist
							if (!WhiteListUtil.inWhiteList(pkg)) {
								mAm.killBackgroundProcesses(pkg);
							}
						}
						lIter.remove();
					}
				}
			}
			updateView();
			updateButtonText();
			updateDescInfo();
		}
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean bConsumeIt = false;
		if( mFocusView != null && !mFocusView.canMove()){
			Logx.d("MemoryCustomCleanActivity", "dispatchkeyEvent missed event." + event);
			return true;
		}
		if (bPageMoving) {
			return true;
		}
		if(event.getAction() == KeyEvent.ACTION_DOWN && v instanceof GridView) {
			GridView gridView = (GridView) v;
			int focusPosition = gridView.getSelectedItemPosition();
			int numclumn = gridView.getNumColumns();
			int sum = gridView.getChildCount();
			// lastSum is the number of items in the last visible row, and a full row counts as
			// numColumns. With 10 children and 4 columns it is 2, so the last row is positions 8
			// and 9.
			int lastSum = sum % numclumn;
			lastSum = lastSum == 0?numclumn:lastSum;
			// First row: positions below min(childCount, numColumns). Up, or Left on position 0,
			// goes to the previous page, except on page 0, where the key is left to the grid.
			if( focusPosition > -1 ){
				if ( sum > numclumn ) {
					sum = numclumn;
				}
				if ( focusPosition < sum ) {
					if (mPager.getCurrentItem() == 0) {
						return bConsumeIt;
					}
					if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						mFocusView.setVisibility(View.INVISIBLE);
						return toUpPage(focusPosition);
					} else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode && focusPosition == 0) {
						mFocusView.setVisibility(View.INVISIBLE);
						return toUpPage(iNumPerPage - 1);
					}
				}
			}
			// Last row: Down keeps the column on the next page, and Right on the last item goes to
			// its first item. On the last page the key is left to the grid.
			if(focusPosition > gridView.getChildCount() - lastSum - 1  && focusPosition < gridView.getChildCount()){
				if (mPager.getCurrentItem() == mArrayPagers.size() - 1) {
					return bConsumeIt;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					mFocusView.setVisibility(View.INVISIBLE);
					return toDownPage(focusPosition % numclumn);
				} else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode && focusPosition == gridView.getChildCount() - 1) {
					mFocusView.setVisibility(View.INVISIBLE);
					return toDownPage(0);
				}
			}
		}
		return bConsumeIt;
	}
	public boolean toUpPage(int focusPosition) {

		int curIndex;
		if (mPager.getCurrentItem() - 1 < 0) {
			curIndex = 0;
		} else {
			curIndex = mPager.getCurrentItem() - 1;
		}
		mFocusView.setVisibility(View.INVISIBLE);
		mPager.setCurrentItem(curIndex,true);
		GridView toGridView = (GridView) mArrayPagers
				.get(curIndex);
		int numclumn = toGridView.getNumColumns();
		int sum = toGridView.getChildCount();
		int lastSum = sum % numclumn;
		lastSum = lastSum == 0?numclumn:lastSum;
	
		// The target is the same column in the previous page's last row, or the last item if that
		// row is shorter. With 10 children and 4 columns, column 1 maps to 10 - (2 - 1) = 9.
		if(toGridView != null ) {
			if( focusPosition > toGridView.getChildCount() - 1 ) {
				toGridView.setSelection(toGridView.getChildCount() - 1);
			}else if(focusPosition > lastSum - 1 ){
				toGridView.getOnItemSelectedListener();
				// The selection listener is detached so that setSelection does not move the focus
				// frame while the pager scrolls. onScrollEnd attaches it again.
				toGridView.setOnItemSelectedListener(null);
				toGridView.setSelection(toGridView.getChildCount() - 1);
			}else{
				toGridView.getOnItemSelectedListener();
				toGridView.setOnItemSelectedListener(null);
				toGridView.setSelection(toGridView.getChildCount() - ( lastSum - focusPosition));
			}

		}
		return true;
	}
	public boolean toDownPage(int toIndex ) {
		int curIndex;
		if (mPager.getCurrentItem() + 1 > mArrayPagers.size() - 1) {
			curIndex = mArrayPagers.size() - 1;
		} else {
			curIndex = mPager.getCurrentItem() + 1;
		}

		mFocusView.setVisibility(View.INVISIBLE);
		mPager.setCurrentItem(curIndex,true);
		GridView toGridView = (GridView) mArrayPagers
				.get(curIndex);
		if(toGridView != null ){
			if( toIndex > toGridView.getChildCount() - 1){
				toGridView.getOnItemSelectedListener();
				toGridView.setOnItemSelectedListener(null);
				toGridView.setSelection(toGridView.getChildCount() - 1);
			}else{
				toGridView.getOnItemSelectedListener();
				toGridView.setOnItemSelectedListener(null);
				toGridView.setSelection(toIndex);
			}

		}
		return true;
	}

	class GridFocusListener implements OnFocusChangeListener{

		public GridFocusListener() {
		}

		public void onFocusChange(View v, final boolean hasFocus) {
			Logx.d("MemoryCustomCleanActivity", "onFocusChange hasFocus " + hasFocus + ", view " + v);
			if( v instanceof GridView){
				// This is posted so it runs after the focus change has been handled. It is skipped
				// during a page scroll, and the frame follows 100 ms after the adapter gets the
				// selected position.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						GridView cGridView = getCurrentGridView();
						if( cGridView != null && hasFocus && !bPageMoving){ 
								((MemoryCustomCleanAdapter) cGridView.getAdapter()).setPos(cGridView.getSelectedItemPosition());
								mHandler.postDelayed(new Runnable() {
									public void run() {
										moveFocusInGridView();
									}
								}, 100);
						}
						}
					}, 30);
				}
		}
	}
	private GridView getCurrentGridView() {
		if (mArrayPagers == null || mArrayPagers.size() <= 0) {
			return null;
		} else {
			return (GridView) mArrayPagers.get(mPager.getCurrentItem());
		}
	}

	/**
	 * This runs on the AsyncTask's background thread, so view updates go through updateDescInfo,
	 * which posts them to mHandler. Every listed process starts checked.
	 */
	private void loadData() {
		ActivityManager mAm = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = getPackageManager();
		List<ActivityManager.RunningAppProcessInfo> runPro = mAm.getRunningAppProcesses();
		if( runPro != null && runPro.size() > 0 )
		{
			if( mProcessInfos == null )
				mProcessInfos = new ArrayList<ProcessInfo>();
			mProcessInfos.clear();
		}
		total = 0L;
		 for(ActivityManager.RunningAppProcessInfo info:runPro){
			
	            String processName;
	            int uid, pid;
	            long memSize;
	            
	            ProcessInfo tInfo = new ProcessInfo();

	            String[] pkgList = info.pkgList;
	            // A process is hidden entirely if any of its packages is whitelisted.
	            if ( isInWhiteList(pkgList) ) {
	                continue;
	            }

	            processName = info.processName;            
	            Logx.d("MemoryCustomCleanActivity", " processName " + processName);
	            uid = info.uid;
	            pid = info.pid;
	            android.os.Debug.MemoryInfo memoryInfo = mAm.getProcessMemoryInfo(new int[]{pid})[0];
	            // getTotalPrivateDirty is in kilobytes, so this converts it to bytes for
	            // Formatter. For example, 2048 KB becomes 2,097,152.
	            memSize = memoryInfo.getTotalPrivateDirty() * 1024;
	            tInfo.mProcessName = processName;
	            tInfo.mPid = pid;
	            tInfo.mUid = uid;
	            tInfo.mFlag = true;
	            tInfo.lMemSize = memSize;
	            tInfo.mPkgList = info.pkgList;
	            // total is only provisional here. updateDescInfo recomputes it from the checked
	            // entries.
	            total += tInfo.lMemSize;
	            
	            PackageInfo pi = null;
				try {
					pi = PackageUtil.getPackageInfo(this, processName, 0);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
	            if ( pi != null ) {
	                tInfo.mIcon = pi.applicationInfo.loadIcon(pm);
	                tInfo.mLabel = pi.applicationInfo.loadLabel(pm).toString();
	                mProcessInfos.add(tInfo);
	            } else {
	                // no package info: labelled by process name, not listed
	                tInfo.mLabel = processName;
	                tInfo.mIcon = getResources().getDrawable(R.drawable.sys_ic_default);
	            }
	     }
		Collections.sort(mProcessInfos);
		updateDescInfo();
	}
	
	private boolean isInWhiteList(String[] pkgList) {
		boolean bIn = false;
		for (String pkg : pkgList) {
			if ( WhiteListUtil.inWhiteList(pkg) ) {
				bIn = true;
				break;
			}
		}
		return bIn;
	}
	
	private void updateDescInfo() {
		mHandler.post(new Runnable() {
			public void run() {
				setProcessCount("" + mProcessInfos.size());
				total =  getRamUsed();
				setTotalRamTake(Formatter.formatFileSize(
						MemoryCustomCleanActivity.this, total));
	
			}
		});
	}

	/**
	 * Only checked entries count toward the total.
	 */
	private long getRamUsed(){
		long t = 0;
		for( int i =0; i < mProcessInfos.size(); i++){
			if(mProcessInfos.get(i).mFlag){
				t += mProcessInfos.get( i).lMemSize;
			}
		}
		return t;
	}

	private class ProcessSearchTask extends AsyncTask<Void, Void, Void> 
	{
		private MemoryCustomCleanActivity activityTarget;

		public ProcessSearchTask( MemoryCustomCleanActivity target ){
			activityTarget = target;
		}
		
		protected void onPreExecute() {
			mLoading = true;
		}

		protected Void doInBackground( Void... params ) {
			loadData();
			return null;
		}
		
		protected void onPostExecute( Void result ){
			mLoading = false;
			// Pages are not built for an activity that is already finishing.
			if ( !activityTarget.isFinishing() ) {
				updateView();
				mNeedUpdate = false;
				resetFocusView();
			}
		}
	}

	private class VerticalFragementPagerAdapter extends
			VerticalViewPagerAdapter {

		public int getCount() {

			return mArrayPagers != null ? mArrayPagers.size() : 0;
		}

		public boolean isViewFromObject(View view, Object o) {

			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(mArrayPagers.get(position));
			return mArrayPagers.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private class GridItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ImageView iv = (ImageView) view.findViewById(R.id.categoryTag);
			ProcessInfo selectInfo = ((MemoryCustomCleanAdapter) parent
					.getAdapter()).getItem(position);
			boolean checked = selectInfo.mFlag;
			// The icon reflects the new state, the opposite of the old mFlag.
			iv.setBackgroundResource(!checked ? R.drawable.allside_icon_check_on
					: R.drawable.allside_icon_check_off);
			if (selectInfo != null) {
				selectInfo.mFlag = !checked;
			}
			updateButtonText();
			updateDescInfo();
		}
	}

}
