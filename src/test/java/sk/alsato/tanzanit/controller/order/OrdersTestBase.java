package sk.alsato.tanzanit.controller.order;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.command.json.UserAppDao;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.dao2.ClientRegisterDao;
import sk.alsato.tanzanit.model6.Contract;
import sk.alsato.tanzanit.prefs.AppPrefs;
import stubserver.StubServer;

/**
 * Orders as the program runs them: user 1 signed in with the orders module (12), register 7 buying
 * from distributor 8 (code 30, stock 40), product 100 in that stock, two orders of register 7.
 */
public abstract class OrdersTestBase {

    @Before
    public void signIn() {
        // The screens load in AsyncTasks; they run in place so a test sees their results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TanzanitDatabase.instance = null;
        AppPrefs.init(RuntimeEnvironment.getApplication());
        for (String t : new String[] { "usr_User", "usr_RoleModul", "cl_AppModul", "ord_Order", "ord_Register", "ord_Product",
                "ord_Campaign", "ord_Ride", "ord_RideProduct", "ord_OrderPerson", "reg_Register", "cl_RegisterType", "reg_DistributorCode",
                "reg_Stock", "pr_Product", "creg_StockProduct", "cl_OrderType", "cl_Currency" }) {
            sql("DELETE FROM " + t);
        }
        sql("INSERT INTO usr_User (UserId, ClientId, FirstName, LastName, Username, Password) VALUES (1, 1, 'Jana', 'Novak', 'jana', '')");
        sql("INSERT INTO cl_AppModul (CodeId, Name) VALUES (12, 'Orders')");
        sql("INSERT INTO usr_RoleModul (ModulId, ReadOnly, RoleId) VALUES (12, 0, 1)");
        AppPrefs.setAppUserId(1);
        AppPrefs.setUserId(1);
        AppPrefs.resetOrderFlags();

        sql("INSERT INTO cl_RegisterType (CodeId, Name) VALUES (1, 'Pharmacy')");
        sql("INSERT INTO cl_RegisterType (CodeId, Name) VALUES (2, 'Distributor')");
        sql("INSERT INTO reg_Register (RegisterId, TypeId, Name, NameASCII, State) VALUES (7, 1, 'Lekaren Slnko', 'lekaren slnko', 0)");
        sql("INSERT INTO reg_Register (RegisterId, TypeId, Name, NameASCII, State) VALUES (8, 2, 'Distri', 'distri', 0)");
        sql("INSERT INTO reg_Stock (StockId, Name, NameASCII, RegisterId) VALUES (40, 'Sklad', 'sklad', 8)");
        sql("INSERT INTO reg_DistributorCode (DistributorCodeId, DistributorId, RegisterId, StockId, CodeShow, State) VALUES (30, 8, 7, 40, 'K-30', 0)");
        sql("INSERT INTO pr_Product (ProductId, Name, NameASCII, State) VALUES (100, 'Aspirin', 'aspirin', 0)");
        sql("INSERT INTO creg_StockProduct (ProductId, StockId, Quantity) VALUES (100, 40, 25)");

        sql("INSERT INTO cl_OrderType (CodeId, Name) VALUES (1, 'Standard')");
        sql("INSERT INTO cl_Currency (CodeId, Code, Name) VALUES (1, 'EUR', 'Euro')");
        order(-1, "A1", 20240105, 100, 80, 0);
        order(-2, "B2", 20240110, 50, 40, 0);
    }

    public static void order(int id, String number, int date, double productAmount, double amount, int state) {
        String day = String.valueOf(date);
        sql("INSERT INTO ord_Order (OrderId, NumberOrder, UserId, OrderDate, OrderDateNUM, ProductAmount, Amount, State, DistributorId, DistributorCodeId, MultiorderId, TypeId, CurrencyId, MasterId) VALUES (?, ?, 1, ?, ?, ?, ?, ?, 8, 30, ?, 1, 1, 0)",
                id, number, day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6) + "T00:00:00", date, productAmount, amount, state, id);
        sql("INSERT INTO ord_Register (OrderId, RegisterId) VALUES (?, 7)", id);
    }

    public static SQLiteDatabase db() {
        return TanzanitDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
    }

    public static void sql(String sql, Object... args) {
        db().execSQL(sql, args);
    }

    public static int count(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            a[i] = String.valueOf(args[i]);
        }
        try (Cursor c = db().rawQuery(sql, a)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    public static PageActivity openPage(int pageKey, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
        intent.putExtra(PageActivity.PAGE_KEY, pageKey);
        intent.putExtras(extras);
        PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        idle();
        return page;
    }

    /** Starts the stubs/ server on the port and signs the app in there as user 10, whom the server knows. */
    public static void serve(int port) throws Exception {
        StubServer.start(port);
        Contract app = new Contract();
        app.sequence = 1;
        app.term = 10;
        app.number = "A7K2-93QX";
        new UserAppDao().insert(app);
        sk.alsato.tanzanit.records.Order tariff = new sk.alsato.tanzanit.records.Order();
        tariff.kind = 1;
        tariff.count = 100;
        tariff.title = StubServer.baseUrl();
        new ClientRegisterDao().insertRecord(tariff);
        sql("UPDATE reg_Client SET LanguageId = 1");
        sql("UPDATE usr_User SET UserId = 10");
        sql("UPDATE ord_Order SET UserId = 10");
        AppPrefs.setUserId(10);
    }

    /** Builds the page the given activity started for a result, as the system would. */
    public static PageActivity startedPage(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        idle();
        return page;
    }

    /** Lays the list out and counts the rows whose checkbox of the given id is checked. */
    public static int checkedRows(androidx.recyclerview.widget.RecyclerView list, int boxId) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.CheckBox box = list.getChildAt(i).findViewById(boxId);
            if (box != null && box.isChecked()) n++;
        }
        return n;
    }

    /** Presses the positive (or only) button of the dialog on top. */
    public static void answerDialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        int[] order = { android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEUTRAL };
        for (int which : order) {
            android.widget.Button b = d instanceof androidx.appcompat.app.AlertDialog
                    ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                    : ((android.app.AlertDialog) d).getButton(which);
            if (b != null && b.getVisibility() == android.view.View.VISIBLE) {
                b.performClick();
                break;
            }
        }
        idle();
    }

    public static sk.alsato.tanzanit.model.Payload payload(int type, Object value) {
        sk.alsato.tanzanit.model.Payload p = new sk.alsato.tanzanit.model.Payload();
        p.type = type;
        p.value = value;
        return p;
    }

    public static BaseFragment top(androidx.appcompat.app.AppCompatActivity activity) {
        return FragmentNavigator.getTopController(activity);
    }
}
