/*
 * Shows the current weather, a five-day forecast and an air-quality panel, each rendered from JSON
 * that ConfigManager has cached. onCreate builds the views and renders the cached data. onResume
 * asks UpdateService to refresh it, and UpdateNotifier callbacks, registered only between onResume
 * and onPause, post to the main thread to re-render through updateWeatherData and updatePmData. A
 * ButtonsFragment and a ChooseCityFragment share one container and are swapped by flipCard, with
 * the choose fragment kept on the back stack. Flags shared by the two render methods decide when
 * one success toast follows a city change.
 */
package com.renmetor.weather;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.widget.LetvFocusView;
import com.letv.widget.LetvProgressBar;
import com.renmetor.weather.model.ConfigManager;
import com.renmetor.weather.model.PmInfo;
import com.renmetor.weather.model.WeatherInfo;
import com.renmetor.weather.service.UpdateNotifier;
import com.renmetor.weather.service.UpdateService;
import com.renmetor.weather.util.IconManager;
import com.renmetor.weather.util.LocalImageLoader;
import com.renmetor.weather.util.PmResourceManager;
import com.renmetor.weather.util.ToastManager;
import com.renmetor.weather.util.Utils;
import com.renmetor.weather.util.WeatherUtils;
import com.renmetor.weather.widget.DayInfoItem;
import com.altetro.alibs.debug.Logx;
import com.altetro.alibs.util.ConnectivityUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Also receives UpdateNotifier callbacks, which may arrive off the main thread, so each one is
 * re-posted through mHandler before any view is touched.
 */
public class WeatherActivity extends Activity implements UpdateNotifier.UpdateListener{

	private static final String TAG = "WeatherActivity";

	/**
	 * Front side of the container. It is created anew in every setupViews call and receives its
	 * clicks through mButtonsListener.
	 */
	private ButtonsFragment mButtonsFragment;
	/**
	 * Back side of the container. It is shown only through flipCard, under the tag "choose".
	 */
	private ChooseCityFragment mChooseFragment;

	private TextView mPublishDate;
	private TextView mPublishTime;
	private TextView mCurrentTemp;
	private TextView mCelsius;
	private TextView mCurrentCity;
	private TextView mCurrentWeather;
	private TextView mCurrentWindy;
	private TextView mCurrentHumidity;
	
	private TextView mWeatherQuality;
	private TextView mWeatherAqi;
    
	private LetvProgressBar mLoadingProgressBar;
	private TextView weatherUnavailableText;
	private ImageView weatherUnavailableImage;
	
	private ImageView mCurrentWeatherIcon;
	private RelativeLayout mWeatherLayout;
	private LinearLayout mPmRoot;
	
	private LinearLayout mWeatherNotOnline;
	private RatingBar mRatingBar;
	private TextView mTextPublished;
	private ImageView mLine1;
	private ImageView mLine2;
	private ImageView mLine3;
	private ImageView mLine4;
	private Animation mAlphaAnim;

