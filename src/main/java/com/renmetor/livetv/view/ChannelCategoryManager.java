/*
 * Holds the fixed, ordered list of live-TV channel categories and tracks which one is current, by
 * code and by list position. One shared instance comes from getInstance. Each of the two setters
 * derives the other field, so code and index stay paired. The next/previous methods step from the
 * current position, ask ChannelManager for each category's channels to skip empty ones, and fall
 * back to the CCTV category when stepping runs off the list or finds nothing.
 */
package com.renmetor.livetv.view;

import android.content.Context;

import com.renmetor.launcher.R;
import com.renmetor.launcher.model.ChannelCategory;
import com.renmetor.launcher.model.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

public class ChannelCategoryManager{
	
	public static final String CATEGORY_CODE_HISTORY = "1";

	public static final String CATEGORY_CODE_COLLECT = "2";

	public static final String CATEGORY_CODE_DEFINED = "5";

    /**
     * Not one of the list entries, so looking it up by code gives -1; ChannelInfoView passes it to
     * ChannelManager to count and index all channels.
     */
    public static final String CATEGORY_CODE_ALL = "10";
    
    public static final String CATEGORY_CODE_CCTV = "11";
    
	public static final String CATEGORY_CODE_SLTV = "12";
	
	public static final String CATEGORY_CODE_HDTV = "13";
	
	public static final String CATEGORY_CODE_LATV = "14";
	
	public static final String CATEGORY_CODE_LETV = "15";
    
    private static final String TAG = "ChannelCategoryManager";

    /** 频道分类信息 */
    private  ArrayList<ChannelCategory> mCategoryList = new ArrayList<ChannelCategory>();

    /** 订阅会频道分类变化的对象 */
    private List<OnChannelCategoryListener> mObservers = new ArrayList<OnChannelCategoryListener>();
    /** 频道分类的监听器 */
    public interface OnChannelCategoryListener {
        /** 频道分类变化 */
    	public void onChannelCategoryChange();
    }
    
    private static ChannelCategoryManager sInstance;
    
    private Context mContext;
    
    /** 当前所在的频道分类 */
    private String mCurrentCategorycode;
    
    /**
     * Position of mCurrentCategorycode in mCategoryList; it starts at 2, where
     * initDefaultCategories puts the CCTV entry.
     */
    private int mCurrentCategoryIndex;
    
    private boolean hasDefinedCategory = false;
    
    private ChannelCategoryManager(Context mContext) {
		this.mContext = mContext;
        initDefaultCategories();

	}

    /**
     * The Context from the first call is kept; later calls return the same object and ignore their
     * argument.
     */
    public static ChannelCategoryManager getInstance(Context mContext) {
    	if (sInstance == null) {
            sInstance = new ChannelCategoryManager(mContext);
        }
        return sInstance;
	}
    
    public  ArrayList<ChannelCategory> getCategoryList() {
        return mCategoryList;
    }
    
    /**
     * Leaves the list as it is and only calls the observers, and only while the list is non-empty.
     */
    public void setCategoryList(){
        
        notifyCategoryChange();
    }

    /**
     * 添加频道分类变化的监听器
     * @param observer
     */
    public void addCategoryObserver(OnChannelCategoryListener observer) {
    	if ((observer != null) && !mObservers.contains(observer)) {
    		mObservers.add(observer);
        }
    }

    /**
     * 移除频道分类变化的监听器
     *
     * @param observer
     */
    public void removeCategoryObserver(OnChannelCategoryListener observer) {
        if (observer != null && mObservers.contains(observer)) {
        	mObservers.remove(observer);
        }
    }

    /**
     * 通知频道分类信息改变
     */
    private void notifyCategoryChange() {
        if ((mCategoryList == null) || (mCategoryList.size() <= 0)) {
            return;
        }

        // Listeners are called in registration order on the caller's thread.
        synchronized (mObservers) {
            for (OnChannelCategoryListener observer : mObservers) {
            	observer.onChannelCategoryChange();
            }
        }
    }
    
    public String getCurrentCategoryCode() {
        return mCurrentCategorycode;
    }
    
