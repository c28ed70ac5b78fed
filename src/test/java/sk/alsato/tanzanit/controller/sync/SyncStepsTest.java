/*
 * Tests of the Sync screen's step list and of rows stored by the restored fixture sync, which is
 * reloaded before each test. Static helpers of SyncTestBase are used without extending it, so no
 * stub server is started here. Local helpers lay the list out tall, read each row's text, and
 * click a step by its name.
 */
package sk.alsato.tanzanit.controller.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sk.alsato.tanzanit.controller.sync.SyncTestBase.count;
import static sk.alsato.tanzanit.controller.sync.SyncTestBase.idleFrames;
import static sk.alsato.tanzanit.controller.sync.SyncTestBase.openSync;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.SyncedData;
import sk.alsato.tanzanit.controller.MainActivity;

/** The Sync screen and the stored rows after one full sync (the SyncedData fixture). */
@RunWith(RobolectricTestRunner.class)
public class SyncStepsTest {

    @Before
    public void synced() throws Exception {
        SyncedData.restore();
    }

    @Test
    public void tappedStepListsItsTablesWithTheRowsThatArrived() {
        MainActivity main = openSync();
        tapStep(main, "Registers");

        // An expanded step shows each table as its name and row count, here three registers.
        assertTrue(rowTexts(main).contains("reg_Register ( 3 )"));
    }

    @Test
    public void secondTapOnAStepClosesItsTableRows() throws Exception {
        MainActivity main = openSync();
        int steps = rowTexts(main).size();
        tapStep(main, "Registers");
        assertTrue(rowTexts(main).size() > steps);

        Thread.sleep(510);
        tapStep(main, "Registers");
        // The second tap must bring the row count back exactly to the closed state.
        assertEquals(steps, rowTexts(main).size());
    }

    @Test
    public void planValidTodayAndItsRegisterRowsAreStored() {
        // These checks read only the restored database; no screen is opened.
        assertEquals(1, count("SELECT COUNT(*) FROM creg_Plan WHERE PlanId = 1"));
        assertEquals(1, count("SELECT COUNT(*) FROM creg_RegisterPlan WHERE PlanId = 1 AND RegisterId = 100"));
    }

    /** The step list laid out tall enough to show every row. */
    private static RecyclerView list(MainActivity main) {
        // idleFrames lets pending layout work run. The 20000 px height leaves room for every row
        // to become a child view.
        idleFrames();
        RecyclerView list = main.findViewById(R.id.tvData);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list;
    }

    /** The text of each row: a step's name, or a table's name and count. */
    private static List<String> rowTexts(MainActivity main) {
        RecyclerView list = list(main);
        List<String> texts = new ArrayList<>();
        // Only laid-out children are read, which is why the list is first laid out tall.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.lbName);
            // Step rows carry lbName and table rows carry lbEntita. A row with neither throws a
            // NullPointerException.
            texts.add((name != null ? name : (TextView) row.findViewById(R.id.lbEntita)).getText().toString());
        }
        return texts;
    }

    private static void tapStep(MainActivity main, String name) {
        RecyclerView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView v = list.getChildAt(i).findViewById(R.id.lbName);
            // contentEquals compares against the CharSequence without first building a String.
            if (v != null && name.contentEquals(v.getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Thrown when no laid-out row carries that step name.
        throw new AssertionError("no step " + name);
    }
}
