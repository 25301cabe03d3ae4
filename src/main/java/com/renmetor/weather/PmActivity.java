/*
 * Shows the stored air-quality reading: AQI, quality label, six pollutant values with matching
 * rating bars, health and advice texts, and a dial pointer. onCreate reads the background id from
 * the intent and binds the views; each onResume re-reads the stored PM JSON, so the screen
 * reflects data saved while it was hidden. A reading is shown only when its area matches the
 * configured city or province, or when neither is set; otherwise the views keep their earlier
 * content.
 */
package com.renmetor.weather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.weather.model.ConfigManager;
import com.renmetor.weather.model.PmInfo;
import com.renmetor.weather.util.LocalImageLoader;
import com.renmetor.weather.util.PmResourceManager;
import com.renmetor.weather.util.Utils;
import com.altetro.alibs.debug.Logx;

import org.json.JSONObject;

public class PmActivity extends Activity {
    private ImageView mPmPointer;
    private TextView mPublishDate, mPublishTime, mPmAqi, mPm10Value, mSo2Value, mNo2Value, mPm25Value, mO3Value, mCoValue, mPmQuality, mPmHealth,
            mPmSuggest, mPmArea;
    private RatingBar mPM10RatingBar, mSO2RatingBar, mNO2RatingBar, mPM25RatingBar, mO3RatingBar, mCORatingBar;
    
    private RelativeLayout mRootLayout;
    private int bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Intent intent=getIntent();
        // Read before setupView, which passes it to LocalImageLoader; 0 when the extra is absent.
        bg=intent.getIntExtra("bg", 0);
        
