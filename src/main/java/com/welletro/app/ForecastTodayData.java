/*
 * Plain holder types for a forecast made of time-stamped entries. Each entry carries its time both
 * as a number and as text, a main block of temperature, pressure and humidity readings, weather
 * records, and cloud, wind, rain and Sys blocks. No type has methods, so other code reads the
 * fields directly.
 */
package com.welletro.app;

public class ForecastTodayData {
    City city;

    String cod;
    float message;
    int cnt;

    ForecastListItem[] list;

    class City{
        long id;
        String name;
        Coord coord;
        String country;
        int population;
        Sys sys;
    }

    class Coord{
        double lon;
        double lat;
    }

    class ForecastListItem{
        long dt;
        String dt_txt;
        Main main;
        Weather[] weather;
        Clouds clouds;
        Wind wind;
        Rain rain;
        Sys sys;

        class Main{
            float temp;
            float temp_min;
            float temp_max;
            float pressure;
            float sea_level;
            float grnd_level;
            float humidity;
            float temp_kf;
        }

        class Weather{
            int id;
            String main;
            String description;
            String icon;

        }

        class Clouds{
            float all;
        }

        class Wind{
            float speed;
            float deg;
        }

        /**
         * Declares no fields, so this block carries no data.
         */
        class Rain{

        }

        class Sys{
            String pod;
        }

    }

    /**
     * This is a different class from ForecastListItem.Sys: City.sys resolves to this outer type,
     * which holds population, while each list entry's sys holds pod.
     */
    class Sys{
        int population;
    }
}
