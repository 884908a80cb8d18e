/*
 * Runs both Firebase intents through the services that the manifest registers for them. A token
 * refresh must move the current token to firebase_token_old, store a new firebase_token and, in
 * time, register that token with the device's position on StandIns.welleTro. A warning push must
 * post notification 1, titled with the warning type's name, with the geocoded locality and the
 * description as its text, and opening MainActivity with sync set.
 */
package com.welletro.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /** Delivers an intent to the service that the manifest registers for its action. */
    @SuppressWarnings("unchecked")
    private void deliver(Intent intent) throws Exception {
        // setPackage limits resolution to this app, so the test goes through the manifest entry
        // rather than a named class; startCommand then runs one start with flags 0 and start id 1.
        String name = context.getPackageManager().resolveService(intent.setPackage(context.getPackageName()), 0).serviceInfo.name;
        Robolectric.buildService((Class<Service>) Class.forName(name), intent).create().startCommand(0, 1);
    }

    @Test
    public void aRefreshedTokenIsKeptAndSentWithThePosition() throws Exception {
        StandIns.start();
        StandIns.device(StandIns.location(48.14, 11.58));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The first refresh has no earlier token, so firebase_token_old stays null; the second
        // refresh moves the first token there.
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        String first = preferences.getString("firebase_token", null);
        assertNull(preferences.getString("firebase_token_old", null));
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        String second = preferences.getString("firebase_token", null);
        assertNotEquals(first, second);
        assertEquals(first, preferences.getString("firebase_token_old", null));

        // The upload is asynchronous, so the main looper is idled until the server knows a
        // position for the new token.
        assertTrue(StandIns.idleUntil(() -> StandIns.welleTro.getPosition(second) != null));
        assertArrayEquals(new double[]{48.14, 11.58}, StandIns.welleTro.getPosition(second), 0);
    }

    /** The device's geocoder, for every Geocoder that the app makes. */
    @Implements(Geocoder.class)
    public static class BerlinGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Answers Berlin for any coordinates, so the notification text takes its locality from
            // here and not from geo_lat/geo_lon.
            Address address = new Address(Locale.GERMANY);
            address.setLocality("Berlin");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = BerlinGeocoder.class)
    public void aWarningPushPostsANotificationThatOpensTheAppToSync() throws Exception {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Application.NOTIFICATION_SERVICE);
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("warning_type", "1")
                .putExtra("geo_lat", "52.52").putExtra("geo_lon", "13.40").putExtra("desc", "hail, 2 cm"));
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Hail", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Berlin: hail, 2 cm", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("sync", false));

        // "99" has no entry in the type map, so this push replaces notification 1 with one whose
        // title is empty.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("warning_type", "99").putExtra("desc", "?"));
        assertEquals("", shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
