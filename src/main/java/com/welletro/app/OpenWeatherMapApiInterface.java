/*
 * Retrofit declarations of three OpenWeatherMap GET calls: current weather, the forecast list and
 * the daily forecast. Each takes a latitude, a longitude and a language and returns an Observable
 * of the parsed body; units=metric gives temperatures in °C and wind in m/s.
 */
package com.welletro.app;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface OpenWeatherMapApiInterface {
    @GET("data/2.5/weather?units=metric")
    Observable<WeatherData> getWeather(@Query("lat") double lat, @Query("lon") double lon, @Query("lang") String lang);

    @GET("data/2.5/forecast?units=metric")
    Observable<ForecastTodayData> getWeatherTodayForecast(@Query("lat") double lat, @Query("lon") double lon, @Query("lang") String lang);

    @GET("data/2.5/forecast/daily?units=metric")
    Observable<ForecastData> getWeatherForecast(@Query("lat") double lat, @Query("lon") double lon, @Query("lang") String lang);
}
