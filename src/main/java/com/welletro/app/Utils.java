package com.welletro.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Utils {

    /**
     * Name of the drawable and string resources of an OpenWeatherMap weather id's group.
     */
    private static String getWeatherGroup(int weatherId) {
        if (weatherId >= 200 && weatherId < 300) return "thunderstorm";
        if (weatherId >= 300 && weatherId < 400) return "drizzle";
        if (weatherId >= 500 && weatherId < 600) return "rain";
        if (weatherId >= 600 && weatherId < 700) return "snow";
        if (weatherId >= 700 && weatherId < 800) return "fog";
        if (weatherId == 800) return "clear";
        if (weatherId > 800 && weatherId < 900) return "clouds";
        return "unknown";
    }

    /**
     * large gives the variant of the current-weather panel, named <group>_large.
     */
    public static Drawable getIconFromWeatherCode(Context context, int weatherId, boolean large) {
        String name = getWeatherGroup(weatherId) + (large ? "_large" : "");
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return ContextCompat.getDrawable(context, id);
    }

    public static String getStringFromWeatherId(Context context, int weatherId) {
        int id = context.getResources().getIdentifier(getWeatherGroup(weatherId), "string", context.getPackageName());
        return context.getString(id);
    }

    /**
     * Steadman's apparent temperature: AT = T + 0.33 e - 0.70 ws - 4.00, with e the water vapour
     * pressure in hPa.
     */
    public static float getApparentTemp(float tempC, float windMs, float humidityPct) {
        double e = humidityPct / 100 * 6.105 * Math.exp(17.27 * tempC / (237.7 + tempC));
        return (float) (tempC + 0.33 * e - 0.70 * windMs - 4.00);
    }

    /**
     * Warning type code ("0", "1", ...: the index) -> name of its string resource.
     */
    public static Map<String, String> getWelleTroMap(Context context) {
        String[] types = context.getResources().getStringArray(R.array.welletro_types);
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < types.length; i++) {
            map.put(String.valueOf(i), types[i]);
        }
        return map;
    }

    /**
     * The newest fix of the enabled providers, or null when none is known.
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Sends the new and the old push token with the position; nothing while no position is known.
     */
    public static void syncFirebaseInstanceID(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Location location = getLastKnownLocation(context);
        if (location == null) {
            return;
        }
        App.getMyServerInterface().updateFirebaseToken(preferences.getString("firebase_token", null),
                preferences.getString("firebase_token_old", null), location.getLatitude(), location.getLongitude())
                .subscribe(v -> Log.d("debug", "token synced"), throwable -> Log.e("error", String.valueOf(throwable.getMessage())));
    }
}
