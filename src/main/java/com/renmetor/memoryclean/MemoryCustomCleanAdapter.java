/*
 * Supplies one row per ProcessInfo to a list or grid. getView inflates a row or reuses one,
 * keeping its child views in a ViewHolder stored as the view's tag. bindData then fills in the
 * icon, label, formatted memory size and a selected or unselected box drawn from the item's mFlag.
 * Processes named in SystemIconFilterUtil use their own icon as the whole tile. Every other
 * process gets a colored tile from a fixed cycle of six backgrounds, with its icon on top. The
 * list is held by reference, so changes to it show after notifyDataSetChanged.
 */
package com.renmetor.memoryclean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.R;
import com.altetro.alibs.debug.Logx;

import java.util.HashMap;
import java.util.List;

/****************************
 * 
 * 手动清理adapter
 */
public class MemoryCustomCleanAdapter extends BaseAdapter{
	
	/**
	 * Shared by every adapter instance for the life of the class and filled lazily by
	 * loadDrawable, so each resource id is loaded once and later rows get the same Drawable
	 * instance.
	 */
	private static HashMap<Integer,Drawable> mDrawableCache = new HashMap<Integer,Drawable>();
	/**
	 * Six tile colors in a fixed order; randomAppBackground walks this array by list position.
	 */
	private static int[]mBgArray={R.drawable.app_icon_bg_blue,R.drawable.app_icon_bg_green,R.drawable.app_icon_bg_orange,R.drawable.app_icon_bg_pink,R.drawable.app_icon_bg_red
			,R.drawable.app_icon_bg_yellow}; 


	private Context mContext ;
	
	private LayoutInflater mLayoutInflater;

	private List<ProcessInfo> mProcessList ;
	
	private boolean mMultiSelectMode = false;
	
	private int mCurPosition = -1;

	private boolean mIsFirst = true;
	
	/**
	 * The list is stored as given, not copied, so the caller and the adapter see the same items.
	 */
	public MemoryCustomCleanAdapter(Context context , List<ProcessInfo> aps,boolean isFirst){
		this.mContext = context;
		this.mProcessList = aps;
		mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mIsFirst = isFirst;
	}
	@Override
	public int getCount() {
		return mProcessList.size();
	}
	@Override
	public ProcessInfo getItem(int position) {
		return mProcessList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder ;
		// A null convertView means there is no row to recycle; the new row gets its ViewHolder as
		// a tag so later recycling can skip the findViewById lookups.
		if (null == convertView){
			convertView = mLayoutInflater.inflate(R.layout.memory_clean_app_item, null);
			holder = new ViewHolder(convertView);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		ProcessInfo info = getItem(position);
		
		bindData(info,holder,position);

		return convertView;
	}
	
	/**
	 * Despite the name, the choice is deterministic: position 8 gives 8 % 6 = 2, the orange tile,
	 * and positions 0 to 5 map straight through. Position must be non-negative, as list positions
	 * are.
	 */
	public static int randomAppBackground(int position){
		int newPosition = position;
		if(position >=mBgArray.length){
			newPosition = position % mBgArray.length;
		}
		return mBgArray[newPosition];
	}
	
	/**
	 * The Context is only used the first time an id is seen; after that the cached Drawable is
	 * returned without touching resources.
	 */
	public  static Drawable loadDrawable(Context context,int id){
		Drawable dr;
		if(mDrawableCache.containsKey(id)){
			dr = mDrawableCache.get(id);
		}else{
			Logx.d("MemoryCustomCleanAdapter", "create Drawable for cache "+id);
			dr = context.getResources().getDrawable(id);
			mDrawableCache.put(id, dr);
		}
		return dr;
		
	}
	
	
	/**
	 * Every view is set in both branches because rows are recycled, so a row's old icon,
	 * background or visibility would otherwise carry over to a different process.
	 */
	private void bindData(ProcessInfo info,ViewHolder holder ,int position){
		String pk = info.mProcessName;
		boolean hasSysICon = SystemIconFilterUtil.hasSystemIcon(pk);
		Logx.d("MemoryCustomCleanAdapter", "postion "+position+", ProcessInfo "+info);
		if (!hasSysICon){
			holder.mAppLayout.setBackgroundDrawable(loadDrawable(mContext, randomAppBackground(position)));
			holder.mAppIcon.setImageDrawable(info.mIcon);
			
			holder.mAppIcon.setVisibility(View.VISIBLE);
		}else{
			holder.mAppLayout.setBackgroundDrawable(info.mIcon);
			holder.mAppIcon.setVisibility(View.INVISIBLE);
		}
		
		
		holder.mAppLabel.setText(info.mLabel);
		// Formatter treats lMemSize as a byte count and turns it into a readable size string, so
		// 2,097,152 shows as about 2 MB.
		String memSizeStr = Formatter.formatFileSize(mContext, info.lMemSize);
		holder.mMemSize.setText(memSizeStr);
		holder.mMemSize.setTextSize(26);
        holder.mAppState.setVisibility(View.VISIBLE);
        
        // mFlag false draws the empty box (appbox), and true draws the ticked one (appbox_select).
        if(!info.mFlag){
        	 holder.mAppState.setBackgroundResource(R.drawable.appbox);
		}else{
			holder.mAppState.setBackgroundResource(R.drawable.appbox_select);
		}
		
	
		holder.mMemSize.setVisibility(View.VISIBLE);
        holder.mInstallBtn.setVisibility(View.GONE);

	}
	
	
	/**
	 * Holds the row's child views, looked up once when the row is inflated and reused on every
	 * later bind.
	 */
	public class ViewHolder{
		RelativeLayout mAppLayout;
		public ImageView mAppIcon;
		public TextView mAppLabel;
		
		public ImageView mAppState;
		public TextView mMemSize;
		public TextView mInstallBtn;
		
		public ViewHolder(View view){
			 mAppState = (ImageView)view.findViewById(R.id.app_state);
			mAppIcon = (ImageView)view.findViewById(R.id.app_icon);
			mAppLabel = (TextView)view.findViewById(R.id.app_label);
			mMemSize = (TextView)view.findViewById(R.id.mem_size);
			mInstallBtn = (TextView)view.findViewById(R.id.btn_install);
			mAppLayout = (RelativeLayout)view.findViewById(R.id.app_layout);
		}
	}

	/**
	 * Stores the position and calls notifyDataSetChanged, so the visible rows are rebuilt through
	 * getView.
	 */
	public void setPos(int pos){
		mCurPosition = pos;
		notifyDataSetChanged();
	};
	
}
