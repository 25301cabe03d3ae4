/*
 * Builds the pager's pages in code from the activity's rankList and shares the activity's state:
 * viewCache, viewPager, keyBlocked and focusHandler. The ViewPager calls instantiateItem, which
 * reuses a cached page or builds one with createPage and createItem. notifyDataSetChanged empties
 * the cache, and getItemPosition returning POSITION_NONE makes the pager drop and rebuild every
 * page. Focus changes on cells and on the store button post one delayed message to focusHandler,
 * which moves the focus frame.
 */
package com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortator.tvos.appstore.ranklistsdk.appmodule.basemodule.model.AppDetailsModel;
import com.nortator.tvos.appstore.ranklistsdk.appmodule.ranklist.model.RankListModel;
import com.nortator.tvos.appstore.ranklistsdk.widget.AsyncImageView;

import java.util.List;

/**
 * One page per ranking of activity.rankList. A page shows the ranking's name over a grid of its
 * first ROWS x COLUMNS apps; each cell is focusable, carries an ItemViewHolder as tag and the
 * view id from activity.getItemViewId, and opens the app in the store when clicked. Under the
 * grid a button starts the store itself. Pages are built in code and kept in activity.viewCache
 * until the data changes.
 */
final class RankListAdapter extends PagerAdapter {

	/**
	 * Cell index is row * COLUMNS + column, so index 6 is row 3, column 0, and a page shows at
	 * most 10 apps; PageChangeListener uses the same arithmetic.
	 */
	static final int ROWS = 5;
	static final int COLUMNS = 2;

	private RankListAdapter(RankListActivity activity) {
		this.activity = activity;
	}

	RankListAdapter(RankListActivity activity, byte unused) {
		this(activity);
	}

	final RankListActivity activity;

	@Override
	public int getCount() {
		// A null rankList means no data yet, so the pager has no page.
		return activity.rankList == null ? 0 : activity.rankList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the key object that instantiateItem returns.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Reusing a cached page keeps paging back and forth from rebuilding views; pages stay
		// cached after destroyItem removes them until notifyDataSetChanged clears the cache.
		View page = activity.viewCache.get(position);
		if (page == null) {
			page = createPage(position);
			activity.viewCache.put(position, page);
		}
		// Adding the first page to an empty pager is what RankDetailViewPager counts as a rebuild.
		container.addView(page);
		// Nothing holds the focus yet when the first data arrives: the first cell of the shown
		// page takes it, so the focus frame has a place to go.
		if (position == activity.viewPager.getCurrentItem() && activity.viewPager.findFocus() == null) {
			View first = page.findViewById(activity.getItemViewId(position, 0, 0));
			if (first != null) {
				first.requestFocus();
			}
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * New data: every page is built again.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void notifyDataSetChanged() {
		// The cache is cleared before super, so the rebuild that super triggers creates pages from
		// the new rankList instead of reusing stale ones.
		activity.viewCache.clear();
		super.notifyDataSetChanged();
	}

	/**
	 * The dp value is scaled by display density and truncated: 60 dp at density 1.5 gives 90 px.
	 */
	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				activity.getResources().getDisplayMetrics());
	}

	private View createPage(int position) {
		RankListModel model = activity.rankList.get(position);

		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER_HORIZONTAL);
		page.setPadding(dp(60), dp(20), dp(60), dp(20));

