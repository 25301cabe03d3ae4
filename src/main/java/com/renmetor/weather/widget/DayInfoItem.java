/*
 * Compound row view showing one day's forecast: date, temperature, description, wind and weather
 * icon. The constructor inflates the row layout into this view, and onFinishInflate then looks up
 * the child views. updateView or clearView fill or blank those views, so both must run only after
 * inflation has finished and the fields are set. Only the constructor used for XML inflation
 * exists.
 */
package com.renmetor.weather.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmetor.weather.R;
import com.renmetor.weather.model.WeatherInfo;
import com.renmetor.weather.util.IconManager;
import com.renmetor.weather.util.LocalImageLoader;
import com.renmetor.weather.util.WeatherUtils;
import com.altetro.alibs.debug.Logx;

public class DayInfoItem extends LinearLayout {

    private TextView      dayInfo_date;
    private TextView      dayInfo_temp;
    private TextView      dayInfo_weatherText;
    private TextView      dayInfo_wind;
    private ImageView     dayInfo_weatherImage;

    private Context       mContext;

    public DayInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated children directly to this LinearLayout, so findViewById on this
        // view finds them.
        inflater.inflate(R.layout.weather_day_info_item, this, true);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        dayInfo_date = (TextView) findViewById(R.id.dayInfo_date);
        dayInfo_temp = (TextView) findViewById(R.id.dayInfo_temp);
        dayInfo_weatherText = (TextView) findViewById(R.id.dayInfo_weatherText);
        dayInfo_wind = (TextView) findViewById(R.id.dayInfo_wind);
        dayInfo_weatherImage = (ImageView) findViewById(R.id.dayInfo_weatherImage);
    }

    /**
     * isNight selects the night variant of the weather icon.
     */
    public void updateView(String date, WeatherInfo.DayInfo weatherInfo, boolean isNight) {
        // Bad input is logged; a missing forecast blanks the row, otherwise the setters below still run.
        if (weatherInfo == null || TextUtils.isEmpty(date)) {
            Logx.d("DayInfoItem", "invalid input data in updateView function");
            if (weatherInfo == null) {
                clearView();
                return;
            }
        }
        dayInfo_date.setText(date);
        dayInfo_weatherText.setText(weatherInfo.getWeatherDes(mContext));
        dayInfo_temp.setText(WeatherUtils.formatTemperature(weatherInfo.getTemperature(mContext)));

        String wind = weatherInfo.getWind();
        String windSpeed = weatherInfo.getWindSpeed(mContext);
        // Wind direction and speed are joined with no separator.
        dayInfo_wind.setText(wind + windSpeed);

        LocalImageLoader loader = LocalImageLoader.getInstance();
        // Loads the icon synchronously on the calling thread, picked by the forecast's image title
        // and the day or night flag.
        BitmapDrawable bd = loader.loadImageSync(mContext, IconManager.getInstance(mContext)
                .getWeatherIcon(weatherInfo.getImageTitle(getContext()), isNight), false);
        dayInfo_weatherImage.setImageDrawable(bd);

    }

    public void clearView() {
        // Used when no forecast exists; blanks every field, including the icon.
        dayInfo_date.setText("");
        dayInfo_temp.setText("");
        dayInfo_weatherImage.setImageDrawable(null);
        dayInfo_weatherText.setText("");
        dayInfo_wind.setText("");
    }
}
