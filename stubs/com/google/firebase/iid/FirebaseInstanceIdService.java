// Stand-in for the Firebase client's service: a com.google.firebase.INSTANCE_ID_EVENT intent makes
// a new token and calls onTokenRefresh, as the real client does on a token change.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public static final String ACTION = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            FirebaseInstanceId.getInstance().refresh();
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
