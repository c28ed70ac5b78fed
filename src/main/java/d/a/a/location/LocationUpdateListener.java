/*
 * Callback that LocationCache invokes with each newly accepted location.
 */
package d.a.a.location;

import android.location.Location;

public interface LocationUpdateListener {
    void onLocationChanged(Location location);
}
