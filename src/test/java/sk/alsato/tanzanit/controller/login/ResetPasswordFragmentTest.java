/*
 * Drives the reset page opened from the settings screen's user box. A code other than CODE brings
 * up the first reset error and leaves the stored password as it was registered. CODE then brings
 * up the success message, finishes the page and stores an empty password. The refused attempt runs
 * first on the same page, so the test also shows that the page still accepts input after a
 * refusal.
 */
package sk.alsato.tanzanit.controller.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.command.json.UserDao;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.view.common.ViewBox1;

/** Reset password (page 20002) from the settings section: only the app's activation code empties it. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordFragmentTest extends LoginTestBase {

    @Test
    public void activationCodeEmptiesThePassword() {
        registerApp("heslo1");
        MainActivity main = openSettings();
        tap(((ViewBox1) main.findViewById(R.id.boxUser)).button);
        PageActivity page = openStartedPage(main);

        // Any code other than the registered CODE must be refused, whatever its shape.
        type(page, R.id.txActivateCode, "B4M8-15ZT");
        click(page, R.id.btnReset);
        assertEquals(page.getString(R.string.ResetPassword_Error1), dialogMessage());
        confirmDialog();
        assertEquals("heslo1", new UserDao().findByUserId(10).password);

        type(page, R.id.txActivateCode, CODE);
        click(page, R.id.btnReset);
        assertEquals(page.getString(R.string.ResetPassword_ResetSuccessful), dialogMessage());
        confirmDialog();
        assertTrue(page.isFinishing());
        assertEquals("", new UserDao().findByUserId(10).password);
    }
}
