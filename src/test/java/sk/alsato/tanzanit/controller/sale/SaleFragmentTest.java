/*
 * Robolectric tests of the sales screens opened from drawer item 1005 on MainActivity. setUp
 * restores the synced data, builds the activity, sets the sale period to 3 and opens the sales
 * screen through SidebarController. Tests switch the sale type and month in the right sidebar,
 * press the search button of the screen's ViewBox1 and wait for background loads with waitFor.
 * waitFor sleeps in real time for pool threads and advances the main looper for their results. Two
 * tests recreate the activity on rotation or take it through stop and restart during or after a
 * plan report load.
 */
package sk.alsato.tanzanit.controller.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.SyncedData;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.sidebar.SidebarController;
import sk.alsato.tanzanit.model.summary.Summary;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.common.ViewBox1;

/** Sales (drawer 1005) on the synced sale_RegisterSale: sums, the sale-type switch (sidebar 14) and the month picker. */
@RunWith(RobolectricTestRunner.class)
public class SaleFragmentTest {
    /**
     * Kept so tests can rotate the activity or run it through lifecycle steps.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Reassigned after a configuration change, because that builds a new MainActivity instance.
     */
    private MainActivity main;
    /**
     * Set by setUp; the month test replaces it after changing the period.
     */
    private SaleFragment sale;

    @Before
    public void setUp() throws Exception {
        SyncedData.restore();
        // setup() resumes MainActivity before the sidebar controller is used.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The period is set before the sales screen opens; the month test sets 2 and opens the
        // screen again so the picker uses the new value.
        AppPrefs.setSalePeriod(3);
        sale = openSales();
    }

