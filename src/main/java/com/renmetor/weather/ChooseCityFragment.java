/*
 * A three-column picker for a province, one of its cities and a third level that the code stores
 * as the area, driven by D-pad keys, hover, clicks and focus. Three indices hold the selection,
 * and each column reads its names from the CityDataManager singleton by those indices. The
 * location saved in ConfigManager seeds the indices on resume and receives the new selection on
 * confirm. Focus decides which column the up and down steps act on: focus listeners show that
 * column's neighbour labels, while left and right move focus between columns. Confirming or
 * backing out saves a changed selection, sends an update-city broadcast and tells the registered
 * ChooseListener whether anything changed.
 */
package com.renmetor.weather;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renmetor.weather.model.CityDataManager;
import com.renmetor.weather.model.ConfigManager;
import com.renmetor.weather.service.UpdateService;
import com.renmetor.weather.util.Utils;
import com.renmetor.weather.widget.ShaderTextView;
import com.altetro.alibs.debug.Logx;

public class ChooseCityFragment extends Fragment {
    private final static String TAG = "ChooseCityFragment";
    /**
     * Callback for the host; isNeedUpdate is true only when saveLocationInfo wrote a new location
     * to ConfigManager just before the call.
     */
    public interface ChooseListener {
        void onItemConfirmed(boolean isNeedUpdate);
    }

    /**
     * Index of the shown province in CityDataManager's list; -1 means no province is resolved, and
     * saving is then skipped.
     */
    private int mProvinceIndex = -1;
    /**
     * Index of the shown city within the current province; reset to 0 whenever the province
     * changes.
     */
    private int mCityIndex = -1;
    /**
     * Index of the area within the current province and city; set to -1 when the city has no area
     * names, in which case the area row is hidden.
     */
    private int mCountryIndex = -1;
    /**
     * Neighbour labels above and below each current button; they are made visible only while their
     * column's button has focus.
     */
    private ShaderTextView mPrevProvince;
    private ShaderTextView mNextProvince;
    private Button mCurrProvince;
    private ShaderTextView mPrevCity;
    private ShaderTextView mNextCity;
    private Button mCurrCity;
    private ShaderTextView mPrevCountry;
    private ShaderTextView mNextCountry;
    private Button mCurrCountry;

    /**
     * Row containers; only the area row's visibility is changed, and it is hidden when the chosen
     * city yields no area name.
     */
    private LinearLayout mCountryList;
    private LinearLayout mProvinceList;
    private LinearLayout mCityList;
    /**
     * Set by the host through setListener; it may stay null, in which case confirming only saves.
     */
    private ChooseListener mListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(R.layout.weather_city_spinner, container, false);

        mProvinceList = (LinearLayout)fragmentView.findViewById(R.id.province_list);
        mCityList = (LinearLayout)fragmentView.findViewById(R.id.city_list);
        mCountryList = (LinearLayout)fragmentView.findViewById(R.id.country_list);

        mPrevProvince = (ShaderTextView)fragmentView.findViewById(R.id.prev_province);
        mCurrProvince = (Button)fragmentView.findViewById(R.id.current_province);
        mNextProvince = (ShaderTextView)fragmentView.findViewById(R.id.next_province);
        mPrevCity = (ShaderTextView)fragmentView.findViewById(R.id.prev_city);
        mCurrCity = (Button)fragmentView.findViewById(R.id.current_city);
        mNextCity = (ShaderTextView)fragmentView.findViewById(R.id.next_city);
        mPrevCountry = (ShaderTextView)fragmentView.findViewById(R.id.prev_country);
        mCurrCountry = (Button)fragmentView.findViewById(R.id.current_country);
        mNextCountry = (ShaderTextView)fragmentView.findViewById(R.id.next_country);
        
