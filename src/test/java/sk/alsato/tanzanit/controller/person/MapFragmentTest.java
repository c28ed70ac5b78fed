/*
 * Opens page 30007 with coordinates and title texts as extras and checks that the window's view
 * tree shows the title and the coordinates, each written with six decimals, so 48.14 and 17.1
 * appear as 48.140000, 17.100000.
 */
package sk.alsato.tanzanit.controller.person;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.controller.PageActivity;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest extends RegistersTestBase {

    @Test
    public void mapOfAnAddressShowsItsTitleAtItsCoordinates() {
        Bundle extras = new Bundle();
        extras.putDouble("PRM_LATITUDE", 48.14);
        extras.putDouble("PRM_LONGITUDE", 17.1);
        extras.putString("PRM_TITLE", "Lekaren Slnko");
        extras.putString("PRM_SUBTITLE", "Hlavna 5");
        extras.putString("PRM_TITLENAME", "Map");
        PageActivity page = openPage(30007, extras);
        // Runs a further 600 ms of main looper time on top of the idle that openPage already did.
        idle();

        android.view.View root = page.getWindow().getDecorView();
        assertTrue(shows(root, "Lekaren Slnko"));
        assertTrue(shows(root, "48.140000, 17.100000"));
    }
}
