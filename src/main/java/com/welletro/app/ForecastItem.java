/*
 * Holds one forecast row: a description, min and max temperatures, a timestamp and a weather code.
 * The constructor sets them and the getters only read them afterwards. ForecastAdapter treats the
 * timestamp as seconds and passes the code to Utils.getIconFromWeatherCode.
 */
package com.welletro.app;

public class ForecastItem {
    private String mDescription;
    private float mMinTemp;
    private float mMaxTemp;
    private long mTimeStamp;
    private int mWeatherId;

    public ForecastItem(String description, float minTemp, float maxTemp, long timeStamp, int weatherId) {
        mDescription = description;
        mMinTemp = minTemp;
        mMaxTemp = maxTemp;
        mTimeStamp = timeStamp;
        mWeatherId = weatherId;

    }

    public String getDescription() {
        return mDescription;
    }

    public float getMinTemp() {
        return mMinTemp;
    }

    public float getMaxTemp() {
        return mMaxTemp;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public int getWeatherId() {
        return mWeatherId;
    }
}
