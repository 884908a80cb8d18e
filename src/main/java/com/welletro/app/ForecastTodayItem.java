/*
 * Holds one row for ForecastTodayAdapter: a description returned by getType, a single temperature,
 * a timestamp that the adapter reads as seconds, and a weather code used for the icon lookup. Only
 * the constructor sets these values.
 */
package com.welletro.app;

public class ForecastTodayItem {
    private String mDescription;
    private float mTemp;
    private long mTimeStamp;
    private int mWeatherId;

    public ForecastTodayItem(String description, float temp, long timeStamp, int weatherId) {
        mDescription = description;
        mTemp = temp;
        mTimeStamp = timeStamp;
        mWeatherId = weatherId;

    }

    public String getType() {
        return mDescription;
    }

    public float getTemp() {
        return mTemp;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public int getWeatherId() {
        return mWeatherId;
    }
}
