/*
 * Exercises the person edit page 30017 on the data of RegistersTestBase. Each test fills fields on
 * the PersonEditFragment directly and hands picks in through onPayloadAdded. It then presses the
 * save menu item, idles, and answers the dialog that follows. Finally it checks whether the page
 * finished, its result and the stored rows. The last test opens the spec editor and its picker in
 * the right sidebar.
 */
package sk.alsato.tanzanit.controller.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;

@RunWith(RobolectricTestRunner.class)
public class PersonEditFragmentTest extends RegistersTestBase {

    @Test
    public void newPersonNeedsNamesAndTypeAndIsSaved() {
        PageActivity page = openPage(30017, new Bundle());
        PersonEditFragment edit = (PersonEditFragment) top(page);
        edit.firstNameBox.setText("Ján");

        // Only a first name is set, so the save is refused: the page stays open and reg_Person
        // still holds its 3 rows.
        shadowOf(page).clickMenuItem(R.id.menu_action_person_save);
        idle();
        answerDialog();
        assertFalse(page.isFinishing());
        assertEquals(3, count("SELECT COUNT(*) FROM reg_Person"));

        edit.lastNameBox.setText("Kráľ");
        Classifier type = new Classifier();
        type.id = 1;
        type.name = "Lekár";
        // Payload type 2 carrying a Classifier sets the person's type; the saved row is checked
        // below for TypeId = 1.
        edit.onPayloadAdded(null, payload(2, type));
        shadowOf(page).clickMenuItem(R.id.menu_action_person_save);
        idle();
        answerDialog();

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The new person's id comes back in the result intent and selects the saved row in the
        // query below.
        int id = shadowOf(page).getResultIntent().getIntExtra("PRM_PERSON_ID", 0);
        assertEquals("Kráľ", string("SELECT LastName FROM reg_Person WHERE PersonId = ? AND FirstName = 'Ján' AND TypeId = 1", id));
    }

    @Test
    public void editedPersonTakesTheNewName() {
        Bundle extras = new Bundle();
        extras.putInt("PRM_PERSON_ID", 200);
        // startPage hands back the controller, so the test can pause and resume the activity
        // later.
        ActivityController<PageActivity> controller = startPage(30017, extras);
        PageActivity page = controller.get();
        PersonEditFragment edit = (PersonEditFragment) top(page);
        assertEquals("Horváthová", edit.lastNameBox.getText());
        // Each column header once.
        assertEquals(1, countShown(edit.addressesList.titleHeader, page.getString(R.string.Coordinates)));

        Classifier type = new Classifier();
        type.id = 1;
        type.name = "Lekár";
        // The type pick comes before the text edits; it is the pick the comment on pause and
        // resume refers to.
        edit.onPayloadAdded(null, payload(2, type));
        edit.lastNameBox.setText("Nová");
        edit.middleNameBox.setText("Anna");
        edit.maidenNameBox.setText("Kováčová");
        // a pause and resume keep the edits once a pick has marked them
        controller.pause().resume();
        idle();
        shadowOf(page).clickMenuItem(R.id.menu_action_person_save);
        idle();
        answerDialog();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("Nová", string("SELECT LastName FROM reg_Person WHERE PersonId = 200"));
        // the person search finds her by the middle name, and still by the maiden name
        assertEquals(1, count("SELECT COUNT(*) FROM reg_PersonFT WHERE PersonId = 200 AND Name LIKE '%anna kovacova%'"));
    }

    @Test
    public void specPickerOffersThePersonSpecs() throws InterruptedException {
        PageActivity page = openPage(30017, new Bundle());
        PersonEditFragment edit = (PersonEditFragment) top(page);
        // The spec list's first button opens the spec editor; the editor's spec button then fills
        // the sidebar picker.
        edit.specsList.firstButton.performClick();
        idle();
        ((ViewButtonBox1) page.findViewById(R.id.reg_spec_btnSpec)).button.performClick();

        assertTrue(shows(sidebarList(page), "Všeobecný lekár"));
    }
}
