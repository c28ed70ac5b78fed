/*
 * Helpers shared by the calendar tests. They restore the synced data before each test, read and
 * write the application's one SQLite database, and drive MainActivity and PageActivity through
 * Robolectric by tapping views found by id or by text, stepping the paused main looper after each
 * action. A test normally starts with openCalendar and then uses plan, pickRegisters or pickRow
 * once the sidebar has loaded. When a tap starts a page, openStartedPage opens it. Dialog state
 * comes from Robolectric's shown-dialog list, which isLoading, answerDialog and alertShown all
 * read.
 */
package sk.alsato.tanzanit.controller.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.SyncedData;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.model.summary.Summary;
import sk.alsato.tanzanit.ui.calendar.CalendarEventView;
import sk.alsato.tanzanit.util.DateUtils;

/**
 * The calendar as the program runs it: the synced user (SyncedData: user 10, calendar settings
 * 7:00 for twelve hours, event types, registers, persons, events and routes from the server), the
 * week opened from the drawer (1001) and the pages in PageActivity.
 */
public abstract class CalendarTestBase {

    @Before
    public void signIn() throws Exception {
        // Runs before every test, so each test starts from the same synced database, whatever
        // earlier tests changed.
        SyncedData.restore();
    }

    static SQLiteDatabase db() {
        // The screens use this same instance, so rows written here are what they load, and their
        // writes are what count and string read.
        return TanzanitDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
    }