    /**
     * The index is looked up from the code, so an unknown or null code is still stored but leaves
     * the index at -1.
     */
    public void setCurrentCategoryCode(String mCurrentCategorycode) {
        this.mCurrentCategorycode = mCurrentCategorycode;
        mCurrentCategoryIndex = getCategoryIndexByCode(mCurrentCategorycode);
    }
    
    /**
     * An index at or past the end stores a null code.
     */
    public void setCurrentCategoryIndex(int mCurrentCategoryIndex) {
        this.mCurrentCategoryIndex = mCurrentCategoryIndex;
        mCurrentCategorycode = getCategoryCodeByIndex(mCurrentCategoryIndex);
    }
    
    public int getCurrentCategoryIndex(int defaultIndex) {
        return mCurrentCategoryIndex;
    }

    /**
     * 根据分类Code获取分类索引。
     * 如果Code值或分类List为null，返回索引值-1
     * @param code 分类Code
     * @return 分类索引
     */
    public int getCategoryIndexByCode(String code) {
        if (mCategoryList == null || mCategoryList.size() <= 0) {
            return -1;
        }
        synchronized (mCategoryList) {
            int index = 0;
            for (ChannelCategory category : mCategoryList) {
                // A null code never matches, since equals(null) is false, so it ends at -1; "13"
                // with the default list returns 4.
                if (category.code.equals(code)) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * With the default eight entries, an index of 8 or more returns null.
     */
    public String getCategoryCodeByIndex(int index) {
        if (mCategoryList == null || (mCategoryList.size() <= index)) {
            return null;
        }
        return mCategoryList.get(index).code;
    }

    public int getCurrentCategoryIndex() {
        return getCategoryIndexByCode(mCurrentCategorycode);
    }
    /**
     * 获取下一个分类对象, 自定义分类中没有频道时返回null
     */
    public ChannelCategory getNextCategory() {
        if ((mCategoryList == null) || (mCategoryList.size() <= 0)) {
            return null;
        }

        // An unknown current code gives -1 + 1 = 0. From CCTV at 2 this gives 3, SLTV; from the
        // defined entry at 7, 8 is past the end and jumps to CCTV at 2 rather than to 0.
        int nextIndex = getCurrentCategoryIndex() + 1;
        if (nextIndex >= mCategoryList.size()) {
            nextIndex = getCategoryIndexByCode(CATEGORY_CODE_CCTV);
        }
        ChannelCategory category = mCategoryList.get(nextIndex);
        // Only the user-defined category is checked for channels, and when it has none the caller
        // gets null.
        if (CATEGORY_CODE_DEFINED.equals(category.code)) {
            List<ChannelInfo> datas = ChannelManager.getInstance(mContext).getChannelList(category.code);
            if (datas.size() == 0) {
                category = null;
            }
        }
        return category;
    }
    
    /**
     * 获取上一个分类对象
     */
    public ChannelCategory getPreviousCategory() {
        if ((mCategoryList == null) || (mCategoryList.size() <= 0)) {
            return null;
        }

        int preIndex = getCurrentCategoryIndex() - 1;
        // From history at index 0 the step gives -1, which jumps to CCTV at 2 instead of wrapping
        // to the last entry.
        if (preIndex < 0 || (preIndex >= mCategoryList.size())) {
            preIndex = getCategoryIndexByCode(CATEGORY_CODE_CCTV);
        }
        return mCategoryList.get(preIndex);
    }
    
    public ChannelCategory getNextNotEmptyCategory() {
        ChannelCategory category = null;
        if ((mCategoryList == null) || (mCategoryList.size() <= 0)) {
            return category;
        }

        // With eight entries and current index 2, the loop visits 3, 4, 5, 6, 7, 0, 1 and finally
        // 2, so every category, the current one last, is tried once.
        int nextIndex = getCurrentCategoryIndex() + 1;
        if (nextIndex >=  mCategoryList.size()) {
            nextIndex = 0;
        }
        for (int i = 0; i < mCategoryList.size(); i++, nextIndex ++) {
            // 越过最后一个分类时回到第一个
            category = mCategoryList.get(nextIndex % mCategoryList.size());
            List<ChannelInfo> datas = ChannelManager.getInstance(mContext).getChannelList(category.code);
            if (datas != null && datas.size() > 0) {
                return category;
            }
        }
        // Reached only when no category returned a non-empty channel list.
        return getCategory(CATEGORY_CODE_CCTV);
    }
    
    public ChannelCategory getPreviousNotEmptyCategory() {
        ChannelCategory category = null;
        if ((mCategoryList == null) || (mCategoryList.size() <= 0)) {
            return category;
        }

        // A current index of 0 starts at the last entry. From index 2, nextIndex runs 1, 0, -1 …
        // -6, and adding the size before the modulo turns these into 1, 0, 7, 6, 5, 4, 3, 2.
        int nextIndex = getCurrentCategoryIndex() - 1;
        if (nextIndex < 0) {
            nextIndex = mCategoryList.size() - 1 ;
        }
        for (int i = 0; i < mCategoryList.size(); i++, nextIndex --) {
            // 越过第一个分类时回到最后一个
            category = mCategoryList.get((nextIndex + mCategoryList.size()) % mCategoryList.size());
            List<ChannelInfo> datas = ChannelManager.getInstance(mContext).getChannelList(category.code);
            if (datas != null && datas.size() > 0) {
                return category;
            }
        }
        return getCategory(CATEGORY_CODE_CCTV);
    }

    /**
     * The order here is what the index-based methods rely on: history 0, collect 1, CCTV 2, SLTV
     * 3, HDTV 4, LATV 5, LETV 6, defined 7. Names come from mContext's string resources.
     */
    private void initDefaultCategories() {
        ChannelCategory category = null;

        // 第1个分类为最近使用
        category = new ChannelCategory();
        category.code = CATEGORY_CODE_HISTORY;
        category.name = mContext.getString(R.string.category_history);
        mCategoryList.add(category);
        
        // 第2个分类为频道收藏
        category = new ChannelCategory();
        category.code = CATEGORY_CODE_COLLECT;
        category.name = mContext.getString(R.string.category_collect);
        mCategoryList.add(category);

        // 第3个分类为央视频道, 默认分类
        category = new ChannelCategory();
        category.code = CATEGORY_CODE_CCTV;
        category.name = mContext.getString(R.string.category_cctv);
        mCategoryList.add(category);
        
        category = new ChannelCategory();
        category.code = CATEGORY_CODE_SLTV;
        category.name = mContext.getString(R.string.category_sltv);
        mCategoryList.add(category);
        
        category = new ChannelCategory();
        category.code = CATEGORY_CODE_HDTV;
        category.name = mContext.getString(R.string.category_hdtv);
        mCategoryList.add(category);
        
        category = new ChannelCategory();
        category.code = CATEGORY_CODE_LATV;
        category.name = mContext.getString(R.string.category_latv);
        mCategoryList.add(category);
        
        category = new ChannelCategory();
        category.code = CATEGORY_CODE_LETV;
        category.name = mContext.getString(R.string.category_letv);
        mCategoryList.add(category);
        
        // 最后一个为自定义分类
        category = new ChannelCategory();
        category.code = CATEGORY_CODE_DEFINED;
        category.name = mContext.getString(R.string.category_defined);
        mCategoryList.add(category);

        // defaultIndex is already 2 here, because field initializers run before the constructor
        // body.
        mCurrentCategorycode = CATEGORY_CODE_CCTV;
        mCurrentCategoryIndex = defaultIndex;
    }

    private final int defaultIndex = 2;

    /**
     * Returns the first entry whose code equals the argument, or null for a null or unknown code.
     */
    public ChannelCategory getCategory(String mCategoryCode) {
        if ((mCategoryList == null) || (mCategoryList.size() <= 0)) {
            return null;
        }
        if (mCategoryCode != null) {
            for (ChannelCategory category : mCategoryList) {
                if (mCategoryCode.equals(category.code)) {
                    return category;
                }
            }
        }
        
        return null;
    }
}
