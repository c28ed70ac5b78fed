package sk.alsato.tanzanit.controller.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.model.Booking;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.RightFragmentListener;

/** The right sidebar of MainActivity as a screen opens it (listener + showWithFilter), picks and cancel. */
@RunWith(RobolectricTestRunner.class)
public class RightFragmentTest {
    private final ArrayList<Payload> added = new ArrayList<>();
    private final ArrayList<Payload> removed = new ArrayList<>();
    private RightFragment right;

    @Before
    public void setUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        right = (RightFragment) main.getSupportFragmentManager().findFragmentById(R.id.right_sidebar);
        right.setListener(new RightFragmentListener() {
            public void onPayloadAdded(RightFragment fragment, Payload payload) { added.add(payload); }
            public void onPayloadRemoved(RightFragment fragment, Payload payload) { removed.add(payload); }
        });
    }

    private Booking codeList(boolean multi) {
        Booking booking = new Booking();
        booking.kind = 7;
        booking.selectable = multi;
        booking.detail = new ClassifierList();
        for (int i = 1; i <= 3; i++) {
            Classifier c = new Classifier();
            c.id = i;
            c.name = "Item " + i;
            c.priority = i;
            booking.detail.add(c);
        }
        right.showWithFilter(17, booking);
        shadowOf(Looper.getMainLooper()).idle();
        return booking;
    }

    private void clickRow(int position) {
        RecyclerView list = right.getView().findViewById(R.id.tvData);
        ((ItemAdapter) list.getAdapter()).throttleClicks = true;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void codeListSinglePickReturnsTheClassifier() {
        codeList(false);
        clickRow(1);
        assertEquals(1, added.size());
        assertEquals(7, added.get(0).type);
        assertEquals(2, ((Classifier) added.get(0).value).id);
    }

    @Test
    public void codeListMultiPickReturnsTheRowsInClickOrder() {
        codeList(true);
        right.getView().findViewById(R.id.btnDataMultiselect1).performClick();
        clickRow(2);
        clickRow(0);
        right.getView().findViewById(R.id.btnDataMultiselect2).performClick();
        assertEquals(1, added.size());
        ListItemList picked = (ListItemList) added.get(0).value;
        assertEquals(2, picked.size());
        assertEquals(3, picked.get(0).codeItem.id);
        assertEquals(1, picked.get(1).codeItem.id);
    }

    @Test
    public void datePickerReturnsTheDate() {
        Booking booking = new Booking();
        booking.kind = 2;
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 14);
        booking.date = c.getTime();
        right.showWithFilter(18, booking);
        shadowOf(Looper.getMainLooper()).idle();
        right.getView().findViewById(R.id.btnApplyDate).performClick();
        assertEquals(1, added.size());
        Calendar got = Calendar.getInstance();
        got.setTime((Date) added.get(0).value);
        assertEquals(2026, got.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, got.get(Calendar.MONTH));
        assertEquals(14, got.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void tapOutsideCancelsWithoutAPick() {
        codeList(false);
        right.getView().findViewById(R.id.right_sidebar_view).performClick();
        assertTrue(added.isEmpty());
        assertEquals(1, removed.size());
        assertEquals(7, removed.get(0).type);
    }
}
