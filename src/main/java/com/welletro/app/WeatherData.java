/*
 * Holds one current-weather answer; the field names repeat the JSON keys (weather, main, wind,
 * temp_min), as the cached JSON in WeatherTest shows.
 */
package com.welletro.app;

public class WeatherData {

    Weather[] weather;
    Main main;
    Wind wind;

    class Weather{
        int id;
        String main;
        String description;
        String icon;
    }

    class Main{
        float temp;
        float pressure;
        float humidity;
        float temp_min;
        float temp_max;
    }

    class Wind{
        float speed;
        float deg;
    }
}