	/**
	 * The five forecast rows, filled for today and the next four days by updateWeatherData and
	 * cleared by showUnknownInfo.
	 */
	private DayInfoItem mFirstWeather; 
	private DayInfoItem mSecondWeather; 
	private DayInfoItem mThirdWeather; 
	private DayInfoItem mForthWeather; 
	private DayInfoItem mFifthWeather;
	/**
	 * Timestamp handed to Utils.isFastDoubleClick in dispatchKeyEvent. It is reset at creation and
	 * after each confirmed city choice.
	 */
	private long mLastBackTime;
	/**
	 * Resource id of the current background image. It is passed as the "bg" extra to the PM and
	 * life-index screens.
	 */
	private int weather_bg;
	/**
	 * Set only when valid weather was rendered while connected. It is read by updatePmData to
	 * decide whether the post-city-change toast can fire.
	 */
	private boolean updateWeatheSuccessfully = false;
	/**
	 * Set when PM data matching the configured city was rendered. updateWeatherData needs both
	 * this flag and its own before it shows the success toast.
	 */
	private boolean updatePmSuccessfully = false;
	/**
	 * Set by the refresh button and consumed by updateRefreshBtnView, which then shows the success
	 * toast and re-enables the button.
	 */
	private boolean refreshBtnClicked = false;
	/**
	 * Marks a city change that is waiting for its success toast. chooseCityClickedTime records
	 * when the change was confirmed, in elapsedRealtime milliseconds.
	 */
	private boolean isChooseCityClicked = false;
	private long chooseCityClickedTime = 0;
	private long currentTime = 0;
	/**
	 * Focus view taken from the buttons fragment on each key event. dispatchKeyEvent swallows keys
	 * while it reports it cannot move.
	 */
	private LetvFocusView focus = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weather_);
		// The views must be bound before the update calls below, because those calls write
		// straight into them.
		setupViews();
		IconManager.getInstance(this).init();
		PmResourceManager.getInstance(this).init();
		
		// Reloads the city lists before rendering, since updatePmData consults the PM city list
		// when PM data does not match.
		UpdateService.reloadCityData(this);
		UpdateService.reloadPmCityData(this);
		
		// Renders whatever data is cached so the screen is filled before any network refresh
		// completes.
		updatePmData();
		updateWeatherData();

		mLastBackTime = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UpdateNotifier.getInstance().registerUpdateListener(this);
		// Network refresh happens only when connected. When offline, the PM and life-index buttons
		// are hidden and a disconnected toast is shown instead.
		if(ConnectivityUtil.isConnected(this)){
			UpdateService.updatePmData(this);
			UpdateService.updateWeatherData(this);
		}else{
			mButtonsFragment.showLifeIndex(false);
			mButtonsFragment.showPm(false);
			mButtonsFragment.updatePmButton();
			mButtonsFragment.updateLifeIndexButton();
			Toast.makeText(this, getString(R.string.weather_toast_network_disconnected), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Clears the fragment state saved by the framework under this key, so a recreated activity
		// does not restore old fragments on top of the fresh ButtonsFragment that setupViews adds.
		outState.putParcelable("android:fragments", null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so update callbacks reach this activity only
		// while it is in the foreground.
		UpdateNotifier.getInstance().unregisterUpdateListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void setupViews() {
		mPublishDate = (TextView) findViewById(R.id.publish_date);
		mPublishTime = (TextView) findViewById(R.id.publish_time);
		mTextPublished = (TextView) findViewById(R.id.published);
		mCurrentTemp = (TextView) findViewById(R.id.temp);
		mCelsius = (TextView) findViewById(R.id.celsius);
		mCurrentCity = (TextView) findViewById(R.id.current_city);
		mCurrentWeather = (TextView) findViewById(R.id.current_weather);
		mCurrentWindy = (TextView) findViewById(R.id.current_wind);
		mCurrentHumidity = (TextView) findViewById(R.id.current_humidity);
		
		mWeatherQuality = (TextView) findViewById(R.id.weather_quality);
		mWeatherAqi = (TextView) findViewById(R.id.weather_aqi);
		
		weatherUnavailableText = (TextView) findViewById(R.id.text_weather_not_available);
		
		mRatingBar = (RatingBar) findViewById(R.id.mRatingBar);
		mLoadingProgressBar = (LetvProgressBar) findViewById(R.id.loading_progressBar);
		mWeatherLayout = (RelativeLayout) findViewById(R.id.weather_layout);
		mPmRoot = (LinearLayout) findViewById(R.id.pm_root);
		
		mWeatherNotOnline = (LinearLayout)findViewById(R.id.weather_not_online);
		mCurrentWeatherIcon = (ImageView) findViewById(R.id.current_weather_icon);
		mLine1 = (ImageView) findViewById(R.id.image_line_1);
		mLine2 = (ImageView) findViewById(R.id.image_line_2);
		mLine3 = (ImageView) findViewById(R.id.image_line_3);
		mLine4 = (ImageView) findViewById(R.id.image_line_4);
		weatherUnavailableImage = (ImageView) findViewById(R.id.image_weather_not_available);
		mAlphaAnim = AnimationUtils.loadAnimation(this, R.anim.weather_buttonsbg_change);
		
		// Applies the thin Roboto face from the assets folder to the temperature and its unit
		// only.
		Typeface robotTypeface = Typeface.createFromAsset(this.getAssets(),"Roboto-Thin.ttf");
		mCurrentTemp.setTypeface(robotTypeface);
		mCelsius.setTypeface(robotTypeface);

		mFirstWeather = (DayInfoItem) findViewById(R.id.weather_first_day);
		mSecondWeather = (DayInfoItem) findViewById(R.id.weather_second_day);;
		mThirdWeather = (DayInfoItem) findViewById(R.id.weather_third_day);;
		mForthWeather = (DayInfoItem) findViewById(R.id.weather_forth_day);;
		mFifthWeather = (DayInfoItem) findViewById(R.id.weather_fifth_day);;

		mButtonsFragment = new ButtonsFragment();
		mButtonsFragment.setListener(mButtonsListener);
		// The buttons fragment is placed in the same container that flipCard later replaces with
		// the choose fragment.
		getFragmentManager()
		.beginTransaction()
		.add(R.id.container, mButtonsFragment)
		.commit();

		mChooseFragment = new ChooseCityFragment();
		mChooseFragment.setListener(mChooseListener);
		
		// Hides the network-dependent buttons before any data is rendered when the device starts
		// offline.
		if(!ConnectivityUtil.isConnected(this)){
			mButtonsFragment.showLifeIndex(false);
			mButtonsFragment.showPm(false);
			mButtonsFragment.updatePmButton();
			mButtonsFragment.updateLifeIndexButton();
		}
	}

	/**
	 * Parses the cached weather JSON and, if WeatherUtils accepts it, fills the current-conditions
	 * area and the five forecast rows. Otherwise, and on any exception, it falls back to
	 * showUnknownInfo. It returns true only when valid data was shown while connected and the
	 * city-change toast path did not reset the flag.
	 */
	private boolean updateWeatherData() {
		updateWeatheSuccessfully = false;
		String data = ConfigManager.getInstance(this).loadWeatherInfo();
		WeatherInfo info = null;
		try{	
			Logx.d(TAG, "==============data:"+data);
			if(!TextUtils.isEmpty(data)){
				JSONObject jsonObj = new JSONObject(data);
				info = WeatherInfo.createWeatherInfo(jsonObj);	
			}
			String mProvince = ConfigManager.getInstance(this).getProvince();
			String mCity = ConfigManager.getInstance(this).getCity();
			String cityHeader = ConfigManager.getInstance(this).getCityHeader();
			String mArea = ConfigManager.getInstance(this).getArea();
			// A null info, from an empty cache, is handed to the validity check as well, so an
			// empty cache ends in the unknown-info branch.
			if(WeatherUtils.isValidWeatherInfo(this, info)){
				Logx.d(TAG, "mButtonsFragment is not show");
				mButtonsFragment.showLifeIndex(true);
				mButtonsFragment.updateLifeIndexButton();
				mPublishDate.setText(WeatherUtils.formatDate(info.getCurrentDate()));
				// A non-empty city header set in configuration takes priority over the city name
				// carried in the data.
				mCurrentCity.setText(TextUtils.isEmpty(cityHeader)?info.getCity():cityHeader);
				mCurrentHumidity.setText(getString(R.string.weather_humidity_format, info.getHumidity()));
				mTextPublished.setVisibility(View.VISIBLE);
				mCurrentHumidity.setVisibility(View.VISIBLE);
				mRatingBar.setVisibility(View.VISIBLE);
				mLine1.setVisibility(View.VISIBLE);
				mLine2.setVisibility(View.VISIBLE);
				mLine3.setVisibility(View.VISIBLE);
				mLine4.setVisibility(View.VISIBLE);
				// Hides the loading/offline panel that showUnknownInfo may have made visible.
				mWeatherNotOnline.setVisibility(View.GONE);

				final WeatherInfo.DayInfo currentDay = info.getCurrentDay();
				if(currentDay != null){	
					// When the temperature equals the "no data" string, the degree unit is hidden.
					if(getString(R.string.weather_no).equals(info.getCurrentTemperature())){
						mCurrentTemp.setText(info.getCurrentTemperature().substring(1,2));
						findViewById(R.id.celsius).setVisibility(View.INVISIBLE);
					}else{
						mCurrentTemp.setText(info.getCurrentTemperature());
						findViewById(R.id.celsius).setVisibility(View.VISIBLE);
					}
					mCurrentWeather.setText(currentDay.getWeatherDes(this));

					StringBuilder sb = new StringBuilder();
					sb.append(currentDay.getWind());
					// The wind speed is appended unless both the wind and the wind speed are the
					// "no data" string.
					if(!(getString(R.string.weather_no).equals(currentDay.getWind())&&getString(R.string.weather_no).equals(currentDay.getWindSpeed(this)))){
						sb.append(currentDay.getWindSpeed(this));
					}
					mCurrentWindy.setText(sb.toString());

					final LocalImageLoader loader = LocalImageLoader.getInstance();
					// Icon and background bitmaps are decoded on a worker thread, and the views
					// are set through mHandler because they may only be changed on the main
					// thread.
					new Thread(new Runnable() {		
						@Override
						public void run() {
							final BitmapDrawable icon = loader.loadImageSync(WeatherActivity.this, IconManager.getInstance(WeatherActivity.this).getWeatherIcon(currentDay.getImageTitle(WeatherActivity.this), WeatherUtils.isNight(WeatherInfo.getCurrentHour())), false);
							final BitmapDrawable background = loader.loadImageSync(WeatherActivity.this, IconManager.getInstance(WeatherActivity.this).getWeatherBackground(currentDay.getImageTitle(WeatherActivity.this)), true);
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									mCurrentWeatherIcon.setImageDrawable(icon);
									mWeatherLayout.setBackgroundDrawable(background);
								}
							});
						}
					}).start();
					// The background id is computed again on this thread and persisted, so
					// showUnknownInfo can reuse the last background when data is missing.
					weather_bg = IconManager.getInstance(this).getWeatherBackground(currentDay.getImageTitle(this));
					ConfigManager.getInstance(this).saveWeatherBg(weather_bg);
				}

				// Each row is offset from the current date by whole days in milliseconds. For
				// example, the third row is current date + 172800000 ms, which is two days. Only
				// today's row uses the night flag derived from the current hour.
				mFirstWeather.updateView(WeatherUtils.getDateString(this, info.getCurrentDate()), info.getDayInWeek(0), WeatherUtils.isNight(WeatherInfo.getCurrentHour()));
				mSecondWeather.updateView(WeatherUtils.getDateString(this, (info.getCurrentDate()+86400000L)), info.getDayInWeek(1), false);
				mThirdWeather.updateView(WeatherUtils.getDateString(this, (info.getCurrentDate()+172800000L)), info.getDayInWeek(2), false);
				mForthWeather.updateView(WeatherUtils.getDateString(this, (info.getCurrentDate()+259200000L)), info.getDayInWeek(3), false);
				mFifthWeather.updateView(WeatherUtils.getDateString(this, (info.getCurrentDate()+345600000L)), info.getDayInWeek(4), false);
				
				// Called on both the valid and the invalid path, so the refresh spinner is always
				// cleared after a render.
				updateRefreshBtnView();
				
				if(ConnectivityUtil.isConnected(this)){
					updateWeatheSuccessfully = true;
					// Success toast after a city change. Fewer than 1800 ms since confirmation
					// delays it 1800 ms, otherwise 300 ms. For example, data that arrives 500 ms
					// after confirmation shows its toast 1800 ms later. All three flags are then
					// reset so the toast fires once.
					if(isChooseCityClicked && updateWeatheSuccessfully && updatePmSuccessfully){
						currentTime = SystemClock.elapsedRealtime();
						if(currentTime - chooseCityClickedTime < 1800){
							showSuccessfulToast(1800);
						}else{
							showSuccessfulToast(300);
						}
						isChooseCityClicked = false;
						updateWeatheSuccessfully = false;
						updatePmSuccessfully = false;
						mButtonsFragment.UpdateButtonsFocusView(false, 1000);
					}
				}else{
					// When offline, the flag stays false, so a later PM render cannot trigger the
					// city-change toast from stale data.
					return updateWeatheSuccessfully;
				}
			}else{
				showUnknownInfo();
				mButtonsFragment.InfoUnknowView();
				updateRefreshBtnView();
			}
		}catch(Exception e){
			e.printStackTrace();
			showUnknownInfo();
			mButtonsFragment.InfoUnknowView();
			updateRefreshBtnView();
		}
		return updateWeatheSuccessfully;
	}
	
	/**
	 * Parses the cached PM JSON and picks one of three states. Matching data shows the quality,
	 * the AQI and a rating. A city on the PM list without matching data keeps the PM button but
	 * hides the panel. Any other city hides the PM button too. Parse errors are only logged.
	 */
	private void updatePmData(){
		updatePmSuccessfully = false;
		String data = ConfigManager.getInstance(this).loadPmInfo();
		PmInfo info = null;
		try{	
			Logx.d(TAG, "==============pm data:"+data);
			if(!TextUtils.isEmpty(data)){
				JSONObject jsonObj = new JSONObject(data);
				info = PmInfo.createPmInfo(jsonObj);	
			}
			String province = ConfigManager.getInstance(this).getProvince();
			String city = ConfigManager.getInstance(this).getCity();
			List<String> pmCitys = ConfigManager.getInstance(this).getPmCitys();
			
			if(isValidPmInfo(info)){
				mButtonsFragment.showPm(true);
				mPmRoot.setVisibility(View.VISIBLE);
				mWeatherQuality.setText(info.getQuality());
				mWeatherAqi.setText(info.getAqi());
				float aqiValue = Utils.safePositiveFloat(info.getAqi());
				// Maps an AQI of 0–500 onto 10 rating steps, rounding up. For example, AQI 120
				// gives ceil(2.4) = 3, and AQI 500 gives 10. safePositiveFloat supplies the number
				// for a non-numeric AQI string.
				int ratingBarValue = (int)Math.ceil(10.f*aqiValue/500.f);
				mRatingBar.setRating(ratingBarValue);
				mButtonsFragment.updatePmButton();	
				Logx.d("jdoe", "========isValidPmInfo=========");	
				updatePmSuccessfully = true;

			}else if(pmCitys.contains(province)||pmCitys.contains(city)){
				mButtonsFragment.showPm(true);
				// INVISIBLE rather than GONE, so the panel keeps its layout space while the PM
				// data is still missing.
				mPmRoot.setVisibility(View.INVISIBLE);
			}else{
				mButtonsFragment.showPm(false);
				mPmRoot.setVisibility(View.INVISIBLE);
			}
			
			// Fires the city-change toast when the weather render has already succeeded. Whichever
			// of the two render methods finishes second shows it, using the same 1800/300 ms delay
			// rule as updateWeatherData.
			if(isChooseCityClicked && updateWeatheSuccessfully){
				currentTime = SystemClock.elapsedRealtime();
				if(currentTime - chooseCityClickedTime < 1800){
					showSuccessfulToast(1800);
				}else{
					showSuccessfulToast(300);
				}
				isChooseCityClicked = false;
				updateWeatheSuccessfully = false;
				updatePmSuccessfully = false;
			}
			
			mButtonsFragment.UpdateButtonsFocusView(false, 1000);
			
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	/**
	 * PM data counts as valid when no city and no province are configured, so a default record is
	 * accepted. Otherwise its area must equal the configured city or the configured province. For
	 * example, province "Y" and area "Y" pass even when the city differs.
	 */
	private boolean isValidPmInfo(PmInfo info){
		boolean isValid = false;
		String city = ConfigManager.getInstance(this).getCity();
		String province = ConfigManager.getInstance(this).getProvince();
		if(info!=null){
			if(city == null && province == null){
				Logx.d(TAG, "=== the city in the settings is null, load the default pm information");
				isValid = true;
			}else if((city != null && city.equals(info.getArea())) || (province != null && province.equals(info.getArea()))){
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * Puts placeholder text in every data field and shows the status panel. When connected, it
	 * shows a loading spinner and rechecks 3000 ms later. When offline, it shows the no-network
	 * image right away.
	 */
	private void showUnknownInfo(){
		mPublishDate.setText("");
		mPublishTime.setText("");
		mTextPublished.setVisibility(View.GONE);
		mCurrentCity.setText(ConfigManager.getInstance(this).getCityHeader());
		mCurrentWeather.setText("");
		mCurrentTemp.setText("_ _");
		mCurrentWindy.setText("");
		mCurrentHumidity.setText(getString(R.string.weather_humidity_format, "_ _"));
		mCelsius.setVisibility(View.INVISIBLE);
		
		mPmRoot.setVisibility(View.VISIBLE);
		mWeatherQuality.setText(getResources().getString(R.string.weather_quality));
		mRatingBar.setVisibility(View.GONE);
        mWeatherAqi.setText("_ _");
		
		mWeatherNotOnline.setVisibility(View.VISIBLE);
		if(ConnectivityUtil.isConnected(this)){
			mLoadingProgressBar.setVisibility(View.VISIBLE);
			weatherUnavailableImage.setVisibility(View.INVISIBLE);
			weatherUnavailableText.setText(getResources().getString(R.string.weather_warning_weather_is_loading));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// mLine1 becomes visible only when updateWeatherData renders valid data, so a
					// still-hidden line after 3 s means no data arrived and the failure message
					// replaces the spinner.
					if(mLine1.getVisibility()!=View.VISIBLE){
				       mLoadingProgressBar.setVisibility(View.INVISIBLE);
				       weatherUnavailableImage.setVisibility(View.VISIBLE);
				       weatherUnavailableImage.setImageResource(R.drawable.ic_weather_failure);
				       weatherUnavailableText.setText(getResources().getString(R.string.weather_warning_weather_not_available));
					}
				}
			}, 3000);
		}else{
			mLoadingProgressBar.setVisibility(View.INVISIBLE);
			weatherUnavailableImage.setVisibility(View.VISIBLE);
			weatherUnavailableImage.setImageResource(R.drawable.ic_weather_nonetwork);
			weatherUnavailableText.setText(getResources().getString(R.string.weather_warning_weather_not_online));
		}
		mLine1.setVisibility(View.INVISIBLE);
		mLine2.setVisibility(View.INVISIBLE);
		mLine3.setVisibility(View.INVISIBLE);
		mLine4.setVisibility(View.INVISIBLE);
		
		final LocalImageLoader loader = LocalImageLoader.getInstance();
		new Thread(new Runnable() {		
			@Override
			public void run() {
				final BitmapDrawable icon = loader.loadImageSync(WeatherActivity.this, IconManager.getInstance(WeatherActivity.this).getWeatherIcon(getString(R.string.weather_unknown)), false);
				// A saved background of 0 means none was ever stored, so the cloudless image is
				// used as the default.
				int bg = ConfigManager.getInstance(WeatherActivity.this).loadWeatherBg();
				BitmapDrawable background;
				if(bg != 0){
					background = LocalImageLoader.getInstance().loadImageSync(WeatherActivity.this, bg, true);
				}else{
					background = LocalImageLoader.getInstance().loadImageSync(WeatherActivity.this, R.drawable.weather_bg_cloudless, true);
				}
				final BitmapDrawable finalBackground = background;

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mCurrentWeatherIcon.setImageDrawable(icon);
						mWeatherLayout.setBackgroundDrawable(finalBackground);
					}
				});
			}
		}).start();
		
		weather_bg = ConfigManager.getInstance(this).loadWeatherBg();
		mFirstWeather.clearView();
		mSecondWeather.clearView();
		mThirdWeather.clearView();
		mForthWeather.clearView();
		mFifthWeather.clearView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The choose fragment gets the first chance at a key while it is visible. After that the
		// buttons fragment gets it, and then the activity's default handling.
		if(mChooseFragment != null && mChooseFragment.isVisible()){
			Logx.d(TAG, "====mChooseFragment onKeyDown------------------------------"+keyCode);
			if(mChooseFragment.onKeyDown(keyCode, event)){
				return true;
			}
		}
		if(mButtonsFragment != null && mButtonsFragment.isVisible()){
			if(mButtonsFragment.onKeyDown(keyCode, event)) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While isFastDoubleClick reports true for mLastBackTime, every key event is consumed
		// here, including the events that would reach onKeyDown.
		if (!Utils.isFastDoubleClick(mLastBackTime)) {
			if(mButtonsFragment != null ){
				focus = mButtonsFragment.getFocusView();
			}
			Logx.d(TAG, "===mChooseFragment.isVisible=:"+mChooseFragment.isVisible());
			Logx.d(TAG, "===focus=:"+focus);
			Logx.d(TAG, "===focus.canMove=:"+(focus != null && focus.canMove()));
			// Swallow key events while the buttons' focus view cannot move
			if(!(mChooseFragment.isVisible()) && focus != null && !focus.canMove()){
				return true;
			}
			return super.dispatchKeyEvent(event);	
		}
		return true;
	}

	private ButtonsFragment.ButtonsListener mButtonsListener = new ButtonsFragment.ButtonsListener() {

		@Override
		public void onChooseBtnClicked() {
			flipCard();    
		}

		@Override
		public void onPmBtnClicked() {
			Intent intent = new Intent();
			intent.setClass(WeatherActivity.this, PmActivity.class);
			intent.putExtra("bg", weather_bg);
			startActivity(intent);
		}

		@Override
		public void onLifeIndexBtnClicked() {
			Intent intent = new Intent();
			intent.setClass(WeatherActivity.this, LifeIndexActivity.class);
			intent.putExtra("bg", weather_bg);
			startActivity(intent);
		}

		@Override
		public void onRefreshBtClicked() {
			// Marks the refresh so that the next render's updateRefreshBtnView shows the success
			// toast and re-enables the button disabled below.
			refreshBtnClicked = true;
			if(ConnectivityUtil.isConnected(WeatherActivity.this)){
				UpdateService.updatePmData(WeatherActivity.this);
				UpdateService.updateWeatherData(WeatherActivity.this);
				mButtonsFragment.showProgress();
				mButtonsFragment.setRefreshBtnUnclickable();
			}else{
				Toast.makeText(WeatherActivity.this, getString(R.string.weather_toast_network_disconnected), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private ChooseCityFragment.ChooseListener mChooseListener = new ChooseCityFragment.ChooseListener() {

		@Override
		public void onItemConfirmed(boolean isUpdated) {
			
			// Flips back to the buttons before rendering, so the PM button state set by
			// updatePmData applies to the visible fragment.
			flipCard();
			mLastBackTime = System.currentTimeMillis();
			Logx.d(TAG, "========onItemConfirmed==========");
			// Re-renders the cached PM data at once, before the network update has been requested.
			updatePmData();
			if(isUpdated){	
				UpdateService.updatePmData(WeatherActivity.this);
				UpdateService.updateWeatherData(WeatherActivity.this);
				if(ConnectivityUtil.isConnected(WeatherActivity.this)){
					Logx.d("jdoe", "========showUpdateToast==========");
					showUpdateToast();
					// Clears any earlier weather success so that the city-change toast waits for
					// fresh weather. The timestamp feeds the 1800/300 ms delay choice.
					updateWeatheSuccessfully = false;
					isChooseCityClicked = true;
					chooseCityClickedTime = SystemClock.elapsedRealtime();
				}
			}
		}
	};

	/**
	 * True while the choose fragment occupies the container. Only flipCard changes it.
	 */
	private boolean mShowingBack = false;
	/**
	 * Created when the activity is constructed, so posted runnables run on the main thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Toggles between the two fragments. Going back pops the back stack, which undoes the replace,
	 * and then recomputes the life-index and PM buttons from connectivity and the PM city list.
	 * Going forward replaces the buttons with the choose fragment on the back stack, but only if
	 * no "choose" fragment exists yet.
	 */
	private void flipCard() {
		if (mShowingBack) {
			mShowingBack = false;
			getFragmentManager().popBackStack();
			String province = ConfigManager.getInstance(this).getProvince();
			String city = ConfigManager.getInstance(this).getCity();
			List<String> pmCitys = ConfigManager.getInstance(this).getPmCitys();
			if(ConnectivityUtil.isConnected(this)){
				mButtonsFragment.showLifeIndex(true);
				if(pmCitys.contains(province)||pmCitys.contains(city)){
					mButtonsFragment.showPm(true);
				}else{
					mButtonsFragment.showPm(false);
				}
			}else{
				mButtonsFragment.showLifeIndex(false);
				mButtonsFragment.showPm(false);
			}
			mButtonsFragment.updatePmButton();
			mButtonsFragment.updateLifeIndexButton();
			return;
		}

		// Flip to the back.
		mShowingBack = true;

		// Create and commit a new fragment transaction that adds the fragment
		// for the back of the card and is part of the fragment manager's
		// back stack.
		Fragment f = getFragmentManager().findFragmentByTag("choose");
		if (f == null) {
			getFragmentManager().beginTransaction().replace(R.id.container, mChooseFragment, "choose")
			.addToBackStack(null)
			.commit();
		}
	}

	@Override
	public void onWeatherUpdated(boolean isUpdated) {
		final boolean kIsUpdated = isUpdated;
		mHandler.post(new Runnable(){
			public void run(){
				// A failed update shows a failure toast but still re-renders, so the previously
				// cached data stays on screen. A successful update records that weather was
				// updated after a city change, if that was not already stored.
				if(!kIsUpdated){
					showUpdateFailure();
				}else if(!ConfigManager.getInstance(WeatherActivity.this).loadWeatherUpdateAfterCityUpdate()) {
					ConfigManager.getInstance(WeatherActivity.this).saveWeatherUpdateAfterCityUpdate(true);	
				}
				updateWeatherData();
			}
		});
	}
	
	@Override
	public void onPmDataUpdated(boolean isUpdated) {
		// PM updates re-render from the cache whether or not the update succeeded.
		mHandler.post(new Runnable(){
			public void run(){
				updatePmData();	
			}
		});	
	}

	private void showUpdateToast() {
		Logx.d(TAG, "----updating weather---------");
		ToastManager.getInstance(WeatherActivity.this).showToast(getString(R.string.weather_toast_updating_weather),800);
	}
	
	private void showSuccessfulToast(long delayTime) {
		Logx.d(TAG, "========onItemConfirmed==========");
		Logx.d("jdoe", "========showSuccessfulToast=="+updateWeatheSuccessfully+"========"+updatePmSuccessfully);
		// The success toast is posted after delayTime ms on a handler bound to the calling thread.
		// The callers run on the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Logx.d(TAG, "----update successfully--");
				ToastManager.getInstance(WeatherActivity.this).showToast(getString(R.string.weather_update_successfully),1300);
			}
		}, delayTime);
		
	}
	
	private void showUpdateFailure() {
		// Connectivity is checked again at failure time to choose between the generic failure
		// message and the disconnected message.
		if(ConnectivityUtil.isConnected(this)){
			ToastManager.getInstance(this).showToast(getString(R.string.weather_toast_weather_update_failed),1500);
		}else{
			ToastManager.getInstance(this).showToast(getString(R.string.weather_toast_network_disconnected),1500);
		}
	}
	
	public void updateRefreshBtnView(){
		// After 300 ms the spinner is hidden. The success toast appears and the button becomes
		// clickable again only when a refresh click set the flag, and clearing the flag keeps
		// later renders from repeating the toast.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mButtonsFragment.hideProgress();
				if(refreshBtnClicked){
					ToastManager.getInstance(WeatherActivity.this).showToast(getString(R.string.weather_update_successfully),1300);
					mButtonsFragment.setRefreshBtnClickable();
					refreshBtnClicked = false;
				}
				}
		   }, 300);
		
	}
}
