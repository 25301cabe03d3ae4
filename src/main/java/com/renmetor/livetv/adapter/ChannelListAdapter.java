/*
 * Turns a list of ChannelData into rows for a channel list, with up to three row kinds. A header
 * row sits at position 0 when the category is "2" (自选频道) or "5" (自定义频道), and every other position
 * is a normal channel row. The constructor and updateData both go through doUpdateData, which
 * stores the list, category and current channel, starts loading a corner icon for an
 * AndGeneralChannel current channel, and inserts the header item. getView colours normal rows by
 * list focus and by whether the row is the current channel, and dims header rows when the list is
 * unfocused.
 */
package com.renmetor.livetv.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.launcher.desktop.live.channels.AndGeneralChannel;
import com.renmetor.lib.alibs.BitmapUtil;
import com.renmetor.lib.alibs.systemservice.WindowUtil;
import com.renmetor.livetv.view.AChannelsManager;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.utils.CharUtil;
import com.altetro.live.HistoryManager;
import com.altetro.live.category.CategoryConfig;
import com.altetro.live.data.ChannelData;
import com.altetro.live.data.CustomChannel;
import com.altetro.live.data.GeneralChannel;
import com.altetro.live.data.ProgramData;

import java.util.Date;
import java.util.List;

public class ChannelListAdapter extends BaseAdapter {

	private final String TAG = ChannelListAdapter.class.getSimpleName();

	private Context mContext;
	private List<ChannelData> mChannels;
	private String mCategory; // 栏目类型
	/**
	 * Compared by ename in getView to highlight one row, and dereferenced there and in
	 * updateCurrentChannel, so it must not be null.
	 */
	private ChannelData mCurrentChannel; // 当前频道
	private boolean mListHasFocus;
	private AChannelsManager mChannelManager;
	/**
	 * Passed to isNew in getView, so the "new" badge is judged against when this adapter was
	 * built; updateData does not reset it.
	 */
	private long adapterCreateMills;

	/**
	 * These values must stay in 0..2 because getViewTypeCount returns 3 and the list view keys
	 * recycled views by type.
	 */
	private final int NORMAL_TYPE = 0;
	private final int FAVORITE_TYPE = 1;
	private final int CUSTOM_TYPE = 2;

	/**
	 * normalCSL is used while the list has focus, fadeCSL while it doesn't, and currentCSL
	 * overrides either one for the current channel's row.
	 */
	private ColorStateList normalCSL;
	private ColorStateList fadeCSL;
	private ColorStateList currentCSL;
	/**
	 * Stays null until a scaled corner icon arrives through updateDiscountIcon.
	 */
	private Bitmap mNoteIcon = null;

	public ChannelListAdapter(Context context, List<ChannelData> channels,
			ChannelData channelEntry, String category) {

		// toString2 is called on channelEntry here, so the constructor needs a non-null entry.
		Logx.d(TAG, "ChannelListAdapter(" + channelEntry.toString2() + ", "
				+ CategoryConfig.categoryMap.get(category) + ", channels)");

		mContext = context;
		mChannelManager = AChannelsManager.getInstance();
		adapterCreateMills = System.currentTimeMillis();
		doUpdateData(channelEntry, category, channels);

		// The three colour lists are looked up once here so that each getView call reuses them.
		normalCSL = getCSL(2131493013);
		fadeCSL = getCSL(2131492934);
		currentCSL = getCSL(2131492906);
	}

	private ColorStateList getCSL(int resourceId) {
		return mContext.getResources().getColorStateList(resourceId);
	}

	public void updateData(ChannelData channelData, String category,
			List<ChannelData> channelList) {
		Logx.d(TAG, "updateData(" + channelData.toString2() + ", "
				+ CategoryConfig.categoryMap.get(category) + ", channelList)");
		doUpdateData(channelData, category, channelList);
		notifyDataSetChanged();
	}

