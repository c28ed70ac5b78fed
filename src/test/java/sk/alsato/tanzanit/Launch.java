/*
 * Runs MainActivity under Robolectric against a stub server and prints the activity's title, its
 * visible texts and the drawer item titles. It then does the same for a PageActivity when
 * MainActivity started one. Nothing is asserted, so the test fails only if something throws.
 */
package sk.alsato.tanzanit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.model.summary.Summary;
import stubserver.StubServer;

/**
 * Starts the stub server and the app as a phone would (MainActivity under Robolectric) and prints
 * what the user sees: the title, the drawer menu and the visible texts; when the app is not
 * registered yet, also the registration page MainActivity opens. Run with
 * mvn test -Dtest=Launch (or this class's main on the test class path).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static void main(String[] args) {
        // The exit code is 0 only when every test in the class passed, and 1 otherwise.
        System.exit(JUnitCore.runClasses(Launch.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        try {
            show();
        } finally {
            // Stops the server even when show throws, so its port is not left held.
            StubServer.stop();
        }
    }

    private void show() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted to the main looper during setup, so the printed views include what
        // they set.
        shadowOf(Looper.getMainLooper()).idle();
        print(main);

        ListView menu = main.findViewById(R.id.left_drawer);
        ListAdapter adapter = menu.getAdapter();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every drawer item is cast to Summary, and any other item type throws
            // ClassCastException. The titles are joined as "A | B | C".
            items.append(i > 0 ? " | " : "").append(((Summary) adapter.getItem(i)).title);
        }
        System.out.println("drawer menu: " + items);

        // The shadow returns the intent the activity started, or null if it started none. Only an
        // intent aimed at PageActivity is built below.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null && PageActivity.class.getName().equals(next.getComponent().getClassName())) {
            // The captured intent is passed on, so the page sees the extras MainActivity put in
            // it.
            PageActivity page = Robolectric.buildActivity(PageActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print(page);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println(texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.append("  [").append(text).append("]\n");
            }
        }
        // ListView children are skipped; the drawer's titles come from its adapter above instead.
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