    static void idle() {
        // Advances the paused main looper clock by 600 ms, running every message posted or due
        // within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Idles until the condition holds; loads run on background tasks. */
    static void waitFor(BooleanSupplier condition) {
        // At most 300 rounds, each a real 10 ms sleep so background loads can progress, followed
        // by an idle. A condition that never holds does not fail here; the caller's next assertion
        // reports it.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown unchecked so callers need not declare the interruption.
                throw new RuntimeException(e);
            }
            idle();
        }
        // The closing idle runs whatever was posted in the round that made the condition true.
        idle();
    }

    /** Monday of this week at the given time. */
    static Date monday(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtils.truncateToDay(new Date()));
        // With Monday as the first day, setting DAY_OF_WEEK stays inside the Monday-to-Sunday
        // week, so a Sunday gives the Monday six days earlier, not the next one.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTime();
    }

    static String ts(Date d) {
        // Formats in the default time zone without seconds, the form the tests compare with
        // TimeFrom, both exactly and through LIKE.
        return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(d);
    }

    /** Puts a synced event on the given time, so the five-day week shows it whatever today is. */
    static void moveEvent(int id, Date from, int minutes) {
        Date to = DateUtils.addMinutes(from, minutes);
        // The text and numeric time columns are both written from the same dates, so queries on
        // either agree. For example, 60 minutes from 9:00 gives a TimeTo of 10:00.
        db().execSQL("UPDATE cal_Event SET TimeFrom = ?, TimeFromNUM = ?, TimeTo = ?, TimeToNUM = ? WHERE EventId = ?",
                new Object[] { ts(from), d.a.a.util.TextUtil.toDateKey(from), ts(to), d.a.a.util.TextUtil.toDateKey(to), id });
    }

    /** Taps the empty cell (day 0 = Monday, row 0 = the first half hour) and picks registers in the sidebar. */
    static void plan(MainActivity activity, int day, int row, String... names) {
        // Rows are half hours from the 7:00 start: day 2, row 4 is Wednesday 9:00, and row 23 is
        // 18:30.
        cell(activity, day, row).performClick();
        idle();
        pickRegisters(activity, names);
    }

    /** Turns on multi-select in the sidebar's register list, ticks the rows of these names and applies them. */
    static void pickRegisters(Activity activity, String... names) {
        View right = sidebar(activity).getView();
        // The hidden activity indicator marks the register list as loaded; tapping before that
        // would find no rows.
        waitFor(() -> right.findViewById(R.id.fragment_right_ActivityIndicator).getVisibility() == View.GONE);
        right.findViewById(R.id.btnRegMultiselect1).performClick();
        idle();
        RecyclerView list = right.findViewById(R.id.tvData);
        for (String name : names) {
            // The list is laid out again before each search at a fixed 480 by 1600 px, so its
            // child rows exist. Only rows fitting in that height can be found.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            View row = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.right_register_cell_lbName);
                // The loop does not stop at a match, so with duplicate names the last laid-out row
                // is ticked.
                if (label != null && label.getText().toString().equals(name)) {
                    row = list.getChildAt(i);
                }
            }
            if (row == null) {
                throw new AssertionError("no register " + name + " in the sidebar (" + list.getAdapter().getItemCount() + " rows)");
            }
            // Consecutive row taps would otherwise fall inside the double-tap guard.
            pauseBeforeSecondTap();
            row.performClick();
            idle();
        }
        // The second multi-select button applies the ticked rows.
        right.findViewById(R.id.btnRegMultiselect2).performClick();
        idle();
    }

    /** Taps the row of the sidebar's list that shows this text (a single pick). */
    static void pickRow(Activity activity, String text) {
        View right = sidebar(activity).getView();
        waitFor(() -> right.findViewById(R.id.fragment_right_ActivityIndicator).getVisibility() == View.GONE);
        RecyclerView list = right.findViewById(R.id.tvData);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches text anywhere inside a row, and the first matching row is tapped. The texts
            // of rows passed over are kept only for the failure message.
            if (findText(list.getChildAt(i), text) != null) {
                pauseBeforeSecondTap();
                list.getChildAt(i).performClick();
                idle();
                return;
            }
            collectTexts(list.getChildAt(i), shown);
        }
        throw new AssertionError("no row " + text + " in the sidebar: " + shown);
    }

    private static void collectTexts(View view, List<String> texts) {
        // Depth-first, in child order; only TextView leaves add text.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static int count(String sql, Object... args) {
        // rawQuery binds strings only, so each argument goes through String.valueOf, and an int id
        // 700 becomes "700".
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            a[i] = String.valueOf(args[i]);
        }
        try (Cursor c = db().rawQuery(sql, a)) {
            // Returns 0 when no row matches, which callers also read as "not found" for ids and
            // states. The cursor closes through try-with-resources.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    static String string(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            a[i] = String.valueOf(args[i]);
        }
        try (Cursor c = db().rawQuery(sql, a)) {
            // Returns null when no row matches.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** MainActivity with the calendar opened from the drawer, its week loaded. */
    static MainActivity openCalendar() {
        // setup takes the activity through its start-up lifecycle before the drawer is searched.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ListView list = activity.findViewById(R.id.left_drawer);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Item 1001 is the calendar entry. The drawer opens and closes without animation, and
            // the idles let the screen switch that follows the close run. The loop goes on after a
            // match.
            if (((Summary) adapter.getItem(i)).itemId == 1001) {
                drawer.openDrawer(GravityCompat.START, false);
                idle();
                list.performItemClick(adapter.getView(i, null, list), i, i);
                // the screen opens when the drawer has closed; the close animation is not drawn here
                drawer.closeDrawer(GravityCompat.START, false);
                idle();
            }
        }
        // The calendar fragment must be on top with its scroll view inflated before the week load
        // is waited for. If item 1001 is absent, both waits run out and the activity is returned
        // as it is.
        waitFor(() -> FragmentNavigator.getTopController(activity) instanceof CalendarFragment
                && activity.findViewById(R.id.calendar_vScroll) != null);
        waitFor(() -> false == isLoading(activity));
        return activity;
    }

    static boolean isLoading(Activity activity) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Any showing dialog other than an AppCompat alert counts as a load in progress, so an
            // alert waiting for an answer does not hold up waitFor.
            if (!(d instanceof androidx.appcompat.app.AlertDialog) && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    static CalendarFragment calendar(MainActivity activity) {
        // Casts the top controller, so it throws if another screen is on top.
        return (CalendarFragment) FragmentNavigator.getTopController(activity);
    }

    static RightFragment sidebar(Activity activity) {
        Fragment f = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.right_sidebar);
        return (RightFragment) f;
    }

    /** The caption the week box of an event shows. */
    static String caption(Activity activity, int eventId) {
        // Throws when the week shows no box for that event id, because eventView then returns
        // null.
        return ((TextView) eventView(activity.findViewById(R.id.calendar_vWeekDays), eventId).findViewById(R.id.call_event1_lbName)).getText().toString();
    }

    static CalendarEventView eventView(View view, int eventId) {
        // Depth-first; returns the first box whose event id matches, or null.
        if (view instanceof CalendarEventView && ((CalendarEventView) view).event.id == eventId) {
            return (CalendarEventView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarEventView found = eventView(((ViewGroup) view).getChildAt(i), eventId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Names of the events the week shows. */
    static List<String> shownEvents(Activity activity) {
        List<String> names = new ArrayList<>();
        collect(activity.findViewById(R.id.calendar_vWeekDays), names);
        return names;
    }

    private static void collect(View view, List<String> names) {
        // Does not descend into event boxes. Names come in view-tree order, so a day's events
        // follow their columns.
        if (view instanceof CalendarEventView) {
            names.add(((CalendarEventView) view).event.name);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    /** The empty half-hour cell of a day column (0 = Monday) and row (0 = the first half hour). */
    /** The name lines a list shows, laid out. */
    static List<String> names(RecyclerView list) {
        // Laid out at 800 by 4000 px, so more rows are bound than in the sidebar helpers; only
        // rows that have an lbName label are listed.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.lbName);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    static View cell(Activity activity, int day, int row) {
        ViewGroup days = activity.findViewById(R.id.calendar_vWeekDays);
        // Each day child holds its half-hour column as child 0, and row + 1 skips the column's
        // first child: row 4 is child 5.
        ViewGroup column = (ViewGroup) ((ViewGroup) days.getChildAt(day)).getChildAt(0);
        return column.getChildAt(row + 1);
    }

    /** The header of a day column; a tap opens the day menu. */
    static View dayHeader(Activity activity, int day) {
        ViewGroup titles = activity.findViewById(R.id.calendar_vWeekTitleDays);
        // Day 0 is Monday, as in cell.
        return titles.getChildAt(day);
    }

    /** Lets the 500 ms guard against double taps pass before the same button is tapped again. */
    static void pauseBeforeSecondTap() {
        try {
            // Real time, not looper time, because the guard is passed by waiting 550 ms against
            // its 500 ms.
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
    }

    /** Taps the button with this text anywhere in the activity (dialogs and popups included). */
    static void tapText(Activity activity, String text) {
        // Searches the activity window's view tree and taps the first enabled view whose text
        // matches.
        View button = findText(activity.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
        idle();
    }

    static View findText(View view, String text) {
        // contentEquals compares only the characters, so styled text still matches. Buttons match
        // as TextViews, and disabled views are skipped.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isEnabled()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the page the activity asked for, as the system would. */
    static PageActivity openStartedPage(Activity from) {
        // Takes the intent the tap queued, which removes it from the queue, and builds a
        // PageActivity from it the way the system would.
        Intent intent = shadowOf(from).getNextStartedActivity();
        PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        idle();
        return page;
    }

    /** The dialog or popup shown last over the screen. */
    static Fragment topDialog(androidx.fragment.app.FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment the support manager lists; it throws when there are none.
        return fragments.get(fragments.size() - 1);
    }

    static PageActivity openPage(int pageKey, int eventId, int typeId) {
        // Opens a page directly by its key, with the event and type ids as extras, without going
        // through the calendar.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
        intent.putExtra(PageActivity.PAGE_KEY, pageKey);
        intent.putExtra("EVENT_ID", eventId);
        intent.putExtra("TYPE_ID", typeId);
        PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        idle();
        return page;
    }
    /** Presses a button of the last alert shown (yes/OK, or no). */
    static void answerDialog(boolean yes) {
        androidx.appcompat.app.AlertDialog alert = null;
        // The last showing alert in shown order is answered.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()) {
                alert = (androidx.appcompat.app.AlertDialog) d;
            }
        }
        if (alert == null) {
            throw new AssertionError("no alert shown");
        }
        android.widget.Button b = alert.getButton(yes ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEGATIVE);
        // Falls back to the neutral button when the asked-for button is absent or hidden, so an
        // alert with a single neutral button can still be answered.
        if (b == null || b.getVisibility() != View.VISIBLE) {
            b = alert.getButton(android.content.DialogInterface.BUTTON_NEUTRAL);
        }
        b.performClick();
        idle();
    }

    /** True while an alert waits for an answer. */
    static boolean alertShown() {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    static sk.alsato.tanzanit.model.Payload payload(int type, Object value) {
        // Builds the sidebar message that CalendarFragment.onPayloadAdded receives, as the week
        // test does by hand for kind 2.
        sk.alsato.tanzanit.model.Payload p = new sk.alsato.tanzanit.model.Payload();
        p.type = type;
        p.value = value;
        return p;
    }
}