	private void doUpdateData(final ChannelData channelEntry, String category,
			List<ChannelData> channels) {
		Logx.d("HQGW", "doUpdateData()");
		// Keeps the given list itself rather than a copy, so the header inserted by
		// addHeaderAddFooterData also lands in the caller's list, and each call inserts one more
		// item into whatever list it receives.
		mChannels = channels;
		mCategory = category;
		mCurrentChannel = channelEntry;
		if (mCurrentChannel instanceof AndGeneralChannel) {
			final AndGeneralChannel channel = (AndGeneralChannel) mCurrentChannel;
			// If the icon isn't loaded yet, loading is requested with a callback that scales and
			// applies it later; otherwise it is applied at once.
			if (channel.discountIcon == null) {
				channel.updateDiscountIcon(new Runnable() {
					@Override
					public void run() {
						updateDiscountIcon(channel.discountIcon);
					}
				});
			} else {
				updateDiscountIcon(channel.discountIcon);
			}
		}
		addHeaderAddFooterData();
	}

	private void updateDiscountIcon(Bitmap discountIcon) {
		Logx.d("HQGW", "updateDiscountIcon("+discountIcon+")");
		// 调整角标的大小
		DisplayMetrics dm = WindowUtil.getMetrics(mContext
				.getApplicationContext());
		// Scales the icon by the screen metrics; a null result keeps the previous mNoteIcon and
		// skips the refresh.
		Bitmap destIcon = BitmapUtil.scaleBitmap2(discountIcon, dm);
		if (destIcon != null) {
			mNoteIcon = destIcon;
			// Refreshes so that rows already drawn pick up the new icon.
			notifyDataSetChanged();
		}
	}

