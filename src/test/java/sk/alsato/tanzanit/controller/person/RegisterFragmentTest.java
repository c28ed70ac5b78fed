/*
 * Checks the register section 1003 of MainActivity. A register picked in the sidebar fills
 * nameField, icoField and the address, contact, spec and target lists from the synced data of
 * register 100. The pharmacy button selects its tab, with a sidebar list that shows one synced
 * register but not the other.
 */
package sk.alsato.tanzanit.controller.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.records.Registration;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest extends RegistersTestBase {

    @Test
    public void registerPickedInTheSidebarShowsItsDetails() {
        MainActivity activity = openSection(1003);
        RegisterFragment fragment = (RegisterFragment) top(activity);

        Registration picked = new Registration();
        // Only stage is set, to 100; every value asserted below is loaded for register 100.
        picked.stage = 100;
        fragment.onPayloadAdded(null, payload(1, picked));
        idle();

        assertEquals("Lekáreň Pri radnici", fragment.nameField.getText());
        assertEquals("31234567", fragment.icoField.getText());
        assertEquals(1, fragment.addressesList.dataContainer.getChildCount());
        assertTrue(shows(fragment.addressesList, "Hlavná"));
        assertEquals(2, fragment.contactValuesList.dataContainer.getChildCount());
        assertTrue(shows(fragment.contactValuesList, "+42155600000"));
        // The register's spec is named from the register spec code list.
        assertTrue(shows(fragment.specsList.dataContainer, "Lekáreň"));
        // The person spec name must not appear, so the spec's name is taken from the register code
        // list only.
        assertFalse(shows(fragment.specsList.dataContainer, "Všeobecný lekár"));
        // The synced target of register 100.
        assertEquals(1, fragment.targetsList.dataContainer.getChildCount());
        assertTrue(shows(fragment.targetsList.dataContainer, "Kľúčový zákazník"));
    }

    @Test
    public void pharmacyButtonOpensThePharmacyTab() throws InterruptedException {
        MainActivity activity = openSection(1003);
        RegisterFragment fragment = (RegisterFragment) top(activity);
        fragment.pharmacyButton.performClick();
        RecyclerView list = sidebarList(activity);

        // The tab button is selected and the sidebar list is filled straight after the click.
        assertTrue(activity.findViewById(R.id.btnRegTabPharmacy).isSelected());
        assertTrue(shows(list, "Lekáreň Pri radnici"));
        assertFalse(shows(list, "Nemocnica Juh"));
    }
}
