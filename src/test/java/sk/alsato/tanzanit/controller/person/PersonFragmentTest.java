package sk.alsato.tanzanit.controller.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.records.Person;

@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest extends RegistersTestBase {

    @Test
    public void personPickedInTheSidebarShowsNamesTypeAndWorkplace() {
        MainActivity activity = openSection(1004);
        PersonFragment fragment = (PersonFragment) top(activity);

        Person picked = new Person();
        picked.personId = 5;
        fragment.onPayloadAdded(null, payload(1, picked));
        idle();

        assertEquals("Eva", fragment.firstNameBox.getText());
        assertEquals("Mala", fragment.lastNameBox.getText());
        assertTrue(shows(fragment.typeBox, "Doctor"));
        assertEquals(1, fragment.contactsList.dataContainer.getChildCount());
    }
}