	private void addHeaderAddFooterData() {
		// 自选频道
		if ("2".equals(mCategory)) {
			// The placeholder has a fixed id and no program list, and sits at index 0 where
			// getItemViewType maps it to the header layout.
			mChannels.add(0, new ChannelData() {
				@Override
				public boolean isCDE() {
					return false;
				}

				@Override
				public String getId() {
					return "000";
				}

				@Override
				public boolean hasProgramList() {
					return false;
				}

				@Override
				public void requestProgramList(Date day, boolean remote) {

				}
			});

		}

		// 自定义频道
		if ("5".equals(mCategory)) {
			// header
			mChannels.add(0, new ChannelData() {
				@Override
				public String getId() {
					return "000";
				}

				@Override
				public boolean isCDE() {
					return false;
				}

				@Override
				public boolean hasProgramList() {
					return false;
				}

				@Override
				public void requestProgramList(Date day, boolean remote) {
				}
			});

		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 in category "2" or "5" is a header; position 0 in any other category is
		// a normal row.
		if (position == 0) {
			if ("2".equals(mCategory)) {
				return FAVORITE_TYPE;
			} else if ("5".equals(mCategory)) {
				return CUSTOM_TYPE;
			}
		}
		return NORMAL_TYPE;
	}

	@Override
	public int getCount() {
		return mChannels == null ? 0 : mChannels.size();
	}

	@Override
	public ChannelData getItem(int position) {
		// Locks on the current list object, which is replaced whenever doUpdateData runs.
		synchronized (mChannels) {
			return mChannels.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == FAVORITE_TYPE) {
				convertView = LayoutInflater
						.from(mContext.getApplicationContext()).inflate(
								2130903128,
								null);
			} else if (type == CUSTOM_TYPE) {
				convertView = LayoutInflater
						.from(mContext.getApplicationContext()).inflate(
								2130903127,
								null);
			} else if (type == NORMAL_TYPE) {
				// Normal rows cache their child views in a ViewHolder kept as the view's tag, so
				// recycled views skip findViewById.
				holder = new ViewHolder();
				convertView = LayoutInflater
						.from(mContext.getApplicationContext()).inflate(
								2130903124, null);
				holder.number = (TextView) convertView
						.findViewById(R.id.ChannelNumber);
				holder.name = (TextView) convertView
						.findViewById(R.id.ChannelName);
				holder.program = (TextView) convertView
						.findViewById(R.id.ProgramTitle);
				holder.isNew = (ImageView) convertView
						.findViewById(R.id.IsNewImage);
				holder.noteIcon = (ImageView) convertView
						.findViewById(R.id.ChannelFlagImage);
				convertView.setTag(holder);
			}
		} else {
			// The list view passes back only views of the same type, so a NORMAL_TYPE view always
			// carries a ViewHolder tag.
			if (type == NORMAL_TYPE || type == CUSTOM_TYPE) {
				holder = (ViewHolder) convertView.getTag();
			}
		}

		if (type == NORMAL_TYPE) {
			ChannelData data = getItem(position);
			if (data != null) {
				holder.name.setText(data.title);

				ProgramData prog = data.getCurrentProgram();
				// The program line is made visible first because a recycled view may have been
				// hidden for a CustomChannel row.
				holder.program.setVisibility(View.VISIBLE);
				if (prog != null) {
					holder.program.setText(prog.title);
				} else if (data instanceof CustomChannel) {
					holder.program.setVisibility(View.GONE);
				} else {
					holder.program.setText(2131099932);
				}

				// The displayed number is the channel's index in the manager's available-channel
				// list, looked up by ename.
				int index = mChannelManager.indexOfAvailChannelList(data
						.getEname());
				holder.number.setText(CharUtil.formatNumber(index));
				// The badge shows only when the channel counts as new since adapter creation and
				// HistoryManager has no entry for its ename.
				if (data.isNew(adapterCreateMills)) {
					if (HistoryManager.getInstance().isExist(data.getEname())) {
						holder.isNew.setVisibility(View.GONE);
					} else {
						holder.isNew.setVisibility(View.VISIBLE);
					}
				} else {
					holder.isNew.setVisibility(View.GONE);
				}
				// Applies the focus-based colour first so that the current-channel colour below
				// can override it.
				if (mListHasFocus) {
					updateHolderCSL(holder, normalCSL);
				} else {
					updateHolderCSL(holder, fadeCSL);
				}

				if (mCurrentChannel.getEname().equals(data.getEname())) {
					updateHolderCSL(holder, currentCSL);
				}
				// The bitmap is set only while the icon view isn't shown (isShown also checks
				// ancestors), so a row already showing it keeps its bitmap.
				if (data instanceof GeneralChannel) {
					if (!holder.noteIcon.isShown()) {
						holder.noteIcon.setImageBitmap(mNoteIcon);
						holder.noteIcon.setVisibility(View.VISIBLE);
					}
				} else {
					holder.noteIcon.setVisibility(View.GONE);
				}
			}
		} else if (type == FAVORITE_TYPE || type == CUSTOM_TYPE) {
			// Header rows have no holder, so focus is shown only through the alpha of the whole
			// row.
			if (mListHasFocus) {
				convertView.setAlpha(1.0f);
			} else {
				convertView.setAlpha(0.31f);
			}
		}

		return convertView;
	}

	/**
	 * Only number is null-checked; name and program must exist in the layout.
	 */
	private static void updateHolderCSL(ViewHolder holder, ColorStateList csl) {
		if (holder.number != null) {
			holder.number.setTextColor(csl);
		}
		holder.name.setTextColor(csl);
		holder.program.setTextColor(csl);
	}

	public void updateCurrentChannel() {
		// Refreshes only when the manager's current channel differs by equals, which avoids
		// redundant redraws.
		if (!mCurrentChannel.equals(mChannelManager.getCurrentChannel())) {
			mCurrentChannel = mChannelManager.getCurrentChannel();
			notifyDataSetChanged();
		}
	}

	/**
	 * 频道列表是否获得焦点
	 */
	public void setListHasFocus(boolean hasFocus) {
		// Refreshes only on a real change, so repeated focus events with the same value cost
		// nothing.
		if (mListHasFocus != hasFocus) {
			this.mListHasFocus = hasFocus;
			notifyDataSetChanged();
		}
	}

	public static class ViewHolder {
		public TextView name;
		public TextView number;
		public TextView program;
		public ImageView isNew;
		public ImageView noteIcon;

		public ViewHolder() {

		}
	}
}
