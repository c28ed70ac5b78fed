/*
 * Checks the change-password page reached from the user box in settings. Two passwords that differ
 * change nothing. Matching ones show the success message, close the page, and let the user log in
 * with the new password.
 */
package sk.alsato.tanzanit.controller.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.command.json.UserDao;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.common.ViewBox1;

/** Change password (page 20003) from the settings section; the new password works at the next login. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFragmentTest extends LoginTestBase {

    @Test
    public void matchingPasswordsChangeItForTheNextLogin() {
        // The app is registered with password "heslo1" and user 10 is signed in before settings
        // are opened.
        registerApp("heslo1");
        AppPrefs.setUserId(10);
        MainActivity main = openSettings();
        tap(((ViewBox1) main.findViewById(R.id.boxUser)).button);
        PageActivity page = openStartedPage(main);

        type(page, R.id.txPassword1, "nove1");
        // The two fields differ, so no dialog shows and the stored password stays "heslo1".
        type(page, R.id.txPassword2, "nove2");
        click(page, R.id.btnChange);
        assertNull(dialogMessage());
        assertEquals("heslo1", new UserDao().findByUserId(10).password);

        // Only the second field is retyped; both now read "nove1" and the change goes through.
        type(page, R.id.txPassword2, "nove1");
        click(page, R.id.btnChange);
        assertEquals(page.getString(R.string.ChangePassword_ChangeSuccessful), dialogMessage());
        confirmDialog();
        assertTrue(page.isFinishing());

        // Signing out with user id 0 lets the login page check the new password from scratch.
        AppPrefs.setUserId(0);
        PageActivity login = openPage(10001);
        type(login, R.id.txUsername, "jnovak");
        type(login, R.id.txPassword, "nove1");
        click(login, R.id.btnLogin);
        // The login succeeds only with the new password, and it signs in user 10 again.
        assertEquals(10, AppPrefs.userId);
    }
}