        setContentView(R.layout.weather_pm);
        setupView();

    }

    private void setupView() {
    	mRootLayout=(RelativeLayout) findViewById(R.id.pm_layout);
    	BitmapDrawable bd=LocalImageLoader.getInstance().loadImageSync(this, bg, true);
    	mRootLayout.setBackgroundDrawable(bd);
    	
        mPublishDate = (TextView) findViewById(R.id.publish_date);
        mPublishTime = (TextView) findViewById(R.id.publish_time);
        mPmArea = (TextView) findViewById(R.id.pm_area);

        mPmAqi = (TextView) findViewById(R.id.pm_aqi);
        mPmQuality = (TextView) findViewById(R.id.pm_quality);
        mPmPointer = (ImageView) findViewById(R.id.pm_airindex_pointer);

        mPM10RatingBar = (RatingBar) findViewById(R.id.pm10_rating_bar);
        mSO2RatingBar = (RatingBar) findViewById(R.id.so2_rating_bar);
        mNO2RatingBar = (RatingBar) findViewById(R.id.no2_rating_bar);
        mPM25RatingBar = (RatingBar) findViewById(R.id.pm25_rating_bar);
        mO3RatingBar = (RatingBar) findViewById(R.id.o3_rating_bar);
        mCORatingBar = (RatingBar) findViewById(R.id.co_rating_bar);

        mPmHealth = (TextView) findViewById(R.id.pm_health);
        mPmSuggest = (TextView) findViewById(R.id.pm_suggest);
        mPm10Value = (TextView) findViewById(R.id.pm10_value);
        mSo2Value = (TextView) findViewById(R.id.so2_value);
        mNo2Value = (TextView) findViewById(R.id.no2_value);
        mPm25Value = (TextView) findViewById(R.id.pm25_value);
        mO3Value = (TextView) findViewById(R.id.o3_value);
        mCoValue = (TextView) findViewById(R.id.co_value);

        // Loaded from the app's assets on each create; only the AQI number uses it.
        Typeface robotTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
        mPmAqi.setTypeface(robotTypeface);

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPmData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadPmData() {
        String data = ConfigManager.getInstance(this).loadPmInfo();

        try {
            Logx.d("PmActivity", "==============pm data:" + data);
            PmInfo info = null;
            // Empty data leaves info null, which isValidPmInfo rejects, so nothing is shown.
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObj = new JSONObject(data);
                info = PmInfo.createPmInfo(jsonObj);
            }

            ConfigManager.getInstance(this).getProvince();
            ConfigManager.getInstance(this).getCity();
            ConfigManager.getInstance(this).getPmCitys();
            if (isValidPmInfo(info)) {
                mPublishDate.setText(info.getCurrentDate());
                mPublishTime.setText(getString(R.string.weather_publish_time, Utils.safeInteger(info.getPublishTime())));
                mPmArea.setText(info.getArea());

                mPmAqi.setText(info.getAqi());
                mPmQuality.setText(info.getQuality());
                // Each rating comes from Utils applied to the same pollutant string that is shown
                // as text below; the health and advice texts are keyed on the quality label.
                mPM10RatingBar.setRating(Utils.getPm10RatingByQuality(info.getPm10()));
                mSO2RatingBar.setRating(Utils.getSo2RatingByQuality(info.getSo2()));
                mNO2RatingBar.setRating(Utils.getNo2RatingByQuality(info.getNo2()));
                mPM25RatingBar.setRating(Utils.getPm25RatingByQuality(info.getPm25()));
                mO3RatingBar.setRating(Utils.getO3RatingByQuality(info.getO3()));
                mCORatingBar.setRating(Utils.getCoRatingByQuality(info.getCo()));

                mPmHealth.setText(PmResourceManager.getInstance(this).getPmHealth(info.getQuality()));
                mPmSuggest.setText(PmResourceManager.getInstance(this).getPmSuggest(info.getQuality()));
                mPm10Value.setText(info.getPm10());
                mSo2Value.setText(info.getSo2());
                mNo2Value.setText(info.getNo2());
                mPm25Value.setText(info.getPm25());
                mO3Value.setText(info.getO3());
                mCoValue.setText(info.getCo());
                // Runs inside the try, so a non-numeric AQI stops here after all text is set, with
                // the exception only printed.
                setPmSelectLocation(info.getAqi());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Rotates the dial pointer to the angle matching the AQI value
    private void setPmSelectLocation(String aqi) {
        RotateAnimation mRotateAnimation = null;

        float startAngle = 0, endAngle = 0;
        int aqi_int = Integer.parseInt(aqi);

        // Piecewise-linear map from AQI to degrees, continuous at the breaks: up to 200 at 1.1 per
        // unit (200 gives 220), 201 to 300 as 110 + 0.55 x AQI (250 gives 247.5, 300 gives 275),
        // 301 to 500 as 192.5 + 0.275 x AQI (500 gives 330), and anything above 500 pinned at 330.
        if (aqi_int <= 200) {
            startAngle = (float) (1.1 * aqi_int);
            endAngle = (float) (1.1 * aqi_int);
        } else if (aqi_int <= 300) {
            startAngle = (float) (110.0 + 0.55 * aqi_int);
            endAngle = (float) (110.0 + 0.55 * aqi_int);
        } else if (aqi_int <= 500) {
            startAngle = (float) (192.5 + 0.275 * aqi_int);
            endAngle = (float) (192.5 + 0.275 * aqi_int);
        } else {
            startAngle = 330;
            endAngle = 330;
        }

        // Start and end angles are equal, so the pointer jumps rather than sweeps; setFillAfter
        // keeps the rotation once the animation ends, about a pivot at the parent's horizontal
        // centre and 52.7% down.
        mRotateAnimation = new RotateAnimation(startAngle, endAngle, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.527f);
        mRotateAnimation.setFillAfter(true);
        mPmPointer.startAnimation(mRotateAnimation);
    }

    private boolean isValidPmInfo(PmInfo info) {
        boolean isValid = false;

        String province = ConfigManager.getInstance(this).getProvince();
        String city = ConfigManager.getInstance(this).getCity();

        if (info != null) {
            // With no configured location any reading is accepted; otherwise its area must equal
            // the city or the province exactly.
            if ((city == null) && (province == null)) {
                Logx.d("PmActivity", "=== the city in the settings is null, load the default pm information");
                isValid = true;
            } else if ((city != null && city.equals(info.getArea())) || (province != null && province.equals(info.getArea()))) {
                isValid = true;
            }
        }
        return isValid;

    }

}
