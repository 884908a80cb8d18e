/*
 * Hosts the weather screen. On a fresh start it adds a WeatherFragment; while resumed it receives
 * every network-provider fix and passes each one on as onLocationReady to the fragment stored by
 * setWeatherFragment. That fragment can read the position back through getLastKnownLocation, which
 * returns the newest fix of all enabled providers. An intent with the boolean extra "sync" also
 * starts PosSyncService from onCreate.
 */
package com.welletro.app;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welletro.app.services.PosSyncService;

public class MainActivity extends FragmentActivity implements WeatherFragment.Listener, LocationListener {

    private WeatherFragment mWeatherFragment;
    private LocationManager mLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only when there is no saved state: after recreation the fragment manager restores the
        // fragment itself, and adding one again would show two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, WeatherFragment.newInstance()).commit();
        }
        // Opened from a warning notification: the position is sent right away.
        if (getIntent().getBooleanExtra("sync", false)) {
            startService(new Intent(this, PosSyncService.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 0 ms and 0 m ask for every fix; onPause removes the listener again, so fixes arrive only
        // while the activity is resumed.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void setWeatherFragment(WeatherFragment weatherFragment) {
        mWeatherFragment = weatherFragment;
    }

    @Override
    public Location getLastKnownLocation() {
        return Utils.getLastKnownLocation(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mWeatherFragment != null) {
            mWeatherFragment.onLocationReady();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