		TextView title = new TextView(activity);
		title.setText(model.name);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
		title.setGravity(Gravity.CENTER);
		page.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		List<AppDetailsModel> apps = model.apps;
		// With 13 apps only 10 are shown and with 3 apps all 3 are; null apps leaves just the
		// title and the button.
		int count = apps == null ? 0 : Math.min(apps.size(), ROWS * COLUMNS);
		// A row is built while its first index is below count: with count 3, rows 0 and 1 are
		// built, and row 1 holds one app and one filler.
		for (int row = 0; row * COLUMNS < count; row++) {
			LinearLayout line = new LinearLayout(activity);
			line.setOrientation(LinearLayout.HORIZONTAL);
			for (int column = 0; column < COLUMNS; column++) {
				int index = row * COLUMNS + column;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(80), 1f);
				lp.setMargins(dp(10), dp(8), dp(10), dp(8));
				if (index < count) {
					line.addView(createItem(position, row, column, index, model, apps.get(index)), lp);
				} else {
					// The filler keeps its weight, so a lone cell stays half width; it has no id,
					// so a lookup for it fails and PageChangeListener falls back to column 0.
					line.addView(new View(activity), lp);
				}
			}
			page.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		TextView store = new TextView(activity);
		store.setText("进入应用市场");
		store.setTextColor(Color.WHITE);
		store.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		store.setGravity(Gravity.CENTER);
		store.setPadding(dp(30), dp(10), dp(30), dp(10));
		store.setBackgroundDrawable(new ColorDrawable(0x33ffffff));
		store.setFocusable(true);
		// Tagged like a cell, so FocusHandler frames it too; it has no app.
		ItemViewHolder holder = new ItemViewHolder(activity, (byte) 0);
		// PageChangeListener treats a negative position as having no row, so leaving a page from
		// this button focuses the top row of the new page; the button has no cell id.
		holder.position = -1;
		holder.model = model;
		holder.itemView = store;
		store.setTag(holder);
		store.setOnClickListener(new ActionClickListener(activity, 1));
		store.setOnFocusChangeListener(new ItemFocusListener());
		LinearLayout.LayoutParams storeLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		storeLp.topMargin = dp(16);
		page.addView(store, storeLp);
		return page;
	}

	private View createItem(int page, int row, int column, int index, RankListModel model,
			AppDetailsModel app) {
		ItemViewHolder holder = new ItemViewHolder(activity, (byte) 0);
		holder.position = index;
		holder.model = model;
		holder.appDetails = app;

		LinearLayout item = new LinearLayout(activity);
		item.setOrientation(LinearLayout.HORIZONTAL);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setPadding(dp(10), dp(6), dp(10), dp(6));
		item.setBackgroundDrawable(new ColorDrawable(0x22ffffff));
		// This id lets instantiateItem and PageChangeListener find the cell by findViewById after
		// a page change.
		item.setId(activity.getItemViewId(page, row, column));
		item.setFocusable(true);
		item.setTag(holder);
		item.setOnClickListener(new ActionClickListener(activity, 0));
		item.setOnFocusChangeListener(new ItemFocusListener());
		holder.itemView = item;

		TextView rank = new TextView(activity);
		// The rank is shown 1-based, and the first three indices, 0 to 2, get their own colour.
		rank.setText(String.valueOf(index + 1));
		rank.setTextColor(index < 3 ? 0xffffb400 : Color.WHITE);
		rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		rank.setGravity(Gravity.CENTER);
		item.addView(rank, new LinearLayout.LayoutParams(dp(40), ViewGroup.LayoutParams.MATCH_PARENT));

		int iconSize = dp(60);
		holder.iconView = new AsyncImageView(activity);
		holder.iconView.setScaleType(AsyncImageView.ScaleType.FIT_CENTER);
		// The icon URL is requested for the same pixel size the view is given.
		holder.iconView.setUrl(app.getRightableIconUrl(iconSize));
		item.addView(holder.iconView, new LinearLayout.LayoutParams(iconSize, iconSize));

		LinearLayout texts = new LinearLayout(activity);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(dp(12), 0, 0, 0);
		holder.titleView = newText(20, Color.WHITE);
		holder.titleView.setText(app.name);
		holder.subtitleView = newText(14, 0xffb0b8c8);
		// With no versionName there is no "V" prefix; for example, version "2.1" and size "12M"
		// read "V2.1  12M".
		holder.subtitleView.setText(joinNotEmpty(app.versionName == null ? null : "V" + app.versionName, app.size));
		holder.infoView = newText(14, 0xffb0b8c8);
		holder.infoView.setText("下载 " + app.downCount + " 次");
		texts.addView(holder.titleView);
		texts.addView(holder.subtitleView);
		texts.addView(holder.infoView);
		item.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return item;
	}

	private TextView newText(int sizeDp, int color) {
		TextView text = new TextView(activity);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
		text.setTextColor(color);
		text.setSingleLine(true);
		return text;
	}

	/**
	 * Null or empty parts are dropped and the rest joined with two spaces; two empty parts give
	 * "".
	 */
	private static String joinNotEmpty(String a, String b) {
		if (a == null || a.length() == 0) {
			return b == null ? "" : b;
		}
		if (b == null || b.length() == 0) {
			return a;
		}
		return a + "  " + b;
	}

	/**
	 * A cell or button taking the focus sends the focus frame to it, unless a page scroll is
	 * running; PageChangeListener places it once the page has settled.
	 */
	private final class ItemFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && !activity.keyBlocked) {
				// Removing the pending message first means a quick run of focus changes moves the
				// frame only once, 20 ms after the last change.
				activity.focusHandler.removeMessages(0);
				activity.focusHandler.sendEmptyMessageDelayed(0, 20);
			}
		}
	}
}
