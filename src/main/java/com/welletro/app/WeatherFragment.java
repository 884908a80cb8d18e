/*
 * Shows current weather, a short-range forecast and a daily forecast for the last known location
 * supplied by the host activity, which must implement Listener. onCreate registers the fragment
 * with the host and, when a location is already known, calls onLocationReady. That method first
 * renders each of three JSON caches kept in SharedPreferences. It then fetches fresh data through
 * Retrofit and RxJava for any cache that is missing or stale, and stores the result and its fetch
 * time before redrawing. The update methods check that views or adapters exist, so data may arrive
 * before or after onCreateView; onDestroy cancels any pending requests.
 */
package com.welletro.app;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WeatherFragment extends Fragment{

    /**
     * Used as the base URL only when the system property "welletro.weather" is not set; it ends in
     * '/', which Retrofit requires of a base URL.
     */
    public static final String BASE_URL = "https://api.openweathermap.org/";
    /**
     * Keys of the three caches, each holding one API response serialized as a JSON string.
     */
    private static final String WEATHER_CACHE = "weather_cache";
    private static final String FORECAST_TODAY_CACHE = "forecast_today_cache";
    private static final String FORECAST_CACHE = "forecast_cache";
    /**
     * Keys of the fetch times, in epoch milliseconds, written only after a successful response; a
     * missing key reads as 0, which always counts as stale.
     */
    private static final String PREF_LAST_WEATHER = "last_weather";
    private static final String PREF_LAST_FORECAST = "last_forecast";
    private static final String PREF_LAST_FORECAST_TODAY = "last_forecast_today";
    /**
     * Current weather expires after one HOUR, both forecasts after three.
     */
    private static final long HOUR = DateUtils.HOUR_IN_MILLIS;

    /**
     * Assigned in onCreateView and null before it; updateWeatherUI tests only mWeatherIconView as
     * the sign that all of these views exist.
     */
    TextView mDegreesView, mDegreesApparentView, mWindSpeedView, mHumidityView, mDescriptionView, mUpdateTimeTextView;
    ImageView mWeatherIconView;
    private Location mLocation;
    private WeatherData mWeatherData;
    /**
     * Stays null until data has been converted; it is handed to the adapter when the adapter is
     * created.
     */
    private List<ForecastTodayItem> mForecastTodayList;
    private ForecastTodayAdapter mForecastTodayAdapter;
    private List<ForecastItem> mForecastList;
    private ForecastAdapter mForecastAdapter;
    private ForecastTodayData mForecastTodayData;
    private ForecastData mForecastData;
    private RecyclerView mForecastTodayView;
    private RecyclerView mForecastView;
    private Listener mListener;
    private SharedPreferences mSharedPreferences;
    /**
     * Collects the subscription of every network request so that onDestroy can cancel them all
     * together.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public WeatherFragment() {
    }

    public static WeatherFragment newInstance() {
        return new WeatherFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mListener = (Listener) getActivity();
        mListener.setWeatherFragment(this);
        mLocation = mListener.getLastKnownLocation();
        if(mLocation!=null)
            onLocationReady();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adapters are built with whatever lists exist so far, possibly null. The four update
        // calls then draw any data that onCreate already loaded.
        View rootView = inflater.inflate(R.layout.weather_layout, container, false);
        mForecastTodayView = (RecyclerView) rootView.findViewById(R.id.forecastTodayRecyclerView);
        mForecastTodayAdapter = new ForecastTodayAdapter(getActivity(), mForecastTodayList);
        mForecastTodayView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mForecastTodayView.setAdapter(mForecastTodayAdapter);
        mForecastView = (RecyclerView) rootView.findViewById(R.id.forecastRecyclerView);
        mForecastAdapter = new ForecastAdapter(getActivity(), mForecastList);
        mForecastView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mForecastView.setAdapter(mForecastAdapter);
        mWeatherIconView = (ImageView)rootView.findViewById(R.id.weatherIconView);
        mDegreesView = (TextView) rootView.findViewById(R.id.degreesView);
        mDegreesApparentView = (TextView) rootView.findViewById(R.id.degreesApparentView);
        mWindSpeedView = (TextView) rootView.findViewById(R.id.windSpeedView);
        mHumidityView = (TextView) rootView.findViewById(R.id.humidityView);
        mDescriptionView = (TextView) rootView.findViewById(R.id.descriptionView);
        mUpdateTimeTextView = (TextView) rootView.findViewById(R.id.updateTime);
        updateWeatherUI();
        updateForecastTodayUI();
        updateForecastUI();
        updateLastUpdate();
        return rootView;
    }

    /**
     * Shows only the current-weather fetch time as a 24-hour clock. If nothing has been fetched
     * yet, the default 0 is formatted as the epoch in the device's time zone.
     */
    private void updateLastUpdate(){
        long lastWeatherTimestamp = mSharedPreferences.getLong(PREF_LAST_WEATHER, 0);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        mUpdateTimeTextView.setText(sdf.format(new Date(lastWeatherTimestamp)));
    }

    // The views exist only from onCreateView on, which renders the data loaded before it.
    private void updateWeatherUI() {
        if (mWeatherData != null && mWeatherIconView != null) {
            // Only the first condition in weather drives both the icon and the description text.
            mWeatherIconView.setImageDrawable(Utils.getIconFromWeatherCode(getActivity(), mWeatherData.weather[0].id, true));
            mDegreesView.setText(String.format(getString(R.string.degrees_accurate), mWeatherData.main.temp));
            // The apparent temperature is computed by Utils from the temperature, the wind speed
            // in its raw API unit and the humidity.
            mDegreesApparentView.setText(String.format(getString(R.string.degrees), Utils.getApparentTemp(mWeatherData.main.temp, mWeatherData.wind.speed, mWeatherData.main.humidity)));
            // m/s to km/h
            mWindSpeedView.setText(String.format(getString(R.string.windspeed), (mWeatherData.wind.speed * 3.6F)));
            mHumidityView.setText(String.format(getString(R.string.humidity), mWeatherData.main.humidity));
            mDescriptionView.setText(Utils.getStringFromWeatherId(getActivity(), mWeatherData.weather[0].id));
        }
    }

    private void updateForecastTodayUI() {
        // Data loaded before onCreateView is kept but not shown, because the adapter is still
        // null; onCreateView calls this again once the adapter exists.
        if (mForecastTodayData != null && mForecastTodayAdapter != null) {
            // The result is null when the response has no city, and that null is what gets swapped
            // into the adapter.
            mForecastTodayList = getForecastTodayItems(mForecastTodayData);
            mForecastTodayAdapter.swap(mForecastTodayList);
        }
    }

    private void updateForecastUI() {
        if (mForecastData != null && mForecastAdapter != null) {
            mForecastList = getForecastItems(mForecastData);
            mForecastAdapter.swap(mForecastList);
        }
    }

    /**
     * Skips entry 0 and keeps at most entries 1 to 4. For example, a list of 10 gives
     * list[1]..list[4], a list of 3 gives list[1] and list[2], and a list of 1 gives an empty
     * list.
     */
    private List<ForecastTodayItem> getForecastTodayItems(ForecastTodayData forecastTodayData) {
        List<ForecastTodayItem> forecastTodayItemsList = new ArrayList<>();
        if (forecastTodayData.city == null) {
            return null;
        }
        if (forecastTodayData.list.length > 0) {
            // Each item keeps the condition text, temperature, time dt and condition id of the
            // first weather entry.
            for (int i = 1; i < forecastTodayData.list.length && i <= 4; i++) {
                ForecastTodayData.ForecastListItem forecastTodayRecord = forecastTodayData.list[i];
                forecastTodayItemsList.add(new ForecastTodayItem(Utils.getStringFromWeatherId(getActivity(), forecastTodayRecord.weather[0].id), forecastTodayRecord.main.temp, forecastTodayRecord.dt, forecastTodayRecord.weather[0].id));
            }
            return forecastTodayItemsList;
        }
        return forecastTodayItemsList;
    }

    /**
     * Same selection as getForecastTodayItems, entries 1 to 4 with null for a missing city, but
     * each item carries the day's minimum and maximum temperature.
     */
    private List<ForecastItem> getForecastItems(ForecastData forecastData) {
        List<ForecastItem> forecastItemsList = new ArrayList<>();
        if (forecastData.city == null) {
            return null;
        }
        if (forecastData.list.length > 0) {
            for (int i = 1; i < forecastData.list.length && i <= 4; i++) {
                ForecastData.ForecastListItem forecastRecord = forecastData.list[i];
                forecastItemsList.add(new ForecastItem(Utils.getStringFromWeatherId(getActivity(), forecastRecord.weather[0].id), forecastRecord.temp.min, forecastRecord.temp.max, forecastRecord.dt, forecastRecord.weather[0].id));
            }
            return forecastItemsList;
        }
        return forecastItemsList;
    }

    /**
     * Public, so the host can call it when a location becomes available. The location is read
     * again here and must be non-null if any cache needs refreshing. Each call adds new
     * subscriptions for every stale cache.
     */
    public void onLocationReady() {

        mLocation = mListener.getLastKnownLocation();
        
        // This Gson reads the three caches back; the date pattern only matters for Date-typed
        // fields.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

        // Requests created by this factory subscribe on the io scheduler, so network work stays
        // off the main thread.
        RxJavaCallAdapterFactory rxAdapter = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());

        // Setting the "welletro.weather" system property points all three requests at another
        // server.
        Retrofit retrofitWeather = new Retrofit.Builder()
                .baseUrl(System.getProperty("welletro.weather", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(rxAdapter)
                .build();

        final OpenWeatherMapApiInterface openWeatherMapApiService = retrofitWeather.create(OpenWeatherMapApiInterface.class);

        // get weather data from cache, then update the UI
        try {
            // With no cached value this is null, and Gson returns null for a null string, so the
            // update draws nothing and the fetch below runs. Malformed JSON throws and is caught
            // below.
            String jsonWeather = mSharedPreferences.getString(WEATHER_CACHE, null);
            mWeatherData = gson.fromJson(jsonWeather, WeatherData.class);
            updateWeatherUI();
        } catch (JsonSyntaxException e) {
            mWeatherData = null;
        }

        // if the cache is too old or null, get updated data
        long lastWeatherTimestamp = mSharedPreferences.getLong(PREF_LAST_WEATHER, 0);
        // For example, a fetch made at 10:00 is reused until 11:00; a call at 11:01 fetches again.
        // An empty or unreadable cache forces a fetch whatever the timestamp.
        if (lastWeatherTimestamp + HOUR < new Date().getTime() || mWeatherData == null) {
            // The default locale string, for example "en_US", is passed with the coordinates.
            Observable<WeatherData> weatherObservable = openWeatherMapApiService.getWeather(mLocation.getLatitude(), mLocation.getLongitude(), Locale.getDefault().toString());
            // Results are delivered on the main thread so the views can be touched. single() makes
            // the stream fail unless exactly one item is emitted. Errors are only logged, so the
            // cached data stays on screen and the old timestamp leads to a retry on the next call.
            mSubscriptions.add(weatherObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    single().subscribe(weatherData -> {
                        // save in cache
                        mSharedPreferences.edit().putString(WEATHER_CACHE, new Gson().toJson(weatherData)).apply();
                        // The timestamp is written only after a successful response, so failed
                        // requests leave the cache stale.
                        mSharedPreferences.edit().putLong(PREF_LAST_WEATHER, new Date().getTime()).apply();
                        mWeatherData = weatherData;
                        updateWeatherUI();
                        // The update-time label is refreshed only here, because it shows the
                        // current-weather fetch time.
                        updateLastUpdate();
                    }, throwable -> Log.e("error", String.valueOf(throwable.getMessage())), () -> Log.d("debug", "complete")));
        }

        // get forecast Today data from cache, then update the UI
        try {
            String jsonForecastToday = mSharedPreferences.getString(FORECAST_TODAY_CACHE, null);
            mForecastTodayData = gson.fromJson(jsonForecastToday, ForecastTodayData.class);
            updateForecastTodayUI();
        } catch (JsonSyntaxException e) {
            mForecastTodayData = null;
        }

        // check if the cache is still valid (it expires within 3 hours)
        long lastForecastTodayTimestamp = mSharedPreferences.getLong(PREF_LAST_FORECAST_TODAY, 0);
        // This cache lasts three hours instead of one.
        if (lastForecastTodayTimestamp + (HOUR * 3) < new Date().getTime() || mForecastTodayData == null) {
            Observable<ForecastTodayData> forecastTodayObservable = openWeatherMapApiService.getWeatherTodayForecast(mLocation.getLatitude(), mLocation.getLongitude(), Locale.getDefault().toString());
            mSubscriptions.add(forecastTodayObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    single().subscribe(forecastData -> {
                        // save in cache
                        mSharedPreferences.edit().putString(FORECAST_TODAY_CACHE, new Gson().toJson(forecastData)).apply();
                        mSharedPreferences.edit().putLong(PREF_LAST_FORECAST_TODAY, new Date().getTime()).apply();
                        // Stored even if the adapter does not exist yet; onCreateView draws it
                        // later.
                        mForecastTodayData = forecastData;
                        updateForecastTodayUI();
                    }, throwable -> Log.e("error", String.valueOf(throwable.getMessage())), () -> Log.d("debug", "complete")));
        }

        // get forecast data from cache, then update the UI
        try {
            String jsonForecast = mSharedPreferences.getString(FORECAST_CACHE, null);
            mForecastData = gson.fromJson(jsonForecast, ForecastData.class);
            updateForecastUI();
        } catch (JsonSyntaxException e) {
            mForecastData = null;
        }
        
        // check if the cache is still valid (it expires within 3 hours)
        long lastForecastTimestamp = mSharedPreferences.getLong(PREF_LAST_FORECAST, 0);
        // Same three-hour rule as the short-range forecast, using its own timestamp key.
        if (lastForecastTimestamp + (HOUR * 3) < new Date().getTime() || mForecastData == null) {
            Observable<ForecastData> forecastObservable = openWeatherMapApiService.getWeatherForecast(mLocation.getLatitude(), mLocation.getLongitude(), Locale.getDefault().toString());
            mSubscriptions.add(forecastObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    single().subscribe(forecastData -> {
                        // save in cache
                        mSharedPreferences.edit().putString(FORECAST_CACHE, new Gson().toJson(forecastData)).apply();
                        mSharedPreferences.edit().putLong(PREF_LAST_FORECAST, new Date().getTime()).apply();
                        mForecastData = forecastData;
                        updateForecastUI();
                    }, throwable -> Log.e("error", String.valueOf(throwable.getMessage())), () -> Log.d("debug", "complete")));
        }
    }

    // Answers that arrive after this would reach a detached fragment.
    @Override
    public void onDestroy() {
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }

    /**
     * Must be implemented by the host activity. setWeatherFragment hands it this fragment, whose
     * public onLocationReady can then be called. getLastKnownLocation may return null; onCreate
     * checks for that, but onLocationReady does not.
     */
    public interface Listener {
        void setWeatherFragment(WeatherFragment weatherFragment);
        Location getLastKnownLocation();
    }
}
