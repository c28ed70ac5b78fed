/*
 * Extends the library location service so that each location update is written into the shared
 * AppPrefs coordinates.
 */
package sk.alsato.tanzanit;

import android.location.Location;

import d.a.a.location.LocationCache;
import d.a.a.location.LocationService;
import d.a.a.location.LocationUpdateListener;
import sk.alsato.tanzanit.prefs.AppPrefs;

public class MyLocalizationService extends LocationService {

    @Override
    public void onCreate() {
        // Latitude goes to AppPrefs.latitude and longitude to AppPrefs.longitude.
        LocationCache.setLocationListener(new LocationUpdateListener() {
            @Override
            public void onLocationChanged(Location location) {
                AppPrefs.latitude = location.getLatitude();
                AppPrefs.longitude = location.getLongitude();
            }
        });
        // Seeds the coordinates from the cached last fix, when there is one, so they hold a value
        // before any update; both steps run before the base onCreate.
        Location last = LocationCache.getLastLocation();
        if (last != null) {
            AppPrefs.latitude = last.getLatitude();
            AppPrefs.longitude = last.getLongitude();
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
