/*
 * Checks the person section 1004 of MainActivity. A person passed in with only an id is shown with
 * names, one contact and its type. The sidebar search finds that same person from part of the
 * name, typed in lower case or without accents.
 */
package sk.alsato.tanzanit.controller.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.records.Person;
import sk.alsato.tanzanit.view.common.ViewSearch1;

@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest extends RegistersTestBase {

    @Test
    public void personPickedInTheSidebarShowsNamesTypeAndWorkplace() {
        MainActivity activity = openSection(1004);
        PersonFragment fragment = (PersonFragment) top(activity);

        Person picked = new Person();
        picked.personId = 200;
        // Only personId is set, so the names and contacts asserted below are loaded for person
        // 200.
        fragment.onPayloadAdded(null, payload(1, picked));
        idle();

        assertEquals("Mária", fragment.firstNameBox.getText());
        assertEquals("Horváthová", fragment.lastNameBox.getText());
        assertEquals(1, fragment.contactsList.dataContainer.getChildCount());
        assertTrue(shows(fragment.typeBox, "Lekár"));
    }

    @Test
    public void personSearchFindsThePersonByPartOfTheName() throws InterruptedException {
        MainActivity activity = openSection(1004);
        ((PersonFragment) top(activity)).personButton.performClick();
        // Before any search the sidebar lists 3 persons; each search text must narrow the list to
        // one.
        assertEquals(3, sidebarList(activity).getAdapter().getItemCount());
        RightFragment right = (RightFragment) activity.getSupportFragmentManager().findFragmentById(R.id.right_sidebar);
        ViewSearch1 search = activity.findViewById(R.id.vPersonSearchBar);

        for (String text : new String[] { "horv", "horvath", "Horváth" }) {
            search.setText(text);
            // Calling onItemClick with the search bar's id runs the search without a click; the
            // text passed to the asserts names the input that failed.
            right.onItemClick(R.id.vPersonSearchBar, null);
            RecyclerView list = sidebarList(activity);
            assertEquals(text, 1, list.getAdapter().getItemCount());
            assertTrue(text, shows(list, "Horváthová"));
        }
    }
}
