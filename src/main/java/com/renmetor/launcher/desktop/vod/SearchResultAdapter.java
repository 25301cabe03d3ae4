/*
 * Feeds the search result grid from one merged list: local results first, then the network
 * results. When the network result has items, a synthetic singer entry built from its geshou field
 * comes before its data list. mergeSearchResult rebuilds that list and clearView empties it; both
 * run under the same lock and end with notifyDataSetChanged. getView binds the name, a category
 * label and a rounded poster loaded through AQuery.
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
import com.altetro.video.search.LocalSearchResult;
import com.altetro.video.search.SearchJson;

import java.util.ArrayList;
import java.util.List;

/**
 * 点播搜索结果适配器
 *
 */
public class SearchResultAdapter extends BaseAdapter {

    public static class ViewHolder {
        /**
         * Views of one row, looked up once per inflated row and kept in its tag.
         */
        public ImageView icon, state;
        public TextView detail, category;
    }

    private LocalSearchResult mLocalSearchResult;
    private SearchJson mNetSearchJson;
    /**
     * Merged list shown by the grid; null until the first merge, which getCount treats as empty.
     */
    private List<SearchJson.Data> mResult;
    private Context mContext;
    private AQuery mAQuery;
    private Object lock = new Object();

    public SearchResultAdapter(Context context) {
        this.mContext = context;
        this.mAQuery = new AQuery(context);
    }

    public void setNetSearchResult(SearchJson result) {
        mNetSearchJson = result;
        mergeSearchResult();
    }

    public void mergeSearchResult() {
        synchronized (lock) {
            // The same list instance is reused after the first merge, so it is cleared and
            // refilled in place.
            if (mResult == null) {
                mResult = new ArrayList<SearchJson.Data>();
            } else {
                mResult.clear();
            }

            //本地搜索结果
            if (mLocalSearchResult != null && mLocalSearchResult.getDataList() != null
                    && mLocalSearchResult.getDataList().size() > 0) {
                mResult.addAll(mLocalSearchResult.getDataList());
            }

            //网络搜索结果
            if (mNetSearchJson != null && mNetSearchJson.data_list != null && mNetSearchJson.data_list.size() > 0) {
                // 把必搜结果加进去
                SearchJson.Singer singer = mNetSearchJson.geshou;
                if (singer != null) {
                    // The singer becomes an ordinary item marked by the category "special_singer",
                    // which getView turns into the special-search label. It is added only when the
                    // network data list itself is non-empty.
                    SearchJson.Data data = new SearchJson.Data();
                    data.name = singer.title;
                    data.url = singer.url;
                    data.poster20 = singer.pic1;
                    data.categoryName = "special_singer";
                    mResult.add(data);
                }
                mResult.addAll(mNetSearchJson.data_list);
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mResult == null ? 0 : mResult.size();
    }

    @Override
    public SearchJson.Data getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        return (mResult == null) ? null : ((position < mResult.size()) ? mResult.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.vod_search_result_item_layout, null);
            holder = new ViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.vod_poster_icon);
            holder.category = (TextView)convertView.findViewById(R.id.vod_type);
            holder.detail = (TextView)convertView.findViewById(R.id.vod_name);
            holder.state = (ImageView)convertView.findViewById(R.id.vod_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        SearchJson.Data result = getItem(position);

        // recycle binds the shared AQuery to this row, so the image request targets the reused
        // view.
        AQuery aq = mAQuery.recycle(convertView);
        holder.detail.setText(result.getName());
        String category = result.categoryName;
        // Video types "2", "3" and "4" append a label to the category; any other or null type
        // leaves it unchanged.
        if (result.videoType != null) {
            if (result.videoType.equals("2")) {
                category = category + " " + mContext.getResources().getString(R.string.menu_vod);
            } else if (result.videoType.equals("3")) {
                category = category + " " + mContext.getResources().getString(R.string.asus_menu_fee);
            } else if (result.videoType.equals("4")) {
                category = category + " " + mContext.getResources().getString(R.string.asus_menu_zhifu);
            }
        }
        // This matches only when nothing was appended, so the singer entry shows the
        // special-search text.
        if ("special_singer".equals(category)) {
            category = mContext.getString(R.string.special_search);
        }
        holder.category.setText(category);

        String url = (result.getPoster());
        holder.icon.setBackgroundResource(R.drawable.poster_border_grid);

        // Poster corners are rounded with radius 10, and the state icon is hidden for every item.
        ImageOptions io = new ImageOptions();
        io.round = 10;
        aq.id(R.id.vod_poster_icon).image(url, io);
        aq.id(holder.state).invisible();

        return convertView;
    }

    public void clearView() {
        synchronized (lock) {
            // Does nothing before the first merge; otherwise it also drops both sources, so a
            // later merge cannot bring old results back.
            if (mResult != null) {
                mResult.clear();
                mLocalSearchResult = null;
                mNetSearchJson = null;
                notifyDataSetChanged();
            }
        }
    }
}
