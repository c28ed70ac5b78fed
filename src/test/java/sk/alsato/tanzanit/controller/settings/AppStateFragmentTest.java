/*
 * Robolectric test that registers the app, stores a user id, a client id and the sync-reset flag,
 * and opens the settings screen. It then taps the app box's button to start the page and flattens
 * every TextView under the page's app_state_panel into one newline-separated string. The test
 * checks that this string contains three expected strings.
 */
package sk.alsato.tanzanit.controller.settings;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.login.LoginTestBase;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.common.ViewBox1;

/** App state (page 30018, from the settings section) shows app, user and sync figures from the database. */
@RunWith(RobolectricTestRunner.class)
public class AppStateFragmentTest extends LoginTestBase {

    /**
     * Walks the view tree depth first and appends each TextView's text followed by a newline. A
     * view that is both a TextView and a ViewGroup adds its own text first, then its children's.
     */
    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
        }
    }

    @Test
    public void showsAppUserAndSyncFigures() {
        // All four values are stored before openSettings, so the page is started only after they
        // are in place.
        registerApp("heslo1");
        AppPrefs.setUserId(10);
        AppPrefs.setClientId(1);
        AppPrefs.setSyncReset(true);
        MainActivity main = openSettings();
        tap(((ViewBox1) main.findViewById(R.id.boxApp)).button);
        PageActivity page = openStartedPage(main);

        StringBuilder text = new StringBuilder();
        collect(page.findViewById(R.id.app_state_panel), text);
        String s = text.toString();
        // Each assertTrue uses the whole collected text as its failure message, so a failure shows
        // everything the panel held.
        assertTrue(s, s.contains("000001-000001-000010"));
        assertTrue(s, s.contains("Novák Ján"));
        assertTrue(s, s.contains("Áno"));
    }
}
