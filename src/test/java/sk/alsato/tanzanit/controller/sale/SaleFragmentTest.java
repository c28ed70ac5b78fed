package sk.alsato.tanzanit.controller.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.sidebar.SidebarController;
import sk.alsato.tanzanit.model.summary.Summary;
import sk.alsato.tanzanit.prefs.AppPrefs;

/** Sales (drawer 1005) on rows put in sale_RegisterSale: sums, the sale-type switch (sidebar 14) and the month picker. */
@RunWith(RobolectricTestRunner.class)
public class SaleFragmentTest {
    private MainActivity main;
    private SaleFragment sale;

    @Before
    public void setUp() {
        TanzanitDatabase.instance = null;
        TanzanitDatabase db = TanzanitDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.execute("INSERT INTO reg_Register (RegisterId, Name, State) VALUES (1, 'Alfa', 0), (2, 'Beta', 0)", null);
        db.execute("INSERT INTO reg_Address (AddressId, Street, DistrictId, State) VALUES (1, 'Main 1', 1, 0), (2, 'Main 2', 1, 0)", null);
        db.execute("INSERT INTO reg_RegisterAddress (RegisterId, AddressId, TypeId) VALUES (1, 1, 1), (2, 2, 1)", null);
        db.execute("INSERT INTO pr_Product (ProductId, Name, State) VALUES (10, 'Pill', 0)", null);
        db.execute("INSERT INTO cpr_BrandProduct (BrandId, ProductId) VALUES (5, 10)", null);
        db.execute("INSERT INTO sale_RegisterSale (RegisterId, ProductId, Month, Quantity, Amount) VALUES "
                + "(1, 10, 202603, 2, 10.5), (1, 10, 202602, 1, 4), (2, 10, 202603, 3, 6), (2, 10, 202601, 7, 70)", null);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppPrefs.userId = 1;
        AppPrefs.setSalePeriod(2);
        sale = openSales();
    }

    /** Drawer item 1005, as a tap on it queues it and the closing drawer opens it. */
    private SaleFragment openSales() {
        Summary item = new Summary();
        item.itemId = 1005;
        SidebarController.instance.onMenuItemSelected(item, 0);
        SidebarController.instance.openPendingScreen();
        shadowOf(Looper.getMainLooper()).idle();
        return (SaleFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String text(LinearLayout footer, int i) {
        return ((TextView) footer.getChildAt(i)).getText().toString();
    }

    @Test
    public void regionSalesFooterSumsTheRowsOfTheTwoLatestMonths() throws Exception {
        sale.resetFilter();
        LinearLayout footer = main.findViewById(R.id.sale1_scrollFooterPanel);
        for (int i = 0; i < 100 && footer.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // 202603: 2 + 3 pieces, 10.5 + 6; 202602: 1 piece, 4; 202601 is outside the period
        assertEquals(6, footer.getChildCount());
        assertEquals(TextUtil.formatNumber(5, 0), text(footer, 0));
        assertEquals(TextUtil.formatNumberWithUnit(16.5, 2, ""), text(footer, 1));
        assertEquals(TextUtil.formatNumber(1, 0), text(footer, 2));
        assertEquals(TextUtil.formatNumberWithUnit(4, 2, ""), text(footer, 3));
        assertEquals(TextUtil.formatNumber(6, 0), text(footer, 4));
        assertEquals(TextUtil.formatNumberWithUnit(20.5, 2, ""), text(footer, 5));
    }

    private RecyclerView sidebarList() {
        RecyclerView list = main.findViewById(R.id.tvData);
        ((ItemAdapter) list.getAdapter()).throttleClicks = true;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @Test
    public void saleTypesFromTheSidebarOpenTheirScreens() {
        Class<?>[] screens = {SaleListFragment.class, SaleReportFragment.class, SaleFragment2.class, SaleFragment3.class, SaleFragment4.class};
        for (int type = 2; type <= 6; type++) {
            openSales().openSaleTypeFilter();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = sidebarList();
            assertEquals(6, list.getAdapter().getItemCount());
            list.findViewHolderForAdapterPosition(type - 1).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[type - 2], main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        }
    }

    @Test
    public void monthPickerOffersOnlyTheMonthsOfTheSalePeriod() {
        sale.openMonthFilter();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = sidebarList();
        // the "all months" row, then 2026/03 and 2026/02; 2026/01 is older than the period of 2
        assertEquals(3, list.getAdapter().getItemCount());
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            names.append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.lbName)).getText()).append('|');
        }
        assertTrue(names.toString(), names.toString().contains("2026/03|") && names.toString().contains("2026/02|"));
    }
}
