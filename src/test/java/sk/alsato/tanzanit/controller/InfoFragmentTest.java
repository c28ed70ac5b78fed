/*
 * Checks that the info screen, shown in a signed-in MainActivity, loads its text into a WebView
 * with the version filled in. The text arrives only after a background load, so the test polls for
 * it and idles the main looper between tries.
 */
package sk.alsato.tanzanit.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.sidebar.SidebarController;

@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

    @Test
    public void infoShowsItsTextWithTheVersion() throws Exception {
        MainActivityTest.signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentNavigator.showFragment(activity, new InfoFragment(), null);

        WebView web = activity.findViewById(R.id.info_content);
        ShadowWebView.LoadDataWithBaseURL loaded = null;
        // the text is read on a background task
        for (int i = 0; i < 200 && loaded == null; i++) {
            // This runs up to 200 rounds, each a 10 ms sleep plus a one-second looper idle. The
            // loop ends as soon as the WebView has recorded a loadDataWithBaseURL call.
            Thread.sleep(10);
            MainActivityTest.idle();
            loaded = shadowOf(web).getLastLoadDataWithBaseURL();
        }
        assertNotNull(loaded);
        assertTrue(loaded.data.contains("Version 1.0"));
        // The raw placeholder must not remain anywhere in the loaded HTML.
        assertFalse(loaded.data.contains("%version%"));
    }
}
