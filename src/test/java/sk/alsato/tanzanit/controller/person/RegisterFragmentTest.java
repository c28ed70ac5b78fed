package sk.alsato.tanzanit.controller.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.records.Registration;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest extends RegistersTestBase {

    @Test
    public void registerPickedInTheSidebarShowsItsDetails() {
        MainActivity activity = openSection(1003);
        RegisterFragment fragment = (RegisterFragment) top(activity);

        Registration picked = new Registration();
        picked.stage = 100;
        fragment.onPayloadAdded(null, payload(1, picked));
        idle();

        assertEquals("Lekáreň Pri radnici", fragment.nameField.getText());
        assertEquals("31234567", fragment.icoField.getText());
        assertEquals(1, fragment.addressesList.dataContainer.getChildCount());
        assertTrue(shows(fragment.addressesList, "Hlavná"));
        assertEquals(1, fragment.contactValuesList.dataContainer.getChildCount());
        assertTrue(shows(fragment.contactValuesList, "+42155600000"));
    }
}
