/*
 * Tests PageActivity, which hosts a fragment chosen by the PAGE_KEY in its intent. The first test
 * follows a full round trip. MainActivity starts a page for a result, the page shows its fragment,
 * and a menu-bar button finishes it with a result code. That code is then handed back to
 * MainActivity. The second test checks that an unrecognised key ends the page during creation.
 */
package sk.alsato.tanzanit.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.calendar.CalendarFragment;
import sk.alsato.tanzanit.controller.login.ChangePasswordFragment;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {

    /**
     * Page 20003 opens ChangePasswordFragment; its menu bar's Calendar button finishes the page with
     * 50001, and MainActivity then shows the calendar.
     */
    @Test
    public void pageKeyOpensItsFragmentAndTheResultReachesTheCaller() {
        MainActivityTest.signIn(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        PageActivity.start(main, 20003);
        // The request code equals the page key, so the caller can tell which page is answering.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(20003, started.requestCode);

        // Robolectric only records started activities, so the page is built by hand from the
        // captured intent.
        PageActivity page = Robolectric.buildActivity(PageActivity.class, started.intent).setup().get();
        assertTrue(FragmentNavigator.getTopController(page) instanceof ChangePasswordFragment);
        assertEquals(20003, FragmentNavigator.getTopController(page).getArguments().getInt("PAGE_KEY"));

        page.findViewById(R.id.btnMenuBarCalendar).performClick();
        assertTrue(page.isFinishing());
        assertEquals(50001, shadowOf(page).getResultCode());

        // The page's result is delivered to MainActivity by hand. idle then lets the resulting
        // navigation run before the check.
        shadowOf(main).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        MainActivityTest.idle();
        assertTrue(FragmentNavigator.getTopController(main) instanceof CalendarFragment);
    }

    @Test
    public void unknownPageKeyFinishes() {
        Intent intent = new Intent().putExtra("PAGE_KEY", 30005);
        // Only create() is run, so the page must already be finishing at that point.
        PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).create().get();

        assertTrue(page.isFinishing());
    }
}
