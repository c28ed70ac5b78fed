/*
 * Runs as a started, unbindable service that registers GPS and network listeners with the
 * LocationManager, and both listeners feed fixes into LocationCache. onCreate sets up the manager
 * and the listeners. Each start command rescans the providers and restarts updates, and onDestroy
 * unregisters them. A provider's listener field is set to null when its registration does not
 * happen, which also keeps stopUpdates from removing it later.
 */
package d.a.a.location;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.List;

public class LocationService extends Service {

    /**
     * Updates for a provider are requested only while its enabled flag is false.
     */
    protected boolean gpsEnabled, networkEnabled;
    protected long minTime;
    protected float minDistance;

    private boolean gpsAvailable = false;
    private boolean networkAvailable = false;

    private LocationManager locationManager;
    private ProviderLocationListener gpsListener;
    private ProviderLocationListener networkListener;

    public LocationService() {
    }

    /**
     * Sets the availability flags by a case-insensitive name match against the full provider list.
     * This method only ever sets them to true and never clears them.
     */
    public void checkProviders() {
        List<String> providers = locationManager.getAllProviders();
        for (String provider : providers)
            if (provider.equalsIgnoreCase("gps")) {
                gpsAvailable = true;
                break;
            }
        for (String provider : providers)
            if (provider.equalsIgnoreCase("network")) {
                networkAvailable = true;
                break;
            }

        try {
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        try {
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }
    }

    public void stopUpdates() {
        if (gpsListener != null) {
            // On API 23 and above without either location permission, this returns before removing
            // either listener.
            if (Build.VERSION.SDK_INT >= 23
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return;
            locationManager.removeUpdates(gpsListener);
        }
        if (networkListener != null)
            locationManager.removeUpdates(networkListener);
    }

    public void startUpdates() {
        // Removes existing registrations first, so each call starts from no active registration.
        stopUpdates();

        boolean gpsStarted = false;
        if (!gpsEnabled && gpsAvailable) {
            try {
                // On API 23 and above without either permission, this returns from startUpdates
                // entirely, so the network provider is not started either.
                if (Build.VERSION.SDK_INT >= 23
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    return;

                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, gpsListener);
                // Seeds the cache with the last known GPS fix, so a location can be available
                // before the first update arrives.
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) LocationCache.updateLocation(location);
                gpsStarted = true;
            } catch (Exception ignored) {
            }
        }
        if (!gpsStarted) gpsListener = null;

        if (!networkEnabled && networkAvailable) {
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, networkListener);
                // The last known network fix is used only while the cache still reports 0,0, which
                // is what it returns before any fix.
                if (LocationCache.getLatitude() == 0 && LocationCache.getLongitude() == 0) {
                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        LocationCache.updateLocation(location);
                    }
                }
                // Returning here keeps networkListener; every skipped or failed path falls through
                // and sets it to null.
                return;
            } catch (Exception ignored) {
            }
        }
        networkListener = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // When neither interval nor distance was set, updates use a 1 ms minimum time with 0 m
        // distance.
        if (minDistance == 0 && minTime == 0) {
            minDistance = 0.0f;
            minTime = 1;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        gpsListener = new ProviderLocationListener();
        networkListener = new ProviderLocationListener();
    }

    @Override
    public void onDestroy() {
        stopUpdates();
        Log.w("LOCATION", "END");
    }

    @Override
    public void onStart(Intent intent, int startid) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w("LOCATION", "START");
        checkProviders();
        startUpdates();
        return super.onStartCommand(intent, flags, startId);
    }
}
