/*
 * Plain holder types for a daily forecast: a city with coordinates, and a list of entries. Each
 * entry carries a time, a set of temperatures, pressure, humidity, wind, cloud and rain values,
 * and weather records. No type has methods, so other code reads and fills the fields directly.
 */
package com.welletro.app;

public class ForecastData {

    City city;
    String cod;
    float message;
    int cnt;
    ForecastListItem[] list;

    class City{
        String name;
        Coord coord;
        String country;
        long id;
        int population;
    }

    class Coord{
        double lat;
        double lon;
    }

    class ForecastListItem{
        long dt;
        Temp temp;
        float pressure;
        float humidity;
        Weather[] weather;
        float speed;
        float deg;
        float clouds;
        float rain;
    }

    class Temp{
        float day;
        float min;
        float max;
        float night;
        float eve;
        float morn;
    }

    class Weather{
        int id;
        String main;
        String description;
        String icon;
    }
}
