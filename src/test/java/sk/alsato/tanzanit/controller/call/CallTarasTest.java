package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.f.records.Visit;
import sk.alsato.tanzanit.model3.Entry;

/** Taras of a call: picked from the catalogue, edited (note, product with a location), deleted. */
public class CallTarasTest extends CallTestBase {

    @Test
    public void aTaraIsAddedEditedSavedWithTheCallAndDeleted() {
        db().execSQL("INSERT INTO ccom_Tara (TaraId, Name, State) VALUES (3, 'Regal', 0)");
        CallGeneralActivity activity = open().get();
        click(activity, R.id.btnTara);
        CallTaraFragment taras = (CallTaraFragment) top(activity);
        click(activity, R.id.call_taras_btnAdd);
        Entry picked = new Entry();
        picked.number = 3;
        taras.onPayloadAdded(null, payload(1, picked));
        idle();
        CallTaraFragment2 tara = (CallTaraFragment2) top(activity);
        assertEquals(1, activity.call.tags.size());

        ((EditText) tara.getView().findViewById(R.id.call_tara_txNote).findViewById(R.id.view_field_box1_txt)).setText("front shelf");
        Visit product = new Visit();
        product.brandId = 50;
        product.name = "Brand A";
        tara.onPayloadAdded(null, payload(1, product));
        tara.pickLocation(50);
        Classifier location = new Classifier();
        location.id = 4;
        location.name = "Counter";
        tara.onPayloadAdded(null, payload(2, location));
        leave(activity);
        assertEquals(1, count("SELECT COUNT(*) FROM call_Tara WHERE TaraId = 3 AND Note = 'front shelf'"));
        assertEquals(1, count("SELECT COUNT(*) FROM call_TaraProduct WHERE TaraId = 3 AND BrandId = 50 AND LocationId = 4"));

        activity = open().get();
        click(activity, R.id.btnTara);
        taras = (CallTaraFragment) top(activity);
        taras.confirmDelete(3);
        taras.onItemClick(1001, null);
        assertEquals(0, activity.call.tags.size());
        leave(activity);
        assertTrue(activity.isFinishing());
        assertEquals(0, count("SELECT COUNT(*) FROM call_Tara"));
    }
}
