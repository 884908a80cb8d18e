package com.welletro.app.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.welletro.app.services.PosSyncService;

/**
 * Started by the alarm from setAlarm, and hands each tick to PosSyncService.
 */
public class PosSyncAlarmReceiver extends WakefulBroadcastReceiver {
    private static final long INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startServiceIntent = new Intent(context, PosSyncService.class);
        // Holds a wake lock while the service starts, so an RTC_WAKEUP alarm cannot let the device
        // sleep before the service runs.
        startWakefulService(context, startServiceIntent);
    }

    /**
     * Calling this again replaces the earlier alarm, because the PendingIntent is the same one.
     */
    public static void setAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, PosSyncAlarmReceiver.class);
        // Request code -2 and this Intent must match cancelAlarm, or the cancel will not find the
        // same PendingIntent.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, -2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Repeats every half hour, and the system may batch the exact times.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, INTERVAL, alarmIntent);

        // Enable {@link BootAndUpdateReceiver} to automatically restart the alarm when the
        // device is rebooted.
        ComponentName receiver = new ComponentName(context, BootAndUpdateReceiver.class);
        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP keeps the running process alive while the component state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, PosSyncAlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, -2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // If the alarm has been set, cancel it.
        if (alarmMgr!= null) {
            alarmMgr.cancel(alarmIntent);
        }

        // Disable {@link BootAndUpdateReceiver} so that it doesn't automatically restart the
        // alarm when the device is rebooted.
        ComponentName receiver = new ComponentName(context, BootAndUpdateReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
