/*
 * Robolectric tests of the right sidebar's item pickers, run on the data restored by
 * SyncedData.restore(). The first group calls showWithFilter(mode, booking) on MainActivity's
 * sidebar, with the booking's kind and owner acting as filters. It lays the list out at 480 by
 * 1600 so row holders exist, clicks a row and checks the Payload recorded in added. The second
 * group starts real screens (the event page, the order page and the call activity), each of which
 * opens its own sidebar. Those tests check that a pick fills that screen's fields or lines, with
 * multi-select picks applied in click order.
 */
package sk.alsato.tanzanit.controller.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.SyncedData;
import sk.alsato.tanzanit.activity.Activity2;
import sk.alsato.tanzanit.activity.ActivityNote;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.calendar.CalEventFragment;
import sk.alsato.tanzanit.f.records.Examination;
import sk.alsato.tanzanit.f.records.Medication;
import sk.alsato.tanzanit.f.records.Person;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;
import sk.alsato.tanzanit.model3.Entry;
import sk.alsato.tanzanit.model3.Invoice;
import sk.alsato.tanzanit.model3.Note;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.records.DistributorCode;
import sk.alsato.tanzanit.records.Offer;
import sk.alsato.tanzanit.records.Reminder2;
import sk.alsato.tanzanit.util.FileUtils;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import sk.alsato.tanzanit.view.common.ViewSearch1;

/** Taras, multimedia, code records, products, batches, persons, contact values and addresses in the right sidebar, opened as their screens open them, on the synced data. */
@RunWith(RobolectricTestRunner.class)
public class RightFragmentItemsTest {
    /**
     * Every payload passed to the listener's onPayloadAdded, in arrival order; the tests read
     * index 0 as the first pick.
     */
    private final ArrayList<Payload> added = new ArrayList<>();
    private RightFragment right;
    /**
     * The list opened last, set by open or by sidebar; layout, row and search all act on it.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Restores the synced data that each test reads, before MainActivity is built.
        SyncedData.restore();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the main looper lets posted work such as fragment transactions finish before the
        // sidebar fragment is looked up by id.
        shadowOf(Looper.getMainLooper()).idle();
        right = (RightFragment) main.getSupportFragmentManager().findFragmentById(R.id.right_sidebar);
        // The sidebar's listener is replaced by one that only records added payloads; removals are
        // ignored.
        right.setListener(new RightFragmentListener() {
            public void onPayloadAdded(RightFragment fragment, Payload payload) { added.add(payload); }
            public void onPayloadRemoved(RightFragment fragment, Payload payload) { }
        });
    }

    /**
     * The looper is idled between showing and reading the list, so the list is fetched after the
     * mode change has been processed.
     */
    private void open(int mode, Booking booking) {
        right.showWithFilter(mode, booking);
        shadowOf(Looper.getMainLooper()).idle();
        list = right.getView().findViewById(R.id.tvData);
        layout();
    }

    /**
     * RecyclerView creates view holders only during layout. Without this measure and layout,
     * findViewHolderForAdapterPosition would return null and row would throw a
     * NullPointerException.
     */
    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /**
     * Only positions laid out within the 1600 pixel height have a holder; a position further down
     * would give null here.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Sets the search text, then calls the fragment's onItemClick with the search bar's id and a
     * null view. It lays the list out again so the rows match the narrowed adapter.
     */
    private void search(String text) {
        ((ViewSearch1) right.getView().findViewById(R.id.vDataSearchBar)).setText(text);
        right.onItemClick(R.id.vDataSearchBar, null);
        layout();
    }

