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

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.controller.PageActivity;

@RunWith(RobolectricTestRunner.class)
public class RegisterEditFragmentTest extends RegistersTestBase {

    @Test
    public void newRegisterNeedsANameAndIsSavedWithItsType() {
        PageActivity page = openPage(30016, new Bundle());
        RegisterEditFragment edit = (RegisterEditFragment) top(page);
        Classifier type = new Classifier();
        type.id = 1;
        type.name = "Pharmacy";
        edit.onPayloadAdded(null, payload(3, type));

        shadowOf(page).clickMenuItem(R.id.menu_action_register_save);
        idle();
        answerDialog();
        assertFalse(page.isFinishing());
        assertEquals(1, count("SELECT COUNT(*) FROM reg_Register"));

        edit.nameField.setText("Nova lekaren");
        shadowOf(page).clickMenuItem(R.id.menu_action_register_save);
        idle();
        answerDialog();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        int id = shadowOf(page).getResultIntent().getIntExtra("PRM_REGISTER_ID", 0);
        assertEquals("Nova lekaren", string("SELECT Name FROM reg_Register WHERE RegisterId = ? AND TypeId = 1", id));
    }

    @Test
    public void editedRegisterKeepsItsIdAndTakesTheNewName() {
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", 7);
        PageActivity page = openPage(30016, extras);
        RegisterEditFragment edit = (RegisterEditFragment) top(page);
        assertEquals("Lekaren Slnko", edit.nameField.getText());

        edit.nameField.setText("Lekaren Mesiac");
        shadowOf(page).clickMenuItem(R.id.menu_action_register_save);
        idle();
        answerDialog();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("Lekaren Mesiac", string("SELECT Name FROM reg_Register WHERE RegisterId = 7"));
        assertEquals(1, count("SELECT COUNT(*) FROM reg_Register"));
    }
}
