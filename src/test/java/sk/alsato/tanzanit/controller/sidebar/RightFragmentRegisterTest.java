/*
 * Robolectric tests of MainActivity's right-sidebar register picker on the restored synced data.
 * Most tests call showWithFilter(1, booking) with a kind-3 booking and a FilterTemplate owner,
 * while some use the home screen's own sidebar. Each waits until the activity indicator is gone,
 * lays the list out, reads names or clicks rows, and checks the payloads in added. Together they
 * cover the sort popup, target mode on the pharmacy tab, advanced search by target and by chain,
 * the order in which a reload ends, and tab state kept across a rebuilt activity. They also cover
 * the sidebar closing when the drawer opens the calendar, and the marks shown in the brand picker.
 */
package sk.alsato.tanzanit.controller.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.SyncedData;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.controller.ActionsFragment;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.calendar.CalendarFragment;
import sk.alsato.tanzanit.controller.person.RegisterFragment;
import sk.alsato.tanzanit.f.records.Visit;
import sk.alsato.tanzanit.f.records.VisitList;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model.summary.Summary;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.records.FilterTemplate;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;

/** The register/pharmacy picker of MainActivity's right sidebar on the synced data, opened by a screen or by the home screen. */
@RunWith(RobolectricTestRunner.class)
public class RightFragmentRegisterTest {
    /**
     * Picks in arrival order, filled by the listener that sidebar() installs.
     */
    private final ArrayList<Payload> added = new ArrayList<>();
    private MainActivity main;
    private RightFragment right;

    @Before
    public void setUp() throws Exception {
        // Pharmacies Lekáreň Pri radnici (100, a target of the user's sale line) and Lekáreň Sv. Anny
        // (101), hospital Nemocnica Juh (102), all in the district of the user's position
        SyncedData.restore();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The restart test later looks up a new sidebar without this listener, and there a pick is
        // expected to open RegisterFragment.
        right = sidebar(main);
    }

    private RightFragment sidebar(MainActivity activity) {
        RightFragment sidebar = (RightFragment) activity.getSupportFragmentManager().findFragmentById(R.id.right_sidebar);
        sidebar.setListener(new RightFragmentListener() {
            public void onPayloadAdded(RightFragment fragment, Payload payload) { added.add(payload); }
            public void onPayloadRemoved(RightFragment fragment, Payload payload) { }
        });
        return sidebar;
    }

    /** Opens the pharmacy picker as PersonContactFragment does (owner key 6) and waits for its list. */
    private RecyclerView openPharmacies() throws InterruptedException {
        Booking booking = new Booking();
        booking.kind = 3;
        FilterTemplate owner = new FilterTemplate();
        owner.key = 6;
        booking.owner = owner;
        right.showWithFilter(1, booking);
        waitLoaded();
        return right.getView().findViewById(R.id.tvData);
    }

    /**
     * A load counts as finished when the activity indicator is GONE. The loop sleeps 20 ms and
     * idles the looper up to 200 times, about four seconds, because the load runs off the main
     * thread and posts its result. If the indicator never hides, the method returns anyway and the
     * following assertions fail.
     */
    private void waitLoaded() throws InterruptedException {
        View indicator = right.getView().findViewById(R.id.fragment_right_ActivityIndicator);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && indicator.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Clicks a sidebar view by id and runs posted work without waiting for a load, so callers add
     * waitLoaded wherever the click reloads the list.
     */
    private void click(int id) {
        right.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets clickThrottleDisabled, which assumes an ItemAdapter, then measures and lays out the
     * list so a holder exists at the position.
     */
    private View row(RecyclerView list, int position) {
        ((ItemAdapter) list.getAdapter()).clickThrottleDisabled = true;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.right_register_cell_lbName)).getText().toString();
    }

    @Test
    public void sortPopupReordersThePharmaciesAndThePickIsReturned() throws Exception {
        // The client's register sort setting offers option 1 (by name) with a descending variant
        RecyclerView list = openPharmacies();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Lekáreň Pri radnici", name(list, 0));

        click(R.id.btnRegSort);
        // The last ActionsFragment among the activity's fragments is taken as the popup; if none
        // was added, popup stays null and the next line throws.
        ActionsFragment popup = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ActionsFragment) popup = (ActionsFragment) f;
        ViewGroup panel = popup.getView().findViewById(R.id.actions_panel);
        panel.findViewWithTag(1).performClick();
        waitLoaded();

