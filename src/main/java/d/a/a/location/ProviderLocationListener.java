/*
 * Platform location listener that forwards every reported fix into LocationCache. Its provider and
 * status callbacks do nothing.
 */
package d.a.a.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class ProviderLocationListener implements LocationListener {
    @Override
    public void onLocationChanged(Location location) {
        // LocationCache.updateLocation does the filtering. Each fix from either provider is
        // offered there and kept only if it beats the current one.
        LocationCache.updateLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {

        if (provider.equals(LocationManager.GPS_PROVIDER)) {

        } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {

        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {

        } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {

        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
