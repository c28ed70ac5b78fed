package sk.alsato.tanzanit.controller.call;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.prefs.AppPrefs;

/** Signed-in user with the call modules, a visit event 5 on register 7, opened as the calendar opens a call (30006). */
@RunWith(RobolectricTestRunner.class)
public abstract class CallTestBase {

    @Before
    public void signIn() {
        TanzanitDatabase.instance = null;
        AppPrefs.init(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO usr_User (UserId, ClientId, FirstName, LastName, Username, Password) VALUES (1, 1, 'Jana', 'Novak', 'jana', '')");
        for (int m : new int[] { 1, 5, 6, 7, 8, 9, 11, 16 }) {
            db.execSQL("INSERT INTO cl_AppModul (CodeId, Name) VALUES (?, ?)", new Object[] { m, "M" + m });
            db.execSQL("INSERT INTO usr_RoleModul (ModulId, ReadOnly, RoleId) VALUES (?, 0, 1)", new Object[] { m });
        }
        AppPrefs.setAppUserId(1);
        AppPrefs.setUserId(1);
        AppPrefs.resetOrderFlags();
        db.execSQL("INSERT INTO cl_EventType (CodeId, Name) VALUES (1, 'Visit')");
        String today = java.time.LocalDate.now().toString();
        db.execSQL("INSERT INTO cl_CallType (CodeId, Name) VALUES (2, 'Visit')");
        db.execSQL("INSERT INTO cal_Event (EventId, Name, TypeId, UserId, State, StateUser, TimeFrom, TimeTo) VALUES (5, 'Lekaren Centrum', 1, 1, 0, 0, ?, ?)",
                new Object[] { today + "T09:00", today + "T09:30" });
        db.execSQL("INSERT INTO reg_Register (RegisterId, Name) VALUES (7, 'Lekaren Centrum')");
        db.execSQL("INSERT INTO cal_EventRegister (EventId, RegisterId) VALUES (5, 7)");
    }

    static SQLiteDatabase db() {
        return TanzanitDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The call with its type picked, so that it may be saved. */
    ActivityController<CallGeneralActivity> open() {
        return open(5);
    }

    ActivityController<CallGeneralActivity> open(int eventId) {
        ActivityController<CallGeneralActivity> controller = openBare(eventId);
        Classifier type = new Classifier();
        type.id = 2;
        type.name = "Visit";
        ((CallGeneralFragment) top(controller.get())).onPayloadAdded(null, payload(1, type));
        return controller;
    }

    ActivityController<CallGeneralActivity> openBare() {
        return openBare(5);
    }

    ActivityController<CallGeneralActivity> openBare(int eventId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallGeneralActivity.class);
        intent.putExtra("PRM_EVENT_ID", eventId);
        ActivityController<CallGeneralActivity> controller = Robolectric.buildActivity(CallGeneralActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Clicks a view of the top fragment (or of the activity) and lets the de-bounce and tasks pass. */
    static void click(CallGeneralActivity activity, int id) {
        View v = top(activity).getView().findViewById(id);
        if (v == null) v = activity.findViewById(id);
        v.performClick();
        idle();
    }

    /** Back through the open sections until the call closes (and is saved). */
    static void leave(CallGeneralActivity activity) {
        for (int i = 0; i < 5 && !activity.isFinishing(); i++) {
            activity.onBackPressed();
            idle();
        }
    }

    /** The call bar's More popup: 0 samples, 1 stock, 2 profile. */
    static void more(CallGeneralActivity activity, int choice) {
        click(activity, R.id.btnMore);
        activity.getSupportFragmentManager().findFragmentByTag("DIALOG")
                .getView().findViewWithTag(choice).performClick();
        idle();
    }

    /** Call bar Orders → new order with one product picked; the order is left on top. */
    static sk.alsato.tanzanit.controller.order.OrderFragment newOrder(CallGeneralActivity activity) {
        click(activity, R.id.btnOrder);
        click(activity, R.id.orders_btnAdd);
        sk.alsato.tanzanit.controller.order.OrderFragment order = (sk.alsato.tanzanit.controller.order.OrderFragment) top(activity);
        order.openProducts();
        idle();
        sk.alsato.tanzanit.f.records.Person product = new sk.alsato.tanzanit.f.records.Person();
        product.id = 100;
        product.name = "Aspirin";
        ((sk.alsato.tanzanit.controller.order.OrderProductsFragment) top(activity)).onPayloadAdded(null, payload(6, product));
        activity.onBackPressed();
        idle();
        return order;
    }

    static BaseFragment top(CallGeneralActivity activity) {
        return FragmentNavigator.getTopController(activity);
    }

    static Payload payload(int type, Object value) {
        Payload p = new Payload();
        p.type = type;
        p.value = value;
        return p;
    }

    static int count(String sql) {
        try (Cursor c = db().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
