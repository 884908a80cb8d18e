package com.welletro.app.services;

import android.app.IntentService;
import android.content.Intent;

public class PosSyncService extends IntentService {

    public PosSyncService() {
        // The class name becomes the IntentService worker thread name.
        super(PosSyncService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
