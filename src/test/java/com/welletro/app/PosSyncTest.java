/*
 * Tests the periodic position upload. Each sync case reaches PosSyncService through a recorded
 * start, runs it by hand and waits until it stops itself, then reads the position the WelleTro
 * server holds for a token. The other cases cover a boot broadcast setting the alarm again,
 * cancelAlarm removing both the alarm and the boot receiver, and MainActivity starting the sync
 * only when it has the sync extra.
 */
package com.welletro.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.welletro.app.receivers.BootAndUpdateReceiver;
import com.welletro.app.receivers.PosSyncAlarmReceiver;
import com.welletro.app.services.PosSyncService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PosSyncTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Application.ALARM_SERVICE));

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    /** Runs PosSyncService with the intent that was started, until it stops itself. */
    private void runStartedService() throws Exception {
        // Robolectric records startService calls without running them, so the intent is taken from
        // that record, checked to target PosSyncService and run here.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(PosSyncService.class.getName(), started.getComponent().getClassName());
        PosSyncService service = Robolectric.buildService(PosSyncService.class, started).create().startCommand(0, 1).get();
        // Waiting for stopSelf means the service's work is over before the server's state is read;
        // a false result after ten seconds fails the test.
        assertTrue(StandIns.idleUntil(() -> shadowOf(service).isStoppedBySelf()));
    }

    @Test
    public void theAlarmSendsTheLastKnownPositionWithTheToken() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("firebase_token", "token-sync").commit();
        StandIns.device(StandIns.location(53.55, 9.99));

        // Sends the alarm's PendingIntent as AlarmManager would; idling the main looper delivers
        // the broadcast, whose receiver must then start the service.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(context.getMainLooper()).idle();
        runStartedService();
        assertArrayEquals(new double[]{53.55, 9.99}, StandIns.welleTro.getPosition("token-sync"), 0);
    }

    @Test
    public void noPositionKnownSendsNothing() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("firebase_token", "token-nowhere").commit();
        // No device position is set in this test, so the service finds none and no position may
        // reach the server.
        context.startService(new Intent(context, PosSyncService.class));
        runStartedService();
        assertNull(StandIns.welleTro.getPosition("token-nowhere"));
    }

    @Test
    public void bootSetsTheAlarmAgain() {
        ((AlarmManager) context.getSystemService(Application.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, -2,
                new Intent(context, PosSyncAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
        // cancel removes only an alarm whose PendingIntent matches the one it was set with, so
        // this null confirms the match and leaves no alarm before the boot broadcast.
        assertNull(alarms.getNextScheduledAlarm());
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(context.getMainLooper()).idle();
        // The boot broadcast reaches BootAndUpdateReceiver through its manifest filter once the
        // looper idles, and the receiver's setAlarm schedules the alarm again.
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void cancelStopsTheAlarmAndTheBootReceiver() {
        PosSyncAlarmReceiver.cancelAlarm(context);
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, BootAndUpdateReceiver.class)));
    }

    @Test
    public void mainActivityWithSyncStartsTheSyncAtOnce() {
        Robolectric.buildActivity(MainActivity.class).create();
        // Without the extra nothing is started; with sync=true the service is started by create
        // alone, before any resume.
        assertNull(shadowOf(context).getNextStartedService());
        Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra("sync", true)).create();
        assertEquals(PosSyncService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }
}
