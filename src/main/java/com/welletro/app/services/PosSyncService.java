/*
 * Started through the half-hourly alarm's wakeful broadcast, this service sends the device's last
 * known position and the stored messaging token to the server, then releases the wake lock.
 */
package com.welletro.app.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welletro.app.App;
import com.welletro.app.Utils;
import com.welletro.app.receivers.PosSyncAlarmReceiver;

public class PosSyncService extends IntentService {

    public PosSyncService() {
        super(PosSyncService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Location location = Utils.getLastKnownLocation(this);
        if (location != null) {
            String fcm_token = PreferenceManager.getDefaultSharedPreferences(this).getString("firebase_token", null);
            // Blocks this worker thread, so the wake lock is held until the call is done.
            App.getMyServerInterface().updateGeoLocation(location.getLatitude(), location.getLongitude(), fcm_token)
                    .toBlocking().subscribe(v -> Log.d("debug", "position synced"), throwable -> Log.e("error", String.valueOf(throwable.getMessage())));
        }
        // Reached whether or not a location was found; sync errors go to the logging callback
        // instead of propagating, so the receiver's wake lock is released here.
        PosSyncAlarmReceiver.completeWakefulIntent(intent);
    }
}
