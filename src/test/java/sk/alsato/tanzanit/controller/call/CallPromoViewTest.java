package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import java.util.GregorianCalendar;

import org.junit.Test;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.model5.TagRecord;

/** Multimedia of a call: a promo picked, its pages shown, feedback, next step and date set, saved with the call. */
public class CallPromoViewTest extends CallTestBase {

    private static Classifier code(int id, String name) {
        Classifier c = new Classifier();
        c.id = id;
        c.name = name;
        return c;
    }

    @Test
    public void aPromoViewIsShownAndItsFeedbackSavedWithTheCall() {
        db().execSQL("INSERT INTO prm_Promo (PromoId, Name, State) VALUES (40, 'Spring', 0)");
        db().execSQL("INSERT INTO prm_Page (PageId, Master, Position, PromoId) VALUES (41, 1, 1, 40)");
        db().execSQL("INSERT INTO prm_Page (PageId, Master, Position, PromoId) VALUES (42, 0, 2, 40)");
        CallGeneralActivity activity = open().get();
        click(activity, R.id.btnMultimedia);
        CallMultimediasFragment media = (CallMultimediasFragment) top(activity);
        click(activity, R.id.call_multimedias_btnAdd);
        TagRecord promo = new TagRecord();
        promo.serverId = 40;
        media.onPayloadAdded(null, payload(1, promo));
        idle();
        assertTrue(top(activity) instanceof PromoViewPagesFragment);
        assertEquals("one page per promo page", 2, ((ViewPager) activity.findViewById(R.id.call_promo_view_pages_vPager)).getAdapter().getCount());
        assertEquals(1, activity.call.tasks.size());

        click(activity, R.id.call_promo_view_pages_btnPromoView);
        CallPromoViewFragment steps = (CallPromoViewFragment) top(activity);
        steps.onPayloadAdded(null, payload(1, code(3, "Interested")));
        steps.onPayloadAdded(null, payload(2, new GregorianCalendar(2027, 0, 15).getTime()));
        steps.onPayloadAdded(null, payload(3, code(5, "Send offer")));
        leave(activity);

        assertEquals(1, count("SELECT COUNT(*) FROM call_PromoView cv INNER JOIN prm_View v ON v.ViewId = cv.ViewId"
                + " WHERE v.PromoId = 40 AND v.FeedbackId = 3 AND v.SendDate LIKE '2027-01-15%'"));
        assertEquals(1, count("SELECT COUNT(*) FROM prm_ViewNextStep WHERE NextStepId = 5"));
    }
}
