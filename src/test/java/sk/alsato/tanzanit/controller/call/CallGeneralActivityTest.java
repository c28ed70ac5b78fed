/*
 * Robolectric tests of the call screen opened on a calendar event. Each test opens the activity
 * with the inherited open or openBare helpers and drives its fragments with clicks, sidebar picks
 * and payloads. It then leaves the call and checks the rows written to the local database or,
 * after a sync, the stub server's copy. The call is written only when it is left, so table
 * assertions come after leave or onBackPressed. Two tests also start MainActivity to follow the
 * result the call hands back to it, and weekEvents with collect poll the calendar's week by
 * walking its view tree.
 */
package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.view.common.ViewListBox1;

/** A call opened on a calendar event (request 30006), as the calendar starts it. */
public class CallGeneralActivityTest extends CallTestBase {

    @Test
    public void todaysVisitRunsItsClockAndIsSavedForUploadWhenLeft() {
        // open() starts the call on event 700 of register 100, as the register assertion and the
        // join on EventId 700 below show.
        CallGeneralActivity activity = open().get();
        assertNotNull("the event is read", activity.calendarEvent);
        assertTrue(activity.isCallLoaded());
        assertEquals(100, activity.calendarEvent.getRegisterId());
        assertTrue(FragmentNavigator.getTopController(activity) instanceof CallGeneralFragment);
        assertNotNull("the call clock starts with the general section", activity.callStart);
        assertEquals(1, activity.callState);

        // Back on the top general fragment ends the call, and only then is it saved, so every
        // query in this test must follow it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The inner join on cal_EventCall with EventId 700 proves the link to the event. The left
        // join keeps the row even without a call_Register row; its RegisterId then reads as 0 and
        // fails the check for 100.
        try (Cursor c = db().rawQuery("SELECT a.StateUser, r.RegisterId FROM call_Call a"
                + " INNER JOIN cal_EventCall ec ON ec.CallId = a.CallId AND ec.EventId = 700"
                + " LEFT JOIN call_Register r ON r.CallId = a.CallId", null)) {
            assertTrue("the call is stored and linked to its event", c.moveToFirst());
            // StateUser 1 marks a call not yet uploaded; after a sync the same column reads 0 (see
            // the sync test).
            assertEquals("upload pending", 1, c.getInt(0));
            assertEquals(100, c.getInt(1));
        }
        // The general section's clock is stored as a call_Section row with SectionId 1.
        assertEquals("the call clock is stored", 1, count("SELECT COUNT(*) FROM call_Section WHERE SectionId = 1"));
    }

