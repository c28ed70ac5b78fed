/*
 * Exercises the register edit page 30016. A new register is saved only once it has a name, and an
 * edited one keeps its id. Contacts are added through the contact dialog and its sidebar pickers,
 * and the address editor's pickers follow the district and city picked. Picks reach the fragment
 * through onPayloadAdded or through pick(), which lays the sidebar list out and clicks the row
 * showing a given text. Saves go through the menu item, followed by idle() and answering the
 * dialog.
 */
package sk.alsato.tanzanit.controller.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.SyncedData;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

@RunWith(RobolectricTestRunner.class)
public class RegisterEditFragmentTest extends RegistersTestBase {

    @Test
    public void newRegisterNeedsANameAndIsSavedWithItsType() {
        PageActivity page = openPage(30016, new Bundle());
        RegisterEditFragment edit = (RegisterEditFragment) top(page);
        Classifier type = new Classifier();
        type.id = 6;
        type.name = "Lekáreň";
        // Payload type 3 carrying a Classifier sets the register's type, checked below as TypeId =
        // 6.
        edit.onPayloadAdded(null, payload(3, type));

        // Without a name the save is refused: the page stays open and reg_Register keeps its 3
        // rows.
        shadowOf(page).clickMenuItem(R.id.menu_action_register_save);
        idle();
        answerDialog();
        assertFalse(page.isFinishing());
        assertEquals(3, count("SELECT COUNT(*) FROM reg_Register"));

        edit.nameField.setText("Nova lekaren");
        shadowOf(page).clickMenuItem(R.id.menu_action_register_save);
        idle();
        answerDialog();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The new register's id returns in PRM_REGISTER_ID and selects the saved row by both id
        // and type.
        int id = shadowOf(page).getResultIntent().getIntExtra("PRM_REGISTER_ID", 0);
        assertEquals("Nova lekaren", string("SELECT Name FROM reg_Register WHERE RegisterId = ? AND TypeId = 6", id));
    }

    @Test
    public void editedRegisterKeepsItsIdAndTakesTheNewName() {
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", 100);
        // startPage keeps the controller, so the activity can be paused and resumed with the typed
        // name in place.
        ActivityController<PageActivity> controller = startPage(30016, extras);
        PageActivity page = controller.get();
        RegisterEditFragment edit = (RegisterEditFragment) top(page);
        assertEquals("Lekáreň Pri radnici", edit.nameField.getText());
        // Each column header once.
        assertEquals(1, countShown(edit.addressesList.titleHeader, page.getString(R.string.Coordinates)));

        edit.nameField.setText("Lekáreň Mesiac");
        // a pause and resume keep the typed name
        controller.pause().resume();
        idle();
        shadowOf(page).clickMenuItem(R.id.menu_action_register_save);
        idle();
        answerDialog();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("Lekáreň Mesiac", string("SELECT Name FROM reg_Register WHERE RegisterId = 100"));
        // Still 3 rows, so the save updated register 100 in place instead of adding a row.
        assertEquals(3, count("SELECT COUNT(*) FROM reg_Register"));
    }

    @Test
    public void specPickerOffersTheRegisterSpecs() throws InterruptedException {
        PageActivity page = openPage(30016, new Bundle());
        RegisterEditFragment edit = (RegisterEditFragment) top(page);
        // The spec list's first button opens the spec editor; its spec button fills the sidebar
        // picker, which must offer the register spec.
        edit.specsList.firstButton.performClick();
        idle();
        ((ViewButtonBox1) page.findViewById(R.id.reg_spec_btnSpec)).button.performClick();

        assertTrue(shows(sidebarList(page), "Lekáreň"));
    }

    /** The synced phone and e-mail of register 100 show their contact type, as the contact dialog writes it. */
    @Test
    public void syncedContactsShowTheirContactType() {
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", 100);
        RegisterEditFragment edit = (RegisterEditFragment) top(openPage(30016, extras));
        // Both synced contacts of register 100 show the contact type text.
        assertEquals(2, countShown(edit.contactValuesList.dataContainer, "Pracovný"));
    }

