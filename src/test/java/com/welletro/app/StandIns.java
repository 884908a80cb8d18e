/*
 * Test helpers shared by the other tests. start brings up the WelleTro and OpenWeatherMap servers
 * on the ports of the welletro.server and welletro.weather system properties and keeps them in
 * static fields. location and device set the phone's position state, and idleUntil pumps the main
 * looper so that results posted from background threads are delivered while a test waits.
 */
package com.welletro.app;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import server.OpenWeatherMapServer;
import server.WelleTroServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the two server stand-ins once, where welletro.server and welletro.weather point.
 */
class StandIns {
    static WelleTroServer welleTro;
    static OpenWeatherMapServer weather;

    /**
     * synchronized so that two callers cannot both see null and bind the same ports twice.
     */
    static synchronized void start() throws IOException {
        if (welleTro == null) {
            welleTro = new WelleTroServer(URI.create(System.getProperty("welletro.server")).getPort());
            weather = new OpenWeatherMapServer(URI.create(System.getProperty("welletro.weather")).getPort(), "stubs/places.json");
        }
    }

    static Location location(double lat, double lon) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The current time makes this the newest fix, which Utils.getLastKnownLocation chooses by
        // getTime.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The device's part: location on, with its last known position (or none). */
    static ShadowLocationManager device(Location lastKnown) {
        ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A null lastKnown leaves the provider enabled with no position, as Launcher and the
        // fix-driven WeatherTest cases need.
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, lastKnown);
        return device;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Idles, checks, then sleeps 20 ms, so results from background threads can reach the
        // looper between checks; gives up after 10 000 ms.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
