/*
 * Drives the samples section of a call, opened from the More popup, through the CallTestBase
 * helpers. Each test opens today's visit with its type already picked, adds rows by tapping the
 * right sidebar, and acts on the fragment directly where no tap reaches. The first test backs out
 * so the call is saved, then checks the database with SQL. The other two only look at the call's
 * history entries in memory.
 */
package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.model2.CallHistory;

/** Samples of a call (More → Samples): a batch picked, given to a person, saved with the call, deleted. */
public class CallSamplesTest extends CallTestBase {

    @Test
    public void aBatchSampleIsGivenToAPersonSavedWithTheCallAndDeleted() {
        CallGeneralActivity activity = open().get();
        more(activity, 0);
        CallSampleFragment samples = (CallSampleFragment) top(activity);
        click(activity, R.id.call_sample_btnAdd);
        pick(activity, "Dolorin 500 mg 20 tbl");
        // The picked batch becomes the first entry of the call's history, and the later steps edit
        // that entry.
        CallHistory sample = activity.call.history.get(0);
        // The sample's quantity is kept in amount.latitude, so 3 here is the Quantity that the
        // query below reads back.
        sample.amount.latitude = 3;
        // The person picker fills the right sidebar, and idle lets it bind before its search
        // button and rows are read.
        samples.showPersonPicker(sample.entryId);
        idle();
        // the persons offered are those of the call's register: the search over all persons is off
        assertFalse(activity.findViewById(R.id.btnPersonSearch2All).isEnabled());
        pick(activity, "Horv\u00e1thov\u00e1");
        // Picking the person writes that person's id, 200, into the sample's status.authorId.
        assertEquals(200, sample.amount.status.authorId);
        leave(activity);

        // The join follows the saved sample to its user batch: batch 1 with quantity 3, as set
        // above.
        try (Cursor c = db().rawQuery("SELECT u.BatchId, u.Quantity FROM call_Sample s INNER JOIN smp_UserBatch u ON u.UserBatchId = s.UserBatchId", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
            assertEquals(3, c.getInt(1));
        }
        // Exactly one register-batch row exists for person 200 on register 100 apart from user
        // batch 2.
        assertEquals(1, count("SELECT COUNT(*) FROM smp_RegisterBatch WHERE PersonId = 200 AND RegisterId = 100 AND UserBatchId != 2"));

        // Reopening loads the call from the database, so the sample that is deleted is the saved
        // one.
        activity = open().get();
        more(activity, 0);
        samples = (CallSampleFragment) top(activity);
        // confirmDelete is followed by onItemClick with code 1011, and leaving then saves the
        // call; the count shows no call_Sample row remains.
        samples.confirmDelete(activity.call.history.get(0).entryId);
        samples.onItemClick(1011, null);
        leave(activity);
        assertEquals(0, count("SELECT COUNT(*) FROM call_Sample"));
    }

    @Test
    public void aQuantityOverTheSampleLimitOfAPersonCallIsRefused() {
        // the limit holds for batches of sample products (type 2): product 300's batch 1
        CallGeneralActivity activity = open(701).get();
        more(activity, 0);
        CallSampleFragment samples = (CallSampleFragment) top(activity);
        click(activity, R.id.call_sample_btnAdd);
        // The sidebar's list is laid out by hand so that its rows are bound and the quantity cell
        // can be read.
        android.view.View list = activity.getSupportFragmentManager().findFragmentById(R.id.right_sidebar).getView().findViewById(R.id.tvData);
        list.layout(0, 0, 1000, 4000);
        assertEquals("20 received, 2 given: the served balance", "18",
                ((android.widget.TextView) list.findViewById(R.id.right_product_batch_cell_lbQuantity)).getText().toString());
        pick(activity, "Dolorin 500 mg 20 tbl");
        CallHistory sample = activity.call.history.get(0);
        // validateQuantity works on a ListItem row that wraps the picked sample.
        ListItem row = new ListItem(sample, 5022, sample.entryId, true);
        sample.amount.latitude = 3;
        samples.validateQuantity(row);
        assertEquals("within the client's limit of 50", 3, sample.amount.latitude, 0.001);
        // 500 is above the limit, so validation puts back the last accepted value, 3, and shows
        // the sample-amount message.
        sample.amount.latitude = 500;
        samples.validateQuantity(row);
        assertEquals("over the limit is refused", 3, sample.amount.latitude, 0.001);
        assertTrue(dialogMessage().startsWith(activity.getString(R.string.CallSamples_MessageSampleAmount)));
    }

    @Test
    public void typingOneSamplesQuantityLeavesTheOthers() {
        CallGeneralActivity activity = open().get();
        more(activity, 0);
        RecyclerView list = top(activity).getView().findViewById(R.id.call_sample_tvData);
        // Three rows are added. Each row must be laid out before its view holder at position i
        // exists, and it gets the text i + 1.
        for (int i = 0; i < 3; i++) {
            click(activity, R.id.call_sample_btnAdd);
            pick(activity, "Dolorin 500 mg 20 tbl");
            ((EditText) layout(list).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.call_sample_cell_txQuantity)).setText(String.valueOf(i + 1));
        }
        for (int i = 0; i < 3; i++) {
            // Each typed quantity is kept negated: row 0 typed 1 holds -1 and row 2 typed 3 holds
            // -3, so no row's typing overwrote another's.
            assertEquals(-(i + 1), activity.call.history.get(i).amount.latitude, 0.001);
        }
    }
}
