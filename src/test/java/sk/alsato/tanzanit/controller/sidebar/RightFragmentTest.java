/*
 * Robolectric tests drive the right sidebar of MainActivity. setUp restores the synced fixture,
 * builds the activity, finds the sidebar fragment and sets a listener that records every added and
 * removed payload. Each test opens the sidebar with showWithFilter, passing a mode number and a
 * Booking. It then drains the main looper, clicks a row or button, and checks the recorded
 * payloads. The search tests then poll with short sleeps until the loading indicator is gone or
 * the row count matches.
 */
package sk.alsato.tanzanit.controller.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.SyncedData;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model.calendar.CalendarRoute;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.records.FilterTemplate;
import sk.alsato.tanzanit.records.Registration;

/** The right sidebar of MainActivity as a screen opens it (listener + showWithFilter), picks and cancel, on the synced data. */
@RunWith(RobolectricTestRunner.class)
public class RightFragmentTest {
    /**
     * Picked payloads in the order the listener reported them; JUnit builds a new test instance
     * per method, so each test starts with an empty list.
     */
    private final ArrayList<Payload> added = new ArrayList<>();
    /**
     * Payloads reported as removed; only the cancel test expects any.
     */
    private final ArrayList<Payload> removed = new ArrayList<>();
    private RightFragment right;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the activity starts on the restored synced data.
        SyncedData.restore();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the main-thread work posted during setup before the fragment is looked up by its
        // container id.
        shadowOf(Looper.getMainLooper()).idle();
        right = (RightFragment) main.getSupportFragmentManager().findFragmentById(R.id.right_sidebar);
        right.setListener(new RightFragmentListener() {
            public void onPayloadAdded(RightFragment fragment, Payload payload) { added.add(payload); }
            public void onPayloadRemoved(RightFragment fragment, Payload payload) { removed.add(payload); }
        });
    }

    /**
     * Builds a kind 7 booking with three classifiers, ids 1 to 3 named "Item 1" to "Item 3" with
     * priority equal to the id, and opens it in mode 17. The multi flag goes into selectable. Rows
     * come out in insertion order, so row position p holds id p + 1.
     */
    private Booking codeList(boolean multi) {
        Booking booking = new Booking();
        booking.kind = 7;
        booking.selectable = multi;
        booking.detail = new ClassifierList();
        for (int i = 1; i <= 3; i++) {
            Classifier c = new Classifier();
            c.id = i;
            c.name = "Item " + i;
            c.priority = i;
            booking.detail.add(c);
        }
        right.showWithFilter(17, booking);
        // Lets the posted work run so the row list and its adapter exist before a row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        return booking;
    }

    private void clickRow(int position) {
        RecyclerView list = right.getView().findViewById(R.id.tvData);
        ((ItemAdapter) list.getAdapter()).clickThrottleDisabled = true;
        // A RecyclerView creates view holders only after a measure and layout pass. Without this,
        // findViewHolderForAdapterPosition returns null. The 1600 px height leaves room for every
        // row these tests open.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // The position is an adapter position. One outside the laid-out rows gives a null holder
        // and a NullPointerException.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void codeListSinglePickReturnsTheClassifier() {
        codeList(false);
        clickRow(1);
        // Row 1 holds the classifier with id 2, and the payload type echoes the booking kind 7.
        assertEquals(1, added.size());
        assertEquals(7, added.get(0).type);
        assertEquals(2, ((Classifier) added.get(0).value).id);
    }

    @Test
    public void codeListMultiPickReturnsTheRowsInClickOrder() {
        codeList(true);
        // btnDataMultiselect1 is pressed before the row clicks and btnDataMultiselect2 after them.
        // Only the second press produces the single payload with all picks.
        right.getView().findViewById(R.id.btnDataMultiselect1).performClick();
        clickRow(2);
        clickRow(0);
        right.getView().findViewById(R.id.btnDataMultiselect2).performClick();
        assertEquals(1, added.size());
        ListItemList picked = (ListItemList) added.get(0).value;
        assertEquals(2, picked.size());
        // Clicking rows 2 then 0 gives ids 3 then 1, so the result keeps click order, not row
        // order.
        assertEquals(3, picked.get(0).codeItem.id);
        assertEquals(1, picked.get(1).codeItem.id);
    }

    @Test
    public void datePickerReturnsTheDate() {
        Booking booking = new Booking();
        booking.kind = 2;
        Calendar c = Calendar.getInstance();
        // Calendar.set with only a date keeps the current time of day. The test compares just
        // year, month and day.
        c.set(2026, Calendar.MARCH, 14);
        booking.createdDate = c.getTime();
        // Mode 18 with kind 2 is the date picker; createdDate is the value the apply button hands
        // back.
        right.showWithFilter(18, booking);
        shadowOf(Looper.getMainLooper()).idle();
        right.getView().findViewById(R.id.btnApplyDate).performClick();
        assertEquals(1, added.size());
        Calendar got = Calendar.getInstance();
        got.setTime((Date) added.get(0).value);
        assertEquals(2026, got.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, got.get(Calendar.MONTH));
        assertEquals(14, got.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void dateTimePickerReturnsDateAndTime() {
        Booking booking = new Booking();
        booking.kind = 3;
        Calendar c = Calendar.getInstance();
        // The seconds and milliseconds stay those of the current time. Only day, hour and minute
        // are compared.
        c.set(2026, Calendar.MARCH, 14, 10, 30);
        booking.createdDate = c.getTime();
        right.showWithFilter(19, booking);
        shadowOf(Looper.getMainLooper()).idle();
        right.getView().findViewById(R.id.btnApplyDateTime).performClick();
        Calendar got = Calendar.getInstance();
        got.setTime((Date) added.get(0).value);
        assertEquals(14, got.get(Calendar.DAY_OF_MONTH));
        assertEquals(10, got.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, got.get(Calendar.MINUTE));
    }

    @Test
    public void tapOutsideCancelsWithoutAPick() {
        codeList(false);
        // A click on the sidebar's own background view cancels. Nothing is added, and one removed
        // payload carries the booking kind 7.
        right.getView().findViewById(R.id.right_sidebar_view).performClick();
        assertTrue(added.isEmpty());
        assertEquals(1, removed.size());
        assertEquals(7, removed.get(0).type);
    }

    /**
     * Opens the sidebar in a mode and returns its row list after one looper drain. Loads that
     * finish later still need waitLoaded or waitForRows.
     */
    private RecyclerView open(int mode, Booking booking) {
        right.showWithFilter(mode, booking);
        shadowOf(Looper.getMainLooper()).idle();
        return right.getView().findViewById(R.id.tvData);
    }

    @Test
    public void registerListPickReturnsTheRegister() {
        Booking booking = new Booking();
        booking.kind = 24;
        booking.owner = new FilterTemplate();
        // Mode 24 with a FilterTemplate owner lists the three fixture registers.
        RecyclerView list = open(24, booking);
        // Lekáreň Pri radnici, Lekáreň Sv. Anny, Nemocnica Juh
        assertEquals(3, list.getAdapter().getItemCount());
        // The second register row is the one whose stage is 101.
        clickRow(1);
        assertEquals(24, added.get(0).type);
        assertEquals(101, ((Registration) added.get(0).value).stage);
    }

    @Test
    public void usersPickReturnsTheUser() {
        Booking booking = new Booking();
        booking.kind = 23;
        RecyclerView list = open(23, booking);
        // The fixture holds two users; row 1 is user 10.
        assertEquals(2, list.getAdapter().getItemCount());
        clickRow(1);
        Classifier user = (Classifier) added.get(0).value;
        assertEquals(10, user.id);
        assertEquals("Novák Ján", user.name);
    }

    @Test
    public void routesPickReturnsTheRoute() {
        Booking booking = new Booking();
        booking.kind = 4;
        // The mode is 20 but the kind is 4, and the payload type follows the kind: the assertion
        // expects 4, not 20.
        RecyclerView list = open(20, booking);
        assertEquals(2, list.getAdapter().getItemCount());
        clickRow(0);
        assertEquals(4, added.get(0).type);
        assertEquals("Trasa Košice centrum", ((CalendarRoute) added.get(0).value).name);
    }

    @Test
    public void registerSearchFindsByNameAndReturnsThePick() throws Exception {
        Booking booking = new Booking();
        booking.kind = 1;
        booking.owner = new FilterTemplate();
        RecyclerView list = open(1, booking);
        // Waits for the first load to finish before any filter is changed.
        waitLoaded();
        // "All" in the advanced search: every register, not only the user's targets
        ((sk.alsato.tanzanit.view.common.ViewButtonBox2) right.getView().findViewById(R.id.btnRegSearch2All)).setSelect(true);
        // setSelect only changes the control. The fragment is then told through onItemClick with
        // that control's id and no row.
        right.onItemClick(R.id.btnRegSearch2All, null);
        ((sk.alsato.tanzanit.view.common.ViewSearch1) right.getView().findViewById(R.id.vRegSearchBar)).setText("anny");
        right.onItemClick(R.id.vRegSearchBar, null);
        // The text "anny" leaves one register, the same stage 101 register the list test picks.
        waitForRows(list, 1);
        assertEquals(1, list.getAdapter().getItemCount());
        clickRow(0);
        assertEquals(1, added.get(0).type);
        assertEquals(101, ((Registration) added.get(0).value).stage);
    }

    /**
     * Polls at most 100 times, 20 ms apart (about 2 s), and returns even if the count never
     * matches. The caller's assertEquals then fails with the real count.
     */
    private void waitForRows(RecyclerView list, int rows) throws InterruptedException {
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != rows; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Polls at most 250 times, 20 ms apart (about 5 s), until the activity indicator is GONE. A
     * timeout simply returns.
     */
    private void waitLoaded() throws InterruptedException {
        View indicator = right.getView().findViewById(R.id.fragment_right_ActivityIndicator);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 250 && indicator.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void personSearchFindsByNameAndReturnsThePick() throws Exception {
        Booking booking = new Booking();
        booking.kind = 3;
        // The person picker takes a SearchFilter owner instead of a FilterTemplate.
        booking.owner = new sk.alsato.tanzanit.records.SearchFilter();
        RecyclerView list = open(3, booking);
        waitLoaded();
        ((sk.alsato.tanzanit.view.common.ViewButtonBox2) right.getView().findViewById(R.id.btnPersonSearch2All)).setSelect(true);
        right.onItemClick(R.id.btnPersonSearch2All, null);
        ((sk.alsato.tanzanit.view.common.ViewSearch1) right.getView().findViewById(R.id.vPersonSearchBar)).setText("eva");
        // The text "eva" leaves one person, whose personId is 202.
        right.onItemClick(R.id.vPersonSearchBar, null);
        waitForRows(list, 1);
        assertEquals(1, list.getAdapter().getItemCount());
        clickRow(0);
        assertEquals(3, added.get(0).type);
        assertEquals(202, ((sk.alsato.tanzanit.records.Person) added.get(0).value).personId);
    }

    @Test
    public void brandsOfTheUsersSaleLinesArePicked() {
        Booking booking = new Booking();
        booking.kind = 8;
        RecyclerView list = open(8, booking);
        // Mode 8 lists two rows; the first row's payload value is read as the Visit record named
        // "Dolorin".
        assertEquals(2, list.getAdapter().getItemCount());
        clickRow(0);
        assertEquals(8, added.get(0).type);
        assertEquals("Dolorin", ((sk.alsato.tanzanit.f.records.Visit) added.get(0).value).name);
    }

    @Test
    public void ownProductsOfTheUsersSaleLinesArePicked() {
        Booking booking = new Booking();
        booking.kind = 26;
        RecyclerView list = open(26, booking);
        // Mode 26 lists three rows; the first row's payload value is a Person record holding the
        // product name.
        assertEquals(3, list.getAdapter().getItemCount());
        clickRow(0);
        assertEquals(26, added.get(0).type);
        assertEquals("Dolorin 500 mg 20 tbl", ((sk.alsato.tanzanit.f.records.Person) added.get(0).value).name);
    }

    /** A register picker of another kind opened after the home sidebar starts with target mode off, whatever the home screen stored. */
    @Test
    public void registerPickerAfterTheHomeSidebarIgnoresTheStoredTargetMode() throws Exception {
        AppPrefs.saveBoolean("appData_rightRegister_TargetData", true);
        Booking registers = new Booking();
        registers.kind = 2;
        registers.owner = new FilterTemplate();
        RecyclerView list = open(1, registers);
        waitLoaded();
        // targetData is read back from the owner after loading. False together with all three rows
        // shows the stored true was not applied.
        assertFalse(((FilterTemplate) registers.owner).targetData);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** The register and person pickers as RegisterFragment and PersonFragment open them, after registration and one sync. */
    @Test
    public void syncedAppListsTheUsersRegistersAndPersons() throws Exception {
        Booking registers = new Booking();
        registers.kind = 2;
        // Kind 2 in mode 1 without an owner shows the three synced registers.
        RecyclerView list = open(1, registers);
        waitLoaded();
        assertEquals(3, list.getAdapter().getItemCount());
        Booking persons = new Booking();
        persons.kind = 1;
        // Kind 1 in mode 3 without an owner shows the three synced persons.
        list = open(3, persons);
        waitLoaded();
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
