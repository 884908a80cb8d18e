package com.welletro.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the position sync alarm again after a reboot or an app update. Enabled by
 * PosSyncAlarmReceiver.setAlarm, disabled by cancelAlarm.
 */
public class BootAndUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PosSyncAlarmReceiver.setAlarm(context);
    }
}