    @Test
    public void theGeneralPageShowsTheTargetOfTheVisitsRegisterOrPerson() {
        CallGeneralActivity activity = open().get();
        // Leaving first stores a call for the event, so the openBare below loads that saved call
        // rather than starting a new one.
        leave(activity);
        activity = openBare().get();
        assertEquals("the reopened call: register 100's target", "K\u013e\u00fa\u010dov\u00fd z\u00e1kazn\u00edk, - A",
                ((sk.alsato.tanzanit.view.common.ViewFieldBox1) activity.findViewById(R.id.call_general_txTarget)).getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.call_general_boxTarget).getVisibility());
        // openBare(701) opens the person event 701, which has no saved call, so the target text
        // comes from person 200.
        activity = openBare(701).get();
        assertEquals("a new call: person 200's target", "K\u013e\u00fa\u010dov\u00fd z\u00e1kazn\u00edk - A",
                ((sk.alsato.tanzanit.view.common.ViewFieldBox1) activity.findViewById(R.id.call_general_txTarget)).getText());
    }

    @Test
    public void aMenuBarButtonClosesTheCallAndItsSectionOpens() {
        // MainActivity is built first so that the call can be started for a result from it and
        // that result can be fed back to it.
        sk.alsato.tanzanit.controller.MainActivity main = org.robolectric.Robolectric.buildActivity(sk.alsato.tanzanit.controller.MainActivity.class).setup().get();
        CallGeneralActivity activity = open().get();
        // Starting the call from main with request 30006 makes main the receiver of the call's
        // result.
        main.startActivityForResult(activity.getIntent(), 30006);
        activity.onMenuBarClick(R.id.btnMenuBarOrders);
        // The asserted result code is the one passed to main below; with it, main ends on
        // OrdersFragment.
        assertEquals(50002, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // receiveResult hands the finished call's result to main by hand; idle then lets main run
        // the fragment change it causes.
        shadowOf(main).receiveResult(activity.getIntent(), 50002, null);
        idle();
        assertTrue(FragmentNavigator.getTopController(main) instanceof sk.alsato.tanzanit.controller.order.OrdersFragment);
    }
    @Test
    public void aCallWithoutTypeIsNotLeftAndItsFieldIsMarked() {
        CallGeneralActivity activity = openBare().get();
        // Opening another section first means the first back returns to the general section and
        // the second back tries to leave the call.
        click(activity, sk.alsato.tanzanit.R.id.btnTara);
        activity.onBackPressed();
        activity.onBackPressed();
        // The call has no type, so leaving is refused and the activity keeps running.
        assertFalse(activity.isFinishing());
        assertTrue("back in the general section", top(activity) instanceof CallGeneralFragment);
        android.view.View type = activity.findViewById(sk.alsato.tanzanit.R.id.call_general_btnType);
        int marked = activity.getResources().getColor(sk.alsato.tanzanit.R.color.TEXTFIELD_COLOR_BKG_ERROR);
        // The type button marks the missing field by a ColorDrawable background in the error
        // colour.
        assertEquals(marked, ((android.graphics.drawable.ColorDrawable) ((sk.alsato.tanzanit.view.common.ViewButtonBox1) type).button.getBackground()).getColor());
        // A refused leave writes no call row.
        assertEquals(0, count("SELECT COUNT(*) FROM call_Call"));
    }

    @Test
    public void theGeneralFieldsPickedInTheSidebarAreSavedWithTheCall() {
        CallGeneralActivity activity = open().get();
        CallGeneralFragment general = (CallGeneralFragment) top(activity);
        // Each click opens a sidebar list and the following pick selects an entry there by its
        // shown text, so every click must be followed by its own pick.
        click(activity, R.id.call_general_txNote);
        pick(activity, "Ponechan\u00e9 vzorky");
        click(activity, R.id.call_general_btnDoubleCall);
        pick(activity, "Kr\u00e1\u013e");
        ((ViewListBox1) activity.findViewById(R.id.call_general_boxProducts)).firstButton.performClick();
        idle();
        pick(activity, "Dolorin");
        // The product just picked is the first row of the products box; its note field opens one
        // more sidebar.
        View line = ((ViewListBox1) activity.findViewById(R.id.call_general_boxProducts)).dataContainer.getChildAt(0);
        clickable(line.findViewById(R.id.item_call_product_txNote)).performClick();
        idle();
        pick(activity, "Odpor\u00fa\u010dan\u00fd");
        // The end is 45 min after the event start (45 × 60000 ms). The query below expects TimeTo
        // containing T09:45, which holds for a start at 09:00.
        java.util.Date end = new java.util.Date(activity.eventData.date.getTime() + 45 * 60000L);
        // The end time goes to the fragment directly through its payload callback, so no date
        // dialog is needed.
        general.onPayloadAdded(null, payload(8, end));
        leave(activity);
        assertTrue(activity.isFinishing());
        // All fields are matched in one row: type 1, the picked note, double call 11, the end time
        // and user 10.
        assertEquals(1, count("SELECT COUNT(*) FROM call_Call WHERE TypeId = 1 AND Description = 'Ponechan\u00e9 vzorky' AND DoubleCallId = 11"
                + " AND TimeTo LIKE '%T09:45%' AND UserId = 10"));
        assertEquals(1, count("SELECT COUNT(*) FROM call_Product WHERE BrandId = 1 AND NoteId = 1"));
    }

    @Test
    public void theNextCallBecomesANewEventOfTheRegisterOrOfThePerson() {
        CallGeneralActivity activity = open().get();
        CallGeneralFragment general = (CallGeneralFragment) top(activity);
        // 24 × 3600000 ms puts the next call one day ahead.
        java.util.Date from = new java.util.Date(System.currentTimeMillis() + 24 * 3600000L);
        general.onPayloadAdded(null, payload(9, from));
        ((sk.alsato.tanzanit.view.common.ViewBox1) activity.findViewById(R.id.call_general_boxNextCall)).button.performClick();
        idle();
        // The new event is any event other than 700 that is linked to register 100 with type 1 and
        // state 2.
        assertEquals(1, count("SELECT COUNT(*) FROM cal_Event e INNER JOIN cal_EventRegister r ON r.EventId = e.EventId"
                + " WHERE e.EventId != 700 AND r.RegisterId = 100 AND e.TypeId = 1 AND e.State = 2"));

        // open(701) opens the person's event, so the next call is linked through cal_EventPerson,
        // not cal_EventRegister.
        activity = open(701).get();
        ((CallGeneralFragment) top(activity)).onPayloadAdded(null, payload(9, from));
        ((sk.alsato.tanzanit.view.common.ViewBox1) activity.findViewById(R.id.call_general_boxNextCall)).button.performClick();
        assertEquals("a person's next call keeps the type of the person link", 1,
                count("SELECT COUNT(*) FROM cal_EventPerson WHERE EventId != 701 AND PersonId = 200 AND TypeId = 1"));
    }

    @Test
    public void backOnAnUnsavedProfileAnswerInTheCallAsksFirst() {
        CallGeneralActivity activity = open().get();
        more(activity, 2);
        click(activity, R.id.profile_btnEdit);
        click(activity, R.id.profile_edit_btnProfile);
        pick(activity, "Profil lek\u00e1rne");
        View list = top(activity).getView().findViewById(R.id.profile_edit_tvData);
        // The list is laid out by hand so that its rows exist and their select button can be
        // found.
        list.layout(0, 0, 1000, 2000);
        list.findViewById(R.id.item_profile_edit2_btnSelect).performClick();
        idle();
        // Back with an answer picked but not saved must keep the profile editor open.
        activity.onBackPressed();
        assertTrue("the answer is not dropped unasked", top(activity) instanceof sk.alsato.tanzanit.controller.profile.ProfileEditFragment);
    }

    @Test
    public void theNextSyncUploadsTheCallWithItsSectionsAndTheServersCopyComesBack() throws Exception {
        CallGeneralActivity activity = open().get();
        more(activity, 1);
        click(activity, R.id.call_stock_btnAdd);
        pick(activity, "Dolorin 500 mg 20 tbl");
        // apply confirms the stock pick, and back returns from the stock section before the order
        // is added.
        apply(activity);
        activity.onBackPressed();
        idle();
        newOrder(activity);
        leave(activity);
        // The call id is read after leave, once the call has been stored.
        int callId = activity.call.id;
        // syncNow runs an upload, after which the stub server's store holds the call by its
        // CallId.
        syncNow();
        java.util.Map<String, Object> uploaded = stubserver.StubServer.store().table("call_Call").find("CallId", callId);
        assertNotNull("SaveCallCall reached the server", uploaded);
        // The uploaded call holds the parsed request body, so nested parts are lists and maps and
        // numbers are read through Number.
        assertEquals(300L, ((Number) ((java.util.Map<?, ?>) ((java.util.List<?>) uploaded.get("StockProducts")).get(0)).get("ProductId")).longValue());
        assertEquals(100L, ((Number) ((java.util.Map<?, ?>) uploaded.get("Register")).get("RegisterId")).longValue());
        assertEquals("the call's order goes with it", 1, ((java.util.List<?>) uploaded.get("Orders")).size());
        // count returns the first column of the first row, so this reads StateUser itself: 0 once
        // the server's copy has replaced the local call.
        assertEquals("the server's copy is the call now, nothing left to send", 0, count("SELECT StateUser FROM call_Call WHERE CallId = " + callId));
        assertEquals(1, count("SELECT COUNT(*) FROM call_StockProduct WHERE ProductId = 300 AND CallId = " + callId));
    }

    @Test
    public void theSalesOfTheRegisterOpenFromTheCall() {
        CallGeneralActivity activity = open().get();
        // The sales button opens the sale list filtered to the call's register, shown by the
        // register name in it.
        click(activity, R.id.btnSale);
        assertTrue(top(activity) instanceof sk.alsato.tanzanit.controller.sale.SaleListFragment);
        assertTrue(shows(top(activity).getView(), "Lek\u00e1re\u0148 Pri radnici"));
    }

    @Test
    public void registersPickedInAPersonsCallAreLinkedToThePerson() {
        CallGeneralActivity activity = open(701).get();
        ((ViewListBox1) activity.findViewById(R.id.view_person_registers_boxRegisters)).firstButton.performClick();
        idle();
        // The pick adds register 101 to the person's registers, and apply stores the link.
        pick(activity, "Lek\u00e1re\u0148 Sv. Anny");
        apply(activity);
        assertEquals(1, count("SELECT COUNT(*) FROM creg_PersonRegister WHERE PersonId = 200 AND RegisterId = 101 AND UserId = 10"));
    }

    @Test
    public void aCallOpenedFromTheCalendarRefreshesTheWeekWhenLeft() throws Exception {
        sk.alsato.tanzanit.controller.MainActivity main = org.robolectric.Robolectric.buildActivity(sk.alsato.tanzanit.controller.MainActivity.class).setup().get();
        // The calendar is shown inside main so that tapping an event starts the call from there.
        FragmentNavigator.showFragment(main, new sk.alsato.tanzanit.controller.calendar.CalendarFragment(), null);
        // The events load off the main thread, so this waits for at least one event view.
        java.util.List<View> week = weekEvents(main, 1);
        View visit = null;
        for (View v : week) {
            if (((sk.alsato.tanzanit.ui.calendar.CalendarEventView) v).event.id == VISIT) visit = v;
        }
        // A down and an up at one point 50 ms apart make a tap handled by the event view's own
        // touch code.
        long t = android.os.SystemClock.uptimeMillis();
        visit.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        visit.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        // The calendar starts the call for a result with request 30006; the call is then built
        // from that same intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(30006, started.requestCode);
        CallGeneralActivity activity = org.robolectric.Robolectric.buildActivity(CallGeneralActivity.class, started.intent).setup().get();
        idle();
        // A type is picked first, since a call without a type is not left.
        click(activity, R.id.call_general_btnType);
        pick(activity, "N\u00e1v\u0161teva");
        // The next call is set to today at 15:00, so it falls in the week on screen.
        java.util.Calendar later = java.util.Calendar.getInstance();
        later.set(java.util.Calendar.HOUR_OF_DAY, 15);
        later.set(java.util.Calendar.MINUTE, 0);
        ((CallGeneralFragment) top(activity)).onPayloadAdded(null, payload(9, later.getTime()));
        ((sk.alsato.tanzanit.view.common.ViewBox1) activity.findViewById(R.id.call_general_boxNextCall)).button.performClick();
        idle();
        leave(activity);
        // Passing the call's own result and intent to main makes the calendar reload the week.
        shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals("the next call planned in the call shows in the week", week.size() + 1, weekEvents(main, week.size() + 1).size());
    }

    /** The event views of the calendar's week, once at least this many have loaded. */
    private static java.util.List<View> weekEvents(android.app.Activity main, int atLeast) throws InterruptedException {
        // Polls up to 300 rounds of 10 ms, about 3 s. It returns whatever was found even if the
        // count falls short, so the caller's assertion reports the gap.
        java.util.List<View> found = new java.util.ArrayList<>();
        for (int i = 0; i < 300 && found.size() < atLeast; i++) {
            Thread.sleep(10);
            idle();
            // The list is cleared each round so that views found earlier are not counted twice.
            found.clear();
            collect(main.findViewById(R.id.calendar_vWeekDays), found);
        }
        return found;
    }

    /**
     * Walks the tree depth first and adds each CalendarEventView without searching inside it.
     */
    private static void collect(View view, java.util.List<View> found) {
        if (view instanceof sk.alsato.tanzanit.ui.calendar.CalendarEventView) found.add(view);
        else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), found);
        }
    }
}