    /** The contact dialog's type picker lists the contact types; a phone added to register 100 is shown and saved. */
    @Test
    public void phoneAddedInTheContactDialogIsSavedWithTheRegister() throws InterruptedException {
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", 100);
        PageActivity page = openPage(30016, extras);
        RegisterEditFragment edit = (RegisterEditFragment) top(page);
        // Opens the contact dialog; its type button then fills the sidebar with exactly 2 contact
        // types.
        edit.contactValuesList.firstButton.performClick();
        idle();
        ((ViewButtonBox1) page.findViewById(R.id.reg_contact_btnType)).button.performClick();
        RecyclerView list = sidebarList(page);
        assertEquals(2, list.getAdapter().getItemCount());
        // Picks the link type, then the contact type and the value, and confirms the dialog with
        // its OK button.
        pick(list, "Pracovný");
        ((ViewButtonBox1) page.findViewById(R.id.reg_contact_btnContactType)).button.performClick();
        pick(sidebarList(page), "Telefón");
        ((ViewFieldBox1) page.findViewById(R.id.reg_contact_txContact)).editText.setText("+421900123456");
        ((ViewBox1) page.findViewById(R.id.reg_contact_boxContact)).okButton.performClick();
        idle();
        // The new phone is listed at once, before the register is saved.
        assertTrue(shows(edit.contactValuesList, "+421900123456"));

        shadowOf(page).clickMenuItem(R.id.menu_action_register_save);
        idle();
        answerDialog();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // beside the synced phone 600, also linked as "Pracovný"
        assertEquals(1, count("SELECT COUNT(*) FROM reg_RegisterContactValue r JOIN reg_ContactValue v ON v.ContactValueId = r.ContactValueId"
                + " WHERE r.RegisterId = 100 AND r.TypeId = 100 AND v.TypeId = 2 AND v.Name = '+421900123456'"));
    }

    /** After a sync the address editor's city picker offers the picked district's cities, the zip picker the city's zips. */
    @Test
    public void syncedAddressPickersFollowThePickedDistrictAndCity() throws Exception {
        // Loads the synced data set again before the page opens, so the pickers read synced
        // districts, cities and zips.
        SyncedData.restore();
        PageActivity page = openPage(30016, new Bundle());
        ((RegisterEditFragment) top(page)).openAddressEditor(0, 0);
        idle();
        // Keeps the last RegAddressFragment found among the page's fragments, which is the editor
        // openAddressEditor added.
        RegAddressFragment address = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (f instanceof RegAddressFragment) address = (RegAddressFragment) f;
        // The right sidebar's list is looked up once; each picker below refills this same list.
        RecyclerView list = ((RightFragment) page.getSupportFragmentManager().findFragmentById(R.id.right_sidebar)).getView().findViewById(R.id.tvData);

        // onItemClick with a button's id opens that picker directly. It offers 2 districts, then 1
        // city for the picked district, then 1 zip for that city.
        address.onItemClick(R.id.reg_address_btnDistrict, null);
        assertEquals(2, list.getAdapter().getItemCount());
        pick(list, "Košice");
        address.onItemClick(R.id.reg_address_btnCity, null);
        assertEquals(1, list.getAdapter().getItemCount());
        pick(list, "Košice");
        address.onItemClick(R.id.reg_address_btnZip, null);
        assertEquals(1, list.getAdapter().getItemCount());
        pick(list, "040 01");
    }

    /**
     * Clicks the first row of the list that shows the given text, then idles; the adapter's click
     * throttle is turned off first.
     */
    private static void pick(RecyclerView list, String name) {
        ((ItemAdapter) list.getAdapter()).clickThrottleDisabled = true;
        // Lays the list out at 480 by 1600 px, so view holders are bound for
        // findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (shows(row, name)) {
                row.performClick();
                idle();
                return;
            }
        }
        // No row showed the text, so the test fails with an error that names it.
        throw new AssertionError(name + " not offered");
    }
}
