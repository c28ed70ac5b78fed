package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

/** The top menu bar, shown in a call once the device is turned to landscape, pressed while an order of the call is open. */
public class CallMenuBarTest extends CallTestBase {

    @Test
    public void theMenuBarKeepsTheOrderFieldsAndClosesTheCallWithItsSection() {
        ActivityController<CallGeneralActivity> controller = open();
        CallGeneralActivity activity = controller.get();
        newOrder(activity);
        controller.pause().resume(); // the order goes into the call on a pause
        idle();
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        idle();
        assertTrue("the menu bar shows in landscape", top(activity).getView().findViewById(R.id.btnMenuBarCalendar).isShown());
        ((ViewFieldBox1) top(activity).getView().findViewById(R.id.order_txNote)).editText.setText("Deliver Monday");

        click(activity, R.id.btnMenuBarCalendar);
        assertTrue(activity.isFinishing());
        assertEquals(50001, shadowOf(activity).getResultCode());
        assertEquals(1, count("SELECT COUNT(*) FROM call_Order co INNER JOIN ord_Order o ON o.OrderId = co.OrderId"
                + " WHERE co.CallId = " + activity.call.id + " AND o.Note = 'Deliver Monday'"));
    }
}
