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
import sk.alsato.tanzanit.SyncedData;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.prefs.AppPrefs;
import stubserver.StubServer;

/**
 * Orders as the program runs them on the synced data: user 10 signed in, register 100 buying from
 * distributor 102 (code 1, stock 1), products 300-302 in that stock, register 100's orders 900
 * (final, its ride 920 not yet delivered in full) and 901 (sent), campaigns 700 (levels) and 701.
 */
public abstract class OrdersTestBase {
    public static final int REGISTER = 100;
    public static final int DISTRIBUTOR_CODE = 1;
    public static final int PRODUCT = 300;

    @Before
    public void signIn() throws Exception {
        // The screens load in AsyncTasks; they run in place so a test sees their results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SyncedData.restore();
        AppPrefs.reloadModules();
    }

    /** An order of register 100 made on this device and not sent yet (local id below 0). */
    public static void order(int id, String number, int date, double productAmount, double amount, int state) {
        String day = String.valueOf(date);
        sql("INSERT INTO ord_Order (OrderId, NumberOrder, UserId, OrderDate, OrderDateNUM, ProductAmount, Amount, State, DistributorId, DistributorCodeId, MultiorderId, TypeId, CurrencyId, MasterId) VALUES (?, ?, 10, ?, ?, ?, ?, ?, 102, 1, ?, 1, 1, 0)",
                id, number, day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6) + "T00:00:00", date, productAmount, amount, state, id);
        sql("INSERT INTO ord_Register (OrderId, RegisterId) VALUES (?, 100)", id);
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

    /** Starts the stub server the synced app is registered with. */
    public static void serve() throws Exception {
        StubServer.start(SyncedData.PORT);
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
