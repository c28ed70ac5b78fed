package sk.alsato.tanzanit.controller.call;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import sk.alsato.tanzanit.SyncedData;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.sync.SyncFragment;
import stubserver.StubServer;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.model.Payload;

/**
 * The user after registering and one full sync (SyncedData); today's visit, event 700 on register
 * 100, opened as the calendar opens a call (PRM_EVENT_ID, request 30006).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CallTestBase {
    static final int VISIT = 700;

    @Before
    public void signIn() throws Exception {
        SyncedData.restore();
    }

    static SQLiteDatabase db() {
        return TanzanitDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The call with its type picked, so that it may be saved. */
    ActivityController<CallGeneralActivity> open() {
        return open(VISIT);
    }

    ActivityController<CallGeneralActivity> open(int eventId) {
        ActivityController<CallGeneralActivity> controller = openBare(eventId);
        click(controller.get(), R.id.call_general_btnType);
        pick(controller.get(), "N\u00e1v\u0161teva");
        return controller;
    }

    ActivityController<CallGeneralActivity> openBare() {
        return openBare(VISIT);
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
        clickable(v).performClick();
        idle();
    }

    /** The view itself, or for a field box the inner button that takes its taps. */
    static View clickable(View v) {
        if (v.hasOnClickListeners() || !(v instanceof ViewGroup)) return v;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View c = clickable(((ViewGroup) v).getChildAt(i));
            if (c.hasOnClickListeners()) return c;
        }
        return v;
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

    /** Taps the right sidebar's row that shows this text, as the user picks it. */
    static void pick(CallGeneralActivity activity, String text) {
        RecyclerView list = layout(activity.getSupportFragmentManager().findFragmentById(R.id.right_sidebar).getView().findViewById(R.id.tvData));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                pause(); // the list takes one tap in 500 ms
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("the sidebar lists no " + text);
    }

    /** Lays out a list so that its rows are bound, as on a screen. */
    static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    static void pause() {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sidebar's button that hands the rows ticked in a multi-select list. */
    static void apply(CallGeneralActivity activity) {
        activity.getSupportFragmentManager().findFragmentById(R.id.right_sidebar).getView().findViewById(R.id.btnDataMultiselect2).performClick();
        idle();
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Call bar Orders → new order with one product picked; the order is left on top. */
    static sk.alsato.tanzanit.controller.order.OrderFragment newOrder(CallGeneralActivity activity) {
        click(activity, R.id.btnOrder);
        pause(); // the list sorts the call's orders off the main thread: done before they are edited
        idle();
        click(activity, R.id.orders_btnAdd);
        sk.alsato.tanzanit.controller.order.OrderFragment order = (sk.alsato.tanzanit.controller.order.OrderFragment) top(activity);
        order.openProducts();
        idle();
        click(activity, R.id.order_products_btnAdd);
        pick(activity, "Dolorin 500 mg 20 tbl");
        apply(activity);
        activity.onBackPressed();
        idle();
        return order;
    }

    /** Drawer → Sync → menu sync → Yes against the stub server, until the run's last dialog. */
    static void syncNow() throws Exception {
        StubServer.start(SyncedData.PORT);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            FragmentNavigator.showFragment(main, new SyncFragment(), null);
            idle();
            main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_sync));
            idle();
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            String finish = main.getString(R.string.Sync_MessageFinish);
            for (int i = 0; i < 6000 && !finish.equals(dialogMessage()); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (!finish.equals(dialogMessage())) throw new AssertionError("sync ended with " + dialogMessage());
        } finally {
            StubServer.stop();
        }
    }

    static String dialogMessage() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        View v = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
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