    /** An image in place of the synced product file 2 of product 300, where the product file sync stores it. */
    private void productImage() throws Exception {
        // The PNG is 7 by 5 pixels, so a row showing an image of width 7 proves it loaded this
        // file and not some other drawable.
        try (FileOutputStream out = new FileOutputStream(FileUtils.getFilePath(1062, "txt", 2))) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Reads the pixel width of the bitmap in the row's ImageView; it throws ClassCastException if
     * the drawable is not a BitmapDrawable.
     */
    private int imageWidth(View row, int id) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void tarasOfTheCallRegisterAreSearchedAndPicked() {
        Booking booking = new Booking();
        booking.kind = 1;
        Note search = new Note();
        search.partnerId = 100;
        booking.owner = search;
        open(9, booking);
        assertEquals(2, list.getAdapter().getItemCount());
        // The search text narrows the two taras for partner 100 to one, so row 0 after the search
        // is the one expected to carry Entry number 1.
        search("stojan");
        assertEquals(1, list.getAdapter().getItemCount());
        // performClick on the itemView is expected to go through the adapter to the listener set
        // in setUp, which adds the payload to added.
        row(0).performClick();
        assertEquals(1, added.get(0).type);
        assertEquals(1, ((Entry) added.get(0).value).number);
    }

    @Test
    public void multimediaAndPromosAreListedAndPicked() {
        Booking booking = new Booking();
        booking.kind = 1;
        open(10, booking);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Leták Dolorin", ((TextView) row(1).findViewById(R.id.right_multimedia_cell_lbName)).getText().toString());
        row(1).performClick();
        assertEquals(1, ((Invoice) added.get(0).value).number);
    }

    @Test
    public void distributorCodesOfTheRegisterArePicked() {
        Booking booking = new Booking();
        booking.kind = 2;
        Reminder2 filter = new Reminder2();
        filter.kind = 100;
        booking.owner = filter;
        open(12, booking);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Nemocnica Juh - D100", ((TextView) row(0).findViewById(R.id.right_distributor_code_cell_lbName)).getText().toString());
        row(0).performClick();
        assertEquals(2, added.get(0).type);
        assertEquals(1, ((DistributorCode) added.get(0).value).id);
    }

    @Test
    public void productsWithoutCampaignShowTheirImageAndArePicked() throws Exception {
        productImage();
        Booking booking = new Booking();
        booking.kind = 2;
        booking.owner = new Medication();
        open(22, booking);
        assertEquals(3, list.getAdapter().getItemCount());
        // Width 7 ties the first product row to the image written by productImage.
        assertEquals(7, imageWidth(row(0), R.id.right_product_cell_ivImage));
        row(0).performClick();
        assertEquals(300, ((Person) added.get(0).value).productId);
    }

    @Test
    public void batchesOfTheUserShowTheProductImageAndArePicked() throws Exception {
        productImage();
        Booking booking = new Booking();
        booking.kind = 5;
        open(7, booking);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(7, imageWidth(row(0), R.id.right_product_batch_cell_ivImage));
        row(0).performClick();
        assertEquals(1, ((Examination) added.get(0).value).batchId);
    }

    @Test
    public void campaignsOutsideTheCampaignFilterAreShownBlueAndArePicked() {
        Booking booking = new Booking();
        booking.kind = 13;
        ActivityNote note = new ActivityNote();
        note.rank = 700;
        booking.owner = note;
        open(13, booking);
        // "Dobropis leto" 701 lies outside the filter, "Jarná akcia" 700 inside
        assertEquals(2, list.getAdapter().getItemCount());
        // Row order matters here: row 0 must be campaign 701, drawn blue, and row 1 campaign 700,
        // drawn black. The click on row 1 is then expected to return id 700.
        assertEquals(AppPrefs.getColor(R.color.COLOR_BLUE1), ((TextView) row(0).findViewById(R.id.right_campaign_cell_lbName)).getCurrentTextColor());
        assertEquals(AppPrefs.getColor(R.color.COLOR_BLACK1), ((TextView) row(1).findViewById(R.id.right_campaign_cell_lbName)).getCurrentTextColor());
        row(1).performClick();
        assertEquals(700, ((Activity2) added.get(0).value).id);
    }

    @Test
    public void personsInTheUsersDistrictsAreListedAndPicked() throws Exception {
        Booking booking = new Booking();
        booking.kind = 1;
        open(3, booking);
        // This list fills in asynchronously. The loop sleeps 20 ms and idles the looper up to 100
        // times, about two seconds, until three rows are present; if they never arrive, the
        // assertion below reports the count.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Laid out again because the rows arrived after open had already laid the list out.
        layout();
        assertEquals(3, list.getAdapter().getItemCount());
        row(1).performClick();
        // This Person is the records one, written fully qualified because the imported Person is
        // the f.records class used in the product test.
        assertEquals(200, ((sk.alsato.tanzanit.records.Person) added.get(0).value).personId);
    }

    @Test
    public void contactValuesOfTheRegisterArePicked() {
        Booking booking = new Booking();
        booking.kind = 5;
        Offer filter = new Offer();
        filter.typeId = 1;
        filter.registerId = 100;
        booking.owner = filter;
        open(5, booking);
        // its e-mail, not its phone
        assertEquals(1, list.getAdapter().getItemCount());
        row(0).performClick();
        assertEquals(5, added.get(0).type);
        // Invoice2 is written fully qualified since only model3.Invoice is imported.
        assertEquals(603, ((sk.alsato.tanzanit.records.Invoice2) added.get(0).value).number);
    }

    @Test
    public void addressesOfTheEventPersonAreOfferedAndFillTheEvent() {
        // event 701: a visit of person 200, who works at register 100 (address 500)
        pickEventAddress(701, 2);
    }

    // Pickers opened by their screens (register 100 with address 500, products 300-302, visit 700)

    private static void idle() {
        // Advances the main looper's clock by 600 ms, so delayed posts due within that window run
        // as well as those already due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }

    /** The activity's own right sidebar list, laid out. */
    private RecyclerView sidebar(androidx.fragment.app.FragmentActivity activity) {
        // Looks up the given activity's own sidebar rather than the one from setUp. It sets the
        // adapter's clickThrottleDisabled flag before any row is clicked, then lays the list out.
        list = activity.getSupportFragmentManager().findFragmentById(R.id.right_sidebar).getView().findViewById(R.id.tvData);
        ((sk.alsato.tanzanit.adapter.ItemAdapter) list.getAdapter()).clickThrottleDisabled = true;
        layout();
        return list;
    }

    /** Multi-select on, the rows checked in this order, then apply. */
    private void pickSeveral(androidx.fragment.app.FragmentActivity activity, int... rows) {
        // Rows are checked in the order given, and the tests depend on it: rows 1 then 0 in the
        // order test produce balances for 301 then 300.
        sidebar(activity);
        activity.findViewById(R.id.btnDataMultiselect1).performClick();
        for (int r : rows) row(r).performClick();
        activity.findViewById(R.id.btnDataMultiselect2).performClick();
        idle();
    }

    /** The synced visit 700 of register 100, opened as the calendar opens a call, with the More popup's choice taken. */
    private sk.alsato.tanzanit.controller.call.CallGeneralActivity callSection(int choice) {
        // PRM_EVENT_ID selects synced visit 700; setup() takes the activity through resume before
        // the More button is pressed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), sk.alsato.tanzanit.controller.call.CallGeneralActivity.class);
        intent.putExtra("PRM_EVENT_ID", 700);
        sk.alsato.tanzanit.controller.call.CallGeneralActivity call = Robolectric.buildActivity(sk.alsato.tanzanit.controller.call.CallGeneralActivity.class, intent).setup().get();
        idle();
        call.findViewById(R.id.btnMore).performClick();
        idle();
        // The option is found by its view tag inside the dialog fragment tagged DIALOG, so the int
        // passed in must equal that tag. The tests pass 0 before using the sample add button and 1
        // before using the stock add button.
        call.getSupportFragmentManager().findFragmentByTag("DIALOG").getView().findViewWithTag(choice).performClick();
        idle();
        return call;
    }

    @Test
    public void theAddressOfTheEventsRegisterIsOfferedAndFillsTheEvent() throws Exception {
        // event 700 of register 100: only its address, not those of every register
        pickEventAddress(700, 1);
    }

    /** The event page's address picker lists one address; picked, it fills the street. */
    private void pickEventAddress(int eventId, int typeId) {
        // PAGE_KEY 30002 opens the page whose top controller is cast to CalEventFragment, with the
        // event and type ids passed as extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
        intent.putExtra(PageActivity.PAGE_KEY, 30002);
        intent.putExtra("EVENT_ID", eventId);
        intent.putExtra("TYPE_ID", typeId);
        PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        idle();
        ((CalEventFragment) FragmentNavigator.getTopController(page)).openAddress();
        idle();
        // Exactly one address row is expected in both cases: the register's own address for event
        // 700, and the address of the person's register for event 701.
        assertEquals(1, sidebar(page).getAdapter().getItemCount());
        row(0).performClick();
        idle();
        assertEquals("Hlavná", ((ViewFieldBox1) page.findViewById(R.id.cal_event_txStreet)).getText());
    }

    @Test
    public void campaignProductsPickedTogetherBecomeTheOrdersLinesInTheCampaign() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
        // Page 30010 starts with an OrderFragment as its top controller for register 100; the
        // controller type extra is passed through as given.
        intent.putExtra(PageActivity.PAGE_KEY, 30010);
        intent.putExtra("PRM_REGISTER_ID", 100);
        intent.putExtra("PRM_CONTROLLER_TYPE", 3);
        PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        idle();
        sk.alsato.tanzanit.controller.order.OrderFragment order = (sk.alsato.tanzanit.controller.order.OrderFragment) FragmentNavigator.getTopController(page);
        order.openProducts();
        idle();
        sk.alsato.tanzanit.controller.order.OrderProductsFragment products = (sk.alsato.tanzanit.controller.order.OrderProductsFragment) FragmentNavigator.getTopController(page);
        // campaigns (13): "Dobropis leto" 701, "Jarná akcia" 700 with products 300 and 301
        products.openCampaignPicker(null);
        idle();
        assertEquals(2, sidebar(page).getAdapter().getItemCount());
        // Row 1 is campaign 700; picking it is expected to create the first order item, which the
        // product picker then fills.
        row(1).performClick();
        idle();
        // orderItems.get(0) only exists once the campaign pick has been made; the product picker
        // is opened for that item.
        sk.alsato.tanzanit.f.order.Order item = order.orderItems.get(0);
        products.openProductPicker(item);
        idle();
        // Rows 1 and 0 are picked in that order, so the balances are expected to be products 301
        // then 300, the second carrying campaign 700.
        pickSeveral(page, 1, 0);
        assertEquals(2, item.balances.size());
        assertEquals(301, item.balances.get(0).productId);
        assertEquals(300, item.balances.get(1).productId);
        assertEquals(700, item.balances.get(1).campaignId);
    }

    @Test
    public void aBatchPickedForTheCallIsShownAsItsSample() throws Exception {
        sk.alsato.tanzanit.controller.call.CallGeneralActivity call = callSection(0);
        call.findViewById(R.id.call_sample_btnAdd).performClick();
        idle();
        // batch B-2026-01 of product 300, handed to the user
        assertEquals(1, sidebar(call).getAdapter().getItemCount());
        row(0).performClick();
        idle();
        assertEquals(1, call.call.history.get(0).amount.kind);
        RecyclerView rows = call.findViewById(R.id.call_sample_tvData);
        // The call's own sample list is laid out by hand, since sidebar() lays out only the
        // sidebar list.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        assertEquals("Dolorin 500 mg 20 tbl", ((TextView) rows.getChildAt(0).findViewById(R.id.call_sample_cell_lbName)).getText().toString());
        // Only the batch code and the separator are checked, not whatever follows them.
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.call_sample_cell_lbBatchCodeDate)).getText().toString().startsWith("B-2026-01 - "));
    }

    @Test
    public void productsPickedTogetherAreTheCallsStockRows() throws Exception {
        sk.alsato.tanzanit.controller.call.CallGeneralActivity call = callSection(1);
        call.findViewById(R.id.call_stock_btnAdd).performClick();
        idle();
        pickSeveral(call, 0, 2);
        RecyclerView rows = call.findViewById(R.id.call_stock_tvData);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        // The last laid-out child is read, which assumes the stock list shows the picked products
        // in click order with 302 last.
        TextView name = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.call_stock_cell_lbName);
        assertEquals("Febrisan 10 vreciek", name.getText().toString());
        assertEquals(300, call.call.notes.get(0).lineId);
        assertEquals(302, call.call.notes.get(1).lineId);
    }
}
