/*
 * Robolectric tests of the settings fragment, reached through openSettings after registerApp. Each
 * test edits fields or taps toggles, and most save by tapping the app box's label. They then check
 * the dialog message and the values stored in AppPrefs. Valid input is stored and read back into
 * the fields. A sale period of 14, or an emptied next-call field, brings the validation-failed
 * dialog instead.
 */
package sk.alsato.tanzanit.controller.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.classifier.ClassifierExtra;
import sk.alsato.tanzanit.codelist.ZipCodeDao;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.login.LoginTestBase;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox2;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

/** Settings (drawer 1007): language, next-call days, sale period and the sync toggles. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends LoginTestBase {

    /**
     * Returns the text of the ViewFieldBox1 with the given id; the cast throws if that id belongs
     * to another view type.
     */
    private static String field(MainActivity main, int id) {
        return ((ViewFieldBox1) main.findViewById(id)).getText();
    }

    @Test
    public void languageAndPeriodsAreSavedAndReadBack() {
        registerApp("heslo1");
        MainActivity main = openSettings();
        SettingsFragment settings = (SettingsFragment) FragmentNavigator.getTopController(main);
        // the language picker (code list 37 in the right sidebar) hands back its choice
        ClassifierExtra czech = new ClassifierExtra();
        czech.title2 = "cs";
        Payload picked = new Payload();
        picked.type = 1;
        picked.value = new ZipCodeDao(37).findFirst(czech);
        settings.onPayloadAdded(null, picked);
        type(main, R.id.txNextCall, "21");
        type(main, R.id.txSalePeriod, "6");
        // The label tap is the save action; the success dialog is confirmed before the stored and
        // shown values are checked.
        tap(((ViewBox1) main.findViewById(R.id.boxApp)).label);
        assertEquals(main.getString(R.string.Settings_SaveAppSuccessful), dialogMessage());
        confirmDialog();

        assertEquals("cs", AppPrefs.getStringPref("appData_appLanguageCurrent"));
        assertEquals(21, AppPrefs.getNextCall());
        assertEquals(6, AppPrefs.getSalePeriod());
        // the page was shown again and reads the stored values
        assertEquals("21", field(main, R.id.txNextCall));
        assertEquals("6", field(main, R.id.txSalePeriod));
    }

    @Test
    public void salePeriodOutsideOneToThirteenIsNotSaved() {
        registerApp("heslo1");
        MainActivity main = openSettings();
        type(main, R.id.txSalePeriod, "14");
        tap(((ViewBox1) main.findViewById(R.id.boxApp)).label);

        assertEquals(main.getString(R.string.Settings_ValidationFailed), dialogMessage());
        // The earlier sale period is not read first, so this only checks that 14 did not get
        // stored.
        assertTrue(AppPrefs.getSalePeriod() != 14);
    }

    @Test
    public void emptiedNextCallIsNotSaved() {
        registerApp("heslo1");
        MainActivity main = openSettings();
        // The value before editing is kept, so the final assertion can prove the failed save left
        // it unchanged.
        int nextCall = AppPrefs.getNextCall();
        type(main, R.id.txNextCall, "");
        tap(((ViewBox1) main.findViewById(R.id.boxApp)).label);

        assertEquals(main.getString(R.string.Settings_ValidationFailed), dialogMessage());
        assertEquals(nextCall, AppPrefs.getNextCall());
    }

    @Test
    public void syncTogglesAreStored() {
        registerApp("heslo1");
        MainActivity main = openSettings();
        // Each toggle is tapped once from its starting state; the test expects both stored flags
        // to be true afterwards and the reset button to show as selected.
        tap(main.findViewById(R.id.btnSyncReset));
        tap(main.findViewById(R.id.btnSyncCheckLater));
        idle();

        assertTrue(AppPrefs.isSyncReset());
        assertTrue(AppPrefs.isSyncCheckLater());
        assertTrue(((ViewButtonBox2) main.findViewById(R.id.btnSyncReset)).getSelect());
    }
}
