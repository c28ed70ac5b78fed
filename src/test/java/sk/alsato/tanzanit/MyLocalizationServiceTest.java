/*
 * Drives MainActivity and MyLocalizationService under Robolectric. The test checks that the
 * service is started during setup, that a simulated GPS fix is written to AppPrefs, and that the
 * service is stopped only once a delay has passed after the activity pauses.
 */
package sk.alsato.tanzanit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class MyLocalizationServiceTest {

    /**
     * Resuming MainActivity starts the service, a GPS fix lands in AppPrefs (latitude in
     * latitude, longitude in longitude), and the service is stopped 500 ms after the last pause.
     */
    @Test
    public void runsWhileAnActivityIsResumedAndWritesTheFix() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The permission is granted before the activity is built, so code run during setup already
        // sees it as held.
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        // Robolectric records the start request without running the service, so the test builds
        // the service from that intent and calls create and startCommand itself, with flags 0 and
        // start id 1.
        Intent started = app.getNextStartedService();
        assertEquals(MyLocalizationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MyLocalizationService.class, started).create().startCommand(0, 1);

        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.15);
        fix.setLongitude(17.11);
        fix.setTime(System.currentTimeMillis());
        // The shadow passes the fix to the listeners registered with the location manager. Idling
        // the main looper then runs any callbacks they posted.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // A tolerance of 1e-9 allows for rounding in the stored doubles.
        assertEquals(48.15, AppPrefs.latitude, 1e-9);
        assertEquals(17.11, AppPrefs.longitude, 1e-9);

        controller.pause();
        // After 400 ms the 500 ms delay has not passed, so no stop is recorded yet. The next 200
        // ms bring the total to 600 ms, past the delay, and the stop appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(app.getNextStoppedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MyLocalizationService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }
}
