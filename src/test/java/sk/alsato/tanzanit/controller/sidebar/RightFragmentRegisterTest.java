package sk.alsato.tanzanit.controller.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.controller.ActionsFragment;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.f.records.Visit;
import sk.alsato.tanzanit.f.records.VisitList;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.records.FilterTemplate;
import sk.alsato.tanzanit.records.Registration;

/** The register/pharmacy picker of MainActivity's right sidebar, opened by a screen (not home). */
@RunWith(RobolectricTestRunner.class)
public class RightFragmentRegisterTest {
    private final ArrayList<Payload> added = new ArrayList<>();
    private MainActivity main;
    private RightFragment right;

    @Before
    public void setUp() {
        TanzanitDatabase.instance = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        right = (RightFragment) main.getSupportFragmentManager().findFragmentById(R.id.right_sidebar);
        right.setListener(new RightFragmentListener() {
            public void onPayloadAdded(RightFragment fragment, Payload payload) { added.add(payload); }
            public void onPayloadRemoved(RightFragment fragment, Payload payload) { }
        });
        AppPrefs.userId = 1;
        // Three pharmacies in district 7, the district of the user's position 1
        sql("INSERT INTO cl_RegisterType (CodeId, Name, State) VALUES (6, 'Pharmacy', 0)",
                "INSERT INTO reg_Register (RegisterId, Name, NameASCII, TypeId, State) VALUES (1, 'Alfa', 'alfa', 6, 0), (2, 'Beta', 'beta', 6, 0), (3, 'Gama', 'gama', 6, 0)",
                "INSERT INTO reg_Address (AddressId, Street, DistrictId, State) VALUES (1, 'Main 1', 7, 0), (2, 'Main 2', 7, 0), (3, 'Main 3', 7, 0)",
                "INSERT INTO reg_RegisterAddress (RegisterId, AddressId, TypeId) VALUES (1, 1, 1), (2, 2, 1), (3, 3, 1)",
                "INSERT INTO sl_Position (PositionId, SaleLineId, State) VALUES (1, 1, 0)",
                "INSERT INTO sl_PositionUser (PositionId, UserId) VALUES (1, 1)",
                "INSERT INTO sl_PositionDistrict (PositionId, DistrictId) VALUES (1, 7)");
    }

