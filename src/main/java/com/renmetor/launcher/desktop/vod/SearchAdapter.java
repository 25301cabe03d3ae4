/*
 * Backs a grid of search results that merges local matches with a network result. Each merge
 * rebuilds mResult under lock and then notifies the view. Local entries come first, followed, if
 * the network list is non-empty, by an optional singer entry and then the network entries. getView
 * fills each cell with a name, a category label extended by video type, and a rounded poster
 * loaded through AQuery.
 */
package com.renmetor.launcher.desktop.vod;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.renmetor.launcher.R;
import com.renmetor.lib.vod.LocalSearchResult;
import com.renmetor.lib.vod.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
    private SearchResult mNetSearchResult;
    private LocalSearchResult mLocalSearchResult;
    /**
     * Merged list shown by the grid; it is cleared and refilled in place rather than replaced, so
     * getCount and getItem always read the latest merge.
     */
    private List<SearchResult.Data> mResult;

    private Context mContext;
    private Object lock = new Object();
    private AQuery mAQuery;


    public SearchAdapter(Context context) {
        mContext = context;
        mAQuery = new AQuery(context);
    }

    /**
     * update result from net , merge data after update.
     *
     * @param result
     */
    public void setNetSearchResult(SearchResult result) {
        mNetSearchResult = result;
        mergeSearchResult();
    }

    /**
     * merge all result from net and local.
     */
    public void mergeSearchResult() {
        // The lock serializes merges with clearView, which empties the same list.
        synchronized (lock) {
            if (mResult == null) {
                mResult = new ArrayList<SearchResult.Data>();
            } else {
                mResult.clear();
            }

            if (mLocalSearchResult != null && mLocalSearchResult.getDataList() != null && mLocalSearchResult.getDataList().size() > 0) {
                mResult.addAll(mLocalSearchResult.getDataList());
            }

            // The singer entry is added only when the network list itself has entries, so a result
            // with a singer but zero entries contributes nothing.
            if (mNetSearchResult != null && mNetSearchResult.data_list != null && mNetSearchResult.data_list.size() > 0) {
                // 如果有歌手数据那么数据加入到结果中去
                SearchResult.Singer singerData = mNetSearchResult.geshou;
                if (singerData != null) {
                    SearchResult.Data data = (new SearchResult()).new Data();
                    data.name = singerData.title;
                    data.url = singerData.url;
                    data.poster20 = singerData.pic1;
                    // Marker category that getView replaces with the localized singer label.
                    data.categoryName = "special_singer";
                    mResult.add(data);
                }
                mResult.addAll(mNetSearchResult.data_list);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mResult == null ? 0 : mResult.size();
    }

    @Override
    public SearchResult.Data getItem(int arg0) {
        return (mResult != null && arg0 < mResult.size()) ? mResult.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.search_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.category = (TextView) convertView.findViewById(R.id.category);
            holder.detail = (TextView) convertView.findViewById(R.id.detail);
            holder.state = (ImageView) convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SearchResult.Data item = getItem(position);

        // Binds AQuery to this reused cell and drops image work pending for it, so the id lookup
        // below finds the icon inside this cell.
        mAQuery.recycle(convertView);
        holder.detail.setText(item.getName());

        // Video types 2, 3 and 4 append a localized suffix; a category X with type 2 becomes X, a
        // space and the series label. The singer marker check follows, so it matches only when no
        // suffix was added.
        String category = item.categoryName;
        if (item.videoType != null) {
            if (item.videoType.equals("2")) {
                category += " " + mContext.getResources().getString(R.string.tv_series);
            } else if (item.videoType.equals("3")) {
                category += " " + mContext.getResources().getString(R.string.variety);
            } else if (item.videoType.equals("4")) {
                category += " " + mContext.getResources().getString(R.string.trailer);
            }
        }
        if ("special_singer".equals(category)) {
            category = mContext.getString(R.string.singer_category_name);
        }
        holder.category.setText(category);
        String url = item.getPoster();

        // The default icon is set as the background, so it shows behind the poster until the
        // poster loads.
        holder.icon.setBackgroundResource(R.drawable.default_result_icon);
        ImageOptions options = new ImageOptions();
        // Corner radius of 10 for the rounded poster.
        int pixel = 10;
        options.round = pixel;
        AQuery tempQu = mAQuery.id(R.id.icon);
        tempQu.image(url, options);

        // The state icon is hidden for every cell.
        mAQuery.id(holder.state).invisible();

        return convertView;
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView category;
        public TextView detail;
        public ImageView state;
    }

    /**
     * Does nothing before the first merge; otherwise it empties the list and drops both sources,
     * so a later merge starts from nothing.
     */
    public void clearView() {
        synchronized (lock) {
            if (mResult != null) {
                mResult.clear();
                mLocalSearchResult = null;
                mNetSearchResult = null;
                notifyDataSetChanged();
            }
        }
    }

}
