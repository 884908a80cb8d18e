/*
 * Builds the one Retrofit client that the app uses for its server calls when the process starts,
 * then schedules the sync alarm. Other code reaches that client through the static getter. The
 * server root comes from the system property welletro.server, or from BASE_URL when that property
 * is not set.
 */
package com.welletro.app;

import android.app.Application;

import com.google.android.gms.common.api.GoogleApiClient;
import com.welletro.app.receivers.PosSyncAlarmReceiver;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

public class App extends Application {

    private static final String BASE_URL = "http://203.0.113.10:1337/";
    private static MyServerInterface myServerInterface;
    private static GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();

        buildRetrofit();

        PosSyncAlarmReceiver.setAlarm(this);
    }


    /**
     * Builds the client at most once: the null check runs inside a synchronized method, so
     * repeated or concurrent calls keep the shared client instead of replacing it. The io
     * scheduler makes the generated calls subscribe off the calling thread by default.
     */
    protected synchronized void buildRetrofit() {

        RxJavaCallAdapterFactory rx = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());

        if (myServerInterface == null) {
            myServerInterface = new Retrofit.Builder()
                    .baseUrl(System.getProperty("welletro.server", BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(rx)
                    .build()
                    .create(MyServerInterface.class);
        }
    }

    /**
     * Returns null until onCreate has run buildRetrofit.
     */
    public static MyServerInterface getMyServerInterface() {
        return myServerInterface;
    }
}
