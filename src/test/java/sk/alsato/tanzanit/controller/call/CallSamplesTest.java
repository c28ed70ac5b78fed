package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import org.junit.Test;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.f.records.Examination;
import sk.alsato.tanzanit.model2.CallHistory;
import sk.alsato.tanzanit.records.Person;

/** Samples of a call (More → Samples): a batch picked, given to a person, saved with the call, deleted. */
public class CallSamplesTest extends CallTestBase {

    @Test
    public void aBatchSampleIsGivenToAPersonSavedWithTheCallAndDeleted() {
        db().execSQL("INSERT INTO pr_Product (ProductId, Name, State) VALUES (100, 'Aspirin', 0)");
        db().execSQL("INSERT INTO cpr_Batch (BatchId, ProductId, Code) VALUES (60, 100, 'B-60')");
        CallGeneralActivity activity = open().get();
        more(activity, 0);
        CallSampleFragment samples = (CallSampleFragment) top(activity);
        click(activity, R.id.call_sample_btnAdd);
        Examination batch = new Examination();
        batch.batchId = 60;
        batch.productName = "Aspirin sample";
        batch.productTypeId = 2;
        samples.onPayloadAdded(null, payload(1, batch));
        CallHistory sample = activity.call.history.get(0);
        sample.amount.latitude = 3;
        samples.showPersonPicker(sample.entryId);
        idle();
        // the persons offered are those of the call's register: the search over all persons is off
        assertFalse(activity.findViewById(R.id.btnPersonSearch2All).isEnabled());
        Person person = new Person();
        person.personId = 9;
        person.lastName = "Kral";
        samples.onPayloadAdded(null, payload(2, person));
        assertEquals(9, sample.amount.status.authorId);
        leave(activity);

        try (Cursor c = db().rawQuery("SELECT u.BatchId, u.Quantity FROM call_Sample s INNER JOIN smp_UserBatch u ON u.UserBatchId = s.UserBatchId", null)) {
            c.moveToFirst();
            assertEquals(60, c.getInt(0));
            assertEquals(3, c.getInt(1));
        }
        assertEquals(1, count("SELECT COUNT(*) FROM smp_RegisterBatch WHERE PersonId = 9 AND RegisterId = 7"));

        activity = open().get();
        more(activity, 0);
        samples = (CallSampleFragment) top(activity);
        samples.confirmDelete(activity.call.history.get(0).entryId);
        samples.onItemClick(1011, null);
        leave(activity);
        assertEquals(0, count("SELECT COUNT(*) FROM call_Sample"));
        assertEquals("the call's save replaces its batch rows, none is left in force", 0, count("SELECT COUNT(*) FROM smp_UserBatch WHERE State != 1"));
    }
    @Test
    public void aQuantityOverTheSampleLimitOfAPersonCallIsRefused() {
        db().execSQL("INSERT INTO usr_UserApp (UserAppId, UserId, State) VALUES (1, 1, 0)");
        db().execSQL("INSERT INTO reg_Client (ClientId, RegisterId, AmountSample, LanguageId) VALUES (1, 7, 40, 1)");
        db().execSQL("INSERT INTO cl_PersonType (CodeId, Name) VALUES (1, 'Doctor')");
        db().execSQL("INSERT INTO cal_Event (EventId, Name, TypeId, UserId, State, StateUser) VALUES (6, 'Dr. Kral', 1, 1, 0, 0)");
        db().execSQL("INSERT INTO cal_EventPerson (EventId, PersonId, TypeId) VALUES (6, 9, 1)");
        CallGeneralActivity activity = open(6).get();
        more(activity, 0);
        CallSampleFragment samples = (CallSampleFragment) top(activity);
        Examination batch = new Examination();
        batch.batchId = 60;
        batch.productTypeId = 2;
        batch.productPrice = 10;
        samples.onPayloadAdded(null, payload(1, batch));
        CallHistory sample = activity.call.history.get(0);
        ListItem row = new ListItem(sample, 5022, sample.entryId, true);
        sample.amount.latitude = 3;
        samples.validateQuantity(row);
        assertEquals("30 of 40 is taken", 3, sample.amount.latitude, 0.001);
        sample.amount.latitude = 5;
        samples.validateQuantity(row);
        assertEquals("50 of 40 is refused", 3, sample.amount.latitude, 0.001);
        assertEquals(30, sample.amount.duration, 0.001);
    }
}
