package com.welletro.app;

import android.os.Looper;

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

    static synchronized void start() throws IOException {
        if (welleTro == null) {
            welleTro = new WelleTroServer(URI.create(System.getProperty("welletro.server")).getPort());
            weather = new OpenWeatherMapServer(URI.create(System.getProperty("welletro.weather")).getPort(), "stubs/places.json");
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