        assertEquals("Lekáreň Sv. Anny", name(list, 0));
        assertEquals("Lekáreň Pri radnici", name(list, 1));
        assertEquals(-1, AppPrefs.getIntPref("appData_rightSortRegister"));
        row(list, 0).performClick();
        assertEquals(3, added.get(0).type);
        // The picked Registration's stage holds 101, the pharmacy shown first after the sort.
        assertEquals(101, ((Registration) added.get(0).value).stage);
    }

    @Test
    public void targetModeListsTargetedPharmaciesAndTheTargetPickerNarrowsThem() throws Exception {
        RecyclerView list = openPharmacies();
        assertEquals(2, list.getAdapter().getItemCount());

        // a second tap on the active pharmacy tab turns target mode on
        click(R.id.btnRegTabPharmacy);
        waitLoaded();
        // Only pharmacy 100 is a target of the user's sale line, so target mode leaves a single
        // row.
        assertEquals(1, list.getAdapter().getItemCount());

        // advanced search: pick the target value, then read
        right.getView().findViewById(R.id.btnRegSearch2Target).findViewById(R.id.view_button_box1_value).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView targets = right.getView().findViewById(R.id.tvSearchSelect);
        assertEquals(2, targets.getAdapter().getItemCount());
        row(targets, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.btnRegSearchRead);
        waitLoaded();

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Lekáreň Pri radnici", name(list, 0));
        row(list, 0).performClick();
        assertEquals(100, ((Registration) added.get(0).value).stage);
    }

    /** Sorted by fulfilment, best first, a target on its first day, with no call made, does not rank above the others. */
    @Test
    public void aTargetStartingTodayWithNoCallDoesNotLeadTheFulfilmentSort() throws Exception {
        // pharmacy 101 gets a copy of the user's target that starts today
        SQLiteDatabase db = TanzanitDatabase.instance.getDatabase();
        // The copy gets id 2 and today's date as a yyyy-MM-dd ValidFrom string, while ValidFromNUM
        // and the other columns come from target 1. The value, sale line and register rows are
        // copied the same way, and the register row points at pharmacy 101.
        db.execSQL("INSERT INTO trg_Target (TargetId, TypeId, State, ValidFrom, ValidFromNUM, ValidTo, ValidToNUM) "
                + "SELECT 2, TypeId, State, ?, ValidFromNUM, ValidTo, ValidToNUM FROM trg_Target WHERE TargetId = 1",
                new Object[]{new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())});
        db.execSQL("INSERT INTO trg_TargetValue (TargetValueId, TargetId, ValueId, Frequency, Period) "
                + "SELECT 2, 2, ValueId, Frequency, Period FROM trg_TargetValue WHERE TargetValueId = 1");
        db.execSQL("INSERT INTO sl_Target (TargetId, SaleLineId) SELECT 2, SaleLineId FROM sl_Target WHERE TargetId = 1");
        db.execSQL("INSERT INTO trg_Register (TargetRegisterId, RegisterId, TargetValueId, Frequency, Period, State, StateUser) "
                + "SELECT 2, 101, 2, Frequency, Period, State, StateUser FROM trg_Register WHERE TargetRegisterId = 1");
        // Stored before the picker opens, so its first load already uses this sort.
        AppPrefs.saveInt("appData_rightSortRegister", -3);
        RecyclerView list = openPharmacies();
        // Target mode is switched on, where both pharmacies now carry a target.
        click(R.id.btnRegTabPharmacy);
        waitLoaded();

        assertEquals(2, list.getAdapter().getItemCount());
        // Pharmacy 101's new target starts today with no call, so it is expected to stay below
        // pharmacy 100.
        assertEquals("Lekáreň Pri radnici", name(list, 0));
        assertEquals("Lekáreň Sv. Anny", name(list, 1));
    }

    @Test
    public void aReloadLeavesTheShownPharmaciesAloneUntilItsLoadEnds() throws Exception {
        RecyclerView list = openPharmacies();
        // the load's background part is held here and run before its end on the UI thread
        List<Runnable> loads = new ArrayList<>();
        // Overrides ShadowPausedAsyncTask's executor so the background part of each task is
        // collected in loads rather than run.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        click(R.id.btnRegTabPharmacy);
        // Running the collected background parts leaves their UI-thread completion posted to the
        // main looper. The list therefore keeps two rows until the idle below delivers the result.
        loads.forEach(Runnable::run);
        assertEquals(2, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Lekáreň Pri radnici", name(list, 0));
    }

    @Test
    public void chainPickedInTheAdvancedSearchNarrowsAllRegisters() throws Exception {
        Booking booking = new Booking();
        booking.kind = 3;
        booking.owner = new FilterTemplate();
        right.showWithFilter(1, booking);
        waitLoaded();
        RecyclerView list = right.getView().findViewById(R.id.tvData);
        assertEquals(3, list.getAdapter().getItemCount());
        // The All tab's advanced search is used, so the chain filter narrows all three registers,
        // the hospital included.
        click(R.id.btnRegSearch2All);
        right.getView().findViewById(R.id.btnRegSearch2Chain).findViewById(R.id.view_button_box1_value).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView chains = right.getView().findViewById(R.id.tvSearchSelect);
        row(chains, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.btnRegSearchRead);
        waitLoaded();

        // chain Sieť Zdravie holds the two pharmacies
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Lekáreň Pri radnici", name(list, 0));
        assertEquals("Lekáreň Sv. Anny", name(list, 1));
    }

    /** The home screen's own sidebar (kind 1, pharmacies) keeps its tab states and filters across a restart; a pick opens the register. */
    @Test
    public void homeScreenPharmacyTargetTabIsKeptAcrossARestart() throws Exception {
        // The home screen's sidebar loads by itself after setUp, so the test waits for that load
        // before tapping the tab.
        waitLoaded();
        click(R.id.btnRegTabPharmacy);
        waitLoaded();
        assertEquals(1, ((RecyclerView) right.getView().findViewById(R.id.tvData)).getAdapter().getItemCount());

        // AppPrefs.init reloads the preferences from the application before a fresh MainActivity
        // is built, which stands in for the restart.
        AppPrefs.init(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        right = (RightFragment) main.getSupportFragmentManager().findFragmentById(R.id.right_sidebar);
        waitLoaded();
        // The pharmacy tab's tag is expected to be 1, the state reached by the earlier tap.
        assertEquals(1, right.getView().findViewById(R.id.btnRegTabPharmacy).getTag());
        RecyclerView list = right.getView().findViewById(R.id.tvData);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Lekáreň Pri radnici", name(list, 0));
        row(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This new sidebar has no test listener; the pick is expected to show RegisterFragment for
        // register 100.
        assertEquals(100, ((RegisterFragment) FragmentNavigator.getTopController(main)).registerId);
    }

    /** The drawer's Calendar replaces the home screen and closes its sidebar, so no pick reaches the gone screen. */
    @Test
    public void homeScreenSidebarClosesWhenTheDrawerOpensTheCalendar() throws Exception {
        waitLoaded();
        assertEquals(View.VISIBLE, right.getView().getVisibility());
        Summary item = new Summary();
        // itemId 1001 is the drawer entry that the assertion below expects to open
        // CalendarFragment.
        item.itemId = 1001;
        SidebarController.instance.onMenuItemSelected(item, 0);
        // The pending screen is opened only after the item is selected; one second of looper time
        // then lets the change and the closing finish.
        SidebarController.instance.openPendingScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(FragmentNavigator.getTopController(main) instanceof CalendarFragment);
        assertEquals(View.GONE, right.getView().getVisibility());
    }

    /** A District picker left open on the home screen's advanced panel closes with it, so the Calendar's user picker shows its users. */
    @Test
    public void homeScreenDistrictPickerClosesWhenTheDrawerOpensTheCalendar() throws Exception {
        waitLoaded();
        click(R.id.btnSearchAdvance);
        right.getView().findViewById(R.id.btnRegSearch2District).findViewById(R.id.view_button_box1_value).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A visible panel3 confirms the District picker is open before the drawer acts.
        assertEquals(View.VISIBLE, right.getView().findViewById(R.id.right_sidebar_panel3).getVisibility());
        Summary item = new Summary();
        item.itemId = 1001;
        SidebarController.instance.onMenuItemSelected(item, 0);
        SidebarController.instance.openPendingScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewButtonBox1) main.findViewById(R.id.btnUser)).button.performClick();
        waitLoaded();

        assertEquals(View.GONE, right.getView().findViewById(R.id.right_sidebar_panel3).getVisibility());
        RecyclerView users = right.getView().findViewById(R.id.tvData);
        // the user's coworkers: user 10 alone holds the position
        assertEquals(1, users.getAdapter().getItemCount());
        row(users, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picked user's id is expected to end up as the button's tag.
        assertEquals(10, main.findViewById(R.id.btnUser).getTag());
    }

    @Test
    public void brandAlreadyOnTheCallIsMarkedInTheBrandPicker() {
        // the brands already picked, as CallTaraFragment2 passes them
        Booking booking = new Booking();
        booking.kind = 1;
        // booking.category holds the brands already on the call, here only brand 1.
        booking.category = new VisitList();
        Visit picked = new Visit();
        picked.brandId = 1;
        booking.category.add(picked);
        right.showWithFilter(8, booking);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = right.getView().findViewById(R.id.tvData);
        assertEquals(2, list.getAdapter().getItemCount());
        // The row background's resource id tells the rows apart: item_corner6_selected for brand 1
        // and item_corner6_white for the other brand.
        assertEquals(R.drawable.item_corner6_selected, look(row(list, 0)));
        assertEquals(R.drawable.item_corner6_white, look(row(list, 1)));
        row(list, 0).performClick();
        Visit dolorin = (Visit) added.get(0).value;
        assertEquals(1, dolorin.brandId);
        assertTrue(dolorin.selected);
        // The picker is shown again with the same booking, and the same list is reused. Row 1, a
        // brand not in category, is expected to come back with selected false.
        right.showWithFilter(8, booking);
        shadowOf(Looper.getMainLooper()).idle();
        row(list, 1).performClick();
        assertFalse(((Visit) added.get(1).value).selected);
    }

    /**
     * Robolectric's drawable shadow reports the resource id the background was created from, which
     * identifies how the row is drawn.
     */
    private int look(View row) {
        return shadowOf(row.findViewById(R.id.right_product_cell_vContent).getBackground()).getCreatedFromResId();
    }
}
