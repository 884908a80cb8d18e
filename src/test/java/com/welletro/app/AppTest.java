/*
 * Checks what the app has set up before the test itself does anything: a repeating RTC_WAKEUP
 * alarm, BootAndUpdateReceiver switched on so that a reboot can set the alarm again, and a server
 * interface ready from App.
 */
package com.welletro.app;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.welletro.app.receivers.BootAndUpdateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startSetsTheHalfHourlyAlarmAndEnablesTheBootReceiver() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 30 × 60 × 1000 = 1 800 000 ms, so the alarm repeats every half hour.
        assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, BootAndUpdateReceiver.class)));
        assertNotNull(App.getMyServerInterface());
    }
}
