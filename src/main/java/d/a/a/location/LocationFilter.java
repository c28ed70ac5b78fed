/*
 * Decides whether a new location fix should replace the current best one by weighing age, accuracy
 * and provider. Also checks that a coordinate pair is usable.
 */
package d.a.a.location;

import android.location.Location;

public class LocationFilter {
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }

        final long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Time deltas are in milliseconds. A fix more than 120000 ms newer always wins, and one
        // more than 120000 ms older always loses.
        final boolean isSignificantlyNewer = timeDelta > 2 * 60 * 1000; //two minutes
        final boolean isSignificantlyOlder = timeDelta < -2 * 60 * 1000;
        final boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // A larger accuracy value means a worse fix, and the int cast truncates. A fix 30 s newer
        // with accuracy 100 against 20 (delta 80) is accepted only from the same provider. With
        // 250 against 20 (delta 230) it is rejected.
        final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        final boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        final boolean isFromSameProvider = equalProviders(location.getProvider(), currentBestLocation.getProvider());

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    private static boolean equalProviders(String provider1, String provider2) {
        return provider1 == null ? provider2 == null : provider1.equals(provider2);
    }

    public static boolean isValid(final double latitude, final double longitude) {
        return isValidCoordinate(latitude, longitude);
    }

    public static boolean isValidCoordinate(final double latitude, final double longitude) {
        // Rejects NaN, out-of-range values and exactly 0,0, which is also what LocationCache
        // reports when it has no fix.
        return !(Double.isNaN(latitude) || Double.isNaN(longitude)
                || (latitude == 0.0 && longitude == 0.0)
                || (latitude < -90.0 || latitude > 90.0)
                || (longitude < -180.0 || longitude > 180.0));
    }
}
