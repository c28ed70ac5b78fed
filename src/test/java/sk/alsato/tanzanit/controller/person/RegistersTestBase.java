/*
 * Static helpers shared by the register, person and plan tests. They restore the synced data
 * before each test and reach the app's own SQLite database for raw statements and single-value
 * queries. They open screens either as a MainActivity drawer section or as a PageActivity page.
 * They drive the UI synchronously by idling the paused main looper, pressing dialog buttons,
 * waiting for sidebar loads and searching view trees for text. Helpers that act on the UI end with
 * idle(), so work they post has run before the caller asserts.
 */
package sk.alsato.tanzanit.controller.person;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.SyncedData;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.summary.Summary;

/**
 * Registers, persons and profiles as the program runs them, on the synced state (SyncedData):
 * registers 100-102 with their addresses, specs and persons 200-202, screens opened from the
 * drawer or as PageActivity pages.
 */
public abstract class RegistersTestBase {

    /**
     * Runs before each test of every subclass, so each test starts from the restored synced state.
     */
    @Before
    public void signIn() throws Exception {
        SyncedData.restore();
    }

    /**
     * Returns the database the app itself gets from TanzanitDatabase.getInstance, so queries here
     * read what the screens wrote.
     */
    static SQLiteDatabase db() {
        return TanzanitDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
    }

    static void sql(String sql, Object... args) {
        db().execSQL(sql, args);
    }

    /**
     * Advances the paused main looper's clock by 600 ms and runs everything due by then, including
     * work posted with delays up to that long.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * rawQuery takes only String selection arguments, so each argument is turned to text with
     * String.valueOf; for example the int 100 becomes "100".
     */
    static String string(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            a[i] = String.valueOf(args[i]);
        }
        // Returns column 0 of the first row, or null when the query yields no rows;
        // try-with-resources closes the cursor in both cases.
        try (Cursor c = db().rawQuery(sql, a)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * No row, or an SQL NULL that getString returns as null, gives 0; otherwise the text must be
     * an integer, for example "1" from COUNT(*), or parseInt throws NumberFormatException.
     */
    static int count(String sql, Object... args) {
        String s = string(sql, args);
        return s == null ? 0 : Integer.parseInt(s);
    }

    /** MainActivity with the drawer section opened, as a tap on its row does. */
    static MainActivity openSection(int itemId) {
        // setup() takes the activity through create, start and resume before the drawer is used.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ListView list = activity.findViewById(R.id.left_drawer);
        ListAdapter adapter = list.getAdapter();
        // Every drawer entry with the given itemId is clicked; when none matches, the activity is
        // returned showing its default screen.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Summary) adapter.getItem(i)).itemId == itemId) {
                drawer.openDrawer(GravityCompat.START, false);
                idle();
                // Clicks the row with the view from getView and position and id both i; the drawer
                // is opened and closed with animation off (false), so a short idle suffices.
                list.performItemClick(adapter.getView(i, null, list), i, i);
                drawer.closeDrawer(GravityCompat.START, false);
                idle();
            }
        }
        return activity;
    }

    static PageActivity openPage(int pageKey, Bundle extras) {
        return startPage(pageKey, extras).get();
    }

    /** The page's controller, for tests that pause and resume it. */
    static ActivityController<PageActivity> startPage(int pageKey, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
        intent.putExtra(PageActivity.PAGE_KEY, pageKey);
        // putExtras copies the caller's keys after PAGE_KEY is set, so an extras bundle holding
        // the same key would replace it.
        intent.putExtras(extras);
        // setup() resumes the page, and the idle after it runs what the page posted on start.
        ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class, intent).setup();
        idle();
        return controller;
    }

    static BaseFragment top(androidx.appcompat.app.AppCompatActivity activity) {
        return FragmentNavigator.getTopController(activity);
    }

    static Payload payload(int type, Object value) {
        Payload p = new Payload();
        p.type = type;
        p.value = value;
        return p;
    }

    /** Presses the positive (or only) button of the dialog on top. */
    static void answerDialog() {
        // A dialog must be showing and must be an AlertDialog of the androidx or the framework
        // kind; the positive button is tried first, then the neutral one.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        int[] order = { android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEUTRAL };
        for (int which : order) {
            android.widget.Button b = d instanceof androidx.appcompat.app.AlertDialog
                    ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                    : ((android.app.AlertDialog) d).getButton(which);
            // Only a button that exists and is visible is pressed, and the loop stops at the first
            // one; if neither qualifies, nothing is clicked.
            if (b != null && b.getVisibility() == View.VISIBLE) {
                b.performClick();
                break;
            }
        }
        idle();
    }

    /** The right sidebar's list of the activity, laid out and clickable at once, after its background load. */
    static RecyclerView sidebarList(androidx.appcompat.app.AppCompatActivity activity) throws InterruptedException {
        // The indicator is read from the right sidebar, so the wait below ends when the sidebar's
        // own load has hidden it.
        View right = activity.findViewById(R.id.right_sidebar);
        View indicator = right.findViewById(R.id.fragment_right_ActivityIndicator);
        idle();
        // At most 200 rounds of 20 ms real time, idling between them so the result posted from the
        // background load can hide the indicator; on timeout the list is returned anyway.
        for (int i = 0; i < 200 && indicator.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            idle();
        }
        // The adapter's clickThrottleDisabled flag is set on the list before layout, so the caller
        // can click rows at once.
        RecyclerView list = right.findViewById(R.id.tvData);
        ((ItemAdapter) list.getAdapter()).clickThrottleDisabled = true;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2400);
        return list;
    }

    /** How many TextViews under the view show exactly s. */
    static int countShown(View view, String s) {
        // Counts the view itself and every descendant whose text equals s exactly, hidden views
        // included; two rows each showing "5" give 2.
        int n = view instanceof TextView && s.contentEquals(((TextView) view).getText()) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += countShown(((ViewGroup) view).getChildAt(i), s);
            }
        }
        return n;
    }

    /** True when some TextView under the view shows text containing s. */
    static boolean shows(View view, String s) {
        // Matches by substring, and the first matching TextView decides its own subtree by its own
        // visibility only; sibling views are still searched by the parent loop.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(s)) {
            return view.getVisibility() == View.VISIBLE;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), s)) {
                    return true;
                }
            }
        }
        return false;
    }
}
