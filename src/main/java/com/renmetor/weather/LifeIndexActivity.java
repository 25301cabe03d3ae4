/*
 * Shows nine life indexes in a grid, each as an icon, a title, a value and a shortened detail
 * line. onCreate binds the views, builds the parallel title and key arrays, reads the stored
 * weather JSON into mIndexInfo, then attaches a LifeIndexAdapter; onResume reloads the JSON and
 * makes the adapter redraw. Each cell looks up its list in mIndexInfo by the key at its position,
 * and its detail text passes through FormatString and then FiltConjunction. The background image
 * id comes from the launching intent.
 */
package com.renmetor.weather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.weather.model.ConfigManager;
import com.renmetor.weather.model.WeatherInfo;
import com.renmetor.weather.util.LocalImageLoader;
import com.renmetor.weather.util.Utils;
import com.renmetor.weather.util.WeatherUtils;
import com.altetro.alibs.debug.Logx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LifeIndexActivity extends Activity {
    /**
     * The LifeIndexAdapter constructor overwrites this with its argument; onCreate passes the
     * activity itself, so it stays the same object.
     */
    private Context mContext = this;
    private TextView mPublishDate, mPublishTime;

    private String index_uv, index_sick, index_movement;
    private String index_dress, index_love, index_umbrella;
    private String index_car, index_sun, index_travel;
    /**
     * Filled in setupViews in the same order as indexImages and keyIndexes; the adapter indexes
     * all three by grid position, so a new index must be added to each at the same place.
     */
    private String[] indexTitles;
    private String[] keyIndexes;
    private String key_index_uv, key_index_sick, key_index_movement;
    private String key_index_dress, key_index_love, key_index_umbrella;
    private String key_index_car, key_index_sun, key_index_travel;
    /**
     * Background image id from the "bg" intent extra, 0 when absent; setupViews hands it to
     * LocalImageLoader.
     */
    private int bg;

    private GridView mLifeIndexGridView;
    private RelativeLayout mLifeIndexLayout;

    private Integer[] indexImages = {
            R.drawable.ic_weather_life_uv,
            R.drawable.ic_weather_life_sick,
            R.drawable.ic_weather_life_movement,
            R.drawable.ic_weather_life_dress,
            R.drawable.ic_weather_life_love,
            R.drawable.ic_weather_life_umbrella, 
            R.drawable.ic_weather_life_car,
            R.drawable.ic_weather_life_sun, 
            R.drawable.ic_weather_life_travel
    };
    /**
     * Maps an index key to its strings: element 0 is shown as the value, element 1 as the detail.
     * It starts empty, so cells drawn before any data loads come out blank.
     */
    private HashMap<String, List<String>> mIndexInfo = new HashMap<String, List<String>>();

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.weather_activity_life_index);

        Intent intent=getIntent();
        bg=intent.getIntExtra("bg", 0);

        // setupViews must run first: loadWeatherData writes into the publish views, and the
        // adapter reads the title and key arrays it fills.
        setupViews();
        loadWeatherData();

        LifeIndexAdapter mLifeIndexAdapter = new LifeIndexAdapter(this);
        mLifeIndexGridView.setAdapter(mLifeIndexAdapter);
        
        mLifeIndexGridView.setFocusable(false); 
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so on first start the data is read twice; later calls
        // pick up data stored while the screen was hidden, and notifyDataSetChanged redraws the
        // grid from the new map.
        loadWeatherData();
        ((BaseAdapter) mLifeIndexGridView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupViews() {
        mPublishDate = (TextView) findViewById(R.id.life_index_publish_date);
        mPublishTime = (TextView) findViewById(R.id.life_index_publish_time);
        mLifeIndexLayout = (RelativeLayout) findViewById(R.id.life_index_layout);
        mLifeIndexGridView = (GridView) findViewById(R.id.life_index_grid_view);
       
        index_uv = mContext.getResources().getString(R.string.weather_index_uv);
        index_sick = mContext.getResources().getString(R.string.weather_index_sick);
        index_movement = mContext.getResources().getString(R.string.weather_index_movement);
        index_dress = mContext.getResources().getString(R.string.weather_index_dress);
        index_love = mContext.getResources().getString(R.string.weather_index_love);
        index_umbrella = mContext.getResources().getString(R.string.weather_index_umbrella);
        index_car = mContext.getResources().getString(R.string.weather_index_car);
        index_sun = mContext.getResources().getString(R.string.weather_index_sun);
        index_travel = mContext.getResources().getString(R.string.weather_index_travel);
        
        indexTitles=new String[]{index_uv,index_sick,index_movement,index_dress,index_love,index_umbrella,index_car
        		,index_sun,index_travel};

        key_index_uv = mContext.getResources().getString(R.string.weather_key_index_uv);
        key_index_sick = mContext.getResources().getString(R.string.weather_key_index_sick);
        key_index_movement = mContext.getResources().getString(R.string.weather_key_index_movement);
        key_index_dress = mContext.getResources().getString(R.string.weather_key_index_dress);
        key_index_love = mContext.getResources().getString(R.string.weather_key_index_love);
        key_index_umbrella = mContext.getResources().getString(R.string.weather_key_index_umbrella);
        key_index_car = mContext.getResources().getString(R.string.weather_key_index_car);
        key_index_sun = mContext.getResources().getString(R.string.weather_key_index_sun);
        key_index_travel = mContext.getResources().getString(R.string.weather_key_index_travel);
        
        keyIndexes=new String[]{key_index_uv,key_index_sick,key_index_movement,key_index_dress,key_index_love,key_index_umbrella,key_index_car
        		,key_index_sun,key_index_travel};
        
        BitmapDrawable bd=LocalImageLoader.getInstance().loadImageSync(this, bg, true);
        mLifeIndexLayout.setBackgroundDrawable(bd);

    }

    private void loadWeatherData() {
        String data = ConfigManager.getInstance(this).loadWeatherInfo();
        
        try{
            Logx.d("LifeIndexActivity","==============data:"+data);
            WeatherInfo info = null;
            if(!TextUtils.isEmpty(data)){
                JSONObject jsonObj = new JSONObject(data);
                info = WeatherInfo.createWeatherInfo(jsonObj);
                Logx.d("LifeIndexActivity","==============info:"+info);
            }
           
            mPublishDate.setText(WeatherUtils.formatDate(info.getCurrentDate()));
            mPublishTime.setText(getString(R.string.weather_publish_time,info.getPublishTime()));
            mIndexInfo=info.getIndexInfo();
            Logx.d("LifeIndexActivity","=======mIndexInfo:"+mIndexInfo);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shortens an index description to about 20 characters, cutting at a full stop
     * or at the punctuation marks around the first clause.
     */
    public String FormatString(String str){
        String punctuation="&|[\ufe30-\uffa0]|\u2018\u2019|\u201c\u201d|\u3002";
        String result = null;
        // Text of 20 characters or fewer is kept whole, dropping only a trailing full stop; an
        // empty string comes back empty.
        if (str.length()<=20){
            if (str.length()>0 && str.charAt(str.length()-1)=='\u3002'){
                result = str.substring(0,str.length()-1);
            }else {
                result = str;
            }
        }else{
            // A full stop at index 1 to 20 cuts there, e.g. a 30-character text whose first full
            // stop is at 12 yields its first 12 characters; a stop at index 0 or past 20 falls
            // through to the punctuation search.
            int dotPos = str.indexOf("\u3002");
            if ((dotPos>0)&&(dotPos<=20)){
                result = str.substring(0,dotPos);
            }else {
                String strTemp = str;
                // Punctuation is marked with '*' on a copy so it can be found with indexOf, while
                // the cuts are taken from the unmarked str; the positions agree only if each match
                // becomes a single '*'.
                strTemp = Utils.replaceSpecialtyStr(strTemp,punctuation,"*");
                Logx.d("LifeIndexActivity","replaced string is:"+strTemp);
                int starPos1 = strTemp.indexOf("*");
                int starPos2 = strTemp.indexOf("*",starPos1+1);
                // Fewer than two marks leaves the text whole; with none, starPos1 is -1 and the
                // search from 0 also gives -1.
                if (starPos2 < 0){
                    result = str;
                } else if (starPos2 <= 20){
                    result = str.substring(0,starPos2);
                }else {
                    // Otherwise take the span between the first two marks, e.g. marks at 25 and 40
                    // give characters 26 to 39; a span of 20 or more falls back to the text before
                    // the first mark.
                    result = str.substring(starPos1+1,starPos2);
                    if (result.length()>=20){
                        result = str.substring(0,starPos1);
                    }
                }
            }
        }
        if(result == null){
            result = str;
        }

        return result;
    }


    /**
     * Removes the conjunction words defined in the string resources.
     */
    public String FiltConjunction(String str){
        // Each word is read from resources on every call. The contains tests check the original
        // str while removals apply to result in the order listed, so a word is removed only if it
        // appears in the input as given.
        String result = str;
        Logx.d("LifeIndexActivity", "=== before filtering"+result);
        String danyin = getResources().getString(R.string.weather_danyin);
        if (str.contains(danyin)){
            result = Utils.replaceSpecialtyStr(result,danyin,"");
            Logx.d("LifeIndexActivity", "===after filtering"+result);
        }
        String dan = getResources().getString(R.string.weather_dan);
        if (str.contains(dan)){
            result = Utils.replaceSpecialtyStr(result,dan,"");
            Logx.d("LifeIndexActivity", "=== after filtering"+result);
        }
        String erqie = getResources().getString(R.string.weather_erqie);
        if (str.contains(erqie)){
            result = Utils.replaceSpecialtyStr(result,erqie,"");
            Logx.d("LifeIndexActivity", "=== after filtering"+result);
        }
        String bujin = getResources().getString(R.string.weather_bujin);
        if (str.contains(bujin)){
            result = Utils.replaceSpecialtyStr(result,bujin,"");
            Logx.d("LifeIndexActivity", "=== after filtering"+result);
        }
        String suiran = getResources().getString(R.string.weather_suiran);
        if (str.contains(suiran)){
            result = Utils.replaceSpecialtyStr(result,suiran,"");
            Logx.d("LifeIndexActivity", "=== after filtering"+result);
        }
        String er = getResources().getString(R.string.weather_er);
        if (str.contains(er)){
            result = Utils.replaceSpecialtyStr(result,er,"");
            Logx.d("LifeIndexActivity", "=== after filtering"+result);
        }
        String kaolv = getResources().getString(R.string.weather_kaolv);
        if (str.contains(kaolv)){
            result = Utils.replaceSpecialtyStr(result,kaolv,"");
            Logx.d("LifeIndexActivity", "=== after filtering"+result);
        }
        return result;

    }

    /**
     * Draws one cell per entry of indexImages, reading titles, keys and mIndexInfo from the
     * enclosing activity at draw time, so replacing mIndexInfo and calling notifyDataSetChanged is
     * enough to refresh.
     */
    public class LifeIndexAdapter extends BaseAdapter {

        public LifeIndexAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return indexImages.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Cells are inflated once and then reused; the Holder in the tag avoids repeated
            // findViewById, and every field is set below on each call so a reused cell shows no
            // stale text.
            if (null == convertView) {
            	convertView = View.inflate(mContext, R.layout.weather_life_index_item, null);
                holder = new Holder();
                holder.mIndexImage = (ImageView) convertView.findViewById(R.id.LifeIndex_indexImage);
                holder.mIndexTitle = (TextView) convertView.findViewById(R.id.LifeIndex_indexTitle);
                holder.mIndexValue = (TextView) convertView.findViewById(R.id.index_value);
                holder.mIndexDetail = (TextView) convertView.findViewById(R.id.index_detail);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.mIndexImage.setImageResource(indexImages[position]);
            holder.mIndexTitle.setText(indexTitles[position]);
            
            List<String> infoList = new ArrayList<String>();
            // The new ArrayList above is replaced at once; a missing key gives null, which blanks
            // the cell below.
            infoList=mIndexInfo.get(keyIndexes[position]);
            Logx.d("LifeIndexActivity","indexTitles====="+keyIndexes[position]);
            Logx.d("LifeIndexActivity","mIndexInfo====="+mIndexInfo);
            Logx.d("LifeIndexActivity","infoList====="+infoList); 

            if (infoList != null) {
                // A list here needs at least two elements: index 0 is the value, index 1 the
                // detail, which is shortened before conjunctions are removed.
                holder.mIndexValue.setText(infoList.get(0));
                holder.mIndexDetail.setText(FiltConjunction(FormatString(infoList.get(1))));
            } else {
                holder.mIndexValue.setText("");
                holder.mIndexDetail.setText("");
            }

            return convertView;
        }

        class Holder {
            ImageView mIndexImage;
            TextView mIndexTitle, mIndexValue, mIndexDetail;
        }
    }
}