    private void sql(String... statements) {
        TanzanitDatabase db = TanzanitDatabase.getInstance(RuntimeEnvironment.getApplication());
        for (String statement : statements) db.execute(statement, null);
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

    private void waitLoaded() throws InterruptedException {
        View indicator = right.getView().findViewById(R.id.fragment_right_ActivityIndicator);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && indicator.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void click(int id) {
        right.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(RecyclerView list, int position) {
        ((ItemAdapter) list.getAdapter()).throttleClicks = true;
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
        // The client's register sort setting offers option 1 with a descending variant
        AppPrefs.appUserId = 1;
        sql("INSERT INTO usr_UserApp (UserAppId, UserId, State) VALUES (1, 1, 0)",
                "INSERT INTO usr_User (UserId, ClientId, FirstName, LastName, State) VALUES (1, 1, 'Jan', 'Novak', 0)",
                "INSERT INTO reg_Client (ClientId, RegisterId, LanguageId, Name, SortRegister) VALUES (1, 1, 1, 'Client', '1')",
                "INSERT INTO cl_SortRegister (CodeId, Name, State) VALUES (1, 'By name|By name, reversed', 0)");
        RecyclerView list = openPharmacies();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Alfa", name(list, 0));

        click(R.id.btnRegSort);
        ActionsFragment popup = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ActionsFragment) popup = (ActionsFragment) f;
        ViewGroup panel = popup.getView().findViewById(R.id.actions_panel);
        panel.findViewWithTag(1).performClick();
        waitLoaded();

        assertEquals("Gama", name(list, 0));
        assertEquals("Alfa", name(list, 2));
        assertEquals(-1, AppPrefs.getIntPref("appData_rightSortRegister"));
        row(list, 0).performClick();
        assertEquals(3, added.get(0).type);
        assertEquals(3, ((Registration) added.get(0).value).stage);
    }

    @Test
    public void targetModeListsTargetedPharmaciesAndTheTargetPickerNarrowsThem() throws Exception {
        // Alfa has target value A, Beta value B of the user's sale line target; Gama has none
        sql("INSERT INTO trg_Target (TargetId, TypeId, ValidFrom, ValidFromNUM, ValidTo, ValidToNUM, State) VALUES (1, 1, '2000-01-01', 20000101, '2999-12-31', 29991231, 0)",
                "INSERT INTO sl_Target (TargetId, SaleLineId) VALUES (1, 1)",
                "INSERT INTO trg_TargetValue (TargetValueId, TargetId, ValueId, Frequency, Period) VALUES (10, 1, 100, 2, 0), (11, 1, 101, 2, 0)",
                "INSERT INTO ccl_TargetValue (CodeId, Name, Position, State) VALUES (100, 'A', 1, 0), (101, 'B', 2, 0)",
                "INSERT INTO trg_Register (RegisterId, TargetValueId, Frequency, Period, State) VALUES (1, 10, 0, 0, 0), (2, 11, 0, 0, 0)");
        RecyclerView list = openPharmacies();
        assertEquals(3, list.getAdapter().getItemCount());

        // a second tap on the active pharmacy tab turns target mode on
        click(R.id.btnRegTabPharmacy);
        waitLoaded();
        assertEquals(2, list.getAdapter().getItemCount());

        // advanced search: pick target value B, then read
        right.getView().findViewById(R.id.btnRegSearch2Target).findViewById(R.id.view_button_box1_value).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView targets = right.getView().findViewById(R.id.tvSearchSelect);
        assertEquals(3, targets.getAdapter().getItemCount());
        row(targets, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.btnRegSearchRead);
        waitLoaded();

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Beta", name(list, 0));
        row(list, 0).performClick();
        assertEquals(2, ((Registration) added.get(0).value).stage);
    }

    @Test
    public void specPickedInTheAdvancedSearchNarrowsAllPharmacies() throws Exception {
        sql("INSERT INTO cl_RegisterSpec (CodeId, Name, Position, State) VALUES (5, 'Hospital', 1, 0)",
                "INSERT INTO reg_RegisterSpec (RegisterId, SpecId) VALUES (3, 5)");
        RecyclerView list = openPharmacies();
        click(R.id.btnRegSearch2All);
        right.getView().findViewById(R.id.btnRegSearch2Spec).findViewById(R.id.view_button_box1_value).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView specs = right.getView().findViewById(R.id.tvSearchSelect);
        row(specs, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.btnRegSearchRead);
        waitLoaded();

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Gama", name(list, 0));
    }

    @Test
    public void brandAlreadyOnTheCallIsMarkedInTheBrandPicker() {
        sql("INSERT INTO sl_Brand (BrandId, SaleLineId) VALUES (5, 1), (6, 1)",
                "INSERT INTO cpr_Brand (BrandId, Name, NameASCII, State) VALUES (5, 'Brandy', 'brandy', 0), (6, 'Cola', 'cola', 0)");
        // the brands already picked, as CallTaraFragment2 passes them
        Booking booking = new Booking();
        booking.kind = 1;
        booking.category = new VisitList();
        Visit picked = new Visit();
        picked.brandId = 5;
        booking.category.add(picked);
        right.showWithFilter(8, booking);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = right.getView().findViewById(R.id.tvData);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(R.drawable.item_corner6_selected, look(row(list, 0)));
        assertEquals(R.drawable.item_corner6_white, look(row(list, 1)));
        row(list, 0).performClick();
        Visit brandy = (Visit) added.get(0).value;
        assertEquals(5, brandy.brandId);
        assertTrue(brandy.selected);
        right.showWithFilter(8, booking);
        shadowOf(Looper.getMainLooper()).idle();
        row(list, 1).performClick();
        assertFalse(((Visit) added.get(1).value).selected);
    }

    private int look(View row) {
        return shadowOf(row.findViewById(R.id.right_product_cell_vContent).getBackground()).getCreatedFromResId();
    }
}
