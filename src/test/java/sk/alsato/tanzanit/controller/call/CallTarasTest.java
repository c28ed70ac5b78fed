/*
 * Adds a tara of the register to a call, edits its note and products, and deletes it. The first
 * test saves by leaving and reads back call_Tara and call_TaraProduct, then deletes on reopening.
 * The other tests cover the add button on event 701 and deleting from the tara's own screen. Each
 * product and location is chosen by tapping the right sidebar with pick.
 */
package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.view.common.ViewListBox1;

/** Taras of a call: picked from those of the register, edited (note, product with a location), deleted. */
public class CallTarasTest extends CallTestBase {

    @Test
    public void aTaraIsAddedItsProductGetsALocationAndItIsDeleted() {
        CallGeneralActivity activity = open().get();
        click(activity, R.id.btnTara);
        CallTaraFragment taras = (CallTaraFragment) top(activity);
        click(activity, R.id.call_taras_btnAdd);
        pick(activity, "Stojan na pult");
        // Picking a tara adds it to call.tags and opens its edit screen on top.
        CallTaraFragment2 tara = (CallTaraFragment2) top(activity);
        assertEquals(1, activity.call.tags.size());

        ((EditText) tara.getView().findViewById(R.id.call_tara_txNote).findViewById(R.id.view_field_box1_txt)).setText("front shelf");
        ViewListBox1 products = tara.getView().findViewById(R.id.call_tara_boxProducts);
        // The products box's first button opens the product picker in the sidebar; idle lets it
        // bind before pick searches it.
        products.firstButton.performClick();
        idle();
        pick(activity, "Dolorin");
        // The first product row's location button is reached through its inner value view, which
        // takes the taps.
        products.dataContainer.getChildAt(0).findViewById(R.id.item_call_tara_product_btnLocation).findViewById(R.id.view_button_box11_value).performClick();
        idle();
        pick(activity, "Pult");
        leave(activity);
        assertEquals(1, count("SELECT COUNT(*) FROM call_Tara WHERE TaraId = 1 AND Note = 'front shelf'"));
        // The product picked as "Dolorin" is saved as brand 1, and the location "Pult" as location
        // 1.
        assertEquals(1, count("SELECT COUNT(*) FROM call_TaraProduct WHERE TaraId = 1 AND BrandId = 1 AND LocationId = 1"));

        activity = open().get();
        click(activity, R.id.btnTara);
        taras = (CallTaraFragment) top(activity);
        taras.confirmDelete(1);
        // Here the confirmation goes through onItemClick with code 1001, and the tara leaves
        // call.tags at once, before the call is saved.
        taras.onItemClick(1001, null);
        assertEquals(0, activity.call.tags.size());
        leave(activity);
        // Backing out must still close the call after its only tara is removed.
        assertTrue(activity.isFinishing());
        assertEquals(0, count("SELECT COUNT(*) FROM call_Tara"));
    }

    @Test
    public void theAddButtonOfAPersonCallOffersTaras() {
        // Event 701 opens a different call from the default visit, and its add button must still
        // offer the register's taras.
        CallGeneralActivity activity = open(701).get();
        click(activity, R.id.btnTara);
        click(activity, R.id.call_taras_btnAdd);
        pick(activity, "Stojan na pult");
        assertEquals(1, activity.call.tags.size());
    }

    @Test
    public void aTaraDeletedOnItsScreenLeavesTheList() {
        CallGeneralActivity activity = open().get();
        click(activity, R.id.btnTara);
        CallTaraFragment taras = (CallTaraFragment) top(activity);
        click(activity, R.id.call_taras_btnAdd);
        pick(activity, "Stojan na pult");
        // Back returns from the new tara's screen to the list, where its row can be tapped.
        activity.onBackPressed();
        idle();
        RecyclerView list = layout(taras.getView().findViewById(R.id.call_taras_tvData));
        list.getChildAt(0).performClick();
        idle();
        click(activity, R.id.call_tara_btnDelete);
        // button1 is the dialog's positive button, so the delete is confirmed.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        // After the delete the list fragment is on top again and its adapter holds no rows.
        assertEquals(taras, top(activity));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
