/*
 * Lists running app processes that are not whitelisted, lets the user select them across pages of
 * grids in a vertical pager, and kills the packages of the selected ones. onCreate binds the views
 * and starts a ProcessLoadTask; loadProcesses fills the static processes list, sorts it and posts
 * a refresh, and rebuildPages slices that list into grid pages of pageSize items. cleanMemory
 * kills the selected entries, removes them, then rebuilds the pages and refreshes the clean
 * button. dispatchKeyEvent and onKey filter key events, and onKey moves the selection across page
 * edges. The processes list and the page counters are static, so every instance of the activity
 * shares them.
 */
package com.renmetor.launcher.memoryclean;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.launcher.util.LetvLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class MemoryCustomCleanActivity extends Activity implements View.OnKeyListener{
	// constants
    private static final String TAG = "MemoryCustomCleanActivity";

    /**
     * Recomputed by rebuildPages from processes.size(): the number of pages, and how many items
     * the last page holds when it is partly filled (0 when every page is full).
     */
    private static int pageCount = 0;
    /**
     * Items per grid page; onKey also passes pageSize-1 as the target index when LEFT moves the
     * selection to the previous page.
     */
    private static int pageSize = 10;
    private static int lastPageItemCount = 0;
    
    /**
     * Holds one inflated grid per page, in page order; currentGrid indexes it by the pager's
     * current item.
     */
    public ArrayList<View> gridViews;
    
    private VerticalViewPager viewPager;
    private VerticalCirclePageIndicator pageIndicator;
	private ProcessPagerAdapter pagerAdapter;
	
    Handler handler = new Handler();
    private View rootView;
    
    LetvFocusView focusView = null;
    
    /**
     * While true, dispatchKeyEvent and onKey consume every key event.
     */
    boolean keysBlocked = false;
    
    TextView cleanButton;

    /**
     * Shared by all instances; stays null until loadProcesses first gets a non-empty running list.
     * The grid adapters hold subList views of this list.
     */
    static ArrayList<AppProcessInfo> processes;
    
    private TextView summaryText;
    private TextView titleText;
    private TextView countText;
    
    private TextView labelTop;
    private TextView labelBottom;
    
    /**
     * When true, onResume clears it and reloads the process list; onPause resets it.
     */
    boolean needsReload = false;
    
    /**
     * Sum in bytes of the private dirty memory of every non-whitelisted process counted by
     * loadProcesses.
     */
    long totalMemory = 0L;
    
    boolean cleanDone = false;

    static boolean setCleanDone(MemoryCustomCleanActivity activity, boolean done) {
    	activity.cleanDone = true;
    	return true;
    }

    /**
     * Returns on the first selected entry, so it expects processes to be non-null.
     */
    static boolean hasSelectedProcess(MemoryCustomCleanActivity activity) {
    	for(int i = 0; i < processes.size(); i++){
    		if(processes.get(i).selected){
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Adds up the byte counts of the selected entries; the result is 0 when nothing is selected.
     */
    static long getSelectedMemory(MemoryCustomCleanActivity activity) {
    	long memory = 0L;
    	for(int i = 0; i < processes.size(); i++){
    		if(processes.get(i).selected){
    			memory += processes.get(i).memory;
    		}
    	}
    	return memory;
    }

    static boolean setNeedsReload(MemoryCustomCleanActivity activity, boolean reload) {
    	activity.needsReload = false;
    	return false;
    }

    /**
     * If the current grid has focus, switches the focus view's background and moves it onto the
     * selected item after 10 ms; otherwise hides the focus view. When there are no pages, it does
     * nothing.
     */
    static void updateFocusView(MemoryCustomCleanActivity activity) {
    	GridView gridView = activity.currentGrid();
    	if(gridView != null){
    		if(gridView.isFocused()){
    			activity.focusView.setBackgroundResource(2130837564);
    			View selectedView = gridView.getSelectedView();
    			if(selectedView != null){
    				activity.handler.postDelayed(new FocusMoveRunnable(activity, selectedView), 10);
    			}
    		} else {
    			activity.focusView.setVisibility(View.INVISIBLE);
    		}
    	}
    }

    // Collects the running processes that are not whitelisted, with their memory, icon and label
    static void loadProcesses(MemoryCustomCleanActivity activity) {
    	ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
    	PackageManager packageManager = activity.getPackageManager();
    	List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
    	// The old list is cleared only when the system returns at least one process; otherwise the
    	// previous entries stay.
    	if(runningProcesses != null && runningProcesses.size() > 0){
    		if(processes == null){
    			processes = new ArrayList<AppProcessInfo>();
    		}
    		processes.clear();
    	}
    	// Reset before the loop, so the total covers only this scan.
    	activity.totalMemory = 0L;
    	for(ActivityManager.RunningAppProcessInfo info : runningProcesses){
    		AppProcessInfo process = new AppProcessInfo();
    		if(!containsWhitelisted(info.pkgList)){
    			String processName = info.processName;
    			LetvLog.d(TAG, " processName " + processName);
    			int uid = info.uid;
    			// getTotalPrivateDirty is in kB; shifting left by 10 multiplies by 1024 to get
    			// bytes, e.g. 2048 kB becomes 2,097,152 bytes.
    			long memory = activityManager.getProcessMemoryInfo(new int[]{info.pid})[0].getTotalPrivateDirty() << 10;
    			process.processName = processName;
    			// Each newly found process starts out selected, so a clean run with no changes
    			// kills all listed processes.
    			process.selected = true;
    			process.memory = memory;
    			process.pkgList = info.pkgList;
    			activity.totalMemory += process.memory;
    			try {
    				// The process name is used as the package name when looking up the icon and
    				// label.
    				PackageInfo packageInfo = packageManager.getPackageInfo(processName, 0);
    				Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
    				String label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
    				process.icon = icon;
    				process.label = label;
    				processes.add(process);
    			} catch (PackageManager.NameNotFoundException e) {
    				e.printStackTrace();
    				process.label = processName;
    				process.icon = activity.getResources().getDrawable(2130837505);
    			}
    		}
    	}
    	// Orders entries by AppProcessInfo's own compareTo.
    	Collections.sort(processes);
    	// The UI update is posted to the handler rather than done inline.
    	activity.refreshView();
    }

    static void scheduleDelayedUpdate(MemoryCustomCleanActivity activity) {
    	activity.handler.postDelayed(new DelayedUpdateRunnable(activity), 50);
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the inflated root if this instance already has one.
        if (rootView == null) {
            rootView = LayoutInflater.from(this).inflate(R.layout.activity_memory_clean_custom,
                    null);
        }
        setContentView(rootView);
        
        cleanDone = false;
        
        focusView = (LetvFocusView) findViewById(R.id.focus_view);
        
        titleText = (TextView) findViewById(R.id.title_text);
        countText = (TextView) findViewById(R.id.count_text);
        summaryText = (TextView) findViewById(R.id.label_text);
        labelTop = (TextView) findViewById(R.id.label_text1);
        labelBottom = (TextView) findViewById(R.id.label_text2);
        
        
        viewPager = (VerticalViewPager) findViewById(R.id.custom_pager);
        pageIndicator = (VerticalCirclePageIndicator)findViewById(R.id.custom_indicator);
        
        cleanButton = (TextView)findViewById(R.id.clean_button);
        cleanButton.setOnFocusChangeListener(new ButtonFocusListener(this));
        cleanButton.setVisibility(View.VISIBLE);
        cleanButton.setOnClickListener(new ButtonClickListener(this));
        
        // Loads the process list in the background; the pages appear once the load finishes.
        new ProcessLoadTask(this, this).execute();
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	if(needsReload){
    		needsReload = false;
    		new ProcessLoadTask(this, this).execute();
    	}
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
    	// On regaining window focus with the clean button focused, gives the focus view the button
    	// background and calls hide with the button.
    	if( focused && cleanButton.isFocused()) {
    		focusView.setBackgroundResource(R.drawable.memory_clean_btn_foucs_bg);
    		focusView.hide(cleanButton);
    	}
    	super.onWindowFocusChanged(focused);
    }

	@Override
    protected void onPause() {
    	needsReload = false;
        super.onPause();
    }
	
	@Override
    protected void onDestroy() {
		LetvLog.d(TAG, "onDestroy");
        super.onDestroy();
        pagerAdapter = null;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the focus view still has queued work, events are logged and consumed. Repeated
        // events (repeat count above 0) and events while keysBlocked is set are also consumed.
        if (focusView != null && !focusView.isQueueEmpty() ) {
        	LetvLog.d(TAG, "dispatchkeyEvent missed event." + event);
        }else if (!keysBlocked && event.getRepeatCount() <= 0) {
        	
            return super.dispatchKeyEvent(event);
        } 
        return true;
    }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
		// UP from the clean button returns focus to the grid on the current page.
		if( keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN){
			if(cleanButton.isFocused()){
				if(currentGrid() != null)
					currentGrid().requestFocus();
			}
		}
        
		// DOWN while a grid has focus re-focuses that grid and returns false without calling
		// super. DOWN on the button keeps focus there and shows the focus view.
		if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN){
			if(!cleanButton.isFocused()){
				if(currentGrid() != null){
					currentGrid().requestFocus();
				}
				return false;
			} else {
				cleanButton.requestFocus();
				focusView.setVisibility(View.VISIBLE);
			}
		}
       	return super.onKeyDown(keyCode, event);
    }
	
    /**
     * If any entry is selected, enables the button with its clean text. If none is selected, a
     * focused button only changes its text and stays focusable, while an unfocused one becomes
     * unclickable and unfocusable.
     */
    final void refreshCleanButton(){
    	for(int i = 0; i < processes.size(); i++){
			if(processes.get(i).selected){
				cleanButton.setClickable(true);
				cleanButton.setFocusable(true);
				cleanButton.setText(getResources().getString(R.string.void_clean_end));
				cleanDone = false;
				return;
			}
		}
    	
    	if(cleanButton.isFocused()){
    		cleanButton.setText(getResources().getString(R.string.void_clean));
    	} else {
    		cleanButton.setClickable(false);
    		cleanButton.setFocusable(false);
    	}
    }

	final void rebuildPages() {
		
		// Example with 23 processes and pageSize 10: the remainder is 3, so pageCount is 3 and the
		// pages cover 0–9, 10–19 and 20–22. With 20 processes the remainder is 0 and pageCount is
		// 2.
		lastPageItemCount = processes.size() % pageSize;
		if (lastPageItemCount > 0) {
			pageCount = processes.size() / pageSize + 1;
		} else {
			pageCount = processes.size() / pageSize;
		}
		
		if(gridViews == null){
			gridViews = new ArrayList<View>();
		} 
		
		gridViews.clear();
		
		if(gridSelectedListener == null){
			gridSelectedListener = new GridItemSelectedListener(this);
		}

		NewGridView view;
		ProcessGridAdapter adapter;

		int begin, end;
		for (int i = 0; i < pageCount; i++) {
			begin = i * pageSize;
			// Default range for a full page: begin through begin+9.
			end = begin + pageSize - 1;
			if (i == pageCount - 1) {
				if (lastPageItemCount > 0) {
					// When there is a remainder, this end is always past the list, so it is cut to
					// the remainder. In the 23-item example, page 2 gets end 29 ≥ 23, which
					// becomes 20+3-1 = 22.
					end = (i + 1) * pageSize - 1;
					if (end >= processes.size()) {
						end = begin + lastPageItemCount - 1;
					}
				} else {
					// When the size is an exact multiple, this equals size-1, e.g. 2*10-1 = 19 for
					// 20 items.
					end = pageCount * pageSize - 1;
				}
			}
			
			// Each page gets its own grid and click/hover listeners, but the focus and
			// item-selected listeners are single shared instances.
			view = (NewGridView)View.inflate(getApplicationContext(),R.layout.page_process_grid_view, null);
			
			view.setOnKeyListener(this);
			view.setOnFocusChangeListener(gridFocusListener);
			view.setOnItemSelectedListener(gridSelectedListener);
			view.setOnItemClickListener(new ItemClickListener(this));
			view.setOnHoverListener(new HoverListener(this));

			gridViews.add(view);

			// The end index is inclusive, hence end+1. The subList is a view of processes, so any
			// structural change to processes must be followed by rebuildPages, as cleanMemory
			// does.
			adapter = new ProcessGridAdapter(this, processes.subList(begin, end + 1), true);
			view.setAdapter(adapter);
		}
		
		// A new pager adapter is created on every rebuild, and the indicator is rebound to the
		// pager.
		pagerAdapter = new ProcessPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.onPageChangeListener = new ViewPagerListener(this);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.clearPageChangeListener(null);
		
	}
	
	public final void scheduleRefresh() {
		handler.postDelayed(new ScheduleRunnable(this), 10);
	}
	
	public final void setSummaryText(String stat){
		summaryText.setText(stat);
		titleText.setText(getString(R.string.clean_summary));
	}
	
	public final void setCountText(String count){
		labelTop.setText(getString(R.string.clean_summary2));
		countText.setText(count);
		labelBottom.setText(getString(R.string.multi));
	}
	
	/**
	 * For each selected entry, kills background processes for each of its packages that is not
	 * whitelisted, then removes the entry. Removal goes through the iterator so the list can be
	 * changed while walking it. With a null or empty list, nothing happens and the pages are not
	 * rebuilt.
	 */
	public final void cleanMemory(Context context){
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if(processes != null && processes.size() > 0){
			ListIterator<AppProcessInfo> iterator = processes.listIterator();
			synchronized (iterator) {
				while(iterator.hasNext()){
					AppProcessInfo process = iterator.next();
					if(process.selected){
						for(String pkName:process.pkgList){
							if(!ProcessWhitelist.isWhitelisted(pkName))
								activityManager.killBackgroundProcesses(pkName);
						}
		    			iterator.remove();
		    		}
		    	}
			}
			// Rebuilding is required because the old page adapters hold subList views of entries
			// that were just removed.
			rebuildPages();
			refreshCleanButton();
			refreshView();
		}
	}
	
	/**
	 * Handles grid key events that cross page edges; all other cases return false so the grid
	 * handles them. Example: a page with 7 children in 5 columns has lastLineColumns 2, so its
	 * first row is positions 0–4 and its last row is positions 5–6.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (focusView != null && !focusView.isQueueEmpty() ) {
        	LetvLog.d(TAG, "dispatchkeyEvent missed event." + event);
        	return true;
        }else if (keysBlocked) {
        	return true;
        }
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if(view instanceof GridView){
				GridView gridView = (GridView) view;
				int currentSelectPos = gridView.getSelectedItemPosition();
				int columnNumber = gridView.getNumColumns();
				int gvCount = gridView.getChildCount();
				
				// This is the width of the last row: the remainder, or a full row when the count
				// divides evenly.
				int lastLineColumns = (gvCount % columnNumber)==0?columnNumber:(gvCount % columnNumber);
				int limit = (gvCount > columnNumber)?columnNumber:gvCount;
				
				if(currentSelectPos >= 0 && currentSelectPos < limit){
					// On the first page there is no previous page, so the grid moves the selection
					// itself.
					if(viewPager.getCurrentItem() == 0)
						return false;
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP:
						focusView.setVisibility(View.INVISIBLE);
						return focusPreviousPage(currentSelectPos); 
					case KeyEvent.KEYCODE_DPAD_LEFT:
						if(currentSelectPos == 0){
							focusView.setVisibility(View.INVISIBLE);
							return focusPreviousPage(pageSize-1); 
						} break;
					default:
						break;
					}
				}
				limit = lastLineColumns;
				// On the last row and not on the last page: DOWN keeps the column (pos % columns),
				// and RIGHT from the final item goes to item 0 of the next page.
				if( (currentSelectPos > gvCount - limit - 1) && (currentSelectPos < gvCount)){
					if(viewPager.getCurrentItem() == gridViews.size()-1)
						return false;
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_DOWN:
						focusView.setVisibility(View.INVISIBLE);
						return focusNextPage(currentSelectPos % columnNumber); 
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						if(currentSelectPos == gvCount -1){
							focusView.setVisibility(View.INVISIBLE);
							return focusNextPage(0); 
						} break;
					default:
						break;
					}
				} 
			}
		}
		return false;
	}
	
	/**
	 * Scrolls to the previous page (clamped at 0) and selects the same column in its last row.
	 * Example: 10 children and 5 columns give modCount 5, so pos 2 selects 10-(5-2) = 7. A column
	 * past the last row's width selects the last item instead. The selected listener is cleared
	 * first so this selection does not reach it.
	 */
	private boolean focusPreviousPage(int pos){
		int currPage = viewPager.getCurrentItem()-1 < 0 ? 0:viewPager.getCurrentItem()-1;
		focusView.setVisibility(View.INVISIBLE);
		viewPager.setCurrentItem(currPage,true);
		GridView gridView = (GridView) gridViews.get(currPage);
		int columnCount = gridView.getNumColumns();
		int modCount = gridView.getChildCount() % columnCount;
		modCount = modCount==0?columnCount:modCount;
		if(gridView != null){
			if(pos > gridView.getChildCount() - 1){
				gridView.setSelection(gridView.getChildCount() - 1);
			} else if( pos > modCount -1){
				gridView.getOnItemSelectedListener();
				gridView.setOnItemSelectedListener(null);
				gridView.setSelection(gridView.getChildCount() - 1);
			} else {
				gridView.getOnItemSelectedListener();
				gridView.setOnItemSelectedListener(null);
				gridView.setSelection(gridView.getChildCount() - (modCount - pos));
			}
		}
		return true;
	}
	
	/**
	 * Scrolls to the next page (clamped to the last page) and selects column pos in its first row,
	 * or the last item if that page has fewer children.
	 */
	private boolean focusNextPage(int pos){
		int currPage = viewPager.getCurrentItem()+1 > gridViews.size()-1? gridViews.size()-1:viewPager.getCurrentItem()+1;
		focusView.setVisibility(View.INVISIBLE);
		viewPager.setCurrentItem(currPage,true);
		GridView gridView = (GridView) gridViews.get(currPage);
		if(gridView != null){
			if(pos > gridView.getChildCount() - 1){
				gridView.getOnItemSelectedListener();
				gridView.setOnItemSelectedListener(null);
				gridView.setSelection(gridView.getChildCount() - 1);
			} else {
				gridView.getOnItemSelectedListener();
				gridView.setOnItemSelectedListener(null);
				gridView.setSelection(pos);
			}
		}
		return true;
	}
	
	/**
	 * Returns null before the first rebuildPages or when there are no pages.
	 */
	final GridView currentGrid(){
		if(gridViews != null && gridViews.size()>0)
			return (GridView) gridViews.get(viewPager.getCurrentItem());
		return null;
	}
	
	/**
	 * Returns true if any package of the process is whitelisted; loadProcesses then leaves out the
	 * whole process.
	 */
	private static boolean containsWhitelisted(String[] pkgs){
		for(String pk:pkgs){
			if(ProcessWhitelist.isWhitelisted(pk))
				return true;
		}
		return false;
	}
	
	/**
	 * Posting defers the redraw until the handler runs the RefreshRunnable, after the current work
	 * finishes.
	 */
	final void refreshView(){
		handler.post(new RefreshRunnable(this));
	}
	
	/**
	 * Created when the instance is constructed, before onCreate, and shared by every page grid.
	 */
	private GridFocusListener gridFocusListener = new GridFocusListener(this);
	
	/**
	 * Created lazily by the first rebuildPages and then reused by later rebuilds.
	 */
	GridItemSelectedListener gridSelectedListener = null;
	
}
