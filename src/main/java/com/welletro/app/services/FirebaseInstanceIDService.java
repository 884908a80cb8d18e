/*
 * Handles a messaging token refresh: it saves the new token to default preferences, keeps the
 * prior one under a second key, then asks a helper to sync with the server.
 */
package com.welletro.app.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.welletro.app.Utils;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseInstanceId";

    @Override
    public void onTokenRefresh() {
        String fcm_token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token");

        // read old token
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String old_token = preferences.getString("firebase_token", null);
        // The old value is copied before the new token overwrites the key; on the first refresh
        // the old value is null.
        preferences.edit().putString("firebase_token_old", old_token).apply();

        // save new token
        preferences.edit().putString("firebase_token", fcm_token).apply();

        // sync with server
        Utils.syncFirebaseInstanceID(this);
    }

}