    /** Drawer item 1005, as a tap on it queues it and the closing drawer opens it. */
    private SaleFragment openSales() {
        // Only itemId is filled in; that is the field the sidebar's selection is given here.
        Summary item = new Summary();
        item.itemId = 1005;
        SidebarController.instance.onMenuItemSelected(item, 0);
        SidebarController.instance.openPendingScreen();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast throws ClassCastException if content_frame holds another fragment.
        return (SaleFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The footer's child i must be a TextView.
     */
    private String text(LinearLayout footer, int i) {
        return ((TextView) footer.getChildAt(i)).getText().toString();
    }

    /** This month plus the given months, as the sales rows hold it (yyyymm). */
    private static int month(int add) {
        // UTC is used for the month; the day is set to 1 before adding, so adding months starts
        // from a day every month has.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, add);
        // Calendar.MONTH counts from 0, hence the +1: month index 11 of year Y gives Y*100 + 12.
        return c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH) + 1;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 20 ms real sleep, each followed by 100 ms of main-looper time; on
        // timeout it returns silently and the caller's assertions fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void regionSalesFooterSumsTheSyncedSalesOfEachMonth() throws Exception {
        // The footer fills after a background load, hence the wait below.
        sale.resetFilter();
        LinearLayout footer = main.findViewById(R.id.sale1_scrollFooterPanel);
        waitFor(() -> footer.getChildCount() > 0);
        // this month 40 pieces for 156; last month 25 + 30 for 212.50 + 156; the month before 12 for 46.80
        assertEquals(8, footer.getChildCount());
        assertEquals(TextUtil.formatNumber(40, 0), text(footer, 0));
        assertEquals(TextUtil.formatNumberWithUnit(156, 2, ""), text(footer, 1));
        assertEquals(TextUtil.formatNumber(55, 0), text(footer, 2));
        assertEquals(TextUtil.formatNumberWithUnit(368.5, 2, ""), text(footer, 3));
        assertEquals(TextUtil.formatNumberWithUnit(46.8, 2, ""), text(footer, 5));
        // Expected strings are built with TextUtil, so the test follows the app's own number
        // formatting instead of a fixed separator.
        assertEquals(TextUtil.formatNumberWithUnit(571.3, 2, ""), text(footer, 7));
    }

    private RecyclerView sidebarList() {
        // The first tvData under MainActivity is taken as the sidebar list.
        RecyclerView list = main.findViewById(R.id.tvData);
        ((ItemAdapter) list.getAdapter()).clickThrottleDisabled = true;
        layout(list);
        return list;
    }

    /**
     * Measures and lays out at a fixed 1080×1600 so RecyclerView rows are bound.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1600);
    }

    /** The texts the screen shows, its lists laid out. */
    private static String texts(View v) {
        // A hidden view and all its children add nothing, judged by the view's own visibility.
        if (v.getVisibility() != View.VISIBLE) return "";
        // RecyclerViews are laid out first so their rows exist to be read.
        if (v instanceof RecyclerView) layout(v);
        StringBuilder b = new StringBuilder();
        // Each TextView's text is followed by '|', so every cell is enclosed in '|' once a text
        // precedes it, which the amount pattern relies on.
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** A cell with an amount above zero. */
    private static final Pattern AMOUNT = Pattern.compile("\\|[1-9][0-9\\s\u00a0]*[.,][0-9]{2}\\|");

    /** Types 1-6 from the sidebar, each searched: type 5's search and type 6's totals must not stop the screen. */
    @Test
    public void everySaleTypeShowsTheSyncedMonthsWithNumbers() throws Exception {
        // Indexed by type - 1: type 4 opens SaleFragment2, type 5 SaleFragment3 and type 6
        // SaleFragment4.
        Class<?>[] screens = {SaleFragment.class, SaleListFragment.class, SaleReportFragment.class, SaleFragment2.class, SaleFragment3.class, SaleFragment4.class};
        // Builds the "yyyy/mm" label of this month from month(0) by splitting after the year's
        // four digits.
        String thisMonth = String.valueOf(month(0)), shown = thisMonth.substring(0, 4) + "/" + thisMonth.substring(4);
        for (int type = 1; type <= 6; type++) {
            // Each round reopens sales from the drawer, so every type is picked from
            // SaleFragment's own picker.
            openSales().openSaleTypeFilter();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = sidebarList();
            // The sale-type picker must list exactly six types.
            assertEquals(6, list.getAdapter().getItemCount());
            // Position type - 1 is the picked type; the list was laid out by sidebarList, so the
            // holder exists.
            list.findViewHolderForAdapterPosition(type - 1).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            androidx.fragment.app.Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(screens[type - 1], screen.getClass());
            // Just over half a second of real time passes before the search press, the same wait
            // the other type-4 tests use before theirs.
            Thread.sleep(510);
            ((ViewBox1) screen.getView().findViewById(R.id.boxSearch)).searchButton.performClick();
            // AMOUNT matches a whole cell above zero: a first digit 1-9, digits with optional
            // space or no-break space grouping, a comma or dot and two decimals, so "|1 234,50|"
            // matches and "|0,00|" does not.
            waitFor(() -> AMOUNT.matcher(texts(screen.getView())).find());
            String seen = texts(screen.getView());
            // The message carries the type and all seen text, so a failure shows which screen
            // lacked the month or an amount.
            assertTrue("type " + type + ": " + seen, seen.contains(shown) && AMOUNT.matcher(seen).find());
        }
    }

    /** The plan report's (type 4) own sale-type button opens sales by type (6). */
    @Test
    public void planReportSaleTypePickerOpensSalesByType() {
        // Position 3 in the picker is type 4, which opens SaleFragment2.
        openSales().openSaleTypeFilter();
        shadowOf(Looper.getMainLooper()).idle();
        sidebarList().findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // sale4_btnSales is the plan report's own button that opens the sale-type picker again.
        main.findViewById(R.id.sale4_btnSales).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 5 is type 6, so SaleFragment4 must end up in content_frame.
        sidebarList().findViewHolderForAdapterPosition(5).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SaleFragment4.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
    }

    @Test
    public void monthPickerOffersOnlyTheMonthsOfTheSalePeriod() {
        // With a period of 2 the picker must leave out the month before last, which holds synced
        // sales.
        AppPrefs.setSalePeriod(2);
        sale = openSales();
        sale.openMonthFilter();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = sidebarList();
        // the "all months" row, then this month and the last; the month before is older than the period of 2
        assertEquals(3, list.getAdapter().getItemCount());
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // The lbName text of each of the three rows is collected with '|' after it.
            names.append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.lbName)).getText()).append('|');
        }
        String m0 = String.valueOf(month(0)), m1 = String.valueOf(month(-1));
        // The trailing '|' makes each match cover the whole row label, not a longer one starting
        // the same.
        assertTrue(names.toString(), names.toString().contains(m0.substring(0, 4) + "/" + m0.substring(4) + "|")
                && names.toString().contains(m1.substring(0, 4) + "/" + m1.substring(4) + "|"));
    }

    /** The plan report (type 4) searched and the phone turned before its load ends: the load of the screen left behind must not stop the app. */
    @Test
    public void planReportTurnedWhileItLoadsKeepsTheAppRunning() throws Exception {
        openSales().openSaleTypeFilter();
        shadowOf(Looper.getMainLooper()).idle();
        sidebarList().findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(510);
        ((ViewBox1) main.findViewById(R.id.boxSearch)).searchButton.performClick();
        // The current configuration is copied and only its orientation changed, so the change
        // differs from the running one.
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity while the search's load is still pending.
        controller.configurationChange(land);
        main = controller.get();
        // the load starts 50 ms after the search and ends on a pool thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // AsyncTask's pool is cast to ThreadPoolExecutor to see whether any of its tasks is still
        // running or queued.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until the pool has no active task and an empty queue; the idle after it runs the
        // results they posted to the main looper.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the content frame must still hold the type 4 screen, SaleFragment2.
        assertEquals(SaleFragment2.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
    }

    /** The plan report (type 4) searched, then the app left and opened again: the report it showed stays. */
    @Test
    public void planReportKeepsItsReportWhenTheAppComesBack() throws Exception {
        openSales().openSaleTypeFilter();
        shadowOf(Looper.getMainLooper()).idle();
        sidebarList().findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(510);
        ((ViewBox1) main.findViewById(R.id.boxSearch)).searchButton.performClick();
        // The footer view is taken before the lifecycle steps and checked again after them.
        LinearLayout footer = main.findViewById(R.id.sale4_scrollFooterPanel);
        waitFor(() -> footer.getChildCount() > 0);
        int cells = footer.getChildCount();
        assertTrue(cells > 0);
        // Pause, stop, restart, start and resume keep the same activity instance, so the footer
        // captured above is still the one on screen.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The footer must keep the same number of cells, and its content view must stay visible,
        // after the app comes back.
        assertEquals(cells, footer.getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sale4_wvContent).getVisibility());
    }
}