        return fragmentView;
    }

    /**
     * Wires the three current buttons and the six arrow labels. onResume calls this before
     * updateSpinnerText, so the focus request made there already reaches these focus listeners.
     * Arrow clicks go through onKeyUp and onKeyDown, which act on whichever button holds focus
     * rather than on the column the arrow belongs to.
     */
    private void updateSpinnerListeners() {
        Logx.d(TAG, "=======updateSpinnerListeners called");
        mCurrProvince.setOnHoverListener(new View.OnHoverListener() {

            @Override
            public boolean onHover(View v, MotionEvent event) {
                // Hover entry moves focus to the province button and explicitly collapses the
                // other two columns; false is returned so the hover event is not consumed.
                switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    Logx.d(TAG, "==== the province gets focus, the others lost focus.");
                    mCurrProvince.requestFocus();
                    updateProvinceView(true);
                    updateCityView(false);
                    updateCountryView(false);
                    break;
                }
                return false;
            }
            
        });
        mCurrProvince.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logx.d(TAG, "====province button clicked");
                onKeyConfirm();
            }
        });
        // Runs both when focus is gained and when it is lost; the arrows are shown or hidden to
        // match hasFocus, and the text colours are set by this button's id.
        mCurrProvince.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setChooseTextColor(mCurrProvince);
                updateProvinceView(hasFocus);
            }
        });
        // Touching the label above steps backwards, the same as D-pad up.
        mPrevProvince.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logx.d(TAG, "==== click the Preprovince");
                onKeyUp();
            }
        });

        mNextProvince.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logx.d(TAG, "==== click the Nextprovince");
                onKeyDown();
            }
        });
        // Same hover handling as the province button, making the city column the only expanded
        // one.
        mCurrCity.setOnHoverListener(new View.OnHoverListener() {

            @Override
            public boolean onHover(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    Logx.d(TAG, "==== the city gets focus, the others lost focus.");
                    mCurrCity.requestFocus();
                    updateProvinceView(false);
                    updateCityView(true);
                    updateCountryView(false);
                    break;
                }
                return false;
            }
            
        });
        mCurrCity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logx.d(TAG, "====city button clicked");
                onKeyConfirm();
            }
        });
        mCurrCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setChooseTextColor(mCurrCity);
                updateCityView(hasFocus);
            }
        });
        mPrevCity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logx.d(TAG, "==== click the Precity");
                onKeyUp();
            }
        });

        mNextCity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logx.d(TAG, "==== click the Nextcity");
                onKeyDown();
            }
        });
        // Same hover handling, making the area column the only expanded one.
        mCurrCountry.setOnHoverListener(new View.OnHoverListener() {

            @Override
            public boolean onHover(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    Logx.d(TAG, "==== the country gets focus, the others lost focus.");
                    mCurrCountry.requestFocus();
                    updateProvinceView(false);
                    updateCityView(false);
                    updateCountryView(true);
                    break;
                }
                return false;
            }
            
        });
        mCurrCountry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logx.d(TAG, "====country button clicked");
                onKeyConfirm();
            }
        });
        mCurrCountry.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setChooseTextColor(mCurrCountry);
                updateCountryView(hasFocus);
            }
        });
        mPrevCountry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logx.d(TAG, "==== click the Precountry");
                onKeyUp();
            }
        });

        mNextCountry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logx.d(TAG, "==== click the Nextcountry");
                onKeyDown();
            }
        });        
    }

    /**
     * When focused, shows the arrows, refreshes their neighbour names and marks the button
     * selected. On losing focus it only hides the arrows and restores the plain background,
     * leaving the label text as it was. INVISIBLE keeps the arrows' space, so the layout does not
     * shift.
     */
    private void updateProvinceView(boolean hasFocus) {
        if (hasFocus) {
            mPrevProvince.setVisibility(View.VISIBLE);
            mNextProvince.setVisibility(View.VISIBLE);
            setProvinceText();
            mCurrProvince.setBackgroundResource(R.drawable.weather_city_selected);
        } else {
            mPrevProvince.setVisibility(View.INVISIBLE);
            mNextProvince.setVisibility(View.INVISIBLE);
            mCurrProvince.setBackgroundResource(R.drawable.weather_city_bg);
        }
    }

    /**
     * City version of updateProvinceView; setCityText reads mProvinceIndex, so the province must
     * be resolved first.
     */
    private void updateCityView(boolean hasFocus) {
        if (hasFocus) {
            mPrevCity.setVisibility(View.VISIBLE);
            mNextCity.setVisibility(View.VISIBLE);
            setCityText();
            mCurrCity.setBackgroundResource(R.drawable.weather_city_selected);
        } else {
            mPrevCity.setVisibility(View.INVISIBLE);
            mNextCity.setVisibility(View.INVISIBLE);
            mCurrCity.setBackgroundResource(R.drawable.weather_city_bg);
        }        
    }

    /**
     * Area version of updateProvinceView; setCountryText needs both the province and city indices.
     */
    private void updateCountryView(boolean hasFocus) {
        if (hasFocus) {
            mPrevCountry.setVisibility(View.VISIBLE);
            mNextCountry.setVisibility(View.VISIBLE);
            setCountryText();
            mCurrCountry.setBackgroundResource(R.drawable.weather_city_selected);
        } else {
            mPrevCountry.setVisibility(View.INVISIBLE);
            mNextCountry.setVisibility(View.INVISIBLE);
            mCurrCountry.setBackgroundResource(R.drawable.weather_city_bg);
        }        
    }

    /**
     * Fills the province button and its neighbour labels, wrapping around the list. With 3
     * provinces and index 0, the previous label shows province 2 and the next shows province 1; at
     * index 2 the next label wraps to province 0. With a single province both labels are cleared,
     * because every filling branch requires more than one entry.
     */
    private void setProvinceText() {
        int provinceCnt = CityDataManager.getInstance().getProvinceCount();
        String province = CityDataManager.getInstance().getProvince(mProvinceIndex);
        // An empty name leaves the button's current text in place.
        if (!TextUtils.isEmpty(province)) {
            mCurrProvince.setText(province);
        }
        if (mProvinceIndex > 0 && provinceCnt > 1) {
            String prevProvince = CityDataManager.getInstance().getProvince(mProvinceIndex - 1);
            if (!TextUtils.isEmpty(prevProvince)) {
                mPrevProvince.setText(prevProvince);
            }
        }
        else if (mProvinceIndex == 0 && provinceCnt > 1){
            String lastProvince = CityDataManager.getInstance().getProvince(provinceCnt - 1);
            mPrevProvince.setText(lastProvince);
        } else {
            mPrevProvince.setText("");
        }
        if (provinceCnt > 1 && (mProvinceIndex + 1) < provinceCnt) {
            String nextProvince = CityDataManager.getInstance().getProvince(mProvinceIndex + 1);
            if (!TextUtils.isEmpty(nextProvince)) {
                mNextProvince.setText(nextProvince);
            }
        }
        else if (mProvinceIndex == (provinceCnt - 1) && provinceCnt > 1){
            String firstProvince = CityDataManager.getInstance().getProvince(0);
            mNextProvince.setText(firstProvince);
        } else {
            mNextProvince.setText("");
        }
    }
    
    /**
     * Same wrap-around scheme as setProvinceText over the cities of the province at
     * mProvinceIndex. The province name is looked up first because cities are addressed by
     * province name plus index. Here an empty neighbour name clears the label.
     */
    private void setCityText() {
        String province = CityDataManager.getInstance().getProvince(mProvinceIndex);
        String city = CityDataManager.getInstance().getCityByProvince(province, mCityIndex);
        int cityCnt = CityDataManager.getInstance().getCityCountByProvince(province);
        if (!TextUtils.isEmpty(city)) {
            mCurrCity.setText(city);
        }
        if (mCityIndex > 0 && cityCnt > 1) {
            String prevCity = CityDataManager.getInstance().getCityByProvince(province, mCityIndex - 1);
            if (!TextUtils.isEmpty(prevCity)) {
                mPrevCity.setText(prevCity);
            } else {
                mPrevCity.setText("");
            }
        }
        else if (mCityIndex == 0 && cityCnt > 1){
            String lastCity = CityDataManager.getInstance().getCityByProvince(province, cityCnt - 1);
            mPrevCity.setText(lastCity);
        } else {
            mPrevCity.setText("");
        }
        if (cityCnt > 1 && (mCityIndex + 1) < cityCnt) {
            String nextCity = CityDataManager.getInstance().getCityByProvince(province, mCityIndex + 1);
            if (!TextUtils.isEmpty(nextCity)) {
                mNextCity.setText(nextCity);
            } else {
                mNextCity.setText("");
            }
        }
        else if ((mCityIndex == cityCnt - 1) && cityCnt > 1){
            String firstCity = CityDataManager.getInstance().getCityByProvince(province, 0);
            mNextCity.setText(firstCity);
        } else {
            mNextCity.setText("");
        }
    }
    
    /**
     * Same wrap-around scheme for areas, addressed by province name, city name and mCountryIndex,
     * so both other indices must already be set.
     */
    private void setCountryText() {
        String province = CityDataManager.getInstance().getProvince(mProvinceIndex);
        String city = CityDataManager.getInstance().getCityByProvince(province, mCityIndex);
        String country = CityDataManager.getInstance().getCountryByProvinceAndCity(province, city, mCountryIndex);
        int countryCnt = CityDataManager.getInstance().getCountryCountByProvinceAndCity(province, city);
        if (!TextUtils.isEmpty(country)) {
            mCurrCountry.setText(country);
        }
        
        if (mCountryIndex > 0 && countryCnt > 1) {
            String prevCountry = CityDataManager.getInstance().getCountryByProvinceAndCity(province, city, mCountryIndex - 1);
            if (!TextUtils.isEmpty(prevCountry)) {
                mPrevCountry.setText(prevCountry);
            }
        } else if (mCountryIndex == 0 && countryCnt > 1){
            String lastCounty = CityDataManager.getInstance().getCountryByProvinceAndCity(province, city, countryCnt - 1);
            mPrevCountry.setText(lastCounty);
        } else {
            mPrevCountry.setText("");
        }
        if (countryCnt > 1 && (mCountryIndex + 1) < countryCnt) {
            String nextCountry = CityDataManager.getInstance().getCountryByProvinceAndCity(province,city,  mCountryIndex + 1);
            if (!TextUtils.isEmpty(nextCountry)) {
                mNextCountry.setText(nextCountry);
            }
        }
        else if (mCountryIndex == countryCnt - 1 && countryCnt > 1){
            String firstCountry = CityDataManager.getInstance().getCountryByProvinceAndCity(province, city, 0);
            mNextCountry.setText(firstCountry);
        } else {
            mNextCountry.setText("");
        }
    }
    
    /**
     * Derives the three indices from the saved ConfigManager location. If any of the three data
     * sets is empty it returns before touching the indices, leaving them at their previous values,
     * which are -1 on the first resume. A saved province or city that cannot be found falls back
     * to the first province, its first city and that city's first area. A missing saved area only
     * hides the area row.
     */
    private void updateSpinnerText() {
        Logx.d(TAG, "=======updateSpinnerText called");
        if (CityDataManager.getInstance().getProvinceCount() == 0 
            || CityDataManager.getInstance().getCityMapCount() == 0 
            || CityDataManager.getInstance().getCountryMapCount() == 0) {
            return;
        }
        String province = ConfigManager.getInstance(getActivity()).getProvince();
        String city = ConfigManager.getInstance(getActivity()).getCity();
        String country = ConfigManager.getInstance(getActivity()).getArea();
        dump(province, city, country);

        // Each index is looked up by names, so the city index depends on the saved province, and
        // the area index depends on both the province and the city.
        mProvinceIndex = CityDataManager.getInstance().getProvinceIndex(province);
        mCityIndex = CityDataManager.getInstance().getCityIndex(province, city);
        mCountryIndex = CityDataManager.getInstance().getCountryIndex(province, city, country);
        //if have not got the city info in local, we must let the user choose the city;
        if (mProvinceIndex== -1 || mCityIndex== -1) {
            province = CityDataManager.getInstance().getProvince(0);
            if (!TextUtils.isEmpty(province)) {
                mProvinceIndex = 0;
                mCurrProvince.setText(province);
            } else {
                mProvinceIndex = -1;    //Don't have any province info.
            }
            city = CityDataManager.getInstance().getCityByProvince(province, 0);
            if(!TextUtils.isEmpty(city)) {
                mCityIndex = 0;
                mCurrCity.setText(city);
            } else {
                mCityIndex = -1;
            }
            
            country = CityDataManager.getInstance().getCountryByProvinceAndCity(province,city, 0);
            if (!TextUtils.isEmpty(country)) {
                mCountryIndex = 0;
                mCurrCountry.setText(country);
                mCountryList.setVisibility(View.VISIBLE);
            } else {
                mCountryIndex = -1;
                mCountryList.setVisibility(View.INVISIBLE);
            }

        } else {
            //if have save the location info.
            mCurrProvince.setText(province);
            mCurrCity.setText(city);
            // A stored area that is not listed for the city gives index -1, so the row is hidden
            // instead of showing that name.
            if (mCountryIndex != -1) {
                mCurrCountry.setText(country);
                mCountryList.setVisibility(View.VISIBLE);
            }else {
                mCountryList.setVisibility(View.INVISIBLE);
            }
        }
        // Focus starts on the province column; because the listeners are already attached, this
        // also colours the buttons and shows the province arrows.
        mCurrProvince.requestFocus();
    }
    
    public void setListener(ChooseListener listener) {
        mListener = listener;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The buttons must be focusable, including in touch mode, or the requestFocus calls in
        // updateSpinnerText and in the key handlers would be refused.
        setFocusable(true);
        // Listeners go on before updateSpinnerText so its requestFocus triggers the province focus
        // listener.
        updateSpinnerListeners();
        updateSpinnerText();
        
        // Refreshed again because requestFocus fires no focus change when the province button
        // already has focus, yet the indices may have just changed.
        setProvinceText();
        // 0 is passed for every label above a button and 1 for every label below.
        setPreAndNextColor(mPrevProvince, 0);
        setPreAndNextColor(mNextProvince, 1);
        setPreAndNextColor(mPrevCity, 0);
        setPreAndNextColor(mNextCity, 1);
        setPreAndNextColor(mPrevCountry, 0);
        setPreAndNextColor(mNextCountry, 1);
    }

    private void setFocusable(boolean focusable) {
        mCurrProvince.setFocusableInTouchMode(focusable);
        mCurrProvince.setFocusable(focusable);
        mCurrCity.setFocusableInTouchMode(focusable);
        mCurrCity.setFocusable(focusable);
        mCurrCountry.setFocusableInTouchMode(focusable);
        mCurrCountry.setFocusable(focusable);
    }
    
    /**
     * Key entry point that a host can forward events to. It returns true for the four D-pad
     * directions and for back, which it handles, and false otherwise so the caller can pass the
     * key on. Back saves the same way a confirm does.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logx.d(TAG, "======onKeyDown in ChooseCityFragment, keyCode:" + keyCode);
        boolean ret = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            onKeyUp();
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            onKeyDown();
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            onKeyLeft();
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            onKeyRight();
            break;
        case KeyEvent.KEYCODE_BACK:
            onBackPressed();
            break;
        default:
            ret = false;
            break;
        }
        return ret;
    }

    /**
     * Steps the province index with wrap-around and resets city and area to the first entries of
     * the new province. UP either decrements or wraps from 0 to count-1, then falls into the DOWN
     * case with ret already true, so only the refresh runs. An index of -1 on UP breaks out and
     * returns false. Example: 4 provinces, index 3, DOWN: 3+1<4 fails and 3 equals 3, so the index
     * becomes 0 and the city and area indices become 0.
     */
    private boolean updateAllTextInProvinceFocus(int keyCode) {
        boolean ret = false;
        int provinceCnt = CityDataManager.getInstance().getProvinceCount();
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            if (mProvinceIndex > 0) {
                mProvinceIndex--;
            } else if (mProvinceIndex == 0) {
                mProvinceIndex = provinceCnt - 1;
            } else {
                break;
            }
            ret = true;
            //fall through
        case KeyEvent.KEYCODE_DPAD_DOWN:
            // ret is true only when arriving from UP, so the step is skipped in that case.
            if (!ret) {
                if (provinceCnt > 1 && (mProvinceIndex + 1 < provinceCnt)) {
                    mProvinceIndex ++;
                } else if (mProvinceIndex == provinceCnt - 1) {
                    mProvinceIndex = 0;
                } else {
                    break;
                }
                ret = true;
            }

            // Changing the province makes the old city and area indices meaningless, so both
            // restart at the first entry.
            mCityIndex = 0;
            mCountryIndex = 0;
            String province = CityDataManager.getInstance().getProvince(mProvinceIndex);
            String city = CityDataManager.getInstance().getCityByProvince(province, mCityIndex);
            String country = CityDataManager.getInstance().getCountryByProvinceAndCity(province, city, mCountryIndex);
            // Only the current city text is set here; the city neighbour labels are refreshed by
            // setCityText once the city column gains focus.
            setProvinceText();
            mCurrCity.setText(city);   
            // An empty first-area name marks a city with no areas, so the index becomes -1 and the
            // row is hidden, which also stops onKeyRight from moving focus there.
            if (TextUtils.isEmpty(country)) {
                mCountryIndex = -1;
                mCountryList.setVisibility(View.INVISIBLE);
            } else {
                mCurrCountry.setText(country);
                mCountryList.setVisibility(View.VISIBLE);
            }
            break;
        default:
            // Only the two vertical D-pad codes are valid; onKeyUp and onKeyDown never pass any
            // others.
            throw new IllegalArgumentException();
        }
        
        return ret;
    }
    /**
     * City counterpart of updateAllTextInProvinceFocus, with the same wrap and fall-through rules
     * over the cities of the current province; only the area is reset to its first entry. Example:
     * 5 cities, index 0, UP: the index becomes 4 and ret is true, then the DOWN block skips its
     * step and refreshes.
     */
    private boolean updateAllTextInCityFocus(int keyCode) {
        boolean ret = false;
        String province = CityDataManager.getInstance().getProvince(mProvinceIndex);
        int cityCnt = CityDataManager.getInstance().getCityCountByProvince(province);
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            if (mCityIndex > 0) {
                mCityIndex--;
            } else if(mCityIndex == 0) {
                mCityIndex = cityCnt - 1;
            } else {
                break;
            }            
            ret = true;
            //fall through
        case KeyEvent.KEYCODE_DPAD_DOWN:
            if (!ret) {
                if (cityCnt > 1 &&(mCityIndex + 1 < cityCnt)) {
                    mCityIndex ++;
                } else if (mCityIndex == cityCnt - 1) {
                    mCityIndex = 0;
                } else {
                    break;
                }             
                ret = true;
            }

            mCountryIndex = 0;
            String city = CityDataManager.getInstance().getCityByProvince(province, mCityIndex);
            String country = CityDataManager.getInstance().getCountryByProvinceAndCity(province, city, mCountryIndex);
            dump(province, city, country);
            // The full setCityText runs here because the city column has focus, so its neighbour
            // labels must follow the new index.
            setCityText();
            if (TextUtils.isEmpty(country)) {
                mCountryIndex = -1;
                mCountryList.setVisibility(View.INVISIBLE);
            } else {
                mCurrCountry.setText(country);
                mCountryList.setVisibility(View.VISIBLE);
            }
            break;
        default:
            throw new IllegalArgumentException();
        }
        
        return ret;
    }

    /**
     * Area stepping with the same wrap rules; no column depends on the area, so only
     * setCountryText runs afterwards. With index -1, meaning no areas, UP breaks out and returns
     * false.
     */
    private boolean updateAllTextInCountryFocus(int keyCode) {
        boolean ret = false;
        String province = CityDataManager.getInstance().getProvince(mProvinceIndex);
        String city = CityDataManager.getInstance().getCityByProvince(province, mCityIndex);
        int countryCnt = CityDataManager.getInstance().getCountryCountByProvinceAndCity(province, city);
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            if (mCountryIndex > 0) {
                mCountryIndex--;
            } else if (mCountryIndex == 0) {
                mCountryIndex = countryCnt - 1;
            } else {
                break;
            }
            ret = true;
            //fall through
        case KeyEvent.KEYCODE_DPAD_DOWN:
            if (!ret) {
                if (countryCnt > 1 && (mCountryIndex + 1 < countryCnt)) {
                    mCountryIndex ++;                    
                } else if(mCountryIndex == countryCnt - 1) {
                    mCountryIndex = 0;
                } else {
                    break;
                }                
                ret = true;
            }            
            setCountryText();            
            break;
        default:
            throw new IllegalArgumentException();
        }
        return ret;
    
    }
    /**
     * Sends a downward step to whichever column's button holds focus; if none of the three has
     * focus, nothing happens.
     */
    private void onKeyDown() {
        if (mCurrProvince.isFocused()) {
            updateAllTextInProvinceFocus(KeyEvent.KEYCODE_DPAD_DOWN);
        } else if (mCurrCity.isFocused()) {
            updateAllTextInCityFocus(KeyEvent.KEYCODE_DPAD_DOWN);
        } else if(mCurrCountry.isFocused()) {
            updateAllTextInCountryFocus(KeyEvent.KEYCODE_DPAD_DOWN);
        }
    }
    
    /**
     * Upward counterpart of onKeyDown, with the same focus-based dispatch.
     */
    private void onKeyUp() {
        if (mCurrProvince.isFocused()) {
            updateAllTextInProvinceFocus(KeyEvent.KEYCODE_DPAD_UP);
        } else if (mCurrCity.isFocused()) {
            updateAllTextInCityFocus(KeyEvent.KEYCODE_DPAD_UP);
        } else if(mCurrCountry.isFocused()) {
            updateAllTextInCountryFocus(KeyEvent.KEYCODE_DPAD_UP);
        }
    }
    
    /**
     * Moves focus one column left; the province column is the leftmost, so focus stays there.
     */
    private void onKeyLeft() {
        if (mCurrProvince.isFocused()) {
            return;
        } else if (mCurrCity.isFocused()) {
            mCurrProvince.requestFocus();
        } else if (mCurrCountry.isFocused()) {
            mCurrCity.requestFocus();
        }
    }

    private void onKeyRight() {
        if (mCurrProvince.isFocused()) {
            mCurrCity.requestFocus();
        } else if (mCurrCity.isFocused()) {
            // isShown is false when the button or any of its ancestors is not VISIBLE, so focus
            // moves to the area column only while it is displayed.
            if (mCurrCountry.isShown()) {
                mCurrCountry.requestFocus();
            }            
        } else if (mCurrCountry.isFocused()) {
            return;
        }
    }
    private void onKeyConfirm() {
        onItemConfirmed();
    }
    
    /**
     * Back is treated exactly like a confirm, so leaving the picker also keeps the selection that
     * is shown.
     */
    public void onBackPressed() {
        onItemConfirmed();
    }
    
    /**
     * Saves first. Only a real change sends the update-city broadcast and calls
     * saveWeatherUpdateAfterCityUpdate(false); the listener is told the outcome either way.
     */
    private void onItemConfirmed() {
        Logx.d(TAG, "====onItemConfirmed, listener:" + mListener);
        boolean isUpdated = saveLocationInfo();
        if (isUpdated) {
            UpdateService.sendUpdateCityBroadcast(getActivity());
            ConfigManager.getInstance(getActivity()).saveWeatherUpdateAfterCityUpdate(false);
        }
        if (mListener != null)  { 
            mListener.onItemConfirmed(isUpdated);
        }
    }

    /**
     * Returns true only when it wrote a new province and city to ConfigManager. Nothing is saved
     * if either index is -1, if the province or city name is empty, or if the province, city and
     * area all match the stored values. The location key joins the names with underscores:
     * province A, city B and area C give A_B_C, and with no area it gives A_B and stores an empty
     * area.
     */
    private boolean saveLocationInfo() {
        boolean isSaved = false;

        /*set province, city and area while user has confirmed.*/
        if((mProvinceIndex >= 0) && (mCityIndex >= 0)) {
            boolean isEqual = false;
            String province = CityDataManager.getInstance().getProvince(mProvinceIndex);
            String city = CityDataManager.getInstance().getCityByProvince(province, mCityIndex);
            String country = CityDataManager.getInstance().getCountryByProvinceAndCity(province, city, mCountryIndex);
            
            String originProvince = ConfigManager.getInstance(getActivity()).getProvince();
            String originCity = ConfigManager.getInstance(getActivity()).getCity();
            String originCountry = ConfigManager.getInstance(getActivity()).getArea();
            
            if (Utils.isEqual(province, originProvince)
                    && Utils.isEqual(city, originCity)
                    && Utils.isEqual(country, originCountry)) {
                isEqual = true;
            }
            
            if (!isEqual) {
                if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                    ConfigManager.getInstance(getActivity()).setProvince(province);
                    ConfigManager.getInstance(getActivity()).setCity(city);
                    if (!TextUtils.isEmpty(country)) {
                        ConfigManager.getInstance(getActivity()).setArea(country);
                        ConfigManager.getInstance(getActivity()).setLocation(province + "_" + city + "_" + country);
                    } else {
                        ConfigManager.getInstance(getActivity()).setArea("");
                        ConfigManager.getInstance(getActivity()).setLocation(province + "_" + city);
                    }
                    isSaved = true;
                }
            }
        }
        return isSaved;
    }
    
    /**
     * Logs the three names for debugging.
     */
    private void dump(String province, String city, String area) {
        Logx.d(TAG, "=======dump info, province:" + province + ", city:" + city + ", country:" + area);
    }
    
    /**
     * Gives the button whose id matches the focused colour and the other two the secondary colour;
     * any other id changes nothing.
     */
    private void setChooseTextColor(View view) {
        int id = view.getId();
        if (id == R.id.current_province) {
            mCurrProvince.setTextColor(getActivity().getResources().getColor(R.color.weather_text_focused));
            mCurrCity.setTextColor(getActivity().getResources().getColor(R.color.weather_secondary_text));
            mCurrCountry.setTextColor(getActivity().getResources().getColor(R.color.weather_secondary_text));
        }

        if (id == R.id.current_city) {
            mCurrProvince.setTextColor(getActivity().getResources().getColor(R.color.weather_secondary_text));
            mCurrCity.setTextColor(getActivity().getResources().getColor(R.color.weather_text_focused));
            mCurrCountry.setTextColor(getActivity().getResources().getColor(R.color.weather_secondary_text));
        }

        if (id == R.id.current_country) {
            mCurrProvince.setTextColor(getActivity().getResources().getColor(R.color.weather_secondary_text));
            mCurrCity.setTextColor(getActivity().getResources().getColor(R.color.weather_secondary_text));
            mCurrCountry.setTextColor(getActivity().getResources().getColor(R.color.weather_text_focused));
        }
    }

    /**
     * Applies a direction to an arrow label. A height of 0 means the view has not been laid out
     * yet, so the call is retried once after 200 ms on the current thread's looper, without
     * checking the height again.
     */
    private void setPreAndNextColor(final ShaderTextView view, final int direction) {
        if (view.getHeight() != 0) {
            Logx.d(TAG, "=======ShaderTextView no delay======");
            view.setDirection(direction);
        } else {
            // wait for the view to be laid out before applying the shader
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Logx.d(TAG, "=======ShaderTextView  delay 200======");
                    view.setDirection(direction);
                }
            }, 200);
        }        
    }
 }
