/*
 * Holds the most recent accepted location in static, process-wide state. Whenever a new fix passes
 * LocationFilter.isBetterLocation, it notifies the single registered listener.
 */
package d.a.a.location;

import android.location.Location;

public class LocationCache {
    private static Location                     lastLocation;
    private static LocationUpdateListener  locationListener;

    public static Location getLastLocation() {
        return lastLocation;
    }

    public static double getLatitude() {
        // A value of 0 also means "no location yet". LocationService compares both coordinates to
        // 0 to decide whether to seed the cache.
        return (lastLocation != null) ? lastLocation.getLatitude() : 0;
    }

    public static double getLongitude() {
        return (lastLocation != null) ? lastLocation.getLongitude() : 0;
    }

    public static boolean updateLocation(Location location) {
        if (location != null && LocationFilter.isBetterLocation(location, lastLocation)) {
            lastLocation = location;

            if (locationListener != null) locationListener.onLocationChanged(lastLocation);

            return true;
        } else return false;
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public static void setLocationListener(LocationUpdateListener locationListener) {
        LocationCache.locationListener = locationListener;
    }
}
